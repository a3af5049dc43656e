/*
 * Serializable attachment reference; because Size is an int, it tops out at 2,147,483,647.
 */
package com.tormerex.cloud.bean.training;

import java.io.Serializable;

public class Attachment implements Serializable{
	public String Id;
	public String Name;
	public String Url;
	public int Size;//字节
}

/*
 * Serializable person entry used by Email as sender, addressee or copy recipient.
 */
package com.tormerex.cloud.bean.email;

import java.io.Serializable;

@SuppressWarnings("serial")
public class EmailUser implements Serializable {
	public String id;
	public String head;
	public String name;
	public String post;
}

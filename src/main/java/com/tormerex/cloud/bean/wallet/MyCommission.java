/*
 * Serializable record of an int status, a content text and a date string.
 */
package com.tormerex.cloud.bean.wallet;

import java.io.Serializable;

public class MyCommission implements Serializable {
	public int Statu;
	public String Content;
	public String CurrentDate;
}

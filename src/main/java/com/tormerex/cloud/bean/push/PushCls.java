/*
 * Holds only the cls string read from a push payload.
 */
package com.tormerex.cloud.bean.push;

public class PushCls {

	/**
	 * 实体类：｛"cls":""｝
	 * */
	public String cls;
}

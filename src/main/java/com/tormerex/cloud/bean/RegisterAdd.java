/*
 * Registration result holding a company-existence flag and a failure code.
 */
package com.tormerex.cloud.bean;

public class RegisterAdd {
	/**
	 * 用于记录企业是否存在
	 */
	public int IsExist;
	/**
	 * 记录失败原因
	 */
	public String Code;
}

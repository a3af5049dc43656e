/*
 * Result of sending a verification code: an existence flag and the code.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * 验证码发送结果Bean
 * 
 */
public class VerificationCode implements Serializable {
	public int IsExist;
	public String Code ;
}

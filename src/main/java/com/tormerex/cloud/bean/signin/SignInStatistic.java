/*
 * Same shape as MySignIn, but sum and outSigned are ints.
 */
package com.tormerex.cloud.bean.signin;

import java.util.List;

public class SignInStatistic {
	public int sum;
	public int outSigned;
	public String date;
	public List<SignInRecord> details;
}

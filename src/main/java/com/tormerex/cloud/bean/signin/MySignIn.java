/*
 * Public fields only; unlike SignInStatistic, sum and outSigned are kept as strings here.
 */
package com.tormerex.cloud.bean.signin;

import java.util.List;

public class MySignIn {
    public String sum;
    public String outSigned;
    public String date;
    public List<SignInRecord> details;
}

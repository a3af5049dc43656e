package com.tormerex.cloud.bean;

/**
 * Both values are ints and read as 0 when never set.
 */
public class ExpiredeInfo {

    public int IntervalDays;
    public int IsRemind;
}

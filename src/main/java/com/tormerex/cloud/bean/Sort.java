package com.tormerex.cloud.bean;

/**
 * A matched text range: start inclusive, end exclusive.
 */
public class Sort {

    public int start;
    public int end;

    public Sort(int start, int end) {
        this.start = start;
        this.end = end;
    }
}

/*
 * Pairs an Id with a nested FoundationPush in C, so instances can chain.
 */
package com.tormerex.cloud.bean.foundation;

public class FoundationPush {

    public String Id;
    public FoundationPush C;
}

package com.tormerex.cloud.bean;

/**
 * 定制模块，目前约定
 * Magazine 为「杂志动态」，Affairs 为 「事务助手」
 *
 */
public class CustomModule {
    /**
     * Key values other than the two constants below have no named meaning in this class.
     */
    public String Key;
    public String Name;
    // 杂志动态
    public static final String Magazine = "Magazine";
    // 事务助手
    public static final String Affairs = "Affairs";
}

package com.tormerex.cloud.bean;

/**
 * 我的——个人工作跟踪
 *
 */
public class PersonnerlTracking {
}

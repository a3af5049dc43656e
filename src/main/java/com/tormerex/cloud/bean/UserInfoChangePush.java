/*
 * Carries the Id and Type of a user whose information changed.
 */
package com.tormerex.cloud.bean;

public class UserInfoChangePush {
    public String Id;
    public String Type;
}

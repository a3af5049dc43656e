package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * 体验帐号 导览测试用户帐号信息 登录的用户帐号登录名和密码
 */
public class ExperienceUser implements Serializable {
    /**
     * Field names are part of Java serialization, so renaming them breaks reading stored objects.
     */
    public String LogonName;
    public String Password;
}

package com.tormerex.cloud.bean;

/**
 * @描述 勋章的动态
 */
public class Honor4Dynamic {

    /**
     * 勋章授予者
     */
    public String CreatorName;
    /**
     * 勋章受领者
     */
    public String HonorUserName;
    /**
     * 动态动作
     */
    public int EffectType;
    /**
     * 勋章图标
     */
    public String HonorTypeImg;
    /**
     * 勋章名称
     */
    public String HonorName;
    /**
     * 授勋或摘勋时间
     */
    public String OverTopTimeStr;

}

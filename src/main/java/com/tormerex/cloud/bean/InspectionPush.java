/*
 * Spot-check push payload: an id and the time it was sent.
 */
package com.tormerex.cloud.bean;

/**
 * 抽检推送数据对象
 */
public class InspectionPush {

    public String id;
    public String SendTime; //发送时间
}

/*
 * Serializable holder for a list of pictures, one sound, a report string and a key string, with
 * public fields and no behaviour.
 */
package com.tormerex.cloud.module.instruction.bean;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 申请完成参数实体
 *
 */
public class ApplyFinishParamBean implements Serializable {

    public ArrayList<Picture> pics;
    public Sound voice;
    public String report;
    public String key;

}

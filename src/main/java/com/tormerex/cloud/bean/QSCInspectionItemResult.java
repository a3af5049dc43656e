package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * Q综合检查巡检项汇总
 */
public class QSCInspectionItemResult implements Serializable {
    /**
     * 结果
     */
    public int Status;
    /**
     * 扣分
     */
    public int Score;
    /**
     * 巡检项id
     */
    public String ItemId;
    /**
     * 评论内容
     */
    public String Content;
    /**
     * 图片
     */
    public String Imgs;
    /**
     * 语音
     */
    public String Sounds;
    /**
     * 是否关闭了点评
     */
    public String IsSendToBBs;
    /**
     * 点评板块
     */
    public String BBSType;
}

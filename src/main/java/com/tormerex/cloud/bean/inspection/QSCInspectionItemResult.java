/*
 * Serializable result for one inspected item: status, deducted score, image and sound strings,
 * comment text and two BBS fields.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;

public class QSCInspectionItemResult implements Serializable {

    public String ItemId;
    public int Status;// 状态，0(默认)未巡检，1:符合，2：不符合
    public float Score;// 对应巡检项扣分
    public String Imgs;
    public String Sounds;
    public String Content;
    public String IsSendToBBs;
    public String BBSType;
}

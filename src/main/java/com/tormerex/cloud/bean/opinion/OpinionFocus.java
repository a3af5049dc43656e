/*
 * Serializable per-store tally of unresolved, resolved and instruction counts, with store name and
 * area.
 */
package com.tormerex.cloud.bean.opinion;

import java.io.Serializable;

public class OpinionFocus implements Serializable{
    public int NegativeCount;//未解决计数
    public int PositiveCount;//解决计数
    public int InstructionCount;//批示计数
    public String StoreName;//门店名称
    public String AreaName;//门店区域

}

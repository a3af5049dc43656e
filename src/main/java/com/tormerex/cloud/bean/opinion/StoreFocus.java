/*
 * Serializable per-store figures: store name and id, total opinions and the positive count.
 */
package com.tormerex.cloud.bean.opinion;

import java.io.Serializable;

public class StoreFocus implements Serializable{
    public String StoreName;//门店名称
    public String StoreId;//门店Id
    public int TotalCount;//合计数-意见总数，如果>0根据这个数字正面反面占比显示颜色
    public int PositiveCount;//-正面计数
}

/*
 * Per-area opinion totals with the positive count and figures for each store.
 */
package com.tormerex.cloud.bean.opinion;

import java.util.List;

public class AreaFocus {
    public String AreaName;//区域名称
    public int TotalCount;//合计数-意见总数，如果>0根据这个数字正面反面占比显示颜色
    public int PositiveCount;//-正面计数

    public List<StoreFocus> Stores;
}

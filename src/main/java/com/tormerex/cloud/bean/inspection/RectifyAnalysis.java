/*
 * Total and done counts, overall and for each named brand item.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

/**
 * 创建整改单 分析
 */
public class RectifyAnalysis {
    public int TotalCount;
    public int DoneCount;
    public List<BrandItem> Items;

    public static class BrandItem {
        public String Name;
        public int TotalCount;
        public int DoneCount;
    }
}

package com.tormerex.core.chart.column;

/**
 * Normal and highlight colors per bar, looked up by group and data index.
 */
public interface ColumnColorSource {
    /**
     * 获取柱子颜色
     */
    public int getBarColor(int groupIndex, int dataIndex);
    /**
     * 获取高亮时柱子颜色
     */
    public int getHighlightColor(int groupIndex, int dataIndex);
}

package com.tormerex.core.chart.pie;

/**
 * 饼图数据源
 */
public interface PieDataSource {

    /**
     * 获取值
     *
     * @param index 索引
     * @return 值
     */
    float getValue(int index);

    /**
     * 获取颜色
     *
     * @param index 索引
     * @return 颜色值
     */
    int getColor(int index);

    /**
     * 获取高亮颜色
     *
     * @param index 索引
     * @return 高亮颜色值
     */
    int getHighlightColor(int index);

    /**
     * 获取标签
     *
     * @param index 索引
     * @return 标签
     */
    String getLabel(int index);

    /**
     * 获取数据数量
     *
     * @return 数据数量
     */
    int getCount();
}

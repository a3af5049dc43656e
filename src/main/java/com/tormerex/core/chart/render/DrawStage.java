package com.tormerex.core.chart.render;

/**
 * The stages are declared in drawing order: START comes before the axes and AFTER_ALL after
 * everything else.
 */
public enum DrawStage {
    /**
     * 尚未绘制坐标轴之前
     */
    START,
    /**
     * 绘制坐标轴之后, 绘制实际数据之前
     */
    AFTER_AXIS,
    /**
     * 绘制具体数据之后
     */
    AFTER_DATA,
    /**
     * 全部绘制完成之后
     */
    AFTER_ALL
}

package com.tormerex.core.chart.line;

/**
 * 描点形状
 */

public enum PointShape {
    /**
     * The point marker for a series. Column chart indicators always use SQUARE.
     */
    ROUND, //圆
    STAR, //星星
    TRIANGLE, //三角
    SQUARE, //正方形
    PENTAGON, //五边形
}

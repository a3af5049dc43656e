/*
 * Single-method contract that paints a gauge model onto an Android canvas.
 */
package com.tormerex.core.chart.gauge;

import android.graphics.Canvas;

/**
 * 表盘绘制器
 */
public interface GaugeDrawer {
    void draw(GaugeModel data, Canvas canvas);
}

/*
 * Subclasses get the DrawStage so one renderer can paint at chosen phases.
 */
package com.tormerex.core.chart.render;

import android.graphics.Canvas;

/**
 * 渲染器, 用于在图表上添加额外的渲染功能
 */
public abstract class ChartRenderer<T extends RenderData> {
    public abstract void draw(Canvas canvas, T data, DrawStage stage);
}

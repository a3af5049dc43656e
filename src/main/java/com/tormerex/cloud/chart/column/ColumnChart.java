/*
 * Draws grouped vertical bars on top of BaseChart, one ColumnBar per series and value index, and
 * serves as its own ColumnDataSource by reading colors back from those bars. onDataChanged
 * rebuilds bar geometry, colors and labels, reusing existing bars and remembering the previous
 * layout so that bars can move from their old positions to their new ones. onAnimate advances the
 * visible bars, and onDrawContent paints them clipped to the center rectangle and shifted by the
 * drag distance, then draws the overlay.
 */
package com.tormerex.cloud.chart.column;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.chart.base.BaseChart;

import java.util.ArrayList;
import java.util.List;

public class ColumnChart extends BaseChart<ColumnData, ColumnStyle> implements
		ColumnDataSource {
	private Paint labelPaint;
	private Paint barPaint;
	/**
	 * Outer list is indexed by series and inner list by value index; bars are never removed, so
	 * bars for dropped values stay and shrink instead.
	 */
	private List<List<ColumnBar>> columnBars;
	/**
	 * Layout from the last onDataChanged, used to place inserted bars and to sort each index into
	 * old, inserted or deleted.
	 */
	private float previousAxisRatio;
	private int previousSeriesSize;
	private int previousValueCount;
	private int visibleColumnCount;

	public ColumnChart(Context context) {
		this(context, null);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public ColumnChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public ColumnChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		columnBars = new ArrayList<List<ColumnBar>>();
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onAnimate(float progress) {
		super.onAnimate(progress);
		List<ColumnBar> columnBarList;
		for (int i = 0; i < seriesCount; i++) {
			for (int j = 0; j < visibleColumnCount; j++) {
				columnBarList = columnBars.get(i);
				columnBarList.get(j).animate(progress);
			}
		}
	}

	@Override
	protected void onDrawContent(Canvas canvas, RectF rect) {
		super.onDrawContent(canvas, rect);
		canvas.save();
		canvas.clipRect(getCenterRect());
		drawColumns(canvas);
		canvas.restore();
		drawOverlay(canvas);
	}

	private void drawColumns(Canvas canvas) {
		for (int i = 0; i < seriesCount; i ++) {
			for (int j = 0; j < columnBars.get(i).size(); j++) {
				ColumnBar bar = columnBars.get(i).get(j);
				// Bar coordinates are stored unscrolled; subtracting the drag distance gives their
				// on-screen position.
				float left = bar.getLeft() - getDragDistance();
				float right = bar.getRight() - getDragDistance();
				//上下两个if语句的判断顺序不能颠倒
				//bar太向左偏而造成left小于getCenterRect().left, 此时应该继续往右画bar
				if (left > getCenterRect().right) {
					break;
				}
				
				if (left >= getCenterRect().right && right < getCenterRect().left) {
					continue;
				}
				
				// A top below the bottom happens when a value is under the axis minimum, and such
				// bars are not drawn.
				if (bar.getTop() > bar.getBottom()) {
					continue;
				}

				int color;
				if (selectedIndex == j) {
					color = bar.getSelectedColor();
				} else {
					color = bar.getNormalColor();
				}

				barPaint.setColor(color);
				canvas.drawRect(bar.getLeft() - getDragDistance(),
						bar.getTop(), bar.getRight() - getDragDistance(),
						bar.getBottom(), barPaint);
				if (style.isShowValue() && !TextUtils.isEmpty(bar.getLabel())) {
					float labelWidth = labelPaint.measureText(bar.getLabel());
					canvas.drawText(bar.getLabel(), (bar.getLeft() + bar
							.getRight()) / 2 - getDragDistance() - labelWidth / 2,
							bar.getTop() - labelPaint.getTextSize() / 2,
							labelPaint);
				}
			}
		}
	}

	@Override
	protected void onDataChanged(RectF rect, ColumnData data) {
		super.onDataChanged(rect, data);
		labelPaint.setTextSize(toPixels(style.getTextSize()));
		labelPaint.setColor(style.getColor());
		float axisRatio;
		// With no values the previous ratio is kept, so bars that are shrinking away keep their
		// old spacing.
		if (valueCount > 0) {
			axisRatio = getAxisPositionRatio();
		} else {
			axisRatio = previousAxisRatio;
		}
		float offsetRatio;
		// Non-centered charts shift each slot by half a slot, so with axisRatio 100 the first
		// group centers 50 px right of the left edge.
		if (style.isCentered()) {
			offsetRatio = 0;
		} else {
			offsetRatio = 0.5f;
		}
		// Each group fills 60% of a slot: with axisRatio 100 and 2 series, the total is 60,
		// columnWidth is 60/2.2 ≈ 27.27 and the gap is 5.45, so two bars plus one gap span 60.
		float totalColumnWidth = axisRatio * 0.6f;
		float columnWidth = totalColumnWidth / (1.2f * seriesCount - 0.2f);
		float columnGap = 0.2f * columnWidth;
		float offset = toPixels(style.getLabelSize()) / 2;
		float baseLine = getCenterRect().bottom - offset;
		// Keeps at least as many indexes as bars already exist, so bars for removed values are
		// still visited and collapsed.
		int columnCount = Math.max(valueCount, columnBars.size() > 0 ? columnBars.get(0).size() : 0);
		visibleColumnCount = Math.min((int) (Math.max(previousSeriesSize, seriesSize) / 0.9f + 1), columnCount);
		for (int i = 0; i < seriesCount; i++) {
			List<ColumnBar> columnBarList;
			if (columnBars.size() > i) {
				columnBarList = columnBars.get(i);
			} else {
				columnBarList = new ArrayList<ColumnBar>();
				columnBars.add(columnBarList);
			}
			for (int j = 0; j < columnCount; j++) {
				boolean isVisible = j < visibleColumnCount;
				// Each index is compared with the previous and current value counts: in both it is
				// old, only in the previous it is deleted, only in the current it is inserted.
				boolean isOld = j < previousValueCount && j < valueCount;
				boolean isDeleted = j < previousValueCount && j >= valueCount;
				boolean isInsert = j >= previousValueCount && j < valueCount;
				ColumnBar bar;
				if (columnBarList.size() > j) {
					bar = columnBarList.get(j);
				} else {
					bar = new ColumnBar();
					columnBarList.add(bar);
				}
				float left = getCenterRect().left + axisRatio * (offsetRatio + j)
						- totalColumnWidth / 2 + i *
						(columnWidth + columnGap);
				// Deleted or never-present indexes collapse to a zero-height bar on baseLine with
				// no label, and no value is read for them.
				if (!isOld && !isInsert) {
					//已不存在的column收缩到centerRect.bottom
					bar.setRect(left, isDeleted, baseLine, isDeleted,
							left + columnWidth, isDeleted, baseLine, isDeleted);
					bar.setLabel("");
					continue;
				}
				float normalizedValue = baseLine - getYAxisValueRatio() *
						(values[i][j] - data.getYAxisMinValue());
				if (isInsert && isVisible) {
					//新插入的column从上一次的位置、centerRect.bottom开始往上伸展
					float insertPosition = previousAxisRatio > 0 ? previousAxisRatio : axisRatio;
					float insertLeft = getCenterRect().left + insertPosition * (offsetRatio + j) -
							totalColumnWidth / 2 + i * (columnWidth + columnGap);
					bar.setRect(insertLeft, false, baseLine, false,
							insertLeft + columnWidth, false, baseLine, false);
				}
				bar.setRect(left, isVisible, normalizedValue, isVisible,
						left + columnWidth, isVisible, baseLine, isVisible);
				bar.setNormalColor(data.getNormalColor(i, j), j < previousValueCount);
				bar.setSelectedColor(data.getSelectedColor(i, j), j < previousValueCount);
				bar.setLabel(ChartNumberFormatter.format(values[i][j], style.getValueFormat()));
			}
		}
		previousAxisRatio = axisRatio;
		previousSeriesSize = seriesSize;
		previousValueCount = valueCount;
	}

	@Override
	public int getNormalColor(int seriesIndex, int valueIndex) {
		return columnBars.get(seriesIndex).get(valueIndex).getNormalColor();
	}

	@Override
	public int getSelectedColor(int seriesIndex, int valueIndex) {
		return columnBars.get(seriesIndex).get(valueIndex).getSelectedColor();
	}
}

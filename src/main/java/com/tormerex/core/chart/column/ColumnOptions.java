/*
 * Column chart style whose only change is turning titles off by default, which centers the bars in
 * their slots.
 */
package com.tormerex.core.chart.column;

import com.tormerex.core.chart.render.ChartStyle;

public class ColumnOptions extends ChartStyle{
	public ColumnOptions() {
		super();
		setShowTitle(false);
	}

	@Override
	public void setShowTitle(boolean showTitle) {
		super.setShowTitle(showTitle);
	}
}

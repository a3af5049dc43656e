/*
 * Base class for line chart data. It lazily builds one legend indicator per series, showing a line
 * with that series' point shape and color and its group name. The list is cached until reset
 * clears it.
 */
package com.tormerex.core.chart.line;

import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.IndicatorShape;
import com.tormerex.core.chart.render.ChartDataBase;

import java.util.ArrayList;
import java.util.List;

public abstract class LineDataProvider extends ChartDataBase implements LineSeriesStyleSource {

    private List<ChartIndicator> indicators = new ArrayList<ChartIndicator>();

    @Override
    public void reset() {
        // Clearing the list makes the next getChartIndicators call rebuild it from the current
        // series styles.
        indicators.clear();
        super.reset();
    }

    @Override
    public List<ChartIndicator> getChartIndicators() {
        if (indicators.size() == 0) {
            indicators = new ArrayList<ChartIndicator>();
            for (int i = 0; i < getGroupCount(); i++) {
                indicators.add(new ChartIndicator(getSeriesColor(i), getGroupName(i), IndicatorShape.LINE_POINT, getPointShape(i)));
            }
        }
        return indicators;
    }
}

/*
 * Base class for column chart data. It builds the legend indicators lazily: one square point
 * indicator per group, colored with that group's first bar color and labelled with its group name.
 * The list is cached until reset clears it.
 */
package com.tormerex.core.chart.column;

import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.IndicatorShape;
import com.tormerex.core.chart.line.PointShape;
import com.tormerex.core.chart.render.ChartDataBase;

import java.util.ArrayList;
import java.util.List;

public abstract class ColumnDataProvider extends ChartDataBase implements ColumnColorSource {
    private List<ChartIndicator> indicators = new ArrayList<ChartIndicator>();

    @Override
    public void reset() {
        // Clearing the list makes the next getChartIndicators call rebuild it from the current
        // groups and colors.
        indicators.clear();
        super.reset();
    }

    @Override
    public List<ChartIndicator> getChartIndicators() {
        if (indicators.size() == 0) {
            indicators = new ArrayList<ChartIndicator>();
            for (int i = 0; i < getGroupCount(); i++) {
                indicators.add(new ChartIndicator(getBarColor(i, 0), getGroupName(i), IndicatorShape.POINT, PointShape.SQUARE));
            }
        }
        return indicators;
    }
}

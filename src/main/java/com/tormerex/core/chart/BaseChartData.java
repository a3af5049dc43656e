package com.tormerex.core.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Data behind a chart. A chart that is given this data registers itself; notifyDataChanged
 * clears what the data caches (reset) and has every such chart lay the data out again.
 */
public abstract class BaseChartData {

    private final List<BaseChart<?, ?>> charts = new ArrayList<>();

    public abstract String getChartName();

    /** The unit appended to values, e.g. "元". */
    public abstract String getValueUnit();

    /** Clears what subclasses build once per data set. */
    public void reset() {
    }

    public void notifyDataChanged() {
        reset();
        for (BaseChart<?, ?> chart : new ArrayList<>(charts)) {
            chart.onDataChanged();
        }
    }

    void register(BaseChart<?, ?> chart) {
        if (!charts.contains(chart)) {
            charts.add(chart);
        }
    }

    void unregister(BaseChart<?, ?> chart) {
        charts.remove(chart);
    }
}

package com.tormerex.core.chart.render;

/**
 * Data of an axis chart: groups (series) of values over positions on the x axis, with the x
 * labels, the y range and the number of positions shown at once (a page).
 */
public abstract class ChartDataBase extends com.tormerex.core.chart.ChartData implements ChartData {

    /** The x axis label of a position. */
    public abstract String getXAxisText(int position);

    /** A second line under the x label; none by default. */
    public String getSubLabel(int position) {
        return "";
    }

    /** The name of a group, as its legend shows it. */
    public String getGroupName(int groupIndex) {
        return "";
    }

    @Override
    public String getLabel(int position) {
        return getXAxisText(position);
    }

    @Override
    public String getTip(int position) {
        return getSubLabel(position);
    }
}

package com.tormerex.cloud.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Tells whether a solar date is one of the 24 solar terms: the day (China time) in which the sun's
 * apparent longitude reaches a multiple of 15 degrees. The longitude comes from the low-precision
 * solar formulas (about 0.01 degree, a quarter of an hour).
 */
public class SolarTermCalculator {

    /** Term names by longitude / 15, starting at 0 degrees (spring equinox). */
    private static final String[] TERMS = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
            "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰"};

    private final Calendar calendar;

    public SolarTermCalculator(Calendar calendar) {
        this.calendar = calendar;
    }

    /** The term that starts on this date, or null. */
    public String getSolarTerm() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long start = day.getTimeInMillis();
        int from = (int) (sunLongitude(start) / 15);
        int to = (int) (sunLongitude(start + 24L * 60 * 60 * 1000) / 15);
        return from != to ? TERMS[to] : null;
    }

    /** Apparent ecliptic longitude of the sun in degrees, 0 to 360. */
    static double sunLongitude(long millis) {
        double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        lambda %= 360;
        return lambda < 0 ? lambda + 360 : lambda;
    }
}

/*
 * Static helpers for report numbers and charts: choosing decimal places by magnitude, mapping
 * level codes to colours and point shapes, formatting money with 元 or 万元 units, and widening chart
 * axis bounds to round values. formatDecimal and splitMoneyUnit share one static NumberFormat and
 * set its grouping and fraction digits on each call before formatting. normalizeChartValues relies
 * on roundUpSignificant and roundDownSignificant to move the upper bound up and the lower bound
 * down.
 */
package com.tormerex.cloud.module.report.format;

import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.core.chart.line.PointShape;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class ReportValueUtils {


    /**
     * 获取精度
     */
    public static int getPrecision(float value) {
        // Gives about three significant digits by absolute value: 150 gets 0 decimals, 50 gets 1,
        // 5.3 gets 2, 0.05 gets 4. Each threshold sits just below a power of ten.
        value = Math.abs(value);
        int precision;
        if (value > 99.99995F) {
            precision = 0;
        } else if (value > 9.99995F) {
            precision = 1;
        } else if (value > 0.99995F) {
            precision = 2;
        } else if (value > 0.09995F) {
            precision = 3;
        } else if (value > 0.009995F) {
            precision = 4;
        } else {
            precision = 5;
        }
        return precision;
    }

    public static int getColorRes(String level) {
        int resourceId;
        // Codes match by prefix; null, empty and any unrecognised code fall back to red.
        if (TextUtils.isEmpty(level) || level.startsWith("RB01")) {
            resourceId = R.color.defaultRed;
        } else if (level.startsWith("RB02")) {
            resourceId = R.color.defaultGreen;
        } else if (level.startsWith("RB03")) {
            resourceId = R.color.defaultYellow;
        } else if (level.startsWith("RB04")) {
            resourceId = R.color.defaultBlue;
        } else {
            resourceId = R.color.defaultRed;
        }
        return resourceId;
    }

    /**
     * Returns {min, max}. Equal bounds become [0, rounded max] when positive, [rounded min, 0]
     * when negative, and [0, 100] when zero. For same-sign bounds where one is under 20% of the
     * other, the bound nearer zero is pinned to 0; e.g. 12 and 345 give [0, 350], and -345 and -12
     * give [-350, 0].
     */
    public static float[] normalizeChartValues(float minValue, float maxValue) {
        float[] result = new float[2];
        if (maxValue == minValue) {
            if (maxValue > 0) {
                //保留最大值
                maxValue = ReportValueUtils.roundUpSignificant(maxValue);
                minValue = 0;
            } else if (maxValue < 0) {
                //保留最小值
                minValue = ReportValueUtils.roundDownSignificant(maxValue);
                maxValue = 0;
            } else {
                minValue = 0;
                maxValue = 100;
            }
        } else {
            if (minValue / maxValue > 0 && (minValue / maxValue < 0.2F || maxValue / minValue < 0.2F)) {
                //保留最大值
                if (minValue > 0) {
                    minValue = 0;
                } else if(maxValue < 0){
                    maxValue = 0;
                }
            }
            minValue = ReportValueUtils.roundDownSignificant(minValue);
            maxValue = ReportValueUtils.roundUpSignificant(maxValue);
        }

        result[0] = minValue;
        result[1] = maxValue;
        return result;
    }

    public static PointShape getChartShape(String level) {
        PointShape pointShape;
        if (TextUtils.isEmpty(level) || level.startsWith("RB01")) {
            pointShape = PointShape.SQUARE;
        } else if (level.startsWith("RB02")) {
            pointShape = PointShape.STAR;
        } else if (level.startsWith("RB03")) {
            pointShape = PointShape.PENTAGON;
        } else if (level.startsWith("RB04")) {
            pointShape = PointShape.ROUND;
        } else {
            pointShape = PointShape.SQUARE;
        }
        return pointShape;
    }


    /**
     * NumberFormat.getInstance() follows the default locale, so the decimal separator depends on
     * it.
     */
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Rounds half-up to getPrecision decimals, then formats without grouping; e.g. 12.345 has
     * precision 1 and gives "12.3".
     */
    public static String formatDecimal(float value) {
        int precision = getPrecision(value);

        BigDecimal bigDecimal1 = new BigDecimal(value);
        value = bigDecimal1.setScale(precision, BigDecimal.ROUND_HALF_UP).floatValue();
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(precision);
        return numberFormat.format(value);
    }

    /**
     * Values below 1000, negatives included, are rounded to 2 decimals in 元. Larger ones are
     * rounded half-up to hundreds and divided by 10000: 12345 becomes 12300, then 1.23, giving
     * "1.23" and "万元".
     */
    public static String[] splitMoneyUnit(float value) {
        String[] valueArray = new String[2];
        numberFormat.setGroupingUsed(false);
        if (value < 1000) {
            BigDecimal bigDecimal1 = new BigDecimal(value);
            value = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            numberFormat.setMaximumFractionDigits(2);
            valueArray[0] = numberFormat.format(value);
            valueArray[1] = "元";
        } else {
            BigDecimal bigDecimal1 = new BigDecimal(value);
            value = bigDecimal1.setScale(-2, BigDecimal.ROUND_HALF_UP).floatValue();
            numberFormat.setMaximumFractionDigits(2);
            value /= 10000;
            valueArray[0] = numberFormat.format(value);
            valueArray[1] = "万元";
        }
        return valueArray;
    }

    // 按绝对值取有效位，负数舍去、正数进位，结果总是向数值增大的方向取整
    public static float roundUpSignificant(float value) {
        // Above 1, the loop finds the digit count n (smallest n with value < 10^n) and scale 2-n
        // keeps two significant digits: 345 has n=3, scale -1, giving 350, while -345 rounds its
        // magnitude down to 340, giving -340. At or below 1, it finds the smallest p with value >
        // 10^-p and keeps p decimals: 0.0345 gives p=2 and 0.04. Float.toString gives the short
        // decimal form, not the exact binary value.
        if (value == 0) {
            return value;
        }
        boolean negative = false;
        int precision = 0;
        if (value < 0) {
            negative = true;
        }
        value = Math.abs(value);
        if (value > 1) {
            do {
                precision++;
            } while (!(value < Math.pow(10, precision)));
            precision = -precision + 2;
            BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
            value = (negative ? -1 : 1) * bigDecimal.setScale(precision, negative ? BigDecimal.ROUND_DOWN : BigDecimal.ROUND_UP).floatValue();
        } else {
            do {
                precision++;
            } while (!(value > Math.pow(10, -precision)));
            BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
            value = (negative ? -1 : 1) * bigDecimal.setScale(precision, negative ? BigDecimal.ROUND_DOWN : BigDecimal.ROUND_UP).floatValue();
        }
        return value;
    }

    // 按绝对值取有效位，正数舍去、负数进位，结果总是向数值减小的方向取整
    public static float roundDownSignificant(float value) {
        // Mirror of roundUpSignificant with rounding modes swapped: 345 gives 340 and -345 gives
        // -350; 0.0345 gives 0.03.
        if (value == 0) {
            return value;
        }
        boolean negative = false;
        int precision = 0;
        if (value < 0) {
            negative = true;
        }
        value = Math.abs(value);
        if (value > 1) {
            do {
                precision++;
            } while (!(value < Math.pow(10, precision)));
            precision = -precision + 2;
            BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
            value = (negative ? -1 : 1) * bigDecimal.setScale(precision, negative ? BigDecimal.ROUND_UP : BigDecimal.ROUND_DOWN).floatValue();
        } else {
            do {
                precision++;
            } while (!(value > Math.pow(10, -precision)));
            BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
            value = (negative ? -1 : 1) * bigDecimal.setScale(precision, negative ? BigDecimal.ROUND_UP : BigDecimal.ROUND_DOWN).floatValue();
        }
        return value;
    }
}

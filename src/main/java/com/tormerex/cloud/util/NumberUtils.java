/*
 * Small numeric helpers: integer and BigDecimal summing that tolerates bad text, decimal text
 * without trailing zeros, and compact counts in units of 万.
 */
package com.tormerex.cloud.util;

import java.math.BigDecimal;

public class NumberUtils {

    /**
     * Text that fails to parse adds 0, so addParsedInt(5, "x") returns 5.
     */
    public static int addParsedInt(int sum, String parsed) {
        int temp = 0;
        try {
            temp = Integer.parseInt(parsed);
        } catch (Exception e) {
        }
        sum = sum + temp;
        return sum;
    }

    public static String formatFloat(float f) {
        return trimZeros(String.valueOf(f));
    }

    public static String formatDouble(double d) {
        return trimZeros(String.valueOf(d));
    }

    public static String trimZeros(String val) {
        // Only plain decimals are trimmed: "2.50" becomes "2.5" and "3.0" becomes "3", while
        // scientific forms such as "1.0E10" pass through unchanged.
        if (val.indexOf(".") > 0 && val.indexOf("E") < 0) {
            for (; val.endsWith("0"); ) {
                val = val.substring(0, val.length() - 1);
            }
            if (val.endsWith(".")) {
                val = val.substring(0, val.length() - 1);
            }
        }
        return val;
    }

    /**
     * 相加
     */
    public static BigDecimal addDecimal(BigDecimal sum, String parsed) {
        try {
            sum = sum.add(new BigDecimal(parsed));
        } catch (Exception e) {
        }
        return sum;
    }

    public static String formatWan(int sum) {
        if (sum < 10000) {
            return sum + "";
        } else {
            // For 123456, wan is 12 and w is (123456 - 120000) / 1000 = 3, so the result is
            // "12.3万"; lower digits are dropped.
            int wan = sum / 10000;
            int w = (sum - wan * 10000) / 1000;
            return wan + "." + w + "万";
        }
    }
}

/*
 * Returns today's date moved by a number of days, months or years, as a yyyy-MM-dd string.
 */
package com.tormerex.cloud.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateShift {

    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public static String offsetDate(DateUnit dateUnit, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // An offset of zero or a null unit leaves today's date; one month added to January 31
        // gives the last day of February, since Calendar clamps the day.
        if (offset != 0) {
            if (dateUnit == DateUnit.Day) {
                calendar.add(Calendar.DAY_OF_MONTH, offset);
            } else if (dateUnit == DateUnit.Month || dateUnit == DateUnit.Year) {
                calendar.add(dateUnit == DateUnit.Year ? Calendar.YEAR : Calendar.MONTH, offset);
            }
        }
        return format.format(calendar.getTime());
    }

    public enum DateUnit {
        Day, Month, Year;
    }
}

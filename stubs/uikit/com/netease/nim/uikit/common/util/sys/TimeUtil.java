// Stand-in for the NetEase UIKit class: how message times and durations are shown.
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Today: "HH:mm"; yesterday: "昨天" (with the time unless abbreviated); this year: "M月d日"; else "yyyy-MM-dd". */
    public static String getTimeShowString(long millis, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String hm = format("HH:mm", millis);
        if (sameDay(now, then)) {
            return hm;
        }
        now.add(Calendar.DAY_OF_MONTH, -1);
        if (sameDay(now, then)) {
            return abbreviate ? "昨天" : "昨天 " + hm;
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format("M月d日", millis) + (abbreviate ? "" : " " + hm);
        }
        return format("yyyy-MM-dd", millis) + (abbreviate ? "" : " " + hm);
    }

    /** A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String getElapseTimeForShow(int millis) {
        int s = Math.max(0, millis / 1000);
        int h = s / 3600, m = s % 3600 / 60, sec = s % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, sec) : String.format(Locale.US, "%d:%02d", m, sec);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}

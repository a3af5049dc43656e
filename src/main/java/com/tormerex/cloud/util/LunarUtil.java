package com.tormerex.cloud.util;

import android.icu.util.ChineseCalendar;
import android.text.TextUtils;

import com.tormerex.cloud.bean.LunarCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Solar to lunar (Chinese calendar) dates, over the platform's ICU Chinese calendar, and the names
 * that the calendars draw: lunar days and months, lunar and solar festivals.
 */
public class LunarUtil {

    public static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** Lunar year offset: ICU's extended year minus the Gregorian year in which that lunar year starts. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    public static LunarCalendar getLunarCalendar(Calendar solar) {
        ChineseCalendar cc = toChinese(solar);
        LunarCalendar lunar = new LunarCalendar();
        lunar.setCalendar(solar);
        lunar.setYear(cc.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET);
        lunar.setMonth(cc.get(ChineseCalendar.MONTH) + 1);
        lunar.setDay(cc.get(ChineseCalendar.DAY_OF_MONTH));
        lunar.setLeap(cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1);
        return lunar;
    }

    public static LunarCalendar toLunar(Calendar solar) {
        return getLunarCalendar(solar);
    }

    public static LunarCalendar solarToLunar(Calendar solar) {
        return getLunarCalendar(solar);
    }

    public static LunarCalendar toLunarCalendar(Calendar solar) {
        return getLunarCalendar(solar);
    }

    /** "yyyy-MM-dd" solar date to the lunar date in the same form (lunar year, month, day), or "" for a bad date. */
    public static String getLunarDate(String solarDate) {
        if (TextUtils.isEmpty(solarDate)) {
            return "";
        }
        String[] parts = solarDate.trim().split("-");
        if (parts.length != 3) {
            return "";
        }
        try {
            Calendar solar = new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            LunarCalendar lunar = getLunarCalendar(solar);
            return String.format(Locale.US, "%04d-%02d-%02d", lunar.getYear(), lunar.getMonth(), lunar.getDay());
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** 初一 … 初十, 十一 … 十九, 二十, 廿一 … 廿九, 三十. */
    public static String getLunarDayString(int day) {
        if (day <= 10) {
            return "初" + DAY_UNITS[day - 1];
        }
        if (day < 20) {
            return "十" + DAY_UNITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DAY_UNITS[day - 21];
        }
        return "三十";
    }

    /** The lunar festival on this lunar date (month 1-based), or null. */
    public static String getLunarFestival(int year, int month, int day) {
        switch (month * 100 + day) {
            case 101: return "春节";
            case 115: return "元宵节";
            case 505: return "端午节";
            case 707: return "七夕";
            case 815: return "中秋节";
            case 909: return "重阳节";
            case 1208: return "腊八节";
            default:
                break;
        }
        if (month == 12 && day >= 29) {
            ChineseCalendar cc = new ChineseCalendar();
            cc.clear();
            cc.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
            cc.set(ChineseCalendar.MONTH, 11);
            cc.set(ChineseCalendar.IS_LEAP_MONTH, 0);
            cc.set(ChineseCalendar.DAY_OF_MONTH, 1);
            if (day == cc.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
                return "除夕";
            }
        }
        return null;
    }

    /** The solar festival on this date (month 0-based, as Calendar.MONTH), or null. */
    public static String getSolarFestival(int month, int day) {
        switch ((month + 1) * 100 + day) {
            case 101: return "元旦";
            case 214: return "情人节";
            case 308: return "妇女节";
            case 312: return "植树节";
            case 401: return "愚人节";
            case 501: return "劳动节";
            case 504: return "青年节";
            case 601: return "儿童节";
            case 701: return "建党节";
            case 801: return "建军节";
            case 910: return "教师节";
            case 1001: return "国庆节";
            case 1225: return "圣诞节";
            default: return null;
        }
    }

    private static ChineseCalendar toChinese(Calendar solar) {
        Calendar noon = new GregorianCalendar(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH), 12, 0);
        ChineseCalendar cc = new ChineseCalendar();
        cc.setTimeInMillis(noon.getTimeInMillis());
        return cc;
    }
}

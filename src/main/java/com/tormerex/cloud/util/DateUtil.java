/*
 * Converts between date strings, timestamps and display text. Patterns go through getFormat, which
 * caches one SimpleDateFormat per pattern string, so every method shares the same instances. The
 * smart and relative displays compare a parsed date with TimeManager's best time to choose between
 * clock time, month-day and full date. The week helpers start weeks on Monday. The duration
 * helpers turn milliseconds into zero-padded hour, minute and second fields and back.
 */
package com.tormerex.cloud.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tormerex.cloud.app.TimeManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期和时间相关工具
 *
 * <br/>
 */
public class DateUtil {

    /**
     * Filled by getFormat on the first use of each pattern and never emptied.
     */
    private static Map<String, SimpleDateFormat> formatCache = new HashMap<>();

    /**
     * Ordered from Sunday, so Calendar.DAY_OF_WEEK minus one indexes it.
     */
    private static final String[] WEEK_NAMES = new String[]{"星期天",
                "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    //返回毫秒，time 时间格式（String），pattern时间格式（String）

    public static long parseToMillis(String time, String pattern) {
        // Any failure, such as an unparsable or null time, gives 0 instead of an exception.
        try {
            Date date = getFormat(pattern).parse(time);
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    //返回分钟数与秒数拼接并出化后的时间

    public static String formatMinuteSecond(long milliseconds) {
        DecimalFormat df = new DecimalFormat("00");
        StringBuffer timeBuffer = new StringBuffer();
        // Minutes are not wrapped at 60: 3725000 ms gives 62:05, and 5000 ms gives 00:05.
        timeBuffer.append(df.format(milliseconds / (1000 * 60)));
        timeBuffer.append(":");
        long withoutHour = milliseconds % (1000 * 60);
        timeBuffer.append(df.format(withoutHour / (1000)));
        return timeBuffer.toString();
    }

    //按指定格式格式化时间戳

    public static String formatTime(long time, String pattern) {
        SimpleDateFormat format = getFormat(pattern);
        return format.format(new Date(time));
    }

    /**
     * 使用android原生组件格式化日期 <br/>
     */
    public static String formatDateTime(Context context, long time) {
        // Shows abbreviated weekday and month with day and year, in the device's locale.
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * 格式化日期字符串，支持 yyyy-MM-dd 和 yyyy-MM-dd HH:mm 或者 yyyy-MM-dd HH:mm:ss<br/>
     * 今天时：只显示时和分 <br/>
     * 本年内：显示月日和时分 <br/>
     * 跨年：显示完整的日期和时间 <br/>
     *
     * <pre>
     * 06:09
     * 08-01 16:00
     * 2015-08-01 16:00
     * </pre>
     *
     * @param compatibleYear 是否兼容年份为月份日期的格式（ 08-01 16:00）
     * @param compatibleToday 是否只针对今天显示时分头部兼容格式（ 00:09）
     */
    public static String formatSmartDate(String datetime, boolean compatibleToday, boolean compatibleYear) {
        if (TextUtils.isEmpty(datetime)) {
            return "";
        } else {
            datetime = datetime.trim();
        }
        String pattern;
        SimpleDateFormat format = null;
        // The pattern is chosen by string length alone (10, 16 or 19 characters); any other length
        // is returned trimmed but otherwise unchanged.
        if (datetime.length() == 10) {
            //yyyy-MM-dd
            pattern = "yyyy-MM-dd";
            format = DateUtil.getFormat(pattern);
        } else if (datetime.length() == 16) {
            //yyyy-MM-dd HH:mm
            pattern = "yyyy-MM-dd HH:mm";
            format = getFormat(pattern);
        } else if (datetime.length() == 19) {
            //yyyy-MM-dd HH:mm:ss
            pattern = "yyyy-MM-dd HH:mm:ss";
            format = getFormat(pattern);
        }
        if (format != null) {
            try {
                Date date = format.parse(datetime);
                Calendar now =  Calendar.getInstance();
                now.setTimeInMillis(TimeManager.getInstance().getBestTime());
                // The today test uses DateUtils.isToday against the device clock, while the year
                // test below uses TimeManager's best time.
                if (compatibleToday && DateUtils.isToday(date.getTime())) {
                    //如果针对今天处理头部格式
                    String todayHeaderPattern = "HH:mm";
                    return getFormat(todayHeaderPattern).format(date);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // "2015-08-01" is parsed as midnight, so with compatibleYear and the same year
                    // it shows as 08-01 00:00; another year, or compatibleYear false, gives
                    // yyyy-MM-dd HH:mm.
                    if (compatibleYear && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        String yearHeaderPattern = "MM-dd HH:mm";
                        return getFormat(yearHeaderPattern).format(date);
                    } else {
                        return getFormat("yyyy-MM-dd HH:mm").format(date);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A string of a known length that fails to parse is returned as given.
                return datetime;
            }
        } else {
            return datetime;
        }
    }

    public static SimpleDateFormat getFormat(String pattern) {
        // Callers share the returned instance, so any change to it, such as its time zone, affects
        // every later use of that pattern.
        SimpleDateFormat format = formatCache.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern);
            formatCache.put(pattern, format);
        }
        return format;
    }

    /**
     * 比较两个日期字符串，测试date1是否在date2之前 (pattern为空时使用 yyyy-MM-dd HH:mm)
     */
    public static boolean isBeforeWithPattern(String date1, String date2, String pattern) {
        // An empty first or second date makes the result true; a parse failure makes it false.
        if (TextUtils.isEmpty(date1)) {
            return true;
        } else if (TextUtils.isEmpty(date2)) {
            return true;
        }
        if (TextUtils.isEmpty(pattern)) {
            //默认格式
            pattern = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat format = getFormat(pattern);
        try {
            return format.parse(date1).before(format.parse(date2));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 比较两个日期字符串，测试date1是否在date2之前
     */
    public static boolean isBeforeWithFormat(String date1, String date2, SimpleDateFormat format) {
        if (TextUtils.isEmpty(date1)) {
            return true;
        } else if (TextUtils.isEmpty(date2)) {
            return true;
        }
        // A null format falls back to the cached yyyy-MM-dd HH:mm formatter.
        if (format == null) {
            //默认格式
            format = getFormat("yyyy-MM-dd HH:mm");
        }
        try {
            return format.parse(date1).before(format.parse(date2));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isBeforeNow(String date, SimpleDateFormat format) {
        // Unlike isBeforeWithFormat, the default pattern here includes seconds; the date is
        // compared with TimeManager's best time, and a parse failure gives false.
        if (format == null) {
            format = getFormat("yyyy-MM-dd HH:mm:ss");
        }
        try {
            return format.parse(date).before(new Date(TimeManager.getInstance().getBestTime()));
        } catch (ParseException e) {
            return false;
        }
    }

    //返回所在周周一到周日的时间范围（会修改传入的calendar）

    public static long[] getWeekRange(Calendar calendar) {
        // Moves the calendar back to Monday: Sunday (1) goes back 6 days, Tuesday to Saturday (3
        // to 7) go back dayOfWeek minus 2, and Monday stays put, so a Wednesday (4) gets offset
        // -2. The time of day is kept, so start and end carry the input's clock time.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int offset;
        if (dayOfWeek == Calendar.SUNDAY) {
            offset = -6;
            calendar.add(Calendar.DAY_OF_WEEK, offset);
        } else if (dayOfWeek > Calendar.MONDAY) {
            offset = -(dayOfWeek - Calendar.MONDAY);
            calendar.add(Calendar.DAY_OF_WEEK, offset);
        }
        long start = calendar.getTimeInMillis();

        // Six days after Monday is the Sunday that ends the week, and the passed calendar is left
        // on that Sunday.
        offset = 6;
        calendar.add(Calendar.DAY_OF_WEEK, offset);
        long end = calendar.getTimeInMillis();
        return new long[]{start, end};
    }

    public static String formatHourMinuteSecond(long time) {
        DecimalFormat df = new DecimalFormat("00");
        StringBuffer s = new StringBuffer();
        // Hours are not wrapped at 24: 3725000 ms gives 01:02:05.
        s.append(df.format(time / (1000 * 3600)));
        s.append(":");
        long withoutHour = time % (1000 * 3600);
        s.append(df.format(withoutHour / (1000 * 60)));
        s.append(":");
        long withoutMinute = withoutHour % (1000 * 60);
        s.append(df.format(withoutMinute / 1000));
        return s.toString();
    }

    //根据日期转换到距离现在几天或几小时;datetime时间格式为"yyyy-MM-dd HH:mm:ss")

    public static String relativeTimeFromString(String datetime) {
        return formatRelativeTime(datetime, "yyyy-MM-dd HH:mm:ss");
    }

    //转化时间格式，如2014-06-01转化为2014年6月1日

    public static String convertDateFormat(String dateStr, String basePattern, String destPattern) {
        // Empty input gives "", and a parse failure returns the input unchanged.
        if (!TextUtils.isEmpty(dateStr)) {
            SimpleDateFormat format = DateUtil.getFormat(basePattern);

            try {
                Date date = format.parse(dateStr);
                format = DateUtil.getFormat(destPattern);
                dateStr = format.format(date);
            } catch (Exception e) {
            }
        } else {
            dateStr = "";
        }
        return dateStr;
    }

    public static boolean isBeforeFullFormat(String date1, String date2) {
        return isBeforeWithPattern(date1, date2, "yyyy-MM-dd HH:mm:ss");
    }

    //获取时间对应的星期名称

    public static String getWeekdayName(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int index = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the array
        // index.
        return WEEK_NAMES[index - 1];
    }

    //当天显示 HH:mm，今年内显示 MM-dd HH:mm，其他显示 yyyy-MM-dd HH:mm，24小时制

    public static String formatSmartDateDefault(String datetime) {
        return formatSmartDate(datetime, true, true);
    }

    //格式化日期

    public static String formatRelativeTime(String datetime, String format) {
        SimpleDateFormat simpleDateFormat = getFormat(format);
        //友好的时间
        StringBuffer dateStr = new StringBuffer();
        try {
            Date date = simpleDateFormat.parse(datetime);
            long now = TimeManager.getInstance().getBestTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            //当前日期的开始时间
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(now);
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);
            //被判断的时间
            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(date.getTime());
            //如果被判断时间在当前日期之前
            if (endTime.before(startTime)) {
                //如果被判断时间与当前日期差距在一天内，显示昨天
                if ((startTime.getTimeInMillis() - endTime.getTimeInMillis()) < (1000 * 60 * 60 * 24)) {
                    dateStr.append("昨天");
                    //显示昨天的具体时间
                    String pattern = "HH:mm";
                    dateStr.append(getFormat(pattern).format(date));
                } else if (endTime.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                    //如果在同一年
                    String pattern = "MM-dd HH:mm";
                    dateStr.append(getFormat(pattern).format(date));
                } else {
                    //不在同一年
                    String pattern = "yyyy-MM-dd HH:mm";
                    dateStr.append(getFormat(pattern).format(date));
                }
            } else {
                //被判断时间不早于今天的开始时间

                //和当前时间差的毫秒数
                long diff = now - date.getTime();
                //和当前时间差的天数
                long diffDay = diff / (1000 * 60 * 60 * 24);
                //和当前时间差的小时数
                long diffHour = diff / (1000 * 60 * 60) - diffDay * 24;
                //和当前时间差的分钟数
                long diffMin = diff / (1000 * 60) - diffDay * 24 * 60 - diffHour * 60;
                if (diffHour > 0) {
                    String pattern = diffHour + "小时前";
                    dateStr.append(pattern);
                } else if (diffMin > 0) {
                    String pattern = diffMin + "分钟前";
                    dateStr.append(pattern);
                } else {
                    String pattern = "刚刚 ";
                    dateStr.append(pattern);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures return the input string unchanged.
            return datetime;
        }
        return dateStr.toString();
    }//4:12:03

    /**
     * Fields are read from the right: the last is seconds, then minutes, then hours, and further
     * leading fields are ignored. "4:12:03" gives 4*3600000 + 12*60000 + 3000 = 15123000 ms, and
     * "12:03" gives 723000. A non-numeric field throws NumberFormatException.
     */
    public static long parseDuration(String duration) {
        String[] parts = duration.split(":");
        long milliseconds = 0;
        for (int i = 0; i < parts.length; i++) {
            switch (i) {
                case 0://秒
                    milliseconds += 1000L * Integer.parseInt(parts[parts.length - i - 1]);
                    break;
                case 1://分钟

                    milliseconds += 60 * 1000L * Integer.parseInt(parts[parts.length - i - 1]);
                    break;
                case 2: // 小时

                    milliseconds += 60 * 60 * 1000L * Integer.parseInt(parts[parts.length - i - 1]);
                    break;
            }
        }
        return milliseconds;
    }

    public static long[] getWeekRangeForMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The week is computed on a fresh calendar, so nothing the caller holds is changed.
        return DateUtil.getWeekRange(calendar);
    }

    public static String getPreviousDay(String dateStr) {
        SimpleDateFormat format = getFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(dateStr));
        } catch (ParseException e1) {
            e1.printStackTrace();
            return dateStr;
        }
        int day = calendar.get(Calendar.DATE);
        // The lenient Calendar rolls day 0 into the previous month, so 2015-03-01 gives
        // 2015-02-28.
        calendar.set(Calendar.DATE, day - 1);
        return format.format(calendar.getTime());

    }

    public static String[] getWeekDateStrings(long time) {
        long[] dates = getWeekRangeForMillis(time);
        // Both ends are formatted as yyyy-MM-dd, Monday first and Sunday second.
        return new String[]{formatTime(dates[0], "yyyy-MM-dd"), formatTime(dates[1], "yyyy-MM-dd")};
    }

    public static int getWeekOfYear(long time) {
        Calendar calendar = Calendar.getInstance();
        // With Monday as the first day and 7 days required, week 1 is the first full
        // Monday-to-Sunday week; in a year starting on a Wednesday, January 1 to 5 belong to the
        // previous year's last week and week 1 starts on Monday, January 6.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(7);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}

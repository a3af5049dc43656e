/*
 * Date helpers built on Calendar and SimpleDateFormat, in the default time zone. They count
 * calendar days between two dates, read the current time, and pin a day inside a "yyyy-MM" month.
 * They also step a "yyyy-MM-dd" string forward one day and parse strings leniently to Date.
 */
package com.tormerex.cloud.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil2 {

	/**
	 * 日期相差的天数
	 */
	public static int daysBetween(Date d1, Date d2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		// 先判断是否同年
		int d1day = cal1.get(Calendar.DAY_OF_YEAR);
		int d2day = cal2.get(Calendar.DAY_OF_YEAR);
		int d1year = cal1.get(Calendar.YEAR);
		int d2year = cal2.get(Calendar.YEAR);
		// Time of day is ignored. Whole years are summed from the lower year to the higher using
		// the Gregorian leap rule, then the day-of-year gap is added. For 2023-12-31 to
		// 2024-01-01: 365 + (1 - 365) = 1. Swapped, the result is -365 + (365 - 1) = -1.
		if (d1year != d2year) {
			int difday = 0;
			while (d1year < d2year) {
				if (d1year % 4 == 0 && d1year % 100 != 0 || d1year % 400 == 0) {// 闰年
					difday += 366;
				} else {
					difday += 365;
				}
				d1year++;
			}
			while (d2year < d1year) {
				if (d2year % 4 == 0 && d2year % 100 != 0 || d2year % 400 == 0) {// 闰年
					difday -= 366;
				} else {
					difday -= 365;
				}
				d2year++;
			}
			return difday + (d2day - d1day);
		} else {
			System.out.println("判断day2 - day1 : " + (d2day - d1day));
			return d2day - d1day;
		}
	}

	/**
	 * 获取当前时间的毫秒数
	 */
	public static long getNowMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.getTimeInMillis();
	}

	public static long getMonthDayMillis(String yyyyMM, int day) {
		long timeInMillis = DateUtil.parseToMillis(yyyyMM, "yyyy-MM");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.add(Calendar.MONTH, 0);
		return calendar.getTimeInMillis();
	}

	public static String getNextDay(String date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(DateUtil.parseToMillis(date, "yyyy-MM-dd"));
		calendar.add(Calendar.DATE, 1);

		return DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
	}

	/**
	 * Any failure, such as an unparseable string or a bad pattern, gives null instead of an
	 * exception.
	 */
	public static Date parseDate(String dateString, String pattern) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			return dateFormat.parse(dateString);
		} catch (Exception e) {
			return null;
		}
	}

}

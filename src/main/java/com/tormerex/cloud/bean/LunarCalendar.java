package com.tormerex.cloud.bean;

import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.cloud.util.SolarTermCalculator;

import java.util.Calendar;

/**
 * Lunar year, month (1-based) and day for the solar date held in calendar.
 */
public class LunarCalendar {

	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private boolean leap;
	private Attach attach;

	public class Attach {
		private String solarterms;// 24节气
		private String lunarFestival;// 农历节日
		private String festival;// 阳历节日

		private String dayString;
		private String monthString;
		
		public String getDayString() {
			return dayString;
		}
		
		public String getFestival() {
			return festival;
		}
		
		public String getLunarFestival() {
			return lunarFestival;
		}
		
		public String getMonthString() {
			return monthString;
		}
		
		public String getSolarterms() {
			return solarterms;
		}
		
		public void setDayString(String dayString) {
			this.dayString = dayString;
		}
		
		public void setFestival(String festival) {
			this.festival = festival;
		}
		
		public void setLunarFestival(String lunarFestival) {
			this.lunarFestival = lunarFestival;
		}
		
		public void setMonthString(String monthString) {
			this.monthString = monthString;
		}
		
		public void setSolarterms(String solarterms) {
			this.solarterms = solarterms;
		}

	}

	/**
	 * Built once on first call and cached. Later setter calls do not refresh it. calendar must be
	 * set before the first call.
	 */
	public Attach getAttach() {
		if (attach == null) {
			attach = new Attach();
			// Calendar.MONTH is zero-based and is passed as is, unlike the 1-based lunar month
			// below.
			attach.setFestival(LunarUtil.getSolarFestival(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
			attach.setLunarFestival(LunarUtil.getLunarFestival(year, month, day));
			attach.setDayString(LunarUtil.getLunarDayString(day));
			// month must be at least 1: month 1 reads LUNAR_MONTHS[0].
			attach.setMonthString(LunarUtil.LUNAR_MONTHS[month - 1] + "月");
			attach.setSolarterms(new SolarTermCalculator(calendar).getSolarTerm());
		}
		return attach;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public boolean isLeap() {
		return leap;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setLeap(boolean leap) {
		this.leap = leap;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	
}

package com.tormerex.cloud.module.schedule.database;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Weekly repeat rules of a schedule. Schedule.Repeat holds the chosen day names joined by ",",
 * each one of getDayName(1..7) (1 = Sunday, as Calendar.DAY_OF_WEEK).
 */
public class ScheduleRules {

	private static final String[] DAY_NAMES = {"每周日", "每周一", "每周二", "每周三", "每周四", "每周五", "每周六"};

	/** Day name of a Calendar.DAY_OF_WEEK value (1 = Sunday .. 7 = Saturday); null outside 1..7. */
	public static String getDayName(int day) {
		return day >= 1 && day <= 7 ? DAY_NAMES[day - 1] : null;
	}

	/** Calendar.DAY_OF_WEEK value of a day name, or -1 for an unknown name. */
	public static int getDayIndex(String dayName) {
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if (DAY_NAMES[i].equals(dayName)) {
				return i + 1;
			}
		}
		return -1;
	}

	/** The key in Repeat under which a schedule repeats on the given Calendar.DAY_OF_WEEK. */
	public static String weekKey(int dayOfWeek) {
		return getDayName(dayOfWeek);
	}

	/** True when the repeat rule names all seven days. */
	public static boolean isEveryDay(String repeat) {
		if (TextUtils.isEmpty(repeat)) {
			return false;
		}
		List<String> days = Arrays.asList(repeat.split(","));
		for (String name : DAY_NAMES) {
			if (!days.contains(name)) {
				return false;
			}
		}
		return true;
	}
}

/*
 * Holds the staff lists for four reminder kinds: contract end, entry day, birthday and health
 * date. Each Users entry works out a day and a month from its date string, converting to the lunar
 * calendar when Islunarorsolar is true, for use in comparisons. Any parsing failure falls back to
 * 1.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LunarUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * 重要日子提醒的人员列表
 */
public class ImportantDayTip implements Serializable {

    public List<Users> ContractEnddayUsers;
    public List<Users> EntrydayUsers;
    public List<Users> BirthdayUsers;
    public List<Users> HealthdayUsers;

    public static class Users implements Serializable {
        public String Id;
        //name
        public String Name;
        public String HeadICon;
        public String AimedUserId;
        //==入职日
        public String EntryDay;
        //==联系方式
        public String Phone;
        public String PositionName;
        public String TenantName;
        public int UserModelCount;
        public boolean isPush;
        //==日期，格式为"yyyy年MM月dd日"
        public String date;
        //==为true时按农历换算日期
        public boolean Islunarorsolar;

        //获取天数,用于比较生日,出错时返回1
        public int getDateofDay(boolean isSystemCalendar) {
            // Starts at 1, so any exception below, such as a bad date string or a non-numeric
            // substring, returns 1.
            Integer resuInteger = 1;
            try {
                if (isSystemCalendar) {
                    // Lunar path: parse the date, move it to the current year, convert it with
                    // LunarUtil, and take the last two characters of the result as the day.
                    if (Islunarorsolar) {


                        Calendar c = Calendar.getInstance();
                        int currentYear = c.get(Calendar.YEAR);


                        // Solar dates are expected in "yyyy年MM月dd日" form.
                        c.setTimeInMillis(DateUtil.parseToMillis(date, "yyyy年MM月dd日"));
                        c.set(Calendar.YEAR, currentYear);


                        String lunarDate = LunarUtil.getLunarDate(DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM-dd"));
                        if (!TextUtils.isEmpty(lunarDate)) {

                            resuInteger = Integer.valueOf(lunarDate.substring(lunarDate.length() - 2, lunarDate.length()));
                        } else {
                            // The fallback reads the two characters before the trailing 日:
                            // "1990年05月08日" gives "08", which is 8.
                            resuInteger = Integer.valueOf(date.substring(date.length() - 3, date.length() - 1));

                        }

                    } else {
                        resuInteger = Integer.valueOf(date.substring(date.length() - 3, date.length() - 1));
                    }
                } else {
                    // When isSystemCalendar is false, the solar day is returned even if
                    // Islunarorsolar is true.
                    resuInteger = Integer.valueOf(date.substring(date.length() - 3, date.length() - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return resuInteger;
        }

        //获取月份,用于比较生日,出错时返回1
        public int getDateofMonth() {
            // Same lunar conversion as getDateofDay; characters 5–6 are taken as the month, and
            // errors return 1.
            Integer resuInteger = 1;
            try {
                if (Islunarorsolar) {


                    Calendar c = Calendar.getInstance();
                    int currentYear = c.get(Calendar.YEAR);


                    c.setTimeInMillis(DateUtil.parseToMillis(date, "yyyy年MM月dd日"));
                    c.set(Calendar.YEAR, currentYear);


                    String lunarDate = LunarUtil.getLunarDate(DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM-dd"));
                    if (!TextUtils.isEmpty(lunarDate)) {

                        resuInteger = Integer.valueOf(lunarDate.substring(5, 7));
                    } else {
                        resuInteger = Integer.valueOf(date.substring(5, 7));

                    }

                } else {
                    // "1990年05月08日".substring(5, 7) is "05", which is 5.
                    resuInteger = Integer.valueOf(date.substring(5, 7));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return resuInteger;
        }
    }

}

package com.tormerex.cloud.medalTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.medalTask.activity.CalendarMissionActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionMedalMainActivity;
import com.tormerex.cloud.module.medalTask.activity.MissionShowByDay;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;

/** The calendar of a task marks the days it was done; a day opens the task as it stood that day, a day without it has nothing. */
@RunWith(RobolectricTestRunner.class)
public class TaskCalendarTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @Before
    public void noRecords() throws Exception {
        MedalTaskSupport.clearRecords();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aDayOfTheCalendarShowsTheTaskThatDay() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, first.toString(), 3).put("RejectCount", 1);
        PartSupport.logIn("13800000004");
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        MedalTaskSupport.row(PartSupport.find(page, ListView.class), "迎宾问候").findViewById(R.id.iv_date).performClick();
        CalendarMissionActivity calendar = PartSupport.next(main, CalendarMissionActivity.class);

        calendar.onDayClick(day(first.plusDays(1)), true);
        PartSupport.idle(10);
        assertEquals("暂无任务", ShadowToast.getTextOfLatestToast());
        calendar.onDayClick(day(first), true);
        MissionShowByDay byDay = PartSupport.next(calendar, MissionShowByDay.class);
        assertTrue(PartSupport.texts(byDay.getWindow().getDecorView()).contains("已被驳回1次"));
        assertEquals(List.of("记录"), JobSupport.words(byDay.getWindow().getDecorView(), R.id.iv_publishTaskRecord));
        // its date opens the month calendar, whose arrows read their words and step the month
        byDay.findViewById(R.id.dateView).performClick();
        View month = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(List.of("上一月", "下一月"), JobSupport.words(month, R.id.lastLayout, R.id.nextLayout));
        month.findViewById(R.id.lastLayout).performClick();
        PartSupport.idle(5);
        assertEquals(first.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy年MM月")), ((TextView) month.findViewById(R.id.todayView)).getText().toString());
        month.findViewById(R.id.nextLayout).performClick();
        PartSupport.idle(5);
        assertEquals(first.format(DateTimeFormatter.ofPattern("yyyy年MM月")), ((TextView) month.findViewById(R.id.todayView)).getText().toString());
        assertTrue("a card of the month, not the whole window", JobSupport.inWindow(month.findViewById(R.id.calendarView)) && month.getHeight() < month.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void aDayOfLastYearChosenFromTheMonthCalendarIsShown() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        MedalTaskSupport.insertRecord(1, MedalsTest.WAITER, first.toString(), 3);
        PartSupport.logIn("13800000004");
        MissionMedalMainActivity main = PartSupport.openMenu("MedalTask", MissionMedalMainActivity.class);
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        MedalTaskSupport.row(PartSupport.find(page, ListView.class), "迎宾问候").findViewById(R.id.iv_date).performClick();
        CalendarMissionActivity calendar = PartSupport.next(main, CalendarMissionActivity.class);
        calendar.onDayClick(day(first), true);
        MissionShowByDay byDay = PartSupport.next(calendar, MissionShowByDay.class);
        byDay.findViewById(R.id.dateView).performClick();
        CalendarView month = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        ((CalendarView.CalendarListener) ReflectionHelpers.getField(month, "calendarListener")).onDayClick(day(first.minusYears(1)), true);
        PartSupport.idle(10);
        assertEquals(first.minusYears(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), ((TextView) byDay.findViewById(R.id.dateView)).getText().toString());
    }

    private static Calendar day(LocalDate date) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        return day;
    }
}

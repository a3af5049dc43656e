package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.personnel.activity.HolidayListActivity;
import com.tormerex.cloud.module.personnel.activity.HolidayRuleActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHolidayActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** HR reads the leave types, turns the annual leave's remaining days off, and finds the staff with little annual leave left. */
@RunWith(RobolectricTestRunner.class)
public class HolidayManageTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        state.insert("holidayBalances", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',HolidayId:'c4000000-0000-0000-0000-000000000001',LeftTime:'2'}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrManagesHolidays() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "假期管理"));
        PersonnelHolidayActivity holidays = JobSupport.follow(main, PersonnelHolidayActivity.class);
        assertTrue(JobSupport.texts(holidays).containsAll(List.of("年假", "请假单位：按天请假", "调休", "请假单位：按小时请假", "余休规则：三个月内有效")));

        ListView list = ReflectionHelpers.getField(holidays, "listView");
        list.performItemClick(null, 0, 0);
        HolidayRuleActivity rule = JobSupport.follow(holidays, HolidayRuleActivity.class);
        assertTrue(rule.findViewById(R.id.enableView).isSelected());
        rule.findViewById(R.id.enableView).performClick();
        StartSupport.idleUntil(() -> !rule.findViewById(R.id.enableView).isSelected());
        assertFalse(state.find("holidayTypes", "Code", 1).getBooleanValue("Enable"));

        JobSupport.tap(holidays.getWindow().getDecorView(), "查询员工余休");
        HolidayListActivity left = JobSupport.follow(holidays, HolidayListActivity.class);
        assertTrue(JobSupport.texts(left).toString(), JobSupport.texts(left).containsAll(List.of("张总当前余休", "赵小二当前余休", "2天", "5天", "0小时")));
        ((EditText) left.findViewById(R.id.dayRangeView)).setText("3");
        left.findViewById(R.id.okView).performClick();
        StartSupport.idleUntil(() -> JobSupport.texts(left).contains("赵小二当前余休"));
        List<String> shown = JobSupport.texts(left);
        assertTrue(shown.toString(), shown.contains("赵小二当前余休") && !shown.contains("张总当前余休"));
    }
}

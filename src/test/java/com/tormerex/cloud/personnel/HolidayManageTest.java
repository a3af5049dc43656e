package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.personnel.activity.HolidayListActivity;
import com.tormerex.cloud.module.personnel.activity.HolidayRuleActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHandlerActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHolidayActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelMainActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelRemindActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelSettingActivity;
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
    private static com.alibaba.fastjson.JSONObject balance;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        balance = state.insert("holidayBalances", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',HolidayId:'c4000000-0000-0000-0000-000000000001',LeftTime:'2'}"));
    }

    /** 赵小二's balance is this class's own: later classes read his annual leave from the allowance. */
    @org.junit.AfterClass
    public static void removeBalance() {
        state.table("holidayBalances").remove(balance);
    }

    @After
    public void logOut() {
        JobSupport.logOut();
        state.find("holidayTypes", "Code", 1).put("Enable", true); // the leave form counts the annual leave again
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
        assertEquals(List.of("停用"), JobSupport.words(rule.getWindow().getDecorView(), R.id.enableView));
        rule.findViewById(R.id.enableView).performClick();
        StartSupport.idleUntil(() -> !rule.findViewById(R.id.enableView).isSelected());
        assertEquals(List.of("启用"), JobSupport.words(rule.getWindow().getDecorView(), R.id.enableView));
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

    /** Another company's HR finds its own leave types, reminders and desk entries, none of the demo company's. */
    @Test
    public void eachCompanyKeepsItsOwn() throws Exception {
        String login = StartSupport.otherCompany();
        String tenant = state.userByLogin(login).getString("TenantId");
        for (String name : new String[] {"病假", "婚假", "产假", "陪产假", "丧假", "探亲假"}) { // six types: two rows in each leave grid
            state.insert("holidayTypes", JSON.parseObject("{Name:'" + name + "',Unit:'天',Days:'10',LeftRule:'当年有效',Calculation:'按工作日计算',Code:2,Enable:true,TenantId:'" + tenant + "'}"));
        }
        state.insert("reminders", JSON.parseObject("{id:'r9',name:'体检到期提醒',status:false,date:'7',TenantId:'" + tenant + "'}"));
        state.insert("personnelDesk", JSON.parseObject("{Group:'假勤',Id:'00000000-0000-0000-0000-000000000000',Name:'假期余额',Code:'',Icon:'',TenantId:'" + tenant + "'}"));
        PersonnelMainActivity main = JobSupport.follow(JobSupport.follow(JobSupport.openMenu(login, "Personnel"), PersonnelHandlerActivity.class), PersonnelMainActivity.class);

        JobSupport.tap(main.getWindow().getDecorView(), "假期管理");
        PersonnelHolidayActivity types = JobSupport.follow(main, PersonnelHolidayActivity.class);
        List<String> holidays = JobSupport.texts(types);
        assertTrue(holidays.toString(), holidays.contains("病假") && !holidays.contains("年假"));
        JobSupport.tap(types.getWindow().getDecorView(), "查询员工余休");
        RecyclerView left = PartSupport.find(JobSupport.follow(types, HolidayListActivity.class).getWindow().getDecorView(), RecyclerView.class);
        assertTrue(left.getChildAt(0).getHeight() < left.getHeight());
        JobSupport.tap(main.getWindow().getDecorView(), "设置");
        PersonnelSettingActivity setting = JobSupport.follow(main, PersonnelSettingActivity.class);
        setting.findViewById(R.id.todoRemindLayout).performClick();
        List<String> reminders = JobSupport.texts(JobSupport.follow(setting, PersonnelRemindActivity.class));
        assertTrue(reminders.toString(), reminders.contains("体检到期提醒") && !reminders.contains("合同到期提醒"));
        main.findViewById(R.id.homeView).performClick();
        JobSupport.idle(15);
        RecyclerView mine = main.findViewById(R.id.holidayRecyclerView);
        assertEquals(6, mine.getChildCount()); // 我的假期 lays out all six, the second row too
        main.findViewById(R.id.serviceView).performClick();
        StartSupport.idleUntil(() -> JobSupport.texts(main).contains("假期余额"));
        assertTrue(JobSupport.texts(main).toString(), JobSupport.texts(main).contains("假期余额") && !JobSupport.texts(main).contains("我的假期"));
    }
}

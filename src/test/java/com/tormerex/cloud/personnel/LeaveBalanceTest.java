package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.personnel.activity.MyHolidayRuleActivity;
import com.tormerex.cloud.module.personnel.activity.MyLeftHolidayActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHandlerActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.DotView;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** From his personnel record an employee opens his leave balances in their units (the annual leave less the leave he took), then the rules of one. */
@RunWith(RobolectricTestRunner.class)
public class LeaveBalanceTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer().state().insert("holidayBalances", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000002',"
                + "HolidayId:'c4000000-0000-0000-0000-000000000002',LeftTime:'6'}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void balancesAndRulesShow() throws Exception {
        MyLeftHolidayActivity balances = balances();
        List<String> shown = JobSupport.texts(balances);
        assertTrue(shown.toString(), shown.containsAll(List.of("年假(剩余3天)", "调休(剩余6小时)", "请假单位：按小时请假")));

        ListView list = ReflectionHelpers.getField(balances, "listView");
        int at = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        MyHolidayRuleActivity rule = JobSupport.follow(balances, MyHolidayRuleActivity.class);
        assertTrue(JobSupport.texts(rule).toString(), JobSupport.texts(rule).containsAll(List.of("调休剩余6小时", "三个月内有效", "加班时长折算")));
    }

    /** A row the list hands on to the next balance, once drawn, draws its dot in that balance's colour. */
    @Test
    public void aReusedRowTakesItsBalancesDotColour() throws Exception {
        MyLeftHolidayActivity balances = balances();
        ListView list = ReflectionHelpers.getField(balances, "listView");
        int at = list.getHeaderViewsCount();
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        View row = list.getAdapter().getView(at, null, list);
        DotView reused = row.findViewById(R.id.dotView);
        reused.draw(canvas);
        list.getAdapter().getView(at + 1, row, list);
        reused.draw(canvas);
        DotView fresh = list.getAdapter().getView(at + 1, null, list).findViewById(R.id.dotView);
        fresh.draw(canvas);
        assertEquals(((Paint) ReflectionHelpers.getField(fresh, "paint")).getColor(), ((Paint) ReflectionHelpers.getField(reused, "paint")).getColor());
    }

    /** The user's leave balances, opened from the personnel screen. */
    private static MyLeftHolidayActivity balances() throws Exception {
        PersonnelHandlerActivity handler = JobSupport.follow(JobSupport.openMenu("13800000002", "Personnel"), PersonnelHandlerActivity.class);
        PersonnelMainActivity main = JobSupport.follow(handler, PersonnelMainActivity.class);
        main.findViewById(R.id.holidayView).performClick();
        return JobSupport.follow(main, MyLeftHolidayActivity.class);
    }
}

package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHandlerActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelMainActivity;
import com.tormerex.cloud.module.personnel.activity.SalarySlipInfoActivity;
import com.tormerex.cloud.module.personnel.fragment.PersonnelDeskFragment;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** The personnel desk: the leave entry opens the approval form for leave, the salary slip shows this month's items and net pay. */
@RunWith(RobolectricTestRunner.class)
public class DeskTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer().state().insert("salarySlips", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',"
                + "Month:'" + LocalDate.now().toString().substring(0, 7) + "',IncomeTax:'120',Details:[{Name:'基本工资',Amount:4000},{Name:'绩效奖金',Amount:800.5}]}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    /** Taps the desk entry with this name, as shown in its group's row. */
    private static void tap(ListView desk, String name) {
        for (int row = 0; row < desk.getChildCount(); row++) {
            RecyclerView entries = desk.getChildAt(row).findViewById(R.id.recyclerView);
            for (int i = 0; entries != null && i < entries.getChildCount(); i++) {
                if (JobSupport.texts(entries.getChildAt(i)).contains(name)) {
                    entries.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError(name + " not on the desk");
    }

    @Test
    public void deskOpensLeaveAndSalarySlip() throws Exception {
        PersonnelHandlerActivity handler = JobSupport.follow(JobSupport.openMenu("13800000004", "Personnel"), PersonnelHandlerActivity.class);
        PersonnelMainActivity main = JobSupport.follow(handler, PersonnelMainActivity.class);
        main.findViewById(R.id.serviceView).performClick();
        JobSupport.idle(15);
        Fragment deskTab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PersonnelDeskFragment).findFirst().get();
        ListView desk = ReflectionHelpers.getField(deskTab, "listView");
        assertTrue(JobSupport.texts(desk).toString(), JobSupport.texts(desk).containsAll(List.of("假勤", "请假", "补卡", "薪资", "工资条")));

        tap(desk, "请假");
        assertEquals("t1000000-0000-0000-0000-000000000001", JobSupport.started(main, ApprovalCreateActivity.class).getStringExtra("Id"));

        tap(desk, "工资条");
        SalarySlipInfoActivity slip = JobSupport.follow(main, SalarySlipInfoActivity.class);
        assertTrue(JobSupport.texts(slip).toString(), JobSupport.texts(slip).containsAll(List.of("4680.5", "基本工资", "4000", "绩效奖金", "800.5")));
    }
}

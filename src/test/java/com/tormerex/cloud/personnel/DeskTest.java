package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceSignInInfoActivity;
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

/**
 * The personnel desk of a store employee: the company's templates of a system code are its entries (one the test makes too);
 * the leave entry opens the leave form, 补卡 the day's clock-ins, the salary slip shows this month's items and net pay.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer().state().insert("salarySlips", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',"
                + "Month:'" + LocalDate.now().toString().substring(0, 7) + "',IncomeTax:'120',Archived:false,Details:[{Name:'基本工资',Amount:4000},{Name:'绩效奖金',Amount:800.5}]}"));
        StartSupport.startServer().state().insert("approvalTemplates", JSON.parseObject("{Code:'00000000-0000-0000-0000-000000001003',Name:'调店申请',"
                + "ClassId:'c1',ClassName:'人事',iconUrl:'',IsUsed:true,TenantId:'f0000000-0000-0000-0000-000000000001',Items:[{ItemId:'m1',Name:'调往门店',Type:2}],Nodes:[]}"));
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
        assertTrue(JobSupport.texts(desk).toString(), JobSupport.texts(desk).containsAll(List.of("人事", "调店申请", "假勤", "请假", "补卡", "我的假期", "薪资", "工资条")));

        tap(desk, "调店申请");
        Intent move = JobSupport.started(main, ApprovalCreateActivity.class);
        assertEquals(StartSupport.startServer().state().find("approvalTemplates", "Name", "调店申请").getString("Id"), move.getStringExtra("Id"));
        assertEquals("true", move.getStringExtra("hasAllCompany"));

        tap(desk, "补卡");
        assertEquals("00000000-0000-0000-0000-000000002004", StartSupport.startServer().state().find("approvalTemplates", "Id",
                JobSupport.started(main, AttendanceSignInInfoActivity.class).getStringExtra("Id")).getString("Code"));

        tap(desk, "请假");
        ApprovalCreateActivity leave = JobSupport.follow(main, ApprovalCreateActivity.class);
        RecyclerView fields = leave.findViewById(R.id.listView);
        StartSupport.idleUntil(() -> fields.getChildCount() == 3);
        assertTrue(JobSupport.texts(fields).toString(), JobSupport.texts(fields).containsAll(List.of("请假类型", "请假时长", "请假事由")));
        assertEquals("t1000000-0000-0000-0000-000000000001", leave.getIntent().getStringExtra("Id"));

        tap(desk, "工资条");
        SalarySlipInfoActivity slip = JobSupport.follow(main, SalarySlipInfoActivity.class);
        // The screen asks for the archived slip: this month's shows once HR archived it.
        assertTrue(!JobSupport.texts(slip).contains("基本工资"));
        StartSupport.startServer().state().find("salarySlips", "UserId", "a0000000-0000-0000-0000-000000000004").put("Archived", true);
        slip.startRefreshing();
        StartSupport.idleUntil(() -> JobSupport.texts(slip).contains("4680.5"));
        assertTrue(JobSupport.texts(slip).toString(), JobSupport.texts(slip).containsAll(List.of("4680.5", "基本工资", "4000", "绩效奖金", "800.5")));
        slip.findViewById(R.id.dateView).performClick();
        android.view.View months = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("上一年", ((com.tormerex.cloud.view.WordImageView) months.findViewById(R.id.leftView)).getText().toString());
        assertEquals("下一年", ((com.tormerex.cloud.view.WordImageView) months.findViewById(R.id.rightView)).getText().toString());
    }
}

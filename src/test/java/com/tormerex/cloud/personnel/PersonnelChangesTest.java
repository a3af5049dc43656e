package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.module.personnel.activity.PersonnelDoLeaveActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelDoPositiveActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelLeaveActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelLeaveUsersActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelTodoActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** HR handles pending changes from the manage tab: a regularization, and a resignation that moves to the former staff. */
@RunWith(RobolectricTestRunner.class)
public class PersonnelChangesTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        state.insert("personnelChanges", JSON.parseObject("{Id:'p1',UserId:'a0000000-0000-0000-0000-000000000004',Name:'赵小二',RelationType:3,Done:false,"
                + "TenantId:'f0000000-0000-0000-0000-000000000002',PositionId:'90000000-0000-0000-0000-000000000005',EntryTime:'2020-06-15 00:00:00'}"));
        state.insert("personnelChanges", JSON.parseObject("{Id:'p2',UserId:'a0000000-0000-0000-0000-000000000005',Name:'钱小五',RelationType:5,Done:false,"
                + "TenantId:'f0000000-0000-0000-0000-000000000003',TakeEffectDate:'2026-01-31 00:00:00',LeavingReason:'回老家'}"));
        state.insert("personnelChanges", JSON.parseObject("{Id:'p-del',Name:'吴未到',RelationType:0,Done:false,"
                + "TenantId:'f0000000-0000-0000-0000-000000000002',TakeEffectDate:'2026-02-01 00:00:00'}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    /** The row of the list (built from its adapter) that shows this text. */
    private static View row(Activity screen, String text) {
        ListView list = ReflectionHelpers.getField(screen, "listView");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (JobSupport.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in " + JobSupport.texts(list));
    }

    @Test
    public void hrRegularizesAnEmployee() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "待转正 1 人"));
        PersonnelTodoActivity todo = JobSupport.follow(main, PersonnelTodoActivity.class);
        assertTrue(JobSupport.texts(row(todo, "赵小二待转正")).containsAll(List.of("一号店", "服务员")));
        row(todo, "赵小二待转正").findViewById(R.id.button2).performClick();
        PersonnelDoPositiveActivity positive = JobSupport.follow(todo, PersonnelDoPositiveActivity.class);

        JobSupport.tap(positive.getWindow().getDecorView(), "确定");
        assertEquals("请设置转正日期", ShadowToast.getTextOfLatestToast());
        JobSupport.idle(5);
        assertEquals(false, state.find("personnelChanges", "Id", "p1").getBooleanValue("Done"));

        androidx.recyclerview.widget.RecyclerView items = positive.findViewById(R.id.recyclerView);
        items.getChildAt(2).findViewById(R.id.valueView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobSupport.tap(positive.getWindow().getDecorView(), "确定");
        StartSupport.idleUntil(() -> state.find("personnelChanges", "Id", "p1").getBooleanValue("Done"));
        assertEquals(State.today(), state.user("a0000000-0000-0000-0000-000000000004").getString("RegularDate"));
        JobSupport.idle(5);
        assertEquals("转正成功", ShadowToast.getTextOfLatestToast());
        JobSupport.returnTo(todo, positive);
        assertTrue(JobSupport.texts(todo).toString(), !JobSupport.texts(todo).contains("赵小二待转正"));
    }

    @Test
    public void hrConfirmsALeaving() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "办理离职"));
        PersonnelLeaveActivity leave = JobSupport.follow(main, PersonnelLeaveActivity.class);
        assertTrue(JobSupport.texts(row(leave, "钱小五")).contains("最后工作日：2026-01-31"));
        row(leave, "钱小五").findViewById(R.id.button).performClick();
        PersonnelDoLeaveActivity doLeave = JobSupport.follow(leave, PersonnelDoLeaveActivity.class);
        assertTrue(JobSupport.texts(doLeave).contains("回老家"));
        JobSupport.tap(doLeave.getWindow().getDecorView(), "确定");
        StartSupport.idleUntil(() -> state.find("personnelChanges", "Id", "p2").getBooleanValue("Done"));
        assertEquals(6, state.find("personnelChanges", "Id", "p2").getIntValue("RelationType"));
        StartSupport.idleUntil(doLeave::isFinishing);
        JobSupport.returnTo(leave, doLeave);
        assertTrue(JobSupport.texts(leave).toString(), !JobSupport.texts(leave).contains("钱小五"));

        JobSupport.tap(leave.getWindow().getDecorView(), "已离职员工");
        PersonnelLeaveUsersActivity former = JobSupport.follow(leave, PersonnelLeaveUsersActivity.class);
        assertTrue(JobSupport.texts(former).toString(), JobSupport.texts(former).containsAll(List.of("已离职员工1人", "钱小五", "2026-01-31")));
    }

    @Test
    public void hrDeletesAHireWhoNeverCame() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        main.findViewById(R.id.entryView).performClick();
        PersonnelTodoActivity todo = JobSupport.follow(main, PersonnelTodoActivity.class);
        row(todo, "吴未到待入职").findViewById(R.id.button1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartSupport.idleUntil(() -> state.find("personnelChanges", "Id", "p-del") == null);
        JobSupport.idle(5);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(JobSupport.texts(todo).toString(), !JobSupport.texts(todo).contains("吴未到待入职"));
    }

    @Test
    public void formerStaffFollowTheChosenStore() throws Exception {
        state.insert("personnelChanges", JSON.parseObject("{Id:'p-gone1',Name:'孙已走',RelationType:6,Done:true,TenantId:'f0000000-0000-0000-0000-000000000002'}"));
        state.insert("personnelChanges", JSON.parseObject("{Id:'p-gone2',Name:'周已走',RelationType:6,Done:true,TenantId:'f0000000-0000-0000-0000-000000000003'}"));
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "办理离职"));
        PersonnelLeaveActivity leave = JobSupport.follow(main, PersonnelLeaveActivity.class);
        JobSupport.tap(leave.getWindow().getDecorView(), "已离职员工");
        PersonnelLeaveUsersActivity former = JobSupport.follow(leave, PersonnelLeaveUsersActivity.class);
        former.findViewById(R.id.orgFilterView).performClick();
        shadowOf(former).receiveResult(shadowOf(former).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectOrg", new OrgNode("f0000000-0000-0000-0000-000000000002", "一号店", 0)));
        JobSupport.idle(15);
        state.table("personnelChanges").removeIf(change -> change.getString("Id").startsWith("p-gone"));

        assertTrue(JobSupport.texts(former).toString(), JobSupport.texts(former).contains("孙已走") && !JobSupport.texts(former).contains("周已走"));
    }
}

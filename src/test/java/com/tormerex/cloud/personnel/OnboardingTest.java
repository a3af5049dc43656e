package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelDoEntryActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelEntryActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelQRCodeActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** HR hands out the entry form's QR code and turns down a pending hire. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        state.insert("personnelChanges", JSON.parseObject("{Id:'e1',Name:'周新人',RelationType:0,Done:false,TenantId:'f0000000-0000-0000-0000-000000000002',"
                + "PositionId:'90000000-0000-0000-0000-000000000005',TakeEffectDate:'2027-01-04 00:00:00'}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrHandsOutTheFormAndRejectsAHire() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.texts(main).contains("待入职 1 人"));
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "办理入职"));
        PersonnelEntryActivity entry = JobSupport.follow(main, PersonnelEntryActivity.class);
        assertTrue(JobSupport.texts(entry).toString(), JobSupport.texts(entry).containsAll(List.of("周新人", "一号店", "服务员", "预计入职日期：2027-01-04")));

        entry.findViewById(R.id.codeView).performClick();
        PersonnelQRCodeActivity code = JobSupport.follow(entry, PersonnelQRCodeActivity.class);
        StartSupport.idleUntil(() -> code.findViewById(R.id.showView).getVisibility() == View.VISIBLE);
        assertTrue(JobSupport.texts(code).contains("查看入职登记表"));
        String secret = state.table("entryFormSecrets").get(0).getString("Id");
        assertTrue(((String) ReflectionHelpers.getField(code, "qrUrl")).contains("&Id=" + secret + "&UserId=a0000000-0000-0000-0000-000000000001"));

        ListView list = ReflectionHelpers.getField(entry, "listView");
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_reject).performClick();
        StartSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(true, state.find("personnelChanges", "Id", "e1").getBooleanValue("Rejected"));
    }

    /** The value cell of the entry form's row at this place, laid out. */
    private static View value(RecyclerView rows, int at) {
        rows.scrollToPosition(at);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows.getLayoutManager().findViewByPosition(at).findViewById(R.id.valueView);
    }

    /** Fills the entry form: role, employment type, regular date, then department and position from their pickers. */
    private static void fill(PersonnelDoEntryActivity form) {
        RecyclerView rows = form.findViewById(R.id.recyclerView);
        value(rows, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        value(rows, 2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        value(rows, 4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        value(rows, 6).performClick();
        Intent toOrgs = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(toOrgs, Activity.RESULT_OK, new Intent().putExtra("selectOrg", new OrgNode("d0000000-0000-0000-0000-000000000004", "一号店", 3)));
        value(rows, 7).performClick();
        Intent toPositions = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("d0000000-0000-0000-0000-000000000004", ((OrgNode) toPositions.getSerializableExtra("selectOrg")).Id);
        shadowOf(form).receiveResult(toPositions, Activity.RESULT_OK, new Intent().putExtra("selectPosition", new Position("90000000-0000-0000-0000-000000000004", "店长")));
        assertTrue(JobSupport.texts(rows).toString(), JobSupport.texts(rows).containsAll(List.of("员工", "兼职", "店长")));
    }

    /** HR confirms a hire: role, employment type, regular date, then department and position from their pickers; he joins the staff. */
    @Test
    public void hrConfirmsAHiresEntry() throws Exception {
        state.insert("personnelChanges", JSON.parseObject("{Id:'e2',Name:'吴新人',Mobile:'13900000022',RelationType:0,Done:false,TenantId:'f0000000-0000-0000-0000-000000000002',"
                + "PositionId:'90000000-0000-0000-0000-000000000005',TakeEffectDate:'2027-01-11 00:00:00'}"));
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "办理入职"));
        PersonnelEntryActivity entry = JobSupport.follow(main, PersonnelEntryActivity.class);
        ListView list = ReflectionHelpers.getField(entry, "listView");
        int row = 0;
        while (!JobSupport.texts(list.getAdapter().getView(row, null, list)).contains("吴新人")) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.button).performClick();
        PersonnelDoEntryActivity form = JobSupport.follow(entry, PersonnelDoEntryActivity.class);
        assertTrue(JobSupport.texts(form).toString(), JobSupport.texts(form).containsAll(List.of("确认到岗", "吴新人", "2027-01-11", "一号店", "服务员")));

        fill(form);

        JobSupport.tap(form.getWindow().getDecorView(), "确定");
        StartSupport.idleUntil(() -> state.find("personnelChanges", "Id", "e2").getBooleanValue("Done"));
        JSONObject hired = state.find("users", "LoginName", "13900000022");
        try {
            assertEquals(List.of("吴新人", "d0000000-0000-0000-0000-000000000004", "90000000-0000-0000-0000-000000000004", "employee", 1, "2027-01-11"),
                    List.of(hired.getString("UserName"), hired.getString("OrgId"), hired.getString("PositionId"), hired.getString("RoleId"), hired.getIntValue("EmployType"), hired.getString("JoinDate")));
            JobSupport.idle(5);
            assertEquals("入职办理成功", ShadowToast.getTextOfLatestToast());
            JobSupport.returnTo(entry, form);
            StartSupport.idleUntil(() -> !JobSupport.texts(list).contains("吴新人"));
            assertTrue(JobSupport.texts(list).toString(), !JobSupport.texts(list).contains("吴新人"));
        } finally {
            state.table("users").remove(hired);
        }
    }

    /** HR sends a hire to approval (入职审批); once its approver agrees on the approval's detail, he joins the staff. */
    @Test
    public void aHireSentToApprovalJoinsWhenItPasses() throws Exception {
        JSONObject change = state.insert("personnelChanges", JSON.parseObject("{Name:'郑新人',Mobile:'13900000023',RelationType:0,Done:false,TenantId:'f0000000-0000-0000-0000-000000000002',"
                + "PositionId:'90000000-0000-0000-0000-000000000005',TakeEffectDate:'2027-01-18 00:00:00'}"));
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "办理入职"));
        PersonnelEntryActivity entry = JobSupport.follow(main, PersonnelEntryActivity.class);
        ListView list = ReflectionHelpers.getField(entry, "listView");
        int row = 0;
        while (!JobSupport.texts(list.getAdapter().getView(row, null, list)).contains("郑新人")) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.button_approval).performClick();
        PersonnelDoEntryActivity form = JobSupport.follow(entry, PersonnelDoEntryActivity.class);
        assertTrue(JobSupport.texts(form).contains("转审批入职"));
        fill(form);
        JobSupport.tap(form.getWindow().getDecorView(), "确定");
        StartSupport.idleUntil(() -> change.getBooleanValue("InApproval"));
        JSONObject approval = state.find("approvals", "Id", change.getString("ApproveId"));
        try {
            assertEquals(List.of(1, "郑新人", "店长"), List.of(approval.getIntValue("Status"), approval.getJSONArray("Fields").getJSONObject(0).getString("value"),
                    approval.getJSONArray("Fields").getJSONObject(4).getString("value")));
            assertEquals(false, change.getBooleanValue("Done"));

            ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class,
                    AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id"))).setup().get();
            JobSupport.idle(15);
            detail.findViewById(R.id.agreeView).performClick();
            Intent sign = shadowOf(detail).getNextStartedActivityForResult().intent;
            File signature = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.png");
            try (FileOutputStream out = new FileOutputStream(signature)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(detail).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("path", signature.getPath()));
            StartSupport.idleUntil(() -> change.getBooleanValue("Done"));
            JSONObject hired = state.find("users", "LoginName", "13900000023");
            state.table("users").remove(hired);
            assertEquals(List.of(2, "郑新人", "90000000-0000-0000-0000-000000000004", 0), List.of(approval.getIntValue("Status"), hired.getString("UserName"),
                    hired.getString("PositionId"), hired.getIntValue("IsDimission")));
        } finally {
            state.table("approvals").remove(approval);
            state.table("personnelChanges").remove(change);
        }
    }
}

package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddOrRenameDepartMent;
import com.tormerex.cloud.activity.ChooseDepartMentActivity;
import com.tormerex.cloud.activity.ChoosePositionActivity;
import com.tormerex.cloud.activity.UpdatePositionActivity;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing departments and a person's position (older screens nothing opens; started as the system would). */
@RunWith(RobolectricTestRunner.class)
public class DepartmentEditTest {

    private static final String ZHAO = "a0000000-0000-0000-0000-000000000004";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    private static State state() throws Exception {
        return StartSupport.startServer().state();
    }

    /** Names the department on the add or rename screen the list opened, and hands its answer back. */
    private static void name(UpdatePositionActivity list, String name) throws Exception {
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        AddOrRenameDepartMent edit = OrgSupport.open(AddOrRenameDepartMent.class, request);
        ((EditText) edit.findViewById(R.id.editView)).setText(name);
        edit.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(StartSupport.idleUntil(edit::isFinishing));
        shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), null);
    }

    private static void menu(UpdatePositionActivity list, String department, int item) {
        OrgSupport.tap(list.findViewById(R.id.listView), department);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void aDepartmentIsAddedRenamedAndDeleted() throws Exception {
        OrgSupport.logIn();
        UpdatePositionActivity list = OrgSupport.open(UpdatePositionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdatePositionActivity.class));
        assertTrue(OrgSupport.waitFor(list, "人事部"));

        list.findViewById(R.id.ll_addPos).performClick();
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        AddOrRenameDepartMent taken = OrgSupport.open(AddOrRenameDepartMent.class, request);
        ((EditText) taken.findViewById(R.id.editView)).setText("运营部");
        taken.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("部门名称不能重复哦！", ShadowToast.getTextOfLatestToast());
        name(list, "企划部");
        assertTrue(OrgSupport.waitFor(list, "企划部"));
        JSONObject added = state().find("orgs", "Name", "企划部");
        assertEquals("f0000000-0000-0000-0000-000000000001", added.getString("TenantId"));

        menu(list, "企划部", 0);
        name(list, "市场部");
        assertTrue(OrgSupport.waitFor(list, "市场部"));
        assertEquals("市场部", added.getString("Name"));

        menu(list, "人事部", 1);
        assertEquals("本部门下存在岗位，不能删除！", ShadowToast.getTextOfLatestToast());
        menu(list, "市场部", 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartSupport.idleUntil(() -> !OrgSupport.texts(list.getWindow().getDecorView()).contains("市场部")));
        assertNull(state().find("orgs", "Name", "市场部"));
    }

    @Test
    public void aPersonGetsThePositionChosenInADepartment() throws Exception {
        OrgSupport.logIn();
        JSONObject zhao = state().user(ZHAO);
        String position = zhao.getString("PositionId");
        String org = zhao.getString("OrgId");
        String store = zhao.getString("TenantId");
        try {
            ChooseDepartMentActivity departments = OrgSupport.open(ChooseDepartMentActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChooseDepartMentActivity.class)
                            .putExtra("targetUserId", ZHAO).putExtra("where", "newMember"));
            assertTrue(OrgSupport.waitFor(departments, "运营部"));
            OrgSupport.tap(departments.findViewById(R.id.listView), "运营部");
            assertTrue(StartSupport.idleUntil(() -> shadowOf(departments).peekNextStartedActivity() != null));
            ChoosePositionActivity positions = OrgSupport.open(ChoosePositionActivity.class, OrgSupport.next(departments));
            OrgSupport.tap(positions.findViewById(R.id.lv), "运营经理");
            assertTrue(StartSupport.idleUntil(positions::isFinishing));
            assertEquals("90000000-0000-0000-0000-000000000002", zhao.getString("PositionId"));
            assertEquals("d0000000-0000-0000-0000-000000000002", zhao.getString("OrgId"));
        } finally {
            zhao.put("PositionId", position);
            zhao.put("OrgId", org);
            zhao.put("TenantId", store);
        }
    }
}

package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.personnel.activity.PersonnelRosterActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelUserInfoActivity;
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

/** HR opens the staff roster from the manage tab, reads an employee's file, corrects his email and a further group's field. */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrReadsAnEmployeeFile() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "在职员工"));
        PersonnelRosterActivity roster = JobSupport.follow(main, PersonnelRosterActivity.class);
        long staff = state.usersOf(state.companyOf(state.find("users", "LoginName", "13800000001"))).stream().filter(State::isActive).count();
        List<String> shown = JobSupport.texts(roster);
        assertTrue(shown.toString(), shown.containsAll(List.of("全部在职员工" + staff + "人", "赵小二", "服务员", "入职日期：2020-06-15")));

        ListView list = ReflectionHelpers.getField(roster, "listView");
        int at = 0;
        while (!JobSupport.texts(list.getAdapter().getView(at, null, list)).contains("赵小二")) {
            at++;
        }
        list.performItemClick(null, at, at);
        PersonnelUserInfoActivity file = JobSupport.follow(roster, PersonnelUserInfoActivity.class);
        assertTrue(JobSupport.texts(file).containsAll(List.of("赵小二(正式)", "入职日期：2020-06-15", "基本信息")));
        RecyclerView groups = ReflectionHelpers.getField(file, "groupListView");
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (JobSupport.texts(groups.getChildAt(i)).contains("基本信息")) {
                groups.getChildAt(i).findViewById(R.id.expandView).performClick();
            }
        }
        JobSupport.idle(5);
        assertTrue(JobSupport.texts(file).toString(), JobSupport.texts(file).containsAll(List.of("13800000004", "服务员")));

        View basic = groups.getChildAt(1);
        basic.findViewById(R.id.modifyView).performClick();
        JobSupport.idle(5);
        basic = groups.getChildAt(1);
        RecyclerView items = basic.findViewById(R.id.recyclerView);
        ((EditText) items.getChildAt(1).findViewById(R.id.editView)).setText("zhao@example.com");
        basic.findViewById(R.id.okView).performClick();
        StartSupport.idleUntil(() -> "zhao@example.com".equals(state.user("a0000000-0000-0000-0000-000000000004").getString("Email")));
        assertEquals("服务员", state.nameOf("positions", state.user("a0000000-0000-0000-0000-000000000004").getString("PositionId")));

        // A further group of the file (个人信息, type 1) is edited and sent as its item values.
        JSONObject nation = state.insert("staffRecordItems", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',Group:1,ItemId:'nation',Name:'民族',Type:2,Length:10,Value:'汉'}"));
        try {
            groups.scrollToPosition(3);
            JobSupport.idle(5);
            View personal = group(groups, "个人信息");
            personal.findViewById(R.id.expandView).performClick();
            StartSupport.idleUntil(() -> JobSupport.texts(group(groups, "个人信息")).contains("汉"));
            group(groups, "个人信息").findViewById(R.id.modifyView).performClick();
            JobSupport.idle(5);
            RecyclerView fields = group(groups, "个人信息").findViewById(R.id.recyclerView);
            ((EditText) fields.getChildAt(0).findViewById(R.id.editView)).setText("满");
            group(groups, "个人信息").findViewById(R.id.okView).performClick();
            StartSupport.idleUntil(() -> "满".equals(nation.getString("Value")));
            assertEquals("满", nation.getString("Value"));
        } finally {
            state.table("staffRecordItems").remove(nation);
        }
    }

    /** The shown group row with this title. */
    private static View group(RecyclerView groups, String title) {
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (JobSupport.texts(groups.getChildAt(i)).contains(title)) {
                return groups.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not shown");
    }
}

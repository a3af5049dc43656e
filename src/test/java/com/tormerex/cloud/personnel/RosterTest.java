package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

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

/** HR opens the staff roster from the manage tab, reads an employee's file and corrects his email. */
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
    }
}

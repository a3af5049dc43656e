package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.module.personnel.activity.PersonnelCareActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelSafetyActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** HR sees whose birthday is coming and greets him in a chat; employment safety lists the staff without a labour contract. */
@RunWith(RobolectricTestRunner.class)
public class CareTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        state.user("a0000000-0000-0000-0000-000000000004").put("Birthday", "1996" + LocalDate.now().plusDays(5).toString().substring(4));
        state.user("a0000000-0000-0000-0000-000000000002").put("ContractEndDate", LocalDate.now().plusYears(1).toString());
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void hrGreetsAComingBirthday() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "员工关怀"));
        PersonnelCareActivity care = JobSupport.follow(main, PersonnelCareActivity.class);
        ListView list = ReflectionHelpers.getField(care, "listView");
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = JobSupport.texts(list.getAdapter().getView(i, null, list)).contains("赵小二") ? list.getAdapter().getView(i, null, list) : row;
        }
        assertTrue(JobSupport.texts(care).toString(), JobSupport.texts(care).stream().anyMatch(t -> t.startsWith("生日即将到来(") && !t.endsWith("(0)")));
        assertTrue(JobSupport.texts(row).toString(), JobSupport.texts(row).contains("(生日即将到来)"));
        row.findViewById(R.id.button1).performClick();
        String text = JobSupport.started(care, P2PMessageActivity.class).getStringExtra("messageText");
        assertEquals(state.find("careCues", "Type", 1).getString("Content") + " 祝赵小二生日快乐！", text);
    }

    @Test
    public void safetyListsStaffWithoutContract() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "用工安全"));
        PersonnelSafetyActivity safety = JobSupport.follow(main, PersonnelSafetyActivity.class);
        List<String> shown = JobSupport.texts(safety);
        long staff = state.usersOf(state.companyOf(state.find("users", "LoginName", "13800000001"))).stream().filter(State::isActive).count();
        assertTrue(shown.toString(), shown.contains("未签订劳动合同(" + (staff - 1) + ")") && shown.contains("(未签订劳动合同)"));
    }
}

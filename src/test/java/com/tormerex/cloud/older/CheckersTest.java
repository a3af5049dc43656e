package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SetCheckManActivity;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Who checks my work items (an older screen nothing opens; started as the system would): every item gets its checker, then all are set. */
@RunWith(RobolectricTestRunner.class)
public class CheckersTest {

    private static final String BOSS = "a0000000-0000-0000-0000-000000000001";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() throws Exception {
        OrgSupport.logOut();
        StartSupport.startServer().state().table("workCheckers").removeIf(row -> State.sameValue(row.get("UserId"), BOSS));
    }

    /** Taps the item and hands back the colleague the directory's picker gave (PickerTest walks it). */
    private static void pick(SetCheckManActivity screen, String item, String id, String name) {
        OrgSupport.tap(screen.findViewById(R.id.listView), item);
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<UserEntry> picked = new ArrayList<>();
        picked.add(new UserEntry(id, name, ""));
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("selectUsers", picked));
    }

    @Test
    public void eachWorkItemGetsItsCheckerAndAllAreSetTogether() throws Exception {
        OrgSupport.logIn();
        SetCheckManActivity screen = OrgSupport.open(SetCheckManActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetCheckManActivity.class).putExtra("where", "click"));
        assertTrue(OrgSupport.waitFor(screen, "月度销售目标"));
        pick(screen, "门店卫生", "a0000000-0000-0000-0000-000000000002", "李经理");
        assertTrue(OrgSupport.texts(screen.findViewById(R.id.listView)).contains("审核人:李经理"));
        screen.findViewById(R.id.bt_enter).performClick();
        assertEquals("还有考核项未设置考核人", ShadowToast.getTextOfLatestToast());
        State state = StartSupport.startServer().state();
        assertTrue(state.where("workCheckers", "UserId", BOSS).isEmpty());

        pick(screen, "月度销售目标", "a0000000-0000-0000-0000-000000000003", "王店长");
        screen.findViewById(R.id.bt_enter).performClick();
        assertTrue(StartSupport.idleUntil(screen::isFinishing));
        assertEquals("a0000000-0000-0000-0000-000000000002",
                state.find("workCheckers", "WorkId", "c3000000-0000-0000-0000-000000000001").getString("CheckerIds"));
        assertEquals("a0000000-0000-0000-0000-000000000003",
                state.find("workCheckers", "WorkId", "c3000000-0000-0000-0000-000000000002").getString("CheckerIds"));

        SetCheckManActivity again = OrgSupport.open(SetCheckManActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetCheckManActivity.class).putExtra("where", "click"));
        assertTrue(StartSupport.idleUntil(() -> again.findViewById(R.id.listView) != null
                && ((ListView) again.findViewById(R.id.listView)).getAdapter() != null));
        assertEquals(0, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
    }
}

package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.Marker;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MapForAttentionUsersActivity;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** Followed colleagues on the map (an older screen nothing opens; started as the system would): one followed, shown where he clocked in. */
@RunWith(RobolectricTestRunner.class)
public class FollowedOnMapTest {

    private static final String WANG = "a0000000-0000-0000-0000-000000000003";

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    @Test
    public void aColleagueFollowedIsMarkedWhereHeLastClockedIn() throws Exception {
        OrgSupport.logIn();
        State state = StartSupport.startServer().state();
        JSONObject punch = new JSONObject();
        punch.put("UserId", WANG);
        punch.put("Day", "2026-12-01");
        punch.put("ClockIndex", 1);
        punch.put("ClockTime", "2026-12-01 08:55:00");
        punch.put("GPS", "22.5401,113.9502");
        state.insert("attendancePunches", punch);

        MapForAttentionUsersActivity map = OrgSupport.open(MapForAttentionUsersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapForAttentionUsersActivity.class));
        assertTrue(OrgSupport.waitFor(map, "还没有关注的人"));
        map.findViewById(R.id.tv_add).performClick();
        Intent toPicker = shadowOf(map).getNextStartedActivityForResult().intent;
        // the directory's answer: the colleague ticked (PickerTest walks it)
        ArrayList<UserEntry> picked = new ArrayList<>();
        picked.add(new UserEntry(WANG, "王店长", ""));
        shadowOf(map).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("selectUsers", picked));
        assertTrue(OrgSupport.waitFor(map, "关注的人(1)"));
        assertTrue(OrgSupport.texts(map.findViewById(R.id.recycle)).contains("王店长"));
        assertEquals(1, state.where("attentionUsers", "UserId", "a0000000-0000-0000-0000-000000000001").size());

        Field field = MapForAttentionUsersActivity.class.getDeclaredField("markers");
        field.setAccessible(true);
        Map<String, Marker> markers = (Map<String, Marker>) field.get(map);
        assertTrue(StartSupport.idleUntil(() -> markers.containsKey(WANG)));
        assertEquals(22.5401, markers.get(WANG).getPosition().latitude, 1e-6);
        assertEquals("王店长\n2026-12-01 08:55:00", markers.get(WANG).getSnippet());
    }
}

package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.foundation.FoundationTaskType;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.foundation.activity2.StudyOrderActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The study ranking: whoever studied the most company files leads it, with the time spent reading them. */
@RunWith(RobolectricTestRunner.class)
public class StudyRankingTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void whoStudiedMostLeads() throws Exception {
        for (String name : new String[] {"备餐规范", "卫生检查表", "排班须知"}) {
            JSONObject read = new JSONObject();
            read.put("UserId", "a0000000-0000-0000-0000-000000000004");
            read.put("CreateTime", "2024-05-10 10:00:00");
            FoundationSupport.file(name, "", 0, ".pdf").put("Reads", new JSONArray(java.util.List.of(read)));
        }
        JSONObject script = FoundationSupport.file("服务话术", "", 0, ".pdf");
        PartSupport.logIn("13800000004");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        // the fourth is read in the app for 65 seconds
        FoundationSupport.tap(main.findViewById(R.id.recyclerView), "服务话术");
        FoundationSupport.choose(0);
        CloudFileShowActivity show = PartSupport.next(main, CloudFileShowActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        show.onBackPressed();
        State server = PartSupport.state();
        assertTrue(StartSupport.idleUntil(() -> !server.where("readingLogs", "sourceId", script.getString("Id")).isEmpty()));
        int seconds = server.where("readingLogs", "sourceId", script.getString("Id")).get(0).getIntValue("readingTime");
        main.getHeadBar().findViewById(R.id.right2View).performClick();
        StudyOrderActivity ranking = PartSupport.next(main, StudyOrderActivity.class);

        assertEquals("1", ((TextView) ranking.findViewById(R.id.tv_num)).getText().toString());
        assertTrue(PartSupport.texts(ranking.getWindow().getDecorView()).contains("已学习4个课程"));
        assertTrue(seconds >= 65);
        assertEquals(String.format("%d:%02d", seconds / 60, seconds % 60), ((TextView) ranking.findViewById(R.id.tv_time)).getText().toString());
        RecyclerView rows = PartSupport.find(ranking.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(StartSupport.idleUntil(() -> rows.getChildCount() > 0));
        assertTrue(PartSupport.texts(rows.getChildAt(0)).contains("已学习4个课程"));
    }

    /** The server is out of reach as a file is left: its reading log is sent again, and kept, once it is back. */
    @Test
    public void aReadingLogIsSentAgainOnceTheServerIsBack() throws Exception {
        JSONObject rules = FoundationSupport.file("仓储规范", "", 0, ".pdf");
        PartSupport.logIn("13800000002"); // not the one who leads
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        FoundationSupport.tap(main.findViewById(R.id.recyclerView), "仓储规范");
        FoundationSupport.choose(0);
        CloudFileShowActivity show = PartSupport.next(main, CloudFileShowActivity.class);
        String server = StoragePaths.apiBaseUrl;
        StoragePaths.apiBaseUrl = "http://127.0.0.1:1/";
        show.onBackPressed();
        assertTrue(StartSupport.idleUntil(() -> BackgroundTaskManager.getTasksByType(FoundationTaskType.MAGAZINES.name()).get(0).getState() == BackgroundTask.TaskState.SLEEP));
        StoragePaths.apiBaseUrl = server;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        State state = PartSupport.state();
        assertTrue(StartSupport.idleUntil(() -> !state.where("readingLogs", "sourceId", rules.getString("Id")).isEmpty()));
    }
}

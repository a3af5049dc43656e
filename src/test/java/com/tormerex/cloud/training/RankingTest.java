package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.ApprenticeOrderActivity;
import com.tormerex.cloud.module.training.activity.TrainingTasksActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** "同门PK" of a task ranks its apprentices by score, the caller's own place shown apart. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theApprenticesOfATaskAreRankedByScore() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("西点六班", "裱花");
        PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id")).getJSONArray("Stages").getJSONObject(0).put("Score", "70");
        PartSupport.state().insert("trainingTranscripts", JSON.parseObject("{\"TaskId\":\"" + task.getString("Id")
                + "\",\"UserId\":\"a0000000-0000-0000-0000-000000000014\",\"PassScore\":60,\"Stages\":[{\"Id\":\"s\",\"Medal\":\"1\",\"Score\":\"85\"}]}"));
        PartSupport.logIn("13800000004");
        TrainingTasksActivity tasks = PartSupport.next(ApprenticeTasksTest.apprenticeHome(), TrainingTasksActivity.class);
        ExpandableListView list = PartSupport.find(tasks.getWindow().getDecorView(), ExpandableListView.class);
        GrowthTest.row(list, "训练班名称：西点六班").findViewById(R.id.buttonView1).performClick();
        ApprenticeOrderActivity order = PartSupport.next(tasks, ApprenticeOrderActivity.class);
        ListView ranks = PartSupport.find(order.findViewById(R.id.refreshLayout), ListView.class);
        List<String> texts = PartSupport.texts(ranks);
        assertTrue(texts.indexOf("体验员工") >= 0 && texts.indexOf("体验员工") < texts.indexOf("赵小二"));
        assertTrue(PartSupport.texts(GrowthTest.row(ranks, "赵小二")).contains("综合得分:70"));
        // The caller's own row above the list.
        assertEquals("综合得分:70", ((TextView) order.findViewById(R.id.textView1)).getText().toString());
    }
}

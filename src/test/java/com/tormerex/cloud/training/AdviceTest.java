package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.AdviceCreateActivity;
import com.tormerex.cloud.module.training.activity.AdviceListActivity;
import com.tormerex.cloud.module.training.activity.TrainingApprenticeActivity;
import com.tormerex.cloud.module.training.activity.TrainingTasksActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An apprentice suggests a change to a task's standard, and finds it among the suggestions. */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aSuggestionOnATaskIsSentAndListed() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("烘焙二班", "面团");
        TrainingApprenticeActivity apprentice = ApprenticeTasksTest.apprenticeHome();
        TrainingTasksActivity tasks = PartSupport.next(apprentice, TrainingTasksActivity.class);
        ExpandableListView list = PartSupport.find(tasks.getWindow().getDecorView(), ExpandableListView.class);
        GrowthTest.row(list, "训练班名称：烘焙二班").findViewById(R.id.adviceView).performClick();
        AdviceCreateActivity create = PartSupport.next(tasks, AdviceCreateActivity.class);
        create.findViewById(R.id.commitView).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertNull(PartSupport.state().find("trainingAdvices", "TaskId", task.getString("Id")));

        ((TextView) create.findViewById(R.id.contentView)).setText("醒面时间应写明室温。");
        create.findViewById(R.id.commitView).performClick();
        PartSupport.idle(20);
        assertTrue(create.isFinishing());
        JSONObject advice = PartSupport.state().find("trainingAdvices", "TaskId", task.getString("Id"));
        assertEquals("醒面时间应写明室温。", advice.getString("Content"));
        assertEquals(1, advice.getIntValue("Type"));

        apprentice.findViewById(R.id.adviceLayout).performClick();
        AdviceListActivity advices = PartSupport.next(apprentice, AdviceListActivity.class);
        assertTrue(PartSupport.texts(advices.getWindow().getDecorView()).contains("带教烘焙二班/烘焙二班"));
        assertFalse(advices.isFinishing());
    }
}

package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.ManagerProjectOrgsActivity;
import com.tormerex.cloud.module.training.activity.ManagerTasksActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingManagerActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The manager's project card counts the unfinished trainings of each org; an org's count lists its tasks. */
@RunWith(RobolectricTestRunner.class)
public class ManagerProjectsTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void anOrgsCountListsItsUnfinishedTasks() throws Exception {
        ApprenticeTasksTest.task("烧烤九班", "备料").put("StartTime", State.now());
        JSONObject done = ApprenticeTasksTest.task("烧烤十班", "烤串");
        done.put("StartTime", State.now());
        done.put("Finished", 1);
        PartSupport.logIn("13800000003");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.managerView).performClick();
        TrainingManagerActivity manager = PartSupport.next(home, TrainingManagerActivity.class);
        manager.findViewById(R.id.projectView).performClick();
        ManagerProjectOrgsActivity orgs = PartSupport.next(manager, ManagerProjectOrgsActivity.class);
        PartSupport.idle(20);
        long open = PartSupport.state().where("trainingTasks", "MasterId", ApprenticeTasksTest.WANG).stream()
                .filter(t -> t.getIntValue("Finished") == 0 && t.getString("StartTime").startsWith(State.today().substring(0, 8))).count();
        TextView count = orgs.findViewById(R.id.fragmentLayout).findViewById(R.id.countView);
        assertEquals("培训任务" + open, count.getText().toString());
        count.performClick();
        ManagerTasksActivity tasks = PartSupport.next(orgs, ManagerTasksActivity.class);
        List<String> texts = PartSupport.texts(PartSupport.find(tasks.getWindow().getDecorView(), ListView.class));
        assertTrue(texts.contains("班级名称:烧烤九班"));
        assertTrue(texts.contains("未出师1人"));
        assertFalse(texts.contains("班级名称:烧烤十班"));
    }
}

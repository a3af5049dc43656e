package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingManagerActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manager's dashboard counts the trainings of its range, this month by default, in the manager's org. */
@RunWith(RobolectricTestRunner.class)
public class ManagerDashboardTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theDashboardCountsThisMonthsTrainings() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("早餐八班", "煎蛋");
        task.put("StartTime", State.now());
        ApprenticeTasksTest.task("旧早餐班", "煮粥").put("StartTime", "2020-01-06 09:00:00");
        PartSupport.logIn("13800000003");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.managerView).performClick();
        TrainingManagerActivity manager = PartSupport.next(home, TrainingManagerActivity.class);
        long count = PartSupport.state().where("trainingTasks", "MasterId", ApprenticeTasksTest.WANG).stream()
                .filter(t -> t.getString("StartTime").substring(0, 8).equals(State.today().substring(0, 8))).count();
        assertEquals("培训项目总数:" + count, ((TextView) manager.findViewById(R.id.projectTextView1)).getText().toString());
    }
}

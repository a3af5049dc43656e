package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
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

import java.util.ArrayList;
import java.util.List;

/** The manager's dashboard counts the trainings of its range, this month by default, in the manager's org; its filter panel offers the company's brands. */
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

        manager.findViewById(R.id.moreLayout).performClick();  // the filter panel: the company's brands as tabs
        PartSupport.idle(20);
        TabLayout tabs = manager.findViewById(R.id.tabLayout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        List<String> brands = new ArrayList<>(List.of("全部"));
        PartSupport.state().where("brands", "CompanyId", PartSupport.state().companyOf(PartSupport.state().user(ApprenticeTasksTest.WANG)).getString("Id")).forEach(b -> brands.add(b.getString("Name")));
        brands.add("无品牌");
        assertEquals(brands, shown);
    }
}

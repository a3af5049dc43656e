package com.tormerex.cloud.training;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingFileMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingFileTasksActivity;
import com.tormerex.cloud.module.training.activity.TrainingVideoActivity;
import com.tormerex.cloud.view.DefaultVideoView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From foundation study the apprentice opens the tasks that hold files, and a task's documents. */
@RunWith(RobolectricTestRunner.class)
public class TaskFilesTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theDocumentsOfMyTaskShow() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("冷饮七班", "冰沙");
        task.getJSONArray("Stages").getJSONObject(0).put("Files", JSON.parseArray("[{\"Id\":\"" + task.getString("Id")
                + "f\",\"name\":\"冰沙配方\",\"extension\":\".pdf\",\"size\":12,\"sourcePath\":\"/training/recipe.pdf\"},"
                + "{\"Id\":\"" + task.getString("Id") + "v\",\"name\":\"出品演示\",\"extension\":\".mp4\",\"size\":900,\"sourcePath\":\"/training/show.mp4\"}]"));
        PartSupport.logIn("13800000004");
        FoundationUpgradeMainActivity study = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        study.findViewById(R.id.headView).performClick();
        TrainingFileTasksActivity tasks = PartSupport.next(study, TrainingFileTasksActivity.class);
        ListView list = PartSupport.find(tasks.getWindow().getDecorView(), ListView.class);
        GrowthTest.row(list, "冷饮七班").findViewById(R.id.fileView).performClick();
        TrainingFileMainActivity files = PartSupport.next(tasks, TrainingFileMainActivity.class);
        ListView documents = PartSupport.find(files.findViewById(R.id.viewPager), ListView.class);
        assertTrue(PartSupport.texts(documents).contains("冰沙配方.pdf"));
        assertTrue(!PartSupport.texts(documents).contains("出品演示.mp4"));
    }

    @Test
    public void theFullScreenVideoRestartedWithoutItsViewCloses() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("冷饮七班", "冰沙");
        task.getJSONArray("Stages").getJSONObject(0).put("Files", JSON.parseArray("[{\"Id\":\"" + task.getString("Id")
                + "v\",\"name\":\"出品演示\",\"extension\":\".mp4\",\"size\":900,\"sourcePath\":\"/training/show.mp4\"}]"));
        PartSupport.logIn("13800000004");
        FoundationUpgradeMainActivity study = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        study.findViewById(R.id.headView).performClick();
        TrainingFileTasksActivity tasks = PartSupport.next(study, TrainingFileTasksActivity.class);
        GrowthTest.row(PartSupport.find(tasks.getWindow().getDecorView(), ListView.class), "冷饮七班").findViewById(R.id.fileView).performClick();
        TrainingFileMainActivity files = PartSupport.next(tasks, TrainingFileMainActivity.class);
        ((TabLayout) files.findViewById(R.id.tabLayout)).getTabAt(1).select();
        PartSupport.idle(15);
        ListView videos = PartSupport.find(((ViewGroup) files.findViewById(R.id.viewPager)).getChildAt(1), ListView.class);
        PartSupport.find(GrowthTest.row(videos, "出品演示"), DefaultVideoView.class).triggerZoomClick();
        TrainingVideoActivity watch = PartSupport.next(files, TrainingVideoActivity.class);
        watch.onBackPressed();
        watch.onBackPressed();
        assertTrue(watch.isFinishing());
        // The system starts the screen again from its intent, as after the app's process was ended.
        assertTrue(PartSupport.open(TrainingVideoActivity.class, watch.getIntent()).isFinishing());
    }
}

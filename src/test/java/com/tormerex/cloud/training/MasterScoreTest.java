package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.training.activity.ApprenticeListActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingMasterActivity;
import com.tormerex.cloud.module.training.activity.TrainingTasksActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The master opens a practical of a running task and scores the apprentice, which sets the practical's pass rate. */
@RunWith(RobolectricTestRunner.class)
public class MasterScoreTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theMasterScoresAPractical() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("咖啡三班", "拉花", "奶泡");
        String subjectId = task.getString("Id") + "p";
        task.getJSONArray("Stages").getJSONObject(0).put("PracticalExamSubjects", JSON.parseArray(
                "[{\"Id\":\"" + subjectId + "\",\"Name\":\"心形拉花\",\"TotalScore\":10,\"PassScore\":\"6\",\"Standard\":\"图案对称\"}]"));
        PartSupport.logIn("13800000003");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.masterView).performClick();
        TrainingMasterActivity master = PartSupport.next(home, TrainingMasterActivity.class);
        long open = PartSupport.state().where("trainingTasks", "MasterId", ApprenticeTasksTest.WANG).stream().filter(t -> t.getIntValue("Finished") == 0).count();
        assertEquals(open + "个任务", ((TextView) master.findViewById(R.id.taskCountView)).getText().toString());

        master.findViewById(R.id.taskLayout).performClick();
        TrainingTasksActivity tasks = PartSupport.next(master, TrainingTasksActivity.class);
        ExpandableListView list = PartSupport.find(tasks.getWindow().getDecorView(), ExpandableListView.class);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            shown.addAll(PartSupport.texts(item));
            if (PartSupport.texts(item).contains("1-心形拉花")) {
                item.findViewById(R.id.doScoreView).performClick();
            }
        }
        // the task's stages are numbered in their order
        assertTrue(shown.contains("1-拉花") && shown.contains("2-奶泡"));
        ApprenticeListActivity apprentices = PartSupport.next(tasks, ApprenticeListActivity.class);
        ListView rows = PartSupport.find(apprentices.getWindow().getDecorView(), ListView.class);
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(PartSupport.texts(row).contains("赵小二"));
        row.findViewById(R.id.operateView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputView)).setText("8");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(20);
        assertEquals("已打分", ShadowToast.getTextOfLatestToast());
        JSONObject transcript = PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id"));
        assertEquals("8", transcript.getJSONObject("Practicals").getJSONObject(subjectId).getString("Score"));
        assertEquals("100%", org.robolectric.Shadows.shadowOf(apprentices).getResultIntent().getStringExtra("passRate"));
    }
}

package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.menu.MenuActivityNames;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.training.activity.TrainingApprenticeActivity;
import com.tormerex.cloud.module.training.activity.TrainingEvaluationActivity;
import com.tormerex.cloud.module.training.activity.TrainingGrowthActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingReportActivity;
import com.tormerex.cloud.module.training.activity.TrainingResultActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The master signs a passed task's certificate from the apprentice's growth track, and the report shows the signature to both; the master evaluates and the apprentice replies. */
@RunWith(RobolectricTestRunner.class)
public class GrowthTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** The row of the list whose texts hold text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (PartSupport.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** 赵小二 logs in and opens his own growth track from the Training menu: the apprentice page, then its history. */
    static TrainingGrowthActivity apprenticeTrack() throws Exception {
        PartSupport.logIn("13800000004");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.apprenticeView).performClick();
        TrainingApprenticeActivity apprentice = PartSupport.next(home, TrainingApprenticeActivity.class);
        apprentice.findViewById(R.id.historyLayout).performClick();
        return PartSupport.next(apprentice, TrainingGrowthActivity.class);
    }

    @Test
    public void aPassedTaskShowsOnTheTrackAndTheMasterSignsIt() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("面点五班", "和面");
        JSONObject transcript = PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id"));
        transcript.getJSONArray("Stages").getJSONObject(0).put("Score", "90");
        transcript.put("Finished", 1);
        transcript.put("CompleteTime", "2026-12-10 17:00:00");
        PartSupport.logIn("13800000003");
        Intent card = AppIntents.createActionIntent(MenuActivityNames.trainingGrowthActivity)
                .putExtra("userId", ApprenticeTasksTest.ZHAO).putExtra("userName", "赵小二");
        TrainingGrowthActivity growth = PartSupport.open(TrainingGrowthActivity.class, card);
        ListView track = PartSupport.find(growth.getWindow().getDecorView(), ListView.class);
        row(track, "带教面点五班").findViewById(R.id.bubbleLayout).performClick();
        TrainingReportActivity report = PartSupport.next(growth, TrainingReportActivity.class);
        assertEquals("90分", ((android.widget.TextView) report.findViewById(R.id.scoreView)).getText().toString());
        // 发送勋章: its add cell reads 添加 and opens the medal chooser
        assertEquals(List.of("添加"), PartSupport.texts(report.findViewById(R.id.medalGridView)));
        report.findViewById(R.id.honorImageView).performClick();
        assertNotNull(PartSupport.started(report, HonorChooseActivity.class));
        report.findViewById(R.id.commitView).performClick();
        Intent sign = PartSupport.started(report, SignMainActivity.class);
        File signature = new File(RuntimeEnvironment.getApplication().getCacheDir(), "master-sign.png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(report).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("path", signature.getPath()));
        PartSupport.idle(40);
        assertTrue(transcript.getString("Signature").endsWith(".jpg"));
        assertEquals(View.GONE, report.findViewById(R.id.commitView).getVisibility());
        row(track, "带教面点五班").findViewById(R.id.bubbleLayout).performClick();
        assertTrue(signed(PartSupport.next(growth, TrainingReportActivity.class)));
        PartSupport.logOut();

        TrainingGrowthActivity mine = apprenticeTrack();
        track = PartSupport.find(mine.getWindow().getDecorView(), ListView.class);
        int taken = PartSupport.state().where("trainingTranscripts", "UserId", ApprenticeTasksTest.ZHAO).size();
        assertTrue(PartSupport.texts(track).contains("共参加" + taken + "场阶梯内训营"));
        assertTrue(PartSupport.texts(row(track, "带教面点五班")).contains("出师成功"));
        row(track, "带教面点五班").findViewById(R.id.bubbleLayout).performClick();
        assertTrue(signed(PartSupport.next(mine, TrainingReportActivity.class)));
    }

    /** The report shows the drawn signature (8 px wide) from its address in the 导师签字 box. */
    static boolean signed(TrainingReportActivity report) throws InterruptedException {
        return StartSupport.idleUntil(() -> report.findViewById(R.id.signLayout).getVisibility() == View.VISIBLE
                && ((ImageView) report.findViewById(R.id.signImageView)).getDrawable() instanceof BitmapDrawable shown && shown.getBitmap().getWidth() == 8);
    }

    @Test
    public void theMasterEvaluatesATranscriptAndTheApprenticeReplies() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("粤菜十五班", "蒸鱼");
        JSONObject transcript = PartSupport.state().find("trainingTranscripts", "TaskId", task.getString("Id"));
        transcript.getJSONArray("Stages").getJSONObject(0).put("Score", "80");
        transcript.put("Finished", 1);
        transcript.put("CompleteTime", "2026-12-11 17:00:00");
        PartSupport.logIn("13800000003");
        Intent card = AppIntents.createActionIntent(MenuActivityNames.trainingGrowthActivity)
                .putExtra("userId", ApprenticeTasksTest.ZHAO).putExtra("userName", "赵小二");
        TrainingGrowthActivity growth = PartSupport.open(TrainingGrowthActivity.class, card);
        row(PartSupport.find(growth.getWindow().getDecorView(), ListView.class), "带教粤菜十五班").findViewById(R.id.bubbleLayout).performClick();
        TrainingReportActivity report = PartSupport.next(growth, TrainingReportActivity.class);
        // An empty evaluation is refused on the screen.
        report.findViewById(R.id.evaluationCommitView).performClick();
        PartSupport.idle(10);
        assertEquals("请填写评价", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, PartSupport.state().find("trainingEvaluations", "TaskId", task.getString("Id")));
        ((android.widget.TextView) report.findViewById(R.id.evaluationInputView)).setText("刀工扎实");
        report.findViewById(R.id.evaluationCommitView).performClick();
        PartSupport.idle(20);
        assertEquals("刀工扎实", ((android.widget.TextView) report.findViewById(R.id.evaluationTextView)).getText().toString());
        JSONObject evaluation = PartSupport.state().find("trainingEvaluations", "TaskId", task.getString("Id"));
        assertEquals(ApprenticeTasksTest.ZHAO, evaluation.getString("TargetUserId"));
        // "学习明细": the apprentice's stages.
        report.getHeadBar().findViewById(R.id.rightView).performClick();
        TrainingResultActivity result = PartSupport.next(report, TrainingResultActivity.class);
        assertTrue(PartSupport.texts(PartSupport.find(result.getWindow().getDecorView(), ListView.class)).contains("1-蒸鱼"));
        PartSupport.logOut();

        TrainingGrowthActivity mine = apprenticeTrack();
        row(PartSupport.find(mine.getWindow().getDecorView(), ListView.class), "带教粤菜十五班").findViewById(R.id.bubbleLayout).performClick();
        report = PartSupport.next(mine, TrainingReportActivity.class);
        report.findViewById(R.id.evaluationReplyView).performClick();
        TrainingEvaluationActivity thread = PartSupport.next(report, TrainingEvaluationActivity.class);
        assertEquals("刀工扎实", ((android.widget.TextView) thread.findViewById(R.id.contentView)).getText().toString());
        ((android.widget.EditText) thread.findViewById(R.id.inputView)).setText("谢谢师傅");
        thread.findViewById(R.id.sendView).performClick();
        PartSupport.idle(20);
        assertEquals("回复1", ((android.widget.TextView) thread.findViewById(R.id.countView)).getText().toString());
        assertEquals("谢谢师傅", evaluation.getJSONArray("Replys").getJSONObject(0).getString("Content"));
    }
}

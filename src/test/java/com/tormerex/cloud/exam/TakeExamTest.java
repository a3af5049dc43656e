package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExaminationQuestionsActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationResultActivity;
import com.tormerex.cloud.module.exam.activity.QuestionCardActivity;
import com.tormerex.cloud.module.exam.activity2.StartExamActivity;
import com.tormerex.cloud.module.training.activity.TrainingApprenticeActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingMasterActivity;
import com.tormerex.cloud.module.training.activity.TrainingTaskInfoActivity;
import com.tormerex.cloud.module.training.activity.TrainingTasksActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Taking an exam from my list: its paper, a single and a multiple choice answered, handed in, scored by the server; the answer card; at the end time the open paper, or MyService for one left (its 问答题 answered too), hands it in; a training stage's theory exam taken from the stage; its master sees the stage's pass rate and lists the task's exams on it. */
@RunWith(RobolectricTestRunner.class)
public class TakeExamTest {

    static final String PAPER = "[{\"Id\":\"t1\",\"Stem\":\"冷藏温度\",\"PapersQuestionType\":1,\"FullScore\":40,\"Answer\":\"B\",\"PapersQuestionOptionList\":["
            + "{\"Id\":\"t1a\",\"Name\":\"A\",\"OptionContent\":\"10度\"},{\"Id\":\"t1b\",\"Name\":\"B\",\"OptionContent\":\"4度\"}]},"
            + "{\"Id\":\"t2\",\"Stem\":\"灭火器种类\",\"PapersQuestionType\":2,\"FullScore\":60,\"Answer\":\"A,C\",\"PapersQuestionOptionList\":["
            + "{\"Id\":\"t2a\",\"Name\":\"A\",\"OptionContent\":\"干粉\"},{\"Id\":\"t2b\",\"Name\":\"B\",\"OptionContent\":\"汽油\"},"
            + "{\"Id\":\"t2c\",\"Name\":\"C\",\"OptionContent\":\"二氧化碳\"}]}]";

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void answersAndHandsInAndSeesTheScore() throws Exception {
        JSONObject exam = ExamSupport.examUnderWay("消防考试", PAPER);
        ExamSupport.openMenu("13800000004", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        ExamSupport.find(list.getWindow().getDecorView(), "开始考试").performClick();
        StartExamActivity start = ExamSupport.next(StartExamActivity.class);
        assertTrue(ExamSupport.texts(start.getWindow().getDecorView()).contains("含单选题1题，多选题1题，问答题0题"));
        start.findViewById(R.id.tv_ok).performClick();

        ExaminationQuestionsActivity paper = ExamSupport.next(ExaminationQuestionsActivity.class);
        // the first paper's guide dims the questions with its word; a tap closes it
        assertTrue(ExamSupport.texts(paper.getGuideView()).contains("左右滑动切换上一题、下一题\n点击任意处关闭"));
        JobSupport.touch(paper.getGuideView());
        assertEquals(View.INVISIBLE, paper.getGuideView().getVisibility());
        View pages = paper.findViewById(R.id.viewPager);
        ((View) ExamSupport.find(pages, "4度").getParent()).performClick();
        ((View) ExamSupport.find(pages, "干粉").getParent()).performClick();
        ((View) ExamSupport.find(pages, "二氧化碳").getParent()).performClick();
        ExamSupport.find(pages, "保存答案").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView hand = ExamSupport.find(paper.getWindow().getDecorView(), "交卷");
        assertTrue(hand == paper.findViewById(R.id.handView) && hand.getWidth() > 0 && hand.getHeight() > 0);
        hand.performClick();
        ExamSupport.confirm();

        ExaminationResultActivity result = ExamSupport.next(ExaminationResultActivity.class);
        JSONObject sitting = ExamSupport.state().where("examResults", "ExaminationId", exam.getString("Id")).get(0);
        assertTrue(sitting.getBooleanValue("Committed"));
        assertEquals("B", sitting.getJSONArray("Questions").getJSONObject(0).getString("AnswerContent"));
        assertEquals(2, sitting.getJSONArray("Questions").getJSONObject(1).getString("AnswerContent").split(",").length);
        ExamSupport.idle(20);
        assertTrue(ExamSupport.texts(result.getWindow().getDecorView()).toString(), ExamSupport.texts(result.getWindow().getDecorView()).contains("100"));
    }

    @Test
    public void theStagesTheoryExamOpensItsExamAndShowsTheScoreOnceTaken() throws Exception {
        // 王店长's seeded task 店长一期: its stage 食品安全 holds the paper 门店安全综合卷, and 李经理 set an exam of the task on it
        ExamSupport.examUnderWay("消防考试", PAPER).getJSONArray("ExecutorIds").add(JSONObject.parseObject("{\"userId\":\"a0000000-0000-0000-0000-000000000003\",\"userName\":\"王店长\"}"));
        ExamSupport.openMenu("13800000003", "Training");
        ExamSupport.next(TrainingMainActivity.class).findViewById(R.id.apprenticeView).performClick();
        ExamSupport.next(TrainingApprenticeActivity.class).findViewById(R.id.taskLayout).performClick();
        android.widget.ExpandableListView tasks = ExamSupport.first(ExamSupport.next(TrainingTasksActivity.class).getWindow().getDecorView(), android.widget.ExpandableListView.class);
        View stage = stage(tasks);
        ((View) ExamSupport.find(stage, "门店安全综合卷").getParent().getParent()).performClick();
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        String shown = ExamSupport.texts(list.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("1.新店长带教食品安全考试") && !shown.contains("消防考试"));
        ExamSupport.find(list.getWindow().getDecorView(), "开始考试").performClick();
        ExamSupport.confirm();
        ExaminationQuestionsActivity paper = ExamSupport.next(ExaminationQuestionsActivity.class);
        ((View) ExamSupport.find(paper.findViewById(R.id.viewPager), "0~5℃").getParent()).performClick();
        ExamSupport.find(paper.getWindow().getDecorView(), "交卷").performClick();
        ExamSupport.confirm();
        ExamSupport.next(ExaminationResultActivity.class);
        assertTrue(ExamSupport.texts(stage(tasks)).containsAll(java.util.List.of("10分", "总分40,合格分24")));
        ExamSupport.state().table("examResults").removeIf(sitting -> "x1000000-0000-0000-0000-000000000002".equals(sitting.getString("ExaminationId")));
    }

    @Test
    public void theMasterSeesTheStagesTheoryExamsPassRateAndListsTheTasksExamsOnItsPaper() throws Exception {
        // 店长一期 given a second apprentice, 赵小二, who has not sat; 王店长 handed in 30 of 40 (pass line 24)
        JSONObject zhao = ExamSupport.state().insert("trainingTranscripts", JSONObject.parseObject("{\"TaskId\":\"t1\",\"UserId\":\"a0000000-0000-0000-0000-000000000004\","
                + "\"MasterId\":\"a0000000-0000-0000-0000-000000000002\",\"TrainingName\":\"新店长带教\",\"PassScore\":60,\"Finished\":0,\"Stages\":[]}"));
        JSONObject sitting = ExamSupport.state().insert("examResults", JSONObject.parseObject("{\"ExaminationId\":\"x1000000-0000-0000-0000-000000000002\",\"UserId\":\"a0000000-0000-0000-0000-000000000003\","
                + "\"PassLine\":24,\"Committed\":true,\"Questions\":[{\"Id\":\"b3\",\"PapersQuestionType\":2,\"FullScore\":30,\"Answer\":\"A,C\",\"AnswerContent\":\"A,C\"}]}"));
        try {
            ExamSupport.openMenu("13800000002", "Training");
            ExamSupport.next(TrainingMainActivity.class).findViewById(R.id.masterView).performClick();
            ExamSupport.next(TrainingMasterActivity.class).findViewById(R.id.taskLayout).performClick();
            android.widget.ExpandableListView tasks = ExamSupport.first(ExamSupport.next(TrainingTasksActivity.class).getWindow().getDecorView(), android.widget.ExpandableListView.class);
            View stage = tasks.getAdapter().getView(row(tasks, "2-食品安全"), null, tasks);
            stage.findViewById(R.id.titleLayout).performClick();
            View exam = (View) ExamSupport.find(stage, "门店安全综合卷").getParent().getParent();
            assertTrue(ExamSupport.texts(exam).toString(), ExamSupport.texts(exam).containsAll(java.util.List.of("50%", "合格率", "未考试：", "1人")));
            exam.performClick();
            ExamSupport.next(ExamMainActivity.class);
            String shown = ExamSupport.texts(ExamSupport.next(ExamMainV2Activity.class).getWindow().getDecorView()).toString();
            assertTrue(shown, shown.contains("1.新店长带教食品安全考试"));
        } finally {
            ExamSupport.state().table("trainingTranscripts").remove(zhao);
            ExamSupport.state().table("examResults").remove(sitting);
        }
    }

    /** The task 店长一期 opened from the apprentice's list, its stage 食品安全 unfolded. */
    private static View stage(android.widget.ExpandableListView tasks) throws Exception {
        tasks.performItemClick(null, row(tasks, "训练班名称：店长一期"), 0);
        android.widget.ListView stages = ExamSupport.first(ExamSupport.next(TrainingTaskInfoActivity.class).getWindow().getDecorView(), android.widget.ListView.class);
        View stage = stages.getAdapter().getView(row(stages, "2-食品安全"), null, stages);
        stage.findViewById(R.id.titleLayout).performClick();
        return stage;
    }

    static int row(android.widget.ListView list, String text) {
        int i = 0;
        while (!ExamSupport.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
            i++;
        }
        return i;
    }

    @Test
    public void anExamLeftUnfinishedIsHandedInAtItsEndTime() throws Exception {
        // the bank's 问答题 first, then the two choices
        String bank = ExamSupport.state().find("questions", "Id", "b4").toJSONString();
        JSONObject exam = ExamSupport.examUnderWay("晨检考试", "[" + bank + "," + PAPER.substring(1));
        exam.put("EndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 90_000)));
        ExamSupport.openMenu("13800000004", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.find(ExamSupport.next(ExamMainV2Activity.class).getWindow().getDecorView(), "开始考试").performClick();
        ExamSupport.next(StartExamActivity.class).findViewById(R.id.tv_ok).performClick();
        ActivityController<ExaminationQuestionsActivity> paper = ExamSupport.open(ExaminationQuestionsActivity.class);
        ViewPager pages = paper.get().findViewById(R.id.viewPager);
        View essay = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            essay = ExamSupport.texts(pages.getChildAt(i)).toString().contains("简述火灾发生时的疏散步骤") ? pages.getChildAt(i) : essay;
        }
        ((EditText) essay.findViewById(R.id.et_subjectContent)).setText("关闭电源，走安全通道");
        ExamSupport.find(essay, "保存答案").performClick();
        ExamSupport.idle(5);
        ((View) ExamSupport.find(paper.get().findViewById(R.id.viewPager), "4度").getParent()).performClick();
        paper.get().onBackPressed();
        paper.pause().stop().destroy();

        // MyService, started as the paper closes, hands the cached answers in at the end time
        StartSupport.runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        JSONObject sitting = ExamSupport.state().where("examResults", "ExaminationId", exam.getString("Id")).get(0);
        StartSupport.idleUntil(() -> sitting.getBooleanValue("Committed"));
        assertTrue(sitting.getBooleanValue("Committed"));
        assertEquals("关闭电源，走安全通道", sitting.getJSONArray("Questions").getJSONObject(0).getString("AnswerContent"));
        assertEquals("B", sitting.getJSONArray("Questions").getJSONObject(1).getString("AnswerContent"));
    }

    @Test
    public void theAnswerCardShowsWhatIsAnsweredAndTheEndTimeHandsIn() throws Exception {
        JSONObject exam = ExamSupport.examUnderWay("交接班考试", PAPER);
        exam.put("EndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 90_000)));
        ExamSupport.openMenu("13800000004", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.find(ExamSupport.next(ExamMainV2Activity.class).getWindow().getDecorView(), "开始考试").performClick();
        ExamSupport.next(StartExamActivity.class).findViewById(R.id.tv_ok).performClick();
        ExaminationQuestionsActivity paper = ExamSupport.next(ExaminationQuestionsActivity.class);
        ((View) ExamSupport.find(paper.findViewById(R.id.viewPager), "4度").getParent()).performClick();

        paper.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent toCard = shadowOf(paper).getNextStartedActivityForResult().intent;
        QuestionCardActivity card = Robolectric.buildActivity(QuestionCardActivity.class, toCard).setup().get();
        GridView cells = card.findViewById(R.id.gridView);
        assertEquals(R.drawable.exam_question_card_bg_green, shadowOf(ExamSupport.find(cells, "1").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.exam_question_card_bg_grey, shadowOf(ExamSupport.find(cells, "2").getBackground()).getCreatedFromResId());
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
        shadowOf(paper).receiveResult(toCard, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        assertEquals(1, ((ViewPager) paper.findViewById(R.id.viewPager)).getCurrentItem());

        // at the end time the open paper hands itself in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        ExamSupport.next(ExaminationResultActivity.class);
        JSONObject sitting = ExamSupport.state().where("examResults", "ExaminationId", exam.getString("Id")).get(0);
        assertTrue(sitting.getBooleanValue("Committed"));
        assertEquals("B", sitting.getJSONArray("Questions").getJSONObject(0).getString("AnswerContent"));
    }
}

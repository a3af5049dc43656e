package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.exam.activity.ExamCreateActivity;
import com.tormerex.cloud.module.exam.activity.ExamLibraryListActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExamPaperListActivity;
import com.tormerex.cloud.module.exam.activity.ExamRandom4LibraryListActivity;
import com.tormerex.cloud.module.exam.activity2.ExamManagerV2Activity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.module.training.activity.TrainingMasterActivity;
import com.tormerex.cloud.module.training.activity.TrainingTasksActivity;
import com.tormerex.cloud.view.DayTimePicker;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Organizing an exam from 考试管理: from a paper (试卷组织) or from the bank's random questions (题库组织), then the form (pass line, times, takers), sent; a training stage's theory exam organized by the task's master from 发起考试. */
@RunWith(RobolectricTestRunner.class)
public class OrganizeExamTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.state().table("exams").removeIf(exam -> List.of("门店安全综合卷", "食品安全抽考").contains(exam.getString("ExamName")));
        ExamSupport.logOut();
    }

    /** Taps a time row and sets its picker tomorrow at hour o'clock. */
    private static void pick(ExamCreateActivity create, int row, int hour) {
        create.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        ExamSupport.first(dialog.getWindow().getDecorView(), DayTimePicker.class).initWithFlag(time, true, null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Fills the form as a user does: pass line, tomorrow 9 to 10 o'clock, 赵小二 to take it; then sends it. */
    private static void fillAndSend(ExamCreateActivity create, String passLine) throws Exception {
        ((EditText) create.findViewById(R.id.et_score)).setText(passLine);
        pick(create, R.id.ll_start, 9);
        pick(create, R.id.ll_end, 10);
        create.findViewById(R.id.ll_person).performClick();
        Intent toChooser = shadowOf(create).getNextStartedActivityForResult().intent;
        ArrayList<SUser> takers = new ArrayList<>(List.of(new SUser("a0000000-0000-0000-0000-000000000004", "赵小二", "")));
        shadowOf(create).receiveResult(toChooser, Activity.RESULT_OK, new Intent().putExtra("selectUsers", takers));
        assertEquals("赵小二", ((TextView) create.findViewById(R.id.tv_person)).getText().toString());
        create.findViewById(R.id.bt_next).performClick();
        ExamSupport.next(ExamMainActivity.class);
    }

    @Test
    public void aPapersExamIsOrganizedForTheChosenTaker() throws Exception {
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_examManager).performClick();
        ExamSupport.next(ExamManagerV2Activity.class).findViewById(R.id.tv_examModel).performClick();
        ExamPaperListActivity papers = ExamSupport.next(ExamPaperListActivity.class);
        ListView types = ExamSupport.first(papers.getWindow().getDecorView(), ListView.class);
        RecyclerView inType = ExamSupport.first(types.getAdapter().getView(0, null, types), RecyclerView.class);
        RecyclerView.ViewHolder paper = inType.getAdapter().createViewHolder(inType, 0);
        inType.getAdapter().bindViewHolder(paper, 0);
        List<String> texts = ExamSupport.texts(paper.itemView);
        assertTrue(texts.toString(), texts.containsAll(List.of("门店安全综合卷", "总分40分")));
        paper.itemView.findViewById(R.id.btn_organization).performClick();

        fillAndSend(ExamSupport.next(ExamCreateActivity.class), "30");

        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        JSONObject exam = ExamSupport.state().find("exams", "ExamName", "门店安全综合卷");
        assertEquals("赵小二", exam.getString("ExecutorDescription"));
        assertEquals("李经理", exam.getString("ExecutorMainExaminer"));
        assertEquals(3, exam.getJSONArray("Questions").size());
        assertEquals(40, exam.getIntValue("FullScore"));
        assertEquals(30, exam.getIntValue("PassLine"));
        assertTrue(exam.getString("StartTime"), exam.getString("StartTime").endsWith(" 09:00:00"));
        assertEquals(60, exam.getIntValue("ExactLength"));
    }

    @Test
    public void aStagesTheoryExamIsOrganizedFromItsPaperForTheTask() throws Exception {
        // 李经理's task 储备一期 with 赵小二: its stage 安全 holds the paper 门店安全综合卷 (pass line 24), no exam on it yet
        JSONObject task = ExamSupport.state().insert("trainingTasks", JSONObject.parseObject("{\"Name\":\"储备一期\",\"TrainingName\":\"储备带教\",\"StartTime\":\"2026-12-01 09:00:00\","
                + "\"EndTime\":\"2099-12-31 18:00:00\",\"MasterId\":\"a0000000-0000-0000-0000-000000000002\",\"PassScore\":60,\"Finished\":0,\"Stages\":[{\"Id\":\"cb1\",\"Name\":\"开店\"},"
                + "{\"Id\":\"cb2\",\"Name\":\"安全\",\"TheoryExams\":[{\"PapersId\":\"pp1\",\"PapersName\":\"门店安全综合卷\"}]}]}"));
        JSONObject zhao = ExamSupport.state().insert("trainingTranscripts", JSONObject.parseObject("{\"TaskId\":\"" + task.getString("Id") + "\",\"UserId\":\"a0000000-0000-0000-0000-000000000004\","
                + "\"MasterId\":\"a0000000-0000-0000-0000-000000000002\",\"TrainingName\":\"储备带教\",\"PassScore\":60,\"Finished\":0,\"Stages\":[]}"));
        try {
            ExamSupport.openMenu("13800000002", "Training");
            ExamSupport.next(TrainingMainActivity.class).findViewById(R.id.masterView).performClick();
            ExamSupport.next(TrainingMasterActivity.class).findViewById(R.id.taskLayout).performClick();
            TrainingTasksActivity tasks = ExamSupport.next(TrainingTasksActivity.class);
            ExpandableListView list = ExamSupport.first(tasks.getWindow().getDecorView(), ExpandableListView.class);
            View stage = list.getAdapter().getView(TakeExamTest.row(list, "2-安全"), null, list);
            stage.findViewById(R.id.titleLayout).performClick();
            ExamSupport.find(stage, "发起考试").performClick();

            Intent toCreate = shadowOf(tasks).getNextStartedActivityForResult().intent;
            ExamCreateActivity create = Robolectric.buildActivity(ExamCreateActivity.class, toCreate).setup().get();
            EditText score = create.findViewById(R.id.et_score);
            assertEquals("合格的分数线(总分: 40)", score.getHint().toString());
            assertEquals("24", score.getText().toString());
            pick(create, R.id.ll_start, 9);
            pick(create, R.id.ll_end, 10);
            create.findViewById(R.id.bt_next).performClick();
            ExamSupport.idle(20);
            JSONObject exam = ExamSupport.state().find("exams", "RelationId", task.getString("Id"));
            assertEquals("pp1", exam.getString("PapersId"));
            assertEquals(1, exam.getIntValue("RelationType"));
            assertEquals("赵小二", exam.getString("ExecutorDescription"));
            shadowOf(tasks).receiveResult(toCreate, Activity.RESULT_OK, shadowOf(create).getResultIntent());
            assertEquals(null, ExamSupport.find(stage, "发起考试"));
            assertEquals(View.VISIBLE, ((View) ExamSupport.find(stage, "门店安全综合卷").getParent()).findViewById(R.id.arrowView).getVisibility());
        } finally {
            ExamSupport.state().table("trainingTasks").remove(task);
            ExamSupport.state().table("trainingTranscripts").remove(zhao);
        }
    }

    @Test
    public void aBankExamTakesTheAskedNumberOfRandomQuestions() throws Exception {
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_examManager).performClick();
        ExamSupport.next(ExamManagerV2Activity.class).findViewById(R.id.tv_libModel).performClick();
        ExamLibraryListActivity bank = ExamSupport.next(ExamLibraryListActivity.class);
        ListView classes = ExamSupport.first(bank.getWindow().getDecorView(), ListView.class);
        RecyclerView types = ExamSupport.first(classes.getAdapter().getView(0, null, classes), RecyclerView.class);
        RecyclerView.ViewHolder single = types.getAdapter().createViewHolder(types, 0);
        types.getAdapter().bindViewHolder(single, 0);
        assertEquals("单选题 (2题)", ((TextView) single.itemView.findViewById(R.id.tv_type_and_num)).getText().toString());
        EditText count = single.itemView.findViewById(R.id.et_num);
        count.setText("3");  // more than the class holds: refused and cleared
        assertEquals("该分类最多可选择2道单选题哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("", count.getText().toString());
        count.setText("2");
        ExamSupport.idle(12);
        assertEquals("已选择2道题 , 单选2题 , 多选0题 , 问答0题 . ", ((TextView) bank.findViewById(R.id.tv_count)).getText().toString());
        bank.findViewById(R.id.tv_next).performClick();

        ExamRandom4LibraryListActivity random = ExamSupport.next(ExamRandom4LibraryListActivity.class);
        List<String> texts = ExamSupport.texts(random.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("已选择2道题 , 单选2题 , 多选0题 , 问答0题 . 总分20分"));
        random.findViewById(R.id.tv_set).performClick();
        ExamCreateActivity create = ExamSupport.next(ExamCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_title)).setText("食品安全抽考");
        fillAndSend(create, "10");

        JSONObject exam = ExamSupport.state().find("exams", "ExamName", "食品安全抽考");
        assertEquals(20, exam.getIntValue("FullScore"));
        assertEquals(List.of("b1", "b2"), exam.getJSONArray("Questions").stream().map(q -> ((JSONObject) q).getString("Id")).sorted().collect(java.util.stream.Collectors.toList()));
    }
}

package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExaminationReportActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationSelectWrongDetailActivity;
import com.tormerex.cloud.module.exam.activity2.AddExamHonorActivity;
import com.tormerex.cloud.module.exam.activity2.AddExamHonorByConditionActivity;
import com.tormerex.cloud.module.exam.activity2.ExamInputConditionActivity;
import com.tormerex.cloud.module.exam.activity2.ExamManagerV2Activity;
import com.tormerex.cloud.module.exam.activity2.SelectPersonActivity;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The report of an ended exam for its examiner: who passed, the pass rate, the questions answered wrong, and medals to takers. */
@RunWith(RobolectricTestRunner.class)
public class ExamReportTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    /** 张总 handed in the ended exam (the multiple choice wrong); its examiner opens the report from 考试管理. */
    private static ExaminationReportActivity openReport(JSONObject exam) throws Exception {
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000001", "B", "A");
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_examManager).performClick();
        ExamManagerV2Activity manager = ExamSupport.next(ExamManagerV2Activity.class);
        ListView rows = ExamSupport.first(manager.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            if (exam.getString("ExamName").equals(((ExamManListBean) rows.getItemAtPosition(i)).ExamName)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        return ExamSupport.next(ExaminationReportActivity.class);
    }

    @Test
    public void showsWhoPassedAndThePassRate() throws Exception {
        JSONObject exam = ExamSupport.exam("卫生规范考试", TakeExamTest.PAPER, -7_200_000);
        for (int i = 1; i <= 40; i++) { // more not examined than the room below the report holds
            exam.getJSONArray("ExecutorIds").add(JSONObject.parseObject("{\"userId\":\"x" + i + "\",\"userName\":\"学员" + i + "\"}"));
        }
        ExaminationReportActivity report = openReport(exam);
        List<String> texts = ExamSupport.texts(report.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("共42人需考核，实际考核人数1人，未考核41人，合格率0%",
                "合格人员(0)人", "不合格人员(1)人", "未考核(41)人", "5分钟")));
        assertEquals(41, ((RecyclerView) report.findViewById(R.id.scrollView_no_exam)).getChildCount()); // each laid out
    }

    @Test
    public void aWrongQuestionShowsWhoGaveWhichAnswer() throws Exception {
        ExaminationReportActivity report = openReport(ExamSupport.exam("灭火器考试", TakeExamTest.PAPER, -7_200_000));
        ((ViewPager) report.findViewById(R.id.viewPager)).setCurrentItem(1);
        ExamSupport.idle(20);
        ListView questions = ExamSupport.first(((ViewPager) report.findViewById(R.id.viewPager)).getChildAt(1), ListView.class);
        assertEquals(1, questions.getCount());
        assertTrue(ExamSupport.texts(questions).containsAll(List.of("灭火器种类", "1")));
        questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);

        ExaminationSelectWrongDetailActivity detail = ExamSupport.next(ExaminationSelectWrongDetailActivity.class);
        RecyclerView groups = detail.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder group = groups.getAdapter().createViewHolder(groups, 0);
        groups.getAdapter().bindViewHolder(group, 0);
        RecyclerView users = group.itemView.findViewById(R.id.recyclerViewItem);
        RecyclerView.ViewHolder user = users.getAdapter().createViewHolder(users, 0);
        users.getAdapter().bindViewHolder(user, 0);
        assertTrue(ExamSupport.texts(group.itemView).contains("以下1人错误答案为A"));
        assertTrue(ExamSupport.texts(user.itemView).toString(), ExamSupport.texts(user.itemView).contains("张总"));
    }

    @Test
    public void aMedalGoesToATakerChosenFromTheReport() throws Exception {
        JSONObject exam = ExamSupport.exam("服务礼仪考试", TakeExamTest.PAPER, -7_200_000);
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000004", "A", "B"); // 赵小二 at 0, 张总 at 40
        ExaminationReportActivity report = openReport(exam);
        report.getHeadBar().findViewById(R.id.right2View).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_byPerson).performClick();
        AddExamHonorActivity honor = ExamSupport.next(AddExamHonorActivity.class);
        ((EditText) honor.findViewById(R.id.et_content)).setText("考试认真");
        assertEquals("选择荣誉对象", ((TextView) honor.findViewById(R.id.tv_aim)).getHint().toString());
        JobSupport.touch(honor.findViewById(R.id.tv_aim));
        Intent toPicker = shadowOf(honor).getNextStartedActivityForResult().intent;
        SelectPersonActivity picker = org.robolectric.Robolectric.buildActivity(SelectPersonActivity.class, toPicker).setup().get();
        ListView takers = ExamSupport.first(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < takers.getAdapter().getCount(); i++) {
            if ("张总".equals(((CommentUser) takers.getAdapter().getItem(i)).UserName)) {
                ExamSupport.first(takers.getAdapter().getView(i, null, takers), CheckBox.class).performClick();
            }
        }
        picker.findViewById(R.id.tv_submit).performClick();
        shadowOf(honor).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("张总...(1)人", ((android.widget.TextView) honor.findViewById(R.id.tv_aim)).getText().toString());
        honor.findViewById(R.id.tv_honor).performClick();
        shadowOf(honor).receiveResult(shadowOf(honor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("honorId", "60000000-0000-0000-0000-000000000001").putExtra("honorName", "服务之星"));
        honor.getHeadBar().findViewById(R.id.rightView).performClick();
        ExamSupport.idle(40);

        JSONObject awarded = ExamSupport.state().find("honors", "Content", "考试认真");
        ExamSupport.state().table("honors").remove(awarded);
        assertEquals("a0000000-0000-0000-0000-000000000001", awarded.getString("UserId"));
        assertEquals(exam.getString("Id"), awarded.getString("SourceId"));

        // 按条件颁发: the first by rank, 张总 (the one who took it), gets the medal
        report.getHeadBar().findViewById(R.id.right2View).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_byCondition).performClick();
        AddExamHonorByConditionActivity byRank = ExamSupport.next(AddExamHonorByConditionActivity.class);
        assertEquals(List.of("录音", "拍照", "图片", "删除录音", "选择勋章"), JobSupport.words(byRank.getWindow().getDecorView(),
                R.id.addAudio, R.id.addCamera, R.id.addImage, R.id.iv_audio_cancel, R.id.iv_honor_handler));
        ((EditText) byRank.findViewById(R.id.et_content)).setText("考试第一名");
        byRank.findViewById(R.id.tv_byOrder).performClick();
        shadowOf(byRank).receiveResult(shadowOf(byRank).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", "1"));
        byRank.findViewById(R.id.iv_honor_handler).performClick();
        shadowOf(byRank).receiveResult(shadowOf(byRank).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("honorId", "60000000-0000-0000-0000-000000000001").putExtra("honorName", "服务之星"));
        byRank.getHeadBar().findViewById(R.id.rightView).performClick();
        ExamSupport.idle(40);
        JSONObject first = ExamSupport.state().find("honors", "Content", "考试第一名");
        ExamSupport.state().table("honors").remove(first);
        assertEquals("a0000000-0000-0000-0000-000000000001", first.getString("UserId"));

        // 按分数 15: the form shows no recorder, its blank controls read their words, and 张总 alone gets the medal
        report.getHeadBar().findViewById(R.id.right2View).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_byCondition).performClick();
        AddExamHonorByConditionActivity byScore = ExamSupport.next(AddExamHonorByConditionActivity.class);
        for (int hidden : new int[] {R.id.timerView, R.id.recordView, R.id.iv_audio_cancel}) {
            assertFalse(byScore.findViewById(hidden).isShown());
        }
        TextView aim = byScore.findViewById(R.id.tv_aim), score = byScore.findViewById(R.id.tv_byScore);
        assertEquals(List.of("选择人", "选择分数范围", "选择名次范围"), List.of(aim.getHint().toString(), score.getHint().toString(),
                ((TextView) byScore.findViewById(R.id.tv_byOrder)).getHint().toString()));
        ((EditText) byScore.findViewById(R.id.et_content)).setText("考试高分");
        JobSupport.touch(score);
        Intent toInput = shadowOf(byScore).getNextStartedActivityForResult().intent;
        ExamInputConditionActivity input = org.robolectric.Robolectric.buildActivity(ExamInputConditionActivity.class, toInput).setup().get();
        assertFalse(input.findViewById(R.id.et_order).isShown());
        ((EditText) input.findViewById(R.id.et_score)).setText("15");
        JobSupport.touch(input.getHeadBar().findViewById(R.id.rightView));
        shadowOf(byScore).receiveResult(toInput, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("15分以上(含15分)", score.getText().toString());
        JobSupport.touch(aim);
        SelectPersonActivity everyone = org.robolectric.Robolectric.buildActivity(SelectPersonActivity.class,
                shadowOf(byScore).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(ExamSupport.texts(everyone.getWindow().getDecorView()).containsAll(List.of("40分", "0分"))); // both takers
        byScore.findViewById(R.id.iv_honor_handler).performClick();
        shadowOf(byScore).receiveResult(shadowOf(byScore).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("honorId", "60000000-0000-0000-0000-000000000001").putExtra("honorName", "服务之星"));
        JobSupport.touch(byScore.getHeadBar().findViewById(R.id.rightView));
        ExamSupport.idle(40);
        List<JSONObject> scored = ExamSupport.state().where("honors", "Content", "考试高分");
        ExamSupport.state().table("honors").removeAll(scored);
        assertEquals(List.of("a0000000-0000-0000-0000-000000000001"), scored.stream().map(h -> h.getString("UserId")).collect(java.util.stream.Collectors.toList()));
    }
}

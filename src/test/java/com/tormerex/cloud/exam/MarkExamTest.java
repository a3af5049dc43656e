package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExamMarkActivity;
import com.tormerex.cloud.module.exam.activity.ExamMarkCommentActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationWaitMarkActivity;
import com.tormerex.cloud.module.exam.activity2.ExamManagerV2Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Marking: the examiner opens an ended exam with a subjective answer waiting, scores it (the taker's score follows) and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class MarkExamTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void scoresAWaitingAnswer() throws Exception {
        JSONObject exam = ExamSupport.exam("应急预案考试", "[{\"Id\":\"s1\",\"Stem\":\"简述火灾疏散步骤\",\"PapersQuestionType\":3,"
                + "\"FullScore\":100,\"Keyword\":\"报警|疏散\"}]", -7_200_000);
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000001", "先报警，再按路线疏散");
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_examManager).performClick();
        ExamManagerV2Activity manager = ExamSupport.next(ExamManagerV2Activity.class);
        ListView rows = ExamSupport.first(manager.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("应急预案考试".equals(((ExamManListBean) rows.getItemAtPosition(i)).ExamName)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        ExaminationWaitMarkActivity waiting = ExamSupport.next(ExaminationWaitMarkActivity.class);
        ExamSupport.find(waiting.findViewById(R.id.listviewWait), "阅卷").performClick();
        ExamMarkActivity mark = ExamSupport.next(ExamMarkActivity.class);
        View page = mark.findViewById(R.id.viewpager);
        assertTrue(ExamSupport.texts(page).toString(), ExamSupport.texts(page).contains("先报警，再按路线疏散"));
        page.findViewById(R.id.btn_tijiao).performClick();  // no score entered: the app says so and sends nothing
        ExamSupport.idle(5);
        assertEquals("请输入分数", ShadowToast.getTextOfLatestToast());
        JSONObject sitting = ExamSupport.state().where("examResults", "ExaminationId", exam.getString("Id")).get(0);
        assertFalse(sitting.getJSONArray("Questions").getJSONObject(0).containsKey("MarkScore"));

        ((EditText) page.findViewById(R.id.et_score)).setText("80");
        page.findViewById(R.id.btn_tijiao).performClick();
        ExamSupport.idle(20);

        assertEquals("打分成功", ShadowToast.getTextOfLatestToast());
        assertEquals(80, sitting.getJSONArray("Questions").getJSONObject(0).getIntValue("MarkScore"));

        // a comment on the answer, shown under it and kept with it, then taken back
        page.findViewById(R.id.createView).performClick();
        Intent toComment = shadowOf(mark).getNextStartedActivityForResult().intent;
        ExamMarkCommentActivity comment = Robolectric.buildActivity(ExamMarkCommentActivity.class, toComment).setup().get();
        ((EditText) comment.findViewById(R.id.et_content)).setText("步骤完整，可补充集合点");
        comment.getHeadBar().findViewById(R.id.rightView).performClick();
        ExamSupport.idle(20);
        shadowOf(mark).receiveResult(toComment, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        ExamSupport.idle(5);
        View shown = ExamSupport.find(mark.findViewById(R.id.viewpager), "步骤完整，可补充集合点");
        JSONArray comments = sitting.getJSONArray("Questions").getJSONObject(0).getJSONArray("questionCommentList");
        assertEquals("步骤完整，可补充集合点", comments.getJSONObject(0).getString("Content"));
        ((View) shown.getParent().getParent()).findViewById(R.id.delete).performClick();
        ExamSupport.idle(20);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(comments.isEmpty());
    }

    @Test
    public void deletesACommentLeftEarlier() throws Exception {
        JSONObject exam = ExamSupport.exam("防汛预案考试", "[{\"Id\":\"s2\",\"Stem\":\"简述防汛准备\",\"PapersQuestionType\":3,"
                + "\"FullScore\":100}]", -7_200_000);
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000001", "备好沙袋");
        JSONObject sitting = ExamSupport.state().where("examResults", "ExaminationId", exam.getString("Id")).get(0);
        JSONArray comments = JSONArray.parseArray("[{\"CommentId\":\"c1\",\"UserId\":\"a0000000-0000-0000-0000-000000000002\","
                + "\"UserName\":\"李经理\",\"Content\":\"还需检查排水\",\"CreateTime\":\"2025-05-01 09:00:00\"}]");
        sitting.getJSONArray("Questions").getJSONObject(0).put("questionCommentList", comments);
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_examManager).performClick();
        ExamManagerV2Activity manager = ExamSupport.next(ExamManagerV2Activity.class);
        ListView rows = ExamSupport.first(manager.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("防汛预案考试".equals(((ExamManListBean) rows.getItemAtPosition(i)).ExamName)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        ExaminationWaitMarkActivity waiting = ExamSupport.next(ExaminationWaitMarkActivity.class);
        ExamSupport.find(waiting.findViewById(R.id.listviewWait), "阅卷").performClick();
        ExamMarkActivity mark = ExamSupport.next(ExamMarkActivity.class);

        // the earlier comment is taken back without writing a new one first
        View shown = ExamSupport.find(mark.findViewById(R.id.viewpager), "还需检查排水");
        ((View) shown.getParent().getParent()).findViewById(R.id.delete).performClick();
        ExamSupport.idle(20);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(comments.isEmpty());
    }
}

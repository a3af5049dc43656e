package com.tormerex.cloud.exam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExaminationQuestionsActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationResultActivity;
import com.tormerex.cloud.module.exam.activity2.StartExamActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My result of a handed-in exam from my list: the score the server computed, the ranking of those who handed in and the wrong answers. */
@RunWith(RobolectricTestRunner.class)
public class ExamResultTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    /** A handed-in sitting of the exam with these answers to its questions. */
    static void handedIn(JSONObject exam, String userId, String... answers) throws Exception {
        JSONArray questions = JSON.parseArray(exam.getJSONArray("Questions").toJSONString());
        for (int i = 0; i < answers.length; i++) {
            questions.getJSONObject(i).put("AnswerContent", answers[i]);
        }
        JSONObject sitting = JSON.parseObject("{\"PassLine\":60,\"ExactLength\":300,\"SuggestionExactLength\":60,\"Committed\":true}");
        sitting.put("ExaminationId", exam.getString("Id"));
        sitting.put("UserId", userId);
        sitting.put("Questions", questions);
        ExamSupport.state().insert("examResults", sitting);
    }

    @Test
    public void showsMyScoreRankingAndWrongAnswers() throws Exception {
        JSONObject exam = ExamSupport.examUnderWay("安全生产考试", TakeExamTest.PAPER);
        handedIn(exam, "a0000000-0000-0000-0000-000000000001", "B", "A");
        handedIn(exam, "a0000000-0000-0000-0000-000000000004", "B", "C,A");
        // 王店长 opens the paper and leaves it without handing it in
        exam.getJSONArray("ExecutorIds").add(JSON.parseObject("{\"userId\":\"a0000000-0000-0000-0000-000000000003\",\"userName\":\"王店长\"}"));
        ExamSupport.openMenu("13800000003", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.find(ExamSupport.next(ExamMainV2Activity.class).getWindow().getDecorView(), "开始考试").performClick();
        ExamSupport.next(StartExamActivity.class).findViewById(R.id.tv_ok).performClick();
        ExamSupport.next(ExaminationQuestionsActivity.class);

        ExamSupport.openMenu("13800000001", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        ListView rows = ExamSupport.first(list.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("安全生产考试".equals(((ExamManListBean) rows.getItemAtPosition(i)).ExamName)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        ExaminationResultActivity result = ExamSupport.next(ExaminationResultActivity.class);
        View shown = result.getWindow().getDecorView();
        List<String> texts = ExamSupport.texts(shown);
        assertTrue(texts.toString(), texts.containsAll(List.of("40", "答对1道题", "答错1道题", "合格线：60分")));

        ((ViewPager) result.findViewById(R.id.viewPager)).setCurrentItem(1);
        ExamSupport.idle(20);
        texts = ExamSupport.texts(shown);
        assertTrue(texts.toString(), texts.indexOf("赵小二") < texts.indexOf("张总") && texts.contains("100分") && texts.contains("5分钟"));
        assertFalse(texts.toString(), texts.contains("王店长"));

        ((ViewPager) result.findViewById(R.id.viewPager)).setCurrentItem(2);
        ExamSupport.idle(20);
        texts = ExamSupport.texts(shown);
        assertTrue(texts.toString(), texts.toString().contains("灭火器种类") && !texts.toString().contains("冷藏温度"));
    }
}

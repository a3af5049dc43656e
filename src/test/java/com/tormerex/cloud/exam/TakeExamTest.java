package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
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

/** Taking an exam from my list: its paper, a single and a multiple choice answered, handed in, scored by the server. */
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
        View pages = paper.findViewById(R.id.viewPager);
        ((View) ExamSupport.find(pages, "4度").getParent()).performClick();
        ((View) ExamSupport.find(pages, "干粉").getParent()).performClick();
        ((View) ExamSupport.find(pages, "二氧化碳").getParent()).performClick();
        ExamSupport.find(pages, "保存答案").performClick();
        ExamSupport.confirm();

        ExaminationResultActivity result = ExamSupport.next(ExaminationResultActivity.class);
        JSONObject sitting = ExamSupport.state().where("examResults", "ExaminationId", exam.getString("Id")).get(0);
        assertTrue(sitting.getBooleanValue("Committed"));
        assertEquals("B", sitting.getJSONArray("Questions").getJSONObject(0).getString("AnswerContent"));
        assertEquals(2, sitting.getJSONArray("Questions").getJSONObject(1).getString("AnswerContent").split(",").length);
        ExamSupport.idle(20);
        assertTrue(ExamSupport.texts(result.getWindow().getDecorView()).toString(), ExamSupport.texts(result.getWindow().getDecorView()).contains("100"));
    }
}

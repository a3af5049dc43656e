package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExamPracticeActivity;
import com.tormerex.cloud.module.exam.activity.ExamPracticeChooseActivity;
import com.tormerex.cloud.module.exam.activity.ExamSpecialPracticeActivity;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Practice from my exam list: a random practice answered wrong shows the right answer at once, and comes back in 错题巩固. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void aWrongAnswerIsShownAndPractisedAgain() throws Exception {
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        list.findViewById(R.id.tv_practice).performClick();
        ExamPracticeChooseActivity choose = ExamSupport.next(ExamPracticeChooseActivity.class);
        choose.findViewById(R.id.ll_1).performClick();
        ExamPracticeActivity practice = ExamSupport.next(ExamPracticeActivity.class);
        // the first practice's guide dims the questions with its word; a tap closes it
        assertTrue(ExamSupport.texts(practice.getGuideView()).contains("左右滑动切换上一题、下一题\n点击任意处关闭"));
        JobSupport.touch(practice.getGuideView());
        assertEquals(View.INVISIBLE, practice.getGuideView().getVisibility());
        ViewPager pages = practice.findViewById(R.id.viewPager);
        for (int i = 0; ExamSupport.find(pages, "10℃以上") == null; i++) {
            pages.setCurrentItem(i);  // the questions come in a random order
            ExamSupport.idle(2);
        }
        ((View) ExamSupport.find(pages, "10℃以上").getParent()).performClick();
        ExamSupport.idle(10);
        List<String> texts = ExamSupport.texts(pages);
        assertTrue(texts.toString(), texts.containsAll(List.of("你的错误答案", "A", "B")));
        JSONObject answer = ExamSupport.state().find("practiceAnswers", "UserId", "a0000000-0000-0000-0000-000000000002");
        assertFalse(answer.getBooleanValue("Right"));

        choose.findViewById(R.id.ll_3).performClick();
        ExamPracticeActivity wrong = ExamSupport.next(ExamPracticeActivity.class);
        texts = ExamSupport.texts(wrong.findViewById(R.id.viewPager));
        assertTrue(texts.toString(), texts.contains("10℃以上") && !texts.contains("干粉灭火器"));
    }

    @Test
    public void aWrongPickOnAMultipleChoiceWithOneRightOptionIsShownWrong() throws Exception {
        JSONObject question = ExamSupport.state().insert("questions", JSONObject.parseObject("{\"ClassId\":\"qc2\",\"PapersId\":\"qc2\","
                + "\"Stem\":\"灭火器压力不足时应\",\"PapersQuestionType\":2,\"FullScore\":10,\"Answer\":\"B\",\"PapersQuestionOptionList\":["
                + "{\"Id\":\"o1\",\"Name\":\"A\",\"OptionContent\":\"继续使用\"},{\"Id\":\"o2\",\"Name\":\"B\",\"OptionContent\":\"报告并更换\"}]}"));
        try {
            ExamSupport.openMenu("13800000002", "Exam");
            ExamSupport.next(ExamMainActivity.class);
            ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_practice).performClick();
            ExamSupport.next(ExamPracticeChooseActivity.class).findViewById(R.id.ll_1).performClick();
            ViewPager pages = ExamSupport.next(ExamPracticeActivity.class).findViewById(R.id.viewPager);
            for (int i = 0; ExamSupport.find(pages, "继续使用") == null; i++) {
                pages.setCurrentItem(i);  // the questions come in a random order
                ExamSupport.idle(2);
            }
            View page = ExamSupport.find(pages, "继续使用");
            ((View) page.getParent()).performClick();
            while (page.findViewById(R.id.bt_save) == null) {
                page = (View) page.getParent();
            }
            page.findViewById(R.id.bt_save).performClick();
            ExamSupport.idle(10);
            List<String> texts = ExamSupport.texts(page);
            assertTrue(texts.toString(), texts.containsAll(List.of("你的错误答案", "A", "B")) && !texts.contains("您答对了"));
            JSONObject answer = ExamSupport.state().find("practiceAnswers", "PapersQuestionId", question.getString("Id"));
            assertTrue("no wrong answer recorded", answer != null && !answer.getBooleanValue("Right"));
        } finally {
            ExamSupport.state().table("questions").remove(question);
            ExamSupport.state().table("practiceAnswers").removeIf(answer -> question.getString("Id").equals(answer.getString("PapersQuestionId")));
        }
    }

    @Test
    public void aSpecialPracticeAsksOnlyTheChosenClass() throws Exception {
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_practice).performClick();
        ExamSupport.next(ExamPracticeChooseActivity.class).findViewById(R.id.ll_2).performClick();
        ExamSpecialPracticeActivity classes = ExamSupport.next(ExamSpecialPracticeActivity.class);
        int count = ExamSupport.state().where("questions", "ClassId", "qc2").size();
        View row = (View) ExamSupport.find(classes.findViewById(R.id.listview), "消防安全(" + count + ")题").getParent();
        row.findViewById(R.id.cb).performClick();
        classes.findViewById(R.id.tv_next).performClick();
        ExamPracticeActivity practice = ExamSupport.next(ExamPracticeActivity.class);
        assertEquals("专项练习(1/" + count + ")", practice.getHeadBar().getTitleView().getText().toString());
        List<String> texts = ExamSupport.texts(practice.findViewById(R.id.viewPager));
        assertTrue(texts.toString(), texts.contains("干粉灭火器") && !texts.contains("10℃以上"));
    }
}

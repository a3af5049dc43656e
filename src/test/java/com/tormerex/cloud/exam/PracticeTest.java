package com.tormerex.cloud.exam;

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
}

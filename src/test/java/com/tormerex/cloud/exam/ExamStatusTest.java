package com.tormerex.cloud.exam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExamMarkActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationStatisticsV2Activity;
import com.tormerex.cloud.module.exam.activity2.ExamManagerV2Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An exam's status for its examiner: who handed in (name, score, time) and who did not, from the exam's row in 考试管理. */
@RunWith(RobolectricTestRunner.class)
public class ExamStatusTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void showsHandedInAndNotHandedIn() throws Exception {
        JSONObject exam = ExamSupport.examUnderWay("服务礼仪考试", TakeExamTest.PAPER);
        ExamResultTest.handedIn(exam, "a0000000-0000-0000-0000-000000000001", "B", "A,C");
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        list.findViewById(R.id.tv_examManager).performClick();
        ExamManagerV2Activity manager = ExamSupport.next(ExamManagerV2Activity.class);
        ListView rows = ExamSupport.first(manager.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("服务礼仪考试".equals(((ExamManListBean) rows.getItemAtPosition(i)).ExamName)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        ExaminationStatisticsV2Activity status = ExamSupport.next(ExaminationStatisticsV2Activity.class);
        List<String> texts = ExamSupport.texts(status.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("已交卷(1)", "未交卷(1)")));
        // back from a taker's marking (request 31) the screen loads again, its tabs' pages now laid out
        Intent toMark = new Intent(status, ExamMarkActivity.class);
        status.jumpToActivityForResult(toMark, 31);
        shadowOf(status).receiveResult(toMark, Activity.RESULT_OK, new Intent());
        ExamSupport.idle(20);
        ViewPager pages = status.findViewById(R.id.viewPager);
        List<String> handedIn = ExamSupport.texts(pages.getChildAt(0));
        assertTrue(handedIn.toString(), handedIn.containsAll(List.of("已阅(1)人", "张总", "100分", "5分钟")));
        assertTrue(ExamSupport.texts(pages.getChildAt(1)).contains("未开考(1)人"));
    }
}

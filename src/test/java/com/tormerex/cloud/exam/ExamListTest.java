package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My exam list from the menu: exams by state, the manager entry by right, and a finished exam's record deleted. */
@RunWith(RobolectricTestRunner.class)
public class ExamListTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void listShowsMyExamsByStateAndDeletesARecord() throws Exception {
        ExamSupport.examUnderWay("消防知识考试", "[]");
        ExamSupport.openMenu("13800000001", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        View shown = list.getWindow().getDecorView();
        List<String> texts = ExamSupport.texts(shown);
        assertTrue(texts.toString(), texts.containsAll(List.of("1.消防知识考试", "开始考试", "2.食品安全知识考试", "考试管理")));
        assertEquals(View.VISIBLE, list.findViewById(com.tormerex.cloud.R.id.tv_examManager).getVisibility());

        // a finished exam's record: swiped open and deleted
        SwipeMenuListView rows = ExamSupport.first(shown, SwipeMenuListView.class);
        rows.smoothOpenMenu(1);
        ExamSupport.find(rows.getAdapter().getView(1, null, rows), "删除").performClick();
        ExamSupport.confirm();
        assertFalse(ExamSupport.texts(shown).contains("2.食品安全知识考试"));
        assertTrue(ExamSupport.state().find("exams", "ExamName", "食品安全知识考试").getJSONArray("DeletedBy").contains("a0000000-0000-0000-0000-000000000001"));
        ExamSupport.state().find("exams", "ExamName", "食品安全知识考试").remove("DeletedBy");
    }
}

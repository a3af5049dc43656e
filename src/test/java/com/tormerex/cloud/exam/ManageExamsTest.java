package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.exam.activity.ExamCreateActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity2.ExamManagerV2Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Managing exams: the organiser's exams by state in 考试管理, and one not yet started deleted or edited. */
@RunWith(RobolectricTestRunner.class)
public class ManageExamsTest {

    @BeforeClass
    public static void server() throws Exception {
        ExamSupport.state();
    }

    @After
    public void logOut() throws Exception {
        ExamSupport.logOut();
    }

    @Test
    public void listsMyExamsAndDeletesOneNotStarted() throws Exception {
        ExamSupport.examUnderWay("仓储安全考试", "[]");
        JSONObject later = ExamSupport.exam("明日服务考试", "[]", 86_400_000);
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        assertFalse(ExamSupport.texts(list.getWindow().getDecorView()).toString().contains("仓储安全考试"));
        list.findViewById(R.id.tv_examManager).performClick();
        ExamManagerV2Activity manager = ExamSupport.next(ExamManagerV2Activity.class);
        View shown = manager.getWindow().getDecorView();
        List<String> texts = ExamSupport.texts(shown);
        assertTrue(texts.toString(), texts.contains("1.明日服务考试") && texts.contains("2.仓储安全考试") && texts.contains("2人未交卷"));

        ExamSupport.find(shown, "删除").performClick();
        ExamSupport.confirm();
        assertFalse(ExamSupport.texts(shown).contains("1.明日服务考试"));
        assertNull(ExamSupport.state().find("exams", "Id", later.getString("Id")));
    }

    @Test
    public void editsOneNotStarted() throws Exception {
        JSONObject later = ExamSupport.exam("明日服务考试", "[]", 86_400_000);
        ExamSupport.openMenu("13800000002", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).findViewById(R.id.tv_examManager).performClick();
        View shown = ExamSupport.next(ExamManagerV2Activity.class).getWindow().getDecorView();
        ExamSupport.find(shown, "修改").performClick();
        ExamCreateActivity edit = ExamSupport.next(ExamCreateActivity.class);
        ((EditText) edit.findViewById(R.id.et_title)).setText("明日服务复考");
        ((EditText) edit.findViewById(R.id.et_score)).setText("80");
        edit.findViewById(R.id.bt_next).performClick();
        ExamSupport.next(ExamMainActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject exam = ExamSupport.state().find("exams", "Id", later.getString("Id"));
        assertEquals("明日服务复考", exam.getString("ExamName"));
        assertEquals(80, exam.getIntValue("PassLine"));
    }
}

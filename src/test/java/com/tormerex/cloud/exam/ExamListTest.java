package com.tormerex.cloud.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PointF;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.QrCodeScanActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.module.exam.activity.ExamMainV2Activity;
import com.tormerex.cloud.module.exam.activity.ExamSearchActivity;
import com.tormerex.cloud.util.QrCodeHandler;
import com.tormerex.core.view.SearchView;
import com.tormerex.core.view.qrcode.QRCodeReaderView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** My exam list from the menu: exams by state, the manager entry by right, an exam found by a word of its name, a finished exam's record deleted, an exam joined by its QR code. */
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

        // the search finds the exams whose name holds the word
        list.getHeadBar().findViewById(R.id.rightView).performClick();
        ExamSearchActivity search = ExamSupport.next(ExamSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setText("消防");
        search.findViewById(R.id.searchCommitView).performClick();
        ExamSupport.idle(20);
        String found = ExamSupport.texts(search.getWindow().getDecorView()).toString();
        assertTrue(found, found.contains("消防知识考试") && !found.contains("食品安全知识考试"));

        // a finished exam's record: swiped open and deleted
        SwipeMenuListView rows = ExamSupport.first(shown, SwipeMenuListView.class);
        rows.smoothOpenMenu(1);
        ExamSupport.find(rows.getAdapter().getView(1, null, rows), "删除").performClick();
        ExamSupport.confirm();
        assertFalse(ExamSupport.texts(shown).contains("2.食品安全知识考试"));
        assertTrue(ExamSupport.state().find("exams", "ExamName", "食品安全知识考试").getJSONArray("DeletedBy").contains("a0000000-0000-0000-0000-000000000001"));
        ExamSupport.state().find("exams", "ExamName", "食品安全知识考试").remove("DeletedBy");
    }

    @Test
    public void aClosedSearchHearsNoMoreRefreshes() throws Exception {
        ExamSupport.openMenu("13800000001", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamSupport.next(ExamMainV2Activity.class).getHeadBar().findViewById(R.id.rightView).performClick();
        ExamSupport.open(ExamSearchActivity.class).pause().stop().destroy();
        for (ShadowApplication.Wrapper heard : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(heard.broadcastReceiver.getClass().getName().startsWith(ExamSearchActivity.class.getName()));
        }
    }

    @Test
    public void aScannedExamCodeMakesMeATaker() throws Exception {
        JSONObject exam = ExamSupport.examUnderWay("扫码入场考试", "[]");
        ExamSupport.openMenu("13800000003", "Exam");
        ExamSupport.next(ExamMainActivity.class);
        ExamMainV2Activity list = ExamSupport.next(ExamMainV2Activity.class);
        assertFalse(ExamSupport.texts(list.getWindow().getDecorView()).contains("1.扫码入场考试"));

        // The camera is a device: the test hands the exam's code to the reader, and the scan's result to its handler.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();
        String code = "{\"Key\":\"Q100050000\",\"Value\":{\"Id\":\"" + exam.getString("Id") + "\"}}";
        QRCodeReaderView.OnQRCodeReadListener reader = ReflectionHelpers.getField(scan.findViewById(R.id.qr), "listener");
        reader.onQRCodeRead(Base64.encodeToString(code.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), new PointF[0]);
        QrCodeHandler.handleScanResult(list, shadowOf(scan).getResultIntent());
        ExamSupport.idle(20);
        assertEquals("扫码入场考试", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ExamSupport.confirm();

        ExamSupport.next(ExamMainActivity.class);
        assertTrue(ExamSupport.texts(ExamSupport.next(ExamMainV2Activity.class).getWindow().getDecorView()).contains("1.扫码入场考试"));
        assertTrue(exam.getString("ExecutorDescription").endsWith("、王店长"));
    }
}

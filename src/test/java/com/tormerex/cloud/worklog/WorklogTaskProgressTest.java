package com.tormerex.cloud.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: a subtask's checker (张总, the parent task's creator; 赵小二 its duty person) sets it done, then accepts it. */
@RunWith(RobolectricTestRunner.class)
public class WorklogTaskProgressTest {

    @BeforeClass
    public static void server() throws Exception {
        WorklogSupport.server();
    }

    @Before
    public void logIn() throws Exception {
        WorklogSupport.logIn();
    }

    @After
    public void logOut() {
        WorklogSupport.logOut();
    }

    @Test
    public void reportsASubtaskDoneAndAcceptsIt() throws Exception {
        WorklogTaskDetailActivity detail = WorklogSupport.openTask("\"Content\": \"整理货架\", \"CreatorId\": \"a0000000-0000-0000-0000-000000000002\","
                + " \"Progress\": 40, \"Level\": 1, \"ParentId\": \"p1\", \"Rate\": 50, \"DutyIds\": [\"a0000000-0000-0000-0000-000000000004\"]");
        JSONObject row = WorklogSupport.state.find("worklogtasks", "Content", "整理货架");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.updateProgressView).getVisibility());
        detail.findViewById(R.id.updateProgressView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(100);
        dialog.findViewById(R.id.submitView).performClick();
        WorklogSupport.idle(10);
        assertEquals(1, row.getIntValue("Status"));
        assertEquals(100, row.getIntValue("Progress"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rightLayout).getVisibility());

        detail.findViewById(R.id.agreeView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorklogSupport.idle(10);
        assertEquals(3, row.getIntValue("Status"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.checkView).getVisibility());
        // the pass badge is light under its green checker and 合格 date, so they read
        android.graphics.drawable.Drawable badge = detail.findViewById(R.id.checkView).getBackground();
        assertTrue(badge instanceof GradientDrawable && Color.luminance(((GradientDrawable) badge).getColor().getDefaultColor()) > 0.8f);

        // opened again, the passed subtask shows its pass date and the day it reached 100 %
        WorklogTaskDetailActivity again = Robolectric.buildActivity(WorklogTaskDetailActivity.class, detail.getIntent()).setup().get();
        WorklogSupport.idle(10);
        assertEquals("合格 " + row.getString("PassTime").substring(0, 10).replace('-', '.'), ((TextView) again.findViewById(R.id.checkStatuView)).getText().toString());
        assertEquals("任务实际完成时间：" + row.getString("DoneTime").substring(0, 10).replace('-', '.'), ((TextView) again.findViewById(R.id.doneTimeView)).getText().toString());
    }
}

package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.instruction.activity.InstructionDetailActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.DayTimePicker;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Job 4, the deadline: the executor opens an instruction whose deadline was left to her (it is then looked at) and sets it. */
@RunWith(RobolectricTestRunner.class)
public class InstructionTimeTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    private static InstructionDetailActivity detail(String login, JSONObject row) throws Exception {
        StartSupport.logIn(login, "123456");
        InstructionDetailActivity detail = PartSupport.open(InstructionDetailActivity.class,
                AppIntents.createActionIntent("InstructionDetailActivity").putExtra("id", row.getString("Id")));
        PartSupport.idle(() -> PartSupport.texts(detail).contains("李经理"), 60);
        return detail;
    }

    /** The instruction's header above its discussion. */
    private static View header(InstructionDetailActivity detail) {
        ListView list = PartSupport.first(detail.findViewById(R.id.inputPanel), ListView.class);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void theExecutorSetsTheDeadlineLeftToHer() throws Exception {
        JSONObject row = InstructionListTest.given("更新门店价目表");
        InstructionDetailActivity executor = detail("13800000002", row);
        header(executor).findViewById(R.id.tv_end_time).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 18);
        tomorrow.set(Calendar.MINUTE, 0);
        ((DayTimePicker) time.findViewById(R.id.picker)).initWithFlag(tomorrow, true, null);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(() -> !row.getString("FinishTime").isEmpty(), 60);
        assertEquals(String.format("%tF 18:00:00", tomorrow), row.getString("FinishTime"));
        assertEquals(true, row.getBooleanValue("Looked"));
    }
}

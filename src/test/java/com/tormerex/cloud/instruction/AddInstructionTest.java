package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.instruction.activity.AddInstructionActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: from the list's "new" button 张总 writes an instruction, picks 李经理 and leaves the deadline to her; it is sent and listed, and her to-do tab counts it. */
@RunWith(RobolectricTestRunner.class)
public class AddInstructionTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void anInstructionIsSentToTheChosenExecutor() throws Exception {
        InstructionMainActivity home = PartSupport.menu("13800000001", "指令", "TempWork", InstructionMainActivity.class);
        home.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent toAdd = shadowOf(home).getNextStartedActivityForResult().intent;
        AddInstructionActivity add = PartSupport.open(AddInstructionActivity.class, toAdd);

        int before = PartSupport.state().table("instructions").size();
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(() -> false, 10);
        assertEquals("请输入指令内容、图片、录音或文件", ShadowToast.getTextOfLatestToast());
        assertEquals(before, PartSupport.state().table("instructions").size());

        ((EditText) add.findViewById(R.id.et_content)).setText("盘点五月库存");
        add.findViewById(R.id.ll_duty).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectUser", new SUser(PartSupport.MANAGER, "李经理", "")));
        add.findViewById(R.id.ll_time).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SwitchCompat) time.findViewById(R.id.switchCompat)).setChecked(true);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.getHeadBar().findViewById(R.id.rightView).performClick();

        shadowOf(home).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        PartSupport.idle(() -> PartSupport.state().find("instructions", "Content", "盘点五月库存") != null, 80);
        JSONObject row = PartSupport.state().find("instructions", "Content", "盘点五月库存");
        assertNotNull(row);
        assertEquals(PartSupport.MANAGER, row.getString("ExecutorId"));
        assertEquals("", row.getString("FinishTime"));
        assertTrue(PartSupport.texts(PartSupport.first(home.findViewById(R.id.viewPager), ListView.class)).contains("盘点五月库存"));

        // 李经理 is told of it: the server's push counts it on her to-do tab
        PartSupport.logOut();
        InstructionMainActivity hers = PartSupport.menu("13800000002", "指令", "TempWork", InstructionMainActivity.class);
        TextView pending = hers.findViewById(R.id.dotView);
        PartSupport.idle(() -> pending.getVisibility() == View.VISIBLE, 80);
        assertEquals("1", pending.getText().toString());
    }
}

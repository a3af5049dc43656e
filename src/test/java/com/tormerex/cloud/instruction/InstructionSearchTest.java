package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.module.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionSearchActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 2: the list's search button finds instructions by a word of their content; the creator deletes a found one. */
@RunWith(RobolectricTestRunner.class)
public class InstructionSearchTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aSearchFindsByContentAndDeletes() throws Exception {
        JSONObject row = InstructionListTest.given("检查冷库温度记录");
        InstructionMainActivity home = PartSupport.menu("13800000001", "指令", "TempWork", InstructionMainActivity.class);
        home.getHeadBar().findViewById(R.id.right2View).performClick();
        InstructionSearchActivity search = PartSupport.next(home, InstructionSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchInputView)).setText("冷库");
        search.findViewById(R.id.searchCommitView).performClick();
        ListView list = search.findViewById(R.id.listView);
        PartSupport.idle(() -> PartSupport.texts(list).contains("检查冷库温度记录"), 60);
        List<String> shown = PartSupport.texts(list);
        assertTrue(shown.toString(), shown.contains("检查冷库温度记录") && !shown.contains("审核二季度新品试吃方案。"));

        int at = 0;
        while (!(list.getItemAtPosition(at) instanceof Instruction)) {
            at++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(() -> !PartSupport.texts(list).contains("检查冷库温度记录"), 60);
        assertFalse(PartSupport.texts(list).contains("检查冷库温度记录"));
        assertNull(PartSupport.state().find("instructions", "Id", row.getString("Id")));
    }
}

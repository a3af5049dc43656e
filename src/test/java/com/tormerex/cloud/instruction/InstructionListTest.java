package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.module.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the instruction list (menu 指令) shows my pending instructions; its creator deletes one by a long press. */
@RunWith(RobolectricTestRunner.class)
public class InstructionListTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** Stores an instruction 张总 gave 李经理. */
    static JSONObject given(String content) {
        return PartSupport.state().insert("instructions", JSON.parseObject("{\"CreatorId\":\"" + PartSupport.BOSS
                + "\",\"ExecutorId\":\"" + PartSupport.MANAGER + "\",\"HelperIds\":[],\"CCUserIds\":[],\"Content\":\"" + content
                + "\",\"CreateTime\":\"2025-05-01 09:00:00\",\"FinishTime\":\"\",\"Finished\":0,\"RatingStatus\":0,\"RelationType\":0}"));
    }

    @Test
    public void theCreatorDeletesAPendingInstruction() throws Exception {
        JSONObject row = given("清洗空调滤网");
        InstructionMainActivity home = PartSupport.menu("13800000001", "指令", "TempWork", InstructionMainActivity.class);
        ListView list = PartSupport.first(home.findViewById(R.id.viewPager), ListView.class);
        assertTrue(PartSupport.idle(() -> PartSupport.texts(list).contains("清洗空调滤网"), 60));
        int at = 0;
        while (!(list.getItemAtPosition(at) instanceof Instruction) || !"清洗空调滤网".equals(((Instruction) list.getItemAtPosition(at)).Content)) {
            at++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(() -> !PartSupport.texts(list).contains("清洗空调滤网"), 60);
        assertFalse(PartSupport.texts(list).contains("清洗空调滤网"));
        assertNull(PartSupport.state().find("instructions", "Id", row.getString("Id")));
        // none copied to 张总: the list's room reads the filter's empty words, within the window
        home.findViewById(R.id.copyCheckLayout).performClick();
        PartSupport.idle(() -> PartSupport.find(home.findViewById(R.id.viewPager), "没有抄送我的指令!") != null, 60);
        TextView none = PartSupport.find(home.findViewById(R.id.viewPager), "没有抄送我的指令!");
        assertTrue(JobSupport.inWindow(none));
    }

    /** The screen is turned (rebuilt with its pages); a filter then still reloads the pending page. */
    @Test
    public void aFilterWorksAfterTheScreenIsTurned() throws Exception {
        given("检查消防通道");
        InstructionMainActivity home = PartSupport.menu("13800000001", "指令", "TempWork", InstructionMainActivity.class);
        ActivityController<InstructionMainActivity> turned = Robolectric.buildActivity(InstructionMainActivity.class, home.getIntent()).setup().recreate();
        try {
            turned.get().findViewById(R.id.allCheckLayout).performClick();
            ListView list = PartSupport.first(turned.get().findViewById(R.id.viewPager), ListView.class);
            assertTrue(PartSupport.idle(() -> PartSupport.texts(list).contains("检查消防通道"), 60));
        } finally {
            turned.pause().stop().destroy();
        }
    }
}

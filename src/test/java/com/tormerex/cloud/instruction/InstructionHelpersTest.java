package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.instruction.activity.InstructionDetailActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionMemberActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4, co-organizers: from the instruction's header the creator adds 王店长 as a helper. */
@RunWith(RobolectricTestRunner.class)
public class InstructionHelpersTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theCreatorAddsAHelper() throws Exception {
        JSONObject row = InstructionListTest.given("盘点饮料库存");
        StartSupport.logIn("13800000001", "123456");
        InstructionDetailActivity detail = PartSupport.open(InstructionDetailActivity.class,
                AppIntents.createActionIntent("InstructionDetailActivity").putExtra("id", row.getString("Id")));
        ListView list = PartSupport.first(detail.findViewById(R.id.inputPanel), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(list).contains("李经理"), 60);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_assist).performClick();
        InstructionMemberActivity helpers = PartSupport.next(detail, InstructionMemberActivity.class);
        GridView grid = helpers.findViewById(R.id.gv_assist);
        PartSupport.idle(() -> PartSupport.texts(grid).contains("添加"), 60);
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).findViewById(R.id.iv_assist_head).performClick();
        Intent choose = shadowOf(helpers).getNextStartedActivityForResult().intent;
        shadowOf(helpers).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("selectUsers",
                new ArrayList<>(List.of(new SUser("a0000000-0000-0000-0000-000000000003", "王店长", "")))));
        PartSupport.idle(() -> PartSupport.texts(grid).contains("王店长"), 60);
        assertTrue(PartSupport.texts(grid).contains("王店长"));
        assertTrue(row.getJSONArray("HelperIds").contains("a0000000-0000-0000-0000-000000000003"));
    }

    /** The creator taps the executor's head, who has not looked yet, and reminds her by SMS. */
    @Test
    public void theCreatorRemindsTheExecutorBySms() throws Exception {
        JSONObject row = InstructionListTest.given("补齐员工健康证");
        StartSupport.logIn("13800000001", "123456");
        InstructionDetailActivity detail = PartSupport.open(InstructionDetailActivity.class,
                AppIntents.createActionIntent("InstructionDetailActivity").putExtra("id", row.getString("Id")));
        ListView list = PartSupport.first(detail.findViewById(R.id.inputPanel), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(list).contains("李经理"), 60);
        detail.findViewById(R.id.iv_to).performClick();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        assertTrue(PartSupport.idle(() -> !PartSupport.state().where("shortMessages", "BusinessId", row.getString("Id")).isEmpty(), 60));
    }
}

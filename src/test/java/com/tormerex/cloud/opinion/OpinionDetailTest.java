package com.tormerex.cloud.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.instruction.PartSupport;
import com.tormerex.cloud.module.instruction.activity.AddInstructionActivity;
import com.tormerex.cloud.module.instruction.list.InstructionListFragment;
import com.tormerex.cloud.module.opinion.activity.OpinionDetailActivity;
import com.tormerex.cloud.module.opinion.activity.OpinionMainActivity;
import com.tormerex.cloud.module.opinion.activity.OpinionPagerActivity;
import com.tormerex.cloud.module.opinion.focus.OpinionListFragment;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 7: a bad review's detail: a reply is sent and shown, and the review is forwarded to an instruction for 李经理, which 问题跟踪 lists and counts. */
@RunWith(RobolectricTestRunner.class)
public class OpinionDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        Reviews.clear();
        PartSupport.logOut();
    }

    @Test
    public void aReviewIsAnsweredAndForwardedToAnInstruction() throws Exception {
        JSONObject review = Reviews.add(Reviews.STORE2, 2, "汤是凉的");
        OpinionPagerActivity pager = Reviews.pager(R.id.negativeLayout);
        ListView bad = PartSupport.first(Reviews.page(pager, OpinionListFragment.class, 2), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(bad).contains("汤是凉的"), 60);
        int at = 0;
        while (!PartSupport.texts(bad.getAdapter().getView(at, null, bad)).contains("汤是凉的")) {
            at++;
        }
        bad.performItemClick(null, at, at);
        OpinionDetailActivity detail = PartSupport.next(pager, OpinionDetailActivity.class);
        PartSupport.idle(() -> PartSupport.texts(detail).contains("王先生 (A3)"), 60);
        assertEquals(List.of("标记"), JobSupport.words(detail.getWindow().getDecorView(), R.id.markView));
        detail.findViewById(R.id.markView).performClick();
        PartSupport.idle(() -> detail.findViewById(R.id.markView).isSelected(), 60);
        assertEquals(List.of("取消标记"), JobSupport.words(detail.getWindow().getDecorView(), R.id.markView));

        detail.findViewById(R.id.replyView).performClick();
        ((EditText) detail.findViewById(R.id.replyInputView)).setText("已安排门店重新加热，向您致歉");
        detail.findViewById(R.id.replySendView).performClick();
        PartSupport.idle(() -> !review.getJSONArray("Comments").isEmpty(), 60);
        assertEquals("已安排门店重新加热，向您致歉", review.getJSONArray("Comments").getJSONObject(0).getString("Content"));
        PartSupport.idle(() -> PartSupport.texts(detail).toString().contains("已安排门店重新加热"), 20);
        assertTrue(PartSupport.texts(detail).toString().contains("已安排门店重新加热"));

        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AddInstructionActivity add = PartSupport.next(detail, AddInstructionActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("跟进汤品出餐温度");
        add.findViewById(R.id.ll_duty).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectUser", new SUser(PartSupport.MANAGER, "李经理", "")));
        add.findViewById(R.id.ll_time).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SwitchCompat) time.findViewById(R.id.switchCompat)).setChecked(true);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(() -> PartSupport.state().find("instructions", "Content", "跟进汤品出餐温度") != null, 80);
        JSONObject instruction = PartSupport.state().find("instructions", "Content", "跟进汤品出餐温度");
        assertNotNull(instruction);
        assertEquals(1, instruction.getIntValue("RelationType"));
        assertEquals(review.getString("Id"), instruction.getString("RelationId"));

        // 问题跟踪 of the home lists this month's instructions sent from reviews, as many as the home counts: not 张总's others
        OpinionMainActivity home = PartSupport.menu("13800000001", "意见反馈", "Opinion", OpinionMainActivity.class);
        TextView positive = home.findViewById(R.id.positiveInfo);
        PartSupport.idle(() -> positive.getText().length() > 0, 60);
        home.findViewById(R.id.problemLayout).performClick();
        OpinionPagerActivity problems = PartSupport.next(home, OpinionPagerActivity.class);
        ListView tracked = PartSupport.first(Reviews.page(problems, InstructionListFragment.class, 0), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(tracked).contains("跟进汤品出餐温度"), 60);
        assertFalse(PartSupport.texts(tracked).contains("审核二季度新品试吃方案"));
        int shown = 0;
        for (int i = 0; i < tracked.getAdapter().getCount(); i++) {
            shown += tracked.getItemAtPosition(i) instanceof Instruction ? 1 : 0;
        }
        assertEquals("共" + shown + "条记录", ((TextView) problems.getHeadBar().findViewById(R.id.title2View)).getText().toString());
    }

    @Test
    public void aDoubleTapOnMarkLeavesTheReviewMarked() throws Exception {
        JSONObject review = Reviews.add(Reviews.STORE2, 2, "菜上得慢");
        OpinionPagerActivity pager = Reviews.pager(R.id.negativeLayout);
        ListView bad = PartSupport.first(Reviews.page(pager, OpinionListFragment.class, 2), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(bad).contains("菜上得慢"), 60);
        bad.performItemClick(null, 0, 0);
        OpinionDetailActivity detail = PartSupport.next(pager, OpinionDetailActivity.class);
        PartSupport.idle(() -> PartSupport.texts(detail).contains("王先生 (A3)"), 60);
        // tapped twice before the first answer: both ask to mark
        detail.findViewById(R.id.markView).performClick();
        detail.findViewById(R.id.markView).performClick();
        JobSupport.idle(30);
        assertEquals(1, review.getJSONArray("MarkedBy").size());
        assertEquals(List.of("取消标记"), JobSupport.words(detail.getWindow().getDecorView(), R.id.markView));
    }
}

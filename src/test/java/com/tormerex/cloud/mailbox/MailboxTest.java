package com.tormerex.cloud.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.instruction.activity.AddInstructionActivity;
import com.tormerex.cloud.module.mailbox.activity.AddMailboxActivity;
import com.tormerex.cloud.module.mailbox.activity.MailboxDetailActivity;
import com.tormerex.cloud.module.mailbox.activity.MailboxListActivity;
import com.tormerex.cloud.module.mailbox.activity.ReplyMailboxActivity;
import com.tormerex.cloud.module.training.activity.ComplaintListActivity;
import com.tormerex.cloud.module.training.activity.TrainingApprenticeActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The general manager's mailbox: the letters with their unread marks, writing a letter, reading and answering one. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
    static final String ZHANG = "a0000000-0000-0000-0000-000000000001", ZHAO = "a0000000-0000-0000-0000-000000000004";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    static JSONObject letter(String content) throws Exception {
        JSONObject letter = new JSONObject();
        letter.put("Type", 1);
        letter.put("CreatorId", ZHAO);
        letter.put("Content", content);
        letter.put("CreateTime", State.now());
        letter.put("ReadBy", new JSONArray());
        letter.put("Replys", new JSONArray());
        return PartSupport.state().insert("mailbox", letter);
    }

    @Test
    public void theLettersShowAndTheirUnreadMarksClear() throws Exception {
        JSONObject letter = letter("员工休息室空调需要维修。");
        PartSupport.logIn("13800000001");
        MailboxListActivity list = PartSupport.openMenu("Mailbox", MailboxListActivity.class);
        ListView suggestions = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(suggestions).contains("员工休息室空调需要维修。"));

        list.findViewById(R.id.tv_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(15);
        assertEquals("清除红点成功", ShadowToast.getTextOfLatestToast());
        assertTrue(letter.getJSONArray("ReadBy").contains(ZHANG));
    }

    @Test
    public void aComplaintToTheManagerIsSentAnonymously() throws Exception {
        PartSupport.logIn("13800000004");
        Intent mine = new Intent(Robolectric.buildActivity(Activity.class).get(), MailboxListActivity.class).putExtra("showCreate", true);
        MailboxListActivity list = PartSupport.open(MailboxListActivity.class, mine);
        list.getHeadBar().findViewById(R.id.rightView).performClick();
        AddMailboxActivity add = PartSupport.next(list, AddMailboxActivity.class);
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("您未发表想法，不能提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((TextView) add.findViewById(R.id.et_content)).setText("仓库夜班没有热水。");
        ((RadioGroup) add.findViewById(R.id.rg)).check(R.id.rb_right);
        ((SwitchCompat) add.findViewById(R.id.switchCompat)).setChecked(true);
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(add.isFinishing());
        PartSupport.idle(40);
        JSONObject sent = PartSupport.state().find("mailbox", "Content", "仓库夜班没有热水。");
        assertEquals(2, sent.getIntValue("Type"));
        assertTrue(sent.getBooleanValue("Anonymous"));
    }

    @Test
    public void aLetterIsReadAnsweredAndTurnedIntoAnInstruction() throws Exception {
        JSONObject letter = letter("建议周末增加一名收银员。");
        PartSupport.logIn("13800000001");
        MailboxListActivity list = PartSupport.openMenu("Mailbox", MailboxListActivity.class);
        ListView suggestions = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < suggestions.getCount(); i++) {
            if (PartSupport.texts(suggestions.getAdapter().getView(i, null, suggestions)).contains("建议周末增加一名收银员。")) {
                View item = suggestions.getAdapter().getView(i, null, suggestions);
                while (!item.hasOnClickListeners() && item instanceof ViewGroup) {
                    item = ((ViewGroup) item).getChildAt(0);
                }
                item.performClick();
            }
        }
        Intent toDetail = PartSupport.started(list, MailboxDetailActivity.class);
        MailboxDetailActivity detail = PartSupport.open(MailboxDetailActivity.class, toDetail);
        assertEquals("建议周末增加一名收银员。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(letter.getJSONArray("ReadBy").contains(ZHANG));

        detail.findViewById(R.id.tv_reply).performClick();
        Intent toReply = PartSupport.started(detail, ReplyMailboxActivity.class);
        ReplyMailboxActivity reply = PartSupport.open(ReplyMailboxActivity.class, toReply);
        ((TextView) reply.findViewById(R.id.et_content)).setText("已安排，下周起执行。");
        reply.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(15);
        assertEquals("已安排，下周起执行。", letter.getJSONArray("Replys").getJSONObject(0).getString("Content"));
        shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertEquals("回复　1", ((TextView) detail.findViewById(R.id.replyCount)).getText().toString());

        detail.getHeadBar().findViewById(R.id.rightView).performClick();
        Intent toInstruction = PartSupport.started(detail, AddInstructionActivity.class);
        assertEquals("建议周末增加一名收银员。", toInstruction.getStringExtra("content"));
    }

    /** The apprentice opens a letter about a training from its complaint list: the detail is fetched by its id and marked read. */
    @Test
    public void aTrainingLetterOpensFromTheComplaintList() throws Exception {
        JSONObject task = PartSupport.state().insert("trainingTasks", JSONObject.parseObject("{\"Name\":\"咖啡拉花\",\"TrainingName\":\"带教咖啡拉花\"}"));
        JSONObject letter = letter("拉花考核时间太短。");
        letter.put("Type", 2);
        letter.put("TaskId", task.getString("Id"));
        PartSupport.logIn("13800000004");
        TrainingMainActivity home = PartSupport.openMenu("Training", TrainingMainActivity.class);
        home.findViewById(R.id.apprenticeView).performClick();
        TrainingApprenticeActivity apprentice = PartSupport.next(home, TrainingApprenticeActivity.class);
        apprentice.findViewById(R.id.complaintLayout).performClick();
        ComplaintListActivity complaints = PartSupport.next(apprentice, ComplaintListActivity.class);
        ListView rows = PartSupport.find(complaints.getWindow().getDecorView(), ListView.class);
        assertEquals("1.拉花考核时间太短。", PartSupport.texts(rows.getAdapter().getView(0, null, rows)).get(0));
        View row = rows.getAdapter().getView(0, null, rows);
        while (!row.hasOnClickListeners() && row instanceof ViewGroup) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        row.performClick();
        MailboxDetailActivity detail = PartSupport.next(complaints, MailboxDetailActivity.class);
        assertEquals("拉花考核时间太短。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(letter.getJSONArray("ReadBy").contains(ZHAO));
    }
}

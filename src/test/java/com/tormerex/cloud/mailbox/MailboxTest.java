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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.MoreActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.instruction.activity.AddInstructionActivity;
import com.tormerex.cloud.module.mailbox.activity.AddMailboxActivity;
import com.tormerex.cloud.module.mailbox.activity.MailboxDetailActivity;
import com.tormerex.cloud.module.mailbox.activity.MailboxListActivity;
import com.tormerex.cloud.module.mailbox.activity.ReplyMailboxActivity;
import com.tormerex.cloud.module.training.activity.ComplaintListActivity;
import com.tormerex.cloud.module.training.activity.TrainingApprenticeActivity;
import com.tormerex.cloud.module.training.activity.TrainingMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The general manager's mailbox: the letters with their unread marks, writing a letter, reading and answering one. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
    static final String ZHANG = "a0000000-0000-0000-0000-000000000001", ZHAO = "a0000000-0000-0000-0000-000000000004";
    private View tile;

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

    /** The screen shown when, logged in as phone, the user taps 总经理信箱 in the main screen's 更多; tile is its menu tile. */
    private MailboxListActivity openFromMore(String phone) throws Exception {
        PartSupport.logIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PartSupport.idle(30);
        GridView grid = PartSupport.find(main.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            if ("更多".equals(((Menu) grid.getItemAtPosition(i)).Name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        MoreActivity more = PartSupport.next(main, MoreActivity.class);
        RecyclerView menus = more.findViewById(R.id.recyclerView1);
        for (int i = 0; i < menus.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = menus.getAdapter().createViewHolder(menus, menus.getAdapter().getItemViewType(i));
            menus.getAdapter().bindViewHolder(holder, i);
            if (PartSupport.texts(holder.itemView).contains("总经理信箱")) {
                tile = holder.itemView;
            }
        }
        tile.performClick();
        return PartSupport.next(more, MailboxListActivity.class);
    }

    @Test
    public void theLettersShowAndTheirUnreadMarksClear() throws Exception {
        JSONObject letter = letter("员工休息室空调需要维修。");
        MailboxListActivity list = openFromMore("13800000001");
        ListView suggestions = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(suggestions).contains("员工休息室空调需要维修。"));

        list.findViewById(R.id.tv_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(15);
        assertEquals("清除红点成功", ShadowToast.getTextOfLatestToast());
        assertTrue(letter.getJSONArray("ReadBy").contains(ZHANG));
    }

    /** 赵小二 writes from 更多 (his own letters, with 创建); 张总, the company's admin, has its red dot, reads it among all and answers it. */
    @Test
    public void aStaffLetterFromTheMenuIsReadAndAnsweredByTheHead() throws Exception {
        letter("收银台的打印机经常卡纸。").put("CreatorId", "a0000000-0000-0000-0000-000000000005");
        MailboxListActivity mine = openFromMore("13800000004");
        TextView create = mine.getHeadBar().findViewById(R.id.rightView);
        assertEquals("创建", create.getText().toString());
        create.performClick();
        AddMailboxActivity add = PartSupport.next(mine, AddMailboxActivity.class);
        assertEquals("添加图片", ((com.tormerex.cloud.view.WordImageView) add.findViewById(R.id.contentPic)).getText().toString());
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("您未发表想法，不能提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((TextView) add.findViewById(R.id.et_content)).setText("建议周末增加一名收银员。");
        ((SwitchCompat) add.findViewById(R.id.switchCompat)).setChecked(true);
        // with a picture of the queue from the album
        File photo = StartSupport.picture(add, "queue.png");
        add.findViewById(R.id.contentPic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(add).receiveResult(PartSupport.started(add, MediaProvideActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        // the grid shows the picture alone; the tile after it reads 添加图片 and offers 拍照/相册 again
        ViewGroup tiles = (ViewGroup) ((ViewGroup) add.findViewById(R.id.gridview)).getChildAt(0);
        assertEquals(List.of(""), JobSupport.words(tiles.getChildAt(0), R.id.imageView));
        assertEquals(List.of("添加图片"), JobSupport.words(tiles.getChildAt(2), R.id.imageView));
        tiles.getChildAt(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(add.isFinishing());
        PartSupport.idle(40);
        State state = PartSupport.state();
        StartSupport.idleUntil(() -> state.find("mailbox", "Content", "建议周末增加一名收银员。") != null);
        JSONObject letter = state.find("mailbox", "Content", "建议周末增加一名收银员。");
        assertEquals(1, letter.getIntValue("Type"));
        assertTrue(letter.getBooleanValue("Anonymous"));
        List<String> shown = PartSupport.texts(PartSupport.find(mine.getWindow().getDecorView(), ListView.class));
        assertTrue(shown.toString(), shown.contains("建议周末增加一名收银员。") && !shown.contains("收银台的打印机经常卡纸。"));
        PartSupport.logOut();

        MailboxListActivity list = openFromMore("13800000001");
        assertEquals(View.VISIBLE, tile.findViewById(R.id.view_remind).getVisibility());
        assertFalse(list.getHeadBar().findViewById(R.id.rightView).isShown());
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
        // the picture shows, from its address on the server
        ImageGridView picture = detail.findViewById(R.id.sgv_img);
        String url = (String) picture.getAdapter().getItem(0);
        StartSupport.servesItsUpload(url);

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

        // 赵小二, who wrote unnamed, answers in turn unnamed: his form offers no 匿名
        PartSupport.logOut();
        MailboxListActivity his = openFromMore("13800000004");
        assertTrue(JobSupport.tap(his.getWindow().getDecorView(), "建议周末增加一名收银员。"));
        MailboxDetailActivity own = PartSupport.next(his, MailboxDetailActivity.class);
        JobSupport.touch(own.findViewById(R.id.tv_reply));
        ReplyMailboxActivity answer = PartSupport.next(own, ReplyMailboxActivity.class);
        assertFalse(answer.findViewById(R.id.switchCompat).isShown());
        ((TextView) answer.findViewById(R.id.et_content)).setText("谢谢，辛苦了。");
        JobSupport.touch(answer.getHeadBar().findViewById(R.id.rightView));
        PartSupport.idle(15);
        assertEquals("总经理", letter.getJSONArray("Replys").getJSONObject(1).getString("ReplyerName"));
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

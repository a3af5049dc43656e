package com.tormerex.cloud.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.notice.activity.NoticeCreateActivity;
import com.tormerex.cloud.module.notice.activity.NoticeDetailActivity;
import com.tormerex.cloud.module.notice.activity.NoticeListActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Notices: the list (delete by the sender) and creating one for chosen colleagues, with a picture and a disk file: the list, opened again, marks the attachment; the colleagues see it as new. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    static final String WANG = "a0000000-0000-0000-0000-000000000003", ZHAO = "a0000000-0000-0000-0000-000000000004";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void theSenderDeletesANoticeFromTheList() throws Exception {
        JSONObject notice = new JSONObject();
        notice.put("Title", "仓库消防演练");
        notice.put("Content", "周三下午三点仓库消防演练。");
        notice.put("CreatorId", WANG);
        notice.put("SendTime", State.now());
        notice.put("NoticeType", 1);
        notice.put("ReceiverIds", new JSONArray(new ArrayList<>(List.of(ZHAO))));
        notice.put("ReadBy", new JSONArray());
        notice.put("Replies", new JSONArray());
        PartSupport.state().insert("notice", notice);
        PartSupport.logIn("13800000003");
        NoticeListActivity list = PartSupport.openMenu("Notice", NoticeListActivity.class);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(rows).contains("仓库消防演练"));

        int at = position(rows, "仓库消防演练");
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, at);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(15);
        assertNull(PartSupport.state().find("notice", "Title", "仓库消防演练"));
        assertFalse(PartSupport.texts(rows).contains("仓库消防演练"));
    }

    /** The sender opens a notice, edits its title and publishes it again: the notice now holds the new title. */
    @Test
    public void theSenderEditsANotice() throws Exception {
        NoticeReadTest.send("月度例会", "周五上午十点例会。");
        PartSupport.logIn("13800000003");
        NoticeListActivity list = PartSupport.openMenu("Notice", NoticeListActivity.class);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        int at = position(rows, "月度例会");
        rows.getOnItemClickListener().onItemClick(rows, null, at, at);
        NoticeDetailActivity detail = PartSupport.next(list, NoticeDetailActivity.class);
        TextView edit = detail.getHeadBar().findViewById(R.id.rightView);
        assertEquals("修改", edit.getText().toString());
        edit.performClick();
        NoticeCreateActivity create = PartSupport.next(detail, NoticeCreateActivity.class);
        assertEquals("月度例会", ((TextView) create.findViewById(R.id.et_title)).getText().toString());
        ((TextView) create.findViewById(R.id.et_title)).setText("月度例会改期");
        create.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(create.isFinishing());
        PartSupport.idle(40);
        JSONObject notice = PartSupport.state().find("notice", "Content", "周五上午十点例会。");
        assertEquals("月度例会改期", notice.getString("Title"));
        assertEquals(List.of(ZHAO, NoticeReadTest.LI), notice.getJSONArray("ReceiverIds"));
    }

    static int position(ListView rows, String title) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (PartSupport.texts(rows.getAdapter().getView(i, null, rows)).contains(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aNoticeIsCreatedForTheChosenColleagues() throws Exception {
        PartSupport.logIn("13800000003");
        NoticeListActivity list = PartSupport.openMenu("Notice", NoticeListActivity.class);
        list.getHeadBar().findViewById(R.id.rightView).performClick();
        NoticeCreateActivity create = PartSupport.next(list, NoticeCreateActivity.class);
        ((TextView) create.findViewById(R.id.et_title)).setText("盘点安排");
        ((TextView) create.findViewById(R.id.et_content)).setText("本月30日晚闭店后盘点。");
        create.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请选择发布范围", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        create.findViewById(R.id.tv_range).performClick();
        Intent chooser = shadowOf(create).getNextStartedActivityForResult().intent;
        ArrayList<SUser> users = new ArrayList<>(List.of(new SUser(ZHAO, "赵小二", "")));
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectUsers", users));
        File photo = new File(create.getCacheDir(), "stock.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create.findViewById(R.id.addImage).performClick();
        com.tormerex.cloud.feed.PartSupport.answer(create, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        JSONObject sheet = PartSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + WANG
                + "\",\"ParentId\":\"\",\"ModelType\":0,\"name\":\"盘点表\",\"extension\":\".xlsx\",\"size\":20,\"sourcePath\":\"/example-bucket/cloud/stock.xlsx\"}"));
        CloudFile file = new CloudFile();
        file.Id = sheet.getString("Id");
        file.name = "盘点表";
        file.extension = ".xlsx";
        create.findViewById(R.id.addFile).performClick();
        com.tormerex.cloud.feed.PartSupport.answer(create, CloudFileListActivity.class, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(file))));
        create.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(create.isFinishing());
        State held = PartSupport.state();
        StartSupport.idleUntil(() -> held.find("notice", "Title", "盘点安排") != null);
        JSONObject sent = PartSupport.state().find("notice", "Title", "盘点安排");
        assertTrue(sent.getJSONArray("ReceiverIds").contains(ZHAO));
        assertEquals("本月30日晚闭店后盘点。", sent.getString("Content"));
        assertEquals(List.of(sheet.getString("Id")), sent.getJSONArray("CloudDiskIds"));
        assertEquals(1, sent.getJSONArray("Pics").size());

        MenuEntry.openMenu(RuntimeEnvironment.getApplication(), new Menu("通知", "Notice"));
        NoticeListActivity received = PartSupport.open(NoticeListActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView rows = PartSupport.find(received.getWindow().getDecorView(), ListView.class);
        View row = rows.getAdapter().getView(position(rows, "盘点安排"), null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_file).getVisibility());

        // 赵小二 is told of it: the server's push marks it new on his list
        PartSupport.logOut();
        PartSupport.logIn("13800000004");
        MenuEntry.openMenu(RuntimeEnvironment.getApplication(), new Menu("通知", "Notice"));
        NoticeListActivity hisList = PartSupport.open(NoticeListActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView his = PartSupport.find(hisList.getWindow().getDecorView(), ListView.class);
        StartSupport.idleUntil(() -> isNew(his, "盘点安排"));
        assertTrue(isNew(his, "盘点安排"));
    }

    /** Whether the row of the notice with this title shows the new mark. */
    private static boolean isNew(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (PartSupport.texts(row).contains(title)) {
                return row.findViewById(R.id.v_new).getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }
}

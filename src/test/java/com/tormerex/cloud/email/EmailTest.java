package com.tormerex.cloud.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.email.activity.EmailDetailActivity;
import com.tormerex.cloud.module.email.activity.EmailListActivity;
import com.tormerex.cloud.module.email.activity.EmailMainActivity;
import com.tormerex.cloud.module.email.activity.EmailSearchActivity;
import com.tormerex.cloud.module.email.activity.EmailWriteActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The company mailbox: folders with counts, a folder's list and its search, reading, replying and sending a mail. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    static final String ZHANG = "a0000000-0000-0000-0000-000000000001", WANG = "a0000000-0000-0000-0000-000000000003";

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** A mail from 张总 to the user, read by the users in readBy. */
    static JSONObject mail(String to, String title, String... readBy) throws Exception {
        return mailFrom(ZHANG, to, title, readBy);
    }

    static JSONObject mailFrom(String from, String to, String title, String... readBy) throws Exception {
        JSONObject mail = new JSONObject();
        mail.put("SenderId", from);
        mail.put("ReceiverIds", new JSONArray(new ArrayList<>(List.of(to))));
        mail.put("CcIds", new JSONArray());
        mail.put("Title", title);
        mail.put("Content", title + "，请查收。");
        mail.put("Date", State.now());
        mail.put("ReadBy", new JSONArray(new ArrayList<>(List.of((Object[]) readBy))));
        mail.put("DeletedBy", new JSONArray());
        return PartSupport.state().insert("emails", mail);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theMailboxShowsEachFoldersCounts() throws Exception {
        String me = "a0000000-0000-0000-0000-000000000004";
        mail(me, "排班表");
        mail(me, "培训安排", me);
        PartSupport.logIn("13800000004");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        assertEquals("1/2", ((TextView) main.findViewById(R.id.receivedInfo)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.draftInfo)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.newView).getVisibility());
    }

    @Test
    public void aFoldersListMarksReadAndDeletes() throws Exception {
        String me = "a0000000-0000-0000-0000-000000000002";
        JSONObject mail = mail(me, "月底盘点");
        PartSupport.logIn("13800000002");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.receivedLayout).performClick();
        EmailListActivity list = PartSupport.next(main, EmailListActivity.class);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(rows).contains("月底盘点"));

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, indexOf(rows, mail.getString("Id")), 0);
        TextView mark = list.findViewById(R.id.leftOperate);
        assertEquals("标为已读", mark.getText().toString());
        mark.performClick();
        PartSupport.idle(15);
        assertTrue(mail.getJSONArray("ReadBy").contains(me));

        list.findViewById(R.id.rightOperate).performClick();
        confirm();
        PartSupport.idle(15);
        assertTrue(mail.getJSONArray("DeletedBy").contains(me));
        assertFalse(PartSupport.texts(rows).contains("月底盘点"));
    }

    @Test
    public void aFoldersSearchListsTheMailsWhoseSubjectOrSenderHoldsTheWord() throws Exception {
        String me = "a0000000-0000-0000-0000-000000000002";
        mail(me, "冷库温度记录");
        mailFrom(WANG, me, "新员工入职");
        PartSupport.logIn("13800000002");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.receivedLayout).performClick();
        EmailListActivity list = PartSupport.next(main, EmailListActivity.class);
        list.findViewById(R.id.searchView).performClick();
        EmailSearchActivity search = PartSupport.next(list, EmailSearchActivity.class);
        // a word of a subject, of a sender's name (王店长), of none
        String[][] searches = {{"温度", "冷库温度记录"}, {"店长", "新员工入职"}, {"工资"}};
        for (String[] word : searches) {
            assertEquals(List.of(word).subList(1, word.length), PartSupport.searched(search, word[0], List.of("冷库温度记录", "新员工入职")));
        }
    }

    @Test
    public void aReadMailIsAnsweredWithTheQuotedSubject() throws Exception {
        // from 李经理: the reply goes to the sender, whose inbox the main screen's tests count for 张总
        JSONObject mail = mailFrom("a0000000-0000-0000-0000-000000000002", WANG, "回复：转发：门店巡检");
        String qian = "a0000000-0000-0000-0000-000000000005";
        mail.getJSONArray("CcIds").add(qian);
        PartSupport.logIn("13800000003");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.receivedLayout).performClick();
        EmailListActivity list = PartSupport.next(main, EmailListActivity.class);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        assertTrue(PartSupport.texts(rows).contains("回复：转发：门店巡检"));
        int at = indexOf(rows, mail.getString("Id"));
        rows.performItemClick(null, at, at);
        EmailDetailActivity detail = PartSupport.next(list, EmailDetailActivity.class);
        assertTrue(PartSupport.texts(detail.findViewById(R.id.userInfoView)).get(0).contains("李经理"));
        assertTrue(mail.getJSONArray("ReadBy").contains(WANG));
        TextView details = detail.findViewById(R.id.showDetaileView);
        assertEquals("显示详情", details.getText().toString());
        details.performClick();
        assertTrue(detail.findViewById(R.id.userInfoView).isShown());

        detail.findViewById(R.id.replyView).performClick();
        EmailWriteActivity reply = PartSupport.next(detail, EmailWriteActivity.class);
        assertEquals("回复：转发：门店巡检", ((TextView) reply.findViewById(R.id.titleView)).getText().toString());
        assertEquals("李经理", ((TextView) reply.findViewById(R.id.toUserView)).getText().toString());
        assertEquals("钱小五", ((TextView) reply.findViewById(R.id.ccUserView)).getText().toString());
        ((TextView) reply.findViewById(R.id.contentView)).setText("已整改完毕。");
        reply.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(30);
        assertTrue(mail.getJSONArray("RepliedBy").contains(WANG));
        // the reply keeps the original's CC
        JSONObject sent = PartSupport.state().find("emails", "CoreId", mail.getString("Id"));
        assertTrue(sent.getJSONArray("CcIds").contains(qian));

        detail.findViewById(R.id.deleteView).performClick();
        confirm();
        PartSupport.idle(15);
        assertTrue(mail.getJSONArray("DeletedBy").contains(WANG));
        assertTrue(detail.isFinishing());
    }

    /** A mail's screen takes the next page of its folder from this app alone: its receiver of the list's next page is not exported. */
    @Test
    public void aMailTakesItsFoldersNextPageFromThisAppAlone() throws Exception {
        JSONObject mail = mail(WANG, "门店例会");
        PartSupport.logIn("13800000003");
        PartSupport.open(EmailDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EmailDetailActivity.class).putExtra("emailId", mail.getString("Id")));
        ShadowApplication.Wrapper nextPage = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("com.tormerex.dudu.action.ReceiveNextPageEmail")).findFirst().get();
        assertEquals(Context.RECEIVER_NOT_EXPORTED, nextPage.flags & Context.RECEIVER_NOT_EXPORTED);
    }

    private static int indexOf(ListView rows, String id) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof com.tormerex.cloud.bean.email.Email
                    && id.equals(((com.tormerex.cloud.bean.email.Email) rows.getItemAtPosition(i)).id)) {
                return i;
            }
        }
        return -1;
    }

    /** 赵小二 mails 李经理 a photo and a disk file; she reads both and forwards the mail to 王店长, whose 历史邮件 shows both. */
    @Test
    public void aWrittenMailReachesTheReceiversInbox() throws Exception {
        String li = "a0000000-0000-0000-0000-000000000002";
        PartSupport.logIn("13800000004");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.writeLayout).performClick();
        EmailWriteActivity write = PartSupport.next(main, EmailWriteActivity.class);
        ((TextView) write.findViewById(R.id.titleView)).setText("新品试吃");
        ((TextView) write.findViewById(R.id.contentView)).setText("周五下午新品试吃，请准时参加。");
        write.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());

        write.findViewById(R.id.toUserLayout).performClick();
        Intent chooser = shadowOf(write).getNextStartedActivityForResult().intent;
        ArrayList<SUser> users = new ArrayList<>(List.of(new SUser(li, "李经理", "")));
        shadowOf(write).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectUsers", users));
        assertEquals("李经理", ((TextView) write.findViewById(R.id.toUserView)).getText().toString());
        File photo = StartSupport.picture(write, "dish.png");
        write.findViewById(R.id.addImage).performClick();
        shadowOf(write).receiveResult(PartSupport.started(write, MediaProvideActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        CloudFile sheet = PartSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"a0000000-0000-0000-0000-000000000004\",\"ParentId\":\"\","
                + "\"ModelType\":0,\"name\":\"试吃名单\",\"extension\":\".xlsx\",\"size\":1,\"sourcePath\":\"/example-bucket/cloud/tasting.xlsx\"}")).toJavaObject(CloudFile.class);
        StartSupport.startServer().oss().put("example-bucket", "cloud/tasting.xlsx", "试吃名单的内容".getBytes("UTF-8"), null);
        write.findViewById(R.id.addFile).performClick();
        shadowOf(write).receiveResult(PartSupport.started(write, CloudFileListActivity.class), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(sheet))));
        write.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(write.isFinishing());
        PartSupport.idle(40);
        JSONObject sent = PartSupport.state().find("emails", "Title", "新品试吃");
        assertTrue(sent.getJSONArray("ReceiverIds").contains(li));
        assertTrue(sent.getString("Content").contains("周五下午新品试吃"));

        // the receiver's search finds it by a word of its text and shows that text; not by a word of its markup
        PartSupport.logOut();
        PartSupport.logIn("13800000002");
        main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.receivedLayout).performClick();
        EmailListActivity list = PartSupport.next(main, EmailListActivity.class);
        list.findViewById(R.id.searchView).performClick();
        EmailSearchActivity search = PartSupport.next(list, EmailSearchActivity.class);
        assertEquals(List.of("新品试吃"), PartSupport.searched(search, "准时", List.of("新品试吃")));
        List<String> row = PartSupport.texts(PartSupport.find(search.getWindow().getDecorView(), ListView.class));
        assertTrue(row.stream().anyMatch(text -> text.trim().equals("周五下午新品试吃，请准时参加。")));
        assertEquals(List.of(), PartSupport.searched(search, "font", List.of("新品试吃")));

        // the mail shows the photo and the file from their addresses on the stand-in, which give what was uploaded
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        int at = indexOf(rows, sent.getString("Id"));
        rows.performItemClick(null, at, at);
        EmailDetailActivity detail = PartSupport.next(list, EmailDetailActivity.class);
        String url = ((Image) ((ImageGridView) detail.findViewById(R.id.imageGridView)).getAdapter().getItem(0)).Url;
        Bitmap shown = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(url, "40x30", shown.getWidth() + "x" + shown.getHeight());
        assertTrue(JobSupport.tap(detail.findViewById(R.id.fileListView), "试吃名单.xlsx"));
        StartSupport.servesItsUpload(PartSupport.started(detail, CloudFileShowActivity.class).<CloudFile>getParcelableExtra("cloudFile").sourcePath);

        // she forwards it to 王店长: his 历史邮件 shows the earlier mail's photo and file, each giving what was uploaded
        detail.findViewById(R.id.forwardView).performClick();
        EmailWriteActivity forward = PartSupport.next(detail, EmailWriteActivity.class);
        forward.findViewById(R.id.toUserLayout).performClick();
        shadowOf(forward).receiveResult(shadowOf(forward).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectUsers", new ArrayList<>(List.of(new SUser(WANG, "王店长", "")))));
        forward.getHeadBar().findViewById(R.id.rightView).performClick();
        State state = PartSupport.state();
        StartSupport.idleUntil(() -> state.find("emails", "CoreId", sent.getString("Id")) != null);
        PartSupport.logOut();
        PartSupport.logIn("13800000003");
        EmailDetailActivity his = PartSupport.open(EmailDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EmailDetailActivity.class)
                .putExtra("emailId", state.find("emails", "CoreId", sent.getString("Id")).getString("Id")));
        View history = his.findViewById(R.id.historyEmailView);
        StartSupport.servesItsUpload(((Image) ((ImageGridView) history.findViewById(R.id.imageGridView)).getAdapter().getItem(0)).Url);
        assertTrue(JobSupport.tap(history.findViewById(R.id.fileListView), "试吃名单.xlsx"));
        StartSupport.servesItsUpload(PartSupport.started(his, CloudFileShowActivity.class).<CloudFile>getParcelableExtra("cloudFile").sourcePath);
    }

    @Test
    public void aSentDraftGoesToEachReceiverWithItsAttachmentOnce() throws Exception {
        String li = "a0000000-0000-0000-0000-000000000002", qian = "a0000000-0000-0000-0000-000000000005";
        JSONObject file = PartSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + WANG + "\",\"ParentId\":\"\","
                + "\"ModelType\":0,\"name\":\"陈列方案\",\"extension\":\".docx\",\"size\":1,\"sourcePath\":\"/example-bucket/cloud/display.docx\"}"));
        JSONObject draft = mailFrom(WANG, li, "陈列调整草稿");
        draft.put("Draft", true);
        draft.getJSONArray("ReceiverIds").add(qian);
        draft.put("Attachments", new JSONArray(List.of(file.getString("Id"))));
        PartSupport.logIn("13800000003");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.draftLayout).performClick();
        EmailListActivity list = PartSupport.next(main, EmailListActivity.class);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        int at = indexOf(rows, draft.getString("Id"));
        rows.performItemClick(null, at, at);
        EmailWriteActivity write = PartSupport.next(list, EmailWriteActivity.class);
        List<String> files = PartSupport.texts(write.findViewById(R.id.fileListView));
        assertEquals(files.toString(), 1, files.stream().filter("陈列方案.docx"::equals).count());
        write.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(40);
        JSONObject sent = PartSupport.state().find("emails", "Title", "陈列调整草稿");
        PartSupport.state().table("emails").remove(sent);
        PartSupport.state().table("cloudFiles").remove(file);
        assertFalse(sent.getBooleanValue("Draft"));
        assertEquals(List.of(li, qian), sent.getJSONArray("ReceiverIds"));
        assertEquals(List.of(file.getString("Id")), sent.getJSONArray("Attachments"));
    }

    @Test
    public void aSentDraftKeepsItsCc() throws Exception {
        String li = "a0000000-0000-0000-0000-000000000002", qian = "a0000000-0000-0000-0000-000000000005";
        JSONObject draft = mailFrom(WANG, li, "排班草稿");
        draft.put("Draft", true);
        draft.getJSONArray("CcIds").add(qian);
        PartSupport.logIn("13800000003");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.draftLayout).performClick();
        EmailListActivity list = PartSupport.next(main, EmailListActivity.class);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        int at = indexOf(rows, draft.getString("Id"));
        rows.performItemClick(null, at, at);
        EmailWriteActivity write = PartSupport.next(list, EmailWriteActivity.class);
        assertEquals("钱小五", ((TextView) write.findViewById(R.id.ccUserView)).getText().toString());
        write.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(40);
        JSONObject sent = PartSupport.state().find("emails", "Title", "排班草稿");
        PartSupport.state().table("emails").remove(sent);
        assertFalse(sent.getBooleanValue("Draft"));
        assertEquals(List.of(qian), sent.getJSONArray("CcIds"));
    }

    @Test
    public void aDraftNamesTheFirstThreeRecipientsAndTheirCount() throws Exception {
        JSONObject draft = mail(WANG, "促销方案草稿");
        draft.put("SenderId", WANG);
        draft.put("Draft", true);
        draft.put("ReceiverIds", new JSONArray(List.of(ZHANG, "a0000000-0000-0000-0000-000000000002",
                "a0000000-0000-0000-0000-000000000004", "a0000000-0000-0000-0000-000000000006")));
        PartSupport.logIn("13800000003");
        EmailMainActivity main = PartSupport.openMenu("KDEnterpriseMailView", EmailMainActivity.class);
        main.findViewById(R.id.draftLayout).performClick();
        EmailListActivity list = PartSupport.next(main, EmailListActivity.class);
        ListView rows = PartSupport.find(list.getWindow().getDecorView(), ListView.class);
        int at = indexOf(rows, draft.getString("Id"));
        rows.performItemClick(null, at, at);
        EmailWriteActivity write = PartSupport.next(list, EmailWriteActivity.class);
        assertEquals("张总,李经理,赵小二等4人", ((TextView) write.findViewById(R.id.toUserView)).getText().toString());
        assertEquals("促销方案草稿", ((TextView) write.findViewById(R.id.titleView)).getText().toString());
    }
}

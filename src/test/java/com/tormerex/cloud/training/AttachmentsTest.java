package com.tormerex.cloud.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.FileChooseActivity;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.module.training.activity.ApprenticeListActivity;
import com.tormerex.cloud.module.training.activity.AttachmentShowActivity;
import com.tormerex.cloud.module.training.activity.TrainingAttachmentsActivity;
import com.tormerex.cloud.util.Permissions;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A practical's attachments: a file is uploaded for the apprentice, shows in the list, and is removed again. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void aFileIsUploadedForAPracticalAndRemoved() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("茶饮四班", "调茶");
        String subjectId = task.getString("Id") + "p";
        ApprenticeListActivity apprentices = attachmentsOfFirstApprentice(task);
        TrainingAttachmentsActivity attachments = PartSupport.next(apprentices, TrainingAttachmentsActivity.class);
        assertEquals("赵小二奶盖的考核附件", ((android.widget.TextView) attachments.findViewById(R.id.hintView)).getText().toString());

        attachments.findViewById(R.id.tv_update).performClick();
        ListView ways = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ways.performItemClick(null, 3, 3);
        Intent choose = PartSupport.started(attachments, FileChooseActivity.class);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "奶盖视频.txt");
        Files.write(file.toPath(), "practice".getBytes());
        shadowOf(attachments).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PartSupport.idle(40);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = PartSupport.state().find("trainingAttachments", "StageItemId", subjectId);
        assertEquals("奶盖视频", stored.getString("Name"));
        ListView list = PartSupport.find(attachments.findViewById(R.id.refreshLayout), ListView.class);
        assertTrue(PartSupport.texts(list).contains("奶盖视频"));

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ll_file).performClick();
        Intent show = PartSupport.started(attachments, AttachmentShowActivity.class);
        shadowOf(attachments).receiveResult(show, Activity.RESULT_OK, new Intent().putExtra("delete", true).putExtra("id", stored.getString("Id")));
        PartSupport.idle(20);
        assertEquals(List.of(), PartSupport.state().where("trainingAttachments", "StageItemId", subjectId));
    }

    /** The screen is rebuilt (memory is low) while the camera takes the photo; the photo is then offered for upload. */
    @Test
    public void aPhotoTakenWhileTheScreenWasRebuiltIsOffered() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("茶饮五班", "调茶");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.cameraPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApprenticeListActivity apprentices = attachmentsOfFirstApprentice(task);
        ActivityController<TrainingAttachmentsActivity> screen = Robolectric.buildActivity(TrainingAttachmentsActivity.class,
                PartSupport.started(apprentices, TrainingAttachmentsActivity.class)).setup();
        PartSupport.idle(15);
        screen.get().findViewById(R.id.tv_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Field roots = FileProvider.class.getDeclaredField("sCache"); // its roots, read once with this test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        screen.pause().stop().recreate();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(screen.get().getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen.get()).callOnActivityResult(102, Activity.RESULT_OK, null);
        TextView asked = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("是否上传图片?", asked.getText().toString());
    }

    /** The screen is rebuilt while the contact picker is open; the chosen contact then gets the files picked before. */
    @Test
    public void filesPickedBeforeTheScreenWasRebuiltAreForwarded() throws Exception {
        JSONObject task = ApprenticeTasksTest.task("茶饮六班", "调茶");
        PartSupport.state().insert("trainingAttachments", JSONObject.parseObject("{\"StageItemId\":\"" + task.getString("Id") + "p\",\"UserId\":\""
                + ApprenticeTasksTest.ZHAO + "\",\"Name\":\"奶盖步骤\",\"Path\":\"/files/奶盖步骤.pdf\",\"Size\":2048}"));
        ApprenticeListActivity apprentices = attachmentsOfFirstApprentice(task);
        ActivityController<TrainingAttachmentsActivity> screen = Robolectric.buildActivity(TrainingAttachmentsActivity.class,
                PartSupport.started(apprentices, TrainingAttachmentsActivity.class)).setup();
        PartSupport.idle(15);
        screen.get().getHeadBar().findViewById(R.id.rightView).performClick();
        ListView list = PartSupport.find(screen.get().findViewById(R.id.refreshLayout), ListView.class);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_file).performClick();
        screen.get().findViewById(R.id.tv_reward).performClick();
        assertTrue(shadowOf(screen.get()).getNextStartedActivityForResult() != null);
        screen.pause().stop().recreate();
        shadowOf(screen.get()).callOnActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("recents",
                new ArrayList<>(List.of(new ShareRecent("王店长", ApprenticeTasksTest.WANG, SessionTypeEnum.P2P)))));
        assertEquals("文件已发送", ShadowToast.getTextOfLatestToast());
        IMMessage sent = NimState.messages.get(NimState.messages.size() - 1);
        assertEquals("奶盖步骤.pdf", ((DiskFileAttachment) sent.getAttachment()).getFileName());
    }

    /** The master opens the task practical's apprentices, as its "打分" button does, and taps the first one's attachments. */
    private static ApprenticeListActivity attachmentsOfFirstApprentice(JSONObject task) throws Exception {
        PartSupport.logIn("13800000003");
        Intent practical = new Intent(Robolectric.buildActivity(Activity.class).get(), ApprenticeListActivity.class).putExtra("type", 100)
                .putExtra("taskId", task.getString("Id")).putExtra("practicalId", task.getString("Id") + "p").putExtra("practicalName", "奶盖").putExtra("fromMaster", true);
        ApprenticeListActivity apprentices = PartSupport.open(ApprenticeListActivity.class, practical);
        ListView rows = PartSupport.find(apprentices.getWindow().getDecorView(), ListView.class);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.attachmentView).performClick();
        return apprentices;
    }
}

package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.instruction.activity.AddInstructionActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionDetailActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.ImageGridView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 3: from the list's "new" button 张总 writes an instruction with a picture, a voice and a cloud disk file, picks 李经理
 * and leaves the deadline to her; it is sent and listed, her to-do tab counts it and her detail shows what came with it.
 */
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
    public void leavingTheFinishTimeToTheExecutorLocksEveryWheel() throws Exception {
        InstructionMainActivity home = PartSupport.menu("13800000001", "指令", "TempWork", InstructionMainActivity.class);
        home.getHeadBar().findViewById(R.id.rightView).performClick();
        AddInstructionActivity add = PartSupport.open(AddInstructionActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        add.findViewById(R.id.ll_time).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SwitchCompat) time.findViewById(R.id.switchCompat)).setChecked(true);
        assertFalse(time.findViewById(R.id.year).isEnabled() || time.findViewById(R.id.month).isEnabled());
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
        File photo = StartSupport.picture(add, "stock.png");
        add.findViewById(R.id.addImage).performClick();
        com.tormerex.cloud.feed.PartSupport.answer(add, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        File voice = new File(add.getCacheDir(), "stock.aac");
        Files.write(voice.toPath(), "盘点要求的语音".getBytes(StandardCharsets.UTF_8));
        add.onRecordSuccess(voice, 4200, RecordType.AAC); // the recorder, a device, hands its file to the screen
        JSONObject sheet = PartSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + PartSupport.BOSS
                + "\",\"ParentId\":\"\",\"ModelType\":0,\"name\":\"库存清单\",\"extension\":\".xlsx\",\"size\":8,\"sourcePath\":\"/example-bucket/cloud/stock.xlsx\"}"));
        StartSupport.startServer().oss().put("example-bucket", "cloud/stock.xlsx", "库存清单的内容".getBytes(StandardCharsets.UTF_8), null);
        add.findViewById(R.id.addFile).performClick();
        com.tormerex.cloud.feed.PartSupport.answer(add, CloudFileListActivity.class, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(sheet.toJavaObject(CloudFile.class)))));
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

        // her detail shows the picture, the voice and the disk file, each at an address that gives what was uploaded
        InstructionDetailActivity detail = PartSupport.open(InstructionDetailActivity.class,
                AppIntents.createActionIntent("InstructionDetailActivity").putExtra("id", row.getString("Id")));
        ImageGridView pictures = detail.findViewById(R.id.gv_img);
        PartSupport.idle(() -> pictures.getVisibility() == View.VISIBLE, 60);
        StartSupport.servesItsUpload(((Picture) pictures.getAdapter().getItem(0)).PicUrl);
        String said = ReflectionHelpers.getField(detail.findViewById(R.id.ll_audio), "audioPath");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_audio).findViewById(R.id.loadingView).getVisibility()); // no spinner at rest
        assertEquals("盘点要求的语音", new String(StartSupport.servesItsUpload(said), StandardCharsets.UTF_8));
        assertEquals("库存清单", ((TextView) detail.findViewById(R.id.tv_file_name)).getText().toString());
        detail.findViewById(R.id.ll_file).performClick();
        CloudFile opened = shadowOf(detail).getNextStartedActivity().getParcelableExtra("cloudFile");
        assertEquals("库存清单的内容", new String(StartSupport.servesItsUpload(opened.sourcePath), StandardCharsets.UTF_8));
        // the arrow under the header shows there is more, and turns when the content is expanded
        ImageView arrow = detail.findViewById(R.id.arrowView);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        Drawable collapsed = arrow.getDrawable().getCurrent();
        detail.findViewById(R.id.ll_content).performClick();
        assertNotSame(collapsed, arrow.getDrawable().getCurrent());
    }
}

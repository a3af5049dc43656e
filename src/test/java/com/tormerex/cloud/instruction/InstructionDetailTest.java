package com.tormerex.cloud.instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.InstructionChatMessage;
import com.tormerex.cloud.module.instruction.activity.ApplyFinishCommentActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionDetailActivity;
import com.tormerex.cloud.module.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.InputPanel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 4: the executor opens an instruction from her list, discusses it (a text, a picture, a voice) and applies for
 * completion with a picture and a voice; the creator sees them and approves the report, and the instruction is finished.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: a long own message wraps as on a device
public class InstructionDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    private static ListView discussion(InstructionDetailActivity detail) {
        return PartSupport.first(detail.findViewById(R.id.inputPanel), ListView.class);
    }

    /** A picture of the test's own, written as a PNG file in the screen's cache. */
    private static File photo(android.app.Activity screen, String name) throws Exception {
        File photo = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** A recording of the test's own: the recorder, a device, hands its file to the screen. */
    private static File voice(android.app.Activity screen, String name, String words) throws Exception {
        File voice = new File(screen.getCacheDir(), name);
        Files.write(voice.toPath(), words.getBytes(StandardCharsets.UTF_8));
        return voice;
    }

    private static final String LONG = "下午三点前核对完，把有出入的班次和人员名单整理出来发到群里，明早例会前确认调整方案";

    @Test
    public void theExecutorReportsAndTheCreatorApproves() throws Exception {
        JSONObject row = InstructionListTest.given("核对五月排班表");
        InstructionMainActivity home = PartSupport.menu("13800000002", "指令", "TempWork", InstructionMainActivity.class);
        ListView list = PartSupport.first(home.findViewById(R.id.viewPager), ListView.class);
        PartSupport.idle(() -> PartSupport.texts(list).contains("核对五月排班表"), 60);
        int at = 0;
        while (!(list.getItemAtPosition(at) instanceof Instruction) || !"核对五月排班表".equals(((Instruction) list.getItemAtPosition(at)).Content)) {
            at++;
        }
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        InstructionDetailActivity detail = PartSupport.next(home, InstructionDetailActivity.class);
        View apply = detail.getHeadBar().findViewById(R.id.right2View);
        PartSupport.idle(() -> apply.getVisibility() == View.VISIBLE, 60);

        detail.sendText(LONG);
        PartSupport.idle(() -> PartSupport.state().find("instructionMessages", "Message", LONG) != null, 60);
        assertEquals(row.getString("Id"), PartSupport.state().find("instructionMessages", "Message", LONG).getString("InstructionId"));
        assertTrue(PartSupport.idle(() -> PartSupport.find(discussion(detail), LONG) != null, 60));
        TextView own = PartSupport.find(discussion(detail), LONG);
        int[] xy = new int[2];
        own.getLocationOnScreen(xy);
        assertTrue(xy[0] + " " + own.getWidth(), xy[0] >= 0 && xy[0] + own.getWidth() <= detail.getWindow().getDecorView().getWidth());
        // a picture from the album and a voice of 3 s go into the talk
        detail.onMoreFunctionClick();
        com.tormerex.cloud.feed.PartSupport.choose(1);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("path", photo(detail, "roster.png").getPath()));
        ((InputPanel) detail.findViewById(R.id.inputPanel)).onRecordSuccess(voice(detail, "roster.aac", "排班表的语音说明"), 3200, RecordType.AAC);
        PartSupport.idle(() -> PartSupport.state().where("instructionMessages", "InstructionId", row.getString("Id")).size() == 3, 80);

        apply.performClick();
        ApplyFinishCommentActivity report = PartSupport.next(detail, ApplyFinishCommentActivity.class);
        ((EditText) report.findViewById(R.id.et_content)).setText("五月排班表已核对无误");
        report.findViewById(R.id.addCamera).performClick();
        com.tormerex.cloud.feed.PartSupport.choose(1);
        com.tormerex.cloud.feed.PartSupport.answer(report, MediaProvideActivity.class,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo(report, "checked.png").getPath()))));
        report.onRecordSuccess(voice(report, "checked.aac", "核对结果的语音"), 2500, RecordType.AAC);
        report.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(() -> PartSupport.state().find("instructionMessages", "Message", "五月排班表已核对无误") != null, 80);
        JSONObject applied = PartSupport.state().find("instructionMessages", "Message", "五月排班表已核对无误");
        assertEquals(0, applied.getIntValue("ApplyStatus"));
        PartSupport.logOut();

        StartSupport.logIn("13800000001", "123456");
        InstructionDetailActivity creator = PartSupport.open(InstructionDetailActivity.class,
                AppIntents.createActionIntent("InstructionDetailActivity").putExtra("id", row.getString("Id")));
        ListView messages = discussion(creator);
        PartSupport.idle(() -> PartSupport.texts(messages).contains("五月排班表已核对无误"), 60);
        // the talk's picture and voice and the report's picture and voice are shown, each at an address that gives the upload
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < messages.getCount(); i++) {
            if (!(messages.getItemAtPosition(i) instanceof InstructionChatMessage)) {
                continue;
            }
            InstructionChatMessage message = (InstructionChatMessage) messages.getItemAtPosition(i);
            View bound = messages.getAdapter().getView(i, null, messages);
            if (message.IsReport) {
                ImageGridView pictures = bound.findViewById(R.id.chat_in_sgv_img);
                assertEquals(View.VISIBLE, pictures.getVisibility());
                StartSupport.servesItsUpload(((Picture) pictures.getAdapter().getItem(0)).PicUrl);
                assertEquals(View.VISIBLE, bound.findViewById(R.id.chat_in_audioView).getVisibility());
                shown.add(new String(StartSupport.servesItsUpload(message.ReportSound), StandardCharsets.UTF_8));
            } else if (message.File != null && message.File.endsWith(".aac")) {
                assertEquals("3\"", ((TextView) bound.findViewById(R.id.chat_in_audio_duration)).getText().toString());
                shown.add(new String(StartSupport.servesItsUpload(message.File), StandardCharsets.UTF_8));
            } else if (message.File != null && !message.File.isEmpty()) {
                assertEquals(View.VISIBLE, bound.findViewById(R.id.chat_in_image).getVisibility());
                StartSupport.servesItsUpload(message.File);
                shown.add("picture");
            }
        }
        shown.sort(null);
        assertEquals(List.of("picture", "排班表的语音说明", "核对结果的语音"), shown);
        for (int i = 0; i < messages.getCount(); i++) {
            if (messages.getItemAtPosition(i) instanceof InstructionChatMessage && ((InstructionChatMessage) messages.getItemAtPosition(i)).IsReport) {
                messages.getAdapter().getView(i, null, messages).findViewById(R.id.btn_reportOperate_ok).performClick();
                break;
            }
        }
        PartSupport.idle(() -> row.getIntValue("Finished") == 1, 60);
        assertEquals(1, row.getIntValue("Finished"));
        assertEquals(1, applied.getIntValue("ApplyStatus"));
    }

    /** A rejected report leaves the instruction open, with the reason in its discussion; the creator then calls the executor (电话提醒). */
    @Test
    public void aRejectedReportLeavesTheInstructionOpen() throws Exception {
        JSONObject row = InstructionListTest.given("清点餐具");
        JSONObject report = PartSupport.state().insert("instructionMessages", JSONObject.parseObject("{\"InstructionId\":\"" + row.getString("Id")
                + "\",\"UserId\":\"" + PartSupport.MANAGER + "\",\"Name\":\"李经理\",\"Message\":\"餐具已清点\",\"SendTime\":\"2025-05-02 10:00:00\",\"IsReport\":true,\"ApplyStatus\":0}"));
        StartSupport.logIn("13800000001", "123456");
        InstructionDetailActivity creator = PartSupport.open(InstructionDetailActivity.class,
                AppIntents.createActionIntent("InstructionDetailActivity").putExtra("id", row.getString("Id")));
        ListView messages = discussion(creator);
        PartSupport.idle(() -> PartSupport.texts(messages).contains("餐具已清点"), 60);
        for (int i = 0; i < messages.getCount(); i++) {
            if (messages.getItemAtPosition(i) instanceof InstructionChatMessage) {
                messages.getAdapter().getView(i, null, messages).findViewById(R.id.btn_reportOperate_no).performClick();
            }
        }
        ApplyFinishCommentActivity reason = PartSupport.next(creator, ApplyFinishCommentActivity.class);
        ((EditText) reason.findViewById(R.id.et_content)).setText("缺少破损餐具数量");
        reason.getHeadBar().findViewById(R.id.rightView).performClick();
        shadowOf(creator).receiveResult(shadowOf(creator).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, shadowOf(reason).getResultIntent());
        PartSupport.idle(() -> report.getIntValue("ApplyStatus") == 2, 60);
        assertEquals(2, report.getIntValue("ApplyStatus"));
        assertEquals(0, row.getIntValue("Finished"));
        assertTrue(PartSupport.state().find("instructionMessages", "Message", "驳回完成申请：缺少破损餐具数量") != null);

        creator.findViewById(R.id.iv_to).performClick();
        ListView ways = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < ways.getCount(); i++) {
            if ("电话提醒".equals(ways.getItemAtPosition(i).toString())) {
                ways.performItemClick(null, i, i);
            }
        }
        Intent dial = shadowOf(creator).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + PartSupport.state().user(PartSupport.MANAGER).getString("LoginName"), dial.getDataString());
    }
}

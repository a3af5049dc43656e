package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.AddInspectionCommentActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionCommentActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionRecordDetailActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionPageActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** An item's 记录 on the inspection page: a finding for the forum needs its category, a written one is kept on the item, posted and sent to the store's duty user; one sent to the item's set duty user opens from the chat card. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFindingTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void aFindingIsRecordedOnAnItem() throws Exception {
        QSCInspectionPageActivity page = InspectionSupport.openPage("13800000001", "二号店");
        ListView items = page.findViewById(R.id.listView);
        // the item's duty user: the store's own unless one was set
        String duty = ((TextView) InspectionSupport.near(InspectionSupport.withText(items, "地面无水渍"), R.id.tv_duty)).getText().toString();
        // the item has no findings yet: its 记录 reads so (a hint beside the empty count), and a finger's tap opens them
        items.setSelection(2); // scrolled to it (the list's head takes row 0)
        InspectionSupport.idle(2);
        TextView record = java.util.stream.IntStream.range(0, items.getChildCount()).mapToObj(items::getChildAt)
                .filter(row -> InspectionSupport.withText(row, "地面无水渍") != null).findFirst().get().findViewById(R.id.editView);
        assertEquals(List.of("", "记录"), List.of(record.getText().toString(), String.valueOf(record.getHint())));
        JobSupport.touch(record);
        InspectionCommentActivity findings = InspectionSupport.open(page, InspectionCommentActivity.class);
        Intent toAdd = InspectionSupport.started(findings, AddInspectionCommentActivity.class);
        AddInspectionCommentActivity add = Robolectric.buildActivity(AddInspectionCommentActivity.class, toAdd).setup().get();

        State state = StartSupport.startServer().state();
        int before = state.table("inspectionComments").size();
        ((EditText) add.findViewById(R.id.et_content)).setText("墙角有积水");
        // with a photo and a voice of the test's own (the recorder, a device, hands the voice over)
        File photo = StartSupport.picture(add, "corner.png");
        add.findViewById(R.id.addCamera).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        byte[] voice = "墙角积水的语音".getBytes(StandardCharsets.UTF_8);
        File recorded = new File(add.getCacheDir(), "corner.aac");
        Files.write(recorded.toPath(), voice);
        add.findViewById(R.id.addAudio).performClick();
        add.onRecordSuccess(recorded, 3000, RecordType.AAC);
        add.findViewById(R.id.forum_check).performClick();
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请选择公示类别", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.question).performClick();
        ((SwitchCompat) add.findViewById(R.id.sendCheck)).setChecked(true);
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(add.isFinishing());

        shadowOf(findings).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        InspectionSupport.shown(findings, "墙角有积水");
        StartSupport.idleUntil(() -> state.table("inspectionComments").size() > before);
        assertEquals("t2", state.find("inspectionComments", "Content", "墙角有积水").getString("ItemId"));
        // posted on the forum as a problem, and sent to the duty user
        assertEquals(2, state.find("inspectionPosts", "Content", "墙角有积水").getIntValue("Type"));
        // its photo and voice show from their addresses on the server once the list reloads from it
        StartSupport.idleUntil(() -> findings.getList().stream().anyMatch(row -> !"create".equals(((InspectionComment) row).Id)));
        assertEquals(View.VISIBLE, InspectionSupport.near(InspectionSupport.shown(findings, "墙角有积水"), R.id.audioLayout).getVisibility());
        assertArrayEquals(voice, StartSupport.servesItsUpload(((InspectionComment) findings.getList().get(0)).Sounds.get(0).Url));
        ImageGridView photos = (ImageGridView) InspectionSupport.near(InspectionSupport.shown(findings, "墙角有积水"), R.id.gridView);
        String url = ((Picture) photos.getAdapter().getItem(0)).PicUrl;
        StartSupport.servesItsUpload(url);
        String dutyId = state.find("users", "UserName", duty.substring("责任人：".length())).getString("Id").replace("-", "");
        StartSupport.idleUntil(() -> NimState.session(dutyId, SessionTypeEnum.P2P).stream().anyMatch(m -> m.getAttachment() instanceof InspectionAttachment));
        assertTrue(NimState.session(dutyId, SessionTypeEnum.P2P).stream().anyMatch(m -> m.getAttachment() instanceof InspectionAttachment));
    }

    @Test
    public void aFindingSentToTheDutyUserOpensFromItsChatCard() throws Exception {
        State state = StartSupport.startServer().state();
        state.insert("inspectionDutyUsers", JSONObject.parseObject("{\"PointId\": \"p1\", \"ItemId\": \"\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\","
                + " \"UserId\": \"a0000000-0000-0000-0000-000000000004\"}"));
        QSCInspectionPageActivity page = InspectionSupport.openPage("13800000003", "一号店");
        InspectionSupport.near(InspectionSupport.withText(page.findViewById(R.id.listView), "地面无水渍"), R.id.editView).performClick();
        InspectionCommentActivity findings = InspectionSupport.open(page, InspectionCommentActivity.class);
        AddInspectionCommentActivity add = Robolectric.buildActivity(AddInspectionCommentActivity.class,
                InspectionSupport.started(findings, AddInspectionCommentActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.et_content)).setText("门口地垫翘起");
        ((SwitchCompat) add.findViewById(R.id.sendCheck)).setChecked(true);
        add.getHeadBar().findViewById(R.id.rightView).performClick();

        // the duty user's chat gets the card; tapping it opens the finding's record
        java.util.function.Supplier<List<IMMessage>> chat = () -> NimState.session("a0000000000000000000000000000004", SessionTypeEnum.P2P);
        StartSupport.idleUntil(() -> !chat.get().isEmpty() && chat.get().get(chat.get().size() - 1).getAttachment() instanceof InspectionAttachment);
        InspectionAttachment card = (InspectionAttachment) chat.get().get(chat.get().size() - 1).getAttachment();
        assertEquals(state.find("inspectionComments", "Content", "门口地垫翘起").getString("Id"), card.getcommentId());
        InspectionRecordDetailActivity record = Robolectric.buildActivity(InspectionRecordDetailActivity.class,
                AppIntents.createActionIntent("InspectionRecordDetailActivity").putExtra("attachment", card)).setup().get();
        InspectionSupport.shown(record, "门口地垫翘起");
        assertEquals(List.of("前厅", "地面无水渍", "赵小二"), List.of(((TextView) record.findViewById(R.id.tv_name)).getText().toString(),
                ((TextView) record.findViewById(R.id.tv_item)).getText().toString(), ((TextView) record.findViewById(R.id.tv_person)).getText().toString()));

        // 张总 reading the store sees the item's findings counted, and its 记录 opens them
        logOut();
        QSCInspectionPageActivity read = InspectionSupport.openPage("13800000001", "一号店");
        TextView count = (TextView) InspectionSupport.near(InspectionSupport.withText(read.findViewById(R.id.listView), "地面无水渍"), R.id.editView);
        assertEquals(String.valueOf(state.where("inspectionComments", "ItemId", "t2").stream().filter(f -> "f0000000-0000-0000-0000-000000000002".equals(f.getString("TenantId"))).count()), count.getText().toString());
        count.performClick();
        InspectionSupport.shown(InspectionSupport.open(read, InspectionCommentActivity.class), "门口地垫翘起");
    }
}

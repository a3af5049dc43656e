package com.tormerex.cloud.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.module.approval.activity.ApprovalAddCommentActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalHistoryRecordActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalSignMemberActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.ImageGridView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import androidx.appcompat.app.AlertDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** An approval's detail (job 3): its approver agrees with a signature and the flow moves on, or rejects it; its print file; its sender adds a copy and reminds the approver; an approver is added. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        ApprovalSupport.logOut();
    }

    @Test
    public void theApproverAgreesAndTheNextNodeWaits() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("报销差旅");
        StartSupport.logIn("13800000001", "123456");
        Intent intent = AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id"));
        assertEquals(ApprovalDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class, intent);
        TextView status = detail.findViewById(R.id.tv_wait);
        ApprovalSupport.idle(() -> status.getText().length() > 0, 50);
        assertEquals("等待张总审批", status.getText().toString());
        assertTrue(ApprovalSupport.texts(detail).contains("报销差旅"));

        ApprovalSupport.agree(detail);
        ApprovalSupport.idle(() -> "等待李经理审批".equals(status.getText().toString()), 100);

        assertEquals("等待李经理审批", status.getText().toString());
        assertEquals(List.of(ApprovalSupport.MANAGER), approval.getJSONArray("ApproverIds"));
        assertEquals(List.of(ApprovalSupport.BOSS), approval.getJSONArray("ApprovedBy"));
        // 张总's reply shows the signature he agreed with, at an address that serves it
        ImageGridView signature = ApprovalSupport.replyRow(detail, "张总").findViewById(R.id.imageGridView);
        assertEquals(View.VISIBLE, signature.getVisibility());
        StartSupport.servesItsUpload(((Picture) signature.getAdapter().getItem(0)).PicUrl);
    }

    /** A rejection with its reason, a picture and a disk file ends the flow: the detail and the stand-in say it did not pass; its reply shows what was sent. */
    @Test
    public void aRejectionEndsTheFlow() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("购买投影仪");
        StartSupport.logIn("13800000001", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id")));
        TextView status = detail.findViewById(R.id.tv_wait);
        ApprovalSupport.idle(() -> status.getText().length() > 0, 50);

        detail.findViewById(R.id.disagreeView).performClick();
        ApprovalAddCommentActivity reason = ApprovalSupport.next(detail, ApprovalAddCommentActivity.class);
        assertEquals(List.of("图片", "拍照", "文件"), ApprovalSupport.attachWords(reason));
        ((TextView) reason.findViewById(R.id.et_content)).setText("预算不足");
        File photo = new File(reason.getCacheDir(), "projector.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        reason.findViewById(R.id.addImage).performClick();
        PartSupport.answer(reason, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        JSONObject quote = ApprovalSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + ApprovalSupport.BOSS
                + "\",\"ParentId\":\"\",\"ModelType\":0,\"name\":\"别家报价\",\"extension\":\".pdf\",\"size\":12,\"sourcePath\":\"/example-bucket/cloud/offer.pdf\"}"));
        reason.findViewById(R.id.addFile).performClick();
        PartSupport.answer(reason, CloudFileListActivity.class, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(quote.toJavaObject(CloudFile.class)))));
        reason.getHeadBar().findViewById(R.id.rightView).performClick();
        ApprovalSupport.idle(() -> "审批未通过".equals(status.getText().toString()), 100);

        assertEquals("审批未通过", status.getText().toString());
        assertEquals(3, approval.getIntValue("Status"));
        assertTrue(approval.getJSONArray("ApproverIds").isEmpty());
        assertTrue(ApprovalSupport.texts(detail).contains("预算不足"));
        // the reason's picture and file show on 张总's reply, the picture at an address that serves it
        View rejected = ApprovalSupport.replyRow(detail, "预算不足");
        assertTrue(ApprovalSupport.texts(rejected.findViewById(R.id.fileListView)).contains("别家报价.pdf"));
        StartSupport.servesItsUpload(((Picture) ((ImageGridView) rejected.findViewById(R.id.imageGridView)).getAdapter().getItem(0)).PicUrl);
    }

    /** Someone who did not send it makes its print file: a PDF holding the form. */
    @Test
    public void thePrintFileHoldsTheForm() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("打印宣传单");
        StartSupport.logIn("13800000001", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id")));
        TextView print = detail.getHeadBar().findViewById(R.id.rightView);
        ApprovalSupport.idle(() -> "生成打印文件".equals(print.getText().toString()), 50);
        print.performClick();
        ApprovalSupport.idle(() -> ShadowToast.getTextOfLatestToast() != null, 400);

        assertEquals("打印文件已生成：" + approval.getString("Id") + ".pdf", ShadowToast.getTextOfLatestToast());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(approval.getString("Pdf")), 1);
        assertTrue(text, text.contains("事由：打印宣传单"));
    }

    /** Its sender's earlier approvals of the same template open from the detail, newest first. */
    @Test
    public void theSendersHistoryListsTheirApprovalsOfTheTemplate() throws Exception {
        ApprovalSupport.waiting("搬迁仓库").put("CreateTime", "2099-01-01 09:00:00");
        JSONObject approval = ApprovalSupport.waiting("仓库保险");
        approval.put("CreateTime", "2099-01-02 09:00:00");
        approval.put("Status", 2);
        StartSupport.logIn("13800000001", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id")));
        ApprovalSupport.idle(() -> ApprovalSupport.texts(detail).contains("仓库保险"), 50);
        detail.findViewById(R.id.bt_history).performClick();
        ApprovalHistoryRecordActivity history = ApprovalSupport.next(detail, ApprovalHistoryRecordActivity.class);
        ApprovalSupport.idle(() -> ApprovalSupport.texts(history).contains("搬迁仓库"), 50);

        List<String> shown = ApprovalSupport.texts(history);
        assertTrue(shown.toString(), shown.indexOf("仓库保险") < shown.indexOf("搬迁仓库"));
        assertEquals("审批已通过", shown.get(shown.indexOf("仓库保险") - 2));
    }

    /** A countersign node lists its members from the detail; one agreeing leaves it waiting for the other. */
    @Test
    public void aCountersignNodeListsItsMembersAndWaitsForAll() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("补休两天");
        approval.put("TemplateId", "t1000000-0000-0000-0000-000000000006");
        approval.put("Flow", JSONObject.parseArray("[{\"NodeId\":\"n61\",\"NodeName\":\"会签\",\"NodeType\":3,\"UserIds\":[\""
                + ApprovalSupport.BOSS + "\",\"" + ApprovalSupport.MANAGER + "\"]}]"));
        approval.getJSONArray("ApproverIds").add(ApprovalSupport.MANAGER);
        StartSupport.logIn("13800000001", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id")));
        ApprovalSupport.idle(() -> ApprovalSupport.find(detail.getWindow().getDecorView(), "会签") != null, 50);
        assertTrue(ApprovalSupport.texts(detail).contains("审批中"));
        View node = ApprovalSupport.find(detail.getWindow().getDecorView(), "会签");
        while (node.findViewById(R.id.headView) == null) {
            node = (View) node.getParent();
        }
        node.findViewById(R.id.headView).performClick();
        ApprovalSignMemberActivity members = ApprovalSupport.next(detail, ApprovalSignMemberActivity.class);
        ApprovalSupport.idle(() -> ApprovalSupport.texts(members).contains("李经理"), 50);
        assertTrue(ApprovalSupport.texts(members).contains("张总"));
        assertEquals(List.of(ApprovalSupport.BOSS, ApprovalSupport.MANAGER), approval.getJSONArray("ApproverIds"));

        ApprovalSupport.agree(detail);
        ApprovalSupport.idle(() -> approval.getJSONArray("ApprovedBy").contains(ApprovalSupport.BOSS), 100);
        assertEquals(List.of(ApprovalSupport.MANAGER), approval.getJSONArray("ApproverIds"));
        assertEquals(1, approval.getIntValue("Status"));
    }

    /** Its sender copies it to a colleague picked in the chooser: the colleague now has it; her comment shows on a light box. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the comment box's real colour
    public void theSenderAddsACopy() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("培训场地");
        StartSupport.logIn("13800000002", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id")));
        TextView copies = detail.findViewById(R.id.copyNameView);
        ApprovalSupport.idle(() -> "未选择抄送人".equals(copies.getText().toString()), 50);

        detail.findViewById(R.id.ll_copyView).performClick();
        Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;
        java.util.ArrayList<SUser> chosen = new java.util.ArrayList<>(List.of(new SUser(ApprovalSupport.BOSS, "张总", "")));
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("selectUsers", chosen));
        ApprovalSupport.idle(() -> approval.getJSONArray("CopyTo").contains(ApprovalSupport.BOSS) && "张总".equals(copies.getText().toString()), 50);

        assertEquals("张总", copies.getText().toString());
        assertEquals(List.of(ApprovalSupport.BOSS), approval.getJSONArray("CopyTo"));

        detail.findViewById(R.id.discussView).performClick();
        ApprovalAddCommentActivity comment = ApprovalSupport.next(detail, ApprovalAddCommentActivity.class);
        ((TextView) comment.findViewById(R.id.et_content)).setText("场地需提前预约");
        comment.getHeadBar().findViewById(R.id.rightView).performClick();
        ApprovalSupport.idle(() -> ApprovalSupport.texts(detail).contains("场地需提前预约"), 100);
        // light behind its grey (#999999) position and time
        Bitmap box = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable background = ApprovalSupport.replyRow(detail, "场地需提前预约").findViewById(R.id.contentLayout).getBackground();
        background.setBounds(0, 0, 24, 24);
        background.draw(new android.graphics.Canvas(box));
        int shown = box.getPixel(12, 12);
        assertTrue(Integer.toHexString(shown), Math.min(Color.red(shown), Math.min(Color.green(shown), Color.blue(shown))) >= 0xE0);
    }

    /** Its sender reminds the approver waiting by text message. */
    @Test
    public void theSenderRemindsTheApproverBySms() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("门店保洁");
        StartSupport.logIn("13800000002", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id")));
        ApprovalSupport.idle(() -> ApprovalSupport.find(detail.findViewById(R.id.treeView), "催办") != null, 50);

        ApprovalSupport.tap(detail.findViewById(R.id.treeView), "催办");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ApprovalSupport.idle(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 50);

        JSONObject sms = ApprovalSupport.state().find("shortMessages", "BusinessId", approval.getString("Id"));
        assertEquals(List.of(ApprovalSupport.BOSS), sms.getJSONArray("TargetUserIds"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    /** Agreeing and adding an approver (加批): the one added approves next, before the flow's next node. */
    @Test
    public void anAddedApproverComesNext() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("新店开业");
        StartSupport.logIn("13800000001", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id")));
        TextView status = detail.findViewById(R.id.tv_wait);
        ApprovalSupport.idle(() -> status.getText().length() > 0, 50);

        detail.findViewById(R.id.agreeView2).performClick();
        Intent sign = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("path", ""));
        Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;
        String added = "a0000000-0000-0000-0000-000000000011";
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("selectIds", new java.util.ArrayList<>(List.of(added))));
        ApprovalSupport.idle(() -> "等待体验老板审批".equals(status.getText().toString()), 100);

        assertEquals("等待体验老板审批", status.getText().toString());
        assertEquals(List.of(added), approval.getJSONArray("ApproverIds"));
        assertEquals(ApprovalSupport.MANAGER, approval.getJSONArray("Flow").getJSONObject(2).getString("UserId"));
    }
}

package com.tormerex.cloud.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.module.approval.activity.ApprovalCreateActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalRoleMemberActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalToDoActivity;
import com.tormerex.cloud.module.personnel.activity.MyLeftHolidayActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHandlerActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The approval home (job 1, its title opening the introduction) and creating an approval from one of its templates (job 2), the leave form with its balances. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        ApprovalSupport.logOut();
    }

    @Test
    public void theHomeShowsTheUsedTemplatesAndOpensTheToDoListWithItsCounts() throws Exception {
        ApprovalMainActivity home = ApprovalSupport.home("13800000001");
        List<String> shown = ApprovalSupport.texts(home);
        assertTrue(shown.toString(), shown.containsAll(List.of("请假", "用印", "通用审批")));
        assertFalse(shown.contains("采购"));

        ApprovalSupport.tap(home.findViewById(R.id.headBar), "审批");
        Intent note = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("审批介绍", note.getStringExtra("title"));
        String page = note.getStringExtra("url");
        assertNotNull(page, StartSupport.startServer().oss().get("example-bucket", page.substring(page.indexOf("/example-bucket/") + "/example-bucket/".length())));

        home.findViewById(R.id.approvalView).performClick();
        Intent intent = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ApprovalToDoActivity.class.getName(), intent.getComponent().getClassName());
        long waiting = ApprovalSupport.state().table("approvals").stream().filter(a -> a.getIntValue("Status") == 1
                && a.getJSONArray("ApproverIds").contains(ApprovalSupport.BOSS)).count();
        assertEquals(waiting, intent.getIntExtra("UnApprovalCount", -1));
    }

    /** The flow follows the amount: over 1000 it goes on to the finance node; the picture and the disk file sent show on its detail; the approver's home counts it. */
    @Test
    public void aFilledFormIsStoredWithTheFlowItsAmountTakes() throws Exception {
        ApprovalMainActivity home = ApprovalSupport.home("13800000002");
        ApprovalSupport.tap(home.findViewById(R.id.listView), "通用审批");
        ApprovalCreateActivity form = ApprovalSupport.next(home, ApprovalCreateActivity.class);
        RecyclerView fields = form.findViewById(R.id.listView);
        ApprovalSupport.idle(() -> fields.getChildCount() == 2, 50);

        form.getHeadBar().findViewById(R.id.rightView).performClick();
        assertEquals("请填写事由", ShadowToast.getTextOfLatestToast());

        type(fields, "事由", "采购打印机");
        type(fields, "金额", "500");
        assertFalse(ApprovalSupport.texts(form.findViewById(R.id.gridView)).contains("李经理"));
        type(fields, "金额", "2000");
        List<String> flow = ApprovalSupport.texts(form.findViewById(R.id.gridView));
        assertTrue(flow.toString(), flow.containsAll(List.of("张总", "李经理")));
        assertNull(ApprovalSupport.approval("采购打印机"));
        File photo = StartSupport.picture(form, "printer.png");
        assertEquals(List.of("图片", "拍照", "文件"), ApprovalSupport.attachWords(form));
        JobSupport.touch(form.findViewById(R.id.addImage));
        PartSupport.answer(form, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        JSONObject quote = ApprovalSupport.state().insert("cloudFiles", JSONObject.parseObject("{\"UserId\":\"" + ApprovalSupport.MANAGER
                + "\",\"ParentId\":\"\",\"ModelType\":0,\"name\":\"打印机报价\",\"extension\":\".pdf\",\"size\":12,\"sourcePath\":\"/example-bucket/cloud/quote.pdf\"}"));
        StartSupport.startServer().oss().put("example-bucket", "cloud/quote.pdf", "%PDF-1.4 打印机报价".getBytes("UTF-8"), "application/pdf");
        form.findViewById(R.id.addFile).performClick();
        CloudFile file = new CloudFile();
        file.Id = quote.getString("Id");
        file.name = "打印机报价";
        file.extension = ".pdf";
        PartSupport.answer(form, CloudFileListActivity.class, new Intent().putParcelableArrayListExtra("selectedFiles", new ArrayList<>(List.of(file))));
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        ApprovalSupport.idle(() -> ApprovalSupport.approval("采购打印机") != null, 100);

        JSONObject stored = ApprovalSupport.approval("采购打印机");
        assertEquals(List.of(ApprovalSupport.BOSS), stored.getJSONArray("ApproverIds"));
        assertEquals(2, stored.getJSONArray("Flow").size());
        assertEquals("李经理的通用审批", stored.getString("Name"));
        assertEquals(List.of(quote.getString("Id")), stored.getJSONArray("FileIds"));
        assertEquals(1, stored.getJSONArray("Images").size());

        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", stored.getString("Id")));
        ApprovalSupport.idle(() -> ApprovalSupport.texts(detail).contains("打印机报价.pdf"), 50);
        assertTrue(ApprovalSupport.texts(detail).toString(), ApprovalSupport.texts(detail).contains("打印机报价.pdf"));
        // the file's row opens its preview
        ApprovalSupport.tap(detail.findViewById(R.id.fileListView), "打印机报价.pdf");
        Intent preview = null;
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity()) != null; ) {
            preview = next;
        }
        assertEquals(AppIntents.createActionIntent("CloudFileShowActivity").getAction(), preview.getAction());
        assertEquals(file.Id, preview.<CloudFile>getParcelableExtra("cloudFile").Id);
        StartSupport.servesItsUpload(preview.<CloudFile>getParcelableExtra("cloudFile").sourcePath);
        ImageGridView pictures = detail.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getAdapter().getCount());
        String url = ((Picture) pictures.getAdapter().getItem(0)).PicUrl;
        assertNotNull(url, StartSupport.startServer().oss().get("example-bucket", url.substring(url.indexOf("/example-bucket/") + "/example-bucket/".length())));

        // 张总 hears of it: the server's push counts it on the approval home's to-do badge
        ApprovalSupport.logOut();
        ApprovalMainActivity boss = ApprovalSupport.home("13800000001");
        TextView badge = boss.findViewById(R.id.approvalView_new);
        ApprovalSupport.idle(() -> RedDotDBHelper.getInstance().getResult("P100270000", 1, stored.getString("Id")) != null
                && badge.getVisibility() == View.VISIBLE, 100);
        assertNotNull(RedDotDBHelper.getInstance().getResult("P100270000", 1, stored.getString("Id")));
        // with any the shared server sent 张总 for other tests' approvals
        assertEquals(String.valueOf(RedDotDBHelper.getInstance().getCount("P100270000", 1)), badge.getText().toString());
    }

    /** A role node lists the role's members, and the approval goes to one of them. */
    @Test
    public void aRoleNodeShowsItsMembersAndTheApprovalGoesToOne() throws Exception {
        ApprovalMainActivity home = ApprovalSupport.home("13800000001");
        ApprovalSupport.tap(home.findViewById(R.id.listView), "加班");
        ApprovalCreateActivity form = ApprovalSupport.next(home, ApprovalCreateActivity.class);
        RecyclerView fields = form.findViewById(R.id.listView);
        ApprovalSupport.idle(() -> fields.getChildCount() == 1, 50);
        ApprovalSupport.tap(form.findViewById(R.id.gridView), "管理者审批");
        ApprovalRoleMemberActivity members = ApprovalSupport.next(form, ApprovalRoleMemberActivity.class);
        ApprovalSupport.idle(() -> ApprovalSupport.texts(members).contains("李经理"), 50);
        assertFalse(ApprovalSupport.texts(members).contains("张总"));

        type(fields, "加班事由", "周末盘点");
        form.getHeadBar().findViewById(R.id.rightView).performClick();
        ApprovalSupport.idle(() -> ApprovalSupport.approval("周末盘点") != null, 100);
        JSONObject approver = ApprovalSupport.state().user(ApprovalSupport.approval("周末盘点").getJSONArray("ApproverIds").getString(0));
        assertEquals("manager", approver.getString("RoleId"));
    }

    /** 2000 takes the first branch, to a node whose only way out needs over 5000: the flow goes on by the next branch, without that node's approver. */
    @Test
    public void aBranchThatLeadsNowhereLeavesItsApproverOutOfTheFlow() throws Exception {
        JSONObject template = ApprovalSupport.state().insert("approvalTemplates", JSONObject.parseObject("{Code:'refund',Name:'报销',ClassId:'c2',"
                + "ClassName:'行政',iconUrl:'',Desc:'报销申请',Type:0,DefaultSort:8,IsUsed:true,NewTime:'2024-03-08 09:00:00',"
                + "TenantId:'f0000000-0000-0000-0000-000000000001',Items:[{ItemId:'i81',Name:'报销事由',Type:2,IsMust:true,Length:100},"
                + "{ItemId:'i82',Name:'报销金额',Type:1,Unit:'元'}],Nodes:["
                + "{NodeId:'n81',NodeIndex:0,NodeType:1,NodeName:'主管审批',UserIds:['" + ApprovalSupport.BOSS + "'],"
                + "Branchs:[{Id:'b81',NextNodeId:'n82',ExpressionParams:'i82',Expression:'{0}>1000'},{Id:'b82',NextNodeId:'n83'}]},"
                + "{NodeId:'n82',NodeIndex:1,NodeType:1,NodeName:'总监审批',UserIds:['a0000000-0000-0000-0000-000000000003'],"
                + "Branchs:[{Id:'b83',NextNodeId:'ffffffff-ffff-ffff-ffff-ffffffffffff',ExpressionParams:'i82',Expression:'{0}>5000'}]},"
                + "{NodeId:'n83',NodeIndex:2,NodeType:1,NodeName:'出纳审批',UserIds:['a0000000-0000-0000-0000-000000000004'],"
                + "Branchs:[{Id:'b84',NextNodeId:'ffffffff-ffff-ffff-ffff-ffffffffffff'}]}]}"));
        try {
            ApprovalMainActivity home = ApprovalSupport.home("13800000002");
            ApprovalSupport.tap(home.findViewById(R.id.listView), "报销");
            ApprovalCreateActivity form = ApprovalSupport.next(home, ApprovalCreateActivity.class);
            RecyclerView fields = form.findViewById(R.id.listView);
            ApprovalSupport.idle(() -> fields.getChildCount() == 2, 50);
            type(fields, "报销事由", "门店招待");
            type(fields, "报销金额", "2000");
            List<String> flow = ApprovalSupport.texts(form.findViewById(R.id.gridView));
            assertTrue(flow.toString(), flow.containsAll(List.of("张总", "赵小二")));
            assertFalse(flow.toString(), flow.contains("王店长"));
        } finally {
            ApprovalSupport.state().table("approvalTemplates").remove(template);
        }
    }

    /** An optional choice left empty does not keep the form from being sent. */
    @Test
    public void anOptionalChoiceLeftEmptyIsSentWithTheForm() throws Exception {
        JSONObject template = ApprovalSupport.state().insert("approvalTemplates", JSONObject.parseObject("{Code:'outing',Name:'外出',ClassId:'c2',"
                + "ClassName:'行政',iconUrl:'',Desc:'外出申请',Type:0,DefaultSort:9,IsUsed:true,NewTime:'2024-03-09 09:00:00',"
                + "TenantId:'f0000000-0000-0000-0000-000000000001',Items:[{ItemId:'i91',Name:'外出事由',Type:2,IsMust:true,Length:100},"
                + "{ItemId:'i92',Name:'交通方式',Type:15,EnumItem:'[{\"Id\":\"car\",\"Name\":\"开车\"}]'}],Nodes:["
                + "{NodeId:'n91',NodeIndex:0,NodeType:1,NodeName:'主管审批',UserIds:['" + ApprovalSupport.BOSS + "'],"
                + "Branchs:[{Id:'b91',NextNodeId:'ffffffff-ffff-ffff-ffff-ffffffffffff'}]}]}"));
        try {
            ApprovalMainActivity home = ApprovalSupport.home("13800000002");
            ApprovalSupport.tap(home.findViewById(R.id.listView), "外出");
            ApprovalCreateActivity form = ApprovalSupport.next(home, ApprovalCreateActivity.class);
            RecyclerView fields = form.findViewById(R.id.listView);
            ApprovalSupport.idle(() -> fields.getChildCount() == 2, 50);
            type(fields, "外出事由", "拜访供应商");
            form.getHeadBar().findViewById(R.id.rightView).performClick();
            ApprovalSupport.idle(() -> ApprovalSupport.approval("拜访供应商") != null, 100);
            assertNotNull(ShadowToast.getTextOfLatestToast(), ApprovalSupport.approval("拜访供应商"));
        } finally {
            ApprovalSupport.state().table("approvals").remove(ApprovalSupport.approval("拜访供应商"));
            ApprovalSupport.state().table("approvalTemplates").remove(template);
        }
    }

    private static void type(RecyclerView fields, String name, String value) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (ApprovalSupport.texts(fields.getChildAt(i)).toString().contains(name)) {
                EditText edit = fields.getChildAt(i).findViewById(R.id.editView);
                edit.setText(value);
                return;
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The leave form offers each leave type with what is left of it, the balance 我的假期 shows; the leave 张总 passes counts against both. */
    @Test
    public void theLeaveFormShowsTheDaysLeftOfEachType() throws Exception {
        int before = daysLeftOnTheLeaveForm(null);
        List<String> mine = myLeave();
        assertTrue(mine.toString(), mine.contains("年假(剩余" + before + "天)"));
        daysLeftOnTheLeaveForm("回老家");
        JSONObject leave = ApprovalSupport.approval("回老家");
        assertEquals("年假", leave.getJSONArray("Fields").getJSONObject(0).getString("value"));

        StartSupport.logIn("13800000001", "123456");
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class,
                AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", leave.getString("Id")));
        ApprovalSupport.idle(() -> detail.findViewById(R.id.agreeView).getVisibility() == View.VISIBLE, 50);
        ApprovalSupport.agree(detail);
        ApprovalSupport.idle(() -> leave.getIntValue("Status") == 2 && detail.findViewById(R.id.agreeView).getVisibility() != View.VISIBLE, 100);
        ApprovalSupport.logOut();
        assertEquals(before - 3, daysLeftOnTheLeaveForm(null));
        assertTrue(myLeave().contains("年假(剩余" + (before - 3) + "天)"));
    }

    /** 王店长 opens the leave form, reads the annual leave left from the type's choices, and sends 3 days of it with this reason. */
    private static int daysLeftOnTheLeaveForm(String reason) throws Exception {
        ApprovalMainActivity home = ApprovalSupport.home("13800000003");
        ApprovalSupport.tap(home.findViewById(R.id.listView), "请假");
        ApprovalCreateActivity form = ApprovalSupport.next(home, ApprovalCreateActivity.class);
        RecyclerView fields = form.findViewById(R.id.listView);
        ApprovalSupport.idle(() -> fields.getChildCount() == 3, 50);
        ApprovalSupport.idle(() -> false, 10);
        fields.getChildAt(0).findViewById(R.id.valueView).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        String annual = types.getListView().getAdapter().getItem(0).toString();
        assertTrue(annual, annual.matches("年假\\(剩余\\d+天\\)"));
        if (reason != null) {
            types.getListView().performItemClick(null, 0, 0);
            type(fields, "请假时长", "3");
            type(fields, "请假事由", reason);
            form.getHeadBar().findViewById(R.id.rightView).performClick();
            ApprovalSupport.idle(() -> ApprovalSupport.approval(reason) != null, 100);
        }
        ApprovalSupport.logOut();
        return Integer.parseInt(annual.replaceAll("\\D", ""));
    }

    /** What 王店长's 我的假期 (his personnel record's leave balances) shows. */
    private static List<String> myLeave() throws Exception {
        StartSupport.logIn("13800000003", "123456");
        MenuEntry.openMenu(RuntimeEnvironment.getApplication(), new Menu("人事", "Personnel"));
        PersonnelHandlerActivity handler = ApprovalSupport.open(PersonnelHandlerActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PersonnelMainActivity main = JobSupport.follow(handler, PersonnelMainActivity.class);
        main.findViewById(R.id.holidayView).performClick();
        List<String> shown = JobSupport.texts(JobSupport.follow(main, MyLeftHolidayActivity.class));
        ApprovalSupport.logOut();
        return shown;
    }
}

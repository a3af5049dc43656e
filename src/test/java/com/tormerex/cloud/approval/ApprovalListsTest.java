package com.tormerex.cloud.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.approval.activity.ApprovalCopyToMeSearchActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalMySendSearchActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalToDoSearchActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The home's three lists, each searched: waiting for me (job 4), sent by me (job 5), copied to me (job 6). */
@RunWith(RobolectricTestRunner.class)
public class ApprovalListsTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        ApprovalSupport.logOut();
    }

    /** Searches the list and waits for its rows (each test's approval is 李经理's). */
    private static List<String> search(Activity list, String keyword) throws InterruptedException {
        ((EditText) list.findViewById(R.id.searchInputView)).setText(keyword);
        list.findViewById(R.id.searchCommitView).performClick();
        ListView rows = list.findViewById(R.id.listView);
        ApprovalSupport.idle(() -> ApprovalSupport.texts(rows).contains("李经理的通用审批"), 50);
        return ApprovalSupport.texts(rows);
    }

    @Test
    public void theToDoListFindsWhatWaitsForMe() throws Exception {
        ApprovalSupport.waiting("盘点冰箱");
        ApprovalSupport.waiting("更换桌椅");
        ApprovalMainActivity home = ApprovalSupport.home("13800000001");
        ApprovalSupport.idle(() -> false, 20);
        home.findViewById(R.id.approvalView).performClick();
        List<String> rows = search(ApprovalSupport.next(home, ApprovalToDoSearchActivity.class), "冰箱");
        assertEquals(rows.toString(), 1, java.util.Collections.frequency(rows, "李经理的通用审批"));
    }

    @Test
    public void theSentListShowsWhoMustApproveNext() throws Exception {
        ApprovalSupport.waiting("装修门店");
        ApprovalMainActivity home = ApprovalSupport.home("13800000002");
        home.findViewById(R.id.sendView).performClick();
        List<String> rows = search(ApprovalSupport.next(home, ApprovalMySendSearchActivity.class), "装修");
        assertTrue(rows.toString(), rows.containsAll(List.of("李经理的通用审批", "等待张总审批")));
    }

    @Test
    public void aCopiedApprovalIsFoundAndDeletedFromMyList() throws Exception {
        JSONObject copied = ApprovalSupport.waiting("年会场地");
        copied.getJSONArray("CopyTo").add(ApprovalSupport.BOSS);
        ApprovalMainActivity home = ApprovalSupport.home("13800000001");
        home.findViewById(R.id.copyView).performClick();
        ApprovalCopyToMeSearchActivity list = ApprovalSupport.next(home, ApprovalCopyToMeSearchActivity.class);
        assertTrue(search(list, "年会场地").contains("李经理的通用审批"));

        SwipeMenu menu = new SwipeMenu(list, 0);
        list.create(menu);
        list.onMenuItemClick(0, menu, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView rows = list.findViewById(R.id.listView);
        ApprovalSupport.idle(() -> !ApprovalSupport.texts(rows).contains("李经理的通用审批"), 50);
        assertTrue(copied.getJSONArray("DeletedBy").contains(ApprovalSupport.BOSS));
        assertFalse(ApprovalSupport.texts(rows).contains("李经理的通用审批"));
    }
}

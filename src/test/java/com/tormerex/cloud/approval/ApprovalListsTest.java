package com.tormerex.cloud.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.approval.fragment.ApprovalListFragment;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.approval.activity.ApprovalCopyToMeSearchActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalToDoActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalToDoSearchActivity;
import com.tormerex.cloud.module.approval.activity.MySendApprovalActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The home's three lists: waiting for me and done by me (job 4, its search), sent by me (job 5), copied to me (job 6). */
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

    /** The list under the to-do screen's shown tab. */
    private static ListView tabList(ApprovalToDoActivity todo, int tab) throws InterruptedException {
        todo.<TabLayout>findViewById(R.id.tabView).getTabAt(tab).select();
        ApprovalSupport.idle(() -> false, 15);
        return list(todo.getSupportFragmentManager().getFragments().get(tab).getView());
    }

    private static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row position of the approval in the list, or -1. */
    private static int row(ListView rows, JSONObject approval) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (approval.getString("Id").equals(((ApprovalListBean) rows.getAdapter().getItem(i)).Id)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theToDoTabsListWhatWaitsForMeWithItsCountAndMarkAndDeleteWhatIDid() throws Exception {
        JSONObject waiting = ApprovalSupport.waiting("盘点冰箱");
        JSONObject done = ApprovalSupport.waiting("更换桌椅");
        done.put("ApproverIds", new JSONArray(List.of(ApprovalSupport.MANAGER)));
        done.getJSONArray("ApprovedBy").add(ApprovalSupport.BOSS);
        done.getJSONArray("Replies").add(new JSONObject(Map.of("UserId", ApprovalSupport.BOSS, "Type", 1)));
        ApprovalMainActivity home = ApprovalSupport.home("13800000001");
        // the push of the waiting approval, as the app keeps it
        RedDotDBHelper.getInstance().addRedDot(new RedDot("dot-" + waiting.getString("Id"), waiting.getString("Id"), "P100270000", 1,
                "李经理的通用审批", null, 0, "2024-05-01 09:00:00", false, false, true, App.getInstance().getLoginInfo().Id));
        ApprovalSupport.idle(() -> false, 20);
        home.findViewById(R.id.approvalView).performClick();
        ApprovalToDoActivity todo = ApprovalSupport.next(home, ApprovalToDoActivity.class);
        TextView count = todo.<TabLayout>findViewById(R.id.tabView).getTabAt(0).getCustomView().findViewById(R.id.dotView);
        // the to-do pushes it keeps: this one, and any the shared server sent 张总 for other tests' approvals
        assertEquals(String.valueOf(RedDotDBHelper.getInstance().getCount("P100270000", 1)), count.getText().toString());

        ListView toDo = tabList(todo, 0);
        ApprovalSupport.idle(() -> row(toDo, waiting) >= 0, 50);
        assertTrue(row(toDo, waiting) >= 0);
        assertEquals(-1, row(toDo, done));
        // its unread push marks its row with the red dot
        View waitingRow = toDo.getAdapter().getView(row(toDo, waiting), null, toDo);
        waitingRow.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View unread = waitingRow.findViewById(R.id.v_notread);
        assertTrue(unread.getVisibility() == View.VISIBLE && unread.getBackground() != null && unread.getMeasuredHeight() > 0);

        ListView mine = tabList(todo, 1);
        ApprovalSupport.idle(() -> row(mine, done) >= 0, 50);
        assertEquals(-1, row(mine, waiting));
        ApprovalListFragment doneTab = (ApprovalListFragment) todo.getSupportFragmentManager().getFragments().get(1);
        SwipeMenu menu = new SwipeMenu(todo, 1);
        doneTab.create(menu);
        doneTab.onMenuItemClick(row(mine, done), menu, 0);
        ApprovalSupport.idle(() -> ((ApprovalListBean) mine.getAdapter().getItem(row(mine, done))).MyMarkState == 1, 50);
        assertTrue(done.getJSONArray("MarkedBy").contains(ApprovalSupport.BOSS));
        assertEquals(1, ((ApprovalListBean) mine.getAdapter().getItem(row(mine, done))).MyMarkState);

        doneTab.onMenuItemClick(row(mine, done), menu, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ApprovalSupport.idle(() -> row(mine, done) < 0, 50);
        assertTrue(done.getJSONArray("DeletedBy").contains(ApprovalSupport.BOSS));
        assertEquals(-1, row(mine, done));
    }

    @Test
    public void theToDoSearchFindsWhatWaitsForMe() throws Exception {
        ApprovalSupport.waiting("盘点冰柜");
        ApprovalSupport.waiting("更换灯具");
        ApprovalMainActivity home = ApprovalSupport.home("13800000001");
        ApprovalSupport.idle(() -> false, 20);
        home.findViewById(R.id.approvalView).performClick();
        ApprovalToDoActivity todo = ApprovalSupport.next(home, ApprovalToDoActivity.class);
        todo.getHeadBar().findViewById(R.id.rightView).performClick();
        ApprovalToDoSearchActivity search = ApprovalSupport.next(todo, ApprovalToDoSearchActivity.class);
        assertEquals(1, search.getIntent().getIntExtra("type", 0));
        List<String> rows = search(search, "冰柜");
        assertEquals(rows.toString(), 1, java.util.Collections.frequency(rows, "李经理的通用审批"));
    }

    @Test
    public void theSentListShowsWhoMustApproveNext() throws Exception {
        ApprovalSupport.waiting("装修门店");
        ApprovalMainActivity home = ApprovalSupport.home("13800000002");
        home.findViewById(R.id.sendView).performClick();
        MySendApprovalActivity sent = ApprovalSupport.next(home, MySendApprovalActivity.class);
        ApprovalSupport.idle(() -> ApprovalSupport.texts(sent).contains("等待张总审批"), 50);
        assertTrue(ApprovalSupport.texts(sent).toString(), ApprovalSupport.texts(sent).containsAll(List.of("我发起的", "李经理的通用审批", "等待张总审批")));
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

package com.tormerex.cloud.approval;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.approval.activity.AddApprovalTemplateActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalMainActivity;
import com.tormerex.cloud.start.StartSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Managing the templates from the home's "管理" (job 7): a hidden template is shown, then hidden again. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTemplatesTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        ApprovalSupport.logOut();
    }

    /** Taps the button on the row of this template in the grid. */
    private static void toggle(View grid, String name) {
        View row = ApprovalSupport.find(grid, name);
        while (row.findViewById(R.id.createView) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.createView).performClick();
    }

    @Test
    public void aHiddenTemplateIsShownAndHiddenAgain() throws Exception {
        ApprovalMainActivity home = ApprovalSupport.home("13800000001");
        home.findViewById(R.id.headBar).findViewById(R.id.rightView).performClick();
        AddApprovalTemplateActivity manage = Robolectric.buildActivity(AddApprovalTemplateActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup used = manage.findViewById(R.id.listView1);
        ApprovalSupport.idle(() -> ApprovalSupport.find(manage.findViewById(R.id.listView2), "采购") != null, 50);
        JSONObject purchase = ApprovalSupport.state().find("approvalTemplates", "Name", "采购");

        toggle(manage.findViewById(R.id.listView2), "采购");
        ApprovalSupport.idle(() -> ApprovalSupport.find(used, "采购") != null, 50);
        assertTrue(purchase.getBooleanValue("IsUsed"));

        toggle(used, "采购");
        ApprovalSupport.idle(() -> ApprovalSupport.find(used, "采购") == null, 50);
        assertFalse(purchase.getBooleanValue("IsUsed"));
        assertTrue(ApprovalSupport.texts(manage.findViewById(R.id.listView2)).contains("采购"));
    }
}

package com.tormerex.cloud.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.DuDuStoreActivity;
import com.tormerex.cloud.activity.EnterpriseBuilderActivity;
import com.tormerex.cloud.organization.OrgSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The enterprise account (an older screen nothing opens; started as the system would): its balance and records. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAccountTest {

    @BeforeClass
    public static void server() throws Exception {
        OrgSupport.startServer();
    }

    @After
    public void logOut() {
        OrgSupport.logOut();
    }

    @Test
    public void theBalanceIsWhatCameInLessWhatWentOutAndTheRecordsShowEach() throws Exception {
        OrgSupport.logIn();
        JSONObject spent = new JSONObject();
        spent.put("Id", "m-test");
        spent.put("CompanyId", "c0000000-0000-0000-0000-000000000001");
        spent.put("Type", 2);
        spent.put("Amount", "30");
        spent.put("Remark", "门店活动");
        spent.put("CreateTime", "2026-12-01 09:00:00");
        StartSupport.startServer().state().insert("companyAmountRecords", spent);

        EnterpriseBuilderActivity account = OrgSupport.open(EnterpriseBuilderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnterpriseBuilderActivity.class));
        assertTrue(OrgSupport.waitFor(account, "350"));
        // 使用 opens the store's card over the account: a tap on the card keeps it, a tap beside it closes the store
        JobSupport.touch(account.findViewById(R.id.bt_use));
        DuDuStoreActivity store = JobSupport.follow(account, DuDuStoreActivity.class);
        ViewGroup outside = store.findViewById(R.id.ll_all);
        JobSupport.touch(outside.getChildAt(0));
        assertFalse(store.isFinishing());
        int[] at = new int[2];
        outside.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            outside.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 20, at[1] + 20, 0));
        }
        JobSupport.idle(3);
        assertTrue(store.isFinishing());
        account.findViewById(R.id.tv_2).performClick();
        assertTrue(OrgSupport.waitFor(account, "推荐新企业奖励"));
        account.findViewById(R.id.rb_right).performClick();
        assertTrue(OrgSupport.waitFor(account, "门店活动"));
        List<String> shown = OrgSupport.texts(account.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.indexOf("门店活动") < shown.indexOf("兑换门店物料"));
    }
}

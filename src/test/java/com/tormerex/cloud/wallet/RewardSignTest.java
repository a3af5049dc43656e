package com.tormerex.cloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.module.wallet.activity.RewardOrPunishInfoActivity;
import com.tormerex.cloud.module.wallet.activity.WalletMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The employee opens a reward from the list, signs it, and the ticket is confirmed with the uploaded signature. */
@RunWith(RobolectricTestRunner.class)
public class RewardSignTest {

    private static JSONObject reward;

    @BeforeClass
    public static void server() throws Exception {
        State state = StartSupport.startServer().state();
        reward = state.insert("rewardsAndPunishments", JSON.parseObject("{AimedUserId:'a0000000-0000-0000-0000-000000000004',"
                + "SenderId:'a0000000-0000-0000-0000-000000000001',Type:1,Amount:88,Content:'月度销冠',SendTime:'2026-12-03 09:00:00',"
                + "CategoryName:'销售之星',Status:0,CopyUserIds:['a0000000-0000-0000-0000-000000000003'],Files:[]}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void signedRewardIsConfirmed() throws Exception {
        WalletMainActivity wallet = JobSupport.follow(JobSupport.openMenu("13800000004", "Wallet"), WalletMainActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabView)).getTabAt(1).select();
        JobSupport.idle(15);
        ListView list = (ListView) ((android.view.ViewGroup) wallet.findViewById(R.id.refreshLayout)).getChildAt(0);
        int at = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        RewardOrPunishInfoActivity detail = JobSupport.follow(wallet, RewardOrPunishInfoActivity.class);
        assertTrue(JobSupport.texts(detail).toString(), JobSupport.texts(detail).containsAll(java.util.List.of("奖励单详情", "销售之星", "88.0元", "月度销冠")));

        detail.findViewById(R.id.confirmView).performClick();
        Intent toSign = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignMainActivity.class.getName(), toSign.getComponent().getClassName());
        File sign = new File(detail.getCacheDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(sign)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(toSign, Activity.RESULT_OK, new Intent().putExtra("path", sign.getPath()));
        StartSupport.idleUntil(() -> reward.getIntValue("Status") == 1);

        assertEquals(1, reward.getIntValue("Status"));
        assertTrue(reward.getString("Signature"), reward.getString("Signature").endsWith(".jpg"));
        JobSupport.idle(5);
        assertTrue(JobSupport.texts(detail).toString(), JobSupport.texts(detail).contains("当事人赵小二签字："));
        // the signature picture (40 px wide) is shown from its address, not the 24 px failure picture
        assertTrue(StartSupport.idleUntil(() -> ((ImageView) detail.findViewById(R.id.signView)).getDrawable() instanceof BitmapDrawable shown && shown.getBitmap().getWidth() == 40));
    }
}

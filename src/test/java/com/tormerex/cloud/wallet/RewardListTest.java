package com.tormerex.cloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.wallet.activity.WalletMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.CommonFilterContainer;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Wallet from the menu: my rewards and punishments, their counts by filter, and a filter narrowing the list. */
@RunWith(RobolectricTestRunner.class)
public class RewardListTest {

    private static final String ME = "a0000000-0000-0000-0000-000000000002";

    @BeforeClass
    public static void server() throws Exception {
        State state = StartSupport.startServer().state();
        state.insert("rewardsAndPunishments", JSON.parseObject("{AimedUserId:'" + ME + "',SenderId:'a0000000-0000-0000-0000-000000000001',"
                + "Type:1,Amount:50,Content:'服务好',SendTime:'2026-12-01 10:00:00',Status:0,CopyUserIds:[],Files:[]}"));
        state.insert("rewardsAndPunishments", JSON.parseObject("{AimedUserId:'" + ME + "',SenderId:'a0000000-0000-0000-0000-000000000003',"
                + "Type:2,Amount:20,Content:'迟到',SendTime:'2026-12-02 10:00:00',Status:0,CopyUserIds:[],Files:[]}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void myRewardsShowWithCountsAndFilter() throws Exception {
        WalletMainActivity wallet = JobSupport.follow(JobSupport.openMenu("13800000002", "Wallet"), WalletMainActivity.class);
        TabLayout tabs = wallet.findViewById(R.id.tabView);
        tabs.getTabAt(1).select();
        JobSupport.idle(15);
        List<String> shown = JobSupport.texts(wallet);
        assertTrue(shown.toString(), shown.containsAll(List.of("张总开给我的50.0元奖励单", "王店长开给我的20.0元惩罚单")));

        tabs.getTabAt(1).select();
        CommonFilterContainer filters = ReflectionHelpers.getField(wallet, "filterContainer");
        ListView rows = filters.findViewById(R.id.listView);
        assertEquals(List.of("全部", "2", "我的奖励", "1", "我的惩罚", "1", "抄送我的", "0"), JobSupport.texts(rows));

        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        JobSupport.idle(15);
        shown = JobSupport.texts(wallet);
        assertTrue(shown.toString(), shown.contains("王店长开给我的20.0元惩罚单"));
        assertFalse(shown.toString(), shown.contains("张总开给我的50.0元奖励单"));

        // none copied to me: the list's room reads 空空如也~, within the window
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        JobSupport.idle(15);
        TextView empty = com.tormerex.cloud.instruction.PartSupport.find(wallet.getWindow().getDecorView(), "空空如也~");
        assertTrue(JobSupport.inWindow(empty));
    }
}

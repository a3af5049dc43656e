package com.tormerex.cloud.performance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.notice.activity.NoticeCreateActivity;
import com.tormerex.cloud.module.organization.activity.StoresMainActivity;
import com.tormerex.cloud.module.performance.activity.StorePerformanceActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The store manager ranks his staff by last month's scores, sees the items that lost points and pushes the best ones as a notice. */
@RunWith(RobolectricTestRunner.class)
public class StoreRankingTest {

    @BeforeClass
    public static void server() throws Exception {
        State state = StartSupport.startServer().state();
        // Last month's scores: this month's belong to the other tests.
        String month = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000001',UserId:'a0000000-0000-0000-0000-000000000004',"
                + "CheckerId:'a0000000-0000-0000-0000-000000000003',Score:'6',Period:'" + month + "-15'}"));
        state.insert("workScores", JSON.parseObject("{WorkId:'c3000000-0000-0000-0000-000000000002',UserId:'a0000000-0000-0000-0000-000000000003',"
                + "CheckerId:'a0000000-0000-0000-0000-000000000001',Score:'100',Period:'" + month + "'}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    /** Steps the tab's month back to last month by its shown <. */
    private static void lastMonth(StorePerformanceActivity screen, String tab) throws InterruptedException {
        assertTrue(JobSupport.tap(((Fragment) ReflectionHelpers.getField(screen, tab)).getView(), "<"));
        JobSupport.idle(20);
    }

    @Test
    public void managerRanksHisStore() throws Exception {
        StartSupport.logIn("13800000003", "123456");
        // Nothing in the app opens the store ranking: it is opened as its menu would.
        StorePerformanceActivity screen = Robolectric.buildActivity(StorePerformanceActivity.class,
                new Intent("com.tormerex.cloud.action.StorePerformanceActivity")).setup().get();
        JobSupport.idle(20);
        lastMonth(screen, "storePerformanceFragment");
        List<String> shown = JobSupport.texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of("王店长", "100", "赵小二", "6")) && shown.indexOf("王店长") < shown.indexOf("赵小二"));

        screen.pager.setCurrentItem(1);
        JobSupport.idle(20);
        lastMonth(screen, "remedyFragment");
        assertTrue(JobSupport.texts(screen).toString(), JobSupport.texts(screen).containsAll(List.of("门店卫生", "4 分", "日")));
        screen.pager.setCurrentItem(2);
        JobSupport.idle(20);
        lastMonth(screen, "progressFragment");
        assertTrue(JobSupport.texts(screen).toString(), JobSupport.texts(screen).containsAll(List.of("月度销售目标", "100 分", "月", "未推")));
        JobSupport.clickText(screen.getWindow().getDecorView(), "未推");
        String notice = JobSupport.started(screen, NoticeCreateActivity.class).getStringExtra("content");
        assertTrue(notice, notice.endsWith("做的最好的工作项\n1,月度销售目标 100.0分;"));
    }

    @Test
    public void managerPushesTheItemsThatLostPoints() throws Exception {
        StartSupport.logIn("13800000003", "123456");
        StorePerformanceActivity screen = Robolectric.buildActivity(StorePerformanceActivity.class,
                new Intent("com.tormerex.cloud.action.StorePerformanceActivity")).setup().get();
        screen.pager.setCurrentItem(1);
        JobSupport.idle(20);
        lastMonth(screen, "remedyFragment");
        JobSupport.clickText(screen.getWindow().getDecorView(), "推送");
        String notice = JobSupport.started(screen, NoticeCreateActivity.class).getStringExtra("content");
        assertTrue(notice, notice.endsWith("失分最多,急需改进的工作项\n1,门店卫生 4.0分;"));
    }

    @Test
    public void headOfficeChangesTheStore() throws Exception {
        StartSupport.logIn("13800000002", "123456");
        StorePerformanceActivity screen = Robolectric.buildActivity(StorePerformanceActivity.class,
                new Intent("com.tormerex.cloud.action.StorePerformanceActivity")).setup().get();
        JobSupport.idle(20);
        // the head office's name above the tabs opens the stores; 一号店 picked, the ranking is its staff's
        JobSupport.touch(screen.findViewById(R.id.tv_store_name));
        StoresMainActivity stores = JobSupport.follow(screen, StoresMainActivity.class);
        ArrayList<View> named = new ArrayList<>();
        stores.getWindow().getDecorView().findViewsWithText(named, "一号店", View.FIND_VIEWS_WITH_TEXT);
        JobSupport.touch(named.get(0));
        shadowOf(screen).receiveResult(stores.getIntent(), shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        JobSupport.idle(20);
        lastMonth(screen, "storePerformanceFragment");
        List<String> shown = JobSupport.texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of("一号店", "王店长", "100", "赵小二", "6")));
    }
}

package com.tormerex.cloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.TempActivity;
import com.tormerex.cloud.module.wallet.activity.ChangeCheckInfoActivity;
import com.tormerex.cloud.module.wallet.activity.CommissionRangeTotalActivity;
import com.tormerex.cloud.module.wallet.activity.WalletMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.IntStream;

/** The store manager, sent to the review tab by the wallet push, corrects an employee's number sold and confirms the day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommissionReviewTest {

    private static State state;
    private static JSONObject sale;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        sale = state.insert("sales", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000004',TenantId:'f0000000-0000-0000-0000-000000000002',"
                + "Day:'" + LocalDate.now() + "',GoodsId:'c2000000-0000-0000-0000-000000000001',Num:2,Checked:false}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    public void managerAdjustsAndConfirmsTheDay() throws Exception {
        StartSupport.logIn("13800000003", "123456");
        Intent push = new Intent().putExtra("jump", "901").putExtra("checkorIds", "[\"a0000000-0000-0000-0000-000000000003\"]");
        WalletMainActivity wallet = JobSupport.follow(Robolectric.buildActivity(TempActivity.class, push).setup().get(), WalletMainActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabView)).getTabAt(1).select();
        JobSupport.idle(15);
        assertTrue(JobSupport.texts(wallet).toString(), JobSupport.texts(wallet).contains("今日总计:5.0元"));

        assertTrue(CommissionTest.tapDay(wallet.findViewById(R.id.slv_goods), "饮品 鲜榨橙汁"));
        ChangeCheckInfoActivity check = JobSupport.follow(wallet, ChangeCheckInfoActivity.class);
        assertTrue(JobSupport.texts(check).toString(), JobSupport.texts(check).containsAll(List.of("鲜榨橙汁", "2.5元/杯", "赵小二")));
        ((EditText) check.findViewById(R.id.et_score)).setText("4");
        check.findViewById(R.id.bt_enter).performClick();
        StartSupport.idleUntil(check::isFinishing);
        assertEquals(4, sale.getIntValue("Num"));

        JobSupport.returnTo(wallet, check);
        assertTrue(JobSupport.texts(wallet).toString(), JobSupport.texts(wallet).contains("今日总计:10.0元"));
        wallet.findViewById(R.id.ll_enter).performClick();
        // The toast comes with the answer, after the stand-in marked the day.
        StartSupport.idleUntil(() -> "确认完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, sale.getBooleanValue("Checked"));
        assertEquals(1, state.where("cutChecks", "Day", LocalDate.now().toString()).size());

        androidx.fragment.app.Fragment review = ReflectionHelpers.getField(wallet, "departCommissionFragment");
        // 合计 shows again once the confirmed month has been fetched anew
        StartSupport.idleUntil(() -> review.getView().findViewById(R.id.ll_total).isShown());
        JobSupport.touch(review.getView().findViewById(R.id.ll_total));
        Activity range = JobSupport.follow(wallet, CommissionRangeTotalActivity.class);
        String day = String.valueOf(LocalDate.now().getDayOfMonth());
        assertTrue(CommissionTest.tapDay(range.findViewById(R.id.sgv_class), day));
        assertTrue(CommissionTest.tapDay(range.findViewById(R.id.sgv_class), day));
        JobSupport.idle(10);
        assertTrue(JobSupport.texts(range).toString(), JobSupport.texts(range).containsAll(List.of("合计:10.0元", "总计:10.0元")));
        // 上一月 leaves the range's sums behind; a tap on the month folds its calendar
        JobSupport.touch(range.findViewById(R.id.ll_left));
        JobSupport.idle(10);
        assertTrue(JobSupport.texts(range).toString(), JobSupport.texts(range).contains(LocalDate.now().minusMonths(1).toString().substring(0, 7)) && !JobSupport.texts(range).contains("总计:10.0元"));
        // Every day shows its number: November, then October (上一月) and November again (下一月)
        int[] back = {1, 2, 1};
        for (int i = 0; i < back.length; i++) {
            if (i > 0) {
                JobSupport.touch(range.findViewById(i == 1 ? R.id.ll_left : R.id.ll_right));
                JobSupport.idle(10);
            }
            List<String> days = JobSupport.texts(range.findViewById(R.id.sgv_class));
            int length = LocalDate.now().minusMonths(back[i]).lengthOfMonth();
            assertTrue(days.toString(), days.containsAll(IntStream.rangeClosed(1, length).mapToObj(String::valueOf).toList()));
        }
        JobSupport.touch(range.findViewById(R.id.tv_date));
        assertFalse(range.findViewById(R.id.sgv_class).isShown());
    }
}

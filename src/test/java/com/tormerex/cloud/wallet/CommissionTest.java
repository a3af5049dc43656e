package com.tormerex.cloud.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.wallet.activity.AddCommissionActivity;
import com.tormerex.cloud.module.wallet.activity.CommissionRangeTotalActivity;
import com.tormerex.cloud.module.wallet.activity.WalletMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** A manager enters his own today's sales in the commission calendar; the day's total and the range total follow from them, and a good added later keeps them. */
@RunWith(RobolectricTestRunner.class)
public class CommissionTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    /** Clicks the calendar cell that shows this day number. */
    static boolean tapDay(View view, String day) {
        if (view.isClickable() && !JobSupport.texts(view).isEmpty() && JobSupport.texts(view).get(0).equals(day)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapDay(((ViewGroup) view).getChildAt(i), day)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens 新增提成 from the wallet, sells this many of the day's drink at this place and confirms. */
    private static AddCommissionActivity sell(Activity wallet, int drink, String num) throws InterruptedException {
        wallet.findViewById(R.id.ll_add).performClick();
        AddCommissionActivity add = JobSupport.follow(wallet, AddCommissionActivity.class);
        ExpandableListView tree = add.findViewById(R.id.iphone_tree_view);
        tree.expandGroup(0);
        View good = tree.getExpandableListAdapter().getChildView(0, drink, false, null, tree);
        ((CheckBox) good.findViewById(R.id.cb)).setChecked(true);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_num)).setText(num);
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.getHeadBar().findViewById(R.id.rightView).performClick();
        StartSupport.idleUntil(add::isFinishing);
        return add;
    }

    @Test
    public void salesGiveTheDayAndRangeTotals() throws Exception {
        WalletMainActivity wallet = JobSupport.follow(JobSupport.openMenu("13800000002", "Wallet"), WalletMainActivity.class);
        AddCommissionActivity add = sell(wallet, 0, "3");

        String today = LocalDate.now().toString();
        JSONObject sale = state.where("sales", "UserId", "a0000000-0000-0000-0000-000000000002").get(0);
        assertEquals(List.of(today, 3), List.of(sale.getString("Day"), sale.getIntValue("Num")));
        JobSupport.returnTo(wallet, add);
        List<String> shown = JobSupport.texts(wallet);
        assertTrue(shown.toString(), shown.containsAll(List.of("今日总计:7.5元", "饮品 鲜榨橙汁", " 3 杯")));

        wallet.findViewById(R.id.ll_total).performClick();
        Activity range = JobSupport.follow(wallet, CommissionRangeTotalActivity.class);
        String day = String.valueOf(LocalDate.now().getDayOfMonth());
        assertTrue(tapDay(range.findViewById(R.id.sgv_class), day));
        assertTrue(tapDay(range.findViewById(R.id.sgv_class), day));
        JobSupport.idle(10);
        shown = JobSupport.texts(range);
        assertTrue(shown.toString(), shown.containsAll(List.of("合计:0.0元", "合计:7.5元", "总计:7.5元")));

        add = sell(wallet, 1, "2");
        assertTrue(JobSupport.texts(add).toString(), JobSupport.texts(add).contains("3杯"));
        JobSupport.returnTo(wallet, add);
        assertTrue(JobSupport.texts(wallet).toString(), JobSupport.texts(wallet).containsAll(List.of("今日总计:13.5元", " 3 杯", "饮品 拿铁咖啡", " 2 杯")));
    }

    /** A count too long for a number keeps the count dialog open with its notice. */
    @Test
    public void tooLongQuantityIsRefused() throws Exception {
        WalletMainActivity wallet = JobSupport.follow(JobSupport.openMenu("13800000007", "Wallet"), WalletMainActivity.class);
        wallet.findViewById(R.id.ll_add).performClick();
        AddCommissionActivity add = JobSupport.follow(wallet, AddCommissionActivity.class);
        ExpandableListView tree = add.findViewById(R.id.iphone_tree_view);
        tree.expandGroup(0);
        ((CheckBox) tree.getExpandableListAdapter().getChildView(0, 1, false, null, tree).findViewById(R.id.cb)).setChecked(true);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_num)).setText("99999999999");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(count.isShowing() && "请输入数量".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A day of last month is picked, then the current month again: an edited count is saved for today. */
    @Test
    public void editBackInTheMonthSavesToday() throws Exception {
        String me = "a0000000-0000-0000-0000-000000000007", today = LocalDate.now().toString();
        String sale = "{UserId:'" + me + "',TenantId:'f0000000-0000-0000-0000-000000000003',Checked:false,Num:2,";
        state.insert("sales", JSON.parseObject(sale + "Day:'" + today + "',GoodsId:'c2000000-0000-0000-0000-000000000001'}"));
        state.insert("sales", JSON.parseObject(sale + "Day:'" + LocalDate.now().minusMonths(1).withDayOfMonth(10) + "',GoodsId:'c2000000-0000-0000-0000-000000000003'}"));
        WalletMainActivity wallet = JobSupport.follow(JobSupport.openMenu("13800000007", "Wallet"), WalletMainActivity.class);
        View mine = ((androidx.fragment.app.Fragment) ReflectionHelpers.getField(wallet, "myCommissionFragment")).getView();
        mine.findViewById(R.id.ll_left).performClick();
        JobSupport.idle(10);
        assertTrue(tapDay(mine.findViewById(R.id.sgv_class), "10"));
        JobSupport.idle(10);
        mine.findViewById(R.id.ll_right).performClick();
        JobSupport.idle(10);
        assertTrue(tapDay(mine.findViewById(R.id.slv_goods), "饮品 鲜榨橙汁"));
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_num)).setText("5");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobSupport.idle(10);
        assertEquals(5, state.where("sales", "UserId", me).stream().filter(s -> today.equals(s.getString("Day"))).mapToInt(s -> s.getIntValue("Num")).sum());
    }
}

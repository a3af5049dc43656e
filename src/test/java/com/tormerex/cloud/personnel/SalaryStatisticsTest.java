package com.tormerex.cloud.personnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.personnel.activity.SalaryStatisticsActivity;
import com.tormerex.cloud.module.personnel.activity.SalaryStatisticsInfoActivity;
import com.tormerex.cloud.module.personnel.activity.SalarySlipInfoActivity;
import com.tormerex.cloud.module.personnel.fragment.SalaryFilterFragment;
import com.tormerex.cloud.module.personnel.fragment.SalaryStatisticsSummaryFragment;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** HR reads this month's salary totals, by store, position and salary item. */
@RunWith(RobolectricTestRunner.class)
public class SalaryStatisticsTest {

    private static State state;

    @BeforeClass
    public static void server() throws Exception {
        state = StartSupport.startServer().state();
        String month = LocalDate.now().toString().substring(0, 7);
        state.insert("salarySlips", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000005',Month:'" + month + "',IncomeTax:'300',Archived:false,"
                + "Details:[{Name:'基本工资',Amount:4000},{Name:'全勤奖',Amount:800}]}"));
        state.insert("salarySlips", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000003',Month:'2020-01',IncomeTax:'0',Archived:true,"
                + "Details:[{Name:'基本工资',Amount:9999}]}"));
        state.insert("salarySlips", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000001',Month:'" + month + "',IncomeTax:'0',Archived:true,Details:[{Name:'基本工资',Amount:15000}]}"));
        state.insert("salarySlips", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000002',Month:'" + month + "',IncomeTax:'0',Archived:false,Details:[{Name:'基本工资',Amount:6740}]}"));
        state.insert("salarySlips", JSON.parseObject("{UserId:'a0000000-0000-0000-0000-000000000003',Month:'" + month + "',IncomeTax:'0',Archived:false,Details:[{Name:'基本工资',Amount:5200}]}"));
    }

    @After
    public void logOut() {
        JobSupport.logOut();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void hrReadsSalaryTotals() throws Exception {
        Activity main = JobSupport.openPersonnelManage();
        assertTrue(JobSupport.tap(main.getWindow().getDecorView(), "薪资分析"));
        SalaryStatisticsActivity salary = JobSupport.follow(main, SalaryStatisticsActivity.class);
        ((androidx.viewpager.widget.ViewPager) ReflectionHelpers.getField(salary, "viewPager")).setCurrentItem(1, false);
        StartSupport.idleUntil(() -> JobSupport.texts(salary).contains("二号店"));
        // Other tests' slips of this month count too: the totals are the sums of all the month's items and taxes.
        String month = LocalDate.now().toString().substring(0, 7);
        double total = 0;
        double tax = 0;
        for (JSONObject slip : state.where("salarySlips", "Month", month)) {
            tax += slip.getDoubleValue("IncomeTax");
            total += slip.getJSONArray("Details").stream().mapToDouble(item -> ((JSONObject) item).getDoubleValue("Amount")).sum();
        }
        List<String> shown = JobSupport.texts(salary);
        assertTrue(shown.toString(), shown.containsAll(List.of(AmountFormatter.format(total, 2), AmountFormatter.format(total - tax, 2),
                "门店薪资", "岗位薪资", "薪资项", "基本工资", "全勤奖", "应发合计", "实发合计", "组织：全部", "岗位：全部", "薪资项：全部")));
        // The charts open as pies; the kind popup's 列表 lists each store's and item's amount.
        Object summary = salary.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SalaryStatisticsSummaryFragment).findFirst().get();
        showKind(ReflectionHelpers.getField(summary, "chartFragment1"), R.id.layout1);
        showKind(ReflectionHelpers.getField(summary, "chartFragment3"), R.id.layout1);
        shown = JobSupport.texts(salary);
        assertEquals("4800", shown.get(shown.indexOf("二号店") + 1));
        assertEquals("800", shown.get(shown.indexOf("全勤奖") + 1));

        // A store's slice shows its name, which opens the staff detail of that store: each one's total, total less tax and tax, and the store's actual total.
        showKind(ReflectionHelpers.getField(summary, "chartFragment1"), R.id.layout3);
        RecyclerView slices = ReflectionHelpers.getField(ReflectionHelpers.getField(summary, "chartFragment1"), "pieRecyclerView");
        slices.scrollToPosition(slices.getAdapter().getItemCount() - 1);
        JobSupport.idle(3);
        for (int i = 0; i < slices.getChildCount(); i++) {
            if (JobSupport.texts(slices.getChildAt(i)).contains("二号店")) {
                slices.getChildAt(i).performClick();
            }
        }
        View popup = ((android.widget.PopupWindow) ReflectionHelpers.getField(summary, "popupWindow")).getContentView();
        assertTrue(JobSupport.texts(popup).contains("金额：4800"));
        popup.findViewById(R.id.nameLayout).performClick();
        SalaryStatisticsInfoActivity detail = JobSupport.follow(salary, SalaryStatisticsInfoActivity.class);
        StartSupport.idleUntil(() -> JobSupport.texts(detail).contains("钱小五"));
        List<String> staff = JobSupport.texts(detail);
        assertTrue(staff.toString(), staff.containsAll(List.of("组织：二号店", "时间：" + month, "4800", "4500", "300")));
        assertEquals(staff.indexOf("钱小五"), staff.lastIndexOf("钱小五"));
        assertEquals("4500", ((TextView) detail.findViewById(R.id.totalView)).getText().toString());
        // Tapping 钱小五 opens his slip, not the caller's; 已归档 then drops his slip, not yet archived, from the detail.
        assertTrue(JobSupport.tap(detail.findViewById(R.id.refreshLayout), "钱小五"));
        SalarySlipInfoActivity payslip = JobSupport.follow(detail, SalarySlipInfoActivity.class);
        StartSupport.idleUntil(() -> JobSupport.texts(payslip).contains("4500"));
        assertTrue(JobSupport.texts(payslip).toString(), JobSupport.texts(payslip).containsAll(List.of("钱小五的薪资", "4500", "全勤奖")));
        detail.findViewById(R.id.checkView).performClick();
        assertTrue(StartSupport.idleUntil(() -> "0".equals(((TextView) detail.findViewById(R.id.totalView)).getText().toString())) && !JobSupport.texts(detail).contains("钱小五"));
        assertEquals("0", ((TextView) detail.findViewById(R.id.totalView)).getText().toString());
        // 已归档 ticked on the summary goes on to the detail: 集团总部's row, the head office's own staff, opens with their
        // month's archived slips (张总's), not 李经理's.
        View archived = ReflectionHelpers.getField(summary, "checkView");
        archived.performClick();
        showKind(ReflectionHelpers.getField(summary, "chartFragment1"), R.id.layout1);
        View stores = ((Fragment) ReflectionHelpers.getField(summary, "chartFragment1")).getView();
        StartSupport.idleUntil(() -> !JobSupport.texts(stores).contains("二号店"));
        assertTrue(JobSupport.tap(stores, "集团总部"));
        SalaryStatisticsInfoActivity office = JobSupport.follow(salary, SalaryStatisticsInfoActivity.class);
        StartSupport.idleUntil(() -> JobSupport.texts(office).contains("张总"));
        double kept = state.where("salarySlips", "Month", month).stream().filter(slip -> slip.getBooleanValue("Archived")
                && "f0000000-0000-0000-0000-000000000001".equals(state.user(slip.getString("UserId")).getString("TenantId"))).mapToDouble(slip ->
                slip.getJSONArray("Details").stream().mapToDouble(item -> ((JSONObject) item).getDoubleValue("Amount")).sum() - slip.getDoubleValue("IncomeTax")).sum();
        assertEquals(AmountFormatter.format(kept, 2), ((TextView) office.findViewById(R.id.totalView)).getText().toString());
        assertTrue(!JobSupport.texts(office).contains("李经理"));
        archived.performClick();
        // Unticked, it lists the head office's own staff, whose pay its row sums: 李经理 beside 张总, no store's.
        StartSupport.idleUntil(() -> JobSupport.texts(stores).contains("二号店"));
        assertTrue(JobSupport.tap(stores, "集团总部"));
        SalaryStatisticsInfoActivity own = JobSupport.follow(salary, SalaryStatisticsInfoActivity.class);
        StartSupport.idleUntil(() -> JobSupport.texts(own).contains("李经理"));
        assertTrue(JobSupport.texts(own).toString(), JobSupport.texts(own).contains("张总") && !JobSupport.texts(own).contains("钱小五"));
        // No node of its 筛选 holds the head office alone: none is ticked, and 确定 reads 组织：全部.
        own.findViewById(R.id.rangeLayout).performClick();
        View ownFilter = ((Fragment) ReflectionHelpers.getField(own, "filterFragment")).getView();
        StartSupport.idleUntil(() -> JobSupport.texts(ownFilter).contains("示范餐饮集团(4)"));
        JobSupport.touch(ownFilter.findViewById(R.id.okView));
        assertTrue(JobSupport.texts(own).toString(), JobSupport.texts(own).contains("组织：全部"));

        // 一号店's row opens the detail on that store's node of the organisation tree: its 筛选 leaves 示范餐饮集团 unticked
        // and 确定 keeps 一号店's rows; under 示范餐饮集团 (下级) 一号店 is ticked, and ticking 人事部 too confirms. 人事部 alone
        // finds no one: the empty result in words.
        StartSupport.idleUntil(() -> JobSupport.texts(stores).contains("一号店"));
        assertTrue(JobSupport.tap(stores, "一号店"));
        SalaryStatisticsInfoActivity store = JobSupport.follow(salary, SalaryStatisticsInfoActivity.class);
        StartSupport.idleUntil(() -> JobSupport.texts(store).contains("王店长"));
        store.findViewById(R.id.rangeLayout).performClick();
        View storeFilter = ((Fragment) ReflectionHelpers.getField(store, "filterFragment")).getView();
        RecyclerView tree = storeFilter.findViewById(R.id.recyclerView);
        StartSupport.idleUntil(() -> tree.isShown() && !tree.isLayoutRequested() && tree.getChildCount() > 1);
        assertTrue(!((android.widget.CheckBox) orgRow(tree, "示范餐饮集团(1/4)").findViewById(R.id.checkView)).isChecked());
        JobSupport.touch(storeFilter.findViewById(R.id.okView));
        assertTrue(StartSupport.idleUntil(() -> JobSupport.texts(store).contains("王店长")));
        assertTrue(JobSupport.texts(store).toString(), JobSupport.texts(store).contains("组织：一号店") && !JobSupport.texts(store).contains("钱小五"));
        store.findViewById(R.id.rangeLayout).performClick();
        JobSupport.touch(tree.getChildAt(1).findViewById(R.id.levelView));
        StartSupport.idleUntil(() -> !tree.isLayoutRequested() && tree.getChildCount() > 2);
        assertTrue(((android.widget.CheckBox) orgRow(tree, "一号店(0)").findViewById(R.id.checkView)).isChecked());
        JobSupport.touch(orgRow(tree, "人事部(0)").findViewById(R.id.checkView));
        JobSupport.touch(storeFilter.findViewById(R.id.okView));
        assertTrue(StartSupport.idleUntil(() -> JobSupport.texts(store).contains("组织：一号店;人事部")));
        store.findViewById(R.id.rangeLayout).performClick();
        JobSupport.touch(orgRow(tree, "一号店(0)").findViewById(R.id.checkView));
        JobSupport.touch(storeFilter.findViewById(R.id.okView));
        assertTrue(StartSupport.idleUntil(() -> JobSupport.texts(store).contains("组织：人事部")));
        assertTrue(StartSupport.idleUntil(() -> JobSupport.texts(store).contains("空空如也~")));

        // The range filter lists the organization tree and the salary items; keeping only 全勤奖 totals that item alone.
        ((View) ReflectionHelpers.getField(summary, "rangeLayout")).performClick();
        SalaryFilterFragment filter = ReflectionHelpers.getField(summary, "filterFragment");
        StartSupport.idleUntil(() -> filter.getView() != null && JobSupport.texts(filter.getView()).contains("示范餐饮集团(4)"));
        filter.getView().findViewById(R.id.radio3Layout).performClick();
        ListView items = filter.getView().findViewById(R.id.salaryListView);
        StartSupport.idleUntil(() -> items.getAdapter() != null);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (!JobSupport.texts(row).contains("全勤奖")) {
                row.findViewById(R.id.ll_layout).performClick();
            }
        }
        filter.getView().findViewById(R.id.okView).performClick();
        double bonus = state.where("salarySlips", "Month", month).stream().flatMap(slip -> slip.getJSONArray("Details").stream())
                .filter(item -> "全勤奖".equals(((JSONObject) item).getString("Name"))).mapToDouble(item -> ((JSONObject) item).getDoubleValue("Amount")).sum();
        StartSupport.idleUntil(() -> !JobSupport.texts(salary).contains("基本工资"));
        assertTrue(JobSupport.texts(salary).toString(), JobSupport.texts(salary).containsAll(List.of(AmountFormatter.format(bonus, 2), "全勤奖")));
        assertTrue(!JobSupport.texts(salary).contains("基本工资"));

        // The filter fits the room below the band: its organisations are rows of their own, so 示范餐饮集团's 下级 leads to
        // 二号店, whose box picks it, and 确定, within the window, narrows the summary to it.
        ((View) ReflectionHelpers.getField(summary, "rangeLayout")).performClick();
        filter.getView().findViewById(R.id.radio1Layout).performClick();
        RecyclerView orgs = filter.getView().findViewById(R.id.recyclerView);
        StartSupport.idleUntil(() -> orgs.isShown() && !orgs.isLayoutRequested() && orgs.getChildCount() > 0);
        assertTrue(orgs.getChildAt(0).getHeight() < orgs.getHeight());
        JobSupport.touch(orgs.getChildAt(0).findViewById(R.id.checkView));
        JobSupport.touch(orgs.getChildAt(1).findViewById(R.id.levelView));
        StartSupport.idleUntil(() -> !orgs.isLayoutRequested() && orgs.getChildCount() > 2);
        for (int i = 0; i < orgs.getChildCount(); i++) {
            if (JobSupport.texts(orgs.getChildAt(i)).contains("二号店(0)")) {
                JobSupport.touch(orgs.getChildAt(i).findViewById(R.id.checkView));
            }
        }
        JobSupport.touch(filter.getView().findViewById(R.id.okView));
        assertTrue(StartSupport.idleUntil(() -> JobSupport.texts(salary).contains("组织：二号店")));
    }

    /** The row of the organisation tree that reads "name". */
    private static View orgRow(RecyclerView tree, String name) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            if (JobSupport.texts(tree.getChildAt(i)).contains(name)) {
                return tree.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + JobSupport.texts(tree));
    }

    /** Picks a chart's kind in its popup (layout1 列表, layout2 柱形图, layout3 饼图). */
    private static void showKind(Object chart, int kind) {
        ((View) ReflectionHelpers.getField(chart, "typeView")).performClick();
        ((android.widget.PopupWindow) ReflectionHelpers.getField(chart, "typePopup")).getContentView().findViewById(kind).performClick();
    }
}

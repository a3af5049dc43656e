/*
 * Shows the user's approvals as two tabs, to-do and done, each holding an ApprovalListFragment
 * that is created on first selection and then hidden or shown. Red-dot counts from RedDotDBHelper
 * under "P100270000", items 1 and 2, label the tabs at creation. They are updated when
 * onRedDotChanged fires, which also tells the matching fragment to redraw. A RESULT_OK return for
 * request 571 that sets isChange refreshes both lists. The search button opens the search screen
 * for the tab that is shown.
 */
package com.tormerex.cloud.module.approval.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.approval.fragment.ApprovalListFragment;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.util.LogManager;

@SuppressWarnings("unused")
public class ApprovalToDoActivity extends BaseActivity {
    /**
     * Tab order matters: index 0 is to-do and maps to list type "1", index 1 is done and maps to
     * type "2". The search button relies on the same order.
     */
    public static String[] tabTitles = new String[]{"待我审批", "我已审批"};
    private TabLayout tabLayout;
    private ApprovalListFragment todoFragment;// 待我审批
    private ApprovalListFragment doneFragment;// 我已审批
    /**
     * The fragment shown now, which is hidden on the next switch; it stays null until showTab
     * first runs.
     */
    private BaseFragment currentFragment;
    private TextView todoDot;// 待我审批红点
    private TextView doneDot;// 已审批红点

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 571) {
            boolean isChange = data.getBooleanExtra("isChange", false);
            LogManager.debug("ischange-----" + isChange);
            if (isChange) {
                //刷新列表
                if (todoFragment != null) {
                    todoFragment.autoRefresh(false, false);
                }

                if (doneFragment != null) {
                    doneFragment.autoRefresh(false, false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_approval_todo);
        getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
        getHeadBar().setTitleText("待我审批");
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen lists the shown tab's type: 1 to-do, 2 done.
                Intent intent = new Intent(mContext, ApprovalToDoSearchActivity.class);
                // The selected position plus one gives the type: 0 becomes 1 for to-do and 1
                // becomes 2 for done.
                intent.putExtra("type", tabLayout.getSelectedTabPosition() + 1);
                jumpToActivity(intent);
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setCustomView(R.layout.item_custom_dot_tab_title);
        tab1.setText(tabTitles[0]);//待我审批
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setCustomView(R.layout.item_custom_dot_tab_title);
        tab2.setText(tabTitles[1]); //我已审批
        tabLayout.addTab(tab2);

        // The dot views come from each tab's custom view, so this must run after setCustomView and
        // addTab.
        todoDot = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.dotView);
        doneDot = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.dotView);
        todoDot.setVisibility(View.GONE);
        doneDot.setVisibility(View.GONE);
        // The listener reads the selected position rather than the tab object; reselecting a tab
        // does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Starting counts for the two dots. A zero count leaves its dot hidden, as set just above.
        int todo = RedDotDBHelper.getInstance().getCount("P100270000", 1);
        int done = RedDotDBHelper.getInstance().getCount("P100270000", 2);
        if(todo != 0){
            todoDot.setText(todo + "");
            todoDot.setVisibility(View.VISIBLE);
            LogManager.debug("dotView1------" + todo);
        }
        if(done != 0){
            doneDot.setText(done + "");
            doneDot.setVisibility(View.VISIBLE);
            LogManager.debug("dotView2------" + done);
        }
        // Tab 0 is selected when it is added, before the listener exists, so no selection event
        // fires for it. The first fragment is therefore shown explicitly.
        showTab(0);
    }

    /**
     * Each fragment is created once with its type argument and added to fragmentLayout. Later
     * switches only hide the current fragment and show the target, so a list keeps its state when
     * the user switches back. Indexes other than 0 and 1 are ignored.
     */
    private void showTab(int index) {
        if (index == 0) {
            if (todoFragment == null) {
                todoFragment = new ApprovalListFragment();
                Bundle args = new Bundle();
                args.putString("type", "1");
                todoFragment.setArguments(args);
                addFragment(R.id.fragmentLayout, todoFragment);
            }
            hideFragment(currentFragment);
            showFragment(todoFragment);
            currentFragment = todoFragment;
        } else if (index == 1) {
            if (doneFragment == null) {
                doneFragment = new ApprovalListFragment();
                Bundle args = new Bundle();
                args.putString("type", "2");
                doneFragment.setArguments(args);
                addFragment(R.id.fragmentLayout, doneFragment);
            }
            hideFragment(currentFragment);
            showFragment(doneFragment);
            currentFragment = doneFragment;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened with fromGuide, back opens the approval home screen and closes this one,
        // instead of returning to the previous screen.
        if(getIntent().getBooleanExtra("fromGuide", false)){
            jumpToActivity(ApprovalMainActivity.class);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Item 1 or 2 updates one dot and redraws that list, while -1 updates both dots and both
     * lists. A count of zero or less hides the dot and clears its text. Other ids and items are
     * ignored, and each dot reads its count again from RedDotDBHelper.
     */
    @Override
    protected void onRedDotChanged(String id, int item, int count) {
        super.onRedDotChanged(id, item, count);
        if (TextUtils.equals(id, "P100270000")) {
            switch (item) {
                case 1://待我审批
                    int todo = RedDotDBHelper.getInstance().getCount("P100270000", 1);
                    if (todo > 0) {
                        todoDot.setVisibility(View.VISIBLE);
                        todoDot.setText(todo + "");
                    } else {
                        todoDot.setVisibility(View.GONE);
                        todoDot.setText("");
                    }
                    if (todoFragment != null) {
                        todoFragment.notifyDataSetChanged();
                    }
                    break;
                case 2://我已审批
                    int done = RedDotDBHelper.getInstance().getCount("P100270000", 2);
                    if (done > 0) {
                        doneDot.setVisibility(View.VISIBLE);
                        doneDot.setText(done + "");
                    } else {
                        doneDot.setVisibility(View.GONE);
                        doneDot.setText("");
                    }
                    if (doneFragment != null) {
                        doneFragment.notifyDataSetChanged();
                    }
                    break;
                case -1:
                    todo = RedDotDBHelper.getInstance().getCount("P100270000", 1);
                    done = RedDotDBHelper.getInstance().getCount("P100270000", 2);
                    if (todo > 0) {
                        todoDot.setText(todo + "");
                        todoDot.setVisibility(View.VISIBLE);
                    } else {
                        todoDot.setText("");
                        todoDot.setVisibility(View.GONE);
                    }
                    if (done > 0) {
                        doneDot.setText(done + "");
                        doneDot.setVisibility(View.VISIBLE);
                    } else {
                        doneDot.setText("");
                        doneDot.setVisibility(View.GONE);
                    }
                    if (todoFragment != null) {
                        todoFragment.notifyDataSetChanged();
                    }
                    if (doneFragment != null) {
                        doneFragment.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}

/*
 * Shows organisations for one of three project kinds chosen by the projectType extra: kinds 0 and
 * 1 get two tabs, kind 2 gets a single list with the tab bar hidden. Each tab is a
 * ManagerOrgFragment made by addTabFragment with its own type code, the projectType and the shared
 * FocusRange, and the second tab's fragment is only made the first time that tab is checked. The
 * header subtitle shows the range dates, and the title opens a date-range dialog whose choice
 * updates the range and refreshes every fragment made so far. Picking an organisation in a
 * fragment calls onOrgSelected, which opens the detail screen that matches projectType.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.module.training.fragment.ManagerOrgFragment;
import com.tormerex.cloud.util.DateUtil;

public class ManagerProjectOrgsActivity extends BaseActivity implements ManagerOrgFragment.OnOrgSelectedListener {

    /**
     * tabIndex picks whose orgs go to the search screen; dataType follows it (0 for the first tab,
     * 1 for the second) and is also passed to search.
     */
    private int projectType, dataType, tabIndex;
    /**
     * Length 2 for projectType 0 or 1 and 1 otherwise; the second slot stays null until the second
     * tab is first checked.
     */
    private ManagerOrgFragment[] fragments;
    /**
     * Made on the first title click and reused afterwards.
     */
    private DateRangeDialog dateDialog;
    /**
     * Range from the intent; the date dialog overwrites its dates, and fragments, search and
     * detail screens receive it.
     */
    private FocusRange focusRange;
    private RadioGroup tabLayout;
    private RadioButton tab1Button, tab2Button;
    private View lineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_manager_project_orgs_layout);
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ManagerProjectOrgsSearchActivity.class);
                intent.putExtra("projectType", projectType);
                intent.putExtra("dataType", dataType);
                intent.putExtra("focusRange", focusRange);
                // Search receives the visible tab's orgs together with the project and data types.
                intent.putExtra("orgs", fragments[tabIndex].getOrgs());
                jumpToActivity(intent);
            }
        });

        // Must be read before the subtitle just below, which uses its dates.
        focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
        projectType = getIntent().getIntExtra("projectType", 0);

        // Converts each yyyy-MM-dd date to MM月dd日 and joins the two with a hyphen.
        String range = DateUtil.convertDateFormat(focusRange.startDate, "yyyy-MM-dd", "MM月dd日")
                + "-" + DateUtil.convertDateFormat(focusRange.endDate, "yyyy-MM-dd", "MM月dd日");
        getHeadBar().setSecondTitleTextColor(getResources().getColor(R.color.defaultTextColor_66));
        getHeadBar().setSecondTitleVisible(true);
        getHeadBar().setSecondTitleText(range);
        getHeadBar().setSecondTitleIcon(R.drawable.ic_calendar_black);
        // Clicking the title opens the date-range dialog, limited to ranges ending no later than
        // today.
        getHeadBar().setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateDialog == null) {
                    dateDialog = new DateRangeDialog(mContext, new DateRangeDialog.DateRangeListener() {
                        @Override
                        public void onRangeSelected(String startDate, String endDate) {
                            focusRange.startDate = startDate;
                            focusRange.endDate = endDate;
                            String range = DateUtil.convertDateFormat(focusRange.startDate, "yyyy-MM-dd", "MM月dd日")
                                    + "-" + DateUtil.convertDateFormat(focusRange.endDate, "yyyy-MM-dd", "MM月dd日");
                            getHeadBar().setSecondTitleText(range);
                            // Every fragment made so far reloads; an unopened second slot is null
                            // and skipped, and it gets the updated range when it is made later.
                            for (int i = 0; i < fragments.length; i++) {
                                if(fragments[i] != null) {
                                    fragments[i].refresh();
                                }
                            }
                        }
                    }, DateRangeDialog.RangeLimit.BEFORE_AND_TODAY);
                }
                dateDialog.show();
                // The current range is preset only while the dialog has no selection, so an
                // earlier pick is kept.
                if (dateDialog.getSelectedRange() == null) {
                    dateDialog.setSelectedRange(focusRange.startDate, focusRange.endDate);
                }
            }
        });

        lineView = findViewById(R.id.lineView);
        tabLayout = (RadioGroup) findViewById(R.id.tabLayout);
        tabLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked tab drives tabIndex, dataType, the tab colours and which fragment is
                // shown.
                if(checkedId == R.id.tab1) {
                    tabIndex = 0;
                    tab1Button.setBackgroundColor(getResources().getColor(R.color.defaultBlue));
                    tab2Button.setBackgroundColor(getResources().getColor(R.color.white));
                    dataType = 0;
                    hideFragment(fragments[1]);
                    showFragment(fragments[0]);
                } else {
                    tabIndex = 1;
                    tab1Button.setBackgroundColor(getResources().getColor(R.color.white));
                    tab2Button.setBackgroundColor(getResources().getColor(R.color.defaultBlue));
                    dataType = 1;

                    // Makes the second tab on first use with type 11 for projectType 0 and 12 for
                    // projectType 1.
                    if(fragments[1] == null) {
                        int type = 0;
                        if(projectType == 0) {
                            type = 11;
                        } else if(projectType == 1) {
                            type = 12;
                        }
                        addTabFragment(1, type);
                    }
                    hideFragment(fragments[0]);
                    showFragment(fragments[1]);
                }
            }
        });
        tab1Button = (RadioButton) findViewById(R.id.tab1);
        tab2Button = (RadioButton) findViewById(R.id.tab2);

        // First-tab type code per kind: 10, 4 or 5 for projectType 0, 1 or 2; any other
        // projectType keeps 0 and sets no title here.
        int tabType = 0;
        if(projectType == 0) {
            tab1Button.setText("未完成的");
            tab2Button.setText("已完成的");
            getHeadBar().setTitleText("培训项目");
            tabType = 10;
        } else if(projectType == 1) {
            tab1Button.setText("从未启动的岗位培训");
            tab2Button.setText("目前未进行的岗位培训");
            getHeadBar().setTitleText("未启动的岗位培训");
            tabType = 4;
        } else if(projectType == 2) {
            tabLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            getHeadBar().setTitleText("训练标准建议查询");
            tabType = 5;
        }

        // Two slots only for the kinds that show two tabs.
        if(projectType == 0 || projectType == 1) {
            fragments = new ManagerOrgFragment[2];
        } else {
            fragments = new ManagerOrgFragment[1];
        }
        // Only the first tab is made up front.
        addTabFragment(0, tabType);
    }

    /**
     * Fills a slot with a new fragment, gives it its type code, projectType and focusRange as
     * arguments, registers this activity for org selection and adds it to fragmentLayout.
     */
    private void addTabFragment(int index, int tabType) {
        fragments[index] = new ManagerOrgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", tabType);
        bundle.putInt("projectType", projectType);
        bundle.putSerializable("focusRange", focusRange);
        fragments[index].setOnOrgSelectedListener(this);
        fragments[index].setArguments(bundle);
        addFragment(R.id.fragmentLayout, fragments[index]);
    }

    @Override
    public void onOrgSelected(ManagerOrgFragment fragment, FocusRange focusRange) {
        Intent intent = null;
        if(projectType == 0) {
            intent = new Intent(mContext, ManagerTasksActivity.class);
            // Comparing by identity with slot 0 tells which tab sent the pick, giving 0 for the
            // first tab and 1 for the second.
            intent.putExtra("taskStatu", fragment == fragments[0] ? 0 : 1);
        } else if(projectType == 1) {
            intent = new Intent(mContext, ManagerUnstartTrainingsActivity.class);
            intent.putExtra("type", fragment == fragments[0] ? 0 : 1);
        } else if(projectType == 2) {
            intent = new Intent(mContext, ManagerAdvicesActivity.class);
        }
        // Any other projectType leaves the intent null, and nothing opens.
        if(intent != null) {
            intent.putExtra("focusRange", focusRange);
            jumpToActivity(intent);
        }
    }

}

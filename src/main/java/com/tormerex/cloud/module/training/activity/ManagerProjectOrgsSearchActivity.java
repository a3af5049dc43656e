/*
 * Searches a list of training organisations passed in by the caller and lets the user open a
 * detail list for one of the matches. The list, a FocusRange and two type codes arrive as intent
 * extras in onCreate. Each committed keyword rebuilds resultOrgs, and OrgListAdapter shows it in
 * the TreeView. A count click copies the clicked org's Id into focusRange.nodeId and opens the
 * task, training or advice activity that projectType selects.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.TrainingOrg;
import com.tormerex.cloud.module.training.adapter.OrgListAdapter;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ManagerProjectOrgsSearchActivity extends BaseActivity {

    private int dataType;
    private int projectType;//0任务监管 1培训监管 2常用建议

    private FocusRange focusRange;

    private TreeView treeView;
    private EmptyView emptyView;
    private SearchView searchView;

    private List<TrainingOrg> orgs = new ArrayList<>();//树
    private List<TrainingOrg> resultOrgs = new ArrayList<>();//搜索结果集
    private OrgListAdapter adapter;

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_manager_project_orgs_search_layout);
        dataType = getIntent().getIntExtra("dataType", dataType);
        // When the extra is absent, projectType falls back to the dataType value read on the line
        // above, not to the field's own default.
        projectType = getIntent().getIntExtra("projectType", dataType);
        focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
        // Replaces the initial empty list with the list passed in, and onSearch iterates over it.
        orgs = (List<TrainingOrg>) getIntent().getSerializableExtra("orgs");
        treeView = (TreeView) findViewById(R.id.treeView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // Clears the empty view and old results first, so each search starts from nothing;
                // an empty keyword therefore just blanks the list.
                emptyView.setVisibility(View.GONE);
                resultOrgs.clear();
                if (!TextUtils.isEmpty(keyword)) {
                    for (TrainingOrg org : orgs) {
                        // Only orgs for which updateFilter(keyword) returns true are kept as
                        // results.
                        if (org.updateFilter(keyword))
                            resultOrgs.add(org);
                    }
                    if (resultOrgs.size() == 0) {
                        emptyView.showSearchEmpty();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    searchView.hideKeyboard();
                }
                // Runs for empty keywords too, so clearing the search box also refreshes the
                // emptied list.
                adapter.notifyDataSetChanged();
            }
        });
        // While the box is empty, the commit button is enabled and labelled 取消, and pressing it
        // closes this screen.
        searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
            @Override
            public String getCommitText() {
                return "取消";
            }

            @Override
            public boolean isCommitEnabled() {
                return true;
            }

            @Override
            public void onEmptyCommit() {
                searchView.hideKeyboard();
                ManagerProjectOrgsSearchActivity.this.destroyCurrentActivity();
            }
        });
        // The adapter is given the same resultOrgs list that onSearch fills, so the results appear
        // once notifyDataSetChanged is called.
        adapter = new OrgListAdapter(this, resultOrgs, new OrgListAdapter.OnOrgClickListener() {
            @Override
            public void onCountClick(TrainingOrg org) {
                Intent intent = null;
                // A projectType outside 0–2 leaves intent null, and the click then does nothing.
                if (projectType == 0) {//任务
                    intent = new Intent(mContext, ManagerTasksActivity.class);
                    intent.putExtra("taskStatu", dataType);
                } else if (projectType == 1) {//培训
                    intent = new Intent(mContext, ManagerUnstartTrainingsActivity.class);
                    intent.putExtra("type", dataType);
                } else if (projectType == 2) {//建议
                    intent = new Intent(mContext, ManagerAdvicesActivity.class);
                }
                if (intent != null) {
                    // The shared focusRange is changed in place, so the next click overwrites
                    // nodeId with the newly clicked org.
                    focusRange.nodeId = org.Id;
                    intent.putExtra("focusRange", focusRange);
                    jumpToActivity(intent);
                }
            }
        }, projectType);
        treeView.setAdapter(adapter);
    }

}

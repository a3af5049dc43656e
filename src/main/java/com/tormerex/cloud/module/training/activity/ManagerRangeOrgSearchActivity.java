/*
 * Searches an organisation tree supplied by the caller and returns the id of the node the user
 * picks. Each keyword the search view reports is passed to the root's updateFilter, and the root
 * is shown in the tree only when that call reports a match. Choosing a node returns its id as the
 * "nodeId" extra with RESULT_OK and closes the screen.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.training.TrainingOrg;
import com.tormerex.cloud.module.training.adapter.OrgSelectAdapter;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ManagerRangeOrgSearchActivity extends BaseActivity {

    private TreeView treeView;
    private EmptyView emptyView;
    private SearchView searchView;

    private OrgSelectAdapter orgAdapter;

    private TrainingOrg rootOrg;
    private String selectedId;

    /**
     * Rows shown by the tree; the adapter is built on this same list, so clearing or adding here
     * followed by notifyDataSetChanged changes what the tree displays.
     */
    private List<TrainingOrg> orgList = new ArrayList<>();

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_manager_project_orgs_search_layout);

        rootOrg = (TrainingOrg) getIntent().getSerializableExtra("org");
        selectedId = getIntent().getStringExtra("selectId");

        treeView= (TreeView) findViewById(R.id.treeView);
        emptyView= (EmptyView) findViewById(R.id.emptyView);
        searchView= (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                emptyView.setVisibility(View.GONE);
                orgList.clear();
                // An empty keyword leaves the list empty without the empty-state view, so the tree
                // goes blank; a non-empty keyword with no match shows the search-empty view
                // instead. The tree is refreshed in both cases.
                if (!TextUtils.isEmpty(keyword)) {
                    if (rootOrg.updateFilter(keyword)) {
                        orgList.add(rootOrg);
                    }
                    if (orgList.size() == 0) {
                        emptyView.showSearchEmpty();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    searchView.hideKeyboard();//隐藏软键盘
                }
                // orgAdapter is assigned only further down in onCreate, so this relies on no
                // search being reported before onCreate returns.
                orgAdapter.notifyDataSetChanged();
            }
        });
        searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
            @Override
            public String getCommitText() {
                return "取消";
            }

            @Override
            public boolean isCommitEnabled() {
                return true;
            }

            // Committing with empty text acts as the "取消" button: it hides the keyboard and closes
            // without setting a result.
            @Override
            public void onEmptyCommit() {
                searchView.hideKeyboard();//隐藏软键盘
                destroyCurrentActivity();
            }
        });
        // The adapter receives the preselected id from the "selectId" extra and reports the picked
        // node through onSelected.
        orgAdapter = new OrgSelectAdapter(this, orgList, selectedId, new OrgSelectAdapter.OnOrgSelectedListener() {
            @Override
            public void onSelected(String values) {
                Intent data = new Intent();
                data.putExtra("nodeId",values);
                setResult(RESULT_OK,data);
                destroyCurrentActivity();
            }
        });
        treeView.setAdapter(orgAdapter);
    }

}

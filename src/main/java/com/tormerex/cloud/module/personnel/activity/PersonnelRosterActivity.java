/*
 * Lists employees page by page from "Personnel/GetPersonnelRoster", with pull-to-refresh and
 * load-more, filtered by organization node, employment state, employee type and a search keyword.
 * The filter values live in activity fields that initRequestParams reads when it builds request
 * parameters, so a filter takes effect by changing a field and calling startRefreshing. The
 * organization picker (request 101) and PersonnelRosterFilterActivity (request 100) return their
 * choices through onActivityResult. Tapping a row opens PersonnelUserInfoActivity (request 300),
 * and its result patches the tapped Roster in place without a reload. countView shows the current
 * type label, and onTotalCountUpdate appends the total.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.Roster;
import com.tormerex.cloud.bean.personnel.UserBaseInfo;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.PagedRequest;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.view.SearchView;

import java.util.Map;

/**
 * 花名册
 */
public class PersonnelRosterActivity extends RefreshListActivity implements View.OnClickListener {

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    /**
     * -1 means no type restriction and is sent as an empty string; 0–3 select full-time,
     * part-time, intern or dispatched staff, matching the countView labels.
     */
    private int typeFilter;
    /**
     * Sent as a number; it stays 0 until the filter screen returns a value.
     */
    private int stateFilter;
    /**
     * The three name fields are display text only, used by refreshFilterText; nodeId is the value
     * sent to the server.
     */
    private String typeName;
    private String stateName;
    private String nodeId;
    private String nodeName;
    private View orgFilterView;
    private View typeFilterView;
    private TextView filterTextView;
    private TextView countView;
    private SearchView searchView;

    /**
     * Builds one line from the chosen filter labels, separated by spaces, and hides it when all
     * three are empty.
     */
    private void refreshFilterText() {
        if (TextUtils.isEmpty(nodeName) && TextUtils.isEmpty(stateName) && TextUtils.isEmpty(typeName)) {
            filterTextView.setVisibility(View.GONE);
        } else {
            filterTextView.setVisibility(View.VISIBLE);
            StringBuilder filterStr = new StringBuilder("筛选条件：");
            if (!TextUtils.isEmpty(nodeName)) {
                filterStr.append(nodeName);
            }
            if (!TextUtils.isEmpty(stateName)) {
                // 5 is the length of the "筛选条件：" prefix, so a longer builder already holds a label
                // and needs a space first. Example: nodeName "Sales" and stateName "正式" give
                // "筛选条件：Sales 正式".
                if (filterStr.length() > 5) {
                    filterStr.append(" ");
                }
                filterStr.append(stateName);
            }
            if (!TextUtils.isEmpty(typeName)) {
                if (filterStr.length() > 5) {
                    filterStr.append(" ");
                }
                filterStr.append(typeName);
            }
            filterTextView.setText(filterStr.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean refresh = false;
        // Results are read only with RESULT_OK; cancelling a child screen leaves every filter
        // unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            typeFilter = data.getIntExtra("type", 0);
            stateFilter = data.getIntExtra("state", 0);
            typeName = data.getStringExtra("typeName");
            stateName = data.getStringExtra("stateName");
            refresh = true;
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The picker returns a serialized OrgNode; its Id filters the request and its Name is
            // shown.
            OrgNode selectOrg = (OrgNode) data.getSerializableExtra("selectOrg");
            nodeId = selectOrg.Id;
            nodeName = selectOrg.Name;
            refresh = true;
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // Updates the row opened in onItemClick and only redraws the list. This relies on
            // selectedRoster having been set before the jump.
            UserBaseInfo userInfo = (UserBaseInfo) data.getSerializableExtra("userInfo");
            selectedRoster.Name = userInfo.UserName;
            selectedRoster.EntryDay = userInfo.EntryDay;
            selectedRoster.OrgName = userInfo.OrgName;
            notifyDataSetChanged();
        }

        // Only filter changes reload the list; the label is rebuilt first so it matches the
        // request that follows.
        if (refresh) {
            refreshFilterText();
            startRefreshing();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == orgFilterView) {
            // Opens a single-choice organization picker whose result comes back as request 101.
            jumpToActivityForResult(OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织门店部门", null, OrgExtra.newSingleChooseExtra(), 3), getCustomTheme(), 101);
        } else if (v == typeFilterView) {
            Intent intent = new Intent(mContext, PersonnelRosterFilterActivity.class);
            // The current state and type are passed along so the filter screen can preselect them.
            intent.putExtra("state", stateFilter);
            intent.putExtra("type", typeFilter);
            jumpToActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("花名册");
        getHeadBar().applyCustomTheme(getCustomTheme());
        orgFilterView = findViewById(R.id.orgFilterView);
        typeFilterView = findViewById(R.id.typeFilterView);
        countView = (TextView) findViewById(R.id.countView);
        filterTextView = (TextView) findViewById(R.id.filterTextView);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("搜索员工");
        // onSearch ignores its text argument because initRequestParams reads searchView.getText()
        // itself.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String text) {
                startRefreshing();
            }

        });
        ((ListPage<Roster>) getRefreshProxy()).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonnelUserInfoActivity.class);
                // The tapped item is kept so the request 300 result can update that same object.
                selectedRoster = (Roster) getList().get(position);
                intent.putExtra("userId", selectedRoster.Id);
                jumpToActivityForResult(intent, 300);
            }

        });
        orgFilterView.setOnClickListener(this);
        typeFilterView.setOnClickListener(this);

        // Initial load, using the type passed by the launching screen.
        startRefreshing();
    }

    /**
     * The row most recently opened for detail; only onActivityResult for request 300 reads it.
     */
    private Roster selectedRoster;

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createListPage();
    }

    protected ListPage<Roster> createListPage() {
        // Seeds the type from the launching Intent; -1 (all) is used when the extra is missing.
        typeFilter = getIntent().getIntExtra("type", -1);
        return new ListPage<Roster>(this) {

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<Roster> initRefreshRequest() {
                return new PagedRequest<Roster>(this, "Personnel/GetPersonnelRoster", Roster.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("nodeId", nodeId);
                        params.put("state", String.valueOf(stateFilter));
                        // The no-type value -1 is sent as an empty string rather than "-1".
                        params.put("type", typeFilter == -1 ? "" : String.valueOf(typeFilter));
                        params.put("keyword", searchView.getText());
                        // The abnormal-type parameter is always sent as "0" from this screen.
                        params.put("abnormalType", "0");

                        // Sets the label without a count while loading; onTotalCountUpdate adds
                        // the number once it arrives. A typeFilter outside -1..3 leaves the text
                        // as it was.
                        if (typeFilter == -1) {
                            countView.setText("全部在职员工");
                        } else if (typeFilter == 0) {
                            countView.setText("全部全职员工");
                        } else if (typeFilter == 1) {
                            countView.setText("全部兼职员工");
                        } else if (typeFilter == 2) {
                            countView.setText("全部实习员工");
                        } else if (typeFilter == 3) {
                            countView.setText("全部外派员工");
                        }
                    }
                };
            }

            protected RefreshListConfig createRefreshConfig() {
                // BOTH enables refresh and load-more inside the roster layout's refreshLayout,
                // with the empty layout inflated into viewStub.
                return new RefreshListConfig(RefreshMode.BOTH, null, Roster.class, R.layout.personnel_activity_roster_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            @Override
            public void onTotalCountUpdate(int totalCount) {
                super.onTotalCountUpdate(totalCount);
                if (typeFilter == -1) {
                    // Example: typeFilter 1 with a total of 12 shows 全部兼职员工12人.
                    countView.setText(new StringBuilder().append("全部在职员工").append(totalCount).append("人").toString());
                } else if (typeFilter == 0) {
                    countView.setText(new StringBuilder().append("全部全职员工").append(totalCount).append("人").toString());
                } else if (typeFilter == 1) {
                    countView.setText(new StringBuilder().append("全部兼职员工").append(totalCount).append("人").toString());
                } else if (typeFilter == 2) {
                    countView.setText(new StringBuilder().append("全部实习员工").append(totalCount).append("人").toString());
                } else if (typeFilter == 3) {
                    countView.setText(new StringBuilder().append("全部外派员工").append(totalCount).append("人").toString());
                }
            }

            protected void bindItem(ViewHolder holder, Roster item, int position) {
                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                TextView orgTextView = (TextView) holder.findView(R.id.orgView);
                TextView positionView = (TextView) holder.findView(R.id.positionView);
                TextView dateView = (TextView) holder.findView(R.id.dateView);
                TextView statuView = (TextView) holder.findView(R.id.statuView);

                headView.bindUser(item.Id, item.PhotoAddress, item.Name);
                nameView.setText(item.Name);
                orgTextView.setText(item.OrgName);
                // The joined organization path replaces the plain OrgName set just above; an empty
                // path shows 未分配部门.
                String orgPath = StringHelper.joinPath(item.Organization, item.OrgName);
                orgTextView.setText(TextUtils.isEmpty(orgPath) ? "未分配部门" : orgPath);
                positionView.setText(TextUtils.isEmpty(item.Position) ? "未分配岗位" : item.Position);
                // The server's "yyyy-MM-dd HH:mm:ss" entry time is cut to a date; an empty result
                // shows 暂无.
                String entryDate = DateUtil.convertDateFormat(item.EntryDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                dateView.setText("入职日期：" + (TextUtils.isEmpty(entryDate) ? "暂无" : entryDate));
                int color;
                // States 1–4 map to a label and a color. Any other value clears the label and
                // returns before a color is set.
                if (item.State == 1) {
                    statuView.setText("试用");
                    color = getResources().getColor(R.color.defaultBlue2);
                } else if (item.State == 2) {
                    statuView.setText("正式");
                    color = getResources().getColor(R.color.defaultGreen);
                } else if (item.State == 3) {
                    statuView.setText("待离职");
                    color = getResources().getColor(R.color.defaultRed);
                } else if (item.State == 4) {
                    statuView.setText("已离职");
                    color = getResources().getColor(R.color.defaultRed);
                } else {
                    statuView.setText("");
                    return;
                }
                statuView.setTextColor(color);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Roster item, int position) {
                // The base class binds through bindItemData, which hands off to bindItem.
                bindItem(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<Roster> initItemLayoutProvider() {
                // Every row uses the same roster item layout.
                return new ViewTypeProvider.FixedViewTypeProvider<Roster>(R.layout.personnel_item_roster_layout);
            }
        };
    }
}

/*
 * Shows a searchable list of positions, either for one organization passed in the intent or for
 * all positions, and acts on the tapped position in one of three modes. The list is loaded through
 * the ListPage built in createRefreshHelper. Each load replaces allPositions, which the
 * PositionFilter reads by reference, so text typed into the search box filters the latest data. In
 * choose-org mode a tap opens an organization picker, and onActivityResult pairs the picked
 * organizations with the remembered position. In modify mode the user's position is updated on the
 * server. Otherwise the chosen position is returned to the caller.
 */
package com.tormerex.cloud.module.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Function:岗位列表
 */
public class ContactsPositionActicity extends RefreshListActivity {

    /**
     * Hidden after a load that returns no positions, so search appears only when there is
     * something to filter.
     */
    private SearchView searchView;
    private PositionFilter positionFilter;
    /**
     * Full result of the last load; the same list object is handed to PositionFilter, so it must
     * be cleared and refilled, never reassigned.
     */
    private List<Position> allPositions = new ArrayList<>();
    private OrgNode orgNode;
    private boolean chooseOrgMode;
    /**
     * Set only in choose-org mode before the picker opens; onActivityResult acts only when this is
     * non-null.
     */
    private Position selectedPosition;

    //是否修改岗位信息
    private boolean modifyPosition;
    private String targetUserId;

    /**
     * Sends type 2 with entryDayOrPosition as "orgId,positionId", e.g. org Id "12" and position Id
     * "7" give "12,7". It needs orgNode, which is only read from the intent when not in choose-org
     * mode.
     */
    private void updateUserPosition(final Position position) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("type",2);
        params.put("targetUserId", targetUserId);
        params.put("entryDayOrPosition", orgNode.Id + "," + position.Id);
        HttpUtil.request(mContext, "UserReg/UpdateOtherInfo", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String data) {
                // On success it shows the server's message and opens UserInfoActivity with the new
                // department and position. It then finishes OrganizationActivity and this screen
                // so neither picker stays on the back stack.
                ToastUtil.show(data);
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("departmentName", orgNode.Name);
                intent.putExtra("positionName", position.Name);
                intent.putExtra("departmentId", orgNode.Id);
                intent.putExtra("positionId", position.Id);
                intent.putExtra("updateInfo",true);
                jumpToActivity(intent);
                AppManager.finishActivity(OrganizationActivity.class);
                destroyCurrentActivity();
            }

            // Paired with handStart so the progress dialog opens before the request and closes
            // whether it succeeds or fails.
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
        });
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshHelper();
    }

    protected ListPage<Position> createRefreshHelper() {
        // Choose-org mode ignores any "selectOrg" extra, so orgNode stays null and the request
        // below loads all positions.
        chooseOrgMode = getIntent().getBooleanExtra("chooseOrg", false);
        orgNode = chooseOrgMode ? null : (OrgNode) getIntent().getSerializableExtra("selectOrg");
        return new ListPage(mContext) {

            protected RefreshListConfig createListConfig() {
                return new RefreshListConfig(RefreshMode.NONE, null, Position.class, R.layout.activity_contacts_position_layout, R.id.refreshLayout, R.id.emptyView);
            }

            protected void bindPositionItem(ViewHolder holder, Position position, int position1) {
                holder.setText2(R.id.nameView, position.Name);
                // The divider under the last row is hidden, e.g. with 5 positions the row at index
                // 4 has no line.
                holder.setVisibility2(R.id.line, position1 == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                bindPositionItem(holder, (Position) item, position);
            }

            @Override
            protected ViewTypeProvider<Position> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<Position>(R.layout.item_contacts_position_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createListConfig();
            }

            @Override
            protected PageRequest2<Position> initRefreshRequest() {
                // With no orgNode, all positions are loaded with IsColation=1. Otherwise only
                // positions of the given org are loaded. orgNode is set in createRefreshHelper, before
                // startRefreshing runs.
                return new ListRequest<Position>(this, orgNode == null ? "FoundationInfo/GetAllPositionsList" : "FoundationInfo/GetPositionByOrgId", Position.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        if (orgNode == null) {
                            params.put("IsColation", "1");
                        } else {
                            params.put("FoundationId", orgNode.Id);
                        }
                    }
                };
            }

            @Override
            protected boolean onLoadResult(int page, ArrayList orgiDatas, ArrayList datas) {
                // allPositions is replaced with each page of data before the base handling runs,
                // so a later search filters this load and not an older one.
                searchView.setVisibility(datas.size() > 0 ? View.VISIBLE : View.GONE);
                allPositions.clear();
                allPositions.addAll(datas);
                return super.onLoadResult(page, orgiDatas, datas);
            }

        };
    }

    @Override
    protected void initViews() {
        super.initViews();
        getHeadBar().applyInvertedTheme(getCustomTheme());
        // The mode flags and targetUserId matter only when not choosing organizations; in
        // choose-org mode modifyPosition stays false.
        if(!chooseOrgMode){
            //选择岗位获取已选择的部门信息
            orgNode = (OrgNode) getIntent().getSerializableExtra("selectOrg");
            //获取是否修改岗位
            modifyPosition = getIntent().getBooleanExtra("modifyPosition",false);
            if(modifyPosition){
                targetUserId = getIntent().getStringExtra("userId");
            }
        }
        String title = getIntent().getStringExtra("title");
        // An explicit "title" extra wins; otherwise the title depends on the mode.
        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? (chooseOrgMode ? "按岗位" : "岗位") : title);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setHint("搜索岗位");
        positionFilter = new PositionFilter(allPositions);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, not from allPositions, so after a search the
                // index refers to the filtered rows.
                Position positon = (Position) adapter.getItem(position);
                if (chooseOrgMode) {
                    // The picker allows several organizations. Its answer comes back with request
                    // code 100 and is handled in onActivityResult, while selectedPosition
                    // remembers which position was tapped.
                    Intent intent = OrganizationIntents.createPositionIntent(mContext, "按岗位", OrgExtra.newMultiChooseExtra(null, null), positon);
                    selectedPosition = positon;
                    intent.putExtra("rootType", getIntent().getIntExtra("rootType", 0));
                    jumpToActivityForResult(intent, getCustomTheme(), 100);
                }else if(modifyPosition){
                    //修改岗位职务
                    updateUserPosition(positon);
                } else {
                    // The result carries the position and, when known, the organization it was
                    // listed under.
                    Intent intent = new Intent();
                    if (orgNode != null) {
                        intent.putExtra("selectOrg", orgNode);
                    }
                    intent.putExtra("selectPosition", positon);
                    setResult(Activity.RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });
        listView.setDividerHeight(0);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String content) {
                positionFilter.filter(content);
            }
        });
        startRefreshing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; a non-null selectedPosition alone marks a return from
        // the organization picker. This screen closes whatever the result code.
        if (selectedPosition != null) {
            //从岗位列表过来的
            if (resultCode == Activity.RESULT_OK) {
                //确定了选择的部门,此时我们才是真正的跳转过来
                List<OrgNode> selectedOrgArr = (List<OrgNode>) data.getSerializableExtra("selectOrgs");
                ArrayList<PositionOrgNode> selectOrgPositions = new ArrayList<>();
                // Each picked organization is paired with the same position, e.g. 3 organizations
                // give 3 PositionOrgNode entries sharing one position.
                for (OrgNode node : selectedOrgArr) {
                    selectOrgPositions.add(new PositionOrgNode(node, selectedPosition));
                }
                Intent intent = new Intent();
                intent.putExtra("selectOrgs", selectOrgPositions);
                setResult(Activity.RESULT_OK, intent);
            }
            destroyActivity(false);
        }
    }

    /**
     * Matches by case-sensitive substring of Name. Android's Filter runs performFiltering off the
     * main thread and publishResults on it.
     */
    private class PositionFilter extends Filter {
        private List<Position> positions;

        public PositionFilter(List<Position> sourcePositions) {
            positions = sourcePositions;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<Position> newValues = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            // An empty query restores the full list. If the source list is empty, values stay null
            // and publishResults leaves the adapter unchanged.
            if (TextUtils.isEmpty(charSequence)) {
                synchronized (this) {
                    if (positions != null && !positions.isEmpty()) {
                        filterResults.values = positions;
                    }
                }
            } else {
                synchronized (this) {
                    newValues.clear();
                    if (positions != null && !positions.isEmpty()) {
                        for (Position position : positions) {
                            // A position whose Name does not contain the query is dropped, e.g.
                            // query "Sales" keeps "Sales Manager" but not "sales rep".
                            if (position.Name.contains(charSequence.toString())) {
                                newValues.add(position);
                            }
                        }
                        filterResults.values = newValues;
                    }
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<Position> positions = (List<Position>) filterResults.values;
            if (positions != null) {
                // The adapter's own list is cleared and refilled in place rather than replaced.
                getList().clear();
                getList().addAll(positions);
                notifyDataSetChanged();
            }
        }
    }

}

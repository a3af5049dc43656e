/*
 * Lists pending departure records and lets the user narrow them by organization node and by
 * position before handling a departure. onCreate wires the head bar and the filter views, then
 * starts the first load. The ListPage from createRefreshHelper builds each page request from the
 * current filterOrg and filterPosition, and binds every row through bindTodo. A filter pick, or a
 * RESULT_OK return from the handling screen, comes back through onActivityResult, which updates
 * the filters and label and reloads the list. Request codes 100, 101 and 102 tie each launched
 * screen to its branch there.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.Todo;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.PagedRequest;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 办理离职列表
 */
public class PersonnelLeaveActivity extends RefreshListActivity implements OnClickListener {

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("办理离职");
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("已离职员工");
        // The right button opens the list of already departed employees and expects no result.
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonnelLeaveUsersActivity.class);
                jumpToActivity(intent);
            }
        });
        orgFilterView = findViewById(R.id.orgFilterView);
        positionFilterView = findViewById(R.id.positionFilterView);
        filterTextView = (TextView) findViewById(R.id.filterTextView);
        orgFilterView.setOnClickListener(this);
        positionFilterView.setOnClickListener(this);
        // The first load runs only after the filter views are wired. Later loads come from
        // onActivityResult.
        startRefreshing();
    }

    private View orgFilterView, positionFilterView;
    private TextView filterTextView;
    /**
     * Current filters, where null means no restriction. Each one is sent as nodeId or positionId
     * only when it is set.
     */
    private OrgNode filterOrg;
    private Position filterPosition;

    /**
     * Hides the label when neither filter is set. Otherwise it writes the 5-character prefix
     * "筛选条件：" followed by the org name and then the position name.
     */
    private void updateFilterText() {
        if (filterOrg == null && filterPosition == null) {
            filterTextView.setVisibility(View.GONE);
        } else {
            filterTextView.setVisibility(View.VISIBLE);
            StringBuilder text = new StringBuilder("筛选条件：");
            if (filterOrg != null) {
                text.append(filterOrg.Name);
            }
            if (filterPosition != null) {
                // A length above 5 means a non-empty org name already follows the 5-character
                // prefix, so a space separates it from the position. For example, org "Sales" and
                // position "Clerk" give "筛选条件：Sales Clerk". With no org, the position follows the
                // prefix directly.
                if (text.length() > 5) {
                    text.append(" ");
                }
                text.append(filterPosition.Name);
            }
            filterTextView.setText(text.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 100 comes back from the departure handling screen and changes no filter, so
            // only the reload below runs.
            if (requestCode != 100) {// 办理离职返回时只刷新列表
                if (requestCode == 101) {
                    filterOrg = (OrgNode) data.getSerializableExtra("selectOrg");
                    // A new org clears the position filter, because the position picker is given
                    // the org it was chosen under.
                    filterPosition = null;
                } else if (requestCode == 102) {
                    filterPosition = (Position) data.getSerializableExtra("selectPosition");
                } else {
                    // Any other request code returns here, without updating the label or
                    // reloading.
                    return;
                }
                updateFilterText();
            }
            startRefreshing();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == orgFilterView) {
            // Opens a single-choice organization picker. Its choice returns under code 101 as the
            // "selectOrg" extra.
            Intent intent = OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织门店部门", null, OrgExtra.newSingleChooseExtra(), 3);
            jumpToActivityForResult(intent, getCustomTheme(), 101);
        } else if (view == positionFilterView) {
            Intent intent = new Intent(mContext, ContactsPositionActicity.class);
            // Forwards the current org filter, possibly null, to the position picker. Its choice
            // returns under code 102 as "selectPosition".
            intent.putExtra("selectOrg", filterOrg);
            jumpToActivityForResult(intent, 102);
        }
    }

    /**
     * Builds the ListPage behind this list. It supplies the page config, the request used for each
     * page, the fixed row layout and the row binding.
     */
    protected ListPage<Todo> createRefreshHelper() {
        return new ListPage<Todo>(this) {

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createListConfig();
            }

            @Override
            protected PageRequest2<Todo> initRefreshRequest() {// 列表刷新请求
                return new PagedRequest<Todo>(this, "Personnel/getPersonnelChangeList", Todo.class) {

                    // One list per request object, reused each time its parameters are built.
                    List<String> types = new ArrayList<String>();

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Clearing first means every parameter build, one per refresh or page,
                        // sends the one-element list "5" as JSON instead of a list that grows.
                        types.clear();
                        types.add("5");
                        params.put("type", JsonUtils.toJson(types));
                        // Sent as the string "false"; the departed list sends "true" to the same
                        // endpoint.
                        params.put("status", "false");
                        if (filterOrg != null) {
                            params.put("nodeId", filterOrg.Id);
                        }
                        if (filterPosition != null) {
                            params.put("positionId", filterPosition.Id);
                        }
                    }

                };
            }

            @Override
            protected void bindItemData(ViewHolder holder, Todo t, int position) {// 列表数据绑定
                bindTodo(holder, t, position);
            }

            @Override
            protected ViewTypeProvider<Todo> initItemLayoutProvider() {// 列表布局文件指定
                return new ViewTypeProvider.FixedViewTypeProvider<Todo>(R.layout.personnel_item_leave_layout);
            }
        };
    }

    /**
     * The base class obtains its refresh proxy here, and the ListPage from createRefreshHelper
     * serves as that proxy.
     */
    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshHelper();
    }

    protected RefreshListConfig createListConfig() {
        // Uses refresh mode BOTH, the activity layout containing refreshLayout, and an empty-state
        // layout tied to the viewStub id.
        RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, null, Todo.class, R.layout.personnel_activity_leave_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
        return config;
    }

    protected void bindTodo(ViewHolder holder, final Todo todo, int position) {
        UserHeadView headView = holder.findView(R.id.headView);
        TextView nameView = holder.findView(R.id.nameView);
        TextView orgView = holder.findView(R.id.orgView);
        TextView positionView = holder.findView(R.id.positionView);
        TextView dateView = holder.findView(R.id.dateView);
        TextView showView = holder.findView(R.id.showView);
        TextView button = holder.findView(R.id.button);

        headView.setUserInfo(todo.UserId, todo.PhotoAddress, todo.Name);
        nameView.setText(todo.Name);
        // Joins the tenant and org names. An empty result shows the placeholder "未分配部门", just as
        // an empty position shows "未分配岗位".
        String org = StringHelper.joinPath(todo.TenantName, todo.OrgName);
        orgView.setText(TextUtils.isEmpty(org) ? "未分配部门" : org);
        positionView.setText(TextUtils.isEmpty(todo.Position) ? "未分配岗位" : todo.Position);
        // Reformats the timestamp to yyyy-MM-dd. If the conversion returns null, the "最后工作日："
        // label is shown with no date.
        String date = DateUtil.convertDateFormat(todo.TakeEffectDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        dateView.setText("最后工作日：" + (date == null ? "" : date));
        showView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
                // Opens the approval detail by the record's ApproveId; no result is expected.
                intent.putExtra("Id", todo.ApproveId);
                jumpToActivity(intent);
            }
        });

        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonnelDoLeaveActivity.class);
                intent.putExtra("todo", todo);
                jumpToActivityForResult(intent, 100);
            }
        });
    }
}

/*
 * Search screen for approvals copied to the current user, built on BaseListActivity.
 * initListRefreshConfig names the endpoint, bean class and layouts; initRequestParams adds type
 * "4" and the current keyword to each request; bindItemData draws each row. Committing a search
 * term stores it in keyword and reloads, while an empty term clears and hides the list. Swiping a
 * row left shows a delete item. After confirmation it posts a delete request, and on success it
 * tells the listener and removes the row. The commit button of an empty search box closes the
 * screen.
 */
package com.tormerex.cloud.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.bean.ApprovalListBean;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.reddot.RedDotManager;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.list.ListRefreshProxy;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * 抄送给我的搜索界面
 *
 */
public class CopyToMeApprovalSearchActivity extends BaseListActivity implements SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * The last committed search term. initRequestParams reads it on every request, so it is
     * assigned before reload is called.
     */
    private String keyword;
    private SearchView searchView;
    private View listLayout;
    private TextView emptyTextView;
    /**
     * Told about each successful delete when set; while null, deletion still removes the row but
     * notifies no one.
     */
    private ApprovalDeleteListener deleteListener;

    @Override
    protected ListRefreshConfig initListRefreshConfig() {
        // Request parameters are passed as null here; they are filled per request by
        // initRequestParams.
        ListRefreshConfig config = new ListRefreshConfig<>(RefreshMode.BOTTOM, "mApproval/GetApprovalList", null, ApprovalListBean.class, R.layout.approval_fragment_copy_to_me_approval_search, R.id.refreshLayout, R.id.viewStub,
                0, R.layout.approval_item_approval_todo_item);
        return config;
    }

    @Override
    protected void initRequestParams(Map params) {
        super.initRequestParams(params);
        params.put("type", "4");//抄送给我的
        if (!TextUtils.isEmpty(keyword)) {
            // The keywords field is sent only for a non-empty term.
            params.put("keywords", keyword);
        }
    }

    /**
     * Callback for other code to learn which approval was deleted from this screen.
     */
    public interface ApprovalDeleteListener {
        void onApprovalDeleted(ApprovalListBean approval);
    }


    protected void bindApproval(ViewHolder holder, ApprovalListBean t, int position) {
        UserHeadView headView = (UserHeadView) holder.getView(R.id.iv);
        headView.setUserInfo(t.UserId, t.UserIcon, t.UserName, true);
        holder.setText(R.id.tv_name, t.Name);
        // Tenant, organization and position are joined with "-", for example "T-Org-Manager".
        holder.setText(R.id.tv_info, t.UserTenant + "-" + t.UserOrganization + "-" + t.UserPosition);
        holder.setText(R.id.tv_time, DateUtils.formatDate(t.CreateTime));
        TextView tvNum = (TextView) holder.getView(R.id.tv_num);
        View vNotRead = holder.getView(R.id.v_notread);
        // A positive unread child count shows the number, for example "3", and hides the dot.
        // Otherwise the dot shows only when a result exists and is not read, and the number is
        // hidden.
        RedDotResult result = RedDotManager.getInstance().getResult("P100270000", 4, t.Id);
        if (result != null && result.getUnreadChildCount() > 0) {
            tvNum.setText(result.getUnreadChildCount() + "");
            tvNum.setVisibility(View.VISIBLE);
            vNotRead.setVisibility(View.GONE);
        } else {
            if (result != null && !result.isRead()) {
                vNotRead.setVisibility(View.VISIBLE);
            } else {
                vNotRead.setVisibility(View.GONE);
            }
            tvNum.setVisibility(View.GONE);
        }
        View view = holder.getView(R.id.statuView);
        // Hidden first, so statuses other than 3, 2 and 4 show no seal and a reused row drops any
        // earlier seal.
        view.setVisibility(View.GONE);
        if (t.Statu == 3) {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.approval_seal_has_not_passed);
        } else if (t.Statu == 2) {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.approval_seal_has_passed);
        } else if (t.Statu == 4) {
            //撤销
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.approval_seal_has_backout);
        }
    }

    @Override
    protected void bindItemData(ViewHolder holder, Object item, int position) {
        bindApproval(holder, (ApprovalListBean) item, position);
    }

    @Override
    public void create(SwipeMenu swipeMenu) {
        LogUtil.log("create----------删除");
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
        // The delete item is the only menu item, so the index passed to onMenuItemClick is 0.
        deleteItem.setId(0);
        deleteItem.setBackground(new ColorDrawable(Color.RED));
        // 75 is scaled by screen density to pixels; at density 2.0 the item is 150 px wide.
        deleteItem.setWidth((int) (75 * AppContext.getInstance().getDensity()));
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(15);
        deleteItem.setTitleColor(Color.WHITE);
        swipeMenu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // Deletion runs only from the positive button; cancel leaves the list unchanged.
        DialogUtil.builder(mContext).setTitle("提示").setMessage("确认要删除该审批记录吗？\n(此记录删除后不可恢复)").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteApproval(position);
            }
        }).setNegativeButton("取消", null).show();
        listView.a();
        return true;
    }

    private void deleteApproval(final int position) {
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("requestUserType", 2);
        // The record is taken when the deletion is confirmed and kept until the response arrives,
        // so a reload or new search in between does not change which record is reported and removed.
        final ApprovalListBean approval = (ApprovalListBean) getList().get(position);
        params.put("requestId", approval.Id);
        HttpHelper.post(mContext, "mApproval/DelApprovalRequest", params, new RequestCallback2() {
            // Both hooks are empty, so no progress dialog is shown during deletion.
            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(String result) {
                // The server's response string is shown as the toast text.
                ToastUtil.show(result);
                if (deleteListener != null) {
                    // The listener gets the record that was sent for deletion.
                    deleteListener.onApprovalDeleted(approval);
                }
                // Removal is by object, not position. If the list was reloaded meanwhile and no
                // longer holds this record, nothing is removed.
                getList().remove(approval);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // The activity acts as both menu creator and click listener; rows swipe left to reveal the
        // menu, which closes with a bounce.
        listView.setMenuCreator(this);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listView.setOnMenuItemClickListener(this);
        listView.setCloseInterpolator(new BounceInterpolator());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter by position, and its Id is passed to the detail
                // screen.
                ApprovalListBean t = (ApprovalListBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
                intent.putExtra("Id", t.Id);
                jumpToActivity(intent);
            }
        });
        setEmptyViewController(new EmptyViewController() {

            @Override
            public void updateView(View emptyView, boolean nowEmpty, boolean hasSearch) {
                // The empty view's text and image are looked up once and cached in emptyTextView.
                // The text says "无结果" after a search and "网络不给力呀~" otherwise.
                if (nowEmpty) {
                    if (emptyTextView == null) {
                        emptyTextView = emptyView.findViewById(R.id.tv_content);
                        ImageView emptyImage = emptyView.findViewById(R.id.iv);
                        emptyImage.setImageResource(R.drawable.approval_icon_empty);
                    }
                    if (hasSearch) {
                        emptyTextView.setText("无结果");
                    } else {
                        emptyTextView.setText("网络不给力呀~");
                    }
                }
            }
        });
        listLayout = findViewById(R.id.listLayout);
        searchView = findViewById(R.id.searchView);
        searchView.setHint("搜索标题");
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.SearchListener() {

            @Override
            public void onSearch(String key) {
                keyword = key;
                // A non-empty term shows the list layout and reloads with the new keyword. An
                // empty term clears the current rows and notifies the adapter before hiding the
                // layout, so no old results stay behind.
                if (!TextUtils.isEmpty(key)) {
                    listLayout.setVisibility(View.VISIBLE);
                    ((ListRefreshProxy) getRefreshProxy()).reload();
                } else {
                    ((ListRefreshProxy) getRefreshProxy()).getList().clear();
                    ((ListRefreshProxy) getRefreshProxy()).notifyDataChanged();
                    listLayout.setVisibility(View.GONE);
                }
            }

        });
        // While the box is empty the commit button reads "取消", stays enabled and closes the
        // screen.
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
            public void onCommitClick() {
                destroyCurrentActivity();
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    @Override
    protected boolean showHeadBar() {
        // The head bar is hidden on this screen.
        return false;
    }
}

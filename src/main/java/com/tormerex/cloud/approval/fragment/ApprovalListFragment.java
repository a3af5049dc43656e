package com.tormerex.cloud.approval.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

/**
 * One tab of ApprovalToDoActivity: the approvals of mApproval/GetApprovalList for the "type" argument
 * ("1" waiting for me, "2" I acted on). A row opens the detail (request 571, which the activity
 * handles); the done tab's rows swipe open to mark and delete, as ApprovalToDoSearchActivity does.
 */
public class ApprovalListFragment extends BaseListFragment<ApprovalListBean> implements SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener {

    private String listType;
    private Drawable checkDrawable;

    @Override
    protected ListPage<ApprovalListBean> createPresenter() {
        listType = getArguments().getString("type");
        return new ListPage<ApprovalListBean>(baseActivity) {
            @Override
            protected RefreshConfig initRefreshConfig() {
                return new RefreshListConfig(RefreshMode.BOTH, null, ApprovalListBean.class, R.layout.view_include_empty_layout);
            }

            @Override
            protected ViewTypeProvider<ApprovalListBean> initItemLayoutProvider() {
                return new ViewTypeProvider<ApprovalListBean>() {
                    @Override
                    public int getTypeCount() {
                        return 2;
                    }

                    @Override
                    public int getTypeAt(int position) {
                        return R.layout.approval_item_approval_todo_item;
                    }

                    @Override
                    public int getTypeFor(int position, ApprovalListBean data) {
                        return data.MyMarkState == 1 ? 0 : 1;
                    }
                };
            }

            @Override
            protected PageRequest2<ApprovalListBean> initRefreshRequest() {
                return new ListRequest<ApprovalListBean>(this, "mApproval/GetApprovalList", ApprovalListBean.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("type", listType);
                    }
                };
            }

            @Override
            protected void bindItemData(ViewHolder holder, ApprovalListBean item, int position) {
                bindItem(holder, item);
            }
        };
    }

    private void bindItem(ViewHolder holder, ApprovalListBean item) {
        holder.<UserHeadView>findView(R.id.iv).bindUser(item.UserId, item.UserIcon, item.UserName, true);
        holder.setText2(R.id.tv_name, item.Name);
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{item.UserTenant, item.UserOrganization, item.UserPosition}) {
            if (!TextUtils.isEmpty(part)) {
                info.append(info.length() > 0 ? "-" : "").append(part);
            }
        }
        holder.setText2(R.id.tv_info, info.toString());
        TextView tvName = holder.findView(R.id.tv_name);
        if (item.MyMarkState == 1) {
            if (checkDrawable == null) {
                checkDrawable = getResources().getDrawable(R.drawable.checkbox_green);
                checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(), checkDrawable.getMinimumHeight());
            }
            tvName.setCompoundDrawables(null, null, checkDrawable, null);
        } else {
            tvName.setCompoundDrawables(null, null, null, null);
        }
        holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(item.CreateTime));
        TextView numView = holder.findView(R.id.tv_num);
        View notReadView = holder.findView(R.id.v_notread);
        RedDotResult result = RedDotDBHelper.getInstance().getResult("P100270000", Integer.parseInt(listType), item.Id);
        boolean counted = result != null && result.getUnreadChildCount() > 0;
        numView.setText(counted ? result.getUnreadChildCount() + "" : "");
        numView.setVisibility(counted ? View.VISIBLE : View.GONE);
        notReadView.setVisibility(!counted && result != null && !result.isRead() ? View.VISIBLE : View.GONE);
        View statuView = holder.findView(R.id.statuView);
        statuView.setVisibility(View.INVISIBLE);
        if ("2".equals(listType) && (item.MyOperateState == 0 || item.MyOperateState == 1 || item.MyOperateState == 4)) {
            statuView.setVisibility(View.VISIBLE);
            statuView.setBackgroundResource(item.MyOperateState == 0 ? R.drawable.ic_seal_refuse
                    : item.MyOperateState == 1 ? R.drawable.ic_seal_agree : R.drawable.ic_seal_backout);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        if ("2".equals(listType)) {
            listView.setMenuCreator(this);
            listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            listView.setOnMenuItemClickListener(this);
            listView.setCloseInterpolator(new BounceInterpolator());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApprovalListBean bean = (ApprovalListBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(baseActivity, ApprovalDetailActivity.class);
                intent.putExtra("Id", bean.Id);
                baseActivity.jumpToActivityForResult(intent, 571);
            }
        });
        refreshData();
    }

    /** Reloads the list (both flags are the older list screens' and change nothing here). */
    public void autoRefresh(boolean showRefreshing, boolean scrollToTop) {
        refreshData();
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    @Override
    public void create(SwipeMenu menu) {
        int width = (int) (75 * App.getInstance().getScreenDensity());
        SwipeMenuItem markItem = new SwipeMenuItem(baseActivity);
        markItem.setId(1);
        markItem.setBackground(new ColorDrawable(Color.parseColor("#dddddd")));
        markItem.setWidth(width);
        markItem.setTitle(menu.getViewType() == 0 ? "取消标记" : "标注完成");
        markItem.setTitleSize(15);
        markItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(markItem);
        SwipeMenuItem delItem = new SwipeMenuItem(baseActivity);
        delItem.setId(0);
        delItem.setBackground(new ColorDrawable(Color.RED));
        delItem.setWidth(width);
        delItem.setTitle("删除");
        delItem.setTitleSize(15);
        delItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(delItem);
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        if (menu.getMenuItem(index).getId() == 0) {
            DialogBuilderFactory.createBuilder(baseActivity).setTitle("提示").setMessage("确认要删除该审批记录吗？\n(此记录删除后不可恢复)").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteApproval(getList().get(position));
                }
            }).setNegativeButton("取消", null).show();
        } else if (menu.getMenuItem(index).getId() == 1) {
            toggleMark(getList().get(position));
        }
        listView.smoothCloseMenu();
        return true;
    }

    /** The row leaves the list once the server has taken it out of mine. */
    private void deleteApproval(final ApprovalListBean bean) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("requestUserType", 2);
        params.put("requestId", bean.Id);
        HttpUtil.request(baseActivity, "mApproval/DelApprovalRequest", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.show(data);
                getList().remove(bean);
                notifyDataChanged();
            }
        });
    }

    /** 0 unmarked, 1 marked: the row takes the new state once the server has it. */
    private void toggleMark(final ApprovalListBean bean) {
        final int newMarkState = bean.MyMarkState == 1 ? 0 : 1;
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("isMark", newMarkState);
        params.put("requestId", bean.Id);
        params.put("type", "2");
        HttpUtil.request(baseActivity, "mApproval/EditApprovalMark", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.show(data);
                bean.MyMarkState = newMarkState;
                notifyDataChanged();
            }
        });
    }
}

/*
 * Search screen for approval records, where the intent's "type" extra (held in listType) drives
 * the request, the row view types, the status seals and whether a swipe menu exists. The
 * SearchProxy binds each row and builds a paged request to "mApproval/GetApprovalList" carrying
 * type, classId and the current keyword. Only when listType is 2 does the swipe menu appear,
 * offering a mark toggle and a confirmed delete. Each of these posts to the server and changes the
 * local list only on success, then refreshes it. Tapping a row opens ApprovalDetailActivity with
 * the record's Id.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

/**
 * 审批列表
 */
public class ApprovalToDoSearchActivity extends SearchActivity2<ApprovalListBean> implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

    /**
     * Read from the "type" extra in initViews, defaulting to 0. A value of 2 enables swiping and
     * seal stamps, and a value of 1 forces every row to view type 2.
     */
    int listType;
    /**
     * Created lazily on the first marked row, with its bounds set once, then reused for every
     * marked row.
     */
    Drawable checkDrawable;
    /**
     * True only when listType is 2, and it decides in initViews whether the swipe menu is
     * installed.
     */
    private boolean swipeEnabled;

    @Override
    protected SearchProxy<ApprovalListBean> createSearchProxy() {
        return new SearchProxy<ApprovalListBean>(this) {

            @Override
            protected Class<ApprovalListBean> getItemClass() {
                return ApprovalListBean.class;
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                bindItem(holder, (ApprovalListBean) data, position);
            }

            // Joins tenant, organization and position with "-", skipping empty parts and adding a
            // separator only after existing text. For example, tenant "A", an empty organization
            // and position "P" give "A-P".
            private void bindItem(ViewHolder holder, ApprovalListBean item, int position) {
                RelativeLayout rl = holder.findView(R.id.ll);
                holder.<UserHeadView>findView(R.id.iv).bindUser(item.UserId, item.UserIcon, item.UserName, true);
                holder.setText2(R.id.tv_name, item.Name);
                StringBuffer info = new StringBuffer();
                if (!TextUtils.isEmpty(item.UserTenant)) {
                    info.append(item.UserTenant);
                }
                if (!TextUtils.isEmpty(item.UserOrganization)) {
                    if (info.length() > 0) {
                        info.append("-");
                    }
                    info.append(item.UserOrganization);
                }
                if (!TextUtils.isEmpty(item.UserPosition)) {
                    if (info.length() > 0) {
                        info.append("-");
                    }
                    info.append(item.UserPosition);
                }
                holder.setText2(R.id.tv_info, info.toString());
                TextView tvName = holder.findView(R.id.tv_name);
                // The drawable is set or cleared on every bind because rows are recycled, so a
                // reused row must not keep a previous row's check mark.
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
                TextView numTV = holder.findView(R.id.tv_num);
                View notReadV = holder.findView(R.id.v_notread);
                // Looks up the red-dot record by the fixed key, listType and item id. A positive
                // unread child count shows the number and hides the dot. Otherwise the dot shows
                // only when a record exists and is unread, and a missing record shows neither.
                RedDotResult result = RedDotDBHelper.getInstance().getResult("P100270000", listType, item.Id);
                LogManager.debug("itemId-----" + item.Id);
                if (result != null && result.getUnreadChildCount() > 0) {
                    numTV.setText(result.getUnreadChildCount() + "");
                    numTV.setVisibility(View.VISIBLE);
                    notReadV.setVisibility(View.GONE);
                } else {
                    if (result != null && !result.isRead()) {
                        notReadV.setVisibility(View.VISIBLE);
                    } else {
                        notReadV.setVisibility(View.GONE);
                    }
                    numTV.setVisibility(View.GONE);
                }
                // The seal is reset to INVISIBLE on each bind so a recycled row drops an old
                // stamp. It becomes visible only for listType 2 with MyOperateState 0, 1 or 4, and
                // any other state leaves it hidden.
                View statuView = holder.findView(R.id.statuView);
                statuView.setVisibility(View.INVISIBLE);
                if (listType == 2) {
                    if (item.MyOperateState == 0) {//已拒绝
                        statuView.setVisibility(View.VISIBLE);
                        statuView.setBackgroundResource(R.drawable.ic_seal_refuse);
                    } else if (item.MyOperateState == 1) {//已同意
                        statuView.setVisibility(View.VISIBLE);
                        statuView.setBackgroundResource(R.drawable.ic_seal_agree);
                    } else if (item.MyOperateState == 4) {//已撤回
                        statuView.setVisibility(View.VISIBLE);
                        statuView.setBackgroundResource(R.drawable.ic_seal_backout);
                    }
                }
            }

            @Override
            protected PageRequest2<ApprovalListBean> initRefreshRequest() {
                return new ListRequest<ApprovalListBean>(this, "mApproval/GetApprovalList", ApprovalListBean.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // The superclass fills the paging parameters first, and the
                        // screen-specific filters are then added on top.
                        super.initRequestParams(params);
                        params.put("type", String.valueOf(listType));
                        params.put("classId", getIntent().getStringExtra("classId"));
                        // An empty search sends no keywords parameter at all, rather than an empty
                        // one.
                        if (!TextUtils.isEmpty(searchKeyword)) {
                            params.put("keywords", searchKeyword);
                        }
                    }
                };
            }

            @Override
            protected ViewTypeProvider<ApprovalListBean> initItemLayoutProvider() {
                return new ViewTypeProvider<ApprovalListBean>() {

                    @Override
                    public int getTypeCount() {
                        // Three types match the values 0 to 2 that getTypeFor returns. Because
                        // getTypeAt always gives the same layout, the types differ only for the
                        // swipe menu that create builds per view type.
                        return 3;
                    }

                    @Override
                    public int getTypeAt(int position) {
                        return R.layout.approval_item_approval_todo_item;
                    }

                    @Override
                    public int getTypeFor(int position, ApprovalListBean data) {
                        // Type 0 means marked and type 1 means unmarked, which is what create
                        // reads to title the mark item. listType 1 gets its own type 2 and has no
                        // swipe menu anyway.
                        if (listType == 1) {
                            return 2;
                        } else {
                            return data.MyMarkState == 1 ? 0 : 1;
                        }
                    }
                };
            }
        };
    }

    @Override
    protected void initViews() {
        super.initViews();
        listType = getIntent().getIntExtra("type", 0);
        // Swipe support is wired only here. Other list types keep a plain list with row taps only.
        swipeEnabled = listType == 2;
        if (swipeEnabled) {
            listView.setMenuCreator(this);
            listView.setSwipeDirection(1);
            listView.setOnMenuItemClickListener(this);
            listView.setCloseInterpolator(new BounceInterpolator());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked bean's Id is the only thing passed on, under the "Id" extra.
                ApprovalListBean bean = (ApprovalListBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
                intent.putExtra("Id", bean.Id);//审批Id
                jumpToActivity(intent);
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }


    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem openItem = new SwipeMenuItem(mContext);
        openItem.setId(1);
        openItem.setBackground(new ColorDrawable(Color.parseColor("#dddddd")));
        openItem.setWidth((int) (75 * App.getInstance().getScreenDensity()));
        // View type 0 is a marked row, so its button offers to cancel the mark. Any other type
        // offers to mark it done.
        openItem.setTitle(menu.getViewType() == 0 ? "取消标记" : "标注完成");
        openItem.setTitleSize(15);
        openItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(openItem);
        SwipeMenuItem delItem = new SwipeMenuItem(mContext);
        delItem.setId(0);
        // set item background
        delItem.setBackground(new ColorDrawable(Color.RED));
        // set item width
        delItem.setWidth((int) (75 * App.getInstance().getScreenDensity()));
        delItem.setTitle("删除");
        delItem.setTitleSize(15);
        delItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(delItem);
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // Delete only opens a confirmation dialog, and deleteApproval runs only when it is
        // confirmed. An unrecognised id returns true without closing the menu.
        if (menu.getMenuItem(index).getId() == 0) {
            DialogBuilderFactory.createBuilder(mContext).setTitle("提示").setMessage("确认要删除该审批记录吗？\n(此记录删除后不可恢复)").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteApproval(position);
                }
            }).setNegativeButton("取消", null).show();
        } else if (menu.getMenuItem(index).getId() == 1) {
            toggleMark(position);
        } else {
            return true;
        }
        // Reached for both known ids, so the menu closes as soon as the dialog opens or the mark
        // request starts, not after the server answers.
        listView.smoothCloseMenu();
        return true;
    }

    /**
     * 删除记录
     */
    private void deleteApproval(final int position) {
        // No progress dialog is shown for deletion. The row leaves the local list only after the
        // server confirms it, and it is that record, even if a new search reloaded the list meanwhile.
        final ApprovalListBean approval = (ApprovalListBean) getList().get(position);
        // The request starts from the shared session parameters and adds requestUserType 2 and the
        // record id.
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("requestUserType", 2);
        params.put("requestId", approval.Id);
        HttpUtil.request(mContext, "mApproval/DelApprovalRequest", params, new HttpResultHandler() {

            @Override
            protected void handStart() {

            }


            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.show(data);
                // Removes by object rather than by index, so a shifted list still loses the right
                // row.
                getList().remove(approval);
                notifyDataSetChanged();
            }
        });
    }

    //0未标记，1确认标记
    private void toggleMark(final int position) {
        // The bean is captured when the tap happens, and the target state is the opposite of its
        // current MyMarkState.
        final ApprovalListBean bean = (ApprovalListBean) getList().get(position);
        int newMarkState = bean.MyMarkState == 1 ? 0 : 1;
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("isMark", newMarkState);//1确认标记，0取消标记
        params.put("requestId", bean.Id);
        params.put("type", "2");
        HttpUtil.request(mContext, "mApproval/EditApprovalMark", params, new HttpResultHandler() {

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
                // The local state changes only after the server agrees. Since getTypeFor reads
                // MyMarkState, the refresh moves the row to the other view type, and with it the
                // other menu title from create.
                bean.MyMarkState = newMarkState;
                notifyDataSetChanged();
            }
        });
    }
}

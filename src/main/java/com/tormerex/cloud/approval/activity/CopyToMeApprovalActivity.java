package com.tormerex.cloud.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.adapter.ItemTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.approval.helper.ApprovalClassHelper;
import com.tormerex.cloud.bean.ApprovalClassBean;
import com.tormerex.cloud.bean.ApprovalListBean;
import com.tormerex.cloud.bean.CommonFilter;
import com.tormerex.cloud.bean.CounBean;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DateFilter;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.reddot.RedDotManager;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.CommonFilterContainer;
import com.tormerex.cloud.view.ContactsSelectView;
import com.tormerex.cloud.view.DateRangeFilterView;
import com.tormerex.cloud.view.FilterTabLayout;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 抄送我的审批
 *
 */
public class CopyToMeApprovalActivity extends BaseListActivity implements SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener {

    private FilterTabLayout filterTabLayout;
    private CommonFilterContainer statusContainer;
    private DateRangeFilterView dateRangeContainer;
    private ContactsSelectView contactsContainer;
    private CommonFilterContainer categoryContainer;

    private TextView tvClear;
    private TextView emptyTextView;
    private int status = 1;
    /**
     * 审批类型id
     */
    private String classId;
    /**
     * 搜索开始时间
     */
    private String startTime;
    /**
     * 搜索结束时间
     */
    private String endTime;
    private List<String> headIds = new ArrayList<>();
    private int dateRangeType;            // 时间类型

    private CommonFilter allFilter, unreadFilter, approvingFilter, endedFilter;
    private List<CommonFilter> statusFilters = new ArrayList<>();
    private List<DateFilter> dateFilters = new ArrayList<>();
    private List<CommonFilter> categoryFilters = new ArrayList<>();

    private List<ApprovalClassBean> classList = ApprovalClassHelper.getApprovalClasses(false);

    private Drawable checkDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("抄送我的");
        getHeadBar().setCustomTheme(CustomTheme.YELLOW);
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((RefreshListContainer) refreshLayout).setInterceptHorizontal(true);

        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.getDialogBuilder(CopyToMeApprovalActivity.this).setMessage("确定要清除所有的红点吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RedDotManager.getInstance().clearAll("P100270000", 4);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
            }
        });

        allFilter = new CommonFilter(1, "全部", 0, true);
        unreadFilter = new CommonFilter(2, "未读", 0, false);
        approvingFilter = new CommonFilter(3, "进行中", 0, false);
        endedFilter = new CommonFilter(4, "已结束", 0, false);
        int yellow = getResources().getColor(R.color.defaultYellow);
        int blue = getResources().getColor(getCustomTheme().getColorId());
        unreadFilter.showCustomNameColor(yellow, blue);
        statusFilters.add(allFilter);
        statusFilters.add(unreadFilter);
        statusFilters.add(approvingFilter);
        statusFilters.add(endedFilter);
        dateFilters.add(new DateFilter(0, "不限", true));
        dateFilters.add(new DateFilter(1, "近一周", false));
        dateFilters.add(new DateFilter(2, "近1个月", false));
        dateFilters.add(new DateFilter(3, "近3个月", false));
        dateFilters.add(new DateFilter(4, "近6个月", false));
        dateFilters.add(new DateFilter(5, "近一年", false));
        categoryFilters.add(new CommonFilter(-1, "全部类别", -1, true));
        for (int i = 0; i < classList.size(); i++) {
            categoryFilters.add(new CommonFilter(i, classList.get(i).ClassName, -1, false));
        }

        filterTabLayout = (FilterTabLayout) findViewById(R.id.filterTablayout);
        filterTabLayout.setPopupOffsetY((int) (AppContext.getInstance().getDensity() * 0.5f));
        statusContainer = new CommonFilterContainer(mContext);
        categoryContainer = new CommonFilterContainer(mContext);
        dateRangeContainer = new DateRangeFilterView(mContext);
        contactsContainer = new ContactsSelectView(mContext);
        filterTabLayout.setTabStyle(new FilterTabLayout.TabStyle(14f, Color.parseColor("#666666"), getResources().getColor(getCustomTheme().getColorId())));
        filterTabLayout.addTab("全部", true, statusContainer);
        filterTabLayout.addTab("选择人", true, contactsContainer);
        filterTabLayout.addTab("时间段", true, dateRangeContainer);
        filterTabLayout.addTab("全部类别", true, categoryContainer);
        filterTabLayout.setTabListener(new FilterTabLayout.TabListener() {
            @Override
            public boolean onTabClick(int position, boolean preStatus) {
                return !preStatus;
            }

            @Override
            public void onPopupCreate(int position, PopupWindow pop) {
                if (position == 0) {
                    statusContainer.setFilters(statusFilters);
                    statusContainer.setTypeSelectListener(new CommonFilterContainer.TypeSelectListener() {
                        @Override
                        public void onTypeSelected(CommonFilter filter) {
                            status = statusContainer.getSelectedCommonFilter().type;
                            filterTabLayout.getCurTab().setTitle(statusContainer.getSelectedCommonFilter().name);
                            filterTabLayout.closePopup();
                            startRefreshingDelay(200L);
                        }
                    });
                } else if (position == 1) {
                    contactsContainer.setContactsSelectListener(new ContactsSelectView.ContactsSelectListener() {
                        @Override
                        public void onContactsSelected(List<String> user_ids) {
                            filterTabLayout.getCurTab().setTitle(user_ids.size() == 0 ? "选择人" : user_ids.size() + "人");
                            headIds.clear();
                            headIds.addAll(user_ids);
                            filterTabLayout.closePopup();
                            startRefreshingDelay(200L);
                        }
                    });
                } else if (position == 2) {
                    dateRangeContainer.setFilters(dateFilters);
                    dateRangeContainer.setDateRangeSelectListener(new DateRangeFilterView.DateRangeSelectListener() {
                        @Override
                        public void onDateRangeSelected(DateFilter filter) {
                            dateRangeType = dateRangeContainer.getSelectedDateRangeFilter().type;
                            filterTabLayout.getCurTab().setTitle(dateRangeType == 0 ? "时间段" : dateRangeContainer.getSelectedDateRangeFilter().name);
                            applyDateRange(dateRangeType);
                            filterTabLayout.closePopup();
                            startRefreshingDelay(200L);
                        }

                        @Override
                        public void onCustomDateRangeSelected(String startTime, String endTime) {
                            dateRangeType = 6;
                            CopyToMeApprovalActivity.this.startTime = startTime;
                            CopyToMeApprovalActivity.this.endTime = endTime;
                            filterTabLayout.getCurTab().setTitle(DateUtils.convert(startTime, "yyyy-MM-dd", "MM-dd") + " - " + DateUtils.convert(endTime, "yyyy-MM-dd", "MM-dd"));
                            filterTabLayout.closePopup();
                            startRefreshingDelay(200L);
                        }
                    });
                } else if (position == 3) {
                    categoryContainer.setFilters(categoryFilters);
                    categoryContainer.setTypeSelectListener(new CommonFilterContainer.TypeSelectListener() {
                        @Override
                        public void onTypeSelected(CommonFilter filter) {
                            if (filter.type == -1) {
                                classId = null;
                            } else {
                                classId = classList.get(filter.type).ClassId;
                            }
                            filterTabLayout.getCurTab().setTitle(categoryContainer.getSelectedCommonFilter().name);
                            filterTabLayout.closePopup();
                            startRefreshingDelay(200L);
                        }
                    });
                }
            }

            @Override
            public boolean onPopupShow(int position, PopupWindow pop) {
                LogUtil.log("------------------onPopupShow");
                if (position == 0) {
                    unreadFilter.count = RedDotManager.getInstance().getUnreadIds("P100270000", 4).size();
                } else if (position == 1) {
                    contactsContainer.setSelectIds(headIds);
                } else if (position == 2) {
                    if (dateRangeType == 6) {
                        dateRangeContainer.setCustomRange(startTime, endTime);
                    } else {
                        dateRangeContainer.setSelect(dateRangeType);
                    }
                }
                return true;
            }

            @Override
            public boolean onPopupDismiss(int position, PopupWindow pop) {
                LogUtil.log("------------------onPopupDismiss");
                return false;
            }
        });

        listView.setMenuCreator(this);
        listView.setSwipeDirection(1); // swipe left
        listView.setOnMenuItemClickListener(this);// set MenuItemClickListener
        listView.setCloseInterpolator(new BounceInterpolator());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApprovalListBean listBean = (ApprovalListBean) parent.getItemAtPosition(position);
                if (listBean != null) {
                    Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
                    intent.putExtra("Id", listBean.Id);
                    jumpToActivity(intent);
                }
            }
        });

        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(CopyToMeApprovalSearchActivity.class);
            }
        });

        setEmptyViewController(new EmptyViewController() {
            @Override
            public void updateEmptyView(View emptyView, boolean isEmpty, boolean isRequestOk) {
                if (isEmpty) {
                    if (emptyTextView == null) {
                        emptyTextView = (TextView) emptyView.findViewById(R.id.tv_content);
                        ImageView iv = (ImageView) emptyView.findViewById(R.id.iv);
                        iv.setImageResource(R.drawable.approval_icon_empty);
                    }

                    if (isRequestOk) {
                        if (status == 2) {
                            emptyTextView.setText("暂时还没有未读的审批");
                        } else if (status == 3) {
                            emptyTextView.setText("暂时还没有进行中的审批");
                        } else if (status == 4) {
                            emptyTextView.setText("暂时还没有已结束的审批");
                        } else {
                            emptyTextView.setText("暂时还没有抄送给我的审批");
                        }
                    } else {
                        emptyTextView.setText("网络不给力呀~");
                    }
                }
            }
        });

        loadApprovalTotal();
        autoRefresh(true, true);
    }

    /**
     * 加载各种审批数量
     */
    private void loadApprovalTotal() {
        RequestParams params = new RequestParams(AppContext.defaultParams);
        params.put("type", 4);
        HttpHelper.request(getBaseContext(), "mApproval/GetApprovalTotal", params, new JsonCallback(CounBean.class) {
            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(Object t) {
                handleCount((CounBean) t);
            }

            public void handleCount(CounBean counBean) {
                if (counBean != null) {
                    allFilter.count = counBean.AllCount;

                    approvingFilter.count = counBean.ApprovingCount;
                    endedFilter.count = counBean.EndCount;
                }
            }
        });
    }

    private void applyDateRange(int dateRangeType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(AppSession.getInstance().getCurrentTime());
        switch (dateRangeType) {
            case 0: // 不限
                startTime = "";
                endTime = "";
                break;
            case 1: // 近一周
                endTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                startTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                break;
            case 2: // 近1个月
                endTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                calendar.add(Calendar.MONTH, -1);
                startTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                break;
            case 3: // 近3个月
                endTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                calendar.add(Calendar.MONTH, -3);
                startTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                break;
            case 4: // 近6个月
                endTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                calendar.add(Calendar.MONTH, -6);
                startTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                break;
            case 5: // 近1年
                endTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                calendar.add(Calendar.YEAR, -1);
                startTime = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                break;
        }
        LogUtil.log("startTime------" + startTime + "----endTime---" + endTime);
    }

    @Override
    protected void initRequestParams(Map params) {
        super.initRequestParams(params);
        params.put("type", "4");
        params.put("status", status + "");
        params.put("classId", classId);
        if (status == 2) {
            params.put("ids", JsonUtil.toJson(RedDotManager.getInstance().getUnreadIds("P100270000", 4)));
        }
        if (headIds != null && !headIds.isEmpty()) {
            params.put("headIds", JsonUtil.toJson(headIds));
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    @Override
    protected void bindItemData(ViewHolder holder, Object item, int position) {
        ApprovalListBean listBean = (ApprovalListBean) item;
        fillItemView(holder, listBean, position);
    }

    protected void fillItemView(ViewHolder holder, ApprovalListBean listBean, int position) {
        ((UserHeadView) holder.getView(R.id.iv)).setUser(listBean.UserId, listBean.UserIcon, listBean.UserName, true);
        holder.setText(R.id.tv_name, listBean.Name);
        holder.setText(R.id.tv_info, listBean.UserTenant + "-" + listBean.UserOrganization + "-" + listBean.UserPosition);

        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        if (listBean.MyMarkState == 1) {
            if (checkDrawable == null) {
                checkDrawable = getResources().getDrawable(R.drawable.checkbox_green);//获取资源文件
                // 这一步必须要做,否则不会显示.
                checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(), checkDrawable.getMinimumHeight());
            }
            tv_name.setCompoundDrawables(null, null, checkDrawable, null);
        } else {
            tv_name.setCompoundDrawables(null, null, null, null);
        }

        holder.setText(R.id.tv_time, DateUtils.formatDisplayTime(listBean.CreateTime));
        TextView tv_num = (TextView) holder.getView(R.id.tv_num);
        View vNotread = (View) holder.getView(R.id.v_notread);
        RedDotResult result = RedDotManager.getInstance().getRedDot("P100270000", 4, listBean.Id);
        if (result != null && result.getUnreadChildCount() > 0) {
            tv_num.setText(result.getUnreadChildCount() + "");
            tv_num.setVisibility(View.VISIBLE);
            vNotread.setVisibility(View.GONE);
        } else {
            if (result != null && !result.isRead()) {
                vNotread.setVisibility(View.VISIBLE);
            } else {
                vNotread.setVisibility(View.GONE);
            }
            tv_num.setVisibility(View.GONE);
        }

        View statuView = holder.getView(R.id.statuView);
        statuView.setVisibility(View.INVISIBLE);
        if (listBean.Statu == 3) {  // 未通过显示
            statuView.setVisibility(View.VISIBLE);
            statuView.setBackgroundResource(R.drawable.approval_seal_has_not_passed);
        } else if (listBean.Statu == 2) {  // 通过显示
            statuView.setVisibility(View.VISIBLE);
            statuView.setBackgroundResource(R.drawable.approval_seal_has_passed);
        } else if (listBean.Statu == 4) { // 撤销显示
            statuView.setVisibility(View.VISIBLE);
            statuView.setBackgroundResource(R.drawable.approval_seal_has_backout);
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("fromGuide", false)) {
            jumpToActivity(ApprovalMainActivity.class);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem markItem = new SwipeMenuItem(this);
        markItem.a(1);
        markItem.a(new ColorDrawable(Color.parseColor("#dddddd")));
        markItem.d((int) (AppContext.getInstance().getDensity() * 75f));
        markItem.setTitle(menu.c() == 0 ? "取消标记" : "标注完成");
        markItem.b(15);
        markItem.c(Color.WHITE);
        menu.a(markItem);

        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.a(0);
        deleteItem.a(new ColorDrawable(Color.RED));
        deleteItem.d((int) (AppContext.getInstance().getDensity() * 75f));
        deleteItem.setTitle("删除");
        deleteItem.b(15);
        deleteItem.c(Color.WHITE);
        menu.a(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        if (menu.a(index).a() == 0) {
            DialogUtil.getDialogBuilder(this).setTitle("提示").setMessage("确认要删除该审批记录吗？\n(此记录删除后不可恢复)").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteApproval(position);
                }
            }).setNegativeButton("取消", null).show();
            listView.a();
        } else if (menu.a(index).a() == 1) {
            toggleMark(position);
            listView.a();
        }
        return true;
    }

    /**
     * 删除
     *
     * @param position
     */
    private void deleteApproval(final int position) {
        RequestParams params = new RequestParams(AppContext.defaultParams);
        params.put("requestUserType", 4);
        final ApprovalListBean approval = (ApprovalListBean) getList().get(position);
        params.put("requestId", approval.Id);
        HttpHelper.request(getBaseContext(), "mApproval/DelApprovalRequest", params, new RequestCallback2() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.show(result);
                getList().remove(approval);
                notifyDataSetChanged();
            }

            @Override
            protected void handFinish() {
            }

            @Override
            protected void handStart() {
            }
        });
    }

    /**
     * 标记
     *
     * @param position
     */
    private void toggleMark(final int position) {
        final ApprovalListBean approval = (ApprovalListBean) getList().get(position);
        final int mark = approval.MyMarkState == 1 ? 0 : 1;
        RequestParams params = new RequestParams(AppContext.defaultParams);
        params.put("isMark", mark);
        params.put("requestId", approval.Id);
        params.put("type", "4");
        HttpHelper.request(CopyToMeApprovalActivity.this, "mApproval/EditApprovalMark", params, new RequestCallback2() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show(result);
                approval.MyMarkState = mark;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onRedDotChanged(String source, int type, int tag) {
        super.onRedDotChanged(source, type, tag);
        if (TextUtils.equals(source, "P100270000")) {
            if (type == 4) {
                if (tag == 1
                        || tag == 2
                        || tag == 3
                        || tag == -1) {
                    autoRefresh(false, false);
                } else {
                    notifyDataSetChanged();
                }
            } else if (type == -1) {
                autoRefresh(false, false);
            }
        }
    }

    @Override
    protected ListRefreshConfig initListRefreshConfig() {
        return new ListRefreshConfig(RefreshMode.BOTH, "mApproval/GetApprovalList", null, ApprovalListBean.class, R.layout.approval_activity_copy_to_me_approval,
                R.id.refreshLayout, R.id.viewStub, new ItemTypeProvider<ApprovalListBean>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ApprovalListBean item) {
                return item.MyMarkState == 1 ? 0 : 1;
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.approval_item_approval_todo_item;
            }
        });
    }
}

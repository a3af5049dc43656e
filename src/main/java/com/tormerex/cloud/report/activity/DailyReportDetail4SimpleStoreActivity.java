/*
 * Shows the details of one daily report for a single store in two swipeable tabs: the people who
 * may fill it in, and the history of entries made. onCreate reads the report id, day, store id and
 * mode flags from the launching intent, then builds the header and both tabs. The user list is
 * fetched at once, and each tab fetches again when it is selected while its list is empty. Both
 * tabs use one adapter class over lists the activity owns, so each load clears and refills a list
 * in place and then notifies its adapter. Reminders go out through one request, either to every
 * loaded user from the tab's tip row or to one user after a tap on their avatar, which can also
 * open the phone dialer.
 */
package com.tormerex.cloud.report.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Recorder4ReportDetail;
import com.tormerex.cloud.bean.User4ReportDetail;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.k.ListResponseHandler;
import com.tormerex.cloud.k.RequestCallback2;
import com.tormerex.cloud.k.HttpResponseHandler;
import com.tormerex.cloud.r.WindowUtil;
import com.tormerex.cloud.r.DateUtils;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.r.JsonUtil;
import com.tormerex.cloud.r.LogUtil;
import com.tormerex.cloud.r.ToastUtil;
import com.tormerex.cloud.r.DialogUtil;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表统计详细信息
 */
public class DailyReportDetail4SimpleStoreActivity extends BaseActivity {
    /**
     * Backing list for the first tab, shared by reference with userAdapter; it is cleared and
     * refilled in place on each load, and being empty is what makes a page selection fetch it
     * again.
     */
    private List<User4ReportDetail> users;
    /**
     * Backing list for the second tab, handled the same way as users but with recorderAdapter and
     * loadRecorders.
     */
    private List<Recorder4ReportDetail> recorders;
    private String dailyReportId;
    private String storeId;
    private String selectDay;
    private ItemAdapter userAdapter;
    private ItemAdapter recorderAdapter;
    private SimpleNoDataView userNoDataView;
    private SimpleNoDataView recorderNoDataView;
    private TextView userCountView;
    private TextView recorderCountView;
    /**
     * Tab pages in pager order. createRecyclerTab appends to it, so the user tab built first is
     * page 0 and the recorder tab is page 1, matching getPageTitle and onPageSelected.
     */
    private List<View> tabViews;

    /**
     * Grey shades for history rows after the first, darkest for the title; the first row uses
     * highlightColor instead.
     */
    private int textColorDark = Color.parseColor("#333333");
    private int textColorMid = Color.parseColor("#666666");
    private int textColorLight = Color.parseColor("#999999");
    private int highlightColor = Color.parseColor("#f96268");

    private boolean isExperience;//是否是体验
    private View experienceHeadView;//体验时的顶部视图
    private TextView experienceExitView;//退出体验模式
    private boolean fromNoDataActivity;//是否从无数据页面跳转过来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_report_detail_4_daily_report);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        dailyReportId = intent.getStringExtra("dailyReportId");
        selectDay = intent.getStringExtra("selectDay");
        storeId = intent.getStringExtra("storeId");
        // Both flags must be read before setupHeadBar runs, since it chooses the banner and the
        // exit target from them.
        isExperience = intent.getBooleanExtra("isExperience", false);
        fromNoDataActivity = intent.getBooleanExtra("fromNoDataActivity", false);
        setupHeadBar(title);
        initTabs();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    /**
     * Builds both tab pages from the same layout, wires them into the pager and tab strip, and
     * starts the first user load. It must run after the intent extras are stored, because the
     * loads send dailyReportId and storeId.
     */
    private void initTabs() {
        tabViews = new ArrayList<View>();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        View userTab = LayoutInflater.from(this).inflate(R.layout.report_tab_1or2or3_for_report_daily, null, false);
        userCountView = (TextView) userTab.findViewById(R.id.tv_count);
        userNoDataView = (SimpleNoDataView) userTab.findViewById(R.id.simpleNoData);
        RelativeLayout rl_tip = (RelativeLayout) userTab.findViewById(R.id.rl_tip);
        // Tapping the tip row on the user tab offers two reminder channels; the chosen index (0 or
        // 1) goes to remindAllUsers, and sendReminder later turns it into the server's reminder
        // type.
        rl_tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.createBuilder(DailyReportDetail4SimpleStoreActivity.this).setItems(new String[]{"嘟嘟提醒","短信提醒"
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        remindAllUsers(dailyReportId, which);
                    }
                }).setTitle("提示").setNegativeButton("取消", null).show();
            }
        });

        View recorderTab = LayoutInflater.from(this).inflate(R.layout.report_tab_1or2or3_for_report_daily, null, false);
        recorderCountView = (TextView) recorderTab.findViewById(R.id.tv_count);
        recorderNoDataView = (SimpleNoDataView) recorderTab.findViewById(R.id.simpleNoData);
        // The recorder tab has no group reminder, so its tip row is hidden.
        recorderTab.findViewById(R.id.rl_tip).setVisibility(View.GONE);

        users = new ArrayList<User4ReportDetail>();
        recorders = new ArrayList<Recorder4ReportDetail>();

        // Call order fixes page order, because each call appends its view to tabViews.
        userAdapter = createRecyclerTab(userTab, users, User4ReportDetail.class);
        recorderAdapter = createRecyclerTab(recorderTab, recorders, Recorder4ReportDetail.class);

        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                container.removeViewAt(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object arg1) {
                return view == arg1;
            }

            @Override
            public int getCount() {

                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                String ret = "谁能填报";
                if (position == 1) {
                    ret = "填报记录";
                }
                return ret;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Pages are created once in initTabs and reused; this only attaches the stored
                // view for the position.
                View view = tabViews.get(position);
                container.addView(view);
                return view;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogUtil.log("position"+position);
                // Lazy load: a tab is fetched only when it is shown with an empty list. A tab
                // whose last result was empty or failed is therefore fetched again every time it
                // is selected.
                if (position == 0 && users.isEmpty()) {

                    loadUsers();
                } else if (position == 1 && recorders.isEmpty()) {

                    loadRecorders();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {                }

            @Override
            public void onPageScrollStateChanged(int arg0) {                }
        });
        // With two pages and a limit of one, the other page's view stays attached when switching
        // tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The first page is visible without any page change, so its data is requested here
        // directly.
        loadUsers();
    }

    /**
     * Creates the adapter over the given list, gives user lists a five-column grid and any other
     * class a vertical list, and registers the tab view as the next pager page. The class argument
     * also tells the adapter which row layout to inflate.
     */
    private ItemAdapter createRecyclerTab(View tabView, List items, Class clazz) {
        RecyclerView recyclerView = (RecyclerView) tabView.findViewById(R.id.recyclerView);
        ItemAdapter adapter = new ItemAdapter(items, clazz);
        RecyclerView.LayoutManager layout = (clazz == User4ReportDetail.class) ? new GridLayoutManager(mContext,
                        5) : new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(adapter);
        tabViews.add(tabView);
        return adapter;
    }

    private void setupHeadBar(String title) {
        getHeadBar().setCustomTheme(CustomTheme.RED);
        // An empty or missing title extra falls back to the default text.
        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "日报详情" : title);
        // The experience banner is always added and only its visibility depends on the mode, so
        // experienceExitView exists when its listener is set below.
        experienceHeadView = addTopView(R.layout.report_experience_head);
        experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
        //如果当前是体验模式则显示此效果
        if (isExperience) {
            experienceHeadView.setVisibility(View.VISIBLE);
            // Status bar coloring needs API 21; the light status bar flag keeps the icons readable
            // on the pale banner color.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setLightStatusBar(getWindow(), true);
            }
        } else {
            experienceHeadView.setVisibility(View.GONE);
        }
        experienceExitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving experience mode closes this screen. It then opens the no-data screen if
                // that is where the user came from, and otherwise the main report screen chosen by
                // whether the logged-in user is multi-tenant.
                destroyCurrentActivity();
                if (fromNoDataActivity) {
                    jumpToActivity(DailyReportNoDataActivity.class);
                } else {
                    jumpToActivity(AppContext.getInstance().getUserInfo().IsMultiTenant ? DailyReportMultipleMainActivity.class
                            : DailyReportMain4SimpleStoreActivity.class);
                }
            }
        });
    }

    /**
     * Sends one reminder to every user currently loaded in the first tab. The list is copied on
     * the UI thread before the background step, so a reload that clears users meanwhile does not
     * change who is reminded. The ids are collected in the background, and the request is then
     * made back on the UI thread, where sendReminder shows its progress dialog. If no users are
     * loaded, the request goes out with no ids.
     */
    private void remindAllUsers(final String dailyReportTemplateId, final int type) {

        final List<String> ids = new ArrayList<String>();
        final List<User4ReportDetail> loadedUsers = new ArrayList<User4ReportDetail>(users);
        HttpHelper.runInBackground(new Runnable() {

            @Override
            public void run() {

                for (User4ReportDetail user : loadedUsers) {
                    ids.add(user.Id);
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        sendReminder(dailyReportTemplateId, type, ids);
                    }
                });
            }
        });
    }

    /**
     * Posts one reminder request for the given users and day. type is a dialog choice index: 0
     * becomes reminderType 2 and any other value becomes 1, so the first option sends 2 and the
     * second sends 1. The ids go as a single JSON string. A progress dialog covers the request,
     * and only success is reported, with a toast.
     */
    private void sendReminder(String dailyReportTemplateId, final int type, List<String> targetUserIds) {

        String targetUserList = JsonUtil.toJson(targetUserIds);
        RequestParams params = new RequestParams(AppContext.commonParams);
        // Demo flag, sent only in experience mode; the same check appears in every request here.
        if (isExperience) {
            params.put("IsDemo", 1);
        }
        //参数日报ID
        params.put("dailyReportTemplateId", dailyReportTemplateId);
        //参数催报用户
        params.put("targetUserList", targetUserList);
        //参数提醒类型
        int reminderType;
        if (type == 0) {
            reminderType = 2;
        } else {
            reminderType = 1;
        }
        params.put("reminderType", reminderType);
        //参数日期
        params.put("makeDate", selectDay);
        //参数目标tenantId
        params.put("targetTenantId", storeId);
        HttpHelper.request(this, "mDailyReport/ReminderMake", params, new RequestCallback2() {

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
                ToastUtil.show("已将催报消息发送至填报人啦");
            }
        });
    }

    /**
     * Replaces the history list with the server result, treating null as empty. It then refreshes
     * the adapter, writes the count text and decides the empty-state view from the new size.
     */
    private void showRecorders(List<Recorder4ReportDetail> records) {
        recorders.clear();
        if (records != null) {
            recorders.addAll(records);
        }
        refreshRecorderAdapter();
        recorderCountView.setText("共" + recorders.size() + "条记录");
        recorderNoDataView.showIf(recorders.isEmpty(), 0, "暂无填报记录", null);
    }

    /**
     * Fetches the edit history of this report for the store. The empty-state view shows loading
     * when the request starts; handFinish does nothing because showRecorders or the retry view
     * sets the final state.
     */
    private void loadRecorders() {
        RequestParams params = new RequestParams(AppContext.commonParams);
        if (isExperience) {
            params.put("IsDemo", 1);
        }
        //参数日报ID
        params.put("dailyReportId", dailyReportId);
        //参数目标tenantId
        params.put("targetTenantId", storeId);
        HttpHelper.request(this, "mDailyReport/GetModifyRecordListByDailyReportId", params,
                new ListResponseHandler<Recorder4ReportDetail>(Recorder4ReportDetail.class) {

                    @Override
                    protected void handStart() {

                        recorderNoDataView.showLoading();
                    }

                    @Override
                    protected void handFinish() {                        }

                    @Override
                    public void onResult(List<Recorder4ReportDetail> data) {
                        showRecorders(data);
                    }

                    @Override
                    public void onError(HttpResponseHandler.ErrorType errorType, String error) {

                        super.onError(errorType, error);
                        // After the base error handling, the empty-state view offers a retry that
                        // repeats the whole request.
                        recorderNoDataView.showErrorRetry(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                loadRecorders();
                            }
                        });
                    }
                });
    }

    /**
     * Uses the same refill steps as showRecorders, for the people who may fill in the report; the
     * count text gives the number of people.
     */
    private void showUsers(List<User4ReportDetail> userList) {


        users.clear();
        if (userList != null) {

            users.addAll(userList);
        }
        refreshUserAdapter();
        userCountView.setText("共" + users.size() + "人可填报");
        userNoDataView.showIf(users.isEmpty(), 0, "暂无填报人员", null);
    }

    private void refreshRecorderAdapter() {

        recorderAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches everyone allowed to fill in this report for the store, with the same loading, result
     * and retry handling as loadRecorders.
     */
    private void loadUsers() {

        RequestParams params = new RequestParams(AppContext.commonParams);
        if (isExperience) {
            params.put("IsDemo", 1);
        }
        //参数日报ID
        params.put("dailyReportId", dailyReportId);
        //参数用户类型,2:全部可填报人
        params.put("userType", 2);
        //参数目标tenantId
        params.put("targetTenantId", storeId);
        final ListResponseHandler<User4ReportDetail> handler = new ListResponseHandler<User4ReportDetail>(
                User4ReportDetail.class) {

            @Override
            protected void handStart() {

                userNoDataView.showLoading();
            }

            @Override
            protected void handFinish() {                }

            @Override
            public void onResult(List<User4ReportDetail> data) {

                showUsers(data);
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String error) {

                super.onError(errorType, error);
                userNoDataView.showErrorRetry(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadUsers();
                    }
                });
            }
        };
        HttpHelper.request(this, "mDailyReport/GetUsersByDailyReportId", params, handler);
    }

    private void refreshUserAdapter() {

        userAdapter.notifyDataSetChanged();
    }

    /**
     * One adapter class serves both tabs over a list owned by the activity. itemClass picks the
     * row layout when holders are created, and binding then branches on the holder's type, so the
     * list's elements must match itemClass.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Class itemClass;
        private final List items;

        public ItemAdapter(List items, Class itemClass) {
            this.items = items;
            this.itemClass = itemClass;
        }

        @Override
        public int getItemCount() {
            // Reads the shared list live, so the count is right as long as notifyDataSetChanged
            // follows each refill.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            RecyclerView.ViewHolder ret = null;
            // getItemViewType is not overridden, so all holders of one adapter are the same kind,
            // chosen only by itemClass.
            if (itemClass == User4ReportDetail.class) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_head_and_name, null);
                ret = new UserViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.report_item_report_record_layout, null);
                ret = new RecorderViewHolder(view);
            }
            return ret;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Object item = items.get(position);
            if (holder instanceof UserViewHolder) {
                final User4ReportDetail user = (User4ReportDetail) item;
                UserViewHolder userHolder = (UserViewHolder) holder;
                userHolder.headView.bindUser(user.Id, user.HeadIcon, user.Name, false);
                // Tapping an avatar offers three actions for that one user. The first two send a
                // reminder to this user alone, using the same index mapping as the group reminder,
                // and the third opens the dialer.
                userHolder.headView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        DialogUtil.createBuilder(DailyReportDetail4SimpleStoreActivity.this).setItems(new String[]{"嘟嘟提醒","短信提醒","电话提醒"
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == 0 || which == 1) {

                                    List<String> targetUserIds = new ArrayList<String>();
                                    targetUserIds.add(user.Id);
                                    sendReminder(dailyReportId, which, targetUserIds);
                                } else if (which == 2) {
                                    // ACTION_DIAL only fills the number into the dialer; the user
                                    // still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + user.TelNum));

                                    startActivity(intent);
                                }
                            }
                        }).setTitle("提示").setNegativeButton("取消", null).show();
                    }
                });
                userHolder.nameView.bindUser(user.Id, user.HeadIcon, false);
            } else {
                Recorder4ReportDetail record = (Recorder4ReportDetail) item;
                RecorderViewHolder recordHolder = (RecorderViewHolder) holder;
                // Holders are recycled between positions, so each branch sets every view property
                // it touches. The entry at position 0 shows the marker icon and the highlight
                // color in all three texts; other rows show the connector line and three greys.
                if (position == 0) {
                    recordHolder.indexIcon.setVisibility(View.VISIBLE);
                    recordHolder.indexLine.setVisibility(View.GONE);
                    recordHolder.titleView.setTextColor(highlightColor);
                    recordHolder.descView.setTextColor(highlightColor);
                    recordHolder.dateView.setTextColor(highlightColor);
                } else {
                    recordHolder.indexIcon.setVisibility(View.GONE);
                    recordHolder.indexLine.setVisibility(View.VISIBLE);
                    recordHolder.titleView.setTextColor(textColorDark);
                    recordHolder.descView.setTextColor(textColorMid);
                    recordHolder.dateView.setTextColor(textColorLight);
                }
                recordHolder.titleView.setText(record.Desc);
                // Drops the year and seconds from the server timestamp, turning a yyyy-MM-dd
                // HH:mm:ss value into MM-dd HH:mm.
                recordHolder.dateView.setText(DateUtils.formatDate(
                        record.Date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
                // Joins the changed items one per line with no trailing break; three items A, B
                // and C give three lines. With no items the description is hidden, but it is still
                // set to the empty builder so a recycled row does not keep old text.
                StringBuilder sb = new StringBuilder();
                if (record.Items != null && record.Items.size() > 0) {
                    for (int i = 0; i < record.Items.size(); i++) {
                        sb.append(record.Items.get(i));
                        if (i != (record.Items.size() - 1)) {
                            sb.append("\n");
                        }
                    }
                    recordHolder.descView.setText(sb);
                    recordHolder.descView.setVisibility(View.VISIBLE);
                } else {
                    recordHolder.descView.setText(sb);
                    recordHolder.descView.setVisibility(View.GONE);
                }
                // Only the last row hides its divider; this relies on notifyDataSetChanged
                // rebinding every row when the list is refilled.
                if (position == (items.size() - 1)) {
                    recordHolder.divider.setVisibility(View.GONE);
                } else {
                    recordHolder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks up the name and avatar views once for each inflated row.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {
        private final UserNameView nameView;
        private final UserHeadView headView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = (UserNameView) itemView.findViewById(R.id.tv_name);
            headView = (UserHeadView) itemView.findViewById(R.id.iv_head);
        }
    }

    /**
     * Holds the views of one history row, looked up once: marker icon, connector line, divider and
     * three texts.
     */
    private class RecorderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView indexIcon;
        private final View indexLine;
        private final View divider;
        private final TextView titleView;
        private final TextView descView;
        private final TextView dateView;

        public RecorderViewHolder(View itemView) {
            super(itemView);
            indexIcon = (ImageView) itemView.findViewById(R.id.iv_index);
            indexLine = itemView.findViewById(R.id.indexView);
            divider = itemView.findViewById(R.id.lineView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }


    }
}

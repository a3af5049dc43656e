/*
 * Shows honor activity entries for one user, or for the whole tenant, in a ViewPager of
 * HonorDynamicFragment pages, with a header whose title and right button depend on the launching
 * intent. onCreate reads the flags isSomeOneDetail, checkRecord and isMe plus the target user id
 * and name into fields. It then calls initHeadBar and initTabs, and both of them branch on those
 * fields. When the current user opens their own detail with checkRecord set, loadRecords pages
 * score-exchange records into the shared recorders list. HonorRecordDialog displays that list and
 * pulls further pages through the same method.
 */
package com.tormerex.cloud.honor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.HonorRecorder;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.honor.R;
import com.tormerex.cloud.honor.dialog.HonorPicDialog;
import com.tormerex.cloud.honor.fragment.HonorDynamicFragment;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/** 荣誉榜详情主页 */
public class HonorDynamicListActivity extends BaseActivity {

    /**
     * Null or empty means the received tab loads tenant-wide entries instead of one user's;
     * otherwise it is compared with the current user's Id to pick the title and empty-list tip.
     */
    private String targetUserId;
    private String targetUserName;
    /**
     * True gives two tabs (received and sent) and a visible tab strip; false gives a single page.
     */
    private boolean isMe;
    private boolean isSomeOneDetail;
    private HeadBar headBar;
    private PageSelectListener pageSelectListener;
    /**
     * Next page of exchange records to request; set back to 1 by pull-to-refresh, and a page-1
     * response clears recorders before adding.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    private boolean checkRecord;
    /**
     * Created on the first tap of the header's right button and reused afterwards, so its adapter
     * and list position survive being closed and reopened.
     */
    private HonorRecordDialog recordDialog;

    private void initTabs() {
        final View tip = findViewById(R.id.tip);
        // The tip shows until tapped once; the tap stores false under "honor_dynamic_tip", so
        // later launches start with it hidden.
        boolean tipVisible = PrefUtil.getBoolean(this, true, "honor_dynamic_tip", true);
        tip.setVisibility(tipVisible ? View.VISIBLE : View.GONE);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setVisibility(View.GONE);
                PrefUtil.putBoolean(HonorDynamicListActivity.this, true, "honor_dynamic_tip", false);
            }
        });
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        View v_line = findViewById(R.id.v_line);
        final ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        // The strip is shown only when isMe, matching getCount, which returns 2 only in that mode.
        if (!isMe) {
            tabLayout.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        }

        //通知监听者选中的page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogUtil.log("onPageSelected");
                // Only the one listener set through setPageSelectListener is told; if none is set,
                // page changes are just logged.
                if(pageSelectListener != null){
                    pageSelectListener.onPageSelected2(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles appear only on the tab strip, which is hidden unless isMe, so a
                // single-page screen never shows them.
                return position == 0 ? "我收到的" : "我发送的";
            }

            @Override
            public int getCount() {
                return isMe ? 2 : 1;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Each fragment is built once and cached in a field, so later getItem calls return
                // the same instance with its original arguments.
                if (position == 1) {
                    if (sentFragment == null) {
                        sentFragment = new HonorDynamicFragment();
                        Bundle args = new Bundle();
                        args.putString("targetUserId", targetUserId);
                        args.putString("url", "Honor/GetUserHonors");
                        args.putString("type", "2");
                        args.putString("tip", "暂无我发送的");
                        sentFragment.setArguments(args);
                    }
                    fragment = sentFragment;
                } else {
                    if (receivedFragment == null) {
                        receivedFragment = new HonorDynamicFragment();
                        Bundle args = new Bundle();
                        // Example: opened from the honor list with no "targetUserId" extra, the
                        // field is null, TextUtils.isEmpty(null) is true, and the page loads
                        // "Honor/GetTenantHonors" without a user id or type.
                        if (!TextUtils.isEmpty(targetUserId)) {
                            args.putString("targetUserId", targetUserId);
                            args.putString("url", "Honor/GetUserHonors");
                            args.putString("type", "1");
                            // The same url and type serve both cases; only the empty-list tip
                            // differs between the current user and someone else.
                            if (TextUtils.equals(targetUserId, AppContext.getInstance().getUser().Id)) {
                                args.putString("tip", "暂无我收到的");
                            } else {
                                args.putString("tip", "暂无荣誉榜详情");
                            }
                        } else {
                            args.putString("tip", "暂无荣誉榜动态");
                            args.putString("url", "Honor/GetTenantHonors");
                        }
                        receivedFragment.setArguments(args);
                    }
                    fragment = receivedFragment;
                }
                return fragment;
            }
        });
        // This runs after the adapter is set, so the tabs are built from getCount and
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private HonorDynamicFragment sentFragment;
    private HonorDynamicFragment receivedFragment;

    /**
     * Keeps only one listener; a later call replaces the earlier one.
     */
    public void setPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    /** 选中page的回调接口*/
    public interface PageSelectListener{
        void onPageSelected2(int position);
    }

    /**
     * Registered in onCreate for "Honor/CreateHonor" and unregistered in onDestroy; its handler
     * only logs the arrival.
     */
    private BroadcastReceiver honorCreateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, android.content.Intent intent) {
            LogUtil.log("onReceive");
        };
    };

    /** 只更新本页面Fragment*/
    public void refreshFragments(String action) {
        if (receivedFragment != null) receivedFragment.refresh(action);
        if (sentFragment != null) sentFragment.refresh(action);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.ORANGE;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach the activity are passed to each fragment already created; fragments
        // not yet built receive nothing.
        if (receivedFragment != null) {
            receivedFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (sentFragment != null) {
            sentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        // The registration must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(honorCreateReceiver, new IntentFilter("Honor/CreateHonor"));
        Intent intent = getIntent();
        // The extras must be read before initHeadBar and initTabs, which branch on them; missing
        // booleans default to false and missing strings to null.
        isSomeOneDetail = intent.getBooleanExtra("isSomeOneDetail", false);
        checkRecord = intent.getBooleanExtra("checkRecord", false);
        isMe = intent.getBooleanExtra("isMe", false);
        targetUserId = intent.getStringExtra("targetUserId");
        targetUserName = intent.getStringExtra("targetUserName");
        initHeadBar();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(honorCreateReceiver);
        super.onDestroy();
    }

    /**
     * The same list object backs the dialog's adapter, so loadRecords changes it in place with
     * clear and addAll. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<HonorRecorder> recorders = new ArrayList<>();

    /** 荣誉榜兑换记录*/
    private void loadRecords(final RefreshListContainer refresh) {
        // The request always uses the logged-in user's Id, not targetUserId, with page and rows
        // taken from the paging fields.
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("UserId", AppContext.getInstance().getUser().Id);
        params.put("page", pageNumber);
        params.put("rows", pageSize);
        HttpHelper.request(mContext, "Honor/SingleScoreExchangeRecord", params, new ListResponseHandler<HonorRecorder>(HonorRecorder.class) {
            @Override
            protected void handStart() {
                // Load-more is disabled while a request is running; refresh is null when called
                // from initHeadBar, so no container is touched.
                if (refresh != null) refresh.setLoadMoreEnabled(false);
            }

            @Override
            public void onSuccess(List<HonorRecorder> data) {
                if (data == null) {
                    if (refresh != null) refresh.setHasMore(false);
                } else {
                    // With pageSize 10, a page of 10 rows keeps load-more available, while a page
                    // of 7 marks the end; a null body also ends paging.
                    if (refresh != null) refresh.setHasMore(data.size() >= pageSize);
                    if (pageNumber == 1) {
                        recorders.clear();
                    }
                    // Any non-null response advances the page, so the next load-more asks for the
                    // following page.
                    pageNumber++;
                    recorders.addAll(data);
                    // The dialog's adapter is refreshed only once the dialog exists; before that
                    // the data just collects in recorders.
                    if (recordDialog != null) recordDialog.initAdapter();
                    LogUtil.log("rendebiao-------------------" + recorders.size());
                    // This is what reveals the right button that initHeadBar hid; it stays hidden
                    // while the record list is empty.
                    headBar.setRightVisible(recorders.size() > 0);
                }
            }

            @Override
            protected void handFinish() {
                if (refresh != null) refresh.finishRefresh(1000);
            }
        });
    }
    /**
     * An inner class, so it reads and changes the activity's recorders, pageNumber and loadRecords
     * directly instead of keeping its own copies.
     */
    private class HonorRecordDialog extends android.support.v7.app.AlertDialog {

        protected HonorRecordDialog(@NonNull Context context) {
            super(context, R.style.AlertDialogTransparentTheme);
            this.context = context;
        }

        private ImageView closeView;
        private RefreshListContainer refreshContainer;
        private ListView listView;
        private CommonAdapter recordAdapter;
        private final Context context;

        /**
         * Takes the full display height minus the visible frame's top offset. For example, 1920 px
         * minus a 72 px status bar gives 1848. The result and the screen width are written into
         * the window's attribute object.
         */
        private void adjustWindowSize() {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            params.height = dm.heightPixels - statusBarHeight;
            params.width = dm.widthPixels;
        }

        private void initViews() {
            closeView = (ImageView)findViewById(R.id.closeView);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            refreshContainer = (RefreshListContainer)findViewById(R.id.refreshLayout);
            listView = (ListView)refreshContainer.getRefreshableView();
            // Load-more continues from the current pageNumber, while pull-to-refresh first resets
            // it to 1 so the response replaces the list.
            refreshContainer.setMode(RefreshMode.TOP);
            refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {
                @Override
                public void onLoad() {
                    loadRecords(refreshContainer);
                }
            });
            refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pageNumber = 1;
                    loadRecords(refreshContainer);
                }
            });
        }

        private void initAdapter() {
            // The adapter is created once over the shared recorders list; later calls from
            // loadRecords only notify it of changes.
            if (recordAdapter == null) {
                recordAdapter = new CommonAdapter(context, true, recorders, R.layout.item_honor_recorder) {

                    public void bindItem(ViewHolder holder, HonorRecorder item, int position) {
                        TextView tv_date = (TextView)holder.getView(R.id.tv_date);
                        TextView tv_content = (TextView)holder.getView(R.id.tv_content);
                        TextView tv_description = (TextView)holder.getView(R.id.tv_description);
                        tv_date.setText(item.ExChangeTime);
                        tv_content.setText(item.ExChangeDetails);
                        tv_description.setText("本次兑换积分: " + item.ExChangeSocre + "分   剩余可兑换积分: " + item.HaveScore + "分");
                        //高亮
                        if (position == 0) {
                            tv_date.setTextColor(Color.parseColor("#f96268"));
                            tv_content.setTextColor(Color.parseColor("#f96268"));
                            tv_description.setTextColor(Color.parseColor("#f96268"));
                        } else {
                            tv_date.setTextColor(Color.parseColor("#666666"));
                            tv_content.setTextColor(Color.parseColor("#333333"));
                            tv_description.setTextColor(Color.parseColor("#999999"));
                        }
                    }

                    @Override
                    public void bindData(ViewHolder holder, Object item, int position) {
                        bindItem(holder, (HonorRecorder)item, position);
                    }

                };
                listView.setAdapter(recordAdapter);
            } else {
                recordAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_layout_honor_recorder);
            adjustWindowSize();
            initViews();
            initAdapter();
            // The order matters: initViews must find listView before initAdapter attaches to it.
            // The load then requests whatever page pageNumber holds, so records fetched during
            // header setup are kept and the next page is appended.
            loadRecords(refreshContainer);
        }
    }

    /**
     * Picks one of three header setups. One is the isMe view; another is someone's detail, split
     * into self or another user. The last is the tenant-wide list.
     */
    private void initHeadBar() {
        headBar = (HeadBar)findViewById(R.id.title);
        headBar.bindActivity(this);
        // The left button is hidden in every mode.
        headBar.setLeftVisible(false);
        headBar.applyTheme(getCustomTheme());
        if (isMe) {
            //我的荣誉榜详情
            headBar.setTitleText("我的荣誉榜详情");
            headBar.setRightVisible(false);
        } else {
            if (isSomeOneDetail) {
                if (TextUtils.equals(targetUserId, AppContext.getInstance().getUser().Id)) {
                    //查看个人的荣誉榜详情
                    headBar.setTitleText("我的荣誉榜详情");
                    if (checkRecord) {
                        headBar.setRightText("积分兑换记录");
                        headBar.setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (recordDialog == null) recordDialog = new HonorRecordDialog(HonorDynamicListActivity.this);
                                recordDialog.show();
                            }
                        });
                        // Prefetches the records with no refresh container, so only the right
                        // button's visibility reacts to the result.
                        loadRecords((RefreshListContainer)null);
                    }
                    // The button is hidden now, and the asynchronous onSuccess shows it later only
                    // if at least one record came back.
                    headBar.setRightVisible(false);
                } else {
                    //查看别人的荣誉榜详情
                    headBar.setTitleText(targetUserName + "的荣誉榜详情");
                    // When the cached honor for this user has a picture, a picture dialog opens
                    // right away; its last argument is 1 when HasDynomic is set and 0 otherwise.
                    UserHonor honor = HonorCache.getUserHonor(targetUserId);
                    if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
                        new HonorPicDialog(this, honor.HonorPic, honor.HasDynomic ? 1 : 0).show();
                    }
                    headBar.setRightVisible(false);
                }
            } else {
                //荣誉榜的动态列表
                headBar.setTitleText("荣誉榜动态");
                headBar.setRightText("我的");
                headBar.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reopens this same activity in isMe mode for the current user, passing
                        // checkRecord on unchanged.
                        Intent intent = new Intent(HonorDynamicListActivity.this, HonorDynamicListActivity.class);
                        intent.putExtra("isSomeOneDetail", false);
                        intent.putExtra("isMe", true);
                        intent.putExtra("targetUserId", AppContext.getInstance().getUser().Id);
                        intent.putExtra("targetUserName", AppContext.getInstance().getUser().UserName);
                        intent.putExtra("checkRecord", checkRecord);
                        jumpToActivityForResult(intent, 167);
                    }
                });
                headBar.setRightVisible(true);
            }
        }
    }
}

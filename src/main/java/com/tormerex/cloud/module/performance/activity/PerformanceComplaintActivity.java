/*
 * Shows performance appeals in one or two ViewPager pages. One page lists appeals the user can
 * handle and appears only when the logged-in UserType is not 4; the other lists the user's own
 * appeals and always appears. initViews decides which pages exist, builds a ListView and EmptyView
 * for each, and starts one request per page through loadData, whose callbacks pick the target list
 * by comparing the request URL. Clicking a row opens a detail screen for a result, and a handled
 * appeal returned under request code 8 is written back into the handle list at selectedPosition.
 * Red-dot markers come from RedDotCache and are redrawn when the screen restarts.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.performance.PerformanceComplaint;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 绩效申诉
 */
public class PerformanceComplaintActivity extends BaseActivity {

    /**
     * Set once in initViews from the user type; it decides whether the handle page, its adapter
     * and the tab strip exist.
     */
    private boolean canHandle = false;//是否可以处理

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * titles and pageViews are parallel: titles at index i is the tab label of page i. Both must
     * get entries in the same order, with the handle page first when present and then the
     * own-appeals page.
     */
    private List<String> titles = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();

    //可处理
    private List<PerformanceComplaint> handleList = new ArrayList<>();
    private BaseListAdapter<PerformanceComplaint> handleAdapter;
    private ListView handleListView;
    private EmptyView handleEmptyView;

    /**
     * Row index of the last clicked item in either list. onActivityResult uses it to replace the
     * returned item in handleList, so it must still point at the row that opened the handle
     * screen.
     */
    private int selectedPosition;

    //我的
    private List<PerformanceComplaint> monthList = new ArrayList<>();
    private BaseListAdapter<PerformanceComplaint> monthAdapter;
    private EmptyView monthEmptyView;
    private ListView monthListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.performance_activity_performance_complaint_layout);
        initViews();
    }

    private void initViews() {
        // User type 4 gets no handle page. For any other type the handle tab is added before the
        // own tab, so it sits at index 0.
        if (App.getInstance().getLoginInfo().UserType != 4) {
            canHandle = true;
            titles.add("处理申诉");
            loadData("MyPerformance/GetPerformanceAppealNeedHandle");
        } else {
            canHandle = false;
        }
        titles.add("我的申诉");
        loadData("MyPerformance/GetMyPerformanceAppealByMonth");

        getHeadBar().setTitleText("绩效申诉");
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        View viewLine = findViewById(R.id.v_line);
        viewPager = (ViewPager) findViewById(R.id.vp);
        if(canHandle) {
            View view1 = LayoutInflater.from(this).inflate(R.layout.performance_activity_listview_layout, null);
            handleListView = (ListView) view1.findViewById(R.id.listView);
            handleEmptyView = (EmptyView) view1.findViewById(R.id.emptyView);
            pageViews.add(view1);

            // With two pages the tab strip and its divider line are shown; with one page both are
            // hidden in the else branch.
            tabLayout.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);

            handleAdapter = new BaseListAdapter<PerformanceComplaint>(this, handleList, R.layout.performance_item_performance_complaint_layout) {
                @Override
                public void bindData(ViewHolder vh, PerformanceComplaint item, final int position) {
                    // The new-message dot shows while RedDotCache still holds an APPEAL_2B_DEAL
                    // entry for this appeal Id; clicking the row removes that entry.
                    vh.findView(R.id.v_new_message).setVisibility(RedDotCache.containsDot(DotType.APPEAL_2B_DEAL, item.Id) ? View.VISIBLE : View.GONE);
                    ImageView iv_tip_or_head = vh.findView(R.id.iv_tip_or_head);
                    ImageLoader.getInstance().displayImage(item.HeadUrl, iv_tip_or_head, BitmapUtils.avatarOptions());

                    TextView tv_statu = vh.findView(R.id.tv_statu);

                    TextView tv_time = vh.findView(R.id.tv_time);
                    // CreateTime is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", which
                    // drops the year and the seconds; an empty value clears the text instead.
                    if (TextUtils.isEmpty(item.CreateTime)) {
                        tv_time.setText("");
                    } else {
                        tv_time.setText("" + DateUtil.convertDateFormat(item.CreateTime + "", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
                    }

                    vh.setText2(R.id.tv_name, item.CheckorName + "");
                    vh.setText2(R.id.tv_reason, item.Reason + "");
                    // Statu 1, 2 and 3 map to pending, handled and expired; any other value
                    // returns without setting tv_statu.
                    if (item.Statu == 1) {
                        tv_statu.setText("待处理");
                    } else if (item.Statu == 2) {
                        tv_statu.setText("已处理");
                    } else if (item.Statu == 3) {
                        tv_statu.setText("已过期");
                    } else {
                        return;
                    }
                }
            };
            handleListView.setAdapter(handleAdapter);
            // 绩效待处理申诉点击监听
            handleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is stored before launching so the result for request code 8 can
                    // be placed back at the same row.
                    selectedPosition = position;
                    PerformanceComplaint item = (PerformanceComplaint) parent.getItemAtPosition(position);
                    RedDotCache.removeDot(DotType.APPEAL_2B_DEAL, item.Id);
                    Intent intent = new Intent(PerformanceComplaintActivity.this, DealMyPerformanceComplaintActivity.class);
                    intent.putExtra("PerformanceComplaint", item);
                    // Request code 8 identifies the handle screen, and onActivityResult matches on
                    // it.
                    jumpToActivityForResult(intent, 8);
                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }

        View view2 = LayoutInflater.from(this).inflate(R.layout.performance_activity_listview_layout, null);
        monthListView = (ListView) view2.findViewById(R.id.listView);
        monthEmptyView = (EmptyView) view2.findViewById(R.id.emptyView);
        pageViews.add(view2);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows pageViews, so it is 1 or 2 depending on canHandle.
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title lookup relies on titles having the same order and size as pageViews.
                return titles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is created once in initViews and reused. The pager attaches it
                // here and uses the view itself as the page key, which isViewFromObject compares
                // by identity.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeViewAt(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from getPageTitle, so the pager adapter has to be set
        // first.
        tabLayout.setupWithViewPager(viewPager);

        monthAdapter = new BaseListAdapter<PerformanceComplaint>(this, monthList, R.layout.performance_item_performance_complaint_layout) {
            @Override
            public void bindData(ViewHolder vh, PerformanceComplaint item, final int position) {
                // Own appeals use the APPEAL_HAVE_B_DEAL dot type, which the click handler below
                // does not clear.
                vh.findView(R.id.v_new_message).setVisibility(RedDotCache.containsDot(DotType.APPEAL_HAVE_B_DEAL, item.Id) ? View.VISIBLE : View.GONE);
                ImageView iv_tip_or_head = vh.findView(R.id.iv_tip_or_head);
                // Type 1 shows the day icon and Type 2 the month icon; any other type leaves the
                // background unchanged.
                if(item.Type == 1){
                    iv_tip_or_head.setBackgroundResource(R.drawable.performance_ic_day);
                } else if(item.Type == 2){
                    iv_tip_or_head.setBackgroundResource(R.drawable.performance_ic_month);
                }

                TextView tv_statu = vh.findView(R.id.tv_statu);

                TextView tv_time = vh.findView(R.id.tv_time);
                TextView tv_name = vh.findView(R.id.tv_name);
                // The own-appeals row hides the name field, which only the handle list fills in.
                tv_name.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.CreateTime)) {
                    tv_time.setText("");
                } else {
                    tv_time.setText("" + DateUtil.convertDateFormat(item.CreateTime + "", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
                }

                vh.setText2(R.id.tv_reason, item.Reason + "");
                if (item.Statu == 1) {
                    tv_statu.setText("待处理");
                } else if (item.Statu == 2) {
                    tv_statu.setText("已处理");
                } else if (item.Statu == 3) {
                    tv_statu.setText("已过期");
                } else {
                    return;
                }
            }
        };
        monthListView.setAdapter(monthAdapter);
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                PerformanceComplaint item = (PerformanceComplaint) parent.getItemAtPosition(position);
                Intent intent = new Intent(PerformanceComplaintActivity.this, MyPerformanceComplaintDetailActivity.class);
                intent.putExtra("PerformanceComplaint", item);
                // Request code 9 opens the own-appeal detail screen; an OK result for it is
                // accepted in onActivityResult with no further action.
                jumpToActivityForResult(intent, 9);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(final String url) {
        // Each call sends the session parameters and uses a ListResponseHandler typed to
        // PerformanceComplaint. The url argument both selects the endpoint and tells the callbacks
        // which page to update.
        HttpUtil.request(this, url, new RequestParams(App.sessionParams), new ListResponseHandler<PerformanceComplaint>(PerformanceComplaint.class) {
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                if (TextUtils.equals(url, "MyPerformance/GetPerformanceAppealNeedHandle")) {
                    // A retryable error shows a network error whose retry action hides the empty
                    // view and repeats the same request. A non-retryable error shows a server
                    // error with no retry.
                    if (error.isRetryable()) {
                        handleEmptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleEmptyView.setVisibility(View.GONE);
                                loadData(url);
                            }
                        });
                    } else {
                        handleEmptyView.showServerError();
                    }
                    handleEmptyView.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(url, "MyPerformance/GetMyPerformanceAppealByMonth")) {
                    if (error.isRetryable()) {
                        monthEmptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                monthEmptyView.setVisibility(View.GONE);
                                loadData(url);
                            }
                        });
                    } else {
                        monthEmptyView.showServerError();
                    }
                    monthEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(List<PerformanceComplaint> t) {
                if (TextUtils.equals(url, "MyPerformance/GetPerformanceAppealNeedHandle")) {
                    // The list is refilled in place rather than replaced, because handleList is
                    // the object that was passed to the adapter's constructor; notifying afterward
                    // redraws the rows.
                    handleList.clear();
                    handleList.addAll(t);
                    handleAdapter.notifyDataSetChanged();
                    // An empty reply switches the EmptyView to its empty-result state; a non-empty
                    // reply hides it.
                    if (handleList.isEmpty()) {
                        handleEmptyView.showEmptyResult();
                        handleEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        handleEmptyView.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(url, "MyPerformance/GetMyPerformanceAppealByMonth")) {
                    monthList.clear();
                    monthList.addAll(t);
                    monthAdapter.notifyDataSetChanged();
                    if (monthList.isEmpty()) {
                        monthEmptyView.showEmptyResult();
                        monthEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        monthEmptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 9 are accepted, but nothing is refreshed.
        if (requestCode == 9 && resultCode == RESULT_OK) {

        } else if (requestCode == 8 && resultCode == RESULT_OK) {
            if (data != null) {
                // The handle screen returns the appeal under the same "PerformanceComplaint" extra
                // that was used to send it.
                PerformanceComplaint item = (PerformanceComplaint) data.getSerializableExtra("PerformanceComplaint");
                if (item != null) {
                    LogManager.debug("" + item.toString());
                    // The status is set to 2 (handled) locally instead of reloading, so the row
                    // shows as handled right away.
                    item.Statu = 2;
                    handleList.set(selectedPosition, item);
                    handleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both adapters are notified so every row re-reads RedDotCache and its dot matches the
        // cache's current state. handleAdapter is null when the user cannot handle appeals, hence
        // the check.
        if(monthAdapter != null){
            monthAdapter.notifyDataSetChanged();
        }
        if(handleAdapter != null){
            handleAdapter.notifyDataSetChanged();
        }
    }
}

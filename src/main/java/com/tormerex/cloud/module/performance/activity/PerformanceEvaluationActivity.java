/*
 * Shows a performance screen with up to two swipeable list pages: a review list of other users,
 * added only when the logged-in user's UserType is not 4, and the user's own performance items,
 * which is always added. initViews decides which pages exist and starts one loadData request per
 * page. It then builds the header bar, the pager and one list adapter per page. Each loadData
 * callback refills the matching shared list (evaluationItems or performanceItems) and shows or
 * hides that page's EmptyView. Tapping a review row opens that user's details with request code 8,
 * and a RESULT_OK return reloads the review list. onRestart re-reads the red-dot cache and redraws
 * the own list so badges match the cache.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.tormerex.cloud.bean.performance.PerformanceOrEvaluation;
import com.tormerex.cloud.bean.performance.PerformanceOrEvaluation.EvaluationItem;
import com.tormerex.cloud.bean.performance.PerformanceOrEvaluation.PerformanceItem;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绩效考核
 */
public class PerformanceEvaluationActivity extends BaseActivity {
    /**
     * Header-bar badge, visible while either appeal dot type has entries in RedDotCache; it is set
     * in initViews and checked again in onRestart.
     */
    private TextView redDot;
    private TextView dateText;
    private TextView scoreText;
    private TabLayout tabLayout;
    private ListView evaluationListView;
    private ListView performanceListView;
    private EmptyView evaluationEmptyView;
    private EmptyView performanceEmptyView;
    private ViewPager viewPager;
    /**
     * Indexed like pageViews. With review enabled, index 0 is the review tab and 1 is own
     * performance; otherwise own performance is the only entry, at index 0.
     */
    private List<String> tabTitles;
    /**
     * Pages backing the ViewPager, in the same order as tabTitles; filled once in initViews and
     * never changed afterwards.
     */
    private List<View> pageViews = new ArrayList<View>();
    private BaseListAdapter evaluationAdapter;
    private BaseListAdapter performanceAdapter;

    private boolean canReview = false;  // 当前用户是否显示绩效审核页

    /**
     * Backing lists for the two list adapters; the load callbacks clear and refill them in place
     * and then notify the matching adapter.
     */
    private List<EvaluationItem> evaluationItems = new ArrayList<EvaluationItem>();
    private List<PerformanceItem> performanceItems = new ArrayList<PerformanceItem>();

    private void initViews() {
        tabTitles = new ArrayList<String>();
        // Any UserType other than 4 gets the review page as the first tab and a type 0 request;
        // type 4 sees only the own-performance page.
        if (App.getInstance().getLoginInfo().UserType != 4) {
            // 增加审核页面
            canReview = true;
            tabTitles.add("绩效审核");
            loadData(0);
        } else {
            canReview = false;
        }
        // 我的绩效页
        tabTitles.add("我的绩效");
        // Own-performance data is requested for every user, with type 1.
        loadData(1);

        getHeadBar().setTitleText("绩效考核");
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        getHeadBar().setRightText("绩效申诉");
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(PerformanceComplaintActivity.class);
            }
        });
        getHeadBar().setRightVisible(true);
        redDot = getHeadBar().getRedDot();
        redDot.setBackgroundResource(R.drawable.new_message_white);
        // The badge shows if either appeal dot type is cached; onRestart repeats this exact check.
        if (RedDotCache.hasDots(DotType.APPEAL_HAVE_B_DEAL) || RedDotCache.hasDots(DotType.APPEAL_2B_DEAL)) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        dateText = (TextView) findViewById(R.id.tv_date);
        scoreText = (TextView) findViewById(R.id.tv_score);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        View vLine = findViewById(R.id.v_line);
        viewPager = (ViewPager) findViewById(R.id.vp);
        // The review page, its adapter and its click handler exist only when canReview is set;
        // otherwise the tab strip and divider are hidden because a single page remains.
        if (canReview) {
            View evaluationPage = LayoutInflater.from(this).inflate(R.layout.performance_activity_listview_layout, null);
            evaluationListView = (ListView) evaluationPage.findViewById(R.id.listView);
            evaluationEmptyView = (EmptyView) evaluationPage.findViewById(R.id.emptyView);
            evaluationListView.setDividerHeight(0);
            pageViews.add(evaluationPage);
            tabLayout.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            evaluationAdapter = new BaseListAdapter(this, evaluationItems, R.layout.performance_item_performance_evaluation_evaluation_layout) {

                // Fills one review row: head image, name, optional org name, and today/month
                // labels chosen by DateType and MonthType. Types 0 and 1 both show the numeric
                // score, 2 shows the unscored text and 3 hides the label; any other value leaves
                // that label untouched.
                public void bindEvaluationItem(ViewHolder holder, EvaluationItem item, int index) {
                    //用户头像组件
                    UserHeadView headImage = (UserHeadView) holder.findView(R.id.iv_head);
                    headImage.setUserInfo(item.Id, item.HeadUrl, item.Name, true);
                    TextView tvToDaysScore = (TextView) holder.findView(R.id.tv_today_score);
                    TextView tvCurrentMonthScore = (TextView) holder.findView(R.id.tv_month_score);
                    holder.setText2(R.id.tv_name, "" + item.Name);
                    // The org line shows only when OrgName is non-empty and not the literal text
                    // "null"; otherwise it is hidden and cleared so a recycled row does not keep
                    // another user's org.
                    if (!TextUtils.isEmpty(item.OrgName) && !TextUtils.equals("null", item.OrgName)) {
                        holder.setText2(R.id.tv_position, item.OrgName);
                        holder.setVisibility2(R.id.tv_position, View.VISIBLE);
                    } else {
                        holder.setVisibility2(R.id.tv_position, View.GONE);
                        holder.setText2(R.id.tv_position, "");
                    }
                    // 今日状态
                    if (item.DateType == 0) {
                        tvToDaysScore.setText("今日: " + item.DateScore + "分");
                        tvToDaysScore.setVisibility(View.VISIBLE);
                    } else if (item.DateType == 1) {
                        tvToDaysScore.setText("今日: " + item.DateScore + "分");
                        tvToDaysScore.setVisibility(View.VISIBLE);
                    } else if (item.DateType == 2) {
                        tvToDaysScore.setText("今日: " + "未打分");
                        tvToDaysScore.setVisibility(View.VISIBLE);
                    } else if (item.DateType == 3) {
                        //不显示
                        tvToDaysScore.setText("");
                        tvToDaysScore.setVisibility(View.GONE);
                    }
                    // 当月状态
                    if (item.MonthType == 0) {
                        tvCurrentMonthScore.setText("当月: " + item.MonthScore + "分");
                        tvCurrentMonthScore.setVisibility(View.VISIBLE);
                    } else if (item.MonthType == 1) {
                        tvCurrentMonthScore.setText("当月: " + item.MonthScore + "分");
                        tvCurrentMonthScore.setVisibility(View.VISIBLE);
                    } else if (item.MonthType == 2) {
                        tvCurrentMonthScore.setText("当月: " + "未打分");
                        tvCurrentMonthScore.setVisibility(View.VISIBLE);
                    } else if (item.MonthType == 3) {
                        //不显示
                        tvCurrentMonthScore.setText("");
                        tvCurrentMonthScore.setVisibility(View.GONE);
                    }
                    // Month label size is 16dp when DateType is 3 and 14dp otherwise, while
                    // today's label is always set to 16dp. For example, DateType 3 hides today's
                    // label and draws the month label at 16dp.
                    float dateTypeFont;
                    if (item.DateType == 3) {
                        dateTypeFont = 16;
                    } else {
                        dateTypeFont = 14;
                    }
                    tvToDaysScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    tvCurrentMonthScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateTypeFont);
                }

                @Override
                public void bindData(ViewHolder holder, Object object, int position) {
                    EvaluationItem item = (EvaluationItem) object;
                    bindEvaluationItem(holder, item, position);
                }
            };
            evaluationListView.setAdapter(evaluationAdapter);
            evaluationListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //查看他人考核明细
                    Intent intent = new Intent(PerformanceEvaluationActivity.this, EvaluationSomeOneActivity.class);
                    // The click position indexes evaluationItems directly; null entries are
                    // skipped without opening anything.
                    EvaluationItem itemData = evaluationItems.get(position);
                    if (itemData != null) {
                        intent.putExtra("title", evaluationItems.get(position).Name + "的绩效");
                        intent.putExtra("targetUserId", evaluationItems.get(position).Id);
                        // Request code 8 is the only code onActivityResult acts on: a RESULT_OK
                        // return reloads the review list with loadData(0).
                        jumpToActivityForResult(intent, 8);
                    }
                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }

        // The own-performance page is always appended last, so its index is 1 with review enabled
        // and 0 without.
        View performancePage = LayoutInflater.from(this).inflate(R.layout.performance_activity_listview_layout, null);
        performanceListView = (ListView) performancePage.findViewById(R.id.listView);
        performanceEmptyView = (EmptyView) performancePage.findViewById(R.id.emptyView);
        performanceListView.setDividerHeight(0);
        pageViews.add(performancePage);

        // Serves the prebuilt pageViews; each page view is also its key object, which
        // isViewFromObject compares by identity.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeViewAt(position);
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {

                // TabLayout takes its tab labels from these titles through setupWithViewPager
                // below.
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        // Must follow setAdapter so the tabs are created from the adapter's page count and titles.
        tabLayout.setupWithViewPager(viewPager);
        dateText.setText("历史绩效>>");
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(PerformanceHistoryActivity.class);
            }
        });

        performanceAdapter = new BaseListAdapter(this, performanceItems, R.layout.performance_item_performance_evaluation_layout) {

            public void bindPerformanceItem(ViewHolder holder, PerformanceItem item, int index) {
                // The per-item dot shows when RedDotCache holds a WORK_HAVE_B_CHECK dot for this
                // workId; onRestart's notifyDataSetChanged rebinds rows so the check runs again.
                holder.findView(R.id.v_new_message).setVisibility(RedDotCache.containsDot(DotType.WORK_HAVE_B_CHECK, item.workId) ? View.VISIBLE : View.GONE);
                ImageView tipImage = (ImageView) holder.findView(R.id.iv_tip);
                // Type 1 shows the day icon and 2 the month icon; any other type leaves the icon
                // as it was.
                if (item.Type == 1) {
                    tipImage.setBackgroundResource(R.drawable.performance_ic_day);
                } else if (item.Type == 2) {
                    tipImage.setBackgroundResource(R.drawable.performance_ic_month);
                }
                holder.setText2(R.id.tv_content, "" + item.Content);
                // 绩效内容状态：0:未打分，1: 显示分数
                if (item.Status == 0) {
                    holder.setText2(R.id.tv_score, "未打");
                } else if (item.Status == 1) {
                    holder.setText2(R.id.tv_score, "" + item.Score);
                }
            }

            @Override
            public void bindData(ViewHolder holder, Object object, int position) {
                PerformanceItem item = (PerformanceItem) object;
                bindPerformanceItem(holder, item, position);
            }
        };
        performanceListView.setAdapter(performanceAdapter);
        performanceListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the item's detail with its workId under request code 9. onActivityResult
                // ignores code 9, but onRestart still redraws this list when the user comes back.
                PerformanceItem itemData = performanceItems.get(position);
                if (itemData != null) {
                    Intent intent = new Intent(PerformanceEvaluationActivity.this, MyEvaluationDetailActivity.class);
                    intent.putExtra("workId", performanceItems.get(position).workId);
                    jumpToActivityForResult(intent, 9);
                }
            }
        });
    }

    /**
     * Fetches one page's data from MyPerformance/GetPerformance, sending type as the Type
     * parameter (0 for the review list, 1 for own performance). The callbacks capture type to send
     * results and errors to the matching list and EmptyView, and a progress dialog is shown from
     * request start to finish.
     */
    private void loadData(final int type) {
        // 绩效审核列表页, type:0, 我的绩效页, type:1
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("Type", type);
        HttpUtil.request(this, "MyPerformance/GetPerformance", params, new ObjectResponseHandler(PerformanceOrEvaluation.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((PerformanceOrEvaluation) result);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                // A retryable error on the review page offers a retry that hides the empty view
                // and reissues loadData(0); any other error shows the generic server error.
                super.onError(error, msg);
                if (type == 0) {
                    if (error.isRetryable()) {
                        evaluationEmptyView.showNetError(true, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                evaluationEmptyView.setVisibility(View.GONE);
                                loadData(0);
                            }
                        });
                    } else {
                        evaluationEmptyView.showServerError();
                    }
                    evaluationEmptyView.setVisibility(View.VISIBLE);
                } else {
                    // The own page adds one case: a SERVER_ERROR type shows the server's own
                    // message, and other non-retryable errors fall back to the generic server
                    // error.
                    if (error.isRetryable()) {
                        performanceEmptyView.showNetError(true, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                performanceEmptyView.setVisibility(View.GONE);
                                loadData(1);
                            }
                        });
                    } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                        performanceEmptyView.showError(0, error.getMessage());
                    } else {
                        performanceEmptyView.showServerError();
                    }
                    performanceEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // A null bean changes nothing. A null list keeps the previous rows, and the empty view
            // is then decided from what the list already holds: if 3 rows were loaded and a reload
            // brings a null PerformanceList, the 3 rows stay and the empty view stays hidden. For
            // type 1 the header score is updated from bean.Score even when HistoryList is null.
            public void handleResult(PerformanceOrEvaluation bean) {
                if (bean != null) {
                    if (type == 0) {
                        if (bean.PerformanceList != null) {
                            evaluationItems.clear();
                            evaluationItems.addAll(bean.PerformanceList);
                            evaluationAdapter.notifyDataSetChanged();
                        }
                        if (evaluationItems.isEmpty()) {
                            evaluationEmptyView.showEmptyResult();
                            evaluationEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            evaluationEmptyView.setVisibility(View.GONE);
                        }
                    } else if (type == 1) {
                        scoreText.setText("" + bean.Score);
                        if (bean.HistoryList != null) {
                            performanceItems.clear();
                            performanceItems.addAll(bean.HistoryList);
                            performanceAdapter.notifyDataSetChanged();
                        }
                        if (performanceItems.isEmpty()) {
                            performanceEmptyView.showEmptyResult();
                            performanceEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            performanceEmptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which finds tv_date, tv_score, tabLayout,
        // v_line and vp in it.
        setContentView(R.layout.performance_activity_performance_evaluation_layout);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the review detail (code 8) reloads the review list; every
        // other result is ignored.
        if (requestCode == 8) {
            if (RESULT_OK == resultCode) {
                loadData(0);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Checks the appeal dots again on return from another screen, then redraws the own list so
        // its per-item WORK_HAVE_B_CHECK dots follow the cache too.
        if (RedDotCache.hasDots(DotType.APPEAL_HAVE_B_DEAL) || RedDotCache.hasDots(DotType.APPEAL_2B_DEAL)) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        // performanceAdapter is assigned in initViews, which runs from onCreate; this check guards
        // its use before that.
        if (performanceAdapter != null) {
            performanceAdapter.notifyDataSetChanged();
        }
    }

}

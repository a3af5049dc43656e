/*
 * Screen where the user picks one or more stores for a daily report, either by brand or by area,
 * with a text search over store names. onCreate reads its options from the launching Intent,
 * builds both tab pages and the search list, then loadStores fetches the stores and groups them by
 * BrandName and Address in the background. bindAreaList and bindBrandList fill allStores (which
 * the search filter reads) and preselect stores from selectIds. Every checkbox, in grouped pages
 * or search results, edits the one shared selectedStores set. The confirm button returns that set
 * as IDs or as objects.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.report.DailyReportStoreInfo;
import com.tormerex.cloud.bean.report.ReportBrandOrAreaInfo;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract base for store pickers; a subclass may call setHideTabs before this onCreate runs,
 * because hideTabs is read only once, inside initViews.
 */
public abstract class DailyReportStoreChooseActivity extends BaseActivity {

    /**
     * The initial value of 1 is always replaced in onCreate, where a missing "maxCount" extra
     * gives Integer.MAX_VALUE, so there is no cap by default.
     */
    public int maxCount = 1;// 最多选择门店个数，默认为1
    private SearchView searchView;
    private EmptyView emptyView;
    private View pagerLayout;
    private ViewPager viewPager;
    /**
     * Flat list that shows search results only; the two tab pages are separate RecyclerViews held
     * in pageViews.
     */
    private RecyclerView recyclerView;
    private TabLayout tabLayout;

    /**
     * One RecyclerView per tab title; index 0 is the brand page and index 1 the area page, and
     * both bind methods rely on that order.
     */
    private List<RecyclerView> pageViews = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    private PagerAdapter pagerAdapter;

    /**
     * Group names whose store list is shown; brand and area groups share this set, so a brand and
     * an area with the same name expand together.
     */
    private Set<String> expandedBrands = new HashSet<>();
    /**
     * The one selection shared by every StoreAdapter; membership and the HashSet rely on
     * DailyReportStoreInfo equals/hashCode.
     */
    private Set<DailyReportStoreInfo> selectedStores = new HashSet<>();
    private List<ReportBrandOrAreaInfo> brandList = new ArrayList<>();
    private List<ReportBrandOrAreaInfo> areaList = new ArrayList<>();
    private int currentPage = 0;
    /**
     * Same list object that StoreFilter holds, so stores added to it later by the bind methods are
     * seen by searches.
     */
    private List<DailyReportStoreInfo> allStores;
    /**
     * Backing list of the search adapter; it is refilled in place so the adapter created once
     * keeps pointing at it.
     */
    private ArrayList<DailyReportStoreInfo> showStores;
    private StoreAdapter storeAdapter;
    private String reportCode = "";

    private StoreFilter filter;

    private boolean experience;
    private View experienceHead;
    private TextView experienceExit;
    private boolean fromNoDataActivity;

    /**
     * Per group name, the number of its stores whose TenantId is in hideIds; brand and area names
     * are counted into the same map.
     */
    private HashMap<String, Integer> brandSelectedCounts = new HashMap<>();
    /**
     * Store IDs that are drawn as checked and cannot be toggled by the user.
     */
    private ArrayList<String> hideIds;
    /**
     * Chooses the result form: true returns "selectIds", false returns "selectStores".
     */
    private boolean requestIds;
    private ArrayList<String> selectIds;
    /**
     * Sent as groupType in the store request; defaults to 3 when the extra is missing.
     */
    private int codeType;
    private boolean hideTabs;

    public void setHideTabs(boolean hideTabs) {
        this.hideTabs = hideTabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_daily_report_store_choose);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Missing extra means true, so callers get IDs back unless they ask for store objects.
        requestIds = intent.getBooleanExtra("requestIds", true);
        reportCode = intent.getStringExtra("reportCode");
        codeType = intent.getIntExtra("codeType", 3);
        // A missing list becomes empty so later contains() calls never meet null.
        hideIds = intent.getStringArrayListExtra("hideIds");
        if (hideIds == null) {
            hideIds = new ArrayList<>();
        }
        // IDs to preselect; they are matched once the stores arrive, in the bind methods.
        selectIds = intent.getStringArrayListExtra("selectIds");
        if (selectIds == null) {
            selectIds = new ArrayList<>();
        }
        maxCount = intent.getIntExtra("maxCount", Integer.MAX_VALUE);
        experience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
        // The order of these two titles fixes which page is brand (0) and which is area (1);
        // initViews creates one page per title.
        tabTitles.add("按品牌展示");
        tabTitles.add("按区域展示");
        initHeadBar(title);
        // initViews must run before loadStores, because the load callbacks use emptyView,
        // searchView, pagerLayout and pageViews.
        initViews();
        allStores = new ArrayList<>();
        showStores = new ArrayList<>();
        // The filter gets the still-empty allStores list; it fills later through the same
        // reference.
        filter = new StoreFilter(allStores);
        loadStores();
    }

    /**
     * 获取门店信息数据
     */
    private void loadStores() {
        // Loads all stores for reportCode, shows a retry or server error on failure, and on
        // success groups them off the UI thread and binds both pages.
        App.getInstance();
        RequestParams params = new RequestParams(App.sessionParams);
        // Demo mode marks the request with IsDemo=1.
        if (experience) {
            params.putInt("IsDemo", 1);
        }
        params.put("dailyReportCode",reportCode);
        params.putInt("groupType", codeType);
        HttpUtil.request(mContext, "mDailyReport/GetTenantListByDailyReportCode", params, new ListResponseHandler<DailyReportStoreInfo>(DailyReportStoreInfo.class, false, false) {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors get a retry button that hides the empty view and runs the whole
                // load again; other errors only show a server error.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadStores();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(final List<DailyReportStoreInfo> stores) {
                asyOperation(new OperationCallback() {

                    @Override
                    public void prepare() {
                        showMyDialog();
                    }

                    @Override
                    public void runInBackground() {
                        // Both group lists are cleared first so a repeated load does not duplicate
                        // groups.
                        brandList.clear();
                        areaList.clear();
                        if (stores != null && stores.size() > 0) {
                            HashMap<String, List<DailyReportStoreInfo>> areaMap = new HashMap<>();
                            HashMap<String, List<DailyReportStoreInfo>> brandMap = new HashMap<>();
                            // Each store is placed in exactly one area group (by Address) and one
                            // brand group (by BrandName), so both lists together cover every
                            // returned store.
                            for (DailyReportStoreInfo store : stores) {
                                if (!areaMap.containsKey(store.Address)) {
                                    areaMap.put(store.Address, new ArrayList<DailyReportStoreInfo>());
                                }
                                areaMap.get(store.Address).add(store);

                                if (!brandMap.containsKey(store.BrandName)) {
                                    brandMap.put(store.BrandName, new ArrayList<DailyReportStoreInfo>());
                                }
                                brandMap.get(store.BrandName).add(store);
                            }
                            // Group order follows HashMap key order, so neither page is sorted.
                            List<String> keys = new ArrayList<String>(areaMap.keySet());
                            for (int i = 0; i < keys.size(); i++) {
                                ReportBrandOrAreaInfo area = new ReportBrandOrAreaInfo();
                                // The first store of a group has the key as its Address, so this
                                // equals the map key.
                                area.Name = areaMap.get(keys.get(i)).get(0).Address;
                                area.Detail = areaMap.get(keys.get(i));
                                areaList.add(area);
                            }

                            List<String> brandkeys = new ArrayList<String>(brandMap.keySet());
                            for (int i = 0; i < brandkeys.size(); i++) {
                                ReportBrandOrAreaInfo brand = new ReportBrandOrAreaInfo();
                                // Brand Id is taken from the first store of the group; stores
                                // sharing a BrandName are assumed to share a BrandId.
                                DailyReportStoreInfo storeInfo = brandMap.get(brandkeys.get(i)).get(0);
                                brand.Id = storeInfo.BrandId;
                                brand.Name = storeInfo.BrandName;
                                brand.Detail = brandMap.get(brandkeys.get(i));
                                brandList.add(brand);

                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Area is bound before brand; since every store is in some area group,
                        // selectedStores already holds every preselected store when bindAreaList
                        // writes the count on the confirm button.
                        bindAreaList();
                        bindBrandList();
                        // brandList is empty only when the response held no stores, because any
                        // store creates a brand group.
                        if (brandList.isEmpty()) {
                            emptyView.showEmptyResult();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            searchView.setVisibility(View.VISIBLE);
                            pagerLayout.setVisibility(View.VISIBLE);
                            // The confirm button stays hidden until there is data to choose from.
                            getHeadBar().setRightVisible(true); // 必需有数据
                        }
                        closeMyDialog();
                    }
                });


            }
        });
    }

    /**
     * Sets up the demo banner, title and confirm button; the confirm listener builds the activity
     * result from selectedStores.
     */
    private void initHeadBar(String title) {
        experienceHead = addTopView(R.layout.report_experience_head);
        experienceExit = (TextView) experienceHead.findViewById(R.id.experience_exit);
        // In demo mode the banner is shown and the status bar is tinted to match it on API 21 and
        // later, where setStatusBarColor exists.
        if (experience) {
            experienceHead.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setStatusBarLightMode(getWindow(), true);
            }
        } else {
            experienceHead.setVisibility(View.GONE);
        }
        experienceExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving demo mode closes this screen and opens the demo no-data screen or a main
                // screen chosen by the multi-tenant flag.
                destroyCurrentActivity();
                if (fromNoDataActivity) {
                    jumpToActivity(DailyReportNoDataActivity.class);
                } else {
                    jumpToActivity(App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                }
            }
        });
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "选择门店" : title);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is rejected with a toast and the screen stays open.
                if (selectedStores.size() == 0) {
                    ToastUtil.show("最少选择1个门店！");
                    return;
                }
                Intent intent = new Intent();
                ArrayList<DailyReportStoreInfo> selectStores = new ArrayList<>();
                ArrayList<String> selectIds = new ArrayList<>();
                // Both lists follow HashSet iteration order, so the returned order is not the
                // order in which stores were checked.
                for (DailyReportStoreInfo storeInfo : selectedStores) {
                    selectStores.add(storeInfo);
                    selectIds.add(storeInfo.TenantId);
                }
                // Only one of the two extras is ever set, chosen by requestIds.
                if (requestIds) {
                    intent.putExtra("selectIds", selectIds);
                } else {
                    intent.putExtra("selectStores", selectStores);
                }
                LogManager.debug("selectIds----" + JsonUtils.toJson(selectIds));
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
    }

    /**
     * Shows search results: the adapter is created on first use and later only told that
     * showStores changed.
     */
    private void refreshStoreList(List<DailyReportStoreInfo> stores) {
        showStores.clear();
        showStores.addAll(stores);
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(this, showStores);
            recyclerView.setAdapter(storeAdapter);
        } else {
            storeAdapter.notifyDataSetChanged();
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 适配品牌数据
     */
    private void bindBrandList() {
        // Walks every store of every brand: counts hidden ones per group, adds unseen stores to
        // allStores (checked with equals), and preselects stores whose TenantId is in selectIds.
        for (ReportBrandOrAreaInfo brand : brandList) {
            List<DailyReportStoreInfo> detail = brand.Detail;
            if (detail != null) {
                for (DailyReportStoreInfo store : detail) {
                    // 统计每组中隐藏的门店数
                    if (hideIds.contains(store.TenantId)) {
                        if (brandSelectedCounts.containsKey(brand.Name)) {
                            brandSelectedCounts.put(brand.Name, brandSelectedCounts.get(brand.Name) + 1);
                        } else {
                            brandSelectedCounts.put(brand.Name, 1);
                        }
                    }
                    // A store already added by bindAreaList is skipped, so allStores has no
                    // duplicates.
                    if (!allStores.contains(store))
                        allStores.add(store);
                    if (selectIds.contains(store.TenantId))
                        selectedStores.add(store);
                }
            }
        }
        // A new adapter is set each time, so the page reflects the current brandList.
        GroupAdapter brandAdapter = new GroupAdapter(mContext, brandList);
        pageViews.get(0).setAdapter(brandAdapter);
    }

    /**
     * 适配地区
     */
    private void bindAreaList() {
        // Same pass as bindBrandList but over area groups; it runs first, so this is where
        // allStores is first filled.
        for (ReportBrandOrAreaInfo area : areaList) {
            List<DailyReportStoreInfo> detail = area.Detail;
            if (detail != null) {
                for (DailyReportStoreInfo store : detail) {
                    // 统计每组中隐藏的门店数
                    if (hideIds.contains(store.TenantId)) {
                        if (brandSelectedCounts.containsKey(area.Name)) {
                            brandSelectedCounts.put(area.Name, brandSelectedCounts.get(area.Name) + 1);
                        } else {
                            brandSelectedCounts.put(area.Name, 1);
                        }
                    }
                    if (!allStores.contains(store))
                        allStores.add(store);
                    if (selectIds.contains(store.TenantId))
                        selectedStores.add(store);
                }
            }
        }
        GroupAdapter areaAdapter = new GroupAdapter(mContext, areaList);
        pageViews.get(1).setAdapter(areaAdapter);
        // Shows the preselected count on the confirm button, e.g. two matching selectIds gives
        // "确定(2)".
        getHeadBar().setRightText("确定(" + selectedStores.size() + ")");
    }

    /**
     * Builds the two tab pages in code, wires the search box to StoreFilter, and connects the
     * pager with the tab strip unless tabs are hidden.
     */
    private void initViews() {
        for (int i = 0; i < tabTitles.size(); i++) {
            // Pages get their adapters later, in the bind methods; until then getAdapter() returns
            // null.
            RecyclerView recyclerView = new RecyclerView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(layoutParams);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            pageViews.add(recyclerView);
        }
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        pagerLayout = findViewById(R.id.pagerLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);


        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setHint("搜索门店");
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String key) {
                // Any non-empty text runs the filter asynchronously; clearing the text just hides
                // the result list and shows the tab pages again.
                if (!TextUtils.isEmpty(key)) {
                    filter.filter(key);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the RecyclerView stays in pageViews and is added again
                // by instantiateItem.
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                RecyclerView recyclerView = pageViews.get(position);
                container.addView(recyclerView);
                return recyclerView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage tells the store click handlers which page adapter to refresh.
                currentPage = position;
                // Selection changes refresh only the current page, so the page being switched to
                // is rebound here to show the current checkbox states.
                RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = pageViews.get(position).getAdapter();
                if (adapter != null) {
                    // Null until the stores are bound, so a swipe before loading finishes does
                    // nothing.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // With two pages this keeps both alive, so a page's RecyclerView is never removed while
        // the other is shown.
        viewPager.setOffscreenPageLimit(2);
        // Without tabs the pager is still set up but cannot be switched by tab taps, and the
        // search box is configured for input at once.
        if (hideTabs) {
            tabLayout.setVisibility(View.GONE);
            searchView.configureInput();
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Searches store names on the Filter worker thread and hands the matches to refreshStoreList
     * on the UI thread.
     */
    class StoreFilter extends Filter {
        List<DailyReportStoreInfo> stores;

        StoreFilter(List<DailyReportStoreInfo> stores) {
            this.stores = stores;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<DailyReportStoreInfo> resultList = new ArrayList<>();
            // Empty text returns the whole list itself rather than a copy; the search listener
            // never calls the filter with empty text.
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    if (null != stores) {
                        results.values = stores;
                    }
                }
            } else {
                synchronized (this) {
                    resultList.clear();
                    if (stores != null) {
                        for (DailyReportStoreInfo store : stores) {
                            // Plain case-sensitive substring match: "Mall" matches "City Mall 2"
                            // but not "city mall".
                            if (store.TenantName.contains(constraint.toString()))
                                resultList.add(store);
                        }
                        // When stores is null, values stays unset and publishResults would receive
                        // null.
                        results.values = resultList;
                    }
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so refreshStoreList can touch the views directly.
            LogManager.debug("results.values--" + ((List<DailyReportStoreInfo>) results.values).size());
            refreshStoreList((List<DailyReportStoreInfo>) results.values);
        }
    }

    /**
     * Draws one row per brand or area group with a collapsible nested list of its stores.
     */
    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private Context context;
        private List<ReportBrandOrAreaInfo> groups;

        public GroupAdapter(Context context, List<ReportBrandOrAreaInfo> groups) {
            this.context = context;
            this.groups = groups;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.report_item_daily_report_acticity_store_choose, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final ReportBrandOrAreaInfo item = groups.get(position);
            ((GroupViewHolder) holder).llTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling is by group name, then the whole page is rebound so the row redraws
                    // expanded or collapsed.
                    if (expandedBrands.contains(item.Name)) {
                        expandedBrands.remove(item.Name);
                    } else {
                        expandedBrands.add(item.Name);
                    }
                    notifyDataSetChanged();
                }
            });
            ((GroupViewHolder) holder).tvTitle.setText(item.Name);
            ((GroupViewHolder) holder).tvNum.setText(item.Detail.size() + "");
            // Each bind gives the nested list a fresh layout manager and adapter over the group's
            // own Detail list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            ((GroupViewHolder) holder).recyclerViewItem.setLayoutManager(linearLayoutManager);
            if (item.Detail != null) {
                StoreAdapter adapter = new StoreAdapter(DailyReportStoreChooseActivity.this, item.Detail);
                ((GroupViewHolder) holder).recyclerViewItem.setAdapter(adapter);
            }
            ((GroupViewHolder) holder).recyclerViewItem.setVisibility(expandedBrands.contains(item.Name) ? View.VISIBLE : View.GONE);
            ((GroupViewHolder) holder).ivShow.setImageResource(expandedBrands.contains(item.Name) ? R.drawable.ic_is_showing : R.drawable.ic_no_showing);
        }

        @Override
        public int getItemCount() {
            // Reads the same list that bindBrandList or bindAreaList filled, not a copy.
            return groups.size();
        }
    }

    /**
     * Caches the views of one group row: header, name, store count, nested list and expand icon.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llTitle;
        private final TextView tvTitle;
        private final TextView tvNum;
        private final RecyclerView recyclerViewItem;
        private final ImageView ivShow;

        public GroupViewHolder(View itemView) {
            super(itemView);
            llTitle = itemView.findViewById(R.id.ll_title);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvNum = itemView.findViewById(R.id.tv_num);
            recyclerViewItem = itemView.findViewById(R.id.recyclerViewItem);
            ivShow = itemView.findViewById(R.id.iv_show);
        }
    }


    /**
     * Draws store rows with a checkbox; used both inside each group and for the search results,
     * and all instances edit selectedStores.
     */
    private class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private final Context context;
        private final List<DailyReportStoreInfo> stores;

        public StoreAdapter(Context context, List<DailyReportStoreInfo> stores) {
            this.context = context;
            this.stores = stores;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.report_item_daily_report_item_store_choose, parent, false);
            return new StoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            // Checkbox and the whole row share the same toggle logic below.
            final DailyReportStoreInfo store = stores.get(position);
            ((StoreViewHolder) holder).ivBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the cap only adding is blocked; with maxCount 2 and two stores chosen, a
                    // third shows a toast while unchecking a chosen one still works.
                    if (!selectedStores.contains(store) && selectedStores.size() >= maxCount) {
                        ToastUtil.show("最多只能选择" + maxCount + "个门店哦！");
                        return;
                    }
                    // Hidden stores never change selection, though they are drawn as checked.
                    if (!hideIds.contains(store.TenantId)) {
                        if (selectedStores.contains(store)) {
                            selectedStores.remove(store);
                        } else {
                            selectedStores.add(store);
                        }
                        getHeadBar().setRightText("确定(" + selectedStores.size() + ")");
                        // Refreshes the current tab page (rebinding its groups) and the search
                        // list, so the same store shows the same state in both places.
                        pageViews.get(currentPage).getAdapter().notifyDataSetChanged();
                        if (storeAdapter != null)
                            storeAdapter.notifyDataSetChanged();
                    }
                }
            });
            ((StoreViewHolder) holder).llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the checkbox click above.
                    if (!selectedStores.contains(store) && selectedStores.size() >= maxCount) {
                        ToastUtil.show("最多只能选择" + maxCount + "个门店哦！");
                        return;
                    }
                    if (!hideIds.contains(store.TenantId)) {
                        if (selectedStores.contains(store)) {
                            selectedStores.remove(store);
                        } else {
                            selectedStores.add(store);
                        }
                        getHeadBar().setRightText("确定(" + selectedStores.size() + ")");
                        pageViews.get(currentPage).getAdapter().notifyDataSetChanged();
                        if (storeAdapter != null)
                            storeAdapter.notifyDataSetChanged();
                    }
                }
            });
            //存在于隐藏id
            if (hideIds.contains(store.TenantId)) {
                ((StoreViewHolder) holder).ivBox.setSelected(true);
            } else {
                ((StoreViewHolder) holder).ivBox.setSelected(selectedStores.contains(store) ? true : false);
            }
            ((StoreViewHolder) holder).tvStoreName.setText(store.TenantName);
            ((StoreViewHolder) holder).line.setVisibility(position == stores.size() - 1 ? View.GONE : View.VISIBLE);

        }

        @Override
        public int getItemCount() {
            return stores.size();
        }
    }

    /**
     * Caches the views of one store row: row container, name, checkbox image and divider.
     */
    private class StoreViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llItem;
        private final TextView tvStoreName;
        private final ImageView ivBox;
        private final View line;

        public StoreViewHolder(View itemView) {
            super(itemView);
            llItem = itemView.findViewById(R.id.ll_item);
            tvStoreName = itemView.findViewById(R.id.tv_store_name);
            ivBox = itemView.findViewById(R.id.iv_box);
            line = itemView.findViewById(R.id.line);
        }
    }
}

/*
 * Shows a store picker with two tabs that list the same stores grouped by brand and by area, plus
 * a text search over every loaded store. Brand groups are fetched in onCreate and area groups only
 * the first time the second tab is selected; each reply feeds setupBrandTab or setupAreaTab, which
 * fill the shared allStores, hiddenCounts and selectedStores. Every checkbox, whether on a group,
 * on a nested store row or on a search result, edits the one selectedStores set and then rebinds
 * the visible adapters so that all views agree. Confirming returns the chosen stores, and the
 * chosen inspector ids when isSelectUser is set, as the activity result.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.inspection.BaseUserDataHolder;
import com.tormerex.cloud.bean.inspection.BrandOrAreaInfo;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 门店选择界面
 */
public class StoreChooseActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EmptyView emptyView;
    private SearchView searchView;

    private boolean isSelectUser;//是否选择巡检人
    /**
     * When true, each store's Belong text is shown after its name and is also part of the text
     * that search matches against; it defaults to true when the caller passes nothing.
     */
    private boolean showBelong;
    private String inspectionId;
    /**
     * Stores with these TenantIds are always drawn checked but cannot be toggled, and they are
     * left out of both single and whole-group selection.
     */
    private ArrayList<String> hideIds;
    /**
     * Adapter of the search result list; it is created on the first search and later only
     * notified, because it keeps a reference to shownStores.
     */
    private StoreAdapter storeAdapter;
    private String qscFlag;
    /**
     * TenantIds chosen by the caller beforehand; as each tab loads, matching stores are put into
     * selectedStores.
     */
    private ArrayList<String> selectIds;

    /**
     * One holder per tab title: index 0 is the brand tab and index 1 is the area tab, and
     * loadStores and onPageSelected rely on that order.
     */
    private List<PageHolder> pageHolders = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;

    /**
     * Stores from both tabs with duplicates dropped through contains(); StoreFilter searches this
     * same list instance, so stores added later are found without rebuilding the filter.
     */
    private List<BrandOrAreaInfo.StoreInfo> allStores;
    /**
     * Backing list of storeAdapter; showStores clears and refills it in place, so it must never be
     * reassigned.
     */
    private ArrayList<BrandOrAreaInfo.StoreInfo> shownStores;

    private StoreFilter storeFilter;

    /**
     * Ids of expanded groups, kept outside the view holders so that expansion survives recycling
     * and rebinds.
     */
    private Set<String> expandedIds = new HashSet<>();
    /**
     * The current selection, shared by every adapter and returned on confirm; membership depends
     * on StoreInfo's equals and hashCode.
     */
    private Set<BrandOrAreaInfo.StoreInfo> selectedStores = new HashSet<>();

    private List<BrandOrAreaInfo> brandList = new ArrayList<>();
    private List<BrandOrAreaInfo> areaList = new ArrayList<>();

    /**
     * Index of the selected tab, which a store row uses to find the group adapter it must refresh.
     */
    private int currentPage = 0;

    private LinearLayout personLayout;
    private TextView personText;

    //选择的巡检人
    private ArrayList<String> selectedInspectorIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_store_choose_inspection);

        Intent intent = getIntent();
        isSelectUser = intent.getBooleanExtra("isSelectUser", false);
        String title = intent.getStringExtra("title");
        qscFlag = intent.getStringExtra("qsc");
        showBelong = intent.getBooleanExtra("showBelong", true);
        inspectionId = intent.getStringExtra("inspectionId");
        hideIds = intent.getStringArrayListExtra("hideIds");//隐藏的门店ID
        if (hideIds == null) {
            hideIds = new ArrayList<>();
        }
        selectIds = intent.getStringArrayListExtra("selectIds");//已选的门店
        if (selectIds == null) {
            selectIds = new ArrayList<>();
        }

        // Titles must be added before initViews, which creates one PageHolder per title and gives
        // the pager its page count.
        tabTitles.add("按品牌展示");
        tabTitles.add("按区域展示");

        setupHeadBar(title);
        initViews();

        // The lists and the filter are built here; the search listener reads the storeFilter field
        // only when it fires, after onCreate has returned.
        allStores = new ArrayList<>();
        shownStores = new ArrayList<>();
        storeFilter = new StoreFilter(allStores);
        // Only the brand tab (1) is loaded now; area (2) is loaded from onPageSelected.
        loadStores(1);
    }

    /**
     * 初始化标题栏
     * @param title  标题文字
     */
    private void setupHeadBar(String title) {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(TextUtils.isEmpty(title)?"门店选择":title);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs at least one store, and at least one inspector when inspector
                // choice is enabled; otherwise it shows a toast and stays on the screen.
                if (selectedStores.size() == 0) {
                    ToastUtil.show("请选择门店");
                    return;
                }
                if (isSelectUser && selectedInspectorIds.isEmpty()) {
                    ToastUtil.show("请选择巡检人");
                    return;
                }
                Intent intent = new Intent();
                // The HashSet is copied into an ArrayList so that it can travel as the
                // "selectStores" extra.
                ArrayList<BrandOrAreaInfo.StoreInfo> list = new ArrayList<>();
                for (BrandOrAreaInfo.StoreInfo store : selectedStores) {
                    list.add(store);
                }
                intent.putExtra("selectStores", list);
                if (isSelectUser) {
                    intent.putExtra("selectIds", selectedInspectorIds);
                }
                setResult(Activity.RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
    }

    private void initViews() {
        personLayout = findViewById(R.id.ll_inspection_person);
        personLayout.setVisibility(isSelectUser ? View.VISIBLE : View.GONE);
        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with the current inspector ids already chosen; request code 330
                // is the one onActivityResult checks for.
                Intent intent = ContactsIntents.createMultiChooseIntent(mContext, "选择巡检人", null, selectedInspectorIds);
                jumpToActivityForResult(intent, getCustomTheme(), 330);
            }
        });
        personText = findViewById(R.id.tv_inspection_person);
        for (int i = 0; i < tabTitles.size(); i++) {
            pageHolders.add(new PageHolder());
        }

        emptyView = findViewById(R.id.emptyView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setHint("搜索门店");
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keywords) {
                // A non-empty query runs the filter asynchronously and ends in showStores;
                // clearing the query hides the result list and its empty view, leaving the tab
                // pages in view.
                if (!TextUtils.isEmpty(keywords)) {
                    storeFilter.filter(keywords);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

        // Pages are not inflated on demand: each position hands back the prebuilt root of its
        // PageHolder, and isViewFromObject compares by identity because that root is also the
        // returned key.
        pagerAdapter = new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                PageHolder holder = pageHolders.get(position);
                // The root must be detached here, because a later instantiateItem adds the same
                // view again, and adding a view that still has a parent throws.
                container.removeView(holder.root);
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
                PageHolder holder = pageHolders.get(position);
                RelativeLayout root = holder.root;
                container.addView(root);
                return root;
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
                // Rebinding the newly shown tab brings in selection changes made on the other tab,
                // since both tabs read selectedStores.
                currentPage = position;
                RecyclerView pageList = pageHolders.get(position).list;
                RecyclerView.Adapter adapter = pageList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The flag is set as soon as the request starts, so selecting the tab again never
                // reloads it; after a failure, the only reload comes from the retry on the empty
                // view.
                if (currentPage == 1 && !hasLoadedAreaTab) {
                    loadStores(2);
                    hasLoadedAreaTab = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 2 and only two pages, both pages stay attached once created.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(tabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * True once the area request has been issued from onPageSelected.
     */
    private boolean hasLoadedAreaTab;


    /**
     * Requests one grouping from the server, starting from the session parameters; a progress
     * dialog spans the request, and the result goes to the tab picked by brandOrArea: 1 goes to
     * index 0, anything else to index 1.
     */
    private void loadStores(int brandOrArea){//brandOrArea:1-品牌；2-区域
        App.getInstance();
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("inspectionId", inspectionId);
        params.putInt("brandOrArea", brandOrArea);
        params.putInt("isAll", 1);
        HttpUtil.request(this, "Inspection/GetBrandOrArea", params, new ListResponseHandler<BrandOrAreaInfo>(BrandOrAreaInfo.class, false, false) {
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
                // An error is shown only in the empty view of the tab that failed; a retryable
                // error offers a retry that hides the view and calls loadStores again for that
                // same tab.
                if (brandOrArea == 1) {
                    if (error.isRetryable()) {
                        pageHolders.get(0).emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pageHolders.get(0).emptyView.setVisibility(View.GONE);
                                loadStores(1);
                            }
                        });
                    } else {
                        pageHolders.get(0).emptyView.showServerError();
                    }
                    pageHolders.get(0).emptyView.setVisibility(View.VISIBLE);
                    LogManager.debug("-----------------"+error);
                } else {
                    if (error.isRetryable()) {
                        pageHolders.get(1).emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pageHolders.get(1).emptyView.setVisibility(View.GONE);
                                loadStores(2);
                            }
                        });
                    } else {
                        pageHolders.get(1).emptyView.showServerError();
                    }
                    pageHolders.get(1).emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(List<BrandOrAreaInfo> list) {
                // A null list leaves the tab untouched; an empty one still runs the setup, which
                // sets an empty adapter and refreshes the count, before the empty-result view is
                // shown.
                if(list != null){
                    if (brandOrArea == 1) {
                        brandList.clear();
                        brandList.addAll(list);
                        setupBrandTab();

                        if (list.isEmpty()) {
                            pageHolders.get(0).emptyView.showEmptyResult();
                            pageHolders.get(0).emptyView.setVisibility(View.VISIBLE);
                        } else {
                            pageHolders.get(0).emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        areaList.clear();
                        areaList.addAll(list);
                        setupAreaTab();

                        if (list.isEmpty()) {
                            pageHolders.get(1).emptyView.showEmptyResult();
                            pageHolders.get(1).emptyView.setVisibility(View.VISIBLE);
                        } else {
                            pageHolders.get(1).emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from StoreFilter.publishResults; it shows the result list and shows the search-empty
     * view when nothing matched.
     */
    private void showStores(List<BrandOrAreaInfo.StoreInfo> stores) {
        shownStores.clear();
        shownStores.addAll(stores);
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(this, shownStores);
            recyclerView.setAdapter(storeAdapter);
        } else {
            storeAdapter.notifyDataSetChanged();
        }
        recyclerView.setVisibility(View.VISIBLE);
        if (shownStores.isEmpty()) {
            emptyView.showSearchEmpty();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置区域Tab页面
     */
    private void setupAreaTab() {
        // A single pass over every area store does three things: it counts hidden stores per
        // group, it merges each store into allStores, and it preselects stores whose ids are in
        // selectIds.
        for (BrandOrAreaInfo area : areaList) {
            List<BrandOrAreaInfo.StoreInfo> stores = area.Detail;
            if (stores != null) {
                for (BrandOrAreaInfo.StoreInfo store : stores) {
                    // hiddenCounts lets a group checkbox count as fully checked when only its
                    // hidden stores are unselected; for example, 5 stores with 2 hidden and 3
                    // selected counts as all.
                    if (hideIds.contains(store.TenantId)) {
                        if (hiddenCounts.containsKey(area.Id)) {
                            hiddenCounts.put(area.Id, hiddenCounts.get(area.Id) + 1);
                        } else {
                            hiddenCounts.put(area.Id, 1);
                        }
                    }
                    // performFiltering iterates allStores on a worker thread while holding the
                    // filter's own monitor, so locking on storeFilter here keeps this add from
                    // running during that loop.
                    synchronized (storeFilter) {
                        if (!allStores.contains(store))
                        allStores.add(store);
                    }
                    if (selectIds.contains(store.TenantId)) {
                        selectedStores.add(store);
                    }
                }
            }
        }
        // A fresh adapter is set on every load, and the head bar count is refreshed because
        // preselection may have added stores.
        BrandAdapter brandAdapter = new BrandAdapter(this, areaList);
        PageHolder areaPageHolder = pageHolders.get(1);
        areaPageHolder.list.setAdapter(brandAdapter);
        getHeadBar().setRightText("(" + selectedStores.size() + ")确定");
    }

    /**
     * Builds the inspector label of a store row; for example, users A, B, C and D give "A,B,C等4人
     * >", two users give "A,B", and null or empty gives "" (the row then hides the label).
     */
    private String joinUserNames(List<BaseUser> users) {
        if (users == null || users.size() == 0)
            return "";
        if (users.size() == 1) {
            return users.get(0).Name;
        } else if (users.size() == 2) {
            return users.get(0).Name + "," + users.get(1).Name;
        }
        return users.get(0).Name + "," + users.get(1).Name + "," + users.get(2).Name + "等" + users.size() + "人" + " >";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for request 330 is handled; cancelling the picker keeps the
        // previous inspectors.
        if (data != null && Activity.RESULT_OK == resultCode) {
            if (requestCode == 330) {
                ArrayList<SUser> selectUsers = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
                String text = "";
                // Same naming rule as joinUserNames but without the " >" suffix; an empty choice
                // puts the placeholder prompt back.
                if (selectUsers.size() == 0) {
                    text = "请选人(可多选)";
                } else if (selectUsers.size() == 1) {
                    text += selectUsers.get(0).Name;
                } else if (selectUsers.size() == 2) {
                    text += selectUsers.get(0).Name + "," + selectUsers.get(1).Name;
                } else {
                    text += selectUsers.get(0).Name + "," + selectUsers.get(1).Name + "," + selectUsers.get(2).Name + "等" + selectUsers.size() + "人";
                }
                personText.setText(text);

                // The list is replaced instead of merged, so it always mirrors the picker's last
                // answer, and that answer is passed back as the preselection the next time the
                // picker opens.
                selectedInspectorIds.clear();
                for (SUser user : selectUsers) {
                    selectedInspectorIds.add(user.Id);
                }
            }
        }
    }

    /**
     * Searches the list it was built with, which is allStores; results come back on the main
     * thread through publishResults.
     */
    class StoreFilter  extends Filter {
        List<BrandOrAreaInfo.StoreInfo> stores ;
        StoreFilter(List<BrandOrAreaInfo.StoreInfo> stores){
            this.stores = stores;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();
            List<BrandOrAreaInfo.StoreInfo> filt_stores = new ArrayList<>();
            if (TextUtils.isEmpty(charSequence)) {
                // Locking on this shares the monitor with the synchronized(storeFilter) blocks in
                // the setup methods.
                synchronized (this) {
                    if (stores!=null) {
                        result.values = stores;
                    }
                }
            } else {
                synchronized (this) {
                    filt_stores.clear();
                    if(stores != null){
                        for (BrandOrAreaInfo.StoreInfo store : stores) {
                            // The match is a case-sensitive substring test on the name, or on the
                            // name followed by Belong when showBelong is set; for example, name
                            // "A店" with Belong "X" yields "A店X", so the query "店X" matches it.
                            String keyword = showBelong?store.TenantName+store.Belong:store.TenantName;
                            if (keyword.contains(charSequence.toString())) {
                                filt_stores.add(store);
                            }
                        }
                        result.values = filt_stores;
                    }
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            LogManager.debug("results.values--" + ((List)filterResults.values).size());
            // The result list is copied into shownStores, so the filter's own list is never used
            // as adapter data.
            showStores((List<BrandOrAreaInfo.StoreInfo>) filterResults.values);
        }
    }

    /**
     * Builds one tab page in code: a vertical RecyclerView with an EmptyView over it, both filling
     * the page.
     */
    class PageHolder {
        RelativeLayout root;
        RecyclerView list;
        EmptyView emptyView;
        public PageHolder() {
            root = new RelativeLayout(mContext);
            list = new RecyclerView(StoreChooseActivity.this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(StoreChooseActivity.this, RecyclerView.VERTICAL, false);
            list.setLayoutManager(layoutManager);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            root.addView(list, contentParams);
            emptyView = new EmptyView(mContext);

            RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The empty view is added after the list, so it draws over the list when it is made
            // visible; it starts hidden.
            root.addView(emptyView, emptyParams);
            emptyView.setVisibility(View.GONE);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Hidden store count per group Id, filled by both setup methods and read by BrandAdapter for
     * whole-group selection; a group with no entry has no hidden stores.
     */
    private HashMap<String, Integer> hiddenCounts = new HashMap<>();//隐藏数量

    /**
     * Works like setupAreaTab, but takes brandList and fills the adapter of tab 0.
     */
    private void setupBrandTab() {
        for (BrandOrAreaInfo brand : brandList) {
            List<BrandOrAreaInfo.StoreInfo> stores = brand.Detail;
            if (stores != null) {
                for (BrandOrAreaInfo.StoreInfo store : stores) {
                    if (hideIds.contains(store.TenantId)) {
                        if (hiddenCounts.containsKey(brand.Id)) {
                            hiddenCounts.put(brand.Id, hiddenCounts.get(brand.Id) + 1);
                        } else {
                            hiddenCounts.put(brand.Id, 1);
                        }
                    }
                    synchronized (storeFilter) {
                        if (!allStores.contains(store))
                        allStores.add(store);
                    }

                    if (selectIds.contains(store.TenantId)) {
                        selectedStores.add(store);
                    }
                }
            }
        }
        BrandAdapter brandAdapter = new BrandAdapter(this, brandList);
        PageHolder brandPageHolder = pageHolders.get(0);
        brandPageHolder.list.setAdapter(brandAdapter);
        getHeadBar().setRightText("(" + selectedStores.size() + ")确定");
    }

    /**
     * Draws store rows both for the search results (shownStores) and for the nested list of each
     * expanded group (that group's Detail).
     */
    private class StoreAdapter  extends RecyclerView.Adapter {
        private final Context context;
        private final List<BrandOrAreaInfo.StoreInfo> stores;

        public StoreAdapter(Context context, List<BrandOrAreaInfo.StoreInfo> stores) {
            this.context = context;
            this.stores = stores;
        }

        public StoreViewHolder createStoreHolder(ViewGroup container, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.inspection_item_inspection_item_store_choose, container, false);
            return new StoreViewHolder(itemView);
        }

        public void bindStoreHolder(final StoreViewHolder holder, final int position) {
            final BrandOrAreaInfo.StoreInfo store = stores.get(position);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling refreshes three things: the head bar count, the group adapter of
                    // the current tab (its group checkbox and nested rows are rebound), and the
                    // search list, so every view of the same store agrees.
                    if (!hideIds.contains(store.TenantId)) {
                        if (selectedStores.contains(store)) {
                            selectedStores.remove(store);
                        } else {
                            selectedStores.add(store);
                        }
                        getHeadBar().setRightText("(" + selectedStores.size() + ")确定");
                        RecyclerView.Adapter adapter =  pageHolders.get(currentPage).list.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (storeAdapter != null) {
                            storeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            // Hidden stores are drawn checked even though they never enter selectedStores and are
            // not returned on confirm.
            if (hideIds.contains(store.TenantId)) {//隐藏门店设置为选中状态
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(selectedStores.contains(store));
            }
            holder.storeName.setText(store.TenantName);
            // The brand text is cleared rather than hidden when it does not apply, because holders
            // are recycled.
            holder.brandName.setText(showBelong && !TextUtils.isEmpty(store.Belong) ? "| " + store.Belong : "");

            final List<BaseUser> users = store.InspectionUser;
            final String usersName = joinUserNames(users);
            holder.usersText.setText(usersName);
            holder.usersText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (users != null && users.size() > 0) {
                        // The user list goes through BaseUserDataHolder instead of the intent;
                        // ShowBaseUserActivity receives only the qsc flag, which is 1 when qscFlag
                        // equals "1" and 0 otherwise.
                        BaseUserDataHolder.setUserList(users);

                        Intent intent = new Intent(mContext, ShowBaseUserActivity.class);
                        intent.putExtra("qsc", TextUtils.equals(qscFlag, "1") ? 1 : 0);
                        jumpToActivity(intent, getCustomTheme());
                    }
                }
            });
            if (!TextUtils.isEmpty(usersName)) {
                holder.usersText.setVisibility(View.VISIBLE);
            } else {
                holder.usersText.setVisibility(View.GONE);
            }

            // The last row has no divider; the divider is set on both branches because holders are
            // recycled.
            if (position == stores.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return stores.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            bindStoreHolder((StoreViewHolder) h, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int i) {
            return createStoreHolder(container, i);
        }
    }

    private class StoreViewHolder extends RecyclerView.ViewHolder{
        private final TextView storeName;
        private final TextView brandName;
        private final TextView usersText;
        private final ImageView checkBox;
        private final View divider;

        public StoreViewHolder(View view) {
            super(view);
            storeName = (TextView) view.findViewById(R.id.tv_store_name);
            brandName = (TextView) view.findViewById(R.id.tv_brand_name);
            usersText = (TextView) view.findViewById(R.id.tv_users);
            checkBox = (ImageView) view.findViewById(R.id.iv_box);
            divider = view.findViewById(R.id.line);
        }
    }
    /**
     * Draws one expandable row per brand or area group, with a checkbox that selects or clears the
     * whole group and a nested StoreAdapter for its stores.
     */
    private class BrandAdapter  extends RecyclerView.Adapter {
        private Context context;
        private List<BrandOrAreaInfo> brands;

        public BrandAdapter(Context context, List<BrandOrAreaInfo> brands) {
            this.context = context;
            this.brands = brands;
        }

        public BrandViewHolder createBrandHolder(ViewGroup container, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.inspection_item_acticity_store_choose_inspection, container, false);
            return new BrandViewHolder(itemView);
        }

        public void bindBrandHolder(final BrandViewHolder holder, int position) {
            final BrandOrAreaInfo brand = brands.get(position);
            // A null Detail is treated as an empty group, so the counts and the checkbox logic
            // below need no null checks.
            final List<BrandOrAreaInfo.StoreInfo> detail = brand.Detail != null ? brand.Detail : new ArrayList<BrandOrAreaInfo.StoreInfo>();
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expand or collapse only changes expandedIds; a full rebind then applies the
                    // visibility and the arrow icon.
                    if (expandedIds.contains(brand.Id)) {
                        expandedIds.remove(brand.Id);
                    } else {
                        expandedIds.add(brand.Id);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts the selected stores of this group that are not hidden; for example, 6
                    // stores with 1 hidden and 5 selected gives 5 == 6 - 1, so the click clears
                    // the group, while 3 selected makes it add all 5 non-hidden stores.
                    int selected = 0;
                    for (BrandOrAreaInfo.StoreInfo store : selectedStores) {
                        if (detail.contains(store)
                                && !hideIds.contains(store.TenantId)) {
                            selected++;
                        }
                    }
                    int count = hiddenCounts.containsKey(brand.Id) ? hiddenCounts.get(brand.Id) : 0;
                    if (selected == detail.size() - count) {
                        // The explicit iterator lets entries be removed while the set is being
                        // walked; removing them through the set inside a for-each loop would throw
                        // ConcurrentModificationException.
                        Iterator iterator = selectedStores.iterator();
                        while (iterator.hasNext()) {
                            BrandOrAreaInfo.StoreInfo store = (BrandOrAreaInfo.StoreInfo) iterator.next();
                            if (detail.contains(store)
                                    && !hideIds.contains(store.TenantId)) {
                                iterator.remove();
                            }
                        }
                    } else {
                        for (BrandOrAreaInfo.StoreInfo store : detail) {
                            if (!hideIds.contains(store.TenantId))
                            selectedStores.add(store);
                        }
                    }
                    getHeadBar().setRightText("(" + selectedStores.size() + ")确定");
                    notifyDataSetChanged();
                }
            });
            // The drawn state uses the same rule as the click: checked when every non-hidden store
            // is selected, so a group whose stores are all hidden (0 == 5 - 5) is drawn checked.
            int selected = 0;
            for (BrandOrAreaInfo.StoreInfo store : selectedStores) {
                if (detail.contains(store)
                        && !hideIds.contains(store.TenantId)) {
                    selected++;
                }
            }
            if (hiddenCounts.containsKey(brand.Id)) {
                if (selected == detail.size() - hiddenCounts.get(brand.Id)) {
                    holder.checkBox.setSelected(true);
                } else {
                    holder.checkBox.setSelected(false);
                }
            } else {
                holder.checkBox.setSelected(selected == detail.size());
            }
            holder.titleText.setText(brand.Name);
            // The shown count includes hidden stores.
            holder.countText.setText(detail.size() + "");
            // Each bind gives the nested list a new layout manager and a new StoreAdapter over the
            // group's live Detail list, so nested rows read selectedStores again.
            holder.storeList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            if (brand.Detail != null) {
                StoreAdapter storeAdapter = new StoreAdapter(StoreChooseActivity.this, brand.Detail);
                holder.storeList.setAdapter(storeAdapter);
            }
            // The nested list is always bound; expansion only decides whether it is visible.
            holder.storeList.setVisibility(expandedIds.contains(brand.Id) ? View.VISIBLE : View.GONE);
            holder.arrowIcon.setImageResource(expandedIds.contains(brand.Id) ? R.drawable.ic_is_showing : R.drawable.ic_no_showing);
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            bindBrandHolder((BrandViewHolder) h, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int i) {
            return createBrandHolder(container, i);
        }
    }

    private class BrandViewHolder extends RecyclerView.ViewHolder{
        private final LinearLayout titleLayout;
        private final TextView titleText;
        private final ImageView checkBox;
        private final ImageView arrowIcon;
        private final TextView countText;
        private final RecyclerView storeList;

        public BrandViewHolder(View view) {
            super(view);
            titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            countText = (TextView) view.findViewById(R.id.tv_num);
            storeList = (RecyclerView) view.findViewById(R.id.recyclerViewItem);
            checkBox = (ImageView) view.findViewById(R.id.iv_box);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_show);
        }
    }
}

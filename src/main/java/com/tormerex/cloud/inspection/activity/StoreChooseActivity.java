/*
 * Lets the user pick stores for an inspection, and optionally inspector users too, then returns
 * the picks to the calling screen. onCreate reads the intent extras and builds two tab pages: page
 * 0 groups stores by brand and page 1 groups them by area. It then sends two requests, and each
 * response fills one page with expandable GroupAdapter rows that can nest a StoreAdapter of their
 * stores. Both pages, the search result list and the confirm button all read and write the shared
 * selectedStores set, so each change rewrites the header count and refreshes the visible adapters.
 */
package com.tormerex.cloud.inspection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.BaseUserDataHolder;
import com.tormerex.cloud.bean.BrandOrAreaInfo;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.NimUIKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callers pass the extras title, qsc, showBelong, isSelectUser, inspectionId, hideIds and
 * selectIds. The result comes back through setResult with the extras selectStores and, in user
 * mode, selectIds.
 */
public class StoreChooseActivity extends BaseActivity {

    /**
     * Flat list of search matches that sits over the tab pages; it is shown by showStores and
     * hidden again when the search text is cleared.
     */
    private RecyclerView storeList;
    private SearchView searchView;
    private PagerAdapter pagerAdapter;
    private StoreFilter storeFilter;
    /**
     * Adapter of storeList, created lazily on the first search result and reused afterwards, so it
     * may still be null when a store row is tapped.
     */
    private StoreAdapter storeAdapter;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * One RecyclerView per tab, with indexes matching pageTitles; bindBrandPage and bindAreaPage
     * fetch them by index 0 and 1.
     */
    private List<RecyclerView> pageViews = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();

    private String inspectionId;
    /**
     * Stores whose TenantId is in hideIds are drawn as checked, ignore taps and are left out of
     * group toggles. Stores whose TenantId is in selectIds start out in selectedStores.
     */
    private ArrayList<String> hideIds, selectIds;
    private boolean selectUserMode, showBelong;
    /**
     * Only compared with "1" when opening the user list; any other value, null included, sends 0.
     */
    private String qscFlag;
    private LinearLayout personLayout;
    private TextView personText;

    /**
     * Ids of groups whose nested store list is open. The set is keyed only by group Id and is
     * shared by both pages.
     */
    private Set<String> expandedGroupIds = new HashSet<>();

    /**
     * Current store selection, shared by every adapter on screen. Membership and duplicates follow
     * StoreInfo's own equals and hashCode.
     */
    private Set<BrandOrAreaInfo.StoreInfo> selectedStores = new HashSet<>();

    /**
     * Union of stores from both responses. The same list object is handed to StoreFilter, so
     * stores added later are seen by searches; writes to it lock storeFilter.
     */
    private List<BrandOrAreaInfo.StoreInfo> allStores;
    /**
     * Backing list of storeAdapter. showStores refills it in place so the adapter keeps pointing
     * at the same list.
     */
    private ArrayList<BrandOrAreaInfo.StoreInfo> filteredStores;
    private List<BrandOrAreaInfo> brandList = new ArrayList<>();
    private List<BrandOrAreaInfo> areaList = new ArrayList<>();
    /**
     * Index of the tab on screen, kept so a store tap can refresh that page's group adapter.
     */
    private int currentPage = 0;
    private ArrayList<String> selectedUserIds = new ArrayList<>();

    /**
     * Number of hidden stores per group Id, filled for brand groups and area groups alike.
     * GroupAdapter subtracts it from a group's size to get how many stores can be selected.
     */
    private HashMap<String, Integer> storeCountByBrand = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_store_choose_inspection);
        Intent intent = this.getIntent();
        selectUserMode = intent.getBooleanExtra("isSelectUser", false);//是否选择巡检人
        String title = intent.getStringExtra("title");
        qscFlag = intent.getStringExtra("qsc");
        showBelong = intent.getBooleanExtra("showBelong", true);
        this.inspectionId = intent.getStringExtra("inspectionId");
        this.hideIds = intent.getStringArrayListExtra("hideIds");//隐藏的门店
        if (hideIds == null)
            hideIds = new ArrayList<>();

        this.selectIds = intent.getStringArrayListExtra("selectIds");
        if (selectIds == null)
            selectIds = new ArrayList<>();

        pageTitles.add("按品牌展示");
        pageTitles.add("按区域展示");
        setupHeadBar(title);
        // initViews must run before the requests go out, because the response handlers call
        // pageViews.get(0) and get(1).
        initViews();
        allStores = new ArrayList<>();
        filteredStores = new ArrayList<>();
        // The filter keeps a reference to allStores rather than a copy, so stores added by the
        // later binds are searchable.
        storeFilter = new StoreFilter(allStores);
        // The two requests finish in no fixed order. Each binds only its own page, but both add to
        // allStores and selectedStores.
        loadBrandOrAreaStores(1);
        loadBrandOrAreaStores(2);
    }

    private void setupHeadBar(String title) {
        this.getHeadBar().applyTheme(this.getCustomTheme());
        this.getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "门店选择" : title);
        this.getHeadBar().setRightText("确定");
        this.getHeadBar().setRightVisible(true);
        this.getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs at least one store, plus at least one inspector when isSelectUser
                // was set. Otherwise a toast is shown and the screen stays open.
                if (selectedStores.size() == 0)
                    ToastUtil.show("请选择门店");
                else if (selectUserMode && selectedUserIds.isEmpty())
                    ToastUtil.show("请选择巡检人");
                else {
                    Intent intent = new Intent();
                    // Copies the set into an ArrayList, so the caller reads the selectStores extra
                    // as a list.
                    ArrayList<BrandOrAreaInfo.StoreInfo> ss = new ArrayList<>();
                    for (BrandOrAreaInfo.StoreInfo s : selectedStores)
                        ss.add(s);
                    intent.putExtra("selectStores", ss);
                    if (selectUserMode)
                        intent.putExtra("selectIds", selectedUserIds);
                    setResult(Activity.RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });
    }

    /**
     * brandOrArea 1 asks for brand groups and any other value (2 here) for area groups; the same
     * value picks which list and page the response fills. isAll is always 1.
     */
    private void loadBrandOrAreaStores(final int brandOrArea) {
        AppContext.getInstance();
        Map<String, String> baseParams = AppContext.commonParams;
        RequestParams params = new RequestParams(baseParams);
        params.put("inspectionId", this.inspectionId);
        params.put("brandOrArea", brandOrArea);
        params.put("isAll", 1);
        HttpHelper.request(this, "Inspection/GetBrandOrArea", params, new ListResponseHandler<BrandOrAreaInfo>(BrandOrAreaInfo.class) {

            @Override
            public void onSuccess(List<BrandOrAreaInfo> list) {

                // A null list leaves the page unbound, with no adapter set.
                if (list != null) {
                    if (brandOrArea == 1) {
                        brandList.clear();
                        brandList.addAll(list);
                        bindBrandPage();
                    } else {
                        areaList.clear();
                        areaList.addAll(list);
                        bindAreaPage();
                    }
                }
            }

            @Override
            protected void handStart() {
                // Shows the loading dialog for this request and closes it in handFinish, so each
                // of the two requests opens and closes its own dialog.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && Activity.RESULT_OK == resultCode)
            switch (requestCode) {
                // Request code 330 matches the one used when opening ContactsActivity from
                // personLayout.
                case 330://选择巡检用户

                    ArrayList<SimpleUser> users = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
                    String text;
                    // Builds the label from at most three names. For example, four users A, B, C,
                    // D give "A,B,C等4人", and an empty list restores the prompt text.
                    if (users.size() == 0)
                        text = "请选人(可多选)";
                    else if (users.size() == 1)
                        text = users.get(0).UserName + "";
                    else if (users.size() == 2)
                        text = users.get(0).UserName + "," + users.get(1).UserName;
                    else
                        text = users.get(0).UserName + "," + users.get(1).UserName + "," + users.get(2).UserName + "等" + users.size() + "人";
                    personText.setText(text);
                    // The returned list replaces the earlier picks instead of adding to them, and
                    // the ids are sent back to ContactsActivity the next time it opens.
                    selectedUserIds.clear();
                    for (SimpleUser user : users) {
                        selectedUserIds.add(user.Id);
                    }
                    break;
            }
    }

    /**
     * Search filter over the live allStores list. Filter runs performFiltering on a worker thread
     * and publishResults on the UI thread, which is why the reads here lock the filter.
     */
    class StoreFilter extends Filter {

        List<BrandOrAreaInfo.StoreInfo> stores;

        StoreFilter(List<BrandOrAreaInfo.StoreInfo> arrayList) {
            this.stores = arrayList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<BrandOrAreaInfo.StoreInfo> tempList = new ArrayList<>();
            // An empty constraint returns the shared list itself, not a copy.
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    if (this.stores != null)
                        filterResults.values = this.stores;
                }
            } else {
                synchronized (this) {
                    tempList.clear();
                    if (this.stores != null) {
                        for (BrandOrAreaInfo.StoreInfo object : this.stores) {
                            // Matching is a case-sensitive substring test. With showBelong the
                            // name and Belong are joined first, so TenantName "East" with Belong
                            // "Mall" gives "EastMall", and the keyword "tM" matches across the
                            // join.
                            String key = showBelong ? object.TenantName + object.Belong : object.TenantName;
                            if (key.contains(constraint.toString()))
                                tempList.add(object);
                        }
                        filterResults.values = tempList;
                    }
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence arg0, FilterResults results) {
            LogUtil.log("results.values--" + ((List<Object>) results.values).size());
            // Hands the matches to the UI list; showStores copies them, so the filter's own list
            // is left untouched.
            showStores((List<BrandOrAreaInfo.StoreInfo>) results.values);
        }
    }

    /**
     * Walks every store in every brand group to count hidden stores per group, add new stores to
     * allStores and preselect those in selectIds. It then gives page 0 a fresh GroupAdapter and
     * refreshes the header count.
     */
    private void bindBrandPage() {
        for (BrandOrAreaInfo brand : brandList) {
            List<BrandOrAreaInfo.StoreInfo> stores = brand.Detail;
            if (stores != null) {
                for (BrandOrAreaInfo.StoreInfo store : stores) {

                    // Only hidden stores are counted; a group with no hidden stores gets no entry,
                    // which GroupAdapter treats as zero.
                    if (hideIds.contains(store.TenantId))
                        if (storeCountByBrand.containsKey(brand.Id))
                            storeCountByBrand.put(brand.Id, storeCountByBrand.get(brand.Id) + 1);
                        else
                            storeCountByBrand.put(brand.Id, 1);

                    // Locks the same object that StoreFilter locks, so a search running on the
                    // worker thread never sees allStores change mid-iteration.
                    synchronized (storeFilter) {
                        // A store already added by the other page's response is skipped here, as
                        // judged by StoreInfo's equals.
                        if (!allStores.contains(store))
                            allStores.add(store);
                    }

                    if (selectIds.contains(store.TenantId))
                        selectedStores.add(store);
                }
            }
        }
        GroupAdapter adapter = new GroupAdapter(this, brandList);
        pageViews.get(0).setAdapter(adapter);
        this.getHeadBar().setRightText("(" + selectedStores.size() + ")确定");
    }

    /**
     * Same steps as bindBrandPage but over the area groups, binding page 1; hidden counts go into
     * the same storeCountByBrand map, keyed by area Id.
     */
    private void bindAreaPage() {
        for (BrandOrAreaInfo area : areaList) {
            List<BrandOrAreaInfo.StoreInfo> stores = area.Detail;
            if (stores != null) {
                for (BrandOrAreaInfo.StoreInfo store : stores) {

                    if (hideIds.contains(store.TenantId))
                        if (storeCountByBrand.containsKey(area.Id))
                            storeCountByBrand.put(area.Id, storeCountByBrand.get(area.Id) + 1);
                        else
                            storeCountByBrand.put(area.Id, 1);

                    synchronized (storeFilter) {
                        if (!allStores.contains(store))
                            allStores.add(store);
                    }

                    if (selectIds.contains(store.TenantId))
                        selectedStores.add(store);
                }
            }
        }
        GroupAdapter adapter = new GroupAdapter(this, areaList);
        pageViews.get(1).setAdapter(adapter);
        this.getHeadBar().setRightText("(" + selectedStores.size() + ")确定");
    }

    /**
     * Refills filteredStores in place, then either creates storeAdapter on that list or tells the
     * existing one to redraw. In both cases the result list is made visible.
     */
    private void showStores(List<BrandOrAreaInfo.StoreInfo> stores) {
        filteredStores.clear();
        filteredStores.addAll(stores);
        if (this.storeAdapter == null) {
            this.storeAdapter = new StoreAdapter(this, filteredStores);
            storeList.setAdapter(storeAdapter);
        } else {
            storeAdapter.notifyDataSetChanged();
        }
        storeList.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an empty string for null or no users, which makes StoreAdapter hide the users label.
     * For three or more users it shows the first three names, the total count and a trailing " >",
     * for example "A,B,C等5人 >".
     */
    private String joinUserNames(List<BaseUser> users) {
        String inspectionUser = "";
        if (users == null || users.size() == 0) {
            inspectionUser = "";
        } else if (users.size() == 1) {
            inspectionUser = users.get(0).Name;
        } else if (users.size() == 2) {
            inspectionUser = users.get(0).Name + "," + users.get(1).Name;
        } else {
            inspectionUser = users.get(0).Name + "," + users.get(1).Name + "," + users.get(2).Name + "等" + users.size() + "人 >";
        }
        return inspectionUser;
    }

    private void initViews() {
        personLayout = (LinearLayout) findViewById(R.id.ll_inspection_person);
        // The inspector picker row only appears in user mode, so selectedUserIds stays empty
        // otherwise.
        personLayout.setVisibility(selectUserMode ? View.VISIBLE : View.GONE);
        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreChooseActivity.this, ContactsActivity.class);
                intent.putExtra("choose", true);
                intent.putExtra("selectTitle", "选择巡检人");
                // Passes the current picks so the contacts screen can preselect them; the result
                // comes back in onActivityResult with request code 330.
                intent.putStringArrayListExtra("selectIds", selectedUserIds);
                StoreChooseActivity.this.jumpToActivityForResult(intent, getCustomTheme(), 330);
            }
        });

        personText = (TextView) findViewById(R.id.tv_inspection_person);

        // Creates one vertical RecyclerView per title, two in all. They are kept for the whole
        // life of the activity and only attached and detached by the pager.
        for (int i = 0; i < pageTitles.size(); i++) {
            RecyclerView page = new RecyclerView(this);
            page.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            pageViews.add(page);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        storeList = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        storeList.setLayoutManager(layoutManager);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        searchView = (com.tormerex.cloud.view.SearchView) findViewById(R.id.searchView);
        // TEXT_CHANGED mode fires onSearch as the text changes, not only when the search is
        // submitted.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setHint("搜索门店");
        searchView.setOnSearchListener(new SearchView.SearchListener() {

            @Override
            public void onSearch(String keyword) {
                // Clearing the keyword just hides the result list and runs no filter, so the last
                // matches stay in filteredStores until the next search.
                if (!TextUtils.isEmpty(keyword))
                    storeFilter.filter(keyword);
                else
                    storeList.setVisibility(View.GONE);
            }
        });

        // Hands out the prebuilt page views instead of inflating new ones. destroyItem only
        // detaches a page, so its adapter and scroll state survive.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageTitles.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                RecyclerView page = pageViews.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // The object returned by instantiateItem is the page view itself, so an identity
                // check is enough.
                return arg0 == arg1;
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Rebinds the newly shown page, so group checkboxes reflect store picks made on the
            // other page or in the search list.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                RecyclerView pageView = pageViews.get(position);
                RecyclerView.Adapter adapter = pageView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        // A limit of 2 covers both pages, so neither is destroyed while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Adapter for one page of brand or area groups. Each row has a header with a group checkbox
     * and a toggle, plus a nested list of the group's stores.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        private Context context;
        private List<BrandOrAreaInfo> groups;

        public GroupAdapter(Context context, List<BrandOrAreaInfo> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            final BrandOrAreaInfo brand = groups.get(position);
            // A null Detail is treated as an empty group, so the counts and contains checks below
            // need no null guard.
            final List<BrandOrAreaInfo.StoreInfo> detail = brand.Detail != null ? brand.Detail : new ArrayList<BrandOrAreaInfo.StoreInfo>();
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the header opens or closes the group. The whole adapter is then
                    // rebound so the list and icon follow expandedGroupIds.
                    if (expandedGroupIds.contains(brand.Id))
                        expandedGroupIds.remove(brand.Id);
                    else
                        expandedGroupIds.add(brand.Id);
                    notifyDataSetChanged();
                }
            });
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group checkbox toggles all selectable stores. For example, with 5 stores
                    // of which 1 is hidden, having 4 selected equals 5 - 1, so all 4 are removed;
                    // having only 3 selected adds every non-hidden store instead.
                    int count = 0;
                    for (BrandOrAreaInfo.StoreInfo store : selectedStores) {
                        if (detail.contains(store) && !hideIds.contains(store.TenantId))
                            count++;
                    }
                    int i = storeCountByBrand.containsKey(brand.Id) ? storeCountByBrand.get(brand.Id) : 0;
                    if (count == detail.size() - i) {
                        // Removes through the iterator, because calling selectedStores.remove
                        // inside the for-each loop would throw ConcurrentModificationException.
                        Iterator<BrandOrAreaInfo.StoreInfo> it = selectedStores.iterator();
                        while (it.hasNext()) {
                            BrandOrAreaInfo.StoreInfo store = it.next();
                            if (detail.contains(store) && !hideIds.contains(store.TenantId))
                                it.remove();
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
            // Recounts selected non-hidden stores on every bind. The checkbox is shown as checked
            // when that count equals the group size minus its hidden count; an empty group
            // therefore shows as checked, since 0 equals 0.
            int count = 0;

            for (BrandOrAreaInfo.StoreInfo store : selectedStores) {
                if (detail.contains(store) && !hideIds.contains(store.TenantId))
                    count++;
            }

            if (storeCountByBrand.containsKey(brand.Id) && count == (detail.size() - storeCountByBrand.get(brand.Id)))
                holder.selectBox.setSelected(true);
            else if (!storeCountByBrand.containsKey(brand.Id) && count == detail.size())
                holder.selectBox.setSelected(true);
            else
                holder.selectBox.setSelected(false);

            holder.titleText.setText(brand.Name);
            // The count shown includes hidden stores.
            holder.numText.setText("" + detail.size());
            holder.itemList.setLayoutManager(new LinearLayoutManager(NimUIKit.getContext(), LinearLayoutManager.VERTICAL, false));
            if (brand.Detail != null) {
                // A new nested adapter is built on every bind, so the nested rows always reflect
                // the current selectedStores.
                StoreAdapter adapter = new StoreAdapter(StoreChooseActivity.this, brand.Detail);
                holder.itemList.setAdapter(adapter);
            }
            holder.itemList.setVisibility(expandedGroupIds.contains(brand.Id) ? View.VISIBLE : View.GONE);
            holder.showIcon.setImageResource(expandedGroupIds.contains(brand.Id) ? R.drawable.ic_is_showing : R.drawable.ic_no_showing);
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_acticity_store_choose_inspection, parent, false);
            return new GroupViewHolder(view);
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout titleLayout;
        private final TextView titleText;
        private final TextView numText;
        private final RecyclerView itemList;
        private final ImageView selectBox;
        private final ImageView showIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_title);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.numText = (TextView) itemView.findViewById(R.id.tv_num);
            this.itemList = (RecyclerView) itemView.findViewById(R.id.recyclerViewItem);
            this.selectBox = (ImageView) itemView.findViewById(R.id.iv_box);
            this.showIcon = (ImageView) itemView.findViewById(R.id.iv_show);
        }
    }

    /**
     * Lists single stores, both nested inside a group row and in the search result list. The same
     * click logic serves both uses, so a tap refreshes both places.
     */
    private class StoreAdapter extends RecyclerView.Adapter<StoreViewHolder> {

        private final Context context;
        private final List<BrandOrAreaInfo.StoreInfo> stores;

        public StoreAdapter(Context context, List<BrandOrAreaInfo.StoreInfo> stores) {
            this.context = context;
            this.stores = stores;
        }

        @Override
        public int getItemCount() {
            return stores.size();
        }

        @Override
        public void onBindViewHolder(StoreViewHolder holder, final int position) {
            final BrandOrAreaInfo.StoreInfo store = stores.get(position);
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //已隐藏的不可点击
                    if (!hideIds.contains(store.TenantId)) {
                        // Toggles this store. The header count, the current page's group adapter
                        // (whose group checkbox may change) and the search list adapter are then
                        // all refreshed.
                        if (selectedStores.contains(store))
                            selectedStores.remove(store);
                        else
                            selectedStores.add(store);
                        getHeadBar().setRightText("(" + selectedStores.size() + ")确定");
                        RecyclerView.Adapter pageAdapter = pageViews.get(currentPage).getAdapter();
                        if (pageAdapter != null)
                            pageAdapter.notifyDataSetChanged();
                        if (storeAdapter != null)
                            storeAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Hidden stores always show as checked even though they are not in selectedStores.
            if (hideIds.contains(store.TenantId))
                holder.selectBox.setSelected(true);
            else
                holder.selectBox.setSelected(selectedStores.contains(store));

            holder.storeNameText.setText(store.TenantName);
            if (showBelong && !TextUtils.isEmpty(store.Belong))
                holder.brandNameText.setText("| " + store.Belong);
            else
                holder.brandNameText.setText("");

            final List<BaseUser> users = store.InspectionUser;
            String userNames = joinUserNames(users);
            holder.usersText.setText(userNames);

            holder.usersText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (users != null && users.size() > 0) {
                        // The user list goes through the static BaseUserDataHolder instead of the
                        // intent. The label only opens the list when there is at least one user.
                        BaseUserDataHolder.setUserList(users);
                        Intent intent = new Intent(NimUIKit.getContext(), ShowBaseUserActivity.class);
                        intent.putExtra("qsc", TextUtils.equals(qscFlag, "1") ? 1 : 0);
                        jumpToActivity(intent, getCustomTheme());
                    }
                }
            });

            if (!TextUtils.isEmpty(userNames))
                holder.usersText.setVisibility(View.VISIBLE);
            else
                holder.usersText.setVisibility(View.GONE);

            // The last row hides its divider so the list does not end with a line.
            if (position == stores.size() - 1)
                holder.divider.setVisibility(View.GONE);
            else
                holder.divider.setVisibility(View.VISIBLE);
        }

        @Override
        public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_inspection_item_store_choose, parent, false);
            return new StoreViewHolder(view);
        }
    }

    /**
     * Holds the views of one store row; selectBox carries both the selected state and the click
     * listener.
     */
    private class StoreViewHolder extends RecyclerView.ViewHolder {

        private final TextView storeNameText;
        private final TextView brandNameText;
        private final TextView usersText;
        private final ImageView selectBox;
        private final View divider;

        public StoreViewHolder(View itemView) {
            super(itemView);
            this.storeNameText = (TextView) itemView.findViewById(R.id.tv_store_name);
            this.brandNameText = (TextView) itemView.findViewById(R.id.tv_brand_name);
            this.usersText = (TextView) itemView.findViewById(R.id.tv_users);
            this.selectBox = (ImageView) itemView.findViewById(R.id.iv_box);
            this.divider = itemView.findViewById(R.id.line);
        }
    }
}

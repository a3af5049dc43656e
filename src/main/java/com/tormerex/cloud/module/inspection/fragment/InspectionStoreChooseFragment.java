/*
 * Lets the user pick several stores for an inspection, either by brand or by area, and returns
 * their TenantIds through OnStoreChosenListener. onViewCreated reads the arguments and seeds
 * selectedStores with the ids chosen earlier, then builds a two-page ViewPager and requests the
 * brand list and the area list. Each response fills its group list and rebuilds that page's two
 * RecyclerViews: BrandAdapter shows the groups and StoreAdapter shows the stores of the chosen
 * group. Both pages share one selectedStores set, so a store ticked on one tab shows as ticked on
 * the other. The confirm button returns the selected ids, and a tap on the mask view returns null.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.inspection.BrandOrAreaInfo;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * QSC系统门店多选
 */
public class InspectionStoreChooseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used to inflate pages and build adapters, so it must be set before
     * onViewCreated runs.
     */
    private Context context;
    private String inspectionId;
    private String qsc;
    private String storeId;
    private String userId;
    private ViewPager viewPager;
    /**
     * Page 0 is the brand page and page 1 the area page; the pager adapter looks pages up by this
     * index.
     */
    private List<View> pageViews = new ArrayList<>();
    private TabLayout tabLayout;
    private View brandPage;
    private View areaPage;

    /*
    品牌
     */
    // 品牌列表
    private List<BrandOrAreaInfo> brands = new ArrayList<>();
    // 品牌下门店
    private List<BrandOrAreaInfo.StoreInfo> brandStores = new ArrayList<>();
    /**
     * Both adapters stay null until the matching request succeeds; the page listener and the clear
     * button check for null before refreshing them.
     */
    private BrandAdapter brandAdapter;
    private StoreAdapter storeAdapter;

    /*
    区域
     */
    // 区域列表
    private List<BrandOrAreaInfo> areas = new ArrayList<>();
    // 区域下门店
    private List<BrandOrAreaInfo.StoreInfo> areaStores = new ArrayList<>();
    private BrandAdapter areaAdapter;
    private StoreAdapter areaStoreAdapter;

    // 记录所有品牌对应的门店
    private List<BrandOrAreaInfo.StoreInfo> allBrandStores = new ArrayList<>();
    // 记录所有区域对应的门店
    private List<BrandOrAreaInfo.StoreInfo> allAreaStores = new ArrayList<>();
    // 品牌选择index
    private int selectedBrandIndex = 0;
    // 区域选择index
    private int selectedAreaIndex = 0;
    // 已选门店
    private Set<BrandOrAreaInfo.StoreInfo> selectedStores = new HashSet<>();

    /**
     * Replaced by the "selectIds" argument in onViewCreated, which may be null; after that it is
     * only read while seeding selectedStores.
     */
    private List<String> selectIds = new ArrayList<>();

    /**
     * Requests the groups for one mode: 1 fills brands and calls bindBrandLists, any other value
     * fills areas and calls bindAreaLists. The same endpoint serves both modes, and isAll is
     * always 1. If the response is null, the lists and adapters are left unchanged.
     */
    private void loadBrandOrArea(final int brandOrArea) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("inspectionId", inspectionId);
        params.put("targetTenantId", storeId);
        params.put("targetUserId", userId);
        params.putInt("brandOrArea", brandOrArea);
        params.putInt("isAll", 1);
        HttpUtil.request(context, "Inspection/GetBrandOrArea", params, new ListResponseHandler<BrandOrAreaInfo>(BrandOrAreaInfo.class) {
            @Override
            protected void handFinish() {
                // Each of the two requests shows and closes the loading dialog on its own.
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(List<BrandOrAreaInfo> data) {
                // Each success replaces the list contents instead of appending, so a repeated load
                // does not duplicate groups.
                if (data != null) {
                    if (brandOrArea == 1) {
                        brands.clear();
                        brands.addAll(data);
                        bindBrandLists();
                    } else {
                        areas.clear();
                        areas.addAll(data);
                        bindAreaLists();
                    }
                }
            }
        });
    }

    private Button enterButton;
    private Button clearButton;
    private View maskView;

    /**
     * Must run before either load finishes, because bindBrandLists and bindAreaLists look up their
     * RecyclerViews inside brandPage and areaPage.
     */
    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // 品牌
        brandPage = LayoutInflater.from(context).inflate(R.layout.inspection_dialog_qsc_store_choose_inspection, null);
        // 区域
        areaPage = LayoutInflater.from(context).inflate(R.layout.inspection_dialog_qsc_store_choose_inspection, null);
        pageViews.add(brandPage);
        pageViews.add(areaPage);
        clearButton = (Button) view.findViewById(R.id.bt_clear);
        enterButton = (Button) view.findViewById(R.id.bt_enter);
        clearButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        // selectedStores is seeded before this call, so the confirm button starts with the count
        // of stores passed in the arguments.
        if (selectedStores.size() > 0) {
            enterButton.setText("(" + selectedStores.size() + ")确定");
        }
        maskView = view.findViewById(R.id.view);
        maskView.setOnClickListener(this);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                // Fixed at two pages, matching the two views added to pageViews above.
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pageViews.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "按品牌选择" : "按区域选择";
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selections are shared between the tabs, so the store list of the newly shown
                // page is redrawn to pick up ticks made on the other page.
                if (i == 0) {
                    if (storeAdapter == null) return;
                    storeAdapter.notifyDataSetChanged();
                } else {
                    if (areaStoreAdapter == null) return;
                    areaStoreAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, this keeps both pages attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
    }

    // 整理品牌和门店
    private void bindBrandLists() {
        allBrandStores.clear();
        brandStores.clear();
        for (BrandOrAreaInfo info : this.brands) {
            // 所有门店
            if (info.Detail != null) {
                for (BrandOrAreaInfo.StoreInfo store : info.Detail) {
                    allBrandStores.add(store);
                }
            }
        }
        brandStores.addAll(allBrandStores);
        // 品牌
        RecyclerView recyclerView1 = (RecyclerView) brandPage.findViewById(R.id.recyclerView1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Mode -1 marks the brand page. This adapter and storeAdapter both hold references to the
        // field lists, so changes made to those lists are shown once the adapters are notified.
        brandAdapter = new BrandAdapter(context, -1, brands);
        recyclerView1.setAdapter(brandAdapter);
        // 门店
        RecyclerView recyclerView2 = (RecyclerView) brandPage.findViewById(R.id.recyclerView2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        storeAdapter = new StoreAdapter(context, -1, brandStores);
        recyclerView2.setAdapter(storeAdapter);
    }

    // 整理区域和门店
    private void bindAreaLists() {
        allAreaStores.clear();
        areaStores.clear();
        for (BrandOrAreaInfo info : this.areas) {
            // 所有门店
            if (info.Detail != null) {
                for (BrandOrAreaInfo.StoreInfo store : info.Detail) {
                    allAreaStores.add(store);
                }
            }
        }
        areaStores.addAll(allAreaStores);
        // 区域
        RecyclerView recyclerView1 = (RecyclerView) areaPage.findViewById(R.id.recyclerView1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        areaAdapter = new BrandAdapter(context, 1, areas);
        recyclerView1.setAdapter(areaAdapter);
        // 门店
        RecyclerView recyclerView2 = (RecyclerView) areaPage.findViewById(R.id.recyclerView2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        areaStoreAdapter = new StoreAdapter(context, 1, areaStores);
        recyclerView2.setAdapter(areaStoreAdapter);
    }

    /**
     * 门店多选的结果回调
     */
    private OnStoreChosenListener listener;

    public void setOnStoreChosenListener(OnStoreChosenListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen TenantIds from the confirm button, or null when the mask view is tapped.
     */
    public interface OnStoreChosenListener {
        void onStoreIdsSelected(List<String> selectedIds);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inspection_fragment_qsc_inspection_store_choose, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments() is not checked for null here, so the fragment must be created with
        // arguments.
        inspectionId = arguments.getString("inspectionId");
        qsc = arguments.getString("qsc");
        storeId = arguments.getString("storeId");
        userId = arguments.getString("userId");
        // Each id is wrapped in a StoreInfo that has only TenantId set, so whether it later
        // matches a loaded store depends on how StoreInfo implements equality.
        selectIds = arguments.getStringArrayList("selectIds");
        if (selectIds != null && selectIds.size() > 0) {
            for (String selectId : selectIds) {
                BrandOrAreaInfo.StoreInfo storeInfo = new BrandOrAreaInfo.StoreInfo();
                storeInfo.TenantId = selectId;
                selectedStores.add(storeInfo);
            }
        }
        initViews(view);
        // Both requests are started together, and each one fills only its own page, so they may
        // finish in either order.
        loadBrandOrArea(1);
        loadBrandOrArea(2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_enter) {
            // Builds a new list of ids from the set; the order follows the HashSet and is not the
            // display order.
            List<String> result = new ArrayList<>();
            for (BrandOrAreaInfo.StoreInfo info : selectedStores) {
                result.add(info.TenantId);
            }
            if (listener != null) listener.onStoreIdsSelected(result);
        } else if (v.getId() == R.id.bt_clear) {
            // Clears the selection for both tabs at once, since they share the set, and redraws
            // whichever store lists have been built.
            selectedStores.clear();
            if (storeAdapter != null) storeAdapter.notifyDataSetChanged();
            if (areaStoreAdapter != null) areaStoreAdapter.notifyDataSetChanged();
            enterButton.setText("(0)确定");
        } else if (v.getId() == R.id.view) {
            if (listener != null) listener.onStoreIdsSelected(null);
        }
    }

    /**
     * Lists the groups with an extra "all" row at position 0, so group i is drawn at position i+1.
     * Selecting a row copies that group's stores into the shared store list of the same mode.
     */
    private class BrandAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<BrandOrAreaInfo> brands;
        // 模式,-1:按品牌;1:按区域
        private int mode;

        public BrandAdapter(Context context, int mode, List<BrandOrAreaInfo> brands) {
            this.context = context;
            this.brands = brands;
            this.mode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBrandHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBrandHolder((BrandViewHolder) holder, position);
        }

        public BrandViewHolder createBrandHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.inspection_dialog_choose_brand_or_area_inspection, parent, false);
            return new BrandViewHolder(root);
        }

        /**
         * The click handler captures the bound position. Tapping the current row does nothing. For
         * example, with three brands there are four rows; tapping row 2 shows
         * brands.get(1).Detail, and tapping row 0 shows allBrandStores again.
         */
        public void bindBrandHolder(BrandAdapter.BrandViewHolder holder, final int position) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == -1) {
                        if (position == selectedBrandIndex) return;
                        selectedBrandIndex = position;
                        brandStores.clear();
                        List<BrandOrAreaInfo.StoreInfo> stores = position == 0 ? allBrandStores : brands.get(position - 1).Detail;
                        // A group whose Detail is null leaves the store list empty.
                        if (stores != null) brandStores.addAll(stores);
                        // Both adapters are notified: the group list moves the highlight, and the
                        // store list shows the new stores.
                        brandAdapter.notifyDataSetChanged();
                        storeAdapter.notifyDataSetChanged();
                    } else {
                        if (position == selectedAreaIndex) return;
                        selectedAreaIndex = position;
                        areaStores.clear();
                        List<BrandOrAreaInfo.StoreInfo> stores = position == 0 ? allAreaStores : areas.get(position - 1).Detail;
                        if (stores != null) areaStores.addAll(stores);
                        areaAdapter.notifyDataSetChanged();
                        areaStoreAdapter.notifyDataSetChanged();
                    }
                }
            });
            // The "all" row hides the aim icon and shows the total of all stores collected for
            // this mode.
            if (position == 0) {
                holder.aimView.setVisibility(View.INVISIBLE);
                holder.nameView.setText(mode == -1 ? "全部品牌" : "全部地区");
                holder.numView.setText("" + (mode == -1 ? allBrandStores.size() : allAreaStores.size()));
            } else {
                BrandOrAreaInfo brand = brands.get(position - 1);
                holder.aimView.setVisibility(View.VISIBLE);
                holder.nameView.setText(brand.Name);
                if (brand.Detail != null) {
                    holder.numView.setText("" + brand.Detail.size());
                } else {
                    holder.numView.setText("");
                }
            }
            // mode picks which selection index to compare with, so the brand page and the area
            // page each keep their own highlighted row.
            if (mode == 1 ? selectedAreaIndex == position : selectedBrandIndex == position) {
                holder.root.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.nameView.setTextColor(Color.parseColor("#7c80f7"));
            } else {
                holder.root.setBackgroundColor(Color.parseColor("#f2f2f2"));
                holder.nameView.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the "all" entry at position 0.
            return brands.size() + 1;
        }

        private class BrandViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout root;
            private final TextView nameView;
            private final TextView numView;
            private final ImageView aimView;

            public BrandViewHolder(View itemView) {
                super(itemView);
                root = (LinearLayout) itemView.findViewById(R.id.ll_root);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                numView = (TextView) itemView.findViewById(R.id.tv_num);
                aimView = (ImageView) itemView.findViewById(R.id.iv_aim);
            }
        }

    }

    /**
     * Shows an "all stores" row at position 0 and then each store of the current group. Rows
     * toggle membership in the shared selectedStores set, and each change updates the count on the
     * confirm button.
     */
    private class StoreAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<BrandOrAreaInfo.StoreInfo> stores;
        // 模式,-1:按品牌;1:按区域
        private int mode;

        public StoreAdapter(Context context, int mode, List<BrandOrAreaInfo.StoreInfo> stores) {
            this.context = context;
            this.stores = stores;
            this.mode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStoreHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStoreHolder((StoreViewHolder) holder, position);
        }

        public StoreViewHolder createStoreHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.inspection_dialog_choose_store_inspection, parent, false);
            return new StoreViewHolder(root);
        }

        public void bindStoreHolder(StoreAdapter.StoreViewHolder holder, final int position) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "all" row counts how many of the shown stores are already selected. If
                    // all of them are, it deselects them; otherwise it selects all of them. For
                    // example, with 5 stores shown and 3 selected, the count is 3, so all 5 are
                    // added. Stores from other groups keep their state either way.
                    if (position == 0) {
                        // 全部
                        int count = 0;
                        for (BrandOrAreaInfo.StoreInfo info : selectedStores) {
                            if (stores.contains(info)) {
                                count++;
                            }
                        }
                        if (count == stores.size()) {
                            // 已全选 - 全删除
                            Iterator<BrandOrAreaInfo.StoreInfo> iterator = selectedStores.iterator();
                            while (iterator.hasNext()) {
                                BrandOrAreaInfo.StoreInfo info = iterator.next();
                                if (stores.contains(info)) {
                                    iterator.remove();
                                }
                            }
                        } else {
                            // 未全选 - 全添加
                            selectedStores.addAll(stores);
                        }
                    } else {
                        BrandOrAreaInfo.StoreInfo store = stores.get(position - 1);
                        if (selectedStores.contains(store)) {
                            selectedStores.remove(store);
                        } else {
                            selectedStores.add(store);
                        }
                    }
                    // The count covers selections from both tabs, not only the stores shown here.
                    enterButton.setText("(" + selectedStores.size() + ")确定");
                    // Redraws every row, because a single toggle can change whether the "all" row
                    // is ticked.
                    notifyDataSetChanged();
                }
            });
            if (position == 0) {
                holder.nameView.setText("全部门店");
                int count = 0;
                for (BrandOrAreaInfo.StoreInfo info : selectedStores) {
                    if (stores.contains(info)) {
                        count++;
                    }
                }
                // When the list is empty, the count is 0, which equals the size, so the "all" row
                // shows as ticked.
                holder.checkView.setVisibility(count == stores.size() ? View.VISIBLE : View.INVISIBLE);
                holder.nameView.setTextColor(count == stores.size() ? Color.parseColor("#7c80f7") : Color.parseColor("#333333"));
            } else {
                BrandOrAreaInfo.StoreInfo store = stores.get(position - 1);
                holder.nameView.setText(store.TenantName);
                holder.nameView.setTextColor(selectedStores.contains(store) ? Color.parseColor("#7c80f7") : Color.parseColor("#333333"));
                holder.checkView.setVisibility(selectedStores.contains(store) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the "all stores" entry at position 0.
            return stores.size() + 1;
        }

        private class StoreViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout root;
            private final TextView nameView;
            private final ImageView checkView;

            public StoreViewHolder(View itemView) {
                super(itemView);
                root = (LinearLayout) itemView.findViewById(R.id.ll_root);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            }
        }

    }

}

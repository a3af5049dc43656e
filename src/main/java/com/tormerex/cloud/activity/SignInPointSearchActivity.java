/*
 * Searches points of interest through AMap's PoiSearch for a typed keyword, limited to a fixed set
 * of category names and to the city passed in the "cityCode" extra, and returns the tapped PoiItem
 * as the result under "poiItem". The action button's label doubles as state: "取消" closes the page,
 * "搜索" runs a search. Each searchPoi call builds a new PoiSearch but reuses one listener, opening
 * a dialog until results arrive; the listener refills the poiItems list that the adapter reads and
 * toggles the empty view. onDestroy detaches the listener from the last search.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tormerex.cloud.R;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到地点手动搜索页面
 */
public class SignInPointSearchActivity extends BaseActivity {

    /**
     * Pipe-separated category names passed as the query's type filter.
     */
    private final String poiTypes = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";

    /**
     * Overwritten in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String cityCode = "武汉市";

    private TextView actionButton;
    private AppCompatEditText searchInput;
    private ImageView clearButton;
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    /**
     * Final and shared by reference with the adapter; results are cleared and added in place, then
     * notifyDataSetChanged is called.
     */
    private final List<PoiItem> poiItems = new ArrayList<>();
    private PoiAdapter poiAdapter;
    private PoiSearch poiSearch;
    private PoiSearch.OnPoiSearchListener poiSearchListener;

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_point_search_layout);
        cityCode = getIntent().getStringExtra("cityCode");
        LogManager.debug("cityCode"+cityCode);
        initView();
    }

    private void initView() {
        actionButton = (TextView) findViewById(R.id.tv_option);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        searchInput = (AppCompatEditText) findViewById(R.id.et_input);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clear-button visibility uses the trimmed text but the label uses raw length, so
                // whitespace-only input shows "搜索" without the clear button, and pressing it then
                // gives the "请输入关键字" toast.
                clearButton.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
                // 输入框无内容的时候按钮显示 "取消", 有的时候显示 "搜索"
                actionButton.setText(s.length() > 0 ? "搜索" : "取消");
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                // Refocuses the field and opens the keyboard so typing can resume straight away.
                showKeyboard();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden in both branches; which branch runs depends on the label
                // text set by afterTextChanged.
                hideKeyboard();
                if (TextUtils.equals(actionButton.getText().toString(), "搜索")) {
                    if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        ToastUtil.show("请输入关键字");
                    } else {
                        searchPoi(searchInput.getText().toString().trim());
                    }
                } else {
                    destroyCurrentActivity();
                }
            }
        });
        poiAdapter = new PoiAdapter(poiItems);
        poiAdapter.setItemClickListener(new PoiItemClickListener() {
            @Override
            public void onPoiItemClick(int index, PoiItem poiItem) {
                // A null item is ignored and the page stays open.
                if (poiItem != null) {
                    LogManager.debug("getAdName" +
                            poiItem.getAdName() +
                            "\ngetSnippet" +
                            poiItem.getSnippet() +
                            "\ngetTitle" +
                            poiItem.getTitle() +
                            "\ngetTypeDes" +
                            poiItem.getTypeDes() +
                            "\ngetPoiId" +
                            poiItem.getPoiId() +
                            "\ngetLatLonPoint" +
                            poiItem.getLatLonPoint() + "\n");
                    Intent intent = new Intent();
                    intent.putExtra("poiItem", poiItem);
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });
        recyclerView.setAdapter(poiAdapter);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Clearing focus here is why showKeyboard must request focus again.
        searchInput.clearFocus();
    }

    private void showKeyboard() {
        // Focus is requested again because hideKeyboard cleared it.
        this.searchInput.setFocusableInTouchMode(true);
        this.searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.searchInput, 0);
    }

    protected void searchPoi(String keyword) {
        PoiSearch.Query query = new PoiSearch.Query(keyword, poiTypes, cityCode);
        // Only page 0 of up to 30 results is requested; further pages are never fetched.
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        try {
            // The constructor can throw AMapException; poiSearch is then null and the branch
            // further down shows the empty view.
            poiSearch = new PoiSearch(SignInPointSearchActivity.this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            poiSearch = null;
        }
        // Built once and attached to each new PoiSearch, so results from every search go through
        // the same list.
        if (poiSearchListener == null) {
            poiSearchListener = new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }

                @Override
                public void onPoiSearched(PoiResult result, int i) {
                    LogManager.debug("onPoiSearched    i       " + i);
                    // Cleared first so any code other than 1000, or a result without pois, leaves
                    // no stale rows.
                    poiItems.clear();
                    if (i == 1000) {
                        if (result != null && result.getQuery() != null) {// 搜索poi的结果
                            LogManager.debug("getCity    i       " + result.getQuery().getCity());
                            LogManager.debug("getQueryString    i       " + result.getQuery().getQueryString());
                            LogManager.debug("getPois   i      " + result.getPois());
                            ArrayList<PoiItem> poiItemList = result.getPois();
                            if (null != poiItemList) {
                                poiItems.addAll(poiItemList);
                            }

                        }
                    }
                    // Closes the dialog opened by showMyDialog when the search started.
                    closeMyDialog();
                    if (poiItems.size() == 0) {
                        // 这里搜不到数据,展示不同的页面
                        emptyView.showSearchEmpty();
                        emptyView.setVisibility(View.VISIBLE);
                        poiAdapter.notifyDataSetChanged();
                    } else {
                        //有数据时隐藏
                        emptyView.setVisibility(View.GONE);
                        poiAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        // Reached when PoiSearch construction threw. The previous rows are cleared, the empty view
        // is shown and no dialog is opened.
        if (poiSearch == null) {
            poiItems.clear();
            poiAdapter.notifyDataSetChanged();
            // 这里搜不到数据,展示不同的页面
            emptyView.showSearchEmpty();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // The listener is attached before the asynchronous search starts, and the dialog is
            // shown after starting it.
            poiSearch.setOnPoiSearchListener(poiSearchListener);
            poiSearch.searchPOIAsyn();
            showMyDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching means a search still running has no listener left to call into this activity's
        // views.
        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
            poiSearch = null;
        }
    }

    /**
     * The list passed in is the activity's poiItems, so the count follows every clear and add the
     * listener makes.
     */
    private class PoiAdapter extends RecyclerView.Adapter<PoiViewHolder> {
        private final List<PoiItem> poiItems;
        private PoiItemClickListener listener;

        public PoiAdapter(List<PoiItem> items) {
            poiItems = items;
        }

        @Override
        public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PoiViewHolder holder, int position) {
            bindItem(holder, position);
        }

        protected PoiViewHolder inflateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SignInPointSearchActivity.this).inflate(R.layout.item_signin_choose_layout, parent, false);
            return new PoiViewHolder(view);
        }

        /**
         * The position and item are captured when the row is bound, and clicks report those
         * values. The check icon is always hidden on this page.
         */
        protected void bindItem(final PoiViewHolder holder, final int position) {
            final PoiItem item = poiItems.get(position);
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onPoiItemClick(position, item);
                    }
                }
            });
            holder.nameView.setText(item.getTitle());
            holder.addressView.setText(item.getSnippet());
            holder.checkView.setVisibility(View.GONE);
        }

        public void setItemClickListener(PoiItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return poiItems.size();
        }

    }

    /**
     * Looks up the name, address and check views once per inflated row.
     */
    private class PoiViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView addressView;
        private final ImageView checkView;

        public PoiViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_poiName);
            addressView = (TextView) view.findViewById(R.id.tv_poiAddress);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

    /**
     * Receives the bound position and item of a tapped row.
     */
    interface PoiItemClickListener {
        void onPoiItemClick(int position, PoiItem poiItem);
    }

}

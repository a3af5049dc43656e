/*
 * Shows a paged, two-column list of recommended dishes, filtered by dish class and sorted by a
 * chosen order. On creation it fetches the dish classes under the folder id passed in the intent
 * and builds one tab per class, plus a leading all-classes tab. Tab selection, the sort buttons,
 * pull-to-refresh, load-more and retry all lead into loadDishes, which shares pageIndex,
 * orderType, selectedClassId and the dishes list. Each server page is appended to dishes, which
 * the adapter reads directly and lays out two dishes per row. Create and edit screens are opened
 * from here, and a broadcast receiver merges the dishes they report back into the list, using
 * editPosition for edits.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.foundation.Dish4Update;
import com.tormerex.cloud.bean.foundation.DishMain;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.ChoiceDialog;
import com.tormerex.cloud.view.ChoiceDialog.OnOptionClickListener;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.FilterGridView;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.RadioButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishesRecommendActivity extends BaseActivity {

    private TabLayout tabLayout;
    private FrameLayout contentContainer;

    /**
     * pageIndex is the next page to request, starting at 1. Every path that starts over resets it
     * to 1 before calling loadDishes, and a successful load increments it, so load-more continues
     * from the following page. pageSize also serves as the threshold for deciding whether more
     * pages exist.
     */
    private int pageIndex = 1, pageSize = 10;
    /**
     * Incremented for every dish request. A response whose captured sequence number no longer
     * equals this value belongs to an older request, and onSuccess drops its data.
     */
    private int loadSeq = 0;

    private RefreshListContainer refreshContainer;
    private ListView listView;
    private EmptyView emptyView;

    /**
     * Tag of the selected tab: an empty string for the all-classes tab and a class Id otherwise.
     * Empty or null means no ClassId filter is sent.
     */
    private String selectedClassId;
    private DishGridAdapter adapter;

    /**
     * Shared with the adapter by reference, so mutating it and calling refreshList is enough to
     * redraw. Indexes into it are absolute dish positions, not list rows.
     */
    private ArrayList<DishMain.Dish> dishes = new ArrayList<>();
    private ArrayList<DishMain.DishType> dishTypes = new ArrayList<>();

    private String folderId;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.foundation_dish_cover)
            .showImageOnLoading(R.drawable.foundation_dish_cover).showImageOnFail(R.drawable.foundation_dish_cover)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Age below which a dish gets the new badge: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one
     * week. The int product fits before it is widened to long.
     */
    private long newDurationMillis = 7 * 24 * 60 * 60 * 1000;

    /**
     * Maps class Id to display name, plus an "all" entry. It is read by the cell type labels and
     * by editDish.
     */
    private HashMap<String, String> classNames = new HashMap<>();
    /**
     * Names shown in the filter grid, in tab order, so a grid position can be used directly as a
     * tab index.
     */
    private List<String> filterNames = new ArrayList<>();

    /**
     * Colors are assigned to classes by their position in the loaded class list and cycle every
     * eight, so the ninth class reuses the first color.
     */
    private static String[] classColors = new String[]{"#2eb3e8", "#ee7fab", "#1299f5", "#ffb359", "#36bc99", "#7f8fee", "#81d116", "#f96268"};
    private Map<String, String> classColorMap = new HashMap<>();

    private FilterGridView filterGridView;
    private View infoLayout;
    private LinearLayout typeLayout;
    private LinearLayout moreLayout;
    private EmptyView allEmptyView;
    /**
     * Absolute index in dishes of the dish last sent for editing. The broadcast receiver
     * overwrites that slot with the edited result.
     */
    private int editPosition = 0;
    private Drawable newBadgeDrawable;
    /**
     * 0 is the default order. 1 and 2 come from the name button, 3 and 4 from the price button,
     * and 5 and 6 from the time button. The value is sent as the order parameter.
     */
    private int orderType = 0;//排序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_activity_dishes_recommend_layout);
        // The folder id is sent as ParentId when fetching the dish classes.
        folderId = getIntent().getStringExtra("folderId");
        // The receiver listens for the action named after CreateDishesActivity's simple class
        // name. This registration is matched by the unregister call in onDestroy.
        registerReceiver(dishChangeReceiver, new IntentFilter(CreateDishesActivity.class.getSimpleName()));
        // Views must be bound before loadDishClasses, because its success path rebuilds tabs and
        // toggles layouts through them.
        initViews();
        loadDishClasses();
        initSortOptions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dishChangeReceiver);
    }

    /**
     * Merges dishes reported by the create or edit screen without reloading from the server. If
     * isChange is set and the list is non-empty, the first dish replaces the one at editPosition.
     * Otherwise all received dishes are treated as new and placed at the top in reversed order, so
     * a list [A, B] becomes [B, A, ...old dishes]. A missing list is ignored.
     */
    private BroadcastReceiver dishChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<DishMain.Dish> newList = intent.getParcelableArrayListExtra("newList");
            boolean isChange = intent.getBooleanExtra("isChange", false);
            if(newList != null){
                if(isChange && !newList.isEmpty()){
                    // 编辑
                    dishes.set(editPosition, newList.get(0));
                }else{
                    // 新增
                    Collections.reverse(newList);
                    dishes.addAll(0, newList);
                }
                refreshList();
                // Hides the empty state that an earlier empty load may have shown, now that at
                // least one dish exists.
                if (!dishes.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 初始化视图
     */
    private void initViews() {
        getHeadBar().setTitleText("菜品推荐");
        getHeadBar().setRightText("新增菜品");
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a dish needs a class to choose from, so the create screen opens only
                // after classes have loaded.
                if (dishTypes.isEmpty()){
                    ToastUtil.show("暂无菜品分类,请先添加分类");
                    return;
                }
                Intent intent = new Intent(DishesRecommendActivity.this, CreateDishesActivity.class);
                // The full class list is passed to the create screen. Request code 99 is shared
                // with editDish.
                intent.putParcelableArrayListExtra("allTypeList", dishTypes);
                jumpToActivityForResult(intent, 99);
            }
        });
        getHeadBar().setRightVisible(true);

        newBadgeDrawable = getResources().getDrawable(R.drawable.foundation_show_icon_new);
        newBadgeDrawable.setBounds(0, 0, 56, 26);

        filterGridView = (FilterGridView) findViewById(R.id.filterGridView);
        // Picking a grid entry selects the tab at the same position, which triggers the tab
        // listener's reload, and then closes the grid.
        filterGridView.setOnFilterListener(new FilterGridView.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int position, String className) {
                tabLayout.getTabAt(position).select();
                filterGridView.toggle();
            }
        });

        infoLayout = findViewById(R.id.infoLayout);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        allEmptyView = (EmptyView) findViewById(R.id.allEmptyView);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is refreshed with the current tab and names only when it is being
                // opened. When it is already shown, the toggle just closes it.
                if(!filterGridView.isShown()){
                    int currentPosition = tabLayout.getSelectedTabPosition();
                    filterGridView.setCurrentPosition(currentPosition);
                    filterGridView.setFilter(filterNames);
                }
                filterGridView.toggle();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Every tab selection, including the all tab selected while tabs are rebuilt, starts over
        // at page 1 with the loading indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedClassId = (String) tab.getTag();
                pageIndex = 1;
                loadDishes(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        contentContainer = (FrameLayout) findViewById(R.id.fl_container);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();

        // BOTH enables pull-to-refresh and load-more.
        refreshContainer.setMode(RefreshMode.BOTH);
        refreshContainer.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, and onSuccess then clears the list before
                // adding the results.
                pageIndex = 1;
                loadDishes(false);
            }
        });
        refreshContainer.setOnLoadListener(new RefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more leaves pageIndex alone, so it fetches the page after the last
                // successful one.
                loadDishes(false);
            }
        });

    }

    /**
     * 刷新排序按钮图标
     */
    private void setSortIcon(RadioButton button, String orderTest) {
        Drawable dr = null;
        // The tag text selects the arrow. "asc" shows the up icon and "des" the down icon.
        // Anything else, such as the empty string used for resets, shows the unselected icon.
        if (TextUtils.equals("asc", orderTest)) {
            dr = getResources().getDrawable(R.drawable.foundation_sort_up2);
        } else if (TextUtils.equals("des", orderTest)) {
            dr = getResources().getDrawable(R.drawable.foundation_sort_down2);
        } else {
            dr = getResources().getDrawable(R.drawable.foundation_sort_unselect2);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first,
        // to the drawable's minimum size.
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        button.setCompoundDrawables(null, null, dr, null);
    }

    /**
     * Replaces the class list and rebuilds the tabs, the id-to-name map and the class colors from
     * it. Passing null or an empty list hides the class bar and loads all dishes from page 1
     * directly, instead of through a tab selection.
     */
    private void setDishTypes(List<DishMain.DishType> dishTypes) {

        this.dishTypes.clear();
        if (dishTypes != null) {
            this.dishTypes.addAll(dishTypes);
        }
        // 当分类大于3时，设置tab可滚动，否则适配宽度
        tabLayout.setTabMode(this.dishTypes.size() <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

        tabLayout.removeAllTabs();
        classNames.clear();
        if (this.dishTypes.isEmpty()) {
            pageIndex = 1;
            typeLayout.setVisibility(View.GONE);
            loadDishes(false);
            return;
        }

        // Runs size + 1 times. Iteration 0 builds the all tab with an empty tag, and iteration i
        // maps to class i - 1. With 2 classes this adds three tabs, and the two class tabs get
        // colors 0 and 1.
        for (int i = 0; i <= this.dishTypes.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            if (i == 0) {
                tab.setText("全部");
                tab.setTag("");
                // Adding the all tab as selected fires onTabSelected, which sets selectedClassId
                // to the empty tag and loads the first page.
                tabLayout.addTab(tab, true);
                classNames.put("all", "全部");
                filterNames.add("全部");
                continue;
            }
            DishMain.DishType dishType = this.dishTypes.get(i - 1);
            tab.setText(dishType.Name);
            tab.setTag(dishType.Id);
            tabLayout.addTab(tab, false);
            classNames.put(dishType.Id, dishType.Name);
            filterNames.add(dishType.Name);
            classColorMap.put(dishType.Id, classColors[(i - 1) % 8]);
        }

        typeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 加载当前分类菜品
     */
    private void loadDishes(final boolean showLoading) {
        RequestParams params = new RequestParams(App.sessionParams);
        // The all tab's empty tag leaves out ClassId, so the request is not limited to one class.
        if (!TextUtils.isEmpty(selectedClassId))
            params.put("ClassId", selectedClassId);
        params.putInt("page", pageIndex);
        params.putInt("rows", pageSize);
        params.putInt("order", orderType);
        // The sequence number is captured before the request so that onSuccess can tell whether a
        // newer request was started in the meantime.
        final int seq = ++loadSeq;

        HttpUtil.request(this, "mCloudDiskByTenant/GetDishs", params, new ListResponseHandler<DishMain.Dish>(DishMain.Dish.class) {
            @Override
            protected void handStart() {
                // Only explicit reloads, such as a tab selection, a retry or a sort under a class
                // tab, start the refresh animation. Pull and load-more pass false.
                if (showLoading) {
                    refreshContainer.startRefresh(false);
                }
            }

            @Override
            protected void handFinish() {
                // Runs after both success and failure, so the refresh and load-more indicators are
                // always finished.
                refreshContainer.refreshComplete(500);
            }

            @Override
            public void onSuccess(List<DishMain.Dish> data) {
                if (seq != loadSeq)
                    return;
                // A full page suggests more may follow. With pageSize 10, a page of 10 keeps
                // load-more enabled and a page of 7 ends it.
                refreshContainer.setHasMore(data.size() >= pageSize);
                // Page 1 replaces the list, and later pages append to it. pageIndex advances only
                // on success, so a failed load-more asks for the same page again.
                if (pageIndex == 1)
                    dishes.clear();
                pageIndex++;
                appendDishes(data);

                if (dishes.isEmpty()) {
                    emptyView.showEmpty("暂无菜品");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, String errorMsg) {
                super.onError(errorInfo, errorMsg);
                // The error state replaces the list only when nothing is shown; already loaded
                // dishes stay visible. Retryable errors get a retry that restarts from page 1 with
                // the indicator, and other errors show the server error.
                if (dishes.isEmpty()) {
                    if (errorInfo.isRetryable())
                        emptyView.showNetError(true, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pageIndex = 1;
                                loadDishes(true);
                            }
                        });
                    else
                        emptyView.showServerError();

                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }

        });
    }

    /**
     * 加载菜品分类
     */
    private void loadDishClasses() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ParentId", folderId);
        params.putInt("page", 0);
        params.putInt("rows", 1);

        HttpUtil.request(this, "mCloudDiskByTenant/GetDishClass", params, new ObjectResponseHandler<DishMain>(DishMain.class) {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(DishMain data) {
                // setDishTypes also starts the first dish load, either through the selected all
                // tab or directly when there are no classes.
                List<DishMain.DishType> myData = data.Class;
                setDishTypes(myData);

                // With no classes, the full-screen empty view takes the place of the dish area.
                // Otherwise the dish area is shown.
                if (DishesRecommendActivity.this.dishTypes.isEmpty()) {
                    allEmptyView.showEmpty("暂无菜品分类");
                    allEmptyView.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.GONE);
                } else {
                    allEmptyView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, String errorMsg) {
                super.onError(errorInfo, errorMsg);
                // Retrying hides the full-screen error first and repeats the whole class request,
                // which rebuilds the tabs on success.
                if (errorInfo.isRetryable())
                    allEmptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allEmptyView.setVisibility(View.GONE);
                            loadDishClasses();
                        }
                    });
                else
                    allEmptyView.showServerError();

                allEmptyView.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 附加菜品数据
     */
    private void appendDishes(List<DishMain.Dish> data) {
        // A null page adds nothing but still redraws the list.
        if (data != null) {
            dishes.addAll(data);
        }
        refreshList();
    }

    /**
     * Creates and attaches the adapter on first use. Later calls only notify it, which is enough
     * because the adapter reads the same dishes list.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new DishGridAdapter(this, dishes);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the dish into the update form for the create screen and opens that screen in edit
     * mode. Callers set editPosition first, so the receiver can put the edited dish back into the
     * same slot.
     */
    private void editDish(DishMain.Dish dish) {
        Dish4Update dish4Update = new Dish4Update();
        dish4Update.Id = dish.id;
        dish4Update.Name = dish.name;
        dish4Update.Note = dish.note;
        // Sale and unit are joined the same way the list cell shows them.
        dish4Update.Unit = dish.sale + dish.unit;
        dish4Update.ImgUrls = getImageUrls(dish);
        dish4Update.ClassId = dish.ClassId;
        // The class name comes from the loaded classes. A ClassId that is not among them yields
        // null.
        dish4Update.ClassName = classNames.get(dish.ClassId);
        Intent intent = new Intent(DishesRecommendActivity.this, CreateDishesActivity.class);
        intent.putExtra("dish4Update", dish4Update);
        intent.putParcelableArrayListExtra("allTypeList", dishTypes);
        intent.putExtra("isChange", true);
        jumpToActivityForResult(intent, 99);
    }

    /**
     * Collects the image URLs in list order. A null or empty image list yields an empty list
     * rather than null.
     */
    private List<String> getImageUrls(DishMain.Dish dish) {
        List<String> imageUrls = new ArrayList<>();
        if (dish.imgList != null && dish.imgList.size() > 0) {
            for (int j = 0; j < dish.imgList.size(); j++) {
                imageUrls.add(dish.imgList.get(j).ImageUrl);
            }
        }
        return imageUrls;
    }

    /**
     * Removes the dish locally only after the server reports success, and shows the server message
     * as a toast. List.remove(Object) drops the first element equal to the given dish.
     */
    private void deleteDish(final DishMain.Dish dish) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("Id", dish.id);

        HttpUtil.request(this, "mDownLoad/DeleteDish", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String message) {
                ToastUtil.show("" + message);
                dishes.remove(dish);
                refreshList();
            }

        });
    }

    /**
     * 初始化排序选项
     */
    private void initSortOptions() {
        RadioGroup groupForOrder = (RadioGroup) findViewById(R.id.rg_order);
        final RadioButton defaultBtn = (RadioButton) findViewById(R.id.rg_orderDefault);
        final RadioButton nameBtn = (RadioButton) findViewById(R.id.rg_orderName);
        final RadioButton moneyBtn = (RadioButton) findViewById(R.id.rg_orderMoney);
        final RadioButton timeBtn = (RadioButton) findViewById(R.id.rg_orderTime);

        // The button is checked before the listener is attached, so this initial check triggers no
        // reset or reload.
        defaultBtn.setChecked(true);
        // Selection changes only reset the other buttons' arrows to the unselected icon. A clicked
        // sort button draws its own arrow in its click listener, and reloading is left to the
        // click listeners.
        groupForOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                pageIndex = 1;
                if (checkedId == R.id.rg_orderDefault) {
                    setSortIcon(nameBtn, "");
                    setSortIcon(timeBtn, "");
                    setSortIcon(moneyBtn, "");
                }
                if (checkedId == R.id.rg_orderName) {
                    setSortIcon(timeBtn, "");
                    setSortIcon(moneyBtn, "");
                }
                if (checkedId == R.id.rg_orderMoney) {
                    setSortIcon(nameBtn, "");
                    setSortIcon(timeBtn, "");
                }
                if (checkedId == R.id.rg_orderTime) {
                    setSortIcon(nameBtn, "");
                    setSortIcon(moneyBtn, "");
                }
            }
        });
        // Default order is 0. The loading indicator is shown only under a specific class tab;
        // under the all tab the list reloads without it.
        defaultBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                orderType = 0;
                if (TextUtils.isEmpty(selectedClassId)) {
                    loadDishes(false);
                } else {
                    loadDishes(true);
                }
            }
        });

        nameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sort button's tag holds the direction to apply next and must be non-null.
                // The icon is drawn from the tag before it flips. With tag "asc", the button shows
                // the up arrow, sends order 1 and stores "des"; the next click shows the down
                // arrow, sends order 2 and stores "asc".
                String orderTest = nameBtn.getTag().toString();
                setSortIcon(nameBtn, orderTest);
                pageIndex = 1;
                if (TextUtils.equals(orderTest, "asc")) {
                    orderType = 1;
                    nameBtn.setTag("des");
                } else {
                    orderType = 2;
                    nameBtn.setTag("asc");
                }
                if (TextUtils.isEmpty(selectedClassId)) {
                    loadDishes(false);
                } else {
                    loadDishes(true);
                }
            }
        });
        // Same toggle as the name button, with orders 3 and 4.
        moneyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderTest = moneyBtn.getTag().toString();
                setSortIcon(moneyBtn, orderTest);
                pageIndex = 1;
                if (TextUtils.equals(orderTest, "asc")) {
                    orderType = 3;
                    moneyBtn.setTag("des");
                } else {
                    orderType = 4;
                    moneyBtn.setTag("asc");
                }
                if (TextUtils.isEmpty(selectedClassId)) {
                    loadDishes(false);
                } else {
                    loadDishes(true);
                }
            }
        });
        // Same toggle again, with orders 5 and 6.
        timeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderTest = timeBtn.getTag().toString();
                setSortIcon(timeBtn, orderTest);
                pageIndex = 1;
                if (TextUtils.equals(orderTest, "asc")) {
                    orderType = 5;
                    timeBtn.setTag("des");
                } else {
                    orderType = 6;
                    timeBtn.setTag("asc");
                }
                if (TextUtils.isEmpty(selectedClassId)) {
                    loadDishes(false);
                } else {
                    loadDishes(true);
                }
            }
        });
    }

    /**
     * Lays out the dish list two per row. Row n shows dishes 2n and 2n + 1, and the right half is
     * hidden on the last row when the list has an odd length.
     */
    private class DishGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<DishMain.Dish> dishes;

        public DishGridAdapter(Context context, ArrayList<DishMain.Dish> dishes) {
            super();
            this.context = context;
            this.dishes = dishes;
        }

        @Override
        public int getCount() {
            // Rows are half the dish count, rounded up: 4 dishes make 2 rows and 5 make 3.
            int count;
            if (dishes.size() % 2 == 0) {
                count = dishes.size() / 2;
            } else {
                count = dishes.size() / 2 + 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return dishes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Row views are inflated once, and their child views are cached in a ViewHolder tag.
            // Recycled rows reuse them, so every field below is set on each call to overwrite the
            // previous row's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.foundation_item_dishes_recommend_layout, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_l);
                viewHolder.leftImage = (ImageView) convertView.findViewById(R.id.iv_dish_l);
                viewHolder.leftNewBadge = (ImageView) convertView.findViewById(R.id.iv_new_l);
                viewHolder.leftTypeText = (TextView) convertView.findViewById(R.id.tv_type_l);
                viewHolder.leftNameText = (TextView) convertView.findViewById(R.id.tv_name_l);
                viewHolder.leftSaleText = (TextView) convertView.findViewById(R.id.tv_sale_l);
                viewHolder.leftEditIcon = (ImageView) convertView.findViewById(R.id.iv_edit_l);

                viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_r);
                viewHolder.rightImage = (ImageView) convertView.findViewById(R.id.iv_dish_r);
                viewHolder.rightNewBadge = (ImageView) convertView.findViewById(R.id.iv_new_r);
                viewHolder.rightTypeText = (TextView) convertView.findViewById(R.id.tv_type_r);
                viewHolder.rightNameText = (TextView) convertView.findViewById(R.id.tv_name_r);
                viewHolder.rightSaleText = (TextView) convertView.findViewById(R.id.tv_sale_r);
                viewHolder.rightEditIcon = (ImageView) convertView.findViewById(R.id.iv_edit_r);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Left
            final int leftPos = position * 2;
            // Row 2 covers dishes 4 and 5. These absolute indexes are what the edit and detail
            // screens receive.
            final int rightPos = leftPos + 1;
            final DishMain.Dish leftDish = dishes.get(leftPos);

            ImageLoader.getInstance().displayImage(leftDish.img, viewHolder.leftImage, imageOptions, null);
            long createTime = DateUtil.parseToMillis(leftDish.CreateTime, "yyyy-MM-dd HH:mm:ss");
            // The badge shows for dishes created within a week. A dish made 3 days ago is
            // 259,200,000 ms old, which is within 604,800,000.
            if ((System.currentTimeMillis() - createTime) <= newDurationMillis) {
                viewHolder.leftNewBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.leftNewBadge.setVisibility(View.GONE);
            }
            // The class label needs both a name and a color. A dish whose ClassId is not among the
            // loaded classes gets an empty color, and the label is hidden.
            if (!TextUtils.isEmpty(leftDish.ClassId)) {
                viewHolder.leftTypeText.setText(classNames.get(leftDish.ClassId));
                String color = getClassColor(leftDish);
                if (!TextUtils.isEmpty(color)) {
                    viewHolder.leftTypeText.setVisibility(View.VISIBLE);
                    viewHolder.leftTypeText.setBackgroundColor(Color.parseColor(color));
                } else {
                    viewHolder.leftTypeText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.leftTypeText.setVisibility(View.GONE);
            }
            viewHolder.leftNameText.setText(TextUtils.isEmpty(leftDish.name) ? "未命名" : leftDish.name);
            viewHolder.leftSaleText.setText(leftDish.sale + leftDish.unit);

            // 是否可编辑
            viewHolder.leftEditIcon.setVisibility(leftDish.isCreateByMe ? View.VISIBLE : View.GONE);
            // Listeners are replaced on every bind, so a recycled row acts on its current dish.
            viewHolder.leftEditIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ChoiceDialog(DishesRecommendActivity.this, "操作", new String[]{"编辑", "删除"},
                            new OnOptionClickListener() {
                                @Override
                                public void onOptionClick(int position) {
                                    LogManager.debug(leftDish.name);
                                    // Option position 1 is handled as edit and 2 as delete. The
                                    // edit path records the dish's absolute index for the
                                    // receiver.
                                    if (position == 1) {
                                        editPosition = leftPos;
                                        editDish(leftDish);
                                    } else if (position == 2) {
                                        deleteDish(leftDish);
                                    }
                                }
                            }).show();
                }
            });

            // 菜品详情
            viewHolder.leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the whole loaded list and the absolute index.
                    Intent intent = new Intent(DishesRecommendActivity.this, ScrollFoodDetailActivity.class);
                    intent.putParcelableArrayListExtra("allList", dishes);
                    intent.putParcelableArrayListExtra("allTypeList", dishTypes);
                    intent.putExtra("pos", leftPos);
                    jumpToActivity(intent);
                }
            });

            // right
            DishMain.Dish rightDish = null;
            // With 5 dishes the last row is 2, so rightPos 5 would be past the end, and the right
            // half is skipped there.
            if (position == getCount() - 1 && dishes.size() % 2 != 0) {
                rightDish = null;
            } else {
                rightDish = dishes.get(rightPos);
            }

            if (rightDish != null) {
                ImageLoader.getInstance().displayImage(rightDish.img, viewHolder.rightImage, imageOptions, null);
                createTime = DateUtil.parseToMillis(rightDish.CreateTime, "yyyy-MM-dd HH:mm:ss");
                if ((System.currentTimeMillis() - createTime) <= newDurationMillis) {
                    viewHolder.rightNewBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rightNewBadge.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(rightDish.ClassId)) {
                    viewHolder.rightTypeText.setText(classNames.get(rightDish.ClassId));
                    String color = getClassColor(rightDish);
                    if (!TextUtils.isEmpty(color)) {
                        viewHolder.rightTypeText.setVisibility(View.VISIBLE);
                        viewHolder.rightTypeText.setBackgroundColor(Color.parseColor(color));
                    } else {
                        viewHolder.rightTypeText.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.rightTypeText.setVisibility(View.GONE);
                }
                viewHolder.rightNameText.setText(TextUtils.isEmpty(rightDish.name) ? "未命名" : rightDish.name);
                viewHolder.rightSaleText.setText(rightDish.sale + rightDish.unit);

                viewHolder.rightLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DishesRecommendActivity.this, ScrollFoodDetailActivity.class);
                        intent.putParcelableArrayListExtra("allList", dishes);
                        intent.putParcelableArrayListExtra("allTypeList", dishTypes);
                        intent.putExtra("pos", rightPos);
                        jumpToActivity(intent);
                    }
                });
                viewHolder.rightEditIcon.setVisibility(rightDish.isCreateByMe ? View.VISIBLE : View.GONE);

                // Copied to a final local so that the anonymous listeners can capture it.
                final DishMain.Dish rightDishCopy = rightDish;
                viewHolder.rightEditIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ChoiceDialog(DishesRecommendActivity.this, "操作", new String[]{"编辑", "删除"},
                                new OnOptionClickListener() {
                                    @Override
                                    public void onOptionClick(int position) {
                                        LogManager.debug(rightDishCopy.name);
                                        if (position == 1) {
                                            editPosition = rightPos;
                                            editDish(rightDishCopy);
                                        } else if (position == 2) {
                                            deleteDish(rightDishCopy);
                                        }
                                    }
                                }).show();
                    }
                });

                viewHolder.rightLayout.setVisibility(View.VISIBLE);
            } else {
                // Clearing the listener stops the hidden half from opening a dish bound earlier.
                // INVISIBLE keeps the empty half's space in the row layout.
                viewHolder.rightLayout.setOnClickListener(null);
                viewHolder.rightLayout.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }

    /**
     * Cached child views for one row, one set per half.
     */
    private class ViewHolder {
        // left
        private LinearLayout leftLayout;
        private ImageView leftImage;
        private ImageView leftNewBadge;
        private TextView leftTypeText;
        private TextView leftNameText;
        private TextView leftSaleText;
        private ImageView leftEditIcon;

        // right
        private LinearLayout rightLayout;
        private ImageView rightImage;
        private ImageView rightNewBadge;
        private TextView rightTypeText;
        private TextView rightNameText;
        private TextView rightSaleText;
        private ImageView rightEditIcon;

    }

    /**
     * Returns the color assigned in setDishTypes, or an empty string when the class is unknown.
     * Callers treat the empty string as no label.
     */
    private String getClassColor(DishMain.Dish dish) {
        if (classColorMap.containsKey(dish.ClassId)) {
            return classColorMap.get(dish.ClassId);
        } else {
            return "";
        }
    }

}

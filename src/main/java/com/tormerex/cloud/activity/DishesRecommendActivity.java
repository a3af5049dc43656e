/*
 * Shows a folder's dishes as a paged, two-column list that can be filtered by category tabs loaded
 * from the server. onCreate loads the categories first. Building the tabs selects the "all" tab,
 * and the tab listener then requests the first dish page; an empty category list starts an
 * unfiltered load directly instead. Each successful page is appended to the shared dishes list,
 * which the adapter draws two to a row, and a pull-to-refresh or tab change resets page to 1 so
 * the next result replaces the list. Edits and additions happen on another screen and come back
 * through a broadcast, while deletes remove the dish locally once the server call succeeds.
 */
package com.tormerex.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.Dish4Update;
import com.tormerex.cloud.bean.DishMain;
import com.tormerex.cloud.bean.DishMain.Dish;
import com.tormerex.cloud.bean.DishMain.DishType;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.ActionSheetDialog;
import com.tormerex.cloud.view.FilterGridView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜品推荐列表界面
 */
public class DishesRecommendActivity extends BaseActivity {

    /**
     * Colors handed to categories in the order of the loaded type list, repeating after eight; a
     * dish card only shows its category label when its category got a color here.
     */
    private static String[] tagColors = new String[]{"#2eb3e8", "#ee7fab", "#1299f5", "#ffb359", "#36bc99", "#7f8fee", "#81d116", "#f96268"};

    /**
     * Popup grid listing all tab names; picking an entry selects the tab at the same index, which
     * in turn reloads the dishes.
     */
    private FilterGridView filterGridView;

    private FrameLayout flContainer;
    private TabLayout tabLayout;
    private ListView listView;
    private RefreshListContainer refreshContainer;
    private SimpleNoDataView typeNoDataView, listNoDataView;
    private LinearLayout typeLayout;
    private LinearLayout moreLayout;
    private DishAdapter adapter;

    /**
     * Next page to request; set back to 1 before a fresh load and moved forward only after a
     * successful, non-null page.
     */
    private int page = 1;// 页数
    private int pageSize = 10;// 每页条数
    /**
     * Counts dish requests; each callback compares its own number with this, so only the newest
     * request's result is applied, e.g. when tabs are switched quickly the earlier responses are
     * dropped.
     */
    private int loadSeq = 0;

    /**
     * Folder id read from the launching intent and sent as ParentId when loading categories.
     */
    private String folderId;
    /**
     * Tag of the selected tab: a category id, or an empty string for the "all" tab, in which case
     * no ClassId filter is sent.
     */
    private String selectedClassId;

    /**
     * Shared list: the adapter wraps this same instance, the detail screen is given it, and
     * paging, delete and the broadcast receiver all change it, each followed by refreshList.
     */
    private ArrayList<Dish> dishes = new ArrayList<Dish>();
    private ArrayList<DishType> dishTypes = new ArrayList<DishType>();

    /**
     * Caches images in memory and on disk, uses the dish cover as placeholder for empty, loading
     * and failed images, and decodes with RGB_565 (two bytes per pixel) to keep bitmaps small.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.dish_cover)
            .showImageOnLoading(R.drawable.dish_cover).showImageOnFail(R.drawable.dish_cover).bitmapConfig(Bitmap.Config.RGB_565).build();
    private Drawable newIcon;
    /**
     * 7*24*60*60*1000 = 604,800,000, which still fits in an int, so the product does not overflow
     * before it is widened to long.
     */
    private long newThresholdMillis = 7 * 24 * 60 * 60 * 1000;// 新菜品的阈值毫秒数，7天

    /**
     * Category id to category name, filled while building tabs; used for card labels and the edit
     * form's class name.
     */
    private HashMap<String, String> typeNames = new HashMap<String, String>();
    /**
     * Tab titles in the order the tabs are added, handed to the filter grid so a grid index
     * matches a tab position.
     */
    private List<String> tabNames = new ArrayList<String>();
    /**
     * Category id to hex color string, filled from tagColors while building tabs.
     */
    private Map<String, String> typeColors = new HashMap<>();
    /**
     * Index in dishes of the dish last opened for editing; the broadcast receiver overwrites this
     * slot with the edited dish.
     */
    private int editPosition = 0;

    /**
     * Returns an empty string for a category with no color, which callers take as "hide the
     * label".
     */
    private String getTypeColor(Dish dish) {
        return typeColors.containsKey(dish.ClassId) ? typeColors.get(dish.ClassId) : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_recommend);
        folderId = getIntent().getStringExtra("folderId");
        // Registered before any edit or create screen can be opened, so their result broadcasts
        // are received; onDestroy unregisters the same receiver.
        registerReceiver(updateReceiver, new IntentFilter("CreateDishesActivity"));
        initHeadBar();
        initViews();
        // Placeholder shown over the page until the category request answers.
        typeNoDataView.showWithPic(R.drawable.image_no_data, "正在加载菜品...");
        loadDishTypes();// 加载菜品分类
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("菜品推荐");
        getHeadBar().setRightText("新增菜品");
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The create form needs categories to choose from, so it is not opened while the
                // list is empty.
                if (dishTypes.isEmpty()) {
                    ToastUtil.show("暂无菜品分类,请先添加分类");
                } else {
                    Intent intent = new Intent(DishesRecommendActivity.this, CreateDishesActivity.class);
                    intent.putParcelableArrayListExtra("allTypeList", dishTypes);
                    jumpToActivityForResult(intent, 99);
                }
            }
        });
        getHeadBar().setRightVisible(true);
    }

    private void initViews() {
        newIcon = getResources().getDrawable(R.drawable.show_icon_new);
        newIcon.setBounds(0, 0, 56, 26);

        filterGridView = (FilterGridView) findViewById(R.id.filterGridView);
        filterGridView.setOnFilterListener(new FilterGridView.OnFilterListener() {

            @Override
            public void onFilter(int position, String filterText) {
                // Selecting the tab fires the tab listener, which reloads dishes; toggle then
                // closes the grid.
                tabLayout.getTabAt(position).select();
                filterGridView.toggle();
            }
        });
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        typeNoDataView = (SimpleNoDataView) findViewById(R.id.simpleNoDataAll);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before opening, the grid is given the current tab position and the tab names so
                // it reflects the tab bar; when closing, it is just toggled.
                if (!filterGridView.isShown()) {
                    int selectedTabPosition = tabLayout.getSelectedTabPosition();
                    filterGridView.setCurrentPosition(selectedTabPosition);
                    filterGridView.setFilter(tabNames);
                }
                filterGridView.toggle();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(android.support.design.widget.TabLayout.Tab tab) {
                // A tab change starts over at page 1 and passes true so the refresh header is
                // shown while loading.
                selectedClassId = (String) tab.getTag();
                page = 1;
                loadDishes(true);
            }

            @Override
            public void onTabUnselected(android.support.design.widget.TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(android.support.design.widget.TabLayout.Tab tab) {

            }
        });
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        listNoDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = (ListView) refreshContainer.getRefreshableView();
        // Starts with load-more disabled; it is turned on only after a full page arrives.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1; false because the refresh header is already
                // visible from the user's gesture.
                page = 1;
                loadDishes(false);
            }
        });
        refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {

            @Override
            public void onLoad() {
                // Load-more keeps the current page, which was already moved past the last loaded
                // page.
                loadDishes(false);
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // The adapter is created on the first result and wraps the same dishes list, so later
        // changes only need a data-changed notice.
        if (adapter == null) {
            adapter = new DishAdapter(DishesRecommendActivity.this, dishes);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Shows the empty view only when no dishes are held; its retry reloads from page 1 with
        // the refresh header.
        listNoDataView.showIf(dishes.isEmpty(), 0, "暂无菜品", new OnClickListener() {
            public void onClick(View v) {
                page = 1;
                loadDishes(true);
            }
        });
    }

    /**
     * 加载菜品信息
     *
     * @param refresh
     */
    private void loadDishes(final boolean refresh) {

        RequestParams params = new RequestParams(BaseApp.commonParams);
        if (!TextUtils.isEmpty(selectedClassId)) {
            params.put("ClassId", selectedClassId);
        }
        // page and rows ask the server for pageSize dishes starting at the current page.
        params.put("page", page);
        params.put("rows", pageSize);
        final int seq = ++loadSeq;
        HttpHelper.request(DishesRecommendActivity.this, "mCloudDiskByTenant/GetDishs", params, new ListResponseHandler<Dish>(Dish.class) {

            @Override
            public void onSuccess(List<Dish> list) {
                // A newer request has been sent since this one, so this response is ignored.
                if (seq != loadSeq)
                    return;
                // A null list disables load-more but leaves the dishes, the page number and the
                // list view as they were.
                if (list == null) {
                    refreshContainer.setMode(RefreshMode.TOP);// 禁止加载更多
                } else {
                    // A short page means the end was reached: with pageSize 10, getting 10 enables
                    // load-more while getting 7 disables it.
                    if (list.size() < pageSize) {
                        refreshContainer.setMode(RefreshMode.TOP);// 禁止加载更多
                    } else {
                        refreshContainer.setMode(RefreshMode.BOTH);// 允许加载更多
                    }
                    // On page 1 the old dishes are cleared before appending, so a refresh replaces
                    // the list rather than duplicating it.
                    if (page == 1) {
                        dishes.clear();// 下拉刷新，清除数据
                    }
                    page++;
                    appendDishes(list);// 添加数据
                }
            }

            @Override
            protected void handStart() {
                // Only loads started with refresh true show the pull-down header.
                if (refresh) {
                    refreshContainer.startRefreshing(false);// 手动刷新时，显示下拉的头部
                }
            }

            @Override
            protected void handFinish() {
                // Ends the refresh and load-more indicator, passing 500, once the handler reports
                // the request finished.
                refreshContainer.completeRefresh(500);
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String message) {
                super.onError(errorType, message);
                // With nothing loaded, load-more is disabled and an error view with a retry from
                // page 1 is shown; with dishes already shown, the list is kept and the empty view
                // hidden.
                if (dishes.isEmpty()) {
                    refreshContainer.setMode(RefreshMode.TOP);
                    listNoDataView.showError("数据加载失败,请下拉刷新", new OnClickListener() {
                        public void onClick(View v) {
                            page = 1;
                            loadDishes(true);
                        }
                    });
                } else {
                    listNoDataView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 添加新数据
     *
     * @param items
     */
    private void appendDishes(List<Dish> items) {

        // A null batch adds nothing but still refreshes the list and its empty view.
        if (items != null) {
            dishes.addAll(items);
        }

        refreshList();
    }

    /**
     * Each list row holds two dishes, so row positions and dish indexes differ by a factor of two.
     */
    private class DishAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Dish> dishes;

        public DishAdapter(Context context, ArrayList<Dish> dishes) {
            this.context = context;
            this.dishes = dishes;
        }

        @Override
        public int getCount() {
            // Rounds up to whole rows: 6 dishes give 3 rows, 5 dishes give 3 rows with the last
            // row half filled.
            return dishes.size() % 2 == 0 ? dishes.size() / 2 : dishes.size() / 2 + 1;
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
            final DishViewHolder holder;
            // Rows are recycled: a new view has its child views looked up once into a holder, and
            // a reused view gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dishes_recommend, parent, false);
                holder = new DishViewHolder();
                // 左边的菜品相关组件
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_l);
                holder.leftImage = (ImageView) convertView.findViewById(R.id.iv_dish_l);
                holder.leftNewBadge = (ImageView) convertView.findViewById(R.id.iv_new_l);
                holder.leftTypeText = (TextView) convertView.findViewById(R.id.tv_type_l);
                holder.leftNameText = (TextView) convertView.findViewById(R.id.tv_name_l);
                holder.leftSaleText = (TextView) convertView.findViewById(R.id.tv_sale_l);
                holder.leftEditIcon = (ImageView) convertView.findViewById(R.id.iv_edit_l);
                // 右边的菜品相关组件
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_r);
                holder.rightImage = (ImageView) convertView.findViewById(R.id.iv_dish_r);
                holder.rightNewBadge = (ImageView) convertView.findViewById(R.id.iv_new_r);
                holder.rightTypeText = (TextView) convertView.findViewById(R.id.tv_type_r);
                holder.rightNameText = (TextView) convertView.findViewById(R.id.tv_name_r);
                holder.rightSaleText = (TextView) convertView.findViewById(R.id.tv_sale_r);
                holder.rightEditIcon = (ImageView) convertView.findViewById(R.id.iv_edit_r);
                convertView.setTag(holder);
            } else {
                holder = (DishViewHolder) convertView.getTag();
            }

            // Row n shows dishes 2n and 2n+1, e.g. row 2 shows indexes 4 and 5.
            final int leftIndex = position * 2;
            final int rightIndex = position * 2 + 1;

            // 左边数据
            final Dish leftDish = dishes.get(leftIndex);
            ImageLoader.getInstance().displayImage(leftDish.img, holder.leftImage, imageOptions, null);

            // Badge rule by example: a dish created three days ago is 259,200,000 ms old, within
            // the 604,800,000 ms threshold, so the "new" badge is shown.
            long createTime = DateUtils.toMillis(leftDish.CreateTime, "yyyy-MM-dd HH:mm:ss");
            if ((System.currentTimeMillis() - createTime) <= newThresholdMillis) {// 如果该菜品创建时间，在阈值时间内
                holder.leftNewBadge.setVisibility(View.VISIBLE);
            } else {
                holder.leftNewBadge.setVisibility(View.GONE);
            }

            // The category label is hidden when the dish has no category or the category has no
            // color; otherwise it gets the category name and color as background.
            if (TextUtils.isEmpty(leftDish.ClassId)) {
                holder.leftTypeText.setVisibility(View.GONE);
            } else {
                holder.leftTypeText.setText(typeNames.get(leftDish.ClassId));
                String typeColor1 = DishesRecommendActivity.this.getTypeColor(leftDish);
                if (TextUtils.isEmpty(typeColor1)) {
                    holder.leftTypeText.setVisibility(View.GONE);
                } else {
                    holder.leftTypeText.setVisibility(View.VISIBLE);
                    holder.leftTypeText.setBackgroundColor(Color.parseColor(typeColor1));
                }
            }

            // Unnamed dishes show a fallback title; the sale text joins the sale value and the
            // unit with no separator.
            holder.leftNameText.setText(TextUtils.isEmpty(leftDish.name) ? "未命名" : leftDish.name);
            holder.leftSaleText.setText(leftDish.sale + leftDish.unit);
            // The edit icon is only visible on dishes the current user created.
            holder.leftEditIcon.setVisibility(leftDish.isCreateByMe ? View.VISIBLE : View.GONE);
            holder.leftEditIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sheet entries are checked as 1 for edit and 2 for delete; editPosition is
                    // recorded before opening the form so the returned dish can replace this slot.
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(DishesRecommendActivity.this, "操作", new String[]{"编辑", "删除"}, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int pos) {
                            LogUtil.log(leftDish.name);
                            if (pos == 1) {
                                editPosition = leftIndex;
                                editDish(leftDish);
                            } else if (pos == 2) {
                                deleteDish(leftDish);
                            }
                        }
                    });
                    actionSheetDialog.show();
                }
            });
            // Opens the detail screen with the whole dish list, the categories and this dish's
            // index, so it can page through all loaded dishes.
            holder.leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转至前台显示
                    Intent intent = new Intent(DishesRecommendActivity.this, ScrollFoodDetailActivity.class);
                    intent.putParcelableArrayListExtra("allList", dishes);
                    intent.putParcelableArrayListExtra("allTypeList", dishTypes);
                    intent.putExtra("pos", leftIndex);
                    jumpToActivity(intent);
                }
            });

            // 右边数据
            final Dish rightDish = (position == getCount() - 1 && dishes.size() % 2 != 0) ? null : dishes.get(rightIndex);// 最后一组可能只有左边数据
            if (rightDish != null) {// 如果有右边数据
                ImageLoader.getInstance().displayImage(rightDish.img, holder.rightImage, imageOptions, null);

                long createTime2 = DateUtils.toMillis(rightDish.CreateTime, "yyyy-MM-dd HH:mm:ss");
                if ((System.currentTimeMillis() - createTime2) <= newThresholdMillis) {// 如果该菜品创建时间，在阈值时间内
                    holder.rightNewBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.rightNewBadge.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(rightDish.ClassId)) {
                    holder.rightTypeText.setVisibility(View.GONE);
                } else {
                    holder.rightTypeText.setText(typeNames.get(rightDish.ClassId));
                    String typeColor = DishesRecommendActivity.this.getTypeColor(rightDish);
                    if (TextUtils.isEmpty(typeColor)) {
                        holder.rightTypeText.setVisibility(View.GONE);
                    } else {
                        holder.rightTypeText.setVisibility(View.VISIBLE);
                        holder.rightTypeText.setBackgroundColor(Color.parseColor(typeColor));
                    }
                }

                holder.rightNameText.setText(TextUtils.isEmpty(rightDish.name) ? "未命名" : rightDish.name);
                holder.rightSaleText.setText(rightDish.sale + rightDish.unit);
                holder.rightLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转至前台显示
                        Intent intent = new Intent(DishesRecommendActivity.this, ScrollFoodDetailActivity.class);
                        intent.putParcelableArrayListExtra("allList", dishes);
                        intent.putParcelableArrayListExtra("allTypeList", dishTypes);
                        intent.putExtra("pos", rightIndex);
                        jumpToActivity(intent);
                    }
                });
                holder.rightEditIcon.setVisibility(rightDish.isCreateByMe ? View.VISIBLE : View.GONE);
                holder.rightEditIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(DishesRecommendActivity.this, "操作", new String[]{"编辑", "删除"}, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int pos) {
                                LogUtil.log(rightDish.name);
                                if (pos == 1) {
                                    editPosition = rightIndex;
                                    editDish(rightDish);
                                } else if (pos == 2) {
                                    deleteDish(rightDish);
                                }
                            }
                        });
                        actionSheetDialog.show();
                    }
                });
                // Recycled rows may have hidden this side before, so it is made visible again
                // whenever a right dish is bound.
                holder.rightLayout.setVisibility(View.VISIBLE);
            } else {
                // The listener is cleared because a recycled row may still hold one for an earlier
                // dish; INVISIBLE keeps the empty half taking up space so the left card keeps its
                // width.
                holder.rightLayout.setOnClickListener(null);
                holder.rightLayout.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Caches both halves' child views of a row so recycled rows skip the view lookups.
     */
    private class DishViewHolder {
        // 左边的菜品相关组件
        private LinearLayout leftLayout;
        private ImageView leftImage, leftNewBadge, leftEditIcon;
        private TextView leftNameText, leftTypeText, leftSaleText;
        // 右边的菜品相关组件
        private LinearLayout rightLayout;
        private ImageView rightImage, rightNewBadge, rightEditIcon;
        private TextView rightNameText, rightTypeText, rightSaleText;
    }

    /**
     * 加载菜品分类，从服务器获取
     */
    private void loadDishTypes() {
        RequestParams params = new RequestParams(BaseApp.commonParams);
        // Categories are requested under the folder, with page 0 and rows 1 as sent values.
        params.put("ParentId", folderId);
        params.put("page", 0);
        params.put("rows", 1);
        HttpHelper.request(this, "mCloudDiskByTenant/GetDishClass", params, new JsonCallback(DishMain.class) {

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            // A null response leaves the current categories unchanged; in both branches the empty
            // view with a retry is shown only if no categories are held.
            public void onDishTypesLoaded(DishMain jsonData) {
                if (jsonData != null) {
                    List<DishType> list = jsonData.Class;
                    setDishTypes(list);
                    typeNoDataView.showIf(dishTypes.isEmpty(), R.drawable.image_no_data, "暂无菜品分类", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDishTypes();
                        }
                    });
                } else {
                    typeNoDataView.showIf(dishTypes.isEmpty(), R.drawable.image_no_data, "暂无菜品分类", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadDishTypes();
                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String message) {
                super.onError(errorType, message);
                typeNoDataView.showError("菜品信息获取失败,点击重新获取", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDishTypes();
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                // The callback delivers an untyped result, which is cast to the type the callback
                // was built with.
                onDishTypesLoaded((DishMain) result);
            }
        });
    }

    /**
     * 设置菜品分类
     *
     * @param list
     */
    private void setDishTypes(List<DishType> list) {
        // Replaces the whole category list; a null list empties it.
        dishTypes.clear();
        if (list != null) {
            dishTypes.addAll(list);
        }
        // Up to three categories fill the bar with fixed tabs, more make the bar scrollable.
        if (dishTypes.size() <= 3) {
            tabLayout.setTabMode(tabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(tabLayout.MODE_SCROLLABLE);
        }
        // 清除所有tab
        tabLayout.removeAllTabs();
        typeNames.clear();
        if (!dishTypes.isEmpty()) {
            // Runs one more time than there are categories: step 0 adds the "all" tab and step i
            // adds category i-1; adding the "all" tab as selected fires the tab listener, which
            // loads the first dish page, so no load call is needed here.
            for (int i = 0; i <= dishTypes.size(); i++) {
                TabLayout.Tab tabAt = tabLayout.newTab();
                if (i == 0) {
                    tabAt.setText("全部");
                    tabAt.setTag("");
                    tabLayout.addTab(tabAt, true);
                    typeNames.put("all", "全部");
                    tabNames.add("全部");
                } else {
                    DishType dishType = dishTypes.get(i - 1);
                    tabAt.setText(dishType.Name);
                    tabAt.setTag(dishType.Id);
                    tabLayout.addTab(tabAt, false);
                    typeNames.put(dishType.Id, dishType.Name);
                    tabNames.add(dishType.Name);
                    // Colors follow category order, e.g. the tenth category (i = 10) gets
                    // tagColors[1].
                    typeColors.put(dishType.Id, tagColors[(i - 1) % 8]);
                }
            }
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            // With no categories no tab will be selected, so the unfiltered first page is loaded
            // here directly.
            page = 1;
            typeLayout.setVisibility(View.GONE);
            loadDishes(false);
        }
    }

    /**
     * 删除菜品
     */
    private void deleteDish(final Dish dish) {
        RequestParams params = new RequestParams(BaseApp.commonParams);
        params.put("Id", dish.id);

        // A progress dialog is shown from start to finish of the delete request.
        HttpHelper.request(DishesRecommendActivity.this, "mDownLoad/DeleteDish", params, new RequestCallback2() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String jsonData) {
                // Shows the server's reply text, then removes the dish from the local list by
                // equality and redraws without reloading.
                ToastUtil.show("" + jsonData);
                // 更新界面
                dishes.remove(dish);
                refreshList();
            }
        });
    }

    /**
     * 编辑菜品
     *
     * @param dish
     */
    private void editDish(final Dish dish) {
        // Copies the dish into the update form's model, which is passed to the create screen in
        // edit mode.
        Dish4Update dish4Update = new Dish4Update();
        dish4Update.Id = dish.id;
        dish4Update.Name = dish.name;
        dish4Update.Note = dish.note;
        // Unit gets the sale value and unit joined, as shown on the card.
        dish4Update.Unit = dish.sale + dish.unit;
        dish4Update.ImgUrls = getImageUrls(dish);
        dish4Update.ClassId = dish.ClassId;
        // Class name comes from the loaded categories and is null for a category not in that map.
        dish4Update.ClassName = typeNames.get(dish.ClassId);

        Intent intent = new Intent(DishesRecommendActivity.this, CreateDishesActivity.class);
        intent.putExtra("dish4Update", dish4Update);
        intent.putParcelableArrayListExtra("allTypeList", dishTypes);
        intent.putExtra("isChange", true);
        jumpToActivityForResult(intent, 99);
    }

    /**
     * 获取菜品图片Url集合
     *
     * @param dish
     * @return
     */
    private List<String> getImageUrls(Dish dish) {
        // Gathers each attached image's URL in order; returns an empty list when the dish has no
        // images.
        List<String> urls = new ArrayList<String>();
        if (dish.imgList != null && dish.imgList.size() > 0) {
            for (int i = 0; i < dish.imgList.size(); i++) {
                urls.add(dish.imgList.get(i).ImageUrl);
            }
        }
        return urls;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        unregisterReceiver(updateReceiver);
    }

    /**
     * Receives results from the create/edit screen on the "CreateDishesActivity" action; a
     * broadcast without a new list is ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Dish> newList = intent.getParcelableArrayListExtra("newList");
            boolean isChange = intent.getBooleanExtra("isChange", false);
            if (newList != null) {
                if (isChange && !newList.isEmpty()) {
                    // In edit mode the first returned dish overwrites the slot recorded in
                    // editPosition.
                    dishes.set(editPosition, newList.get(0));
                    refreshList();
                } else {
                    // New dishes are reversed and inserted at the front, e.g. a returned [A, B]
                    // puts B then A before the existing dishes.
                    Collections.reverse(newList);
                    dishes.addAll(0, newList);
                    refreshList();
                }
            }
        }
    };
}

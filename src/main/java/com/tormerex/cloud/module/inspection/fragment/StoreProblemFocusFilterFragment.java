/*
 * Shows a three-tab filter panel: an inspection-sheet list, a brand list and a date-range picker,
 * switched by the radio layouts and tracked in currentTab. loadFilters stores the caller's id
 * lists and requests the filter options. On success it builds one FilterItemAdapter and one
 * ListFilter per list, and the adapters edit those same id lists in place as rows are tapped. On
 * failure, loadFailed makes the list tabs show the empty view instead. OK reports the date range
 * and both id lists through FilterCallback, and clear empties both lists.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.inspection.ProblemFilter;
import com.tormerex.cloud.calendar.DateRangeDialog;
import com.tormerex.cloud.filter.ListFilter;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class StoreProblemFocusFilterFragment extends BaseFragment implements View.OnClickListener {

    private TextView clearView;
    private TextView okView;
    private FrameLayout frameLayout;
    private View inspectionLayout;
    private View brandLayout;
    private View datePickerView;
    private ListView brandListView;
    private ListView inspectionListView;
    private SearchView brandSearchView;
    private SearchView inspectionSearchView;
    private FilterItemAdapter brandAdapter;
    private FilterItemAdapter inspectionAdapter;
    private DateRangeDialog datePicker;

    private View radio1Layout;
    private View radio2Layout;
    private View radio3Layout;
    private View radio1Dot;
    private View radio2Dot;

    private EmptyView emptyView;

    private FilterCallback listener;
    private ListFilter<ProblemFilter.Item> brandFilter;
    private ListFilter<ProblemFilter.Item> inspectionFilter;

    private int currentTab; // 0巡检表  1品牌  2日期
    /**
     * Set by the request callbacks and read by the tab switchers to choose between the empty view
     * and the list; it stays false until a request fails.
     */
    private boolean loadFailed;
    /**
     * Holds the same list objects passed to loadFilters and handed to the adapters as their
     * selection, so taps, clear and the getters all act on one shared list; these fields are null
     * until loadFilters runs.
     */
    private ArrayList<String> brandIds;
    private ArrayList<String> inspectionIds;

    private void initViews(View view) {
        radio1Dot = view.findViewById(R.id.radio1Dot);
        radio2Dot = view.findViewById(R.id.radio2Dot);
        radio1Layout = view.findViewById(R.id.radio1Layout);
        radio2Layout = view.findViewById(R.id.radio2Layout);
        radio3Layout = view.findViewById(R.id.radio3Layout);
        radio1Layout.setOnClickListener(this);
        radio2Layout.setOnClickListener(this);
        radio3Layout.setOnClickListener(this);
        clearView = (TextView) view.findViewById(R.id.clearView);
        okView = (TextView) view.findViewById(R.id.okView);
        frameLayout = (FrameLayout) view.findViewById(R.id.framelayout);
        inspectionListView = (ListView) view.findViewById(R.id.inspectionListView);
        brandListView = (ListView) view.findViewById(R.id.brandListView);
        inspectionLayout = view.findViewById(R.id.inspectionLayout);
        brandLayout = view.findViewById(R.id.brandLayout);

        inspectionSearchView = (SearchView) view.findViewById(R.id.inspectionSearchView);
        brandSearchView = (SearchView) view.findViewById(R.id.brandSearchView);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);

        // The picker's view is added to frameLayout alongside the two list layouts and is made
        // visible only on the date tab.
        datePicker = new DateRangeDialog(baseActivity, null, DateRangeDialog.RangeLimit.BEFORE);
        datePickerView = datePicker.createView(false);
        frameLayout.addView(datePickerView);
        // 回填日期范围
        String startDate = baseActivity.getIntent().getStringExtra("startDate");
        String endDate = baseActivity.getIntent().getStringExtra("endDate");
        // Both extras must be present; a start date without an end date leaves the picker's range
        // unset.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)){
            datePicker.setSelectedRange(startDate, endDate);
        }
        
        brandLayout.setVisibility(View.GONE);
        datePickerView.setVisibility(View.GONE);
        inspectionLayout.setVisibility(View.VISIBLE);
        okView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        float radius = 10 * App.getInstance().getScreenDensity();
        GradientDrawable clear = new GradientDrawable();
        clear.setShape(GradientDrawable.RECTANGLE);
        clear.setColor(Color.WHITE);
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the clear button's bottom-left corner is rounded, and the OK button below rounds only
        // its bottom-right; at density 3 the radius is 30 px.
        clear.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, radius, radius });
        clearView.setBackgroundDrawable(clear);

        GradientDrawable ok = new GradientDrawable();
        ok.setShape(GradientDrawable.RECTANGLE);
        ok.setColor(getResources().getColor(R.color.defaultPurple));
        ok.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, 0, 0 });
        okView.setBackgroundDrawable(ok);

        // This is 5 dp in pixels, truncated: at density 2.75 it comes to 13 px.
        int dp5 = (int) (5 * App.getInstance().getScreenDensity());
        inspectionSearchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        inspectionSearchView.setHint("搜索巡检表...");
        inspectionSearchView.setSearchBackground(R.drawable.corner_10_eb);
        inspectionSearchView.setContentLayout((int) (36 * App.getInstance().getScreenDensity()), dp5, dp5, dp5, dp5);
        inspectionSearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                inspectionFilter.filter(text);
            }
        });


        brandSearchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        brandSearchView.setHint("搜索品牌...");
        brandSearchView.setSearchBackground(R.drawable.corner_10_eb);
        brandSearchView.setContentLayout((int) (36 * App.getInstance().getScreenDensity()), dp5, dp5, dp5, dp5);
        brandSearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                brandFilter.filter(text);
            }
        });
        LogManager.debug("--------------------" + brandSearchView.getChildAt(0));

        selectInspectionTab();
    }

    /**
     * Requests the filter options with the session parameters plus qsc=1; handStart shows and
     * handFinish closes the fragment's dialog. The two id lists are captured so a retry after an
     * error reuses them.
     */
    private void fetchFilterData(final ArrayList<String> BrandIds, final ArrayList<String> InspectionIds) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("qsc", 1);
        HttpUtil.request(baseActivity, "Inspection/GetProblemsFocusFilter", params, new ObjectResponseHandler(ProblemFilter.class, false, false) {
            @Override
            public void onSuccess(Object data) {
                onFilterLoaded((ProblemFilter) data);
            }

            public void onFilterLoaded(ProblemFilter filter) {
                // 首项 null 表示“全部”
                filter.Brands.add(0, null);
                filter.Inspections.add(0, null);
                // Adapters and filters exist only after this runs. The search callbacks need a
                // successful load first.
                brandAdapter = new FilterItemAdapter(baseActivity, filter.Brands, BrandIds, radio2Dot);
                inspectionAdapter = new FilterItemAdapter(baseActivity, filter.Inspections, InspectionIds, radio1Dot);

                brandListView.setAdapter(brandAdapter);
                inspectionListView.setAdapter(inspectionAdapter);
                // Cleared here so that a successful retry lets the tabs show their lists again.
                loadFailed = false;

                brandFilter = new ListFilter<ProblemFilter.Item>(filter.Brands) {

                    @Override
                    protected void onFiltered(CharSequence keyword, List<ProblemFilter.Item> filtered) {
                        brandAdapter.refreshData(filtered);
                    }

                    @Override
                    protected boolean matches(ProblemFilter.Item obj, CharSequence keyword) {
                        // The null "all" row and unnamed items never match a keyword, and matching
                        // is a case-sensitive substring test.
                        if (obj == null || TextUtils.isEmpty(obj.Name)) return false;
                        return obj.Name.contains(keyword);
                    }
                };

                inspectionFilter = new ListFilter<ProblemFilter.Item>(filter.Inspections) {
                    @Override
                    protected void onFiltered(CharSequence keyword, List<ProblemFilter.Item> filtered) {
                        inspectionAdapter.refreshData(filtered);
                    }

                    @Override
                    protected boolean matches(ProblemFilter.Item obj, CharSequence keyword) {
                        if (obj == null || TextUtils.isEmpty(obj.Name)) return false;
                        return obj.Name.contains(keyword);
                    }
                };
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error gets a retry button. Its handler hides the empty view, shows
                // the list of the current tab again and repeats the same request with the same id
                // lists.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            if (currentTab == 0) {
                                inspectionLayout.setVisibility(View.VISIBLE);
                            } else if (currentTab == 1) {
                                brandLayout.setVisibility(View.VISIBLE);
                            }
                            fetchFilterData(BrandIds, InspectionIds);
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                loadFailed = true;

                // On the date tab the picker stays visible; the empty view appears once the user
                // switches to a list tab, through loadFailed.
                if (currentTab == 0 || currentTab == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    inspectionLayout.setVisibility(View.GONE);
                    brandLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Shows the inspection list, or the empty view if the last load failed, and hides the other
     * panels.
     */
    private void selectInspectionTab() {
        radio1Layout.setSelected(true);
        radio2Layout.setSelected(false);
        radio3Layout.setSelected(false);
        currentTab = 0;
        brandLayout.setVisibility(View.GONE);
        datePickerView.setVisibility(View.GONE);
        if (loadFailed) {
            emptyView.setVisibility(View.VISIBLE);
            inspectionLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            inspectionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void selectBrandTab() {
        radio1Layout.setSelected(false);
        radio2Layout.setSelected(true);
        radio3Layout.setSelected(false);
        currentTab = 1;
        inspectionLayout.setVisibility(View.GONE);
        datePickerView.setVisibility(View.GONE);
        if (loadFailed) {
            emptyView.setVisibility(View.VISIBLE);
            brandLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            brandLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The date tab never shows the empty view, because the picker was built without the loaded
     * data.
     */
    private void selectDateTab() {
        radio1Layout.setSelected(false);
        radio2Layout.setSelected(false);
        radio3Layout.setSelected(true);
        currentTab = 2;
        emptyView.setVisibility(View.GONE);
        inspectionLayout.setVisibility(View.GONE);
        brandLayout.setVisibility(View.GONE);
        datePickerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the shared list itself, so it reflects every tap made since loadFilters.
     */
    public ArrayList<String> getSelectedInspectionIds() {
        return inspectionIds;
    }

    public void setFilterListener(FilterCallback listener) {
        this.listener = listener;
    }

    /**
     * Must run before the clear button is used, because clear calls clear() on these lists; the
     * lists are kept by reference, not copied.
     */
    public void loadFilters(ArrayList<String> BrandIds, ArrayList<String> InspectionIds) {
        brandIds = BrandIds;
        inspectionIds = InspectionIds;
        fetchFilterData(BrandIds, InspectionIds);
    }

    public ArrayList<String> getSelectedBrandIds() {
        return brandIds;

    }

    @Override
    public void onClick(View v) {

        // Emptying the shared lists also empties each adapter's selection, so the redraw unchecks
        // every row, including "all". The redraw is skipped when a load has not yet built the
        // adapters.
        if (v == clearView) {
            brandIds.clear();
            inspectionIds.clear();
            if (brandAdapter != null && inspectionAdapter != null) {
                brandAdapter.notifyDataSetChanged();
                inspectionAdapter.notifyDataSetChanged();
            }
            radio1Dot.setVisibility(View.GONE);
            radio2Dot.setVisibility(View.GONE);
        } else if (v == okView) {
            if (listener != null) {
                // A null range from the picker becomes null start and end times in the callback.
                String[] dateRange = datePicker.getSelectedRange();
                listener.onConfirm(dateRange == null ? null : dateRange[0], dateRange == null ? null : dateRange[1], brandIds, inspectionIds);
            }
        } else if (v == radio1Layout) {
            selectInspectionTab();
        } else if (v == radio2Layout) {
            selectBrandTab();
        } else if (v == radio3Layout) {
            selectDateTab();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inspection_fragment_store_problem_focus_filter_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * onSelectionChanged fires after every row tap with both adapters' current selections;
     * onConfirm fires only from the OK button, with the picked dates or nulls.
     */
    public interface FilterCallback {
        void onConfirm(String startTime, String endTime, ArrayList<String> BrandIds, ArrayList<String> InspectionIds);
        void onSelectionChanged(ArrayList<String> BrandIds, ArrayList<String> InspectionIds);
    }

    /**
     * Binds one selectable row with a checkbox for each item, plus an "all" row for the null item.
     * allIds holds the ids of the non-null items. The size checks below assume selectedIds holds
     * only those ids with no repeats, so that a full selection has the same size as allIds.
     */
    public class FilterItemAdapter extends BaseListAdapter {
        private ArrayList<String> selectedIds;
        private ArrayList<String> allIds = new ArrayList<>();
        private View dotView;

        public FilterItemAdapter(Context context, List<ProblemFilter.Item> items, ArrayList<String> selectedIds, View dotView) {
            super(context, items, R.layout.inspection_item_select_inspection);
            this.selectedIds = selectedIds;
            this.dotView = dotView;

            for (ProblemFilter.Item item : items) {
                if (item != null) {
                    allIds.add(item.Id);
                }
            }
        }

        public ArrayList<String> getSelectedIds() {
            return selectedIds;
        }

        public void bindItem(ViewHolder holder, final ProblemFilter.Item item, int position) {
            holder.findView(R.id.iv_isLianSuo).setVisibility(View.GONE);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_select);
            final LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_layout);

            View.OnClickListener mOnClickListener = null;
            if (item == null) {
                // The "all" row is checked when the selection size equals getCount() less one, the
                // one being the null row itself.
                checkBox.setChecked(selectedIds.size() == getCount() - 1);
                holder.setText2(R.id.tv_inspection_name, "全部");

                mOnClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        // Toggles between none and all: a full selection is cleared, and anything
                        // less is replaced by every id, so duplicates cannot build up. The whole
                        // list is redrawn because every checkbox may change.
                        if (selectedIds.size() == allIds.size()) {
                            selectedIds.clear();
                        } else {
                            selectedIds.clear();
                            selectedIds.addAll(allIds);
                        }
                        notifyDataSetChanged();
                        dotView.setVisibility(selectedIds.size() > 0 ? View.VISIBLE : View.GONE);
                        if (listener != null){
                            // Reads both adapters, which onFilterLoaded always creates together
                            // before any row can be tapped.
                            listener.onSelectionChanged(brandAdapter.getSelectedIds(), inspectionAdapter.getSelectedIds());
                        }
                    }
                };
            } else {
                checkBox.setChecked(selectedIds.contains(item.Id));
                holder.setText2(R.id.tv_inspection_name, item.Name);

                mOnClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectedIds.contains(item.Id)) {
                            selectedIds.remove(item.Id);
                            // After a removal, a size of allIds.size() - 1 means the list was
                            // full, so the "all" row must be unchecked too and the whole list is
                            // redrawn; otherwise only this checkbox changes. With three ids all
                            // selected, removing one leaves two, which equals 3 - 1.
                            if (selectedIds.size() == allIds.size() - 1) {
                                notifyDataSetChanged();
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            selectedIds.add(item.Id);
                            // Reaching allIds.size() after an add means every row is now selected,
                            // so a full redraw also checks the "all" row.
                            if (selectedIds.size() == allIds.size()) {
                                notifyDataSetChanged();
                            } else {
                                checkBox.setChecked(true);
                            }
                        }
                        // The tab's dot marks whether this list has any selection.
                        dotView.setVisibility(selectedIds.size() > 0 ? View.VISIBLE : View.GONE);
                        if (listener != null){
                            listener.onSelectionChanged(brandAdapter.getSelectedIds(), inspectionAdapter.getSelectedIds());
                        }
                    }
                };
            }
            layout.setOnClickListener(mOnClickListener);
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            // Rows hold a ProblemFilter.Item or the null "all" entry, and the cast passes null
            // through to bindItem unchanged.
            bindItem(holder, (ProblemFilter.Item) item, position);
        }

    }
}

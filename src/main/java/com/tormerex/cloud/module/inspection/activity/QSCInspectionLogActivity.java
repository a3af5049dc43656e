/*
 * Shows one day's QSC inspection log as an expandable tree of organization nodes, each holding its
 * inspections, and lets the user change the day, search by name and switch between all, passed and
 * failed tabs. Every date change (previous/next buttons or a calendar day) moves selectedDate and
 * dayOffset, reformats logDate and selectDate, reselects the first tab and calls loadLogList,
 * which posts logDate to the server. A successful load stores rootNodes and builds NameFilter for
 * the search box and FailFilter for the tabs; both build filtered copies on a worker thread,
 * recount per-node totals and indentWidth, then publish into displayNodes, which
 * InspectionTreeAdapter reads directly. Tab titles come from failCount and passCount, recomputed
 * after each load, and tapping an inspection opens the multi-store screen or the calendar report
 * screen.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.InspectionNode;
import com.tormerex.cloud.bean.inspection.QSCInspection;
import com.tormerex.cloud.module.inspection.calendar.CalendarDayPainter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DateUtil2;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QSCInspectionLogActivity extends BaseActivity implements OnClickListener {
    /**
     * Step the shown day back or forward by one; nextView starts disabled and is disabled again
     * whenever the shown day is today, so the user cannot step past it.
     */
    private View preView, nextView;
    private TextView dateView;
    private TabLayout tabLayout;
    /**
     * todayCalendar is server-time today at midnight and is never moved after onCreate;
     * selectedDate is the day on screen, shifted by onClick and rebuilt from todayCalendar in
     * onDateChanged.
     */
    private Calendar todayCalendar, selectedDate;
    private RecyclerView recyclerView;
    /**
     * Pixel indent per tree level, written by both filters in performFiltering and read by
     * updateNodeView when sizing each row's spacer.
     */
    private int indentWidth;
    private InspectionTreeAdapter treeAdapter;
    private SearchView searchView;
    private EmptyView emptyView;
    private RefreshViewContainer refreshLayout;
    private TreeView treeView;
    private NameFilter nameFilter;
    /**
     * Last server response. It is null before the first load and after an error, and it is the
     * source list for both filters.
     */
    private List<InspectionNode> rootNodes;
    /**
     * Replaced as a whole in each filter's publishResults; the tree adapter indexes this list
     * directly, so it must only change on the UI thread.
     */
    private List<InspectionNode> displayNodes = new ArrayList<>();//显示在界面上的节点
    private FailFilter failFilter;
    /**
     * Its string form, "true" or "false", is the key handed to FailFilter for the failed or passed
     * tab.
     */
    private boolean onlyFailed = false;
    /**
     * Held as yyyy-MM-dd; the calendar painter reads it to mark the chosen day, and it is sent to
     * InspectionCalendarActivity.
     */
    private String selectDate;  // 记录选中的日期 用来更新日历视图状态
    private LinearLayout calendarLayout;
    private int currentTab = 0;     // 当前Tab
    private int failCount = 0;      // 有问题的数量
    private int passCount = 0;      // 无问题的数量
    /**
     * Selected day in the yyyy年MM月dd日 form, sent unchanged as the logDate request parameter.
     */
    private String logDate = "";

    /**
     * Runs the first load; onCreate hands it to post with a delay of 100 after all views are set
     * up.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadLogList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_qsc_inspection_log);

        // Hours, minutes, seconds and milliseconds are cleared so that adding whole days with
        // Calendar.DATE always lands on a midnight that matches the day boundaries used elsewhere.
        todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        // selectedDate copies today's millis instead of sharing the object, so moving it never
        // shifts todayCalendar.
        selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(todayCalendar.getTimeInMillis());
        logDate = DateUtil.formatTime(selectedDate.getTimeInMillis(), "yyyy年MM月dd日");

        // logDate holds only the formatted date here, so the replace calls leave it as is and the
        // result is today's date re-written with dashes.
        selectDate = DateUtil.formatTime(DateUtil.parseToMillis(logDate.replace("昨天", "").replace("今天", "").replace("（", "").replace("）", ""), "yyyy年MM月dd日"), "yyyy-MM-dd");

        // initViews must come first because it looks up dateView, which updateDateText writes to;
        // initListViews must run before the load because the response handler uses refreshLayout,
        // treeView and searchView.
        initViews();
        updateDateText();
        initListViews();
        post(refreshTask, 100);
    }

    /**
     * Days between today and selectedDate: 0 for today, -1 for yesterday, more negative for older
     * days.
     */
    private int dayOffset = 0;

    /**
     * Both counts are cleared before the reload so stale numbers are not shown; the tab is reset
     * to "all", a dialog is shown and loadLogList closes it in handFinish.
     */
    @Override
    public void onClick(View v) {
        failCount = 0;
        passCount = 0;
        if(v == preView){
            dayOffset--;
            // After stepping back there is a later day to return to, so next is re-enabled at full
            // opacity.
            selectedDate.add(Calendar.DATE, -1);

            nextView.setAlpha(1f);
            nextView.setEnabled(true);
        }else if (v == nextView) {
            dayOffset++;
            selectedDate.add(Calendar.DATE, 1);

            // Example: from yesterday (-1) pressing next gives 0, so enable is false and next dims
            // to 0.3 and is disabled.
            boolean enable = (dayOffset >= 0) ? false : true;
            nextView.setAlpha(enable ? 1f : 0.3f);
            nextView.setEnabled(enable);
        }
        updateDateText();
        // Selecting tab 0 fires onTabSelected only when another tab was current, which clears the
        // pass/fail filter before the new data arrives.
        tabLayout.getTabAt(0).select();
        showMyDialog();
        loadLogList();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    /**
     * Prefixes today or yesterday onto the date label, then rebuilds logDate and selectDate from
     * selectedDate; every path that changes the day must call this before loadLogList so the
     * request uses the new date.
     */
    private void updateDateText() {
        if(dayOffset == 0){
            dateView.setText("今天（" + DateUtil.formatTime(selectedDate.getTimeInMillis(), "yyyy年MM月dd日") + "）");
        }else if (dayOffset == -1){
            dateView.setText("昨天（" + DateUtil.formatTime(selectedDate.getTimeInMillis(), "yyyy年MM月dd日") + "）");
        }else {
            dateView.setText(DateUtil.formatTime(selectedDate.getTimeInMillis(), "yyyy年MM月dd日"));
        }
        logDate = DateUtil.formatTime(selectedDate.getTimeInMillis(), "yyyy年MM月dd日");
        selectDate = DateUtil.formatTime(DateUtil.parseToMillis(logDate.replace("昨天", "").replace("今天", "").replace("（", "").replace("）", ""), "yyyy年MM月dd日"), "yyyy-MM-dd");
    }

    /**
     * Builds the header, date bar and the three tabs, and wires the tab listener that drives
     * FailFilter.
     */
    private void initViews() {
        //Get View
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("巡检日志");

        preView = findViewById(R.id.preView);
        nextView = findViewById(R.id.nextView);
        dateView = (TextView) findViewById(R.id.dateView);
        initDateNavigation();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // Titles start at zero and are replaced by updateTabTitles once a load finishes.
        tabLayout.addTab(tabLayout.newTab().setText("全部0"));
        tabLayout.addTab(tabLayout.newTab().setText("无问题0"));
        tabLayout.addTab(tabLayout.newTab().setText("有问题0"));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        //listener
        preView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        // The screen opens on today, so there is no later day to step to yet.
        nextView.setEnabled(false);
        // Switching tabs first zeroes every counter on displayed and root nodes because
        // accumulateCounts adds into the totals instead of assigning them; FailFilter does not
        // reset on its own, and with an empty key its matches are the root nodes themselves, so
        // skipping this would double the totals on each switch.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                if(displayNodes != null){
                    for (InspectionNode node : displayNodes) {
                        resetCounts(node, 0);
                    }
                }

                if(rootNodes != null){
                    for (InspectionNode node : rootNodes) {
                        resetCounts(node, 0);
                    }
                }
                LogManager.debug("DBG点击Tab：" + tab.getText().toString());
                // Tab 0 passes an empty key, which keeps every root node unfiltered; failFilter is
                // null until the first successful load, so before that the tab only records
                // currentTab.
                if (tab.getPosition() == 0) {
                    if(failFilter == null)
                        return;
                    failFilter.filter("");
                } else if (1 == tab.getPosition()) {
                    // Key "false" keeps only items whose IsFail is false, and key "true" in the
                    // next branch keeps only failed items. FailFilter works from rootNodes, so its
                    // result replaces any list the name search produced.
                    onlyFailed = false;
                    if(failFilter == null)
                        return;
                    failFilter.filter(onlyFailed + "");
                } else if (2 == tab.getPosition()) {
                    onlyFailed = true;
                    if(failFilter == null)
                        return;
                    failFilter.filter(onlyFailed + "");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Sets up pull-to-refresh and the search box that feeds NameFilter.
     */
    private void initListViews() {
        searchView = (SearchView) findViewById(R.id.searchView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        refreshLayout = (RefreshViewContainer) findViewById(R.id.refreshLayout);
        treeView = (TreeView) findViewById(R.id.treeView);

        //初始化RefreshLayout
        refreshLayout.setMode(RefreshMode.NONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the log only while the "all" tab is current; on the
                // other tabs the callback does nothing.
                if(currentTab == 0){
                    loadLogList();
                }
            }
        });
        refreshLayout.setRefreshEnabled(true);

        //初始化SearchView
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String text) {
                // nameFilter is null until the first successful load, so typing before then
                // filters nothing.
                if (nameFilter != null)
                    nameFilter.filter(text);
            }
        });

        // 设置搜索框属性
        searchView.setSearchBackground(R.drawable.corner_10_white);
        searchView.setSearchElevation(App.getInstance().getScreenDensity() * 2);

        // Sizes are dp values multiplied by screen density; at density 3 the padding is 15 px, the
        // first argument 108 px, the third 24 px and the last 30 px.
        int padding = (int) (5 * App.getInstance().getScreenDensity());
        searchView.setContentLayout(
                (int) (36 * App.getInstance().getScreenDensity()),
                padding,
                (int) (8 * App.getInstance().getScreenDensity()),
                padding,
                padding * 2);
    }

    /**
     * "All" is the sum of the other two; with 3 failed and 5 passed inspections the tabs read 全部
     * 8, 无问题 5 and 有问题 3.
     */
    private void updateTabTitles() {
        tabLayout.getTabAt(0).setText("全部 " + (failCount + passCount));
        tabLayout.getTabAt(1).setText("无问题 " + passCount);
        tabLayout.getTabAt(2).setText("有问题 " + failCount);
    }

    /**
     * Requests the tree for logDate using the session parameters plus qsc=1; the handler fills
     * rootNodes, rebuilds both filters and refreshes the tab counts.
     */
    private void loadLogList() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.putValue("qsc", 1);
        params.put("logDate", logDate);
        HttpUtil.request(QSCInspectionLogActivity.this, "Inspection/GetInspectionLogList", params, new ListResponseHandler<InspectionNode>(InspectionNode.class, false, false) {

            @Override
            protected void handFinish() {
                // Stops the pull-to-refresh spinner and closes the dialog opened by onClick or
                // onDateChanged.
                refreshLayout.refreshComplete();
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Clearing rootNodes makes onFinish count zero for both tabs, so old numbers do
                // not stay on screen.
                rootNodes = null;
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry hides the error view and repeats the same request with the
                            // current logDate.
                            emptyView.setVisibility(View.GONE);
                            loadLogList();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                treeView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(List<InspectionNode> nodes) {
                rootNodes = nodes;
                // Both filters are rebuilt on every load so they point at the new list; the tree
                // adapter is created once and reused.
                nameFilter = new NameFilter(rootNodes);
                failFilter = new FailFilter(rootNodes);
                if (rootNodes.size() > 0) {
                    if (treeAdapter == null) {
                        treeAdapter = new InspectionTreeAdapter();
                        treeView.setAdapter(treeAdapter);
                    }
                    // Reapplies whatever is typed in the search box to the new data, so a reload
                    // keeps the user's search.
                    nameFilter.filter(searchView.getText());
                    treeView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showEmptyResult();
                    treeView.setVisibility(View.INVISIBLE);
                }

                updateTabTitles();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Counts are taken from the full rootNodes, not from the filtered display, so the
                // tab titles stay the same whatever search or tab is active.
                failCount = countAllByState(rootNodes, true);
                passCount = countAllByState(rootNodes, false);

                updateTabTitles();
            }
        });
    }

    // 统计节点及其直接子节点中 IsFail 等于指定值的巡检数量
    private int countByState(InspectionNode node, boolean isFail) {
        LogManager.debug("DBG:key=" + isFail);
        int count = 0;
        if (node.InspectionList != null && node.InspectionList.size() > 0) {
            for (QSCInspection item : node.InspectionList) {
                DebugLog.print("DBG", "DBG filter:item.IsFail=" + item.IsFail + "  ,key=" + isFail + "    item=" + JsonUtils.toJson(item));
                if (item.IsFail == isFail) {
                    DebugLog.print("DBG", "DBG filter 符合条件:item.IsFail=" + item.IsFail + "  ,key=" + isFail);
                    count++;
                }
            }
        }

        if (node.Children != null && node.Children.size() > 0) {
            for (InspectionNode child : node.Children) {
                if (child.InspectionList != null && child.InspectionList.size() > 0) {
                    for (int i = 0; i < child.InspectionList.size(); i++) {
                        if (child.InspectionList.get(i).IsFail == isFail)
                            count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Sums countByState over the given roots; a null or empty list gives 0.
     */
    private int countAllByState(List<InspectionNode> nodes, boolean isFail) {
        int count = 0;
        if (nodes != null && nodes.size() > 0) {
            for (InspectionNode node : nodes) {
                count += countByState(node, isFail);
            }
            DebugLog.print("DBG:", "key=" + isFail + ",,countTemp=" + count);
        }
        return count;
    }

    /**
     * Narrows rootNodes to nodes and inspections whose names contain the search text, recounts
     * totals on the result and publishes it to displayNodes.
     */
    private class NameFilter extends Filter {
        private List<InspectionNode> matches = new ArrayList<InspectionNode>();
        private List<InspectionNode> src;

        public NameFilter(List<InspectionNode> src) {
            this.src = src;
        }

        protected FilterResults performFiltering(CharSequence key) {
            FilterResults results = new FilterResults();
            // matches is one list reused across calls, so building it is guarded against
            // overlapping filter runs.
            synchronized(this) {
                matches.clear();
                if (null != src && !src.isEmpty()) {
                    // With empty text the root nodes themselves are kept, not copies, so the
                    // counts below are written into rootNodes.
                    if (TextUtils.isEmpty(key)) {
                        matches.addAll(src);
                    } else {
                        for (InspectionNode node : src) {
                            node = filterNodeByName(node, key);
                            if (node != null)
                                matches.add(node);
                        }
                    }
                }

                int level = 0;
                for (InspectionNode node : matches) {
                    // Counters are zeroed before accumulating because accumulateCounts adds
                    // children's totals into their parent.
                    resetCounts(node, 0);
                    level = Math.max(accumulateCounts(node, 0), level);
                }
                // level becomes the number of levels in the deepest match; a root with one child
                // and one grandchild gives 3.
                level++;

                // Trees deeper than 10 levels share about 100 dp of indent, using integer
                // division: 11 levels give 9 dp and 12 levels give 8 dp per level; shallower trees
                // use 10 dp per level.
                indentWidth = level > 10 ? DensityUtil.dip2px(getApplicationContext(), 100 / level) : DensityUtil.dip2px(getApplicationContext(), 10.0F);
                results.values = matches;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, which is why displayNodes is only changed here and not in
            // performFiltering.
            List<InspectionNode> list = (List<InspectionNode>) results.values;
            displayNodes.clear();
            if (list != null)
                displayNodes.addAll(list);
            if (treeAdapter != null)
                treeAdapter.notifyDataSetChanged();
            if (displayNodes.size() == 0) {
                emptyView.showSearchEmpty();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a pruned copy of src or null when nothing under it matches. A node whose name
     * contains the key keeps all its items and children unchanged; otherwise it keeps only the
     * items whose names contain the key and the pruned copies of matching children. Example: key
     * "A" on a node named "Region" with items "A1" and "B1" and no matching children gives a copy
     * holding only "A1".
     */
    private InspectionNode filterNodeByName(InspectionNode src, CharSequence key) {
        //符合条件的树节点
        InspectionNode node = null;
        if (TextUtils.isEmpty(key) || src.Name.contains(key)) {
            node = src.clone();
            if (src.InspectionList != null)
                node.InspectionList.addAll(src.InspectionList);
            if (src.Children != null)
                node.Children.addAll(src.Children);
        } else {
            if (src.InspectionList != null && src.InspectionList.size() > 0) {
                for (QSCInspection item : src.InspectionList) {
                    if (item.Name.contains(key)) {
                        // The clone is made only on the first match, so a node with no matching
                        // item or child stays null and is dropped by the caller.
                        if (node == null)
                            node = src.clone();
                        node.InspectionList.add(item);
                    }
                }
            }

            if (src.Children != null && src.Children.size() > 0) {
                for (InspectionNode child : src.Children) {
                    child = filterNodeByName(child, key);
                    if (child != null) {
                        if (node == null)
                            node = src.clone();
                        node.Children.add(child);
                    }
                }
            }
        }
        return node;
    }

    /**
     * Walks the subtree children-first: each child's AllInspection totals are added to the parent,
     * then the node's own count and complete count are added. An inspection is complete when
     * ResultPointItem is non-zero and equals PointsCount. Returns the depth of the deepest
     * descendant, counted from the level passed in. Example: a node with 2 items (1 complete) and
     * one child with 3 items (all complete) ends with own counts 2 and 1 and totals 5 and 4.
     */
    private int accumulateCounts(InspectionNode node, int level) {
        LogManager.debug("DBG:getLevel(" + node.Name + ",  parentLevel=" + level + ")");
        if (node != null) {
            int maxLevel = level;
            if (node.Children != null) {
                for (int i = 0; i < node.Children.size(); i++) {
                    if (node.Children.get(i) != null) {
                        maxLevel = Math.max(maxLevel, accumulateCounts(node.Children.get(i), level + 1));
                        node.AllInspectionCount += node.Children.get(i).AllInspectionCount;
                        node.AllInspectionCompleteCount += node.Children.get(i).AllInspectionCompleteCount;
                    }
                }
            }
            level = maxLevel;
            node.InspectionCount = node.InspectionList == null ? 0 : node.InspectionList.size();
            node.InspectionCompleteCount = 0;
            if (node.InspectionList != null) {
                for (int i = 0; i < node.InspectionList.size(); i++) {
                    QSCInspection inspection = node.InspectionList.get(i);
                    if (inspection.ResultPointItem != 0 && inspection.ResultPointItem == inspection.PointsCount) {
                        ++node.InspectionCompleteCount;
                    }
                }
            } else {
                // A null list is replaced with an empty one, so the item grid and click handlers
                // can read it without null checks.
                node.InspectionList = new ArrayList<>();
            }
            node.AllInspectionCount += node.InspectionCount;
            node.AllInspectionCompleteCount += node.InspectionCompleteCount;
        }
        return level;
    }

    // 筛选指定切复合条件的 有问题/无问题
    private InspectionNode filterNodeByFailState(InspectionNode src, CharSequence key) {
        LogManager.debug("DBG:key=" + key);
        //符合条件的树节点
        InspectionNode node = null;
        if (TextUtils.isEmpty(key)) {
            node = src.clone();
            if (src.InspectionList != null)
                node.InspectionList.addAll(src.InspectionList);
            if (src.Children != null)
                node.Children.addAll(src.Children);
        } else {
            if (src.InspectionList != null && src.InspectionList.size() > 0) {
                for (QSCInspection item : src.InspectionList) {
                    DebugLog.print("DBG", "DBG filter:item.IsFail=" + item.IsFail + "  ,key=" + key + "    item=" + JsonUtils.toJson(item));
                    if (String.valueOf(item.IsFail).contains(key)) {
                        DebugLog.print("DBG", "DBG filter 符合条件:item.IsFail=" + item.IsFail + "  ,key=" + key);
                        if (node == null)
                            node = src.clone();
                        node.InspectionList.add(item);
                    }
                }
            }

            if (src.Children != null && src.Children.size() > 0) {
                for (InspectionNode child : src.Children) {
                    // A kept child is filtered the same way, so it holds just its matching items
                    // and its kept children.
                    child = filterNodeByFailState(child, key);
                    if (child != null) {
                        if (node == null)
                            node = src.clone();
                        node.Children.add(child);
                    }
                }
            }
        }
        return node;
    }



    /**
     * Zeros the four counters on the node and on every descendant; this must run before
     * accumulateCounts, which only adds to them.
     */
    private void resetCounts(InspectionNode node, int level) {
        if (node != null) {
            if (node.Children != null) {
                for (int i = 0; i < node.Children.size(); i++) {
                    node.AllInspectionCount = 0;
                    node.AllInspectionCompleteCount = 0;
                    resetCounts(node.Children.get(i), level++);
                }
            }

            node.InspectionCount = 0;
            node.InspectionCompleteCount = 0;
            node.AllInspectionCount = 0;
            node.AllInspectionCompleteCount = 0;
        }
    }

    /**
     * Narrows rootNodes by failure state for the tabs. Unlike NameFilter it does not reset
     * counters itself; onTabSelected zeros them before calling filter.
     */
    private class FailFilter extends Filter {
        private List<InspectionNode> matches = new ArrayList<InspectionNode>();
        private List<InspectionNode> src;

        public FailFilter(List<InspectionNode> src) {
            this.src = src;
        }

        protected FilterResults performFiltering(CharSequence key) {
            FilterResults results = new FilterResults();
            synchronized(this) {
                matches.clear();
                if (null != src && !src.isEmpty()) {
                    if (TextUtils.isEmpty(key)) {
                        matches.addAll(src);
                    } else {
                        for (InspectionNode node : src) {
                            node = filterNodeByFailState(node, key);
                            if (node != null)
                                matches.add(node);
                        }
                    }
                }

                int level = 0;
                for (InspectionNode node : matches) {
                    level = Math.max(accumulateCounts(node, 0), level);
                }
                level++;

                // Same indent rule as NameFilter: more than 10 levels share about 100 dp,
                // otherwise each level gets 10 dp.
                indentWidth = level > 10 ? DensityUtil.dip2px(getApplicationContext(), 100 / level) : DensityUtil.dip2px(getApplicationContext(), 10.0F);
                results.values = matches;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<InspectionNode> list = (List<InspectionNode>) results.values;
            displayNodes.clear();
            if (list != null)
                displayNodes.addAll(list);
            if (treeAdapter != null)
                treeAdapter.notifyDataSetChanged();
            if (displayNodes.size() == 0) {
                emptyView.showSearchEmpty();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds displayNodes to the TreeView and binds each node row: indent, icon, name, totals, and
     * a toggleable grid of the node's inspections.
     */
    private class InspectionTreeAdapter extends TreeAdapter {

        @Override
        public TreeNode getRootNode(int position) {
            return displayNodes.get(position);
        }

        @Override
        public int getRootNodeCount() {
            return displayNodes.size();
        }

        @Override
        public int getNodeLayout(int nodeType) {
            return R.layout.inspection_item_inspection_log_layout;
        }

        /**
         * Indexed by Catgory minus one, so Catgory 1 to 4 pick these icons in order and any other
         * value shows no icon.
         */
        private final int[] iconResIds = new int[] {
                R.drawable.ic_node_org,
                R.drawable.ic_node_store,
                R.drawable.ic_node_department,
                R.drawable.ic_node_brand
        };

        @Override
        public boolean isExpanded(TreeNode node, int position, int level) {
            // Only the first root starts expanded; every other node opens collapsed.
            return level == 0 && position == 0;
        }

        @Override
        public void updateNodeView(final TreeNodeView nodeView, View convertView, TreeNode node, int level, int position, int offset) {
            // Only node type 0 is bound; getNodeLayout gives the same layout for every type.
            if (node.getNodeType() == 0) {
                View wrapView = convertView.findViewById(R.id.wrapView);
                // Spacer width is level times indentWidth; at level 2 with a 10 dp indent the row
                // is pushed in by 20 dp.
                wrapView.getLayoutParams().width = level * indentWidth;
                wrapView.setLayoutParams(wrapView.getLayoutParams());

                final InspectionNode data = (InspectionNode) node.getNodeData();
                final ImageView expandView = (ImageView) convertView.findViewById(R.id.expandView);
                expandView.setVisibility(node.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                expandView.setImageResource(nodeView.isExpanded() ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);

                View iconView = convertView.findViewById(R.id.iconView);
                TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
                TextView infoView = (TextView) convertView.findViewById(R.id.infoView);

                if (data.Catgory > 0 && data.Catgory <= iconResIds.length)
                    iconView.setBackgroundResource(iconResIds[data.Catgory - 1]);
                else
                    iconView.setBackgroundDrawable(null);

                nameView.setText(data.Name);
                // The info line uses subtree totals from accumulateCounts, while the progress text
                // below shows only this node's own items.
                infoView.setText("共有" + data.AllInspectionCount + "个检查类型，已检查" + data.AllInspectionCompleteCount + "个");
                TextView progressView = (TextView) convertView.findViewById(R.id.progressView);
                progressView.setText(data.InspectionCompleteCount + "/" + data.InspectionCount);

                final ImageView arrowView = (ImageView) convertView.findViewById(R.id.arrowView);
                // The grid's open state lives in data.Show, so it survives the row being recycled
                // and rebound.
                arrowView.setSelected(data.Show);
                progressView.setVisibility(data.InspectionCount > 0 ? View.VISIBLE : View.GONE);
                arrowView.setVisibility(data.InspectionCount > 0 ? View.VISIBLE : View.GONE);

                final GridView gridView = (GridView) convertView.findViewById(R.id.inspectionView);
                gridView.setLayout(1, 0, 0, 0);
                gridView.setVisibility(data.Show ? View.VISIBLE : View.GONE);

                // Recycled rows already carry an adapter, which is given the new node's list
                // instead of creating a new one.
                InspectionItemAdapter adapter = (InspectionItemAdapter) gridView.getAdapter();
                if (adapter == null)
                    gridView.setAdapter(new InspectionItemAdapter(getApplicationContext(), data.InspectionList));
                else
                    adapter.refreshData(data.InspectionList);
                // Listeners are set on every bind because they capture this row's data; a recycled
                // row would otherwise open the previous node's inspection.
                gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(GridView parent, View view, int position) {
                        QSCInspection item = data.InspectionList.get(position);
                        openInspection(item);
                    }
                });

                arrowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.Show = !data.Show;
                        arrowView.setSelected(data.Show);
                        gridView.setVisibility(data.Show ? View.VISIBLE : View.GONE);
                    }
                });

                nodeView.setExpandListener(new TreeNodeView.OnExpandChangeListener() {
                    @Override
                    public void onExpandChanged(TreeNodeView nodeView, boolean expanded) {
                        expandView.setImageResource(expanded ? R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
                    }
                });
            }
        }
    }

    /**
     * Binds one inspection row: plan tag, store tag, frequency marker, progress text, pass/fail
     * icon and copy marker.
     */
    class InspectionItemAdapter extends BaseListAdapter {
        public InspectionItemAdapter(Context context, List<QSCInspection> elements) {
            super(context, elements, R.layout.inspection_item_inspection_logsub_layout);
        }

        @Override
        public void bindData(ViewHolder holder, Object element, int position) {
            fillItemView(holder, (QSCInspection) element, position);
        }

        public void fillItemView(ViewHolder holder, QSCInspection inspection, int position) {
            holder.setText2(R.id.nameView, inspection.Name);
            View iconView = holder.findView(R.id.iconView);
            View frequencyView = holder.findView(R.id.frequencyView);
            View storeTagView = holder.findView(R.id.storeTagView);
            TextView no_set = (TextView) holder.findView(R.id.no_set);
            // This tag marks the same FreedomOrPlan 2 with PlanType 1 case that openInspection
            // sends to the multi-store screen.
            if (inspection.FreedomOrPlan == 2 && inspection.PlanType == 1) {
                no_set.setVisibility(View.VISIBLE);
            } else {
                no_set.setVisibility(View.GONE);
            }
            TextView progressView = (TextView) holder.findView(R.id.progressView);
            View copyView = holder.findView(R.id.copyView);
            holder.findView(R.id.percentLayout);

            storeTagView.setVisibility(inspection.Type == 1 ? View.VISIBLE : View.GONE);

            frequencyView.setVisibility(View.VISIBLE);
            if (inspection.Frequency == 1)
                frequencyView.setBackgroundResource(R.drawable.core_ic_day);
            else if (inspection.Frequency == 2)
                frequencyView.setBackgroundResource(R.drawable.core_ic_month);
            else//侧边显示是日检还是月检的蓝色条，用View.INVISIBLE导致占位
                frequencyView.setVisibility(View.GONE);

            // Points reached over total points, appended after the status word, e.g. "进行中3/10".
            String temp = inspection.ResultPointItem + "/" + inspection.PointsCount;
            TextView tv_percent = (TextView) holder.findView(R.id.tv_percent);
            TextView percentView = (TextView) holder.findView(R.id.percentView);
            tv_percent.setVisibility(View.GONE);
            percentView.setVisibility(View.GONE);

            // Status comes from BeginCount against ItemCount: 0 or less is not started, more than
            // 0 but under ItemCount is in progress, otherwise done. Example: BeginCount 2 and
            // ItemCount 5 gives in progress.
            if (inspection.BeginCount <= 0) {
                //未开始巡检
                progressView.setText("未开始" + temp);
            } else if (inspection.BeginCount < inspection.ItemCount) {
                //进行中
                progressView.setText("进行中" + temp);
            } else {
                //已完成
                progressView.setText("已完成" + temp);
            }

            iconView.setBackgroundResource(inspection.IsFail ? R.drawable.inspection_item_log_fail : R.drawable.inspection_item_log_ok);
            // UserStatus is read as text, and the copy marker shows when it contains "99".
            copyView.setVisibility(inspection.UserStatus.contains("99") ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Multi-store plans open the multi-store screen only when UserStatus contains "4", otherwise
     * the tap does nothing; every other inspection opens its calendar report for the selected day,
     * unless it has not been started.
     */
    private void openInspection(QSCInspection item) {
        if (item.FreedomOrPlan == 2 && item.PlanType == 1) {
            //多店计划
            if (item.UserStatus.contains("4")) {
                Intent intent = new Intent(mContext, QSCInspectionByMultiStoreActivity.class);
                intent.putExtra("userStatus", item.UserStatus);
                intent.putExtra("inspectionId", item.Id);
                intent.putExtra("storeId", item.TenantId);
                intent.putExtra("ScoreType", item.ScoreType);
                intent.putExtra("frequency", item.Frequency + "");
                intent.putExtra("FreedomOrPlan", item.FreedomOrPlan);
                intent.putExtra("inspectionName", item.Name);
                jumpToActivityForResult(intent, 9);
            }
        } else {
            if (item.BeginCount <= 0) {
                // Type 2 gets the inspection wording and every other type the store-visit wording.
                ToastUtil.show(item.Type == 2 ? "暂无巡检报告" : "暂无巡店报告");
                return;
            }
            Intent intent = new Intent(mContext, InspectionCalendarActivity.class);
            intent.putExtra("inspectionId", item.Id);
            intent.putExtra("ScoreType", item.ScoreType);
            intent.putExtra("qsc", 1);
            // selectDate is rebuilt from logDate here so the report screen opens on the day
            // currently shown.
            selectDate = DateUtil.formatTime(DateUtil.parseToMillis(logDate.replace("昨天", "").replace("今天", "").replace("（", "").replace("）", ""), "yyyy年MM月dd日"), "yyyy-MM-dd");
            intent.putExtra("selectDate", selectDate);
            // Only Type 2 inspections pass their tenant as the target tenant.
            if (item.Type == 2) {
                intent.putExtra("targetTenantId", item.TenantId);
            }
            jumpToActivity(intent);
        }
    }

    /**
     * Builds the calendar once and makes the date label toggle it.
     */
    private void initDateNavigation() {
        selectDate = DateUtil.formatTime(DateUtil.parseToMillis(logDate.replace("昨天", "").replace("今天", "").replace("（", "").replace("）", ""), "yyyy年MM月dd日"), "yyyy-MM-dd");
        initCalendarView();
        // 点击日期栏 显示/隐藏日历
        if (dateView != null) dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarLayout != null) {

                    // selectDate is refreshed before showing the calendar so the painter marks the
                    // day currently on screen.
                    selectDate = DateUtil.formatTime(DateUtil.parseToMillis(logDate.replace("昨天", "").replace("今天", "").replace("（", "").replace("）", ""), "yyyy年MM月dd日"), "yyyy-MM-dd");
                    calendarLayout.setVisibility(calendarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

    }

    /**
     * Sets up the month calendar: hidden at start, previous/next month buttons, a month title and
     * day clicks that jump to a date.
     */
    public void initCalendarView() {
        ImageView lastButton = (ImageView) findViewById(R.id.lastLayout);
        final TextView todayText = (TextView) findViewById(R.id.todayView);
        ImageView nextButton = (ImageView) findViewById(R.id.nextLayout);
        calendarLayout = (LinearLayout) findViewById(R.id.calendarLayout);
        View contentLayout = findViewById(R.id.calendarContentLayout);
        final CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView);

        calendarLayout.setVisibility(View.GONE);

        contentLayout.setBackgroundDrawable(new BubbleDrawable2(Color.WHITE, 12 * App.getInstance().getScreenDensity(), 4 * App.getInstance().getScreenDensity(), 0f));

        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.animateToPrevious();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarView.animateToNext();
            }
        });

        long ts = TimeManager.getInstance().getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);

        // The title starts on the server's current month and is updated in onMonthShow as the user
        // pages.
        todayText.setText(DateUtil.formatTime(ts, "yyyy年MM月"));

        calendarView.setDrawListener(new CalendarDayPainter(
                getApplicationContext(),
                getResources().getColor(getCustomTheme().getColorId())) {
            @Override
            public String getSelectDayString() {
                // Read on each call, so the marked day follows the field after every date change.
                return selectDate;
            }
        });
        calendarView.setCalendarListener(new CalendarView.CalendarListener() {
            @Override
            public boolean onDayClick(Calendar calendar, boolean currentMonth) {
                long ts = calendar.getTimeInMillis();
                // Only days of the shown month act; a tap on a day from a neighbouring month
                // returns true and leaves the date unchanged.
                if (currentMonth) {
                    // Days after the current server time are refused with a toast, so today is the
                    // latest day that can be chosen.
                    if (ts > TimeManager.getInstance().getServerTime()) {
                        ToastUtil.show("不能查看今天以后的巡检日志");
                        return false;
                    }

                    // This local shadows the field; onDateChanged updates the field through
                    // updateDateText.
                    String selectDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                    LogManager.debug("DBG:selectDate=" + selectDate);
                    calendarLayout.setVisibility(View.GONE);
                    onDateChanged(selectDate);
                }
                return true;
            }

            @Override
            public boolean onDayLongClick(Calendar calendar, boolean currentMonth) {
                return false;
            }

            @Override
            public void onMonthShow(Calendar calendar) {
                todayText.setText(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy年MM月"));
            }
        });
    }

    /**
     * Rebuilds selectedDate as today plus dayOffset, so dayOffset must use onClick's convention
     * where past days are negative; then refreshes the date text, resets the tab and reloads like
     * onClick.
     */
    private void onDateChanged(String date) {
        failCount = 0;
        passCount = 0;
        // 计算所选日期与今天相差的天数
        dayOffset = DateUtil2.daysBetween(DateUtil2.parseDate(DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"), "yyyy-MM-dd"), DateUtil2.parseDate(date, "yyyy-MM-dd"));
        LogManager.debug("DBG:相差天数=" + dayOffset);

        selectedDate.setTimeInMillis(todayCalendar.getTimeInMillis());
        selectedDate.add(Calendar.DATE, dayOffset);

        // Example: three days back (-3) enables next at full opacity; today (0) disables it and
        // dims it to 0.3; a positive offset leaves it enabled.
        boolean enable = (dayOffset >= 0) ? false : true;

        if (dayOffset <= 0) {
            nextView.setAlpha(enable ? 1f : 0.3f);
            nextView.setEnabled(enable);
        } else {
            nextView.setAlpha(1f);
            nextView.setEnabled(true);
        }
        updateDateText();
        tabLayout.getTabAt(0).select();
        showMyDialog();
        loadLogList();
    }
}

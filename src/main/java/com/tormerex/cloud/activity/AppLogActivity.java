/*
 * Shows the app's in-memory log lines in a searchable list and keeps it live. initViews copies
 * LogManager's current logs into a shared list and wraps it in LogFilter for keyword search. It
 * also registers a listener that appends new lines as they arrive; onDestroy removes that
 * listener. The clear button empties the shared list and reruns the filter with the current
 * keyword. Access to the shared list is serialized on the LogFilter instance, which LogFilter
 * itself locks as this.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.AppLog;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * app日志
 */
public class AppLogActivity extends BaseActivity {

    private SearchView searchView;
    private ListView listView;

    private List<AppLog> logs = new ArrayList<>();
    private BaseListAdapter logAdapter;
    private String keyword;
    private LogFilter logFilter;
    /**
     * Prefix format for each line's time; the trailing spaces separate it from the text.
     */
    private String timeFormat = "MM-dd HH:mm:ss.SSS   ";

    private void initViews() {
        logs.addAll(LogManager.getLogs());
        getHeadBar().setTitleText("应用日志");
        getHeadBar().setRightText("清除");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the same monitor as performFiltering and onLog, so clearing cannot
                // interleave with a filter pass or an append.
                synchronized (logFilter) {
                    logs.clear();
                }
                logFilter.filter(keyword);
            }
        });
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("搜索日志");
        listView = (ListView) findViewById(R.id.listView);

        logFilter = new LogFilter(logs);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // The keyword is kept so the clear button and onLog reuse it.
                AppLogActivity.this.keyword = keyword;
                logFilter.filter(keyword);
            }
        });
        logAdapter = new BaseListAdapter(mContext, logs, R.layout.item_applog_layout) {

            public void bindView(ViewHolder holder, final AppLog log, int position) {
                final TextView contentView = (TextView) holder.findView(R.id.contentView);
                // The formatted time and the 80-character preview are cached on the AppLog, so
                // each is built once however often the row is rebound.
                if (TextUtils.isEmpty(log.timeText)) {
                    log.timeText = DateUtil.formatTime(log.time, timeFormat);
                }
                // A collapsed line longer than 80 characters shows only its start; e.g. a
                // 120-character line shows characters 0 to 79 on one line until tapped.
                if (!log.expand && log.text.length() > 80) {
                    if (TextUtils.isEmpty(log.shortText)) {
                        log.shortText = log.text.substring(0, 80);
                    }
                    contentView.setText(log.timeText + log.shortText);
                } else {
                    contentView.setText(log.timeText + log.text);
                }
                contentView.setSingleLine(!log.expand);
                contentView.setTextIsSelectable(log.expand);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping flips expand and redraws the row in place. Expanded shows the
                        // full text on several lines; collapsed goes back to the preview.
                        log.expand = !log.expand;
                        if (!log.expand && log.text.length() > 80) {
                            contentView.setText(log.timeText + log.shortText);
                        } else {
                            contentView.setText(log.timeText + log.text);
                        }
                        contentView.setSingleLine(!log.expand);
                    }
                });
            }

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindView(holder, (AppLog) item, position);
            }
        };
        listView.setAdapter(logAdapter);
        // Jumps to the end of the list so the newest lines are visible.
        listView.setSelection(Integer.MAX_VALUE);
        LogManager.setListener(new LogManager.LogListener() {
            @Override
            public void onLog(AppLog log) {
                synchronized (logFilter) {
                    // Every new line goes into the full list. With a keyword set, a matching line
                    // is also added to the adapter's list, so it shows without refiltering.
                    logs.add(log);
                    if (!TextUtils.isEmpty(keyword) && log.text.contains(keyword)) {
                        logAdapter.getList().add(log);
                    }
                    logAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        LogManager.setListener(null);
        super.onDestroy();
    }

    /**
     * 日志过滤器
     */
    private class LogFilter extends Filter {
        private List<AppLog> logs;

        public LogFilter(List<AppLog> logs) {
            this.logs = logs;
        }

        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            List<AppLog> filtrList = new ArrayList<>();
            FilterResults filterResult = new FilterResults();
            filterResult.values = filtrList; // an emptied log shows as no lines under a keyword too
            if (TextUtils.isEmpty(keyword)) {
                // this is the same object the activity locks as logFilter, so the scan sees a
                // stable list.
                synchronized (this) {
                    if (logs != null) {
                        filterResult.values = logs;
                    }
                }
            } else {
                synchronized (this) {
                    filtrList.clear();
                    if (logs == null || logs.isEmpty()) {
                        return filterResult;
                    }
                    for (AppLog customer : logs) {
                        if (customer.text.contains(keyword.toString())) {
                            filtrList.add(customer);
                        }
                    }
                    filterResult.values = filtrList;
                }
            }
            return filterResult;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Hands the chosen list to the adapter and scrolls to its end.
            List<AppLog> filtrList = (List<AppLog>) results.values;
            if (filtrList != null) {
                logAdapter.refreshData(filtrList);
                listView.setSelection(Integer.MAX_VALUE);
            }
        }
    }
}

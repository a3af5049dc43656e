/*
 * Runs a keyword search over the user's sent work logs by giving SearchActivity2 a search proxy.
 * The proxy requests mWorkLog/GetMyWorkLogMonths with the keyword, takes MyLogList from each
 * WorkLogResult, and binds each Worklog into a fixed item layout with the keyword highlighted.
 * Every loaded page is also broadcast inside the app package with a has-more flag. A receiver
 * registered in onCreate starts another load when a next-page broadcast arrives. Tapping an item
 * opens WorklogPagerActivity with a copy of the current list, the tapped position and the
 * container's has-more state.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.worklog.WorkLogResult;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.RefreshRequest;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;
import java.util.Map;

/**
 * 描述: 我发出的 搜索
 */
public class MySendWorklogSearchActivity extends SearchActivity2<Worklog> {

    // 主题色
    int themeColor;

    @Override
    protected SearchProxy<Worklog> createSearchProxy() {
        return new SearchProxy<Worklog>(this) {

            @Override
            protected Class<Worklog> getItemClass() {
                return Worklog.class;
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                bindWorklogItem(holder, (Worklog) item, position);
            }

            @Override
            protected ViewTypeProvider<Worklog> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<Worklog>(R.layout.worklog_item_send_worklog_layout);
            }

            @Override
            protected RefreshRequest<Worklog> initRefreshRequest() {
                // Each request adds the current searchKeyword after the base parameters, so every
                // page, including later ones, is filtered by the same keyword; parseResult then
                // unwraps MyLogList as the page's items.
                return new ConvertRequest<WorkLogResult, Worklog>(this, "mWorkLog/GetMyWorkLogMonths", WorkLogResult.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("keyword", searchKeyword);
                    }

                    @Override
                    protected ArrayList<Worklog> parseResult(WorkLogResult list) {
                        return list.MyLogList;
                    }
                };
            }

            // Fills one row from a Worklog: type icon, unread red-dot count, retroactive marker,
            // two dates, highlighted content and read marker; bindItemData calls it for each
            // position.
            protected void bindWorklogItem(ViewHolder holder, Worklog item, int position) {
                View typeView = holder.findView(R.id.typeView);
                View stateView = holder.findView(R.id.stateView);
                TextView timeView = (TextView) holder.findView(R.id.timeView);
                TextView timeView2 = (TextView) holder.findView(R.id.timeView2);
                TextView contentView = (TextView) holder.findView(R.id.contentView);
                TextView countView = (TextView) holder.findView(R.id.countView);
                View readView = holder.findView(R.id.readView);

                // 设置类型的图片
                if (item.Type == 0) {
                    typeView.setBackgroundResource(R.drawable.core_ic_day);
                } else if (item.Type == 1) {
                    typeView.setBackgroundResource(R.drawable.core_ic_week);
                } else if (item.Type == 2) {
                    typeView.setBackgroundResource(R.drawable.core_ic_month);
                }
                // A Type other than 0, 1 or 2 leaves typeView's background unchanged. The unread
                // count comes from the local red-dot store, keyed by the group id string, kind 1
                // and this log's Id; a missing result or a zero count hides the badge.
                RedDotResult redResult = RedDotDBHelper.getInstance().getResult("P100170000",
                        1, item.Id);
                if (redResult != null && redResult.getUnreadChildCount() > 0) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(redResult.getUnreadChildCount() + "");
                } else {
                    countView.setVisibility(View.GONE);
                }

                stateView.setVisibility(item.IsRetroactive == 1 ? View.VISIBLE : View.GONE); // 是否补发
                // Both timestamps arrive as yyyy-MM-dd HH:mm:ss strings; the log date is cut to
                // month and day, while the creation time keeps hours and minutes.
                timeView.setText(DateUtil.convertDateFormat(item.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
                timeView2.setText(DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));  // 创建时间

                // 判断是否包含关键字, 进行高亮
                CharSequence text = null;
                // Only the first match is colored, because indexOf returns the earliest position;
                // the span ends at start plus the keyword length, which stays inside the text
                // since contains has just confirmed the match. Empty content skips the span and is
                // shown as is.
                if (!TextUtils.isEmpty(item.WorkContent) && item.WorkContent.contains(searchKeyword)) {
                    SpannableString spannableString = new SpannableString(item.WorkContent);
                    int start = item.WorkContent.indexOf(searchKeyword);
                    spannableString.setSpan(new ForegroundColorSpan(themeColor),
                            start, start + searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text = spannableString;
                }else{
                    text = item.WorkContent;
                }

                contentView.setText(text);
                // Status 1 shows the read marker; any other value hides it.
                readView.setVisibility(item.Status == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected boolean onLoadResult(int what, ArrayList list, ArrayList saveList) {
                // A page counts as full when it holds at least getRowCounts items, and a full page
                // is taken to mean more remain. For example, with a row count of 20, a 20-item
                // page gives true and a 13-item page gives false.
                boolean hasMore = saveList.size() >= getRowCounts();
                // 广播本页加载到的数据
                Intent intent = new Intent("com.tormerex.dudu.action.ReceiveNextPageWorklog");
                // setPackage limits delivery of the broadcast to receivers in this app.
                intent.setPackage(getPackageName());
                intent.putExtra("worklogs", saveList);
                intent.putExtra("hasMore", hasMore); // 是否还有下一页
                sendBroadcast(intent);
                return super.onLoadResult(what, list, saveList);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and used by bindWorklogItem as the highlight span color.
        themeColor = getResources().getColor(R.color.defaultGreen);

        // 注册加载下一页的接收广播
        registerReceiver(refreshReceiver, new IntentFilter("com.tormerex.dudu.action.GetNextPageSearchWorklog"));

        // 设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Copies getList() into a new ArrayList so the intent carries its own list,
                    // and passes along whether the refresh container reports further pages.
                    ArrayList<Worklog> lists = new ArrayList<Worklog>(getList());
                    Intent intent = new Intent(mContext, WorklogPagerActivity.class);
                    intent.putExtra("worklogs", lists);
                    intent.putExtra("position", position);
                    intent.putExtra("isSend", true);
                    intent.putExtra("hasMore", ((RefreshListContainer) refreshLayout).hasMore());
                    mContext.jumpToActivity(intent);
            }
        });
    }

    // 接收加载下一页的广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the registered filter matches only this one,
            // then starts a load on the list page.
            if ("com.tormerex.dudu.action.GetNextPageSearchWorklog".equals(intent.getAction())) {
                ((ListPage) getRefreshProxy()).startLoading();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the registration in onCreate; a receiver
        // left registered would hold on to this destroyed activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

}

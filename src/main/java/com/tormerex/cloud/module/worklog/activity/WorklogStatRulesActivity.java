/*
 * Lists the worklog statistics rules in a refreshable list. The rules are fetched from
 * "mWorklog/GetLogRules" using the server's current date. createListHelper builds an anonymous
 * ListPage that supplies the layout config, the row binding and the request, and
 * createRefreshProxy hands that ListPage to the base activity. Tapping a row opens
 * WorklogStatUsersActivity for that rule, and the header button opens WorklogStatRuleInfoActivity
 * to add a rule. When either screen returns RESULT_OK, the list reloads, and the add button is
 * shown only while fewer than six rules are loaded.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.worklog.StatRuleInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.Map;

/**
 * 统计规则界面
 * @see com.tormerex.cloud.module.worklog.activity.WorklogStatUsersActivity
 */
public class WorklogStatRulesActivity extends RefreshListActivity {
    
    protected ListPage<StatRuleInfo> createListHelper() {
        // ListPage is used as a raw type, so items reach bindItemData as Object and are cast back
        // to StatRuleInfo there.
        return new ListPage(mContext) {
            
            protected RefreshListConfig createPageConfig() {
                // Passes StatRuleInfo.class as the item type together with the activity layout,
                // refresh container, view stub and empty-state layout ids.
                return new RefreshListConfig(RefreshMode.TOP, null, StatRuleInfo.class, R.layout.worklog_activity_stat_rules_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }
            
            // Copies four StatRuleInfo string fields straight into the row's text views with no
            // formatting.
            protected void bindRuleItem(ViewHolder holder, StatRuleInfo report, int position) {
                TextView nameTv = (TextView) holder.findView(R.id.nameView);
                TextView userTv = (TextView) holder.findView(R.id.userView);
                TextView timeTv = (TextView) holder.findView(R.id.timeView);
                TextView infoTv = (TextView) holder.findView(R.id.infoView);
                
                nameTv.setText(report.LogTypeName);
                userTv.setText(report.AttentionUsers);
                timeTv.setText(report.RuleTimes);
                infoTv.setText(report.Summary);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                // Items are StatRuleInfo because the request below parses that class.
                bindRuleItem(holder, (StatRuleInfo)item, position);
            }

            @Override
            protected ViewTypeProvider<StatRuleInfo> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<StatRuleInfo>(R.layout.worklog_item_stat_rule_layout);
            }
            
            @Override
            protected RefreshConfig initRefreshConfig() {
                // Builds a new config object on every call instead of caching one.
                return createPageConfig();
            }
            
            @Override
            protected PageRequest2<StatRuleInfo> initRefreshRequest() {
                // The request adds a day parameter after the base parameters, so the server
                // evaluates rules for the server's date rather than the device's.
                return new ListRequest<StatRuleInfo>(this, "mWorklog/GetLogRules", StatRuleInfo.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Uses TimeManager's server time so that a device with a wrong clock still
                        // asks for the right day.
                        params.put("day", DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"));
                    }
                };
            }
            
            @Override
            protected boolean onLoadResult(int loadType, ArrayList result, ArrayList list) {
                // Reads the size of the list argument, not result: with 5 rules the add button is
                // visible, with 6 it is hidden.
                WorklogStatRulesActivity.this.getHeadBar().setRightVisible(list.size() < 6);
                return super.onLoadResult(loadType, result, list);
            }
            
        };
    }
    
    @Override
    protected RefreshProxy createRefreshProxy() {
        // Every call builds a fresh ListPage through createListHelper.
        return createListHelper();
    }
    
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from opening a rule's detail screen, 101 from the add button; both reload
        // the list on RESULT_OK.
        if (requestCode == 100 || requestCode == 101) {
            if (resultCode == RESULT_OK) {
                startRefreshing();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("统计");
        getHeadBar().setRightText("新增规则");
        getHeadBar().setRightListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                jumpToActivityForResult(WorklogStatRuleInfoActivity.class, 101);
            }
        });
        // Removes the divider between rows.
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into getList().
                StatRuleInfo item = (StatRuleInfo) getList().get(position);
                Intent intent = new Intent(mContext, WorklogStatUsersActivity.class);
                // StatRuleInfo is passed as an extra, and WorklogStatUsersActivity reads it back
                // with getSerializableExtra.
                intent.putExtra("ruleInfo", item);
                jumpToActivityForResult(intent, 100);
            }
        });
        // First load, run after the header and the list listeners are set up.
        startRefreshing();
    }
    
}

/*
 * Lists the current user's leave types with their remaining balances and opens the rule page for
 * the tapped one. The activity's refresh proxy is an anonymous ListPage built in
 * createHolidayList. That page loads MyHoliday rows from "Personnel/getMyLeftHoliday", binds each
 * row into personnel_item_holiday_layout, and colours each dot from the CustomTheme constants in
 * rotation. onCreate then reaches the page's list view to attach the click handler and starts the
 * first refresh.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.personnel.MyHoliday;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.DotView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.io.Serializable;

public class MyLeftHolidayActivity extends RefreshListActivity {

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("我的假期余休");
        getHeadBar().applyCustomTheme(getCustomTheme());
        ((ListPage) getRefreshProxy()).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MyHolidayRuleActivity.class);
                // The clicked position indexes getList(), and the whole MyHoliday is passed as a
                // Serializable so MyHolidayRuleActivity can read it back under the same "holiday"
                // key.
                intent.putExtra("holiday", (Serializable) getList().get(position));
                jumpToActivity(intent);
            }
        });
        // Loading starts only after the click listener is in place.
        startRefreshing();
    }

    protected ListPage<MyHoliday> createHolidayList() {
        return new ListPage(this) {

            // Sets up top-only refresh, parses rows as MyHoliday, and names the shared empty-list
            // layout; initRefreshConfig returns this config.
            protected RefreshListConfig createRefreshConfig() {
                return new RefreshListConfig(RefreshMode.TOP, null, MyHoliday.class, R.layout.view_include_empty_layout);
            }

            protected void bindHoliday(ViewHolder vh, MyHoliday holiday, int position) {
                DotView dotView = (DotView) vh.findView(R.id.dotView);
                TextView nameView = (TextView) vh.findView(R.id.nameView);
                TextView unitView = (TextView) vh.findView(R.id.unitView);
                TextView typeView = (TextView) vh.findView(R.id.typeView);
                TextView ruleView = (TextView) vh.findView(R.id.ruleView);
                // The header line reads as the name followed by the remaining amount and unit in
                // brackets, built from the same fields as the rule page's balance line.
                nameView.setText(holiday.Name + "(剩余" + holiday.LeftTime + holiday.Unit + ")");
                unitView.setText("请假单位：按" + holiday.Unit + "请假");
                typeView.setText("时长方式：" + holiday.Calculation);
                ruleView.setText("余休规则：" + holiday.LeftRule);
                // The colour cycles through every CustomTheme constant by position: position 0
                // takes the first constant, and the position equal to the number of constants
                // wraps back to it.
                dotView.setColor(MyLeftHolidayActivity.this.getResources().getColor(themes[position % themes.length].getColorId()));
            }

            @Override
            protected void bindItemData(ViewHolder vh, Object item, int position) {
                bindHoliday(vh, (MyHoliday) item, position);
            }

            @Override
            protected ViewTypeProvider<MyHoliday> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<MyHoliday>(R.layout.personnel_item_holiday_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<MyHoliday> initRefreshRequest() {
                // The whole list comes from this single request, and each record is parsed into a
                // MyHoliday.
                return new ListRequest<MyHoliday>(this, "Personnel/getMyLeftHoliday", MyHoliday.class);
            }

            // This field is read only at bind time, after the anonymous instance has been
            // constructed, so its initializer has run even though it is declared after the
            // methods.
            CustomTheme[] themes = CustomTheme.values();
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createHolidayList();
    }
}

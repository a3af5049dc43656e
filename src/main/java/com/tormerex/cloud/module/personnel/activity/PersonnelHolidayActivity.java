/*
 * Lists holiday types from Personnel/GetHolidayManageList in a paged, pull-to-refresh list. Each
 * row shows the leave unit, how duration is counted, the remaining-leave rule, and a coloured dot.
 * Tapping a row opens HolidayRuleActivity with the selected Holiday and operate=true. The head
 * bar's right button opens HolidayListActivity. The first load starts in onCreate, after the click
 * listener is set.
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
import com.tormerex.cloud.bean.personnel.Holiday;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.PagedRequest;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.DotView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.io.Serializable;

/**
 * 功能：休假列表界面
 */
public class PersonnelHolidayActivity extends RefreshListActivity {
    
	private ListPage<Holiday> createHolidayRefreshProxy()
	{
		return new ListPage<Holiday>(this)
		{
			/**
			 * 点颜色表
			 */
			CustomTheme[] themes = CustomTheme.values();
			
			/**
			   * 列表样式
			   */
			 protected RefreshListConfig createListConfig()
			 {
				 // Unlike the entry list, no page layout or view ids are given, only the class and
				 // the empty layout.
				 return new RefreshListConfig(RefreshMode.BOTH, null, Holiday.class, R.layout.view_include_empty_layout);
			 }
			 
			 /**
			  * 设置item
			  */
			 protected void bindHoliday(ViewHolder holder, Holiday item, int position)
	         {
	        	 DotView dotView = (DotView)holder.findView(R.id.dotView);
	        	 TextView nameView = (TextView)holder.findView(R.id.nameView);
	        	 TextView unitView = (TextView)holder.findView(R.id.unitView);
	        	 TextView typeView = (TextView)holder.findView(R.id.typeView);
	        	 TextView ruleView = (TextView)holder.findView(R.id.ruleView);
	        	 nameView.setText(item.Name);
	        	 // Unit 0 means by day; any other value is treated as by hour.
	        	 unitView.setText("请假单位："+(item.Unit == 0 ?"按天请假":"按小时请假"));
	        	 // HolidayType 0 counts working days; any other value counts natural days.
	        	 typeView.setText("时长方式："+(item.HolidayType == 0 ?"按工作日计算":"按自然日计算"));
	        	 ruleView.setText("余休规则："+item.LeftRule);
	        	 // Colours cycle by row position: if the enum had five values, row 7 would use
	        	 // index 7 % 5 = 2 and row 10 would use index 0.
	        	 dotView.setColor(PersonnelHolidayActivity.this.getResources().getColor(themes[position%themes.length].getColorId()));
	         }
			
			@Override
			protected com.tormerex.cloud.refresh.RefreshConfig initRefreshConfig() {
				return createListConfig();
			}
			
			@Override
			protected void bindItemData(ViewHolder holder, Holiday item, int position) {
				bindHoliday(holder, item, position);
			}
			
			@Override
			protected ViewTypeProvider<Holiday> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Holiday>(R.layout.personnel_item_holiday_layout);
			}
			
			@Override
			protected PageRequest2<Holiday> initRefreshRequest() {
				// Uses the default paged request with no extra parameters.
				return new PagedRequest<Holiday>(this, "Personnel/GetHolidayManageList", Holiday.class);
			}
		};
	}
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createHolidayRefreshProxy();
	}
	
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
		getHeadBar().setTitleText("假期管理");
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("查询员工余休");
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HolidayListActivity.class);
				jumpToActivity(intent);
			}
		});
		((ListPage<?>)getRefreshProxy()).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(mContext, HolidayRuleActivity.class);
				// Uses the click position directly as an index into the loaded list.
				intent.putExtra("holiday", (Serializable)getList().get(position));
				intent.putExtra("operate", true);
				jumpToActivity(intent);
			}
		});
		// Triggers the first page load once the head bar and item listener are set.
		startRefreshing();
	}
	
	
	
}

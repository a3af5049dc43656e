/*
 * Shows last month's statistics for one tenant, each row giving an indicator name, a report count
 * and the reporter names. onCreate reads the tenant from the targetTenantId extra, labels the
 * header columns and calls loadStatistics, whose handler passes a non-null list to showStatistics.
 */
package com.tormerex.cloud.activity.boss;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImportantTipLastMonth;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.List;

/** 上月统计界面 */
public class LastMonthAimTotalImportantDataTipActivity extends BaseActivity {

	/**
	 * Read from the launching intent; it stays null if the extra is absent and is sent unchanged.
	 */
	private String tenantId;
	private ListView listView;
	
	private BaseListAdapter adapter;
	
	/**
	 * A progress dialog shows between handStart and handFinish; a null list leaves the rows
	 * unchanged.
	 */
	private void loadStatistics() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetTenantId", tenantId);
		HttpUtil.request(this, "ImportData/GetImportDataStatistics", params, new ListResponseHandler<ImportantTipLastMonth>(ImportantTipLastMonth.class) {
			
			@Override
			public void onSuccess(List<ImportantTipLastMonth> list) {
				if (list!=null) {
					showStatistics(list);
				}
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}

	
	/**
	 * The adapter is created once and later calls refresh its data; Count is joined to an empty
	 * string so it is bound as text.
	 */
	private void showStatistics(List list) {
		if (adapter==null) {
			adapter=new BaseListAdapter(this, list, R.layout.item_last_month_aim_total_important_data_tip) {
				
				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					bindItem(holder, (ImportantTipLastMonth)item, position);
				}

				public void bindItem(ViewHolder holder, ImportantTipLastMonth item, int position) {
					holder.setText2(R.id.tv_value, item.Count+"");
					holder.setText2(R.id.tv_name, item.Name);
					holder.setText2(R.id.tv_type, item.ReportNames);
				}
			};
		}else{
			adapter.refreshData(list);
		}
		listView.setAdapter(adapter);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_last_month_aim_total_importang_data_tip);
		Intent intent = getIntent();
		if (intent!=null) {
			tenantId = intent.getStringExtra("targetTenantId");
		}
		getHeadBar().setTitleText("上月统计");
		TextView nameView = (TextView) findViewById(R.id.tv_name);
		TextView min_maxView = (TextView) findViewById(R.id.tv_min_max);
		TextView typeView = (TextView) findViewById(R.id.tv_type);
		// The header row reuses the item view ids to label the three columns.
		nameView.setText("指标名称");
		min_maxView.setText("汇报次数");
		typeView.setText("汇报人");
		listView=(ListView) findViewById(R.id.lv_list);
		loadStatistics();
	}
}

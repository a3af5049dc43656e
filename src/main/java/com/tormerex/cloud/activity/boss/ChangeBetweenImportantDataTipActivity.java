/*
 * Lets a user view and edit the allowed min–max range of each indicator for one store. onCreate
 * builds the views, then loadRanges fetches the ranges for tenantId and showRangeList binds them.
 * Tapping a row's range opens showRangeDialog, whose confirm button calls updateRange; a
 * successful upload reloads the list and sets RESULT_OK. tenantId starts as the login tenant and
 * is replaced when the store picker returns a different store, which triggers a reload.
 */
package com.tormerex.cloud.activity.boss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.module.organization.StoresIntents;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImportantTipBetween;
import com.tormerex.cloud.bean.Store;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.List;

/** 指标修改界面（区间值） */
public class ChangeBetweenImportantDataTipActivity extends BaseActivity {
	
	/**
	 * container hosts the empty view added in initViews; listView shows the ranges.
	 */
	private LinearLayout container;
	private ListView listView;
	private TextView emptyTextView;
	private View emptyView;
	
	/**
	 * Tenant whose ranges are loaded and which is passed to the last-month screen; it changes only
	 * when a different store is picked.
	 */
	private String tenantId;
	/**
	 * Created on the first successful load; later loads refresh its data.
	 */
	private BaseListAdapter adapter;
	private TextView storeNameView;
	
	/**
	 * Parsed bounds for the current upload: the int pair is used when IsInt is 1, the float pair
	 * otherwise.
	 */
	private int minInt;
	private int maxInt;
	private float minFloat;
	private float maxFloat;
	
	/**
	 * Wires the head bar, the store picker and the empty view. It must run after setContentView
	 * and before loadRanges, which reads tenantId and uses emptyTextView.
	 */
	private void initViews() {
		tenantId = App.getInstance().getLoginInfo().TenantId;
		getHeadBar().setTitleText("指标修改界面");
		getHeadBar().setRightText("上月统计");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View rightView) {
				// The last-month screen gets the tenant shown now, so after a store change it
				// shows that store's statistics.
				Intent intent = new Intent(ChangeBetweenImportantDataTipActivity.this,LastMonthAimTotalImportantDataTipActivity.class);
				intent.putExtra("targetTenantId", tenantId);
				jumpToActivity(intent);
			}
		});
		LinearLayout store_layout=(LinearLayout)findViewById(R.id.ll_choose_store);
		RelativeLayout chooseStoreLayout = (RelativeLayout) findViewById(R.id.rl_choose_store);
		storeNameView = (TextView) findViewById(R.id.tv_store_name);
		storeNameView.setText(App.getInstance().getLoginInfo().TenantName + "");
		// The store chooser appears only when isNotInStore is true; otherwise the screen stays on
		// the login tenant.
		if (App.getInstance().getLoginInfo().isNotInStore()) {
			chooseStoreLayout.setVisibility(View.VISIBLE);
		} else {
			chooseStoreLayout.setVisibility(View.GONE);
		}
		store_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				Intent intent = StoresIntents.createStoresIntent(ChangeBetweenImportantDataTipActivity.this, false);
				intent.putExtra("singleSelect", true);
				// 0x9 is matched in onActivityResult to accept the picked store.
				startActivityForResult(intent, 0x9);
			}
		});
		
		container= (LinearLayout) findViewById(R.id.ll);
		// The empty view starts hidden inside the container; loadRanges later hands it to the
		// ListView.
		emptyView = getEmptyView("暂无指标");
		emptyTextView = (TextView) emptyView.findViewById(R.id.tv_content);
		emptyView.setVisibility(View.GONE);
		container.addView(emptyView);
		listView=(ListView) findViewById(R.id.lv_list);
		
	}
	
	//指标修改
	private void showRangeDialog( final ImportantTipBetween between){
		// Opens an edit dialog prefilled from the item's Range and, on confirm, passes the new
		// bounds to updateRange.
		@SuppressLint("InflateParams")
		View view = getLayoutInflater().inflate(R.layout.dialog_change_important_data_tip, null);
		
		TextView typeContentView=(TextView) view.findViewById(R.id.tv_type);
		final EditText minEditText=(EditText)view.findViewById(R.id.et_min);
		final EditText maxEditText=(EditText)view.findViewById(R.id.et_max);
		
		// Range holds "min-max". The limit -1 keeps empty parts, so "3-10" gives "3" and "10", "-"
		// gives two empty strings, and text without a dash leaves max empty.
		String min=between.Range.split("-", -1)[0];
		String max=between.Range.split("-", -1).length>1?between.Range.split("-", -1)[1]:"";
		typeContentView.setText("单位:"+between.Unit);
		//判断是整数还是小数 设置输入框
		if(1==(between.IsInt)){
			minEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			maxEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			minEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
			maxEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
		}
		
		minEditText.setText(min+"");
		maxEditText.setText(max+"");
	
		// Puts the cursor at the end of the prefilled text.
		minEditText.setSelection(minEditText.getText().toString().length());
		maxEditText.setSelection(maxEditText.getText().toString().length());
		
		// The positive button gets a null listener here and its own listener below, so the dialog
		// stays open when the check fails instead of closing on every click.
		final AlertDialog dialog= DialogBuilderFactory.createBuilder(this)//
				.setTitle(between.Name+"合理区间修改")//
				.setView(view)//
				.setPositiveButton("确定",null)//
				.setNegativeButton("取消",null)//
				.setCancelable(false)//
				.show();
		
		// This runs after show(), since the dialog's buttons exist only once it has been shown.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//两个值都为空或都已填写时才上传
				if(TextUtils.isEmpty(minEditText.getText().toString().trim())&&(TextUtils.isEmpty(maxEditText.getText().toString().trim()))){
					// With both fields empty the stored Range becomes "-" and updateRange sends -1
					// for both bounds.
					between.Range=minEditText.getText().toString().trim()+"-"+maxEditText.getText().toString().trim();
					updateRange(between,minEditText.getText().toString().trim(), maxEditText.getText().toString().trim() );
					dialog.dismiss();
				}else if(!TextUtils.isEmpty(minEditText.getText().toString().trim())&&(!TextUtils.isEmpty(maxEditText.getText().toString().trim()))){
					// Range changes locally before the request; the list is refetched only if the
					// upload succeeds.
					between.Range=minEditText.getText().toString().trim()+"-"+maxEditText.getText().toString().trim();
					updateRange(between,minEditText.getText().toString().trim(), maxEditText.getText().toString().trim() );
					dialog.dismiss();
				}else{
					ToastUtil.show("还有指标值未填写");
				}
			}

		});
		
	}
	/**
	 * Builds the request from the session parameters and the item id, checks and orders the
	 * bounds, then posts them. It returns without a request when only one bound is given or a
	 * number fails to parse.
	 */
	private void updateRange(final  ImportantTipBetween between, String minNum, String maxNum) {
		LogManager.debug("上传"+minNum+"@@@@@@"+maxNum);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("itemId", between.Id);
		// Both bounds empty means no range, sent as -1 for min and max.
		if (TextUtils.isEmpty(maxNum)&& TextUtils.isEmpty(minNum)) {
			params.put("min", -1);
			params.put("max", -1);
			LogManager.debug("min"+-1);
			LogManager.debug("max"+-1);
		}else if(TextUtils.isEmpty(maxNum) || TextUtils.isEmpty(minNum)){
			ToastUtil.show("还有指标值未填写");
			return;
		}else{
			if(between.IsInt ==1){
				//先转为数字，再进行大小排序
				try{  
					minInt =Integer.parseInt(minNum);
					maxInt =Integer.parseInt(maxNum);
				}catch(NumberFormatException e){  
				    e.printStackTrace();  
				    ToastUtil.show("指标值格式不正确");
				    return;
				} 
				//保证最小值不大于最大值
				if(minInt >maxInt ){
					int temInt = minInt ;
					minInt = maxInt ;
					maxInt = temInt ;
				}
				params.put("max", maxInt);
				params.put("min", minInt);
				LogManager.debug("itemId"+between.Id);
				LogManager.debug("intmaxNum"+maxInt);
				LogManager.debug("intminNum"+minInt);
				
			}else{
				try{  
					minFloat =Float.parseFloat(minNum);
					maxFloat =Float.parseFloat(maxNum);
				}catch(NumberFormatException e){  
				    e.printStackTrace();  
				    ToastUtil.show("指标值格式不正确");
				    return;
				} 
				// Same ordering for decimals: 2.5 and 1.5 are sent as min 1.5, max 2.5.
				if(minFloat > maxFloat ){
					float temfloat = minFloat;
					minFloat= maxFloat ;
					maxFloat = temfloat ;
				}
				params.put("max", maxFloat);
				params.put("min", minFloat);
				LogManager.debug("itemId"+between.Id);
				LogManager.debug("floatmaxNum"+maxFloat);
				LogManager.debug("floatminNum"+minFloat);
				
			}
		}
		HttpUtil.request(ChangeBetweenImportantDataTipActivity.this, "ImportData/UpdateImportDataRange", params, new HttpResultHandler() {
			
			@Override
			public void onSuccess(String response) {
				// Reloads so the list shows the stored ranges, and sets RESULT_OK so the caller
				// can tell something changed.
				ToastUtil.show("修改成功");
				loadRanges();
				setResult(Activity.RESULT_OK);
			}
			@Override
			protected void handStart() {
			}
			
			@Override
			protected void handFinish() {				
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0x9) {
			if (data!=null) {
				OrgNode tenant= (OrgNode) data.getSerializableExtra("selectStore");
				if (tenant!=null) {
					String tenantIdNEW = tenant.Id;
					LogManager.debug("targettenantId----before---"+tenantId);
					if (!TextUtils.equals(tenantId, tenantIdNEW)) {
						tenantId=tenant.Id;
						storeNameView.setText(tenant.Name+"");
						loadRanges();
					}
				}
			}
		}
	}
	/**
	 * The adapter is built once and refreshed on later calls. Each row shows range, name and unit,
	 * and tapping the range opens the dialog for that row's item.
	 */
	private void showRangeList(List list) {
		if(adapter == null){
			adapter = new BaseListAdapter(this, list, R.layout.item_change_important_data_tip) {
				
				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					bindItem(holder,(ImportantTipBetween)item, position);
				}

				public void bindItem(ViewHolder holder,
						final ImportantTipBetween between, int position) {
					TextView min_max_view = (TextView) holder.findView(R.id.tv_min_max);
					min_max_view.setText(between.Range+"");	
					min_max_view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showRangeDialog(between);
						}
					});
					holder.setText2(R.id.tv_name, between.Name);
					holder.setText2(R.id.tv_type, between.Unit);//单位
				}
			};
		}else{
			adapter.refreshData(list);
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Requests the ranges for the current tenantId, showing a progress dialog while it runs; a
	 * null list leaves the current rows in place.
	 */
	private void loadRanges() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetTenantId", tenantId);
		HttpUtil.request(this,"ImportData/GetImportDataRanges", params, new ListResponseHandler<ImportantTipBetween>(ImportantTipBetween.class) {
			
			@Override
			public void onSuccess(List<ImportantTipBetween> list) {
				if (list!=null) {
					showRangeList(list);
				}
			}

			@Override
			protected void handFinish()
			{
				// The empty text depends on network state when the request ends.
				if (!SystemUtil.isNetworkAvailable(ChangeBetweenImportantDataTipActivity.this))
				{
					emptyTextView.setText("网络不给力呀~");
				} else
					emptyTextView.setText("暂无指标");
				// The empty view is made visible and handed to the ListView, which then shows it
				// only while the adapter is absent or empty.
				emptyView.setVisibility(View.VISIBLE);
				listView.setEmptyView(emptyView);
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must come first because the request reads tenantId and its handler uses the
		// empty view and list.
		setContentView(R.layout.acticity_change_between_importang_data_tip);
		initViews();
		loadRanges();
	}
	
	
}

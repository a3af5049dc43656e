/*
 * Lists the summaries recorded for one inspection at one store. Pages come from
 * "Inspection/GetSummary" through the BaseListActivity machinery, and summaries still queued
 * locally as background tasks are placed in front of them. Adding and editing go to
 * AddInspectionSummaryActivity with request code 100, and onActivityResult puts the returned item
 * at the top. Deleting calls "Inspection/DelSummary" and drops the row on success. A broadcast
 * receiver that lives from onCreate to onDestroy refreshes the list when a summary completes
 * elsewhere. Edit and delete buttons appear only for the creator, and only within the current day
 * or month, depending on frequency.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionSummary;
import com.tormerex.cloud.bean.InspectionTaskType;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListLoadResult;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.task.background.RequestManager;
import com.tormerex.cloud.utils.AudioPlayer;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 巡检任务总结记录
 */
public class InspectionSummaryActivity extends BaseListActivity implements View.OnClickListener {
	
	public String inspectionId, inspectionName, storeId;
	/**
	 * 1 selects the purple theme, the request value "qsc" and the purple launch of the add screen;
	 * any other value means blue.
	 */
	public int themeType;
	/**
	 * "1" means a daily window for editing; any other value means a monthly window.
	 */
	public String frequency;
	
	private View commentView;
	private TextView emptyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// themeType is read before super.onCreate and the remaining extras after it, so
		// initCustomTheme can already see it.
		themeType = intent.getIntExtra("qsc", 0);
		super.onCreate(savedInstanceState);
		inspectionId = intent.getStringExtra("inspectionId");
		inspectionName = intent.getStringExtra("inspectionName");
		storeId = intent.getStringExtra("storeId");
		frequency = intent.getStringExtra("frequency");
		// A missing or empty frequency falls back to the daily window.
		if (TextUtils.isEmpty(frequency)) {
			frequency = "1";
		}
		// Must be paired with the unregister in onDestroy, or the receiver stays registered after
		// the activity is gone.
		registerSummaryReceiver(true);
	}
	
	@Override
	protected void onDestroy() {
		registerSummaryReceiver(false);
		super.onDestroy();
	}
	
	private void registerSummaryReceiver(boolean register) {
		if (register) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.tormerex.dudu.action.InspectionSummaryComplete");
			registerReceiver(summaryUpdateReceiver, filter);
		} else
			unregisterReceiver(summaryUpdateReceiver);
	}
	
	private BroadcastReceiver summaryUpdateReceiver = new BroadcastReceiver() {
			
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-fetches the list so that a summary finished in the background replaces its
			// locally queued copy.
			autoRefresh(false, false);
		}
	};
	
	@Override
	public CustomTheme initCustomTheme() {
		return themeType == 1 ? CustomTheme.PURPLE : CustomTheme.BLUE;
	}
	
	@Override
	protected void initRequestParams(Map params) {
		super.initRequestParams(params);
		params.put("inspectionId", inspectionId);
		params.put("targetTenantId", storeId);
		params.put("qsc", themeType + "");
	}

	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		return new ListRefreshConfig(RefreshMode.TOP, "Inspection/GetSummary", null, InspectionSummary.class, R.layout.activity_inspection_comment_layout, 
				R.id.refreshLayout, R.id.viewStub, 0, R.layout.item_inspection_comment_layout);
	}
	
	@Override
	protected boolean onLoadResult(ListLoadResult r, ArrayList list, ArrayList resultList) {
		// If the first page comes back empty, the add screen opens at once, as if the add view had
		// been tapped.
		if (r.getPage() == 1 && (resultList == null || resultList.size() == 0)) {
			onClick(commentView);
		}
		return super.onLoadResult(r, list, resultList);
	}
	
	@Override
	protected void initView() {
		super.initView();
		if (themeType == 1)
			getHeadBar().applyTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("总结列表");
		commentView = findViewById(R.id.commentView);
		commentView.setOnClickListener(this);
		setEmptyViewController(new EmptyViewController() {
			
			@Override
			public void onStateChanged(View emptyView, boolean error, boolean refreshable) {
				// Text is only replaced in the error state: a non-refreshable error shows the
				// network message and a refreshable one invites the user to add a summary.
				if (error) {
					if (emptyText == null) {
						emptyText = (TextView) emptyView.findViewById(R.id.tv_content);
					}
					if (!refreshable) {
						emptyText.setText("网络不给力呀~");
					} else {
						emptyText.setText("暂时还没有总结记录，请添加总结记录。");
					}
	                
	                // Locally queued summaries may already fill the list, so the empty view is
	                // hidden instead of covering them.
	                if (getList().size() > 0) {
	                	emptyView.setVisibility(View.GONE);
	                }
				}
			}
		});
		
		// Pending summary uploads are matched on the "InspectionId" and "targetTenantId" task
		// parameters. Each match is parsed from its "localObject" JSON and inserted at index 0, so
		// with matching tasks A then B the list starts B, A.
		List<BackgroundTask> tasks = RequestManager.getTasks(InspectionTaskType.INSPECTION_SUMMARY.name());
		if (tasks != null && tasks.size() > 0) {
			for (BackgroundTask task : tasks) {
				String id = task.getParam("InspectionId");
				String targetId = task.getParam("targetTenantId");
				LogUtil.log("id----" + id + "---- StoreId----" + targetId);
				LogUtil.log("inspectionId----" + inspectionId + "---- storeId----" + storeId );
				if (TextUtils.equals(id, inspectionId) && TextUtils.equals(targetId, storeId)) {
					// A task whose JSON does not parse to an object is skipped.
					InspectionSummary inspectionSummary = JsonUtil.fromJson(task.getParam("localObject"), InspectionSummary.class);
					if (inspectionSummary != null) {
						getList().add(0, inspectionSummary);
					}
				}
			}
		}
		// The server load starts after the local entries are in place, 200 ms later.
		startRefreshingDelay(200);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) { // 添加/修改 /总结
			if(resultCode == RESULT_OK && data != null) {
				InspectionSummary item = (InspectionSummary) data.getSerializableExtra("result");
				// -1 is the default when no "postion" extra is sent, as on the add path, so the
				// result is inserted without removing anything.
				int postion = data.getIntExtra("postion", -1);
				
				LogUtil.log("----add InspectionSummary " + item);
				if (item != null) {
					// An edit returns its row's index. The old row is removed and the new copy is
					// put first, so editing row 3 moves it to position 0.
					if (postion >= 0) {
						getList().remove(postion);
					}
					getList().add(0, item);
					notifyDataSetChanged();
					// Scrolls to the top so the added or changed summary is visible.
					listView.setSelection(0);
				}
			}
		}
	}
	
	private void deleteSummary(final InspectionSummary item) {
		// The same inspection, store and qsc identifiers as the list request are sent, plus the
		// summary's Id.
		RequestParams rp = new RequestParams(AppContext.baseParams);
		rp.put("InspectionId", inspectionId);
		rp.put("targetTenantId", storeId);
		rp.put("qsc", themeType + "");
		rp.put("SummaryId", item.Id);
		HttpHelper.request(mContext, "Inspection/DelSummary", rp, new RequestCallback2() {

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String t) {
				// The server's response text is shown as the toast, and the row is removed by
				// object match, not by index.
				ToastUtil.show(t);
				getList().remove(item);
				notifyDataSetChanged();
			}
		});
	}
	
	//绑定总结条目
	protected void bindSummaryView(ViewHolder holder, final InspectionSummary item, final int position) {
		holder.setText(R.id.nameView, item.Name);
		holder.setText(R.id.timeView, DateUtils.formatFriendly(item.CreateTime));
		//头像
		UserHeadView headView = holder.getView(R.id.headView);
		headView.setUser(item.UserId, item.UserHead, item.Name, true);
		//删除
		ImageView btn_delete = holder.getView(R.id.btn_delete);
		ImageView btn_update = holder.getView(R.id.btn_update);
		// Buttons show only when the current user created the item, the item has a server Id, and
		// it was created in the current period.
		if (TextUtils.equals(AppContext.getInstance().getUser().Id, item.CreatorId) && item.Id != null) {
			//判断当前日期
			if(isCreatedInCurrentPeriod(item)){
				btn_delete.setVisibility(View.VISIBLE);
				btn_update.setVisibility(View.VISIBLE);
			} else {
				btn_delete.setVisibility(View.GONE);
				btn_update.setVisibility(View.GONE);
			}
		} else {
			btn_delete.setVisibility(View.GONE);
			btn_update.setVisibility(View.GONE);
		}
		
		// Listeners are set on every bind, but a hidden button cannot be clicked, so the checks
		// above gate both actions.
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.createBuilder(InspectionSummaryActivity.this)
				.setTitle("提示")
				.setMessage("确定删除当前总结吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request is sent before the dialog closes; the progress dialog from
						// handStart then covers the wait.
						deleteSummary(item);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, AddInspectionSummaryActivity.class);
				intent.putExtra("qsc", themeType);
				intent.putExtra("inspectionSummary", item);
				intent.putExtra("inspectionId", inspectionId);
				// Passes the row index so onActivityResult can replace this row.
				intent.putExtra("postion", position);
				intent.putExtra("storeId", storeId);
				jumpToActivityForResult(intent, 100);
			}
		});
		
		
		
		//内容
		if (TextUtils.isEmpty(item.Content)) {
			holder.setVisibility(R.id.contentView, View.GONE);
		} else {
			holder.setVisibility(R.id.contentView, View.VISIBLE);
			holder.setText(R.id.contentView, item.Content);
		}
		//图片
		ImageGridView gridView = holder.getView(R.id.gridView);
		if (item.Imgs != null && item.Imgs.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setImages(item.Imgs);
		} else {
			gridView.setVisibility(View.GONE);
		}
		//声音
		AudioView audioLayout = holder.getView(R.id.audioLayout);
		// Only the first sound is shown, even when there are several.
		ArrayList<Sound> sounds = item.Sounds;
		if (sounds != null && !sounds.isEmpty()) {
			audioLayout.setVisibility(AudioView.VISIBLE);
			audioLayout.setAudio(sounds.get(0).Url, sounds.get(0).Size);
		} else {
			audioLayout.setVisibility(AudioView.GONE);
		}
	}
	
	//判断时间是否在当前期限内
	private boolean isCreatedInCurrentPeriod(InspectionSummary item) {
		boolean creatable = true;
		
		if (TextUtils.equals(frequency, "1")) {
			String nowDate = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
			String currentDate = DateUtils.convert(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			if (!TextUtils.equals(nowDate, currentDate)) {
				creatable = false;
			}
		} else {
			String nowDate = DateUtils.format(System.currentTimeMillis(), "yyyy-MM");
			String itemDate = DateUtils.convert(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM");
			if (!TextUtils.equals(nowDate, itemDate)) {
				creatable = false;
			}
		}
		
		return creatable;
	}
	
	@Override
	public void onClick(View v) {
		if (v == commentView) { //添加
			Intent intent = new Intent(mContext, AddInspectionSummaryActivity.class);
			intent.putExtra("storeId", storeId);
			intent.putExtra("qsc", themeType);
			intent.putExtra("inspectionId", inspectionId);
			if(themeType == 1){
				// The add screen is launched with the theme that matches themeType; the result
				// comes back to onActivityResult under code 100.
				jumpToActivityForResult(intent, CustomTheme.PURPLE,100);
			}else{
				jumpToActivityForResult(intent, CustomTheme.BLUE,100);
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Stops any summary audio started from a row, so it does not keep playing once the screen
		// is hidden.
		AudioPlayer.stop();
		super.onStop();
	}
	
	@Override
	protected void bindItemData(ViewHolder holder, Object item, int position) {
		// Every list item is cast to InspectionSummary, the class given in initListRefreshConfig.
		bindSummaryView(holder, (InspectionSummary) item, position);
	}
}

/*
 * Lists the check records for one inspection item at one store and lets the user add more. On top
 * of BaseListActivity, initListRefreshConfig names the endpoint and layouts, initRequestParams
 * adds the item, point, store and qsc filters, and bindCommentView fills each row. Records still
 * queued as local background tasks for the same item and store are placed at the head of the list,
 * so additions not yet sent stay visible. New records come back through onActivityResult and go to
 * the top, and the number added is returned to the caller as "count".
 */
package com.tormerex.cloud.inspection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionComment;
import com.tormerex.cloud.bean.InspectionTaskType;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListLoadResult;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.task.local.BackgroundTask;
import com.tormerex.cloud.task.local.RequestManager;
import com.tormerex.cloud.utils.AudioPlayer;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectionCommentActivity extends BaseListActivity implements View.OnClickListener {
	private String storeId;
	private String pointId;
	private String itemId;
	private String userId;
	private View commentView;
	private TextView emptyTextView;
	/**
	 * Holds the number of records the item had at launch (extra "count", default 0); with
	 * addedCount it decides whether cancelling the add screen also closes this one.
	 */
	private int count;
	private int status;
	private boolean isOk;
	private Intent resultIntent;
	/**
	 * Counts records added during this visit and is reported back as the "count" result extra.
	 */
	private int addedCount;
	/**
	 * Defaults to 1 here; a value of 1 selects the purple theme for this screen and the add
	 * screen, and any other value opens the add screen in blue.
	 */
	private int qscMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// The receiver is registered once the views exist and is removed in onDestroy.
		toggleCommentReceiver(true);
	}
	
	@Override
	protected void onDestroy() {
		toggleCommentReceiver(false);
		super.onDestroy();
	}
	private void initViews() {
		count = getIntent().getIntExtra("count", 0);
		status = getIntent().getIntExtra("status", 0);
		isOk = getIntent().getBooleanExtra("IsOk", false);
		storeId = getIntent().getStringExtra("storeId");
		itemId = getIntent().getStringExtra("itemId");
		userId = getIntent().getStringExtra("userId");
		pointId = getIntent().getStringExtra("pointId");
		qscMode = getIntent().getIntExtra("qsc", 1);
		if (qscMode == 1) {
			getHeadBar().applyTheme(CustomTheme.PURPLE);
		}
		getHeadBar().setTitleText("检查记录");
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		commentView = findViewById(R.id.commentView);
		commentView.setOnClickListener(this);
		setEmptyViewController(new EmptyViewController() {
			@Override
			public void onUpdate(View view, boolean visible, boolean loadSucceeded) {
				// The message depends on whether the load succeeded, and the empty view is hidden
				// again if the list already holds items, such as queued local records added in
				// initViews.
				if (visible) {
					if (emptyTextView == null) {
						emptyTextView = (TextView) view.findViewById(R.id.tv_content);
					}
					if (!loadSucceeded) {
						emptyTextView.setText("网络不给力呀~");
					} else {
						emptyTextView.setText("暂时还没有检查记录，请添加检查记录。");
					}
					if (getList().size() > 0) {
						view.setVisibility(View.GONE);
					}
				}
			}
		});
		// Queued INSPECTION_COMMENT tasks are matched on ItemId and targetTenantId; each match's
		// "localObject" JSON is parsed and put first, and any that fail to parse are skipped.
		List<BackgroundTask> tasks = RequestManager.getTasks(InspectionTaskType.INSPECTION_COMMENT.name());
		if (tasks != null && tasks.size() > 0) {
			for (BackgroundTask task : tasks) {
				String id = task.getParam("ItemId");
				String StoreId = task.getParam("targetTenantId");
				LogUtil.log("id----"+id+"---- StoreId----"+StoreId);
				LogUtil.log("itemId----"+itemId+"---- storeId----"+storeId);
				// 本地新添加的数据要显示在界面,所以本地线程里的数据要添加到list里
				if (TextUtils.equals(id, itemId) && TextUtils.equals(StoreId, storeId)) {
					InspectionComment comment = JsonUtil.fromJson(task.getParam("localObject"), InspectionComment.class);
					if (comment != null) {
						getList().add(0, comment);
					}
				}
			}
		}
		// The list is pulled from the server after a 200 ms delay.
		startRefreshingDelay(200);
	}
	
	/**
	 * Uses the same task matching as initViews, but prepends into the list passed in, so cache and
	 * server loads also show queued records.
	 */
	private void loadLocalComments(List<InspectionComment> list) {
		List<BackgroundTask> tasks = RequestManager.getTasks(InspectionTaskType.INSPECTION_COMMENT.name());
		if (tasks != null && tasks.size() > 0) {
			for (BackgroundTask task : tasks) {
				String id = task.getParam("ItemId");
				String StoreId = task.getParam("targetTenantId");
				// 本地新添加的数据要显示在界面,所以本地线程里的数据要添加到list里
				if (TextUtils.equals(id, itemId) && TextUtils.equals(StoreId, storeId)) {
					InspectionComment comment = JsonUtil.fromJson(task.getParam("localObject"), InspectionComment.class);
					if (comment != null) {
						list.add(0, comment);
					}
				}
			}
		}
	}
	
	private void toggleCommentReceiver(boolean register) {
		if (register) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.tormerex.dudu.action.AddInspectionComment");
			registerReceiver(commentAddedReceiver, filter);
		} else {
			unregisterReceiver(commentAddedReceiver);
		}
	}
	
	/** 已添加检查记录变化接收器 */
	private BroadcastReceiver commentAddedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any added-comment broadcast reloads the list from the top.
			autoRefresh(false, false);
		}
	};
	
	@Override
	protected void bindItemData(ViewHolder holder, Object data, int position) {
		bindCommentView(holder, (InspectionComment) data, position);
	}
	
	/**
	 * The content text is hidden when empty, the image grid only shows when there are images, and
	 * only the first sound is offered for playback.
	 */
	protected void bindCommentView(ViewHolder holder, InspectionComment data, int position) {
		holder.setText(R.id.nameView, data.Name);
		holder.setText(R.id.timeView, DateUtils.toDisplayTime(data.CreateTime));
		UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
		headView.setUser(data.UserId, data.UserHead, data.Name);
		
		if (TextUtils.isEmpty(data.Content)) {
			holder.setVisibility(R.id.contentView, View.GONE);
		} else {
			holder.setVisibility(R.id.contentView, View.VISIBLE);
			holder.setText(R.id.contentView, data.Content);
		}
		
		ImageGridView gridView = (ImageGridView) holder.getView(R.id.gridView);
		if (data.Imgs != null && data.Imgs.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setImages(data.Imgs);
		} else {
			gridView.setVisibility(View.GONE);
		}
		
		AudioView audioView = (AudioView) holder.getView(R.id.audioLayout);
		ArrayList<Sound> sounds = data.Sounds;
		if (sounds != null && !sounds.isEmpty()) {
			audioView.setVisibility(View.VISIBLE);
			audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
		} else {
			audioView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		// Pulls from the top, fetching "Inspection/GetItemComment" into InspectionComment rows
		// with the given screen and item layouts.
		return new ListRefreshConfig<InspectionComment>(RefreshMode.TOP, "Inspection/GetItemComment", null, InspectionComment.class, 
				R.layout.activity_inspection_comment_layout, 
				R.id.refreshLayout, R.id.viewStub, 0, R.layout.item_inspection_comment_layout);
	}
	
	@Override
	protected void initRequestParams(Map map) {
		super.initRequestParams(map);
		// These filters restrict the server list to this item, point and store, in the current qsc
		// mode.
		map.put("ItemId", itemId);
		map.put("qsc", qscMode+"");
		map.put("PointId", pointId);
		map.put("targetTenantId", storeId);
	}
	
	@Override
	protected void onLoadLocalCache(List list) {
		super.onLoadLocalCache(list);
		// Queued local records are placed ahead of the cached ones.
		loadLocalComments(list);
	}
	
	@Override
	protected boolean onLoadResult(ListLoadResult result, ArrayList totalList, ArrayList currentList) {
		// For load type 1, queued records are placed at the front of the fresh page before the
		// base class handles it.
		if (result.getLoadType() == 1) {
			loadLocalComments(currentList);
		}
		return super.onLoadResult(result, totalList, currentList);
	}
	
	@Override
	protected void onRefreshComplete(int type, boolean hasDataRead) {
		super.onRefreshComplete(type, hasDataRead);
		// If a type 1 load leaves the list empty, the add screen opens at once, as if the add view
		// had been tapped.
		if (type == 1 && getList().isEmpty()) {
			onClick(commentView);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == commentView) {
			Intent intent = new Intent(mContext, AddInspectionCommentActivity.class);
			intent.putExtra("storeId", storeId);
			intent.putExtra("pointId", pointId);
			intent.putExtra("itemId", itemId);
			intent.putExtra("userId", userId);
			intent.putExtra("status", status);
			intent.putExtra("IsOk", isOk);
			intent.putExtra("qsc", qscMode);
			intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
			intent.putExtra("inspectionId", getIntent().getStringExtra("inspectionId"));
			intent.putExtra("inspectionName", getIntent().getStringExtra("inspectionName"));
			if(qscMode == 1){
				// Request code 100 is the one onActivityResult checks for.
				jumpToActivityForResult(intent, CustomTheme.PURPLE, 100);
			}else{
				jumpToActivityForResult(intent, CustomTheme.BLUE, 100);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK && intent != null) {
				// The record returned in the "result" extra is inserted at the top, and the list
				// scrolls to show it.
				InspectionComment comment = (InspectionComment) intent
						.getSerializableExtra("result");
				LogUtil.log("----add InspectionComment " + comment);
				if (comment != null) {
					getList().add(0, comment);
					notifyDataSetChanged();
					listView.setSelection(0);
					addedCount++;
					// resultIntent is created and set as the result only once; each later addition
					// just updates its "count" extra to the running total.
					if (resultIntent == null) {
						resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
					}
					LogUtil.log("addCount----"+addedCount);
					resultIntent.putExtra("count", addedCount);
				}
			} else {
				// If the item started with no records, none was added here and the add screen returns
				// without a result, this screen closes as well.
				if (count == 0 && addedCount == 0) {
					destroyCurrentActivity();
				}
			}
		}
	}
	
	@Override
		public void onStop() {
			super.onStop();
			// Calls AudioPlayer.stop() when the screen stops.
			AudioPlayer.stop();
		}
}

/*
 * Lists the user's own regulation requests in a refreshable list, paged from GetRegulationDemands;
 * each row shows the time, whether it was answered, and the text. Tapping a row opens the reply
 * screen for that item. The create button opens the creation screen with request code 100, and a
 * RESULT_OK from it reloads the list. Opening the screen clears the matching red-dot marker and
 * starts the first load. A custom controller handles the empty, network-error and server-error
 * states and switches the list background.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.regulation.RegulationDemand;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;

/**
 * 
 * @desc 我要的制度列表
 */
public class MyRegulationDemandActivity extends RefreshListActivity {

	/**
	 * The ListPage built here is also returned by createRefreshProxy; it supplies row binding,
	 * config, item layout and the page request.
	 */
	protected ListPage<RegulationDemand> createRefreshAdapter() {
		return new ListPage<RegulationDemand>(this) {

			@Override
			protected void bindItemData(final ViewHolder holder, final RegulationDemand item, int startIndex) {
				TextView timeView = (TextView) holder.findView(R.id.timeView);
				TextView replyView = (TextView) holder.findView(R.id.replyView);
				TextView contentView = (TextView) holder.findView(R.id.contentView);
				// A row counts as answered only when ReplyTime is non-empty, so null and "" both
				// show the red not-replied label.
				boolean alreadyReply = !TextUtils.isEmpty(item.ReplyTime);
				timeView.setText(item.CreateTime);
				replyView.setText(alreadyReply ? "已回复" : "未回复");
				replyView.setTextColor(Color.parseColor(alreadyReply ? "#36bc99" : "#f96268"));
				contentView.setText(item.Content);
				// Logs every bound item as JSON each time a row is bound.
				LogManager.debug(JsonUtils.toJson(item));
				holder.getRootView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener captures this row's own final item and passes it as the
						// "regulationDemand" extra.
						Intent intent = new Intent(MyRegulationDemandActivity.this.mContext, RegulationDemandReplyActivity.class);
						intent.putExtra("regulationDemand", item);
						MyRegulationDemandActivity.this.jumpToActivity(intent);
					}
				});
			}
		
			@Override
			public RefreshConfig initRefreshConfig() {
				// Enables both pull-to-refresh and load-more, with the shared empty layout.
				RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, null, RegulationDemand.class, R.layout.view_include_empty_layout);
				return config;
			}

			@Override
			protected ViewTypeProvider<RegulationDemand> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<RegulationDemand>(R.layout.regulation_item_regulation_demand_layout);
			}

			@Override
			protected PageRequest2<RegulationDemand> initRefreshRequest() {
				ListRequest<RegulationDemand> request = new ListRequest<RegulationDemand>(this, "mRegulation/GetRegulationDemands", RegulationDemand.class);
				return request;
			}

		};
	}

	@Override
	protected boolean userDefaultEmptyViewController() {
		return false;
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshAdapter();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 matches the request code of the create button below, and only a successful submit
		// reloads the list.
		if(requestCode == 100 && resultCode == RESULT_OK){
			startRefreshing();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("我要的制度");
		RedDotCache.clearDot(DotType.MY_NEED_DUDU_RULE);
		
		getHeadBar().setRightText("创建");
		getHeadBar().setRightIcon(R.drawable.icon_headbar_new);
		getHeadBar().setViewDrawablePadding(4, (int) (App.getInstance().getScreenDensity() * 5));
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToActivityForResult(CreateRegulationDemandActivity.class, 100);
			}
		});
		// 15dp in pixels serves as both the list padding and the gap between rows, which replaces
		// the divider line.
		int p = (int) (App.getInstance().getScreenDensity() * 15);
		listView.setPadding(p, p, p, p);
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(null);
		listView.setDividerHeight(p);
		// The list background is set to white when the empty view attaches and to transparent on
		// every empty-view state change.
		setEmptyViewController(new EmptyView.EmptyViewStateAdapter() {
			@Override
			public void onEmptyViewAttached(EmptyView view) {
				super.onEmptyViewAttached(view);
				listView.setBackgroundColor(Color.WHITE);
			}

			@Override
			public void onEmptyViewStateChanged(EmptyView view, ErrorInfo errorInfo) {
				// A null errorInfo means the load worked but returned no items. Retryable errors
				// show a retry button wired to refreshListener; all other errors show the server
				// error view.
				if (errorInfo == null) {
					view.showEmpty("推荐的制度中没有您想要的？\n没关系，告诉我们您想要的制度，我们来为您定制。");
				} else if (errorInfo.isRetryable()) {
					view.showNetError(true, refreshListener);
				} else {
					view.showServerError();
				}
				listView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// This field initialiser runs when the controller is built, so the listener exists
			// before any callback can use it.
			private View.OnClickListener refreshListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startRefreshing();
				}
			};
		});
		
		// The first load is started only after the custom controller is set, so an empty first
		// result already uses the custom message.
		startRefreshing();
	}
}

/*
 * Shows one user's training growth track as a refreshable list with a summary header.
 * createGrowthList first works out whose track to show from the launching intent: an attachment
 * overrides the plain extras, and the logged-in user is the fallback. It then builds a ListPage
 * whose request sends that id as targetUserId. When a response arrives, parseResult fills the
 * header views made in initListViewBeforeSetAdapter and returns the task items, which bindItem
 * draws by DescType. The title in onCreate uses userName, which only createGrowthList assigns.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.training.Growth;
import com.tormerex.cloud.bean.training.Growth.Item;
import com.tormerex.cloud.im.attachment.TrainingGrowthAttachment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;

/**成长轨迹*/
public class TrainingGrowthActivity extends RefreshListActivity {

	/**
	 * Target user's id, sent as targetUserId and passed on to the report page; userName becomes
	 * "我" when the target is the logged-in user.
	 */
	private String userId;
	private String userName;
	
	/**
	 * Header views stay null until initListViewBeforeSetAdapter inflates them, and parseResult
	 * writes into them.
	 */
	private View headLayout;
	private TextView titleView;
	private TextView entryView;
	private TextView trainCountView;
	private TextView passCountView;
	
	protected ListPage<Growth.Item> createGrowthList() {
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		
		// An attachment replaces both extras even when its fields are empty; an empty id then
		// falls back to the login id below.
		TrainingGrowthAttachment attachment = (TrainingGrowthAttachment)getIntent().getSerializableExtra("attachment");
		if (attachment != null){
			userId = attachment.TargetUserId;
			userName = attachment.TargetUserName;
		}
		
		// An id that is null or "" means the logged-in user's own track.
		if(TextUtils.isEmpty(userId)){
			userId = App.getInstance().getLoginInfo().Id;
		}
		// When viewing one's own track the name becomes "我", so the title reads "我的成长轨迹".
		if (TextUtils.equals(App.getInstance().getLoginInfo().Id, userId))
			userName = "我";
		return new ListPage<Growth.Item>(this) {
			protected RefreshListConfig createListConfig() {
				return new RefreshListConfig(RefreshMode.TOP, null, Growth.class, R.layout.view_include_empty_layout);
			}
			
			protected void bindItem(ViewHolder holder, final Item item, int i) {
				// Keeps only the date part of CreateTime.
				holder.setText2(R.id.dateView, DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				holder.setText2(R.id.titleView, item.Name);
				TextView statuView = (TextView) holder.findView(R.id.statuView);
				TextView descView = (TextView) holder.findView(R.id.descView);
				// Only DescType 1 to 5 set the status text, bubble and description; any other
				// value leaves both views as they were.
				if (item.DescType == 1) {
					statuView.setText("成功入职");
					statuView.setBackgroundResource(R.drawable.training_ic_growth_bubble_green);
					descView.setText("欢迎你的加入，共同进步！");
				}else if (item.DescType == 2) {
					statuView.setText("转岗成功");
					statuView.setBackgroundResource(R.drawable.training_ic_growth_bubble_blue);
					descView.setText("今天是新岗位第一天,又是新的开始。");
				}else if (item.DescType == 3) {
					statuView.setText("离职");
					statuView.setBackgroundResource(R.drawable.training_ic_growth_bubble_gray);
					descView.setText("愿你在今后的人生道路上一帆风顺");
				}else if (item.DescType == 4) {
					statuView.setText("出师失败");
					statuView.setBackgroundResource(R.drawable.training_ic_growth_bubble_gray);
					descView.setText("很遗憾，未通过历练，继续加油！");
				}else if (item.DescType == 5) {
					statuView.setText("出师成功");
					statuView.setBackgroundResource(R.drawable.training_ic_growth_bubble_yellow);
					descView.setText("恭喜成功完成学业，可喜可贺！");
				}
				// Only a passed task (5) gets orange text; every other value, unknown ones
				// included, gets grey.
				descView.setTextColor(item.DescType == 5 ? 0xffffb359 : 0xff999999);
				
				View bubbleLayout = holder.findView(R.id.bubbleLayout);
				// The outlined bubble background is built once per row view; a view that already
				// has one keeps it.
				if (bubbleLayout.getBackground() == null) {
					bubbleLayout.setBackgroundDrawable(GradientHelper.createDrawable(Color.WHITE, DensityUtil.dp(TrainingGrowthActivity.this.mContext, 1.0F), 0xff333333, DensityUtil.dp(TrainingGrowthActivity.this.mContext, 6.0F)));
				}
				// The listener is set again on every bind so it captures the current item. Only
				// tasks that ended with a pass or fail (4 or 5) open the report page, keyed by
				// item.Id.
				bubbleLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.DescType == 4 || item.DescType == 5) {//出师成功或失败,跳转报告页面
							Intent intent = new Intent(TrainingGrowthActivity.this.mContext, TrainingReportActivity.class);
							intent.putExtra("taskId", item.Id);
							intent.putExtra("userId", userId);
							intent.putExtra("userName", userName);
							jumpToActivity(intent);
						}
					}
				});
			}
			
			@Override
			protected void bindItemData(ViewHolder holder, Growth.Item data, int i) {
				bindItem(holder, data, i);
			}
			
			@Override
			protected ViewTypeProvider<Item> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Item>(R.layout.training_item_growth_layout);
			}
			
			@Override
			protected void initListViewBeforeSetAdapter(ListViewEx listView) {
				super.initListViewBeforeSetAdapter(listView);
				// The header is inflated without a parent and added before the adapter is set. It
				// stays hidden until the first response is parsed, so a failed load shows no stale
				// summary.
				View view = getLayoutInflater().inflate(R.layout.training_view_growth_head_layout, null);
				headLayout = view.findViewById(R.id.headLayout);
				titleView = (TextView)view.findViewById(R.id.titleView);
				entryView = (TextView)view.findViewById(R.id.textView1);
				trainCountView = (TextView)view.findViewById(R.id.textView2);
				passCountView = (TextView)view.findViewById(R.id.textView3);
				
				listView.addHeaderView(view);
				titleView.setVisibility(View.GONE);
				headLayout.setVisibility(View.GONE);
			}
			
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createListConfig();
			}

			@Override
			protected PageRequest2<Item> initRefreshRequest() {
				// ConvertRequest receives a Growth object and turns it into its task list through
				// parseResult.
				return new ConvertRequest<Growth, Item>(this, "TrainingTask/GetGrowthTrack", Growth.class) {
					@Override
					protected java.util.ArrayList<Item> parseResult(Growth growth) {
						// The header becomes visible only once a response has been parsed.
						titleView.setVisibility(View.VISIBLE);
						headLayout.setVisibility(View.VISIBLE);
						// The self case is checked by id, not by name, because userName is already
						// "我" for the logged-in user.
						if (TextUtils.equals(App.getInstance().getLoginInfo().Id, userId))
							entryView.setText("您已入职" + growth.EntryDays + "天");
						else
							entryView.setText(userName + "已入职" + growth.EntryDays + "天");
						trainCountView.setText("共参加"+growth.TakeCount+"场阶梯内训营");
						passCountView.setText("出师成功"+growth.PassCount+"场");
						
						// A missing Tasks list is replaced with an empty one, so the list is never
						// given null.
						if (growth.Tasks == null)
							growth.Tasks = new ArrayList<Item>();
						return growth.Tasks;
					};
					@Override
					protected void initRequestParams(java.util.Map<String,String> params) {
						super.initRequestParams(params);
						
						// Normally non-empty after createGrowthList's fallback; an empty id sends
						// no targetUserId at all.
						if (!TextUtils.isEmpty(userId))
							params.put("targetUserId", userId);
					}
				};
			}
		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createGrowthList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText(userName + "的成长轨迹");
		listView.setDivider(null);
		
		// The retry click restarts a refresh through the refresh container.
		setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RefreshListContainer)refreshLayout).startRefresh(true);
			}
		}){
			@Override
			public void resetEmpty(View emptyView) {
				super.resetEmpty(emptyView);
				// Undoes the hiding that showEmpty may apply.
				listView.setVisibility(AbsListView.VISIBLE);
			}
			
			@Override
			public void showEmpty(View emptyView, ErrorInfo errorInfo) {
				super.showEmpty(emptyView, errorInfo);
				if (emptyView instanceof EmptyView){
					// The list is hidden only for an error with a retry listener present. A plain
					// empty result keeps the list visible, so the header summary stays on screen.
					listView.setVisibility((clickListener == null || errorInfo == null) ? AbsListView.VISIBLE : AbsListView.INVISIBLE);
				}
			}
		});
		// Starts the first load once the empty-view handler is in place.
		startRefreshing();
	}
}

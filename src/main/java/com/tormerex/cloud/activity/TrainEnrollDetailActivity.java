/*
 * Shows, for one training notice, how many people enrolled and signed in at each tenant, fetched
 * from the server, in a pull-to-refresh list where each row can expand a five-column grid of that
 * tenant's users. loadEnrolls sends the request, and on data showEnrolls refills the shared
 * enrolls list, marks every tenant expanded, and either builds the row adapter once or notifies
 * it. The expandedTenantIds set is read when binding rows and toggled by row clicks, which then
 * redraw the list. When the "reward" extra is true, the header button opens a contact picker with
 * request code 100, and onActivityResult sends the picked session a training-enroll message.
 */
package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.TrainEnroll;
import com.tormerex.cloud.bean.TrainEnroll.TrainUser;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 报名情况查看
 * 
 */
public class TrainEnrollDetailActivity extends BaseActivity{

	private RefreshListContainer refreshContainer;
	private SimpleNoDataView noDataView;
	private ListView listView;
	
	private CommonAdapter<TrainEnroll> adapter;
	private List<TrainEnroll> enrolls = new ArrayList<>();
	/**
	 * Tenant ids whose user grid is open; being keyed by tenantId, two enroll rows with the same
	 * tenant id open and close together.
	 */
	private Set<String> expandedTenantIds = new HashSet<>();
	
	private String trainId;
	private String trainName;
	private String trainCase;
	private boolean reward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reload_and_loadmore_layout);

		Intent intent = getIntent();
		trainId = intent.getStringExtra("trainId");
		trainName = intent.getStringExtra("trainName");
		trainCase = intent.getStringExtra("trainCase");
		// Falls back to the field's initial false; it must be read before initHeadBar, which uses
		// it to show or hide the share button.
		reward = intent.getBooleanExtra("reward", reward);
		
		initHeadBar();
		initViews();

		// Passing true makes handStart show the refresh indicator for this first load; the
		// pull-to-refresh listener passes false because the swipe gesture already shows it.
		loadEnrolls(true);
	}

	private void initViews() {
		refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
		listView = (ListView) refreshContainer.getRefreshableView();
		noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
		refreshContainer.setMode(RefreshMode.TOP);
		refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(){
				loadEnrolls(false);
			}
		});
	}
	
	private void showEnrolls(List<TrainEnroll> data) {
		// A null list keeps the current rows; the list is refilled in place rather than replaced
		// because this same list object was handed to the adapter.
		if(data != null) {
			enrolls.clear();
			enrolls.addAll(data);
		}
		// Every loaded tenant is added again, so each load, including a pull-to-refresh, reopens
		// any rows the user had collapsed.
		for(TrainEnroll e : enrolls) {
			expandedTenantIds.add(e.tenantId);
		}
		if(adapter == null) {
			adapter = new CommonAdapter<TrainEnroll>(this, enrolls, R.layout.item_train_enroll) {
				
				@Override
				public void bindData(ViewHolder holder, final TrainEnroll e, int position) {
					LinearLayout ll = (LinearLayout) holder.getView(R.id.ll);
					ImageView iv_show = (ImageView) holder.getView(R.id.iv_show);
					TextView tv_title = (TextView) holder.getView(R.id.tv_title);
					TextView tv_num = (TextView) holder.getView(R.id.tv_num);
					RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
					tv_title.setText(e.brandName + " - " + e.tenantName);
					tv_num.setText(e.registered + "人报名 , " + e.signed + "人签到");
					
					// The layout manager and user adapter are rebuilt on each bind because a
					// reused row view may now show a different tenant; the grid holds five users
					// per line.
					GridLayoutManager layoutManager = new GridLayoutManager(TrainEnrollDetailActivity.this, 5);
					recyclerView.setLayoutManager(layoutManager);
					
					if(e.users != null && e.users.size() > 0) {
						iv_show.setVisibility(View.VISIBLE);
						// Copying the users gives the grid its own list, separate from e.users.
						List<TrainUser> users = new ArrayList<>();
						users.addAll(e.users);
						TrainUserAdapter userAdapter = new TrainUserAdapter(users);
						recyclerView.setAdapter(userAdapter);
						// Both the grid visibility and the arrow icon come from the set, so
						// toggling the id and calling notifyDataSetChanged rebinds the row in its
						// other state.
						recyclerView.setVisibility(expandedTenantIds.contains(e.tenantId) ? View.VISIBLE : View.GONE);
						iv_show.setImageResource(expandedTenantIds.contains(e.tenantId) ? R.drawable.ic_is_showing : R.drawable.ic_no_showing);
						ll.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(expandedTenantIds.contains(e.tenantId)) {
									expandedTenantIds.remove(e.tenantId);
								}
								else {
									expandedTenantIds.add(e.tenantId);
								}
								notifyDataSetChanged();
							}
						});
					}
					else {
						// A tenant without users gets no arrow, no grid and no click listener, so
						// a reused row cannot keep the toggle of the tenant it showed before.
						iv_show.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						ll.setOnClickListener(null);
					}
				}

				
			};
			listView.setAdapter(adapter);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadEnrolls(final boolean showDialog) {
		// Starts from a copy of the app-wide default parameters and adds the notice id under
		// "tNoticeId".
		RequestParams params = new RequestParams(BaseApp.defaultParams);
		params.put("tNoticeId", trainId);
		HttpHelper.request(this, "TrainNotice/GetTrainingNoticeStatuById", params, new ListResponseHandler<TrainEnroll>(TrainEnroll.class) {
			
			@Override
			protected void handStart() {
				if(showDialog) {
					refreshContainer.startRefresh(false);
				}
			};
			
			@Override
			public void onDataLoaded(List<TrainEnroll> data) {
				// A null response only resets the pull mode and leaves any existing rows; the
				// background and empty view below are still set from whatever enrolls holds.
				if(data == null) {
					refreshContainer.setMode(RefreshMode.TOP);
				}
				else {
					showEnrolls(data);
				}
				// Transparent background when there are no rows, grey otherwise; the no-data view
				// with its tap-to-reload is shown only for the empty case.
				listView.setBackgroundColor(Color.parseColor(enrolls.isEmpty() ? "#00000000" : "#ffebebeb"));
				noDataView.showIf(enrolls.isEmpty(), R.drawable.image_no_data, "暂无数据", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadEnrolls(true);
					}
				});
			}

			@Override
			public void onError(RequestCallback.ErrorType errorType, String msg) {
				super.onError(errorType, msg);
				// On failure with nothing loaded, an error view offers a reload with the indicator
				// shown; if rows already exist they stay and the error view is hidden.
				if(enrolls.isEmpty()) {
					refreshContainer.setMode(RefreshMode.TOP);
					noDataView.showError("数据加载失败,请下拉刷新", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadEnrolls(true);
						}
					});
				}
				else {
					noDataView.setVisibility(View.GONE);
				}
				listView.setBackgroundColor(Color.parseColor(enrolls.isEmpty() ? "#00000000" : "#ffebebeb"));
			}
			
			@Override
			protected void handFinish() {
				refreshContainer.refreshComplete(1000);
			}
		});
	}
	
	private void initHeadBar() {
		getHeadBar().setTitleText("报名签到情况");
		getHeadBar().setRightText("发送给");
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 100 is the one onActivityResult checks before sending the message.
				ShareToContactsActivity.start(TrainEnrollDetailActivity.this, 100, ShareConfig.build("分享给"));
			}
		});
		getHeadBar().setRightVisible(reward);
	};

	/**
	 * 报名成员列表适配器
	 */
	private class TrainUserAdapter extends RecyclerView.Adapter{

		private final List<TrainUser> users;
		
		/**
		 * Holds the per-bind copy of one tenant's users made in bindData.
		 */
		public TrainUserAdapter(List<TrainEnroll.TrainUser> users) {
			this.users = users;
		}
		@Override
		public int getItemCount() {
			return users.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return onCreateItem(parent, viewType);
		}
		
		/**
		 * The framework overrides forward to these typed helpers, and the cast in onBindViewHolder
		 * holds because every holder is created here.
		 */
		public TrainUserViewHolder onCreateItem(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(TrainEnrollDetailActivity.this).inflate(R.layout.item_head_and_name_tip, null);
			return new TrainUserViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((TrainUserViewHolder) holder , position);
		}
		public void bindItem(TrainUserViewHolder holder, int position) {
			TrainUser u = users.get(position);
			holder.itemView.setTag(u);
			holder.headView.setUserHead(u.userId, u.userIco, u.userName, true);
			holder.nameView.setUserName(u.userId, u.userName);
			// Only a sign value of 1 shows the check mark; any other value hides it.
			holder.signView.setVisibility(u.sign == 1 ? View.VISIBLE : View.GONE);
		}
	}
	
	private class TrainUserViewHolder extends RecyclerView.ViewHolder {
		
		public TrainUserViewHolder(View itemView) {
			super(itemView);
			signView = (ImageView) itemView.findViewById(R.id.iv_yes);
			nameView = (UserNameView) itemView.findViewById(R.id.tv_name);
			headView = (UserHeadView) itemView.findViewById(R.id.iv_head);
		}

		private final ImageView signView;
		private final UserNameView nameView;
		private final UserHeadView headView;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the picker from the header button returns OK; the picked session comes
		// back as a serialized "recent" extra.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
			ShareRecent recent = (ShareRecent) data.getSerializableExtra("recent");
			NIMTool.sendTrainEnrollMessage(recent.account, recent.sessionType, trainId, trainName, trainCase);
			ToastUtil.showToast("消息已发送成功啦,可在交流中进行查看");
		}
	}

}

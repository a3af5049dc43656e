/*
 * Shows who read one cloud file and how often, with a toggle between ascending and descending
 * read-count order and a button that opens a name search. onCreate reads the file id from the
 * intent, builds the views and calls loadFileInfo, which requests the file's read info. On success
 * bindFileInfo fills the header and sorts the readers both ways in an async operation. onFinish
 * stores the results in ascUsers and descUsers and copies the current direction into shownUsers,
 * the list the adapter draws. The sort button later only swaps which pre-sorted list is copied
 * into shownUsers. Failures show the reload view, which repeats the request.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.FoundationItemInfo;
import com.tormerex.cloud.bean.FoundationItemInfo.FoundationItemInfoUser;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.NetErrorView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class FoundationPopularityActivity extends BaseActivity{
	
	private RelativeLayout contentLayout;
	private NetErrorView netErrorView;
	
	private LinearLayout fileLayout;
	private ImageView fileIconView;
	private ImageView sortIconView;
	private TextView nameView;
	private ImageView tipIconView;
	private TextView sizeView;
	private TextView noteView;
	private TextView sortView;
	
	private RecyclerView recyclerView;
	private UserAdapter adapter;
	/**
	 * The adapter keeps this exact list object rather than a copy, so it is always cleared and
	 * refilled in place and never reassigned. Each refill must be followed by
	 * notifyDataSetChanged.
	 */
	private List<FoundationItemInfoUser> shownUsers = new ArrayList<>();
	/**
	 * Both copies are built once per load, so toggling the sort order never sorts again.
	 */
	private List<FoundationItemInfoUser> ascUsers = new ArrayList<>();
	private List<FoundationItemInfoUser> descUsers = new ArrayList<>();
	
	private String cloudFileId;
	private FoundationItemInfo fileInfo;
	/**
	 * Starts true, so the first load shows the least-read users first and the sort button starts
	 * with the up arrow.
	 */
	private boolean ascending = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foundation_popularity);
		cloudFileId = getIntent().getStringExtra("cloudFileId");
		// Without an id there is nothing to request, so the activity shows a toast and closes
		// before any view is set up.
		if (TextUtils.isEmpty(cloudFileId)) {
			ToastUtil.show("此文件损坏,无法查看");
			destroyCurrentActivity();
		} else {
			//初始化标题栏
			getHeadBar().setTitleText("人气");
			getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before the info has loaded, the search screen gets an empty list instead of
					// null. It always searches the full unsorted reader list from the server, not
					// shownUsers.
					final ArrayList<FoundationItemInfoUser> allUsers = (fileInfo != null) ? fileInfo.ReadInfo : new ArrayList<FoundationItemInfoUser>();
					Intent intent = new Intent(FoundationPopularityActivity.this, FoundationPopularitySearchActivity.class);
					intent.putParcelableArrayListExtra("allUsers", allUsers);
					jumpToActivity(intent);
				}
			});
			
			initViews();
			// initViews must run first, because the request callbacks touch netErrorView and
			// contentLayout.
			loadFileInfo();
		}
	}
	
	private void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.rl_all);
		
		netErrorView = (NetErrorView)findViewById(R.id.netErrorView);
		// A reload repeats the whole request. A success then calls bindFileInfo again, which
		// rebinds the header and re-sorts.
		netErrorView.setReloadListener(new NetErrorView.ReloadListener() {
			@Override
			public void onReload() {
				loadFileInfo();
			}
		});
		netErrorView.setVisibility(View.GONE);
		
		fileLayout = (LinearLayout) findViewById(R.id.ll_file);
		fileIconView = (ImageView) findViewById(R.id.iv_file);
		sortIconView = (ImageView) findViewById(R.id.iv_sort);
		nameView = (TextView) findViewById(R.id.tv_name);
		tipIconView = (ImageView) findViewById(R.id.iv_tip);
		sizeView = (TextView) findViewById(R.id.tv_size);
		noteView = (TextView) findViewById(R.id.tv_note);
		sortView = (TextView) findViewById(R.id.tv_sort);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycle);
		LinearLayoutManager layoutManager = new LinearLayoutManager(FoundationPopularityActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
	}
	
	private void loadFileInfo() {
		RequestParams params = new RequestParams(BaseApp.apiHost);
		params.put("Id", cloudFileId);
		HttpHelper.request(FoundationPopularityActivity.this, "mCloudDiskByTenant/FileReadInfo", params, new JsonCallback(FoundationItemInfo.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			public void onSuccess(Object data) {
				handleInfo((FoundationItemInfo) data);
			}
			public void handleInfo(FoundationItemInfo data) {
				// A null payload is treated like a network failure, so the same reload view
				// appears.
				if (data != null) {
					FoundationPopularityActivity.this.fileInfo = data;
					bindFileInfo();
					onInfoReady();
				} else {
					netErrorView.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.VISIBLE);
				}
			};
			@Override
			public void onError(HttpResponseHandler.ErrorType type, String msg) {
				super.onError(type, msg);
				netErrorView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				netErrorView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			};
			@Override
			protected void handFinish() {
				closeMyDialog();
			};
		});
	}
	
	private void bindFileInfo() {
		// The two arrow drawables are captured as finals so the click listener can swap them
		// without reloading the resources.
		final Drawable sortUpDrawable = getResources().getDrawable(R.drawable.sort_up);
		final Drawable sortDownDrawable = getResources().getDrawable(R.drawable.sort_down);
		sortView.setCompoundDrawablesWithIntrinsicBounds(sortUpDrawable, null, null, null);
    	// The padding is 5 dp converted to pixels, so a density of 2.0 gives 10 px. It is set
    	// again after each drawable swap.
    	sortView.setCompoundDrawablePadding((int)(5 * BaseApp.getInstance().getDensity()));
		sortView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If this is pressed before the background sort finishes, ascUsers and descUsers
				// are still empty and the list goes blank. onFinish later refills shownUsers
				// according to the direction chosen by then.
				shownUsers.clear();
				if (ascending) {
					ascending = false;
					sortView.setCompoundDrawablesWithIntrinsicBounds(sortDownDrawable, null, null, null);
			    	sortView.setCompoundDrawablePadding((int)(5 * BaseApp.getInstance().getDensity()));
					shownUsers.addAll(descUsers);
				} else {
					ascending = true;
					sortView.setCompoundDrawablesWithIntrinsicBounds(sortUpDrawable, null, null, null);
					sortView.setCompoundDrawablePadding((int)(5 * BaseApp.getInstance().getDensity()));
					shownUsers.addAll(ascUsers);
				}
				
				// The adapter only exists after the first onFinish, so an early press just flips
				// the direction.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		int fileIconResid = FileIconUtil.getFileIconRes(fileInfo.Name + fileInfo.Extension);
		fileIconView.setImageResource(fileIconResid);
		nameView.setText(fileInfo.Name + fileInfo.Extension);
		// Size is multiplied by 1024 before formatting, so a Size of 3 is passed as 3072. The L
		// suffix makes the product a long, so a large Size cannot overflow int.
		sizeView.setText("" + FileUtil.formatFileSize(fileInfo.Size * 1024L));
		tipIconView.setVisibility(View.GONE);
		noteView.setText("共" + fileInfo.ReadCount + "次查看");
		// Sorting runs in the async operation, and the header above is shown at once without
		// waiting for it.
		asyOperation(new AsyncOperation() {
			// These private lists belong to this single operation. They keep the background step
			// away from ascUsers and descUsers, which the sort button reads.
			private final List<FoundationItemInfoUser> sortedAsc = new ArrayList<>();
			private final List<FoundationItemInfoUser> sortedDesc = new ArrayList<>();
			
			@Override
			public void onPrepare() {
			}
			
			@Override
			public void doInBackground() {
		        ArrayList<FoundationItemInfoUser> dataList = fileInfo.ReadInfo;
				sortedAsc.clear();
				sortedDesc.clear();
				
				sortedAsc.addAll(dataList);
				sortedDesc.addAll(dataList);
				// Collections.sort is stable, so readers with equal ReadCount keep the server's
				// order in both lists. For counts 3, 1, 2 this gives 1, 2, 3.
				Collections.sort(sortedAsc, new Comparator<FoundationItemInfoUser>() {
					@Override
					public int compare(FoundationItemInfoUser o1, FoundationItemInfoUser o2) {
						return (new Integer(o1.ReadCount)).compareTo(new Integer(o2.ReadCount));
					}
				});
				// The arguments are swapped to get the reverse order, so counts 3, 1, 2 give 3, 2,
				// 1.
				Collections.sort(sortedDesc, new Comparator<FoundationItemInfoUser>() {
					@Override
					public int compare(FoundationItemInfoUser o1, FoundationItemInfoUser o2) {
						return (new Integer(o2.ReadCount)).compareTo(new Integer(o1.ReadCount));
					}
				});
				
				// The sorted lists are handed over on the main thread in onFinish.
			}
			
			@Override
			public void onFinish() {
				// The shared lists are refilled in place, so any reference to them stays valid.
				ascUsers.clear();
				ascUsers.addAll(sortedAsc);
				descUsers.clear();
				descUsers.addAll(sortedDesc);
				// The shown list follows the current sort direction.
				shownUsers.clear();
				shownUsers.addAll(ascending ? ascUsers : descUsers);
				// On the first load the adapter is created around shownUsers. On a reload the
				// existing adapter is only notified, because it already holds the same list
				// object.
				if (adapter == null) {
					adapter = new UserAdapter(shownUsers);
		            recyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
		// This runs right after the async operation is started, so the content becomes visible
		// while the reader list may still be empty.
		netErrorView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	private void onInfoReady() {
		
	}
	
	/**
	 * Every row's root view uses this adapter as its click listener. The tapped user is read back
	 * from the view tag set in bindHolder.
	 */
	private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> implements OnClickListener {
		
		private final List<FoundationItemInfoUser> users;
		private OnItemClickListener itemClickListener;
		
		public UserAdapter(List<FoundationItemInfoUser> users) {
			super();
			this.users = users;
		}
		
		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parentView, int position) {
			// The rows use the same layout as the search screen's rows.
			View view = LayoutInflater.from(FoundationPopularityActivity.this).inflate(R.layout.item_activity_foundation_popular, null);
			view.setOnClickListener(this);
			return new UserViewHolder(view);
		}

		@Override
		public void onBindViewHolder(UserViewHolder holder, int position) {
			bindHolder(holder, position);
		}
		
		protected void bindHolder(UserViewHolder holder, int position) {
			FoundationItemInfoUser user = users.get(position);
			// Setting the tag here, on every bind, keeps the tag pointing at the current user when
			// a recycled view is reused for another position.
			holder.itemView.setTag(user);
			
			holder.headView.setUser(user.UserId, user.HeadUrl, user.UserName);
			UserHonor honor = HonorCache.get(user.UserId);
			// The honor badge appears only when the cache has an entry with a non-empty picture.
			// Otherwise it is hidden, so a recycled row never keeps an older user's badge.
			if (honor != null && !TextUtils.isEmpty(honor.HonorPic)){
				holder.honorImageView.setHonorImage(honor.HonorPic);
				holder.honorImageView.setDynamic(honor.HasDynomic);
				holder.honorImageView.setVisibility(View.VISIBLE);
			} else {
				holder.honorImageView.setVisibility(View.GONE);
			}
			holder.nameView.setText("" + user.UserName);
			// With a position the line reads tenant and position joined by a hyphen, so tenant A
			// and position B give "A-B". Without a position only the tenant is shown.
			if(TextUtils.isEmpty(user.PostionName)){
				holder.positionView.setText(user.TenantName);
			}else{
				holder.positionView.setText(user.TenantName+"-"+user.PostionName);
			}
			holder.countView.setText(user.ReadCount + "次");
			// The last read time is reformatted from full date-time to month, day, hours and
			// minutes, dropping the year and seconds. An empty time clears the text so a recycled
			// row does not show an old value.
			if(!TextUtils.isEmpty(user.LastReadTime)){
				holder.timeView.setText(""+ DateUtils.format(user.LastReadTime+"", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
			} else {
				holder.timeView.setText("");
			}
		}
		
		@Override
		public int getItemCount() {
			return users.size();
		}
		
		/**
		 * Nothing happens unless itemClickListener is set.
		 */
		@Override
		public void onClick(View v) {
			if (itemClickListener != null){
				itemClickListener.onItemClick(v, (FoundationItemInfoUser) v.getTag());
			}
		}
	}
	
	private class UserViewHolder extends RecyclerView.ViewHolder {
		
		private final UserHeadView headView;
		private final TextView nameView;
		private final TextView countView;
		private final TextView positionView;
		private final TextView timeView;
		private final HonorImageView honorImageView;
		
		public UserViewHolder(View convertView) {
			super(convertView);
			this.headView = (UserHeadView) convertView.findViewById(R.id.headView);
			this.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			this.countView = (TextView) convertView.findViewById(R.id.tv_count);
			this.positionView = (TextView) convertView.findViewById(R.id.tv_depart_position);
			this.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			this.honorImageView = (HonorImageView) convertView.findViewById(R.id.honorImage);
		}
	}

	interface OnItemClickListener {
		public void onItemClick(View view, FoundationItemInfoUser user);
	}
	
	//不使用切换动画
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		// Every transition requested through this activity is replaced by no animation, whatever
		// animation ids the caller passes.
		super.overridePendingTransition(0, 0);
	}
}

/*
 * Shows how many times one cloud file has been read, and who read it, with a button that flips the
 * reader list between ascending and descending read counts. onCreate takes the file id from the
 * intent, builds the views, and calls requestData. A successful response goes to showFileInfo and
 * then to initData, which fills the file header and sorts the readers in the background.
 * onComplete then copies the two sorted orders into sortASCList and sortDESCList and refills
 * mUserList, the one list the adapter holds by reference. The header search button passes the raw
 * ReadInfo list to FoundationPopularitySearchActivity.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.foundation.FoundationItemInfo;
import com.tormerex.cloud.bean.foundation.FoundationItemInfoUser;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoundationPopularityActivity extends BaseActivity {
	private ImageView ivSort;// 排序icon
	private TextView Name, tvNote, tvSort;
	private ImageView tvTip;
	private ImageView fileIcon;
	private LinearLayout llFile;
	private RecyclerView mRecyclerView;
	private PopularityAdapter adapter;
	/**
	 * The adapter keeps this exact instance, so every refresh clears and refills it in place and
	 * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<FoundationItemInfoUser> mUserList = new ArrayList<>();
	/**
	 * Filled only in onComplete, on the main thread, so the sort toggle reads complete lists.
	 */
	private List<FoundationItemInfoUser> sortASCList = new ArrayList<>();
	private List<FoundationItemInfoUser> sortDESCList = new ArrayList<>();
	private EmptyView emptyLayout;
	private LinearLayout layoutContent;
	/**
	 * Starts ascending, which matches the up arrow that initData puts on tvSort first.
	 */
	private boolean isASCSort = true;
	private String cloudFileId;

	private FoundationItemInfo fileInfo;// 当前请求到的文件数据
	private TextView tvSize;

	/**
	 * Asks the server for the file's read info by Id; handStart and handFinish show and close the
	 * loading dialog around the request.
	 */
	private void requestData() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("Id", cloudFileId);
		HttpUtil.request(this, "mCloudDiskByTenant/FileReadInfo", params, new ObjectResponseHandler<FoundationItemInfo>(FoundationItemInfo.class) {

			@Override
			public void onSuccess(FoundationItemInfo data) {
				showFileInfo(data);
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors get a retry button that hides the error view and calls
				// requestData again, while other errors show a server error with no retry.
				if (error.isRetryable()) {
					emptyLayout.showNetError(true, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							emptyLayout.setVisibility(View.GONE);
							requestData();
						}
					});
				} else {
					emptyLayout.showServerError();
				}
				emptyLayout.setVisibility(View.VISIBLE);
				// The content stays hidden until a later success makes it visible in showFileInfo.
				layoutContent.setVisibility(View.GONE);
			}
		});
	}

	protected void showFileInfo(FoundationItemInfo data) {
		// fileInfo must be stored before initData, because initData and its background task read
		// it.
		fileInfo = data;
		initData();
		emptyLayout.setVisibility(View.GONE);
		layoutContent.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		// Both drawables are loaded once and captured by the toggle listener below, so each tap
		// only swaps them.
		final Drawable ascDrawable = getResources().getDrawable(R.drawable.foundation_sort_up);
		final Drawable descDrawable = getResources().getDrawable(R.drawable.foundation_sort_down);
		tvSort.setCompoundDrawablesWithIntrinsicBounds(ascDrawable, null, null, null);
		// The padding is 5 density-independent pixels turned into pixels; at density 3 this is 15
		// px.
		tvSort.setCompoundDrawablePadding((int) (5 * App.getInstance().getScreenDensity()));

		tvSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter's list is cleared and refilled from the other cached order, and the
				// direction flag and arrow icon change together.
				mUserList.clear();
				if (isASCSort) {
					isASCSort = false;
					tvSort.setCompoundDrawablesWithIntrinsicBounds(descDrawable, null, null, null);
					tvSort.setCompoundDrawablePadding((int) (5 * App.getInstance().getScreenDensity()));
					mUserList.addAll(sortDESCList);
				} else {
					isASCSort = true;
					tvSort.setCompoundDrawablesWithIntrinsicBounds(ascDrawable, null, null, null);
					tvSort.setCompoundDrawablePadding((int) (5 * App.getInstance().getScreenDensity()));
					mUserList.addAll(sortASCList);
				}
				// A tap before the background sort finishes finds no adapter yet; onComplete later
				// rebuilds mUserList from the updated isASCSort, so the tap still takes effect.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		// The icon is chosen from the full name with its extension appended.
		int ivIconId = FileIcons.getIcon(fileInfo.Name + fileInfo.Extension);
		fileIcon.setImageResource(ivIconId);
		Name.setText(fileInfo.Name + fileInfo.Extension);
		// Size is multiplied by 1024 before formatting, so a Size of 2 reaches formatFileSize as
		// 2048.
		tvSize.setText(FileUtil.formatFileSize(fileInfo.Size * 1024L) + "");
		tvTip.setVisibility(View.GONE);
		tvNote.setText("共" + fileInfo.ReadCount + "次查看");

		asyOperation(new OperationCallback() {
			// Each callback sorts into its own lists off the main thread, so the shared fields are
			// only changed later in onComplete.
			private final List<FoundationItemInfoUser> sortedASC = new ArrayList<>();
			private final List<FoundationItemInfoUser> sortedDESC = new ArrayList<>();

			@Override
			public void runInBackground() {
				ArrayList<FoundationItemInfoUser> users = fileInfo.ReadInfo;
				sortedASC.addAll(users);
				sortedDESC.addAll(users);
				// Both sorts are by ReadCount; counts 3, 1, 2 become 1, 2, 3 here and 3, 2, 1
				// below, and Collections.sort is stable, so readers with equal counts keep the
				// server's order.
				Collections.sort(sortedASC, new Comparator<FoundationItemInfoUser>() {

					@Override
					public int compare(FoundationItemInfoUser lhs, FoundationItemInfoUser rhs) {
						return lhs.ReadCount - rhs.ReadCount;
					}
				});
				Collections.sort(sortedDESC, new Comparator<FoundationItemInfoUser>() {

					@Override
					public int compare(FoundationItemInfoUser lhs, FoundationItemInfoUser rhs) {
						return rhs.ReadCount - lhs.ReadCount;
					}
				});
				// The sorted lists are handed over on the main thread in onComplete.
			}

			@Override
			public void prepare() {

			}

			@Override
			public void onComplete() {
				sortASCList.clear();
				sortASCList.addAll(sortedASC);
				sortDESCList.clear();
				sortDESCList.addAll(sortedDESC);
				// The shown list follows the current sort direction.
				mUserList.clear();
				mUserList.addAll(isASCSort ? sortASCList : sortDESCList);
				// The first result creates the adapter on mUserList; a later result, for example
				// after a retry, only refreshes it.
				if (adapter == null) {
					adapter = new PopularityAdapter(mUserList);
					mRecyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Looks up the layout views and gives the list a vertical linear layout; the error view stays
	 * hidden until requestData reports a failure.
	 */
	private void initView() {
		layoutContent = (LinearLayout) findViewById(R.id.detailLayout);
		emptyLayout = (EmptyView) findViewById(R.id.emptyView);
		emptyLayout.setVisibility(View.GONE);
		llFile = (LinearLayout) findViewById(R.id.ll_file);
		fileIcon = (ImageView) findViewById(R.id.iv_file);
		ivSort = (ImageView) findViewById(R.id.iv_sort);
		Name = (TextView) findViewById(R.id.tv_name);
		tvTip = (ImageView) findViewById(R.id.iv_tip);
		tvSize = (TextView) findViewById(R.id.tv_size);
		tvNote = (TextView) findViewById(R.id.tv_note);
		tvSort = (TextView) findViewById(R.id.tv_sort);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycle);
		LinearLayoutManager mm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundation_activity_foundation_popularity_layout);
		cloudFileId = getIntent().getStringExtra("cloudFileId");
		// Without an id there is nothing to request, so the screen shows a toast, closes, and
		// returns before any view is set up.
		if (TextUtils.isEmpty(cloudFileId)) {
			ToastUtil.show("此文件损坏,无法查看");
			destroyCurrentActivity();
			return;
		}
		getHeadBar().setTitleText("人气");
		getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap before data arrives opens the search screen with an empty list.
				ArrayList<FoundationItemInfoUser> list = fileInfo != null ? fileInfo.ReadInfo : new ArrayList<FoundationItemInfoUser>();
				Intent intent = new Intent(FoundationPopularityActivity.this, FoundationPopularitySearchActivity.class);
				intent.putParcelableArrayListExtra("allUsers", list);
				jumpToActivity(intent);
			}
		});

		// initView has to run before requestData, because the request callbacks use emptyLayout
		// and layoutContent.
		initView();
		requestData();
	}

	/**
	 * Binds one reader per row from the list it was given, which is mUserList and so changes in
	 * place.
	 */
	private class PopularityAdapter extends RecyclerView.Adapter<HeadViewHolder> {
		private final List<FoundationItemInfoUser> users;
		private OnItemClickListener itemClickListener;

		public PopularityAdapter(List<FoundationItemInfoUser> users) {
			this.users = users;
		}

		@Override
		public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(FoundationPopularityActivity.this).inflate(R.layout.foundation_item_foundation_popular_layout, null);
			// The click handler reads the user from the view's tag, which onBindViewHolder sets,
			// and does nothing while itemClickListener is null.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, (FoundationItemInfoUser) v.getTag());
					}
				}
			});
			return new HeadViewHolder(v);
		}

		@Override
		public void onBindViewHolder(HeadViewHolder holder, int position) {
			final FoundationItemInfoUser user = users.get(position);
			holder.itemView.setTag(user);
			holder.avatarView.setUserInfo(user.UserId, user.HeadUrl, user.UserName);
			UserHonor honor = UserHonorCache.getHonor(user.UserId);
			if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
				holder.honorView.setHonorImage(honor.HonorPic);
				holder.honorView.setStarAnimating(honor.HasDynomic);
				holder.honorView.setVisibility(View.VISIBLE);
			} else {
				holder.honorView.setVisibility(View.GONE);
			}
			holder.nameView.setText(user.UserName + "");
			// The second line reads "tenant-position", or only the tenant when the position is
			// empty.
			if (TextUtils.isEmpty(user.PostionName)) {
				holder.positionView.setText(user.TenantName);
			} else {
				holder.positionView.setText(user.TenantName + "-" + user.PostionName);
			}
			holder.countView.setText(user.ReadCount + "次");
			if (!TextUtils.isEmpty(user.LastReadTime)) {
				// The read time changes from year-month-day hour:minute:second to month-day
				// hour:minute, which drops the year and the seconds.
				holder.timeView.setText(DateUtil.convertDateFormat(user.LastReadTime + "", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") + "");
			} else {
				holder.timeView.setText("");
			}
		}

		@Override
		public int getItemCount() {
			return users.size();
		}
	}

	private class HeadViewHolder extends RecyclerView.ViewHolder {
		private final UserHeadView avatarView;
		private final TextView nameView;
		private final TextView countView;
		private final TextView positionView;
		private final TextView timeView;
		private final HonorImageView honorView;

		public HeadViewHolder(View view) {
			super(view);
			avatarView = (UserHeadView) view.findViewById(R.id.headView);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			countView = (TextView) view.findViewById(R.id.tv_count);
			positionView = (TextView) view.findViewById(R.id.tv_depart_position);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			honorView = (HonorImageView) view.findViewById(R.id.honorImage);
		}
	}

	interface OnItemClickListener {
		void onItemClick(View v, FoundationItemInfoUser user);
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(0, 0);
	}
}

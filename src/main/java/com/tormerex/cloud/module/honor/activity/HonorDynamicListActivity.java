/*
 * Shows a list of honor updates, either for the whole tenant or for one user, in one or two
 * HonorDynamicFragment pages. onCreate reads the intent extras into the flag fields first, and
 * setupHeadBar and setupTabs then decide from them the title, the right-hand action and how many
 * pages to show. When users view their own detail with checkRecord set, score-exchange records are
 * fetched one page at a time into the shared recorders list, and RecorderDialog lists them. The
 * activity and the dialog share the page counter and the loader. Activity results and keyword
 * removals are passed on to whichever fragments exist.
 */
package com.tormerex.cloud.module.honor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.honor.HonorRecorder;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.module.honor.dialog.HonorFlashDialog;
import com.tormerex.cloud.module.honor.dynamic.HonorDynamicFragment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**荣誉榜动态列表*/
public class HonorDynamicListActivity extends BaseActivity {
	/**
	 * Both fragments are null until the ViewPager asks the adapter for their page, so every caller
	 * below checks them for null before use.
	 */
	private HonorDynamicFragment sentFragment, receivedFragment;
	private boolean isSomeOneDetail, isMe, checkRecord;
	private String targetUserId, targetUserName;
	private PageSelectListener pageSelectListener;
	private RecorderDialog recorderDialog;
	/**
	 * page is the next page to request: each successful non-null response adds one, and
	 * pull-to-refresh resets it to 1. pageSize is also the fill level that decides whether another
	 * page may exist.
	 */
	private int page = 1, pageSize = 10;
	
	private void setupTabs() {
		// One-shot guide: the stored flag defaults to true, and the first display writes false, so
		// later openings skip the tip image.
		boolean tip = BaseApplication.getInstance().getBoolean(true, "honor_dynamic_tip", true);
		if (tip) {
			getGuideView().setBackgroundResource(R.drawable.honor_tip3);
			getGuideView().show();
			BaseApplication.getInstance().putBoolean(true, "honor_dynamic_tip", false);
		}
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		View lineView = findViewById(R.id.v_line);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The tab strip and its divider appear only when isMe is set, which matches the adapter's
		// page count of 2; otherwise the single page has no tabs.
		tabLayout.setVisibility(isMe ? View.VISIBLE : View.GONE);
		lineView.setVisibility(isMe ? View.VISIBLE : View.GONE);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogManager.debug("onPageSelected");
				// A fragment may not have registered yet, so page changes before that are only
				// logged.
				if (pageSelectListener != null) {
					pageSelectListener.onPageSelected(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return isMe ? 2 : 1;
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				// Position 0 is always the received list and position 1 the sent list, which is
				// the same split getItem uses.
				return position == 0 ? "我收到的" : "我发送的";
			}
			
			@Override
			public Fragment getItem(int position) {
				// The sent page exists only when isMe is set. It queries GetUserHonors with type
				// "2" for targetUserId.
				if (position == 1) {
					if (sentFragment == null) {
						sentFragment = new HonorDynamicFragment();
						Bundle bundle = new Bundle();
						bundle.putString("targetUserId", targetUserId);
						bundle.putString("url", "Honor/GetUserHonors");
						bundle.putString("type", "2");
						bundle.putString("tip", "暂无我发送的");
						sentFragment.setArguments(bundle);
					}
					return sentFragment;
				} else {
					if (receivedFragment == null) {
						receivedFragment = new HonorDynamicFragment();
						Bundle bundle = new Bundle();
						// With a target user, the received page queries GetUserHonors with type
						// "1", and its empty tip depends on whether that user is the logged-in
						// one. Without a target, it lists the tenant's honors from GetTenantHonors
						// and sends no type.
						if (!TextUtils.isEmpty(targetUserId)) {
							bundle.putString("targetUserId", targetUserId);
							bundle.putString("url", "Honor/GetUserHonors");
							bundle.putString("type", "1");
							bundle.putString("tip", TextUtils.equals(targetUserId, App.getInstance().getLoginInfo().Id) ? "暂无我收到的" : "暂无荣誉榜详情");
						} else {
							bundle.putString("tip", "暂无荣誉榜动态");
							bundle.putString("url", "Honor/GetTenantHonors");
						}
						receivedFragment.setArguments(bundle);
					}
					return receivedFragment;
				}
			}
		});
		// Tabs take their labels from getPageTitle, so this must run after the adapter is set.
		tabLayout.setupWithViewPager(viewPager);
	}
	
	public void setPageSelectListener(PageSelectListener pageSelectListener) {
		this.pageSelectListener = pageSelectListener;
	}
	
	public interface PageSelectListener {
		void onPageSelected(int pageIndex);
	}
	
	/**
	 * Full-width dialog listing score-exchange records from the activity's recorders list. Pulling
	 * down reloads from page 1; loading at the end fetches the current page value.
	 */
	private class RecorderDialog extends androidx.appcompat.app.AlertDialog {
		private final Context context;
		private RefreshListContainer refreshLayout;
		private ListView listView;
		private ImageView closeView;
		private BaseListAdapter adapter;
		
		protected RecorderDialog(@NonNull Context context) {
			super(context, R.style.AlertDialogTransparentTheme);
			this.context = context;
		}
		
		/**
		 * Height is the screen height minus the top of the visible frame. For example,
		 * heightPixels 1920 with rectgle.top 72 gives 1848. The width is the full screen width.
		 * Both values are written into the attributes object returned by getWindow().
		 */
		private void applyWindowSize() {
			// 设置dialog的高度和宽度
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			HonorDynamicListActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rectgle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			lp.height = dm.heightPixels - rectgle.top;// 设置dialog高度
			lp.width = dm.widthPixels;// 设置dialog宽度
		}
		
		private void initViews() {
			closeView = (ImageView) findViewById(R.id.closeView);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			refreshLayout = (RefreshListContainer) findViewById(R.id.refreshLayout);
			listView = refreshLayout.getRefreshableView();
			// onLoad keeps the current page so the next page is appended. onRefresh sets page to 1
			// first, so onSuccess clears the list before adding the new rows.
			refreshLayout.setMode(RefreshMode.TOP);
			refreshLayout.setOnLoadListener(new RefreshView.OnLoadListener() {
				@Override
				public void onLoad() {
					loadRecords(refreshLayout);
				}
			});
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					page = 1;
					loadRecords(refreshLayout);
				}
			});
		}
		
		/**
		 * The adapter is built once over the shared recorders list. Later calls only notify,
		 * because loadRecords changes that same list in place.
		 */
		private void refreshAdapter() {
			if (adapter == null) {
				adapter = new BaseListAdapter(context, recorders, R.layout.honor_item_honor_recorder) {
					public void bindRecorder(ViewHolder holder, HonorRecorder recorder, int position) {
						TextView tvDate = (TextView) holder.findView(R.id.tv_date);
						TextView tvContent = (TextView) holder.findView(R.id.tv_content);
						TextView tvDescription = (TextView) holder.findView(R.id.tv_description);
						tvDate.setText(recorder.ExChangeTime);
						tvContent.setText(recorder.ExChangeDetails);
						tvDescription.setText("本次兑换积分: " + recorder.ExChangeSocre + "分   剩余可兑换积分: " + recorder.HaveScore + "分");
						String color1, color2, color3;
						// Row 0 shows date, content and description in one red. Other rows use
						// gray shades: the date in #666666, the content in #333333 and the
						// description in #999999.
						if (position == 0) {
							color3 = color2 = color1 = "#f96268";
							tvDate.setTextColor(Color.parseColor(color1));
							tvContent.setTextColor(Color.parseColor(color2));
						} else {
							color2 = "#333333";
							color3 = "#999999";
							tvDate.setTextColor(Color.parseColor("#666666"));
							tvContent.setTextColor(Color.parseColor(color2));
						}
						tvDescription.setTextColor(Color.parseColor(color3));
					}
					
					@Override
					public void bindData(ViewHolder holder, Object item, int position) {
						bindRecorder(holder, (HonorRecorder) item, position);
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.honor_dialog_layout_honor_recorder);
			applyWindowSize();
			initViews();
			refreshAdapter();
			loadRecords(refreshLayout);
		}
	}
	
	private void setupHeadBar() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		// isMe is checked first, so the "my detail" title wins even when isSomeOneDetail is also
		// set.
		if (isMe) {
			getHeadBar().setTitleText("我的荣誉榜详情");
		} else {
			if (isSomeOneDetail) {
				if (TextUtils.equals(targetUserId, App.getInstance().getLoginInfo().Id)) {
					getHeadBar().setTitleText("我的荣誉榜详情");
					// The exchange-record entry exists only on the user's own detail with
					// checkRecord set. loadRecords(null) preloads records without a refresh
					// indicator, and onSuccess hides the right text if the list comes back empty.
					if (checkRecord) {
						getHeadBar().setRightText("积分兑换记录");
						getHeadBar().setRightListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (recorderDialog == null) {
									recorderDialog = new RecorderDialog(HonorDynamicListActivity.this);
								}
								recorderDialog.show();
							}
						});
						loadRecords(null);
					}
				} else {
					getHeadBar().setTitleText(targetUserName + "的荣誉榜详情");
					// 弹框
					UserHonor userHonor = UserHonorCache.getHonor(targetUserId);
					if (userHonor != null && !TextUtils.isEmpty(userHonor.HonorPic)) {
						new HonorFlashDialog(this, userHonor.HonorPic, userHonor.HasDynomic ? 1 : 0).show();
					}
				}
			} else {
				// Tenant-wide view: "我的" opens this same activity as isMe for the logged-in user,
				// passes checkRecord along, and uses request code 167.
				getHeadBar().setTitleText("荣誉榜动态");
				getHeadBar().setRightText("我的");
				getHeadBar().setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HonorDynamicListActivity.this, HonorDynamicListActivity.class);
						intent.putExtra("isSomeOneDetail", false);
						intent.putExtra("isMe", true);
						intent.putExtra("targetUserId", App.getInstance().getLoginInfo().Id);
						intent.putExtra("targetUserName", App.getInstance().getLoginInfo().UserName);
						intent.putExtra("checkRecord", checkRecord);
						jumpToActivityForResult(intent, 167);
					}
				});
				getHeadBar().setRightVisible(true);
				// The return keeps the right action visible; every other branch falls through and
				// hides it.
				return;
			}
		}
		getHeadBar().setRightVisible(false);
	}
	
	/**
	 * Requests page `page` of pageSize rows of the logged-in user's score-exchange records. A null
	 * container means no refresh UI is driven.
	 */
	private void loadRecords(final RefreshListContainer refreshContainer) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("UserId", App.getInstance().getLoginInfo().Id);
		params.putInt("page", page);
		params.putInt("rows", pageSize);
		HttpUtil.request(mContext, "Honor/SingleScoreExchangeRecord", params,
			new ListResponseHandler<HonorRecorder>(HonorRecorder.class) {
				@Override
				protected void handStart() {
					if (refreshContainer != null)
						refreshContainer.startRefresh(false);
				}
				
				@Override
				protected void handFinish() {
					// The refresh indicator is ended with a 1000 argument once the request
					// finishes.
					if (refreshContainer != null)
						refreshContainer.refreshComplete(1000);
				}
				
				@Override
				public void onSuccess(List<HonorRecorder> t) {
					// A null list marks no more pages but keeps the records already loaded.
					if (t == null) {
						if (refreshContainer != null)
							refreshContainer.setHasMore(false);
					} else {
						if (refreshContainer != null)
							refreshContainer.setHasMore(t.size() >= pageSize);
						// Page 1 replaces the list and later pages append. After the first load,
						// page moves from 1 to 2.
						if (page == 1) {
							recorders.clear();
						}
						page++;
						recorders.addAll(t);
						if (recorderDialog != null) {
							recorderDialog.refreshAdapter();
						}
						// The exchange-record action is shown only while at least one record is
						// loaded.
						getHeadBar().setRightVisible(recorders.size() > 0);
					}
				}
			});
	}
	
	/**
	 * Registered for "Honor/CreateHonor" in onCreate; it only logs.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogManager.debug("onReceive");
		}
	};
	
	/**
	 * Shared between loadRecords, which fills it, and RecorderDialog's adapter, which reads it.
	 */
	private List<HonorRecorder> recorders = new ArrayList<>();
	
	/**
	 * Passes the keyword to removeHonor on each fragment that has been created.
	 */
	public void setKeyword(String keyword) {
		if (receivedFragment != null)
			receivedFragment.removeHonor(keyword);
		if (sentFragment != null)
			sentFragment.removeHonor(keyword);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honor_activity_dynamic_list_layout);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter("Honor/CreateHonor"));
		Intent intent = getIntent();
		isSomeOneDetail = intent.getBooleanExtra("isSomeOneDetail", false);
		checkRecord = intent.getBooleanExtra("checkRecord", false);
		isMe = intent.getBooleanExtra("isMe", false);
		targetUserId = intent.getStringExtra("targetUserId");
		targetUserName = intent.getStringExtra("targetUserName");
		// The flags must be read before this point, because setupHeadBar and setupTabs branch on
		// them.
		setupHeadBar();
		setupTabs();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results, including those from request 167 and from the fragments' own requests, are
		// passed on to both fragments.
		if (receivedFragment != null)
			receivedFragment.onActivityResult(requestCode, resultCode, data);
		if (sentFragment != null)
			sentFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.ORANGE;
	}
	
	@Override
	protected boolean showGuideView() {
		return true;
	}
	
}

/*
 * Shows one store's daily report detail in two tabbed pages: a grid of the users who can fill it
 * in, and a vertical list of its fill-in records. onCreate reads the report id, selected day,
 * store id and two flags from the launching Intent, sets up the head bar, then builds both pages.
 * The user list is fetched at once; the record list is fetched only when its tab is selected while
 * it is still empty. Each load clears and refills a list that the shared ItemAdapter reads
 * directly. In experience mode every request adds IsDemo=1, and each one sends the store id as the
 * target tenant.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.Recorder4ReportDetail;
import com.tormerex.cloud.bean.report.User4ReportDetail;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单门店 日报详情
 */
public class DailyReportDetail4SimpleStoreActivity extends BaseActivity {

	// 文本颜色-深色
	private int textDarkColor = Color.parseColor("#333333");
	// 文本颜色-中色
	private int textMidColor = Color.parseColor("#666666");
	// 文本颜色-浅色
	private int textLightColor = Color.parseColor("#999999");
	// 高亮的文本颜色
	private int highlightColor = Color.parseColor("#f96268");
	// 视图数组
	private List<View> pageViews;
	// 日报id
	private String dailyReportId;
	// 选择的日期
	private String selectDay;
	// 数据源 填报人员
	private List<User4ReportDetail> users;
	// 数据源 填报记录
	private List<Recorder4ReportDetail> recorders;
	// 人员数据适配器
	private ItemAdapter userAdapter;
	// 人员数据的空布局
	private EmptyView userEmptyView;
	// 人员数量
	private TextView userCountView;
	// 填报记录数据适配器
	private ItemAdapter recorderAdapter;
	// 填报记录数据的空布局
	private EmptyView recorderEmptyView;
	// 填报记录数量
	private TextView recorderCountView;
	// 门店id
	private String storeId;
	/** 体验报表模式 */
	private boolean isExperience;
	// 体验模式头部
	private View experienceHeadView;
	// 体验模式退出按钮
	private TextView experienceExitView;
	/** 是否是从空白页进入 */
	private boolean fromNoDataActivity;

	/**
	 * Returns the red theme; setupHeadBar also applies the same theme to the head bar explicitly.
	 */
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_report_detail_4_daily_report);

		// Missing string extras come back null and are sent to the server as they are, except the
		// title, which setupHeadBar replaces with a default. Both flags default to false.
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		dailyReportId = intent.getStringExtra("dailyReportId");
		selectDay = intent.getStringExtra("selectDay");
		storeId = intent.getStringExtra("storeId");
		isExperience = intent.getBooleanExtra("isExperience", false);
		fromNoDataActivity = intent.getBooleanExtra("fromNoDataActivity", false);
		// Must run after the flags are read, because it shows or hides the experience header from
		// isExperience. initViews comes last because it starts loadUsers, which reads
		// dailyReportId, storeId and isExperience.
		setupHeadBar(title);
		initViews();
	}

	/**
	 * 构建页面中的列表，此控件存在于viewPage中
	 * 
	 * @param <T>
	 *            
	 * @param pageView
	 *            此tab的页面中的视图
	 * @param datas
	 *            数据源
	 * @param dataType
	 *            数据源中的元素的类型
	 */
	private <T> ItemAdapter buildRecyclerPage(View pageView, List<T> datas, Class<T> dataType) {
		// The layout is chosen from dataType: users get a 5-column grid and any other type gets a
		// vertical list.
		RecyclerView listView = (RecyclerView) pageView.findViewById(R.id.recyclerView);
		ItemAdapter adapter = new ItemAdapter(datas, dataType);
		RecyclerView.LayoutManager layoutManager = null;
		if (dataType == User4ReportDetail.class) {
			layoutManager = new GridLayoutManager(mContext, 5);
		} else {
			layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
		}
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);
		// The order of calls fixes each page's index: the first call becomes page 0, which
		// getPageTitle and instantiateItem treat as the users page.
		pageViews.add(pageView);
		return adapter;
	}

	/**
	 * 初始化中间的页面内容
	 */
	private void initViews() {
		// Must exist before buildRecyclerPage appends to it below.
		pageViews = new ArrayList<>();

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 构建两个页面
		// 第一个页面
		View userPageView = LayoutInflater.from(this).inflate(R.layout.report_tab_1or2or3_for_report_daily, null,
				false);
		userCountView = (TextView) userPageView.findViewById(R.id.tv_count);
		userEmptyView = (EmptyView) userPageView.findViewById(R.id.emptyView);
		// The reminder tip exists only on the users page; the same layout is reused for the
		// records page with its tip hidden.
		RelativeLayout remindWrapView = (RelativeLayout) userPageView.findViewById(R.id.rl_tip);
		remindWrapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击了填报提醒
				DialogBuilderFactory.create(DailyReportDetail4SimpleStoreActivity.this).setItems(new String[] { "嘟嘟提醒", "短信提醒" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is 0 or 1, the index of the tapped option, and
								// postReminder maps it to a reminder type.
								remindUsers(dailyReportId, which);
							}
						}).setTitle("提示").setNegativeButton("取消", null).show();
			}
		});
		// 第二个页面
		View recordPageView = LayoutInflater.from(this).inflate(R.layout.report_tab_1or2or3_for_report_daily, null,
				false);
		recorderCountView = (TextView) recordPageView.findViewById(R.id.tv_count);
		recorderEmptyView = (EmptyView) recordPageView.findViewById(R.id.emptyView);
		recordPageView.findViewById(R.id.rl_tip).setVisibility(View.GONE);
		// These instances are handed to the adapters by reference, and the load callbacks clear
		// and refill them in place. Reassigning either field would leave its adapter showing the
		// old list.
		users = new ArrayList<>();
		recorders = new ArrayList<>();
		// 构建页面中的列表，此控件存在于viewPage中
		userAdapter = buildRecyclerPage(userPageView, users, User4ReportDetail.class);
		recorderAdapter = buildRecyclerPage(recordPageView, recorders, Recorder4ReportDetail.class);
		// 构建了视图数组以后，构建适配器
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key object, since instantiateItem returns the view
				// itself.
				return view == object;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "谁能填报" : "填报记录";
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// Returns the view built once in initViews instead of inflating a new one, so a
				// page keeps its loaded rows when it is re-added.
				View view = pageViews.get(position);
				container.addView(view);
				return view;
			}
		};
		// Loading is lazy and keyed on emptiness. For example, the first time the records tab is
		// selected its list is empty, so loadModifyRecords runs. If that response has zero
		// records, the list stays empty, so selecting the tab again repeats the request. The users
		// page behaves the same way after an empty or failed load.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogManager.debug("position" + position);
				if (position == 0) {
					if (users.isEmpty()) {
						loadUsers();
					}
				} else if (position == 1) {
					if (recorders.isEmpty()) {
						loadModifyRecords();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// With only two pages, a limit of 1 keeps the neighbouring page attached, so neither page
		// is torn down while switching.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
		// The tab labels come from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
		// 加载填报人员列表
		loadUsers();
	}

	/**
	 * 头部
	 * 
	 * @param title
	 *            
	 */
	private void setupHeadBar(String title) {
		getHeadBar().applyCustomTheme(CustomTheme.RED);
		// Uses the default title when the extra is null or empty.
		getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "日报详情" : title);
		// The experience header is always added and only hidden outside experience mode, so
		// experienceExitView is set before the listener below is attached.
		experienceHeadView = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		if (isExperience) {
			experienceHeadView.setVisibility(View.VISIBLE);
			// setStatusBarColor needs API 21, hence the version guard; below it the status bar is
			// left unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
		} else {
			experienceHeadView.setVisibility(View.GONE);
		}

		experienceExitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current screen is closed first. Then the no-data screen is opened if that is
				// where the user came from; otherwise the main screen is opened, chosen by the
				// login's multi-tenant flag.
				destroyCurrentActivity();
				// 判断从哪个页面进入的
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else {
					// 跳回首页
					jumpToActivity(
							App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
	}

	/**
	 * 发送提醒
	 * 
	 * @param dailyReportId
	 *            
	 * @param position
	 *            0: 嘟嘟提醒，1：短信提醒
	 */
	private void remindUsers(final String dailyReportId, final int position) {
		// Copies the users list on the UI thread, so the background loop never iterates the live
		// list that a load callback may clear. The ids are collected off the UI thread, then
		// postReminder runs back on the UI thread, because it shows a dialog and starts a request.
		// If no users are loaded, the list of ids is empty and the request is still sent.
		final List<String> ids = new ArrayList<>();
		final List<User4ReportDetail> loadedUsers = new ArrayList<>(users);
		HttpUtil.execute(new Runnable() {
			@Override
			public void run() {
				for (User4ReportDetail user : loadedUsers) {
					ids.add(user.Id);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						postReminder(dailyReportId, position, ids);
					}
				});
			}
		});
	}

	/**
	 * 发送提醒消息
	 * 
	 * @param dailyReportId
	 *            
	 * @param position
	 *            0: 嘟嘟提醒，1：短信提醒
	 * @param ids
	 *            
	 */
	private void postReminder(String dailyReportId, int position, List<String> ids) {
		// The id list is sent as one JSON string.
		String userIds = JsonUtils.toJson(ids);
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("dailyReportTemplateId", dailyReportId);
		params.put("targetUserList", userIds);
		// Option 0 maps to reminder type 2 and option 1 to type 1. Every caller passes only 0 or
		// 1.
		params.putInt("reminderType", position == 0 ? 2 : 1);
		// makeDate is the selected day from the Intent, and the template id is the report id this
		// screen was opened with.
		params.put("makeDate", selectDay);
		// 目标租户
		params.put("targetTenantId", storeId);

		// The progress dialog is shown at start and closed at finish. Only success adds a toast;
		// error reporting is left to HttpResultHandler.
		HttpUtil.request(this, "mDailyReport/ReminderMake", params, new HttpResultHandler() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String data) {
				ToastUtil.showToast("已将催报消息发送至填报人啦");
			}
		});
	}

	/**
	 * 获取填报记录列表
	 */
	private void loadModifyRecords() {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("dailyReportId", dailyReportId);
		// 目标租户
		params.put("targetTenantId", storeId);
		HttpUtil.request(this, "mDailyReport/GetModifyRecordListByDailyReportId", params,
				new ListResponseHandler<Recorder4ReportDetail>(Recorder4ReportDetail.class, false, false) {
					@Override
					public void onSuccess(List<Recorder4ReportDetail> t) {
						// The list is refilled in place because recorderAdapter holds this same
						// instance; a null response is treated as an empty list.
						recorders.clear();
						if (t != null) {
							recorders.addAll(t);
						}
						recorderAdapter.notifyDataSetChanged();
						// For example, 3 records give "共3条记录".
						recorderCountView.setText("共" + recorders.size() + "条记录");
						if (recorders.isEmpty()) {
							recorderEmptyView.showEmpty("暂无填报记录");
							recorderEmptyView.setVisibility(View.VISIBLE);
						} else {
							recorderEmptyView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(ErrorInfo error, String msg) {
						super.onError(error, msg);
						// Retryable errors show a network-error view whose retry hides the empty
						// view and reloads. Other errors show a server error with no retry. In
						// both cases the previously loaded list is left unchanged.
						if (error.isRetryable()) {
							recorderEmptyView.showNetError(true, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									recorderEmptyView.setVisibility(View.GONE);
									loadModifyRecords();
								}
							});
						} else {
							recorderEmptyView.showServerError();
						}
					}
				});
	}

	/**
	 * 获取用户列表
	 */
	private void loadUsers() {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("dailyReportId", dailyReportId);
		params.putInt("userType", 2);
		// 目标租户
		params.put("targetTenantId", storeId);
		HttpUtil.request(this, "mDailyReport/GetUsersByDailyReportId", params,
				new ListResponseHandler<User4ReportDetail>(User4ReportDetail.class) {
					@Override
					public void onSuccess(List<User4ReportDetail> t) {
						// Refilled in place for the same reason as the records: userAdapter and
						// remindUsers both read this instance.
						users.clear();
						if (t != null) {
							users.addAll(t);
						}
						userAdapter.notifyDataSetChanged();
						// For example, 5 users give "共5人可填报".
						userCountView.setText("共" + users.size() + "人可填报");
						if (users.isEmpty()) {
							userEmptyView.showEmpty("暂无填报人员");
							userEmptyView.setVisibility(View.VISIBLE);
						} else {
							userEmptyView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(ErrorInfo error, String msg) {
						super.onError(error, msg);
						// Same error handling as the records page, but the retry reloads the
						// users.
						if (error.isRetryable()) {
							userEmptyView.showNetError(true, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									userEmptyView.setVisibility(View.GONE);
									loadUsers();
								}
							});
						} else {
							userEmptyView.showServerError();
						}
					}
				});
	}

	/**
	 * 对应页面的数据源的数据适配器
	 */
	private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * One adapter shows one kind of item. onCreateViewHolder picks the holder from itemType
		 * rather than from a view type, and onBindViewHolder casts each item according to the
		 * holder's class. A list whose elements don't match dataType would therefore fail with a
		 * ClassCastException at bind time.
		 */
		private final List items;

		private Class itemType;

		public ItemAdapter(List users, Class dataType) {
			this.items = users;
			this.itemType = dataType;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The item is cast only after the holder's class is known, so records never reach the
			// user cast.
			final Object user = items.get(position);
			if (holder instanceof UserHolder) {
				final User4ReportDetail u = (User4ReportDetail) user;
				UserHolder userHolder = (UserHolder) holder;
				// 头像
				userHolder.headView.setUser(u.Id, u.HeadIcon, u.Name, false);
				userHolder.headView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击了头像
						DialogBuilderFactory.create(DailyReportDetail4SimpleStoreActivity.this).setItems(new String[] { "嘟嘟提醒", "短信提醒", "电话提醒" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Options 0 and 1 reuse postReminder with a one-id list,
										// so the type mapping is the same as for the page-wide
										// reminder. Option 2 opens the dialer prefilled with the
										// user's number without placing the call.
										if (which == 0 || which == 1) {
											List<String> ids = new ArrayList<>();
											ids.add(u.Id);
											postReminder(dailyReportId, which, ids);
										} else if (which == 2) {
											Intent callIntent = new Intent(Intent.ACTION_DIAL,
													Uri.parse("tel:" + u.TelNum));
											startActivity(callIntent);
										}
									}
								}).setTitle("提示").setNegativeButton("取消", null).show();
					}
				});
				userHolder.nameView.setUser(u.Id, u.Name, false);
			} else {
				Recorder4ReportDetail recordItem = (Recorder4ReportDetail) user;
				RecorderHolder recorderHolder = (RecorderHolder) holder;
				// 是否是第一条记录,颜色高亮表示最新的一条
				if (position == 0) {
					recorderHolder.indexIcon.setVisibility(View.VISIBLE);
					recorderHolder.indexView.setVisibility(View.GONE);
					recorderHolder.titleView.setTextColor(highlightColor);
					recorderHolder.descView.setTextColor(highlightColor);
					recorderHolder.dateView.setTextColor(highlightColor);
				} else {
					recorderHolder.indexIcon.setVisibility(View.GONE);
					recorderHolder.indexView.setVisibility(View.VISIBLE);
					recorderHolder.titleView.setTextColor(textDarkColor);
					recorderHolder.descView.setTextColor(textMidColor);
					recorderHolder.dateView.setTextColor(textLightColor);
				}
				recorderHolder.titleView.setText(recordItem.Desc);
				// Reformats the record time, dropping the year and seconds.
				recorderHolder.dateView.setText(
						DateUtil.convertDateFormat(recordItem.Date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

				// 拼接描述文字
				StringBuilder sb = new StringBuilder();
				// Items are joined with newlines and no trailing newline: items A, B and C give
				// "A\nB\nC".
				if (recordItem.Items != null && recordItem.Items.size() > 0) {
					for (int i = 0; i < recordItem.Items.size(); i++) {
						sb.append(recordItem.Items.get(i));
						if (i != recordItem.Items.size() - 1) {
							sb.append("\n");
						}
					}
					recorderHolder.descView.setText(sb);
					recorderHolder.descView.setVisibility(View.VISIBLE);
				} else {
					// The empty builder is still set, so a recycled row doesn't show the previous
					// record's description while it is hidden.
					recorderHolder.descView.setText(sb);
					recorderHolder.descView.setVisibility(View.GONE);
				}
				// Only the last row hides its connecting line: with 4 records, position 3 hides it
				// and positions 0 to 2 show it.
				if (position == items.size() - 1) {
					recorderHolder.lineView.setVisibility(View.GONE);
				} else {
					recorderHolder.lineView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			// Any type other than User4ReportDetail falls through to the record layout.
			if (itemType == User4ReportDetail.class) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_head_and_name, null);
				UserHolder holder = new UserHolder(view);
				return holder;
			}
			View view = LayoutInflater.from(mContext).inflate(R.layout.report_item_report_record_layout, null);
			RecorderHolder holder = new RecorderHolder(view);
			return holder;
		}

	}

	/**
	 * 用户页面的holder
	 */
	private class UserHolder extends RecyclerView.ViewHolder {
		/** 用户头像 */
		private final UserHeadView headView;
		/** 用户名称 */
		private final UserNameView nameView;

		public UserHolder(View view) {
			super(view);
			nameView = (UserNameView) view.findViewById(R.id.tv_name);
			headView = (UserHeadView) view.findViewById(R.id.iv_head);
		}
	}

	/**
	 * 填报记录页面的holder
	 */
	private class RecorderHolder extends RecyclerView.ViewHolder {
		private final ImageView indexIcon;
		private final View indexView;
		private final TextView titleView;
		private final TextView descView;
		private final TextView dateView;
		private final View lineView;

		public RecorderHolder(View view) {
			super(view);
			indexIcon = (ImageView) view.findViewById(R.id.iv_index);
			indexView = view.findViewById(R.id.indexView);
			lineView = view.findViewById(R.id.lineView);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			descView = (TextView) view.findViewById(R.id.tv_desc);
			dateView = (TextView) view.findViewById(R.id.tv_date);
		}
	}
}

/*
 * The home screen shows a to-do list whose scrolling header holds a banner, a draggable menu and a
 * horizontal strip of month tasks. Month tasks are read from CacheStore and re-read when the
 * MonthTask broadcast arrives. To-do rows come from UserCache, are merged with red-dot groups, get
 * default text and are sorted newest first. Scrolling the header fades in an overlay search bar.
 * onCreateView starts a MonthlyWorkTask request and registers a receiver on the host activity, and
 * onDestroyView cancels and unregisters them, so those calls must stay paired.
 */
package com.tormerex.cloud.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MonthWorkActivity;
import com.tormerex.cloud.activity.QrCodeScanActivity;
import com.tormerex.cloud.activity.SearchActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.DayWork;
import com.tormerex.cloud.bean.RedDotGroup;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.execute.MonthlyWorkTask;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.QrCodeHandler;
import com.tormerex.cloud.view.MenuStatuView;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 月度任务 */
	private List<DayWork> monthWorks = new ArrayList<>();

	private BannerFragment bannerFragment;
	private DragMenuFragment menuFragment;
	private View monthLayout;
	private RecyclerView monthWorkView;

	private ListView todoListView;
	private List<TodoMenu> todoMenus = new ArrayList<>();

	private View searchBlackLayout;
	private View scanView, scanBlackView;
	private View searchView, searchBlackView;
	private TodoListAdapter todoAdapter;
	private View bannerLayout;
	private MonthWorkAdapter monthWorkAdapter;
	private MonthlyWorkTask presenter;
	/**
	 * Set when ServerMonthChanged arrives while the fragment is not resumed; onResume clears it
	 * and runs the deferred refresh.
	 */
	private boolean pendingRefresh;
	/**
	 * Maps MenuEntry names to the codes passed to RedDotDBHelper.getGroup in loadTodoMenus; a menu
	 * key missing from this map looks up a null code.
	 */
	private Map<String, String> menuCodes = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		menuCodes.put(MenuEntry.MyWorkLog.name(), "P100170000");
		menuCodes.put(MenuEntry.Notice.name(), "P100020000");
		menuCodes.put(MenuEntry.Approval.name(), "P100270000");
		menuCodes.put(MenuEntry.TempWork.name(), "P100010000");
		View view = inflater.inflate(R.layout.fragment_home_layout, container, false);
		// From KitKat on, the search bar's top is padded by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			view.findViewById(R.id.searchLayout).setPadding(0, App.getInstance().getStatusBarHeight(), 0, 0);
		// 待办事项
		todoListView = (ListView) view.findViewById(R.id.toDoListView);
		final View headerView = inflater.inflate(R.layout.view_home_head_layout, null);
		// Because the header sits in the ListView, every item position is shifted by the header
		// count, which onItemClick subtracts.
		todoListView.addHeaderView(headerView);
		todoListView.setHeaderDividersEnabled(false);

		monthLayout = headerView.findViewById(R.id.monthLayout);
		bannerLayout = headerView.findViewById(R.id.bannerLayout);
		monthWorkView = (RecyclerView) headerView.findViewById(R.id.monthWorkView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false);
		monthWorkView.setLayoutManager(layoutManager);
		monthWorkAdapter = new MonthWorkAdapter(baseActivity, monthWorks);
		monthWorkView.setAdapter(monthWorkAdapter);
		// Needs monthLayout and monthWorkAdapter assigned above, since loadMonthWorks touches
		// both.
		loadMonthWorks();
		monthWorkAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener<DayWork>() {
			@Override
			public void onItemClick(View child, int position, DayWork data) {
				Intent intent = new Intent(baseActivity, MonthWorkActivity.class);
				intent.putExtra("date", data.TaskDay);
				jumpToActivity(intent);
			}
		});
		// Snaps the horizontal strip so a card settles into place after a fling.
		new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(monthWorkView);

		bannerFragment = (BannerFragment) getChildFragmentManager().findFragmentById(R.id.bannerFragment);
		menuFragment = (DragMenuFragment) getChildFragmentManager().findFragmentById(R.id.menuFragment);
		scanView = view.findViewById(R.id.scanView);
		searchView = view.findViewById(R.id.searchView);
		searchView.getBackground().setLevel(1);
		scanBlackView = view.findViewById(R.id.scanBlackView);
		searchBlackView = view.findViewById(R.id.searchBlackView);
		searchBlackView.getBackground().setLevel(0);

		scanView.setOnClickListener(this);
		searchView.setOnClickListener(this);
		scanBlackView.setOnClickListener(this);
		searchBlackView.setOnClickListener(this);

		searchBlackLayout = view.findViewById(R.id.searchBlackLayout);

		todoAdapter = new TodoListAdapter();
		todoListView.setAdapter(todoAdapter);
		todoListView.setOnItemClickListener(this);

		todoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				View firstChild = todoListView.getChildAt(0);
				// The fade applies only while the header is the first laid-out child. scrollY is
				// how far its top has gone above the list; with a 300px banner and the header top
				// at -150, alpha is 0.5. Once scrolled past the banner, or once the header has
				// left the screen, the bar is fully opaque.
				if (firstChild == headerView) {
					int scrollY = -firstChild.getTop();
					if (scrollY < bannerLayout.getHeight()) {
						searchBlackLayout.setAlpha(scrollY * 1f / bannerLayout.getHeight());
						return;
					}
				}
				searchBlackLayout.setAlpha(1f);
			}
		});

		presenter = new MonthlyWorkTask();
		// Canceled in onDestroyView; refreshHomeData repeats this same request.
		presenter.request(true);
		IntentFilter filter = new IntentFilter("com.tormerex.dudu.action.MonthTask");
		filter.addAction("com.tormerex.dudu.action.ServerDayChanged");
		filter.addAction("com.tormerex.dudu.action.ServerMonthChanged");
		// Registered on the activity rather than the fragment, so it must be unregistered in
		// onDestroyView or the activity keeps delivering to a destroyed view.
		baseActivity.registerReceiver(actionReceiver, filter);
		return view;
	}

	/**
	 * Binds DayWork items into the horizontal month strip.
	 */
	public class MonthWorkAdapter extends ItemAdapter {

		int itemSpacing;

		public MonthWorkAdapter(Context context, List<DayWork> data) {
			super(context, data, R.layout.item_main_month_layout);
			itemSpacing = DensityUtil.dip2px(context, 1.5f);
		}

		public void bindDayWork(int position, ItemAdapter.ViewHolder<DayWork> holder, DayWork item) {
			TextView dayView = (TextView) holder.findView(R.id.dayView);
			TextView timeView = (TextView) holder.findView(R.id.timeView);
			// Reformats TaskDay from yyyy-MM-dd to the day of month alone, without a leading zero.
			dayView.setText(DateUtil.convertDateFormat(item.TaskDay, "yyyy-MM-dd", "d"));
			timeView.setText(item.TaskWeek);
			TextView infoView = (TextView) holder.findView(R.id.infoView);
			infoView.setText(item.TaskContent);
		}

		@Override
		public View inflateItem(ViewGroup parent, int viewType) {
			View v = super.inflateItem(parent, viewType);
			// Each card is half the RecyclerView's width, so two cards are visible at a time.
			v.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth() / 2, ViewGroup.LayoutParams.MATCH_PARENT));
			return v;
		}

		@Override
		public void updateView(int position, ItemAdapter.ViewHolder holder, Object data) {
			bindDayWork(position, holder, (DayWork) data);
		}

	}

	/** 待办事项适配器 */
	class TodoListAdapter extends BaseListAdapter {

		public TodoListAdapter() {
			super(baseActivity, todoMenus, R.layout.item_todo_layout);
		}

		/**
		 * The time label is shown only when UpdateTime parses to a positive value, the unread
		 * badge only when UnreadCount is above zero, and the divider is hidden on the last row.
		 */
		public void bindTodoMenu(ViewHolder holder, TodoMenu item, int position) {
			MenuEntry.setTodoIcon(holder.findView(R.id.toDoIcon), item);
			TextView titleView = (TextView) holder.findView(R.id.toDoTitle);
			TextView timeView = (TextView) holder.findView(R.id.toDoTime);
			TextView infoView = (TextView) holder.findView(R.id.toDoInfo);
			TextView unreadView = (TextView) holder.findView(R.id.toDoUnread);
			MenuStatuView statuView = (MenuStatuView) holder.findView(R.id.toDoStatu);
			titleView.setText(item.Title);
			infoView.setText(item.Content);
			statuView.setStatu(item.MenuStatu);
			long timestamp = DateUtil.parseToMillis(item.UpdateTime, "yyyy-MM-dd HH:mm:ss");
			if (timestamp > 0) {
				timeView.setText(TimeUtil.getTimeShowString(timestamp, true));
				timeView.setVisibility(View.VISIBLE);
			} else {
				timeView.setVisibility(View.GONE);
			}
			if (item.UnreadCount > 0) {
				unreadView.setVisibility(View.VISIBLE);
				unreadView.setText(item.UnreadCount + "");
			} else {
				unreadView.setVisibility(View.GONE);
			}
			holder.findView(R.id.divider).setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindTodoMenu(holder, (TodoMenu) item, position);
		}

	}

	/**
	 * A null cache result leaves the list empty, which hides the whole month section.
	 */
	private void loadMonthWorks() {
		ArrayList<DayWork> tasks = CacheStore.getList(true, "monthWorks", DayWork.class);
		monthWorks.clear();
		if (tasks != null)
			monthWorks.addAll(tasks);
		monthLayout.setVisibility(monthWorks.size() > 0 ? View.VISIBLE : View.GONE);
		monthWorkAdapter.notifyDataSetChanged();
		scrollToToday();
	}

	/**
	 * Picks the card to show at the left edge. It defaults to size-2 (0 for two or fewer), so the
	 * last two cards show. It then moves to one before the first TaskDay not earlier than today,
	 * clamped at 0; yyyy-MM-dd strings compare in date order. With 10 cards and today at index 4,
	 * position = min(8, 3) = 3.
	 */
	private void scrollToToday() {
		if (monthWorks.size() > 0) {
			String today = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
			int position = 0;
			if (monthWorks.size() > 2) {
				position = monthWorks.size() - 2;
			}
			for (int i = 0; i < monthWorks.size(); i++) {
				if (today.compareTo(monthWorks.get(i).TaskDay) <= 0) {
					position = Math.min(position, i - 1);
					position = Math.max(0, position);
					break;
				}
			}
			// Child 0 is the first card currently laid out; it is null before the first layout,
			// giving -1.
			View lastVisibleChild = monthWorkView.getChildAt(0);
			int firstVisibleChildPos = -1;
			if (lastVisibleChild != null) {
				firstVisibleChildPos = monthWorkView.getChildAdapterPosition(lastVisibleChild);
			}
			// scrollToPosition only brings a card into view, and a target behind the current view
			// lands at the start edge. When the target is ahead, the strip first jumps to the end,
			// then a posted call scrolls back so the target also lands at the start.
			if (firstVisibleChildPos > position) {
				monthWorkView.scrollToPosition(position);
			} else {
				monthWorkView.scrollToPosition(monthWorks.size() - 1);
				final int finalPosition = position;
				post(new Runnable() {
					@Override
					public void run() {
						monthWorkView.scrollToPosition(finalPosition);
					}
				});
			}

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancel the request and drop the receiver here, matching what onCreateView started.
		presenter.cancel();
		baseActivity.unregisterReceiver(actionReceiver);
	}

	public void refreshBanner() {
		bannerFragment.refreshBanners();
	}

	/**
	 * Reloads from UserCache only when forced or when the list is empty. Otherwise it reuses the
	 * current objects and re-applies red-dot data and defaults. PerformanceEvaluation entries are
	 * removed each pass.
	 */
	public void loadTodoMenus(boolean forceReload) {
		// 加载缓存
		if (forceReload || todoMenus.isEmpty()) {
			todoMenus.clear();
			List<TodoMenu> cache = UserCache.getTodoMenus();
			todoMenus.addAll(cache);
		}

		Iterator<TodoMenu> it = todoMenus.iterator();
		while (it.hasNext()) {
			TodoMenu todoMenu = it.next();
			if (MenuEntry.PerformanceEvaluation.name().equals(todoMenu.MenuKey)) {
				it.remove();
				continue;
			}

			// 设置服务器最新红点信息
			String menuCode = menuCodes.get(todoMenu.MenuKey);
			RedDotGroup redDot = RedDotDBHelper.getInstance().getGroup(menuCode);
			if (redDot != null) {
				// Server red-dot state overwrites cached fields before the default texts below are
				// decided.
				todoMenu.copyFromRedDot(redDot);
			}

			// 这里处理显示默认内容
			if (TextUtils.equals(todoMenu.MenuKey, MenuEntry.DayWarn.name())) {
				Schedule schedule = null;
				if (App.getInstance().getSchedule() != null)
					schedule = App.getInstance().getSchedule().getSchedule(baseActivity);
				if (schedule != null) {
					todoMenu.Id = schedule.Id;
					String repeatTime = TextUtils.isEmpty(schedule.Repeat) ? "" : DateUtil.formatTime(schedule.nextRepeatTime, "yyyy-MM-dd HH:mm");
					if (TextUtils.isEmpty(schedule.Repeat)) {
						todoMenu.Content = "[" + schedule.WarnTime + "]" + schedule.Content;
					} else {
						todoMenu.Content = "[" + repeatTime + "]" + schedule.Content;
					}
					todoMenu.UpdateTime = schedule.WarnTime;
				} else {
					todoMenu.Id = "00000000-0000-0000-0000-000000000000";
					todoMenu.Content = "近期没有备忘";
				}
			} else if (TextUtils.isEmpty(todoMenu.Content)) {
				if (TextUtils.equals(todoMenu.MenuKey, MenuEntry.TempWork.name())) {
					todoMenu.Content = "暂无新指令";
				} else if (TextUtils.equals(todoMenu.MenuKey, MenuEntry.MyWorkLog.name())) {
					todoMenu.Content = "暂无新日志";
				} else if (TextUtils.equals(todoMenu.MenuKey, MenuEntry.Notice.name())) {
					todoMenu.Content = "暂无新通知";
				} else if (TextUtils.equals(todoMenu.MenuKey, MenuEntry.Approval.name())) {
					todoMenu.Content = "暂无新审批";
				}
			}
		}
		// 根据更新时间简单排下序
		Collections.sort(todoMenus, new Comparator<TodoMenu>() {
			@Override
			public int compare(TodoMenu o1, TodoMenu o2) {
				long t1 = DateUtil.parseToMillis(o1.UpdateTime, "yyyy-MM-dd HH:mm:ss");
				long t2 = DateUtil.parseToMillis(o2.UpdateTime, "yyyy-MM-dd HH:mm:ss");
				return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
			}
		});
		// Null when this is called before onCreateView has built the adapter.
		if (todoAdapter != null)
			todoAdapter.notifyDataSetChanged();
	}

	public void refreshDragMenu() {
		menuFragment.refresh();
	}

	public void refreshHomeData() {
		if (presenter != null) {
			presenter.request(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View icons, int position, long id) {
		// A negative index means the header itself was tapped.
		int index = position - todoListView.getHeaderViewsCount();
		if (index < 0)
			return;
		TodoMenu todoMenu = todoMenus.get(index);
		MenuEntry.openTodoMenu(baseActivity, todoMenu);
	}

	final void startQrCodeScan() {
		Intent intent = new Intent();
		intent.setClass(getContext(), QrCodeScanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 101 is the one onActivityResult checks before handing the result to
		// QrCodeHandler.
		startActivityForResult(intent, 101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == Activity.RESULT_OK)
			QrCodeHandler.handleScanResult(getContext(), data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == scanView || v == scanBlackView) {
			// The scanner starts only after camera permission is granted under request code 100; a
			// denial just shows a toast.
			baseActivity.requestPermission(100, Permissions.cameraPermissions, "扫码需要使用相机权限，请授予相机权限", baseActivity.new SimplePermissionHandler() {
				@Override
				protected void onRequestSuccess(int requestCode) {
					startQrCodeScan();
				}

				@Override
				protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
					ToastUtil.show("没有授予拍照权限 扫一扫无法启动");
				}

			});
		} else if (v == searchView || v == searchBlackView) {
			baseActivity.jumpToActivity(SearchActivity.class);
		}
	}

	public BannerFragment getBannerFragment() {
		return bannerFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadTodoMenus(false);
		scrollToToday();
		// Runs a month refresh that was deferred because the ServerMonthChanged broadcast arrived
		// while the fragment was in the background.
		if (pendingRefresh) {
			pendingRefresh = false;
			refreshHomeData();
		}
	}

	/**
	 * Handles the three actions registered in onCreateView: MonthTask re-reads the cached month
	 * tasks, ServerDayChanged re-positions the strip, and ServerMonthChanged refreshes data.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			if ("com.tormerex.dudu.action.MonthTask".equals(intent.getAction())) {
				loadMonthWorks();
			} else if ("com.tormerex.dudu.action.ServerDayChanged".equals(intent.getAction())) {
				// 日期变化后重新定位月度任务
				scrollToToday();
			} else if ("com.tormerex.dudu.action.ServerMonthChanged".equals(intent.getAction())) {
				// 切换到前台才更新
				if (isResumed()) {
					refreshHomeData();
				} else {
					pendingRefresh = true;
				}
			}
		}
	};

}

package com.tormerex.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.login.callback.ReadyListener;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.view.MenuStatuView;
import com.tormerex.cloud.view.drag.DragRecyclerAdapter;
import com.tormerex.cloud.view.drag.DragRecyclerView;
import com.tormerex.cloud.view.drag.DragViewHolder;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 更多界面
 */
public class MoreActivity extends BaseActivity {

	public static String currentMenuName = "";

	private DragRecyclerView mainRecyclerView;
	private MenuDragAdapter mainAdapter;

	private TextView hiddenMenuTitle;

	private DragRecyclerView superRecyclerView;
	private MenuDragAdapter superAdapter;

	private ExpandableListView manageListView;
	private MenuManagerAdapter manageAdapter;

	private View helpView;

	/* 是否已经修改过排序 */
	private boolean menuOrderChanged;

	private List<Menu> visibleMenus = new ArrayList<>();
	private List<Menu> superMenus = new ArrayList<>();

	private List<Menu> shownMenus = new ArrayList<>(); // 显示的功能列表
	private List<Menu> candidateMenus = new ArrayList<>(); // 所有功能 - 显示的功能(主要用于管理使用)

	private Map<String, Menu> menuByKey = new HashMap<>();

	private DbUtils dbUtils;

	private boolean firstStart = true;
	private boolean backPressed;

	private BroadcastReceiver menuRedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("com.tormerex.dudu.action.MenuRedUpdate") || backPressed) {
				return;
			}
			mainAdapter.notifyDataSetChanged();
			superAdapter.notifyDataSetChanged();
		}
	};

	private ReadyListener dataListener = new ReadyListener() {

		@Override
		public void onReady() {
			loadMenuData();
			mainAdapter.notifyDataSetChanged();
			superAdapter.notifyDataSetChanged();
		}
	};

	private void loadMenuData() {
		shownMenus.clear();
		candidateMenus.clear();
		visibleMenus.clear();
		superMenus.clear();

		shownMenus.addAll(UserCache.getSortedMenus());

		// 处理 menuByKey
		candidateMenus.addAll(UserCache.getMenus());
		candidateMenus.addAll(UserCache.getValueAddedMenus());
		for (Menu menu : candidateMenus) {
			menuByKey.put(menu.MenuKey, menu);
		}
		candidateMenus.removeAll(shownMenus);

		// 将 shownMenus 分入 visibleMenus 和 superMenus
		for (Menu menu : shownMenus) {
			(menu.Super ? superMenus : visibleMenus).add(menu);
		}
	}

	private void initViews() {
		dbUtils = DbUtils.create(this);
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);

		getHeadBar().setTitleText("更多");
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getHeadBar().setRightText("管理");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				if (manageListView.isShown()) { // 完成
					// 列表收缩
					manageListView.setVisibility(View.GONE);
					manageListView.setAdapter((ExpandableListAdapter) null);
					manageAdapter = null;

					// 隐藏管理过的功能
					UserCache.hideMenus(candidateMenus);

					// 收集显示功能
					loadMenuData();
					hiddenMenuTitle.setVisibility(superMenus.size() > 0 ? View.VISIBLE : View.GONE);
					mainAdapter.notifyDataSetChanged();
					superAdapter.notifyDataSetChanged();

					getHeadBar().setRightText("管理");

					// 刷新功能红点
					refreshRedDots();

				} else { // 管理
					// 记录下菜单排序信息
					if (menuOrderChanged) {
						List<Menu> menus = new ArrayList<>(visibleMenus);
						menus.addAll(superMenus);
						UserCache.saveMenuOrder(menus);
						menuOrderChanged = false;
					}

					// 收集显示功能
					shownMenus.clear();
					shownMenus.addAll(visibleMenus);
					shownMenus.addAll(superMenus);

					// 收集候选功能
					candidateMenus.clear();
					candidateMenus.addAll(UserCache.getMenus());
					candidateMenus.addAll(UserCache.getValueAddedMenus());
					candidateMenus.removeAll(shownMenus);

					manageListView.setVisibility(View.VISIBLE);
					manageAdapter = new MenuManagerAdapter();
					manageListView.setAdapter(manageAdapter);
					manageListView.expandGroup(0);
					manageListView.expandGroup(1);

					getHeadBar().setRightText("完成");
				}
			}
		});
		helpView = findViewById(R.id.helpView);
		helpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				jumpToActivity(HelpVideosActivity.class);
			}
		});
		hiddenMenuTitle = (TextView) findViewById(R.id.titleView2);
		hiddenMenuTitle.setVisibility(superMenus.size() > 0 ? View.VISIBLE : View.GONE);
		manageListView = (ExpandableListView) findViewById(R.id.listView);
		manageListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		mainRecyclerView = (DragRecyclerView) findViewById(R.id.recyclerView1);
		mainRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		mainAdapter = new MenuDragAdapter(visibleMenus);
		mainRecyclerView.attachAdapter(mainAdapter, true);

		superRecyclerView = (DragRecyclerView) findViewById(R.id.recyclerView2);
		superRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		superAdapter = new MenuDragAdapter(superMenus);
		superRecyclerView.attachAdapter(superAdapter, true);

		refreshRedDots();
	}

	/**
	 * 刷新红点
	 */
	private void refreshRedDots() {
		getHeadBar().setRedDotVisible(false);

		for (int i = 0; i < candidateMenus.size(); i++) {
			MenuEntry.setBadgeVisibility(candidateMenus.get(i).MenuKey, getHeadBar().getRedDot(), dbUtils);
			if (getHeadBar().getRedDot().getVisibility() == View.VISIBLE) {
				break;
			}
		}
	}

	/**
	 * 刷新mainAdapter、superAdapter
	 */
	public void refreshAdapters() {
		mainAdapter.notifyDataSetChanged();
		superAdapter.notifyDataSetChanged();
	}

	class MenuDragAdapter extends DragRecyclerAdapter {
		private LayoutInflater inflater;

		public MenuDragAdapter(List<Menu> data) {
			super(data);
			inflater = LayoutInflater.from(mContext);
		}

		public MenuViewHolder createMenuHolder(ViewGroup parent, int itemType) {
			return new MenuViewHolder(inflater.inflate(R.layout.item_main_menu, null));
		}

		public void bindMenu(MenuViewHolder holder, int position) {
			Menu menu = (Menu) getItem(position);

			holder.nameView.setText(menu.Name);
			holder.removeView.setVisibility(View.INVISIBLE);
			holder.statuView.setStatu(menu.MenuStatu);
			MenuEntry.setBadgeVisibility(menu.MenuKey, holder.remindView, dbUtils);
			MenuEntry.setMenuIcon(holder.iconView, holder.vipView, menu);

			holder.bind(position, menu);
		};

		@Override
		public void onBindItem(DragViewHolder d1, int position) {
			bindMenu((MenuViewHolder) d1, position);
		}

		@Override
		public boolean isItemDraggable(int position) {
			return true;
		}

		@Override
		public boolean moveItem(int fromPosition, int toPosition) {
			boolean result = super.moveItem(fromPosition, toPosition);
			menuOrderChanged = true;
			return result;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createMenuHolder(parent, viewType);
		}
	}

	class MenuViewHolder extends DragViewHolder implements android.view.View.OnClickListener {
		public TextView nameView;
		public View remindView;
		public View removeView;
		public ImageView vipView;
		public ImageView iconView;
		public MenuStatuView statuView;

		private Menu menu;
		public int position;

		public MenuViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
			remindView = itemView.findViewById(R.id.view_remind);
			removeView = itemView.findViewById(R.id.view_remove);
			vipView = (ImageView) itemView.findViewById(R.id.iv_vip);
			iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
			statuView = (MenuStatuView) itemView.findViewById(R.id.view_statu);
			itemView.setOnClickListener(this);
		}

		public void bind(int position, Menu menu) {
			this.menu = menu;
			this.position = position;
		}

		@Override
		public void onDragFinished() {
		}

		@Override
		public void onDragStarted() {
		}

		@Override
		public void onClick(View v) {
			if (v == itemView) {
				currentMenuName = menu.Name;
				MenuEntry.openMenu(mContext, menu);
			}
		}
	}

	private class MenuManagerAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private boolean hasManyVisible;

		public MenuManagerAdapter() {
			inflater = LayoutInflater.from(mContext);
			updateHasManyVisible();
		}

		private void updateHasManyVisible() {
			int count = 0;
			for (Menu menu : shownMenus) {
				if (!menu.Super) {
					count++;
				}
			}
			hasManyVisible = count > 4;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			updateHasManyVisible();
		}

		public Menu getMenuAt(int groupPosition, int childPosition) {
			return (groupPosition == 0 ? shownMenus : candidateMenus).get(childPosition);
		}

		public String getGroupTitle(int groupPosition) {
			return groupPosition == 0 ? "未隐藏功能列表" : "已隐藏功能列表";
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getMenuAt(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.obtain(parent, convertView, R.layout.item_more_menu_manager_child_layout, inflater);
			final Menu menu = getMenuAt(groupPosition, childPosition);
			holder.setText2(R.id.nameView, menu.Name);
			holder.setText2(R.id.hideView, groupPosition == 0 ? "隐藏" : "显示");
			holder.setVisibility2(R.id.line, childPosition == getChildrenCount(groupPosition) - 1 ? View.GONE : View.VISIBLE);
			holder.setVisibility2(R.id.hideView, groupPosition == 1 || hasManyVisible ? View.VISIBLE : View.INVISIBLE);
			MenuEntry.setBadgeVisibility(menu.MenuKey, holder.findView(R.id.view_remind), dbUtils);
			MenuEntry.setMenuIcon((ImageView) holder.findView(R.id.iconView), null, menu);
			holder.setOnClickListener(R.id.hideView, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					(groupPosition == 0 ? shownMenus : candidateMenus).remove(menu);
					(groupPosition == 0 ? candidateMenus : shownMenus).add(menu);
					notifyDataSetChanged();
				}
			});
			return holder.getRootView();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return (groupPosition == 0 ? shownMenus : candidateMenus).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupTitle(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.obtain(parent, convertView, R.layout.item_more_menu_manager_group_layout, inflater);
			holder.setText2(R.id.nameView, getGroupTitle(groupPosition));
			return holder.getRootView();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		if (manageListView.isShown()) {
			manageListView.setVisibility(View.GONE);
			manageListView.setAdapter((ExpandableListAdapter) null);
			manageAdapter = null;
			getHeadBar().setRightText("管理");
		} else {
			if (menuOrderChanged) {
				List<Menu> menus = new ArrayList<>(visibleMenus);
				menus.addAll(superMenus);
				UserCache.saveMenuOrder(menus);
			}
			backPressed = true;
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_layout);

		loadMenuData();
		initViews();

		currentMenuName = "";
		firstStart = true;
		registerReceiver(menuRedReceiver, new IntentFilter("com.tormerex.dudu.action.MenuRedUpdate"));
		UserCache.registerMenuUpdateListener(dataListener, true);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(menuRedReceiver);
		UserCache.registerMenuUpdateListener(dataListener, false);
		super.onDestroy();
	}

	@Override
	protected void onPushReceive(int action, String json, Intent intent) {
		super.onPushReceive(action, json, intent);
		refreshAdapters();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (firstStart) {
			firstStart = false;
			RedDotCache.refreshUnread(2, "com.tormerex.dudu.action.MenuRedUpdate");
			RedDotCache.refreshUnread(8, "com.tormerex.dudu.action.MenuRedUpdate");
		} else {
			if (TextUtils.equals(MenuEntry.KDEnterpriseMailView.getMenuName(), currentMenuName)) {
				RedDotCache.refreshUnread(8, "com.tormerex.dudu.action.MenuRedUpdate");
			} else if (TextUtils.equals("总经理信箱", currentMenuName)) {
				RedDotCache.refreshUnread(2, "com.tormerex.dudu.action.MenuRedUpdate");
			} else {
				mainAdapter.notifyDataSetChanged();
				superAdapter.notifyDataSetChanged();
			}
		}
	}
}

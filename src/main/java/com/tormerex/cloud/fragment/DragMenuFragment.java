package com.tormerex.cloud.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MoreActivity;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.view.MenuStatuView;

import java.util.ArrayList;
import java.util.List;

/**
 * The work tab's menu grid: the user's menus in their saved order (UserCache), the first
 * {@link #MAX_MENUS} of them and "更多", which opens MoreActivity to see, reorder and hide all.
 */
public class DragMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final int MAX_MENUS = 7;
	private static final String MORE_KEY = "More";

	private GridView gridView;
	private final List<Menu> menus = new ArrayList<>();
	private MenuAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// In the work tab's list header the grid is measured without a height limit: it takes all its rows' height.
		gridView = new GridView(inflater.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		gridView.setBackgroundColor(Color.WHITE);
		gridView.setNumColumns(4);
		adapter = new MenuAdapter(inflater);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		refresh();
		return gridView;
	}

	public void refresh() {
		menus.clear();
		List<Menu> sorted = UserCache.getSortedMenus();
		if (sorted != null) {
			menus.addAll(sorted.subList(0, Math.min(MAX_MENUS, sorted.size())));
		}
		Menu more = new Menu("更多", MORE_KEY);
		more.MenuStatu = 2; // no licensed part: no 未授权 badge, as CreateMenuActivity's own menu
		menus.add(more);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Menu menu = menus.get(position);
		if (MORE_KEY.equals(menu.MenuKey)) {
			jumpToActivity(MoreActivity.class);
		} else {
			MenuEntry.openMenu(baseActivity, menu);
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		MenuAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.item_main_menu, parent, false);
			Menu menu = menus.get(position);
			((TextView) view.findViewById(R.id.tv_item_name)).setText(menu.Name);
			view.findViewById(R.id.view_remove).setVisibility(View.GONE);
			((MenuStatuView) view.findViewById(R.id.view_statu)).setStatu(menu.MenuStatu);
			MenuEntry.setMenuIcon((ImageView) view.findViewById(R.id.iv_icon), view.findViewById(R.id.iv_vip), menu);
			MenuEntry.setBadgeVisibility(menu.MenuKey, view.findViewById(R.id.view_remind), null);
			return view;
		}
	}
}

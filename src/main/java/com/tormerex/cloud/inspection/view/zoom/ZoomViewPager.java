/*
 * A horizontal pager that scales neighbouring pages while the user swipes, so the centred page
 * shrinks from full size to 0.8 as the next one grows back to 1. ZoomPagerAdapter inflates one
 * ZoomItem per page and keeps it in a per-position cache, moving it to a reuse pool when the pager
 * destroys that page. The nested ZoomPageChangeListener asks the same adapter, through getItemAt,
 * for the pages around the scroll position and sets their scale on each scroll callback. Because
 * the listener reads the outer adapter field, the adapter must be set through this class's
 * setAdapter before scrolling starts.
 */
package com.tormerex.cloud.inspection.view.zoom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.sortkey.LogUtil;

import java.util.ArrayList;

public class ZoomViewPager extends ViewPager {
	/**
	 * Assigned only by the ZoomPagerAdapter overload of setAdapter; ZoomPageChangeListener
	 * dereferences it on every scroll callback.
	 */
	private ZoomPagerAdapter<?> adapter;
	public Context context;

	public ZoomViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public ZoomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	// 设置缩小比例
	private void setViewScale(View view, float scale) {
		if (view != null) {
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}

	/**
	 * An overload, not an override, of ViewPager.setAdapter(PagerAdapter); only a call that picks
	 * this overload stores the adapter the scroll listener needs.
	 */
	public void setAdapter(ZoomPagerAdapter<?> adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	/**
	 * Adds rather than replaces, so earlier page-change listeners keep receiving events.
	 */
	public void setOnPageChangeListenerDelegate(ZoomPageChangeListener pageChangeListener) {
		super.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * An inner, non-static class so its callbacks can reach the enclosing pager's adapter and
	 * setViewScale.
	 */
	public class ZoomPageChangeListener implements OnPageChangeListener {
		private OnItemSelectedListener listener;

		public ZoomPageChangeListener(OnItemSelectedListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The page left of the one scrolled from is held at 0.8; position 0 has no left
			// neighbour.
			if (position > 0) {
				View leftView = adapter.getItemAt(position - 1).scaleLayout;
				setViewScale(leftView, 0.8f);
			}

			// 当前照片始终都是从1滑动到0.8， 所以无论左滑亦或右滑，滑动范围应该是0.2
			View curaentView = adapter.getItemAt(position).scaleLayout;
			// With the offset divided by 5, an offset of 0.5 gives the current page 1 - 0.1 = 0.9
			// and the right page 0.8 + 0.1 = 0.9; at 1.0 they reach 0.8 and 1.0.
			setViewScale(curaentView, 1f - positionOffset / 5);

			// The right neighbour exists only when position is below getCount() - 1; e.g. with 3
			// pages, position 2 has none.
			if (position < adapter.getCount() - 1) {
				View rightView = adapter.getItemAt(position + 1).scaleLayout;
				setViewScale(rightView, 0.8f + positionOffset / 5);
			}

			// Resets the page two to the right to 0.8, so a page that was scaled up and then
			// scrolled past does not keep its larger size.
			if (position < adapter.getCount() - 2) {
				View rrightView = adapter.getItemAt(position + 2).scaleLayout;
				setViewScale(rrightView, 0.8f);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (listener != null) {
				listener.onItemSelected(position);
			}
		}
	}

	/**
	 * Subclasses supply setupItemViews, run once per inflated item, and bindItem, run each time an
	 * item is shown for a position.
	 */
	public abstract static class ZoomPagerAdapter<T> extends PagerAdapter {
		private LayoutInflater inflater;
		private ArrayList<T> items;
		private int layoutResId;

		/**
		 * Maps position to item; destroyItem stores null here, which get treats the same as no
		 * entry.
		 */
		private SparseArray<ZoomItem> cachedItems = new SparseArray<ZoomItem>();
		/**
		 * Items whose pages were destroyed, reused first-in first-out before any new inflation.
		 */
		private ArrayList<ZoomItem> recycledItems = new ArrayList<ZoomItem>();
		/**
		 * Items currently added to the container, rebound by notifyDataSetChanged.
		 */
		private ArrayList<ZoomItem> activeItems = new ArrayList<ZoomItem>();

		public ZoomPagerAdapter(Context context, ArrayList<T> items, int layoutResId) {
			this.items = items;
			this.layoutResId = layoutResId;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * The inflated layout must contain a RelativeLayout with id test_layout, which becomes the
		 * view that gets scaled; a different view type under that id fails the cast.
		 */
		private ZoomItem createItem() {
			ZoomItem it = new ZoomItem();
			it.rootView = inflater.inflate(layoutResId, null);
			RelativeLayout rr_i = (RelativeLayout) it.rootView.findViewById(R.id.test_layout);
			it.scaleLayout = rr_i;
			setupItemViews(it, it.rootView);
			return it;
		}

		/**
		 * Looks up the cache, then the reuse pool, then inflates; caching the result lets a later
		 * instantiateItem for the same position reuse the item the scroll listener already scaled.
		 */
		public ZoomItem getItemAt(int pos) {
			ZoomItem item = cachedItems.get(pos);
			if (item == null) {
				item = recycledItems.isEmpty() ? createItem() : recycledItems.remove(0);
				cachedItems.put(pos, item);
			}
			return item;
		}

		abstract public void setupItemViews(ZoomItem it, View rootView);

		abstract public void bindItem(int pos, T t, View rootView);

		/**
		 * Frees the position and returns its item to the pool, so a later position can take over
		 * the same views.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ZoomItem item = cachedItems.get(position);
			container.removeView(item.rootView);
			cachedItems.put(position, null);
			recycledItems.add(item);
			activeItems.remove(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Binds every time, even for a cached item, because a pooled item still shows the data of
		 * its previous position.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomItem item = cachedItems.get(position);
			if (item == null) {
				if (!recycledItems.isEmpty()) {
					item = recycledItems.remove(0);
				} else {
					item = createItem();
				}
				cachedItems.put(position, item);
			}
			item.position = position;
			bindItem(position, items.get(position), item.rootView);
			container.addView(item.rootView);
			activeItems.add(item);
			LogUtil.log("------instantiateItem"+position);
			// The root view is the page key, which lets isViewFromObject compare by identity.
			return item.rootView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * PagerAdapter's default getItemPosition keeps attached pages in place, so their content
		 * is refreshed here by rebinding rather than by recreating pages.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			for (ZoomItem item : activeItems) {
				// Only attached items are rebound. Items past the end of a shrunk list are
				// skipped.
				if (item.position < items.size()) {
					bindItem(item.position, items.get(item.position), item.rootView);
				}
			}
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}

/*
 * A ViewPager that scales pages as they slide: during a swipe the leaving page shrinks toward 0.8
 * while the arriving one grows toward 1. ZoomPagerAdapter keeps ZoomItem holders keyed by position
 * and reuses holders freed in destroyItem. ZoomPageChangeListener reaches those same holders
 * through getHolder to scale each page's inner layout. The adapter must be set through the
 * setAdapter(ZoomPagerAdapter) overload, because only that overload stores the adapter the
 * listener reads. The listener must be added with setOnPageChangeListenerDelegate.
 */
package com.tormerex.cloud.module.inspection.view.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;

/**
 * 滑动时缩放页面的viewpager
 */
public class ZoomViewPager extends ViewPager {

	public ZoomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ZoomViewPager(Context context) {
		super(context);
		this.context = context;
	}

	private ZoomPagerAdapter adapter;
	/**
	 * Scaling is about the view's pivot; a page without a test_layout has a null layout and is
	 * skipped.
	 */
	private void setViewScale(View layout, float scale) {
		if (layout != null) {
			layout.setScaleX(scale);
			layout.setScaleY(scale);
		}
	}

	public Context context;

	/**
	 * Stores the adapter for onPageScrolled; the inherited setAdapter(PagerAdapter) would leave it
	 * null.
	 */
	public void setAdapter(ZoomPagerAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	};

	/**
	 * An inner class rather than a static one, so it can use the pager's adapter and setViewScale.
	 */
	public class ZoomPageChangeListener implements ViewPager.OnPageChangeListener {

		private ZoomPageSelectedListener selectedListener;

		public ZoomPageChangeListener(ZoomPageSelectedListener selectedListener) {
			this.selectedListener = selectedListener;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * positionOffset is the swipe fraction from 0 to 1, so the current page shrinks from 1 to 0.8 as the
		 * next grows from 0.8 to 1. At 0.5, both are 0.9. Neighbours one page further out are
		 * pinned at 0.8.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The page left of the scroll is pinned at 0.8, so a page passed during a fast fling
			// keeps no in-between scale.
			if (position > 0) {
				ZoomItem holder = adapter.getHolder(position - 1);
				View lastView = holder.layout;
				setViewScale(lastView, 0.8f);
			}
			ZoomItem holder = adapter.getHolder(position);
			View currentView = holder.layout;
			
			// Example: positionOffset 0.25 gives scale 0.05, so the current page becomes 0.95 and
			// the next 0.85.
			float scale = positionOffset / 5f;
			setViewScale(currentView, 1 - scale);
			// The bounds checks keep getHolder from creating holders past the last item. With 3
			// items at position 1, only position 2 is scaled as next, and no +2 page exists.
			if (position < adapter.getCount() - 1) {
				ZoomItem holder2 = adapter.getHolder(position + 1);
				View nextView = holder2.layout;
				setViewScale(nextView, 0.8f + scale);
			}
			if (position < adapter.getCount() - 2) {
				ZoomItem holder3 = adapter.getHolder(position + 2);
				View nextViewLeft = holder3.layout;
				setViewScale(nextViewLeft, 0.8f);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (selectedListener != null) {
				selectedListener.onPageSelected3(position);
			}
		}

	}

	/**
	 * addOnPageChangeListener adds to any listeners already present instead of replacing them.
	 */
	public void setOnPageChangeListenerDelegate(
			ZoomPageChangeListener l) {
		super.addOnPageChangeListener(l);
	}

	/**
	 * Receives the position that ZoomPageChangeListener forwards from onPageSelected.
	 */
	public static interface ZoomPageSelectedListener {
		public void onPageSelected3(int position);
	}

	public static abstract class ZoomPagerAdapter<T> extends PagerAdapter {

		/**
		 * viewHolders maps each position to its holder, or to null after destroyItem.
		 * recycledHolders are free holders, reused before a new page is inflated. activeHolders
		 * are the holders whose views are currently in the container.
		 */
		private SparseArray<ZoomItem> viewHolders = new SparseArray<ZoomItem>();
		private ArrayList<ZoomItem> recycledHolders = new ArrayList<ZoomItem>();
		private ArrayList<ZoomItem> activeHolders = new ArrayList<ZoomItem>();

		private ArrayList<T> items;
		private int layoutResId;
		private LayoutInflater inflater;

		public abstract void setupHolder(ZoomItem holder, View view);

		public abstract void bindItem(int position, T item, View view);

		public ZoomPagerAdapter(Context context, ArrayList<T> items, int layoutResId) {
			this.items = items;
			this.layoutResId = layoutResId;
			inflater = LayoutInflater.from(context);
		}

		private ZoomItem createHolder() {
			ZoomItem holder = new ZoomItem();
			View view = inflater.inflate(layoutResId, null);
			// The page layout must have a RelativeLayout with id test_layout. That inner layout is
			// what gets scaled, while the root view is the one added to the pager.
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.test_layout);
			holder.view = view;
			holder.layout = layout;
			setupHolder(holder, view);
			return holder;
		}
		
		/**
		 * Records a recycled or new holder when none exists, so pages can be scaled before
		 * instantiateItem; that method then reuses the same holder.
		 */
		public ZoomItem getHolder(int position)  {
			ZoomItem holder = viewHolders.get(position);
			if (holder == null) {
				// Takes the oldest recycled holder first.
				holder = recycledHolders.isEmpty() ? createHolder() : recycledHolders.remove(0);
				viewHolders.put(position, holder);
			}
			return holder;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ZoomItem holder = viewHolders.get(position);
			container.removeView(holder.view);
			// The slot is set to null instead of removed; get returns null for it either way, so
			// getHolder and instantiateItem treat it as empty.
			viewHolders.put(position, null);
			recycledHolders.add(holder);
			activeHolders.remove(holder);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomItem holder = viewHolders.get(position);
			if (holder == null) {
				if (!recycledHolders.isEmpty()) {
					holder = recycledHolders.remove(0);
				} else {
					holder = createHolder();
				}
				viewHolders.put(position, holder);
			}
			holder.position = position;
			// Binds every time, because a reused holder still shows the data of the position it
			// last held.
			bindItem(position, items.get(position), holder.view);
			container.addView(holder.view);
			activeHolders.add(holder);
			LogManager.debug("------instantiateItem"+position);
			// Returning the page view itself lets isViewFromObject be a plain identity check.
			return holder.view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Binding is done again in place for pages already showing. Positions at or past the
			// new item count are skipped because items.get would throw for them.
			for (ZoomItem activeHolder : activeHolders) {
				if (activeHolder.position < items.size()) {
					bindItem(activeHolder.position, items.get(activeHolder.position), activeHolder.view);
				}
			}
		}
	}
}

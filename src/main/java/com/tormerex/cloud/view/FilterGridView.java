/*
 * An overlay holding a grid of filter labels. It fades in and out, highlights the current choice,
 * and reports a tapped item to the listener before fading out. setFilter must supply the list
 * first, because it builds the adapter. Visibility is controlled only by show and hide, which
 * animate alpha over 200 ms and set animating, so toggles and outside taps are ignored until the
 * fade ends.
 */
package com.tormerex.cloud.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterGridView extends LinearLayout implements View.OnClickListener, GridView.OnItemClickListener {
	private List<String> filterItems;
	private GridView gridView;
	private boolean open;
	private boolean animating;
	/**
	 * Created lazily on the first show or hide and then reused, with their end listeners attached
	 * only once.
	 */
	private ObjectAnimator showAnimator, hideAnimator;
	private BaseListAdapter<String> adapter;
	private OnFilterSelectedListener listener;
	private AnimatorListenerAdapter showListener, hideListener;
	private int currentPosition;

	public FilterGridView(Context context) {
		this(context, null);
	}

	public FilterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_filter_layout, this);
		gridView = (GridView) findViewById(R.id.gridView);
		// Taps on the overlay itself close it. The grid gets the same listener so taps on it are
		// consumed there instead of reaching the overlay, and onClick ignores them because v is
		// not this.
		this.setOnClickListener(this);
		gridView.setOnClickListener(this);
	}

	private void setupAdapter() {
		int spacing = DensityUtil.dip2px(getContext(), 10);

		adapter = new BaseListAdapter<String>(getContext(), filterItems, R.layout.item_filter_layout) {
			@Override
			public void bindData(ViewHolder holder, String item, int position) {
				TextView textView = (TextView) holder.findView(R.id.textView);
				textView.setText(item);
				// Only the item at currentPosition is drawn as selected.
				textView.setSelected(position == currentPosition);
			}
		};
		gridView.setLayout(3, spacing, spacing, 0);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private void show() {
		open = true;
		animating = true;
		// The call goes through super because this class's setVisibility ignores every call.
		super.setVisibility(View.VISIBLE);
		if(adapter != null)
			adapter.notifyDataSetChanged();
		if (showAnimator == null) {
			showAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0, 1 });
			showAnimator.setDuration(200);
			showListener = new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					animating = false;
				};
			};
			showAnimator.addListener(showListener);
		}
		showAnimator.start();
	}

	private void hide() {
		open = false;
		animating = true;
		if (hideAnimator == null) {
			hideAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1, 0 });
			hideAnimator.setDuration(200);
			hideListener = new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					animating = false;
					// The view becomes GONE only after the fade finishes, so the fade-out stays
					// visible.
					FilterGridView.super.setVisibility(View.GONE);
				};
			};
			hideAnimator.addListener(hideListener);
		}
		hideAnimator.start();
	}

	/**
	 * Outside callers cannot show or hide the overlay this way and must use toggle.
	 */
	@Override
	public void setVisibility(int visibility) {
		// 显隐只由show()/hide()控制
	}

	public void toggle() {
		if (!animating) {// 动画进行过程中不响应操作
			if (open)
				hide();
			else
				show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this && !animating) {
			hide();
		}
	}

	@Override
	public void onItemClick(GridView parent, View view, int position) {
		if (listener != null) {
			// The listener gets the tapped position and label before the selection is stored and
			// the overlay fades out. hide runs here even while a fade is in progress.
			listener.onFilterSelected(position, adapter.getItem(position));
		}
		currentPosition = position;
		hide();
	}

	public void setCurrentPosition(int selectedPosition) {
		this.currentPosition = selectedPosition;
	}

	/**
	 * 动态刷新filterItems后需要调用此方法
	 */
	public void setFilter(List<String> filterItems) {
		this.filterItems = filterItems;
		// A null list is replaced with an empty one, so the adapter is never handed null.
		if(this.filterItems == null){
			this.filterItems = new ArrayList<String>();
		}
		if (adapter == null) {
			setupAdapter();
		} else {
			adapter.refreshData(this.filterItems);
		}
	}

	public void setOnFilterListener(OnFilterSelectedListener l) {
		this.listener = l;
	}

	public void setPosition(int position) {
		this.currentPosition = position;
	}

	public interface OnFilterSelectedListener {
		public void onFilterSelected(int index, String value);
	}
}

/*
 * Keeps a section header pinned over the top of a ListView. Each scroll callback and each layout
 * pass calls configureHeaderView with the first visible position. That method asks the
 * PinnedHeaderAdapter whether the header is hidden, pinned at the top or being pushed up, then
 * positions and fades a separate header view. dispatchDraw paints that view over the list children
 * after they are drawn. A header must be set with setPinnedHeaderView, an adapter set with
 * setAdapter, and the header measured in onMeasure before anything is pinned.
 */
package com.tormerex.cloud.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener
{

	private View			mListHeaderView;
	private PinnedHeaderAdapter	mAdapter;
	private View			mHeaderView;
	private View			mCurrentHeader;

	private int				mCurrentSection			= 0;
	private float			mHeaderOffset;
	private boolean			mShouldPin				= true;
	private boolean			mHeaderViewVisible;
	private int				mHeaderViewWidth;
	private int				mHeaderViewHeight;
	private static final int	MAX_ALPHA	= 255;

	public PinnedHeaderListView(Context context)
	{
		super(context);
		init(context, null);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		// The list is its own scroll listener, so a caller's own setOnScrollListener replaces it
		// and scrolling no longer moves the header.
		setOnScrollListener(this);
	}

	@Override
	public void addHeaderView(View v)
	{
		super.addHeaderView(v);
		mListHeaderView = v;
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable)
	{
		super.addHeaderView(v, data, isSelectable);
		mListHeaderView = v;
	}

	/**
	 * Does nothing until both a header view and an adapter exist; any state other than 0, 1 or 2
	 * leaves the header's visibility and position unchanged.
	 */
	public void configureHeaderView(int position)
	{
		if (mHeaderView == null || mAdapter == null) { return; }
		// think about scroll down, except first visible, 
		//make the 0 as position for first section header
		position -= getHeaderViewsCount();
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state)
		{
			case 0: // pinned header hidden
			{
				mHeaderViewVisible = false;
				break;
			}

			case 1: // pinned header fully visible at the top
			{
				mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
				if (mHeaderView.getTop() != 0)
				{
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				}
				mHeaderViewVisible = true;
				break;
			}

			case 2: // pinned header being pushed up by the next section
			{
				View firstView = getChildAt(0);
				// With no child laid out yet, the previous visibility is kept.
				if (firstView != null)
				{
					int bottom = firstView.getBottom();
					int headerHeight = mHeaderView.getHeight();
					int top;
					int alpha;
					if (bottom < headerHeight)
					{
						// Slides the header up by the overlap and fades it in proportion:
						// headerHeight 60 and a first child bottom of 45 give top -15 and alpha
						// 255*45/60 = 191.
						top = (bottom - headerHeight);
						alpha = MAX_ALPHA * (headerHeight + top) / headerHeight;
					}
					else
					{
						top = 0;
						alpha = MAX_ALPHA;
					}
					mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
					if (mHeaderView.getTop() != top)
					{
						mHeaderView.layout(0, top, mHeaderViewWidth, mHeaderViewHeight + top);
					}
					mHeaderViewVisible = true;
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Drawn after the children so the header covers them; setPinHeaders(false) only suppresses
		// this drawing, while configureHeaderView still runs.
		if (mShouldPin && mHeaderViewVisible)
		{
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public View getPinnedHeaderView()
	{
		return mHeaderView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null)
		{
			// Reset to the top first, then configureHeaderView reapplies any push-up offset for
			// the current scroll position.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null)
		{
			// The cached width and height feed every layout call on the header, so a header set
			// after the last measure pass is laid out with zero or stale size until the next one.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		configureHeaderView(firstVisibleItem);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// A null adapter also fails the instanceof check and throws.
		if (!(adapter instanceof PinnedHeaderAdapter)) { throw new RuntimeException(
				"Adapter not instance of PinnedHeader"); }
		mCurrentHeader = null;
		super.setAdapter(adapter);
		mAdapter = (PinnedHeaderAdapter) adapter;
	}

	public void setPinHeaders(boolean shouldPin)
	{
		mShouldPin = shouldPin;
	}

	public void setPinnedHeaderView(View view)
	{
		mHeaderView = view;
	}

}

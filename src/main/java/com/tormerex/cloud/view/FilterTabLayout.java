/*
 * Lays out a row of equal-width filter tabs and, for tabs that carry a view, shows that view in
 * one shared full-size popup below the row. A tab click runs dispatchTabClick, which records the
 * clicked tab as curTab and asks the TabListener whether the tab is now selected. For a view tab
 * it also creates the popup on demand, adds the tab's view to the shared container once and hides
 * the other view tabs' views before showing the popup. Dismissing the popup, by a click on its
 * background or by dismissPopup, reports onTabClose for the current view tab and clears curTab.
 * Tabs are indexed in the order they are added.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public class FilterTabLayout extends LinearLayout implements View.OnClickListener
{
	public FilterTabLayout(Context context)
	{
		this(context, null);
	}
	public FilterTabLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	public FilterTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(HORIZONTAL);
	}
	private List<Tab> tabs = new ArrayList<Tab>();
	private TabStyle tabStyle;
	private FrameLayout popupContainer;
	private PopupWindow popupWindow;
	private TabListener tabListener;
	private int popupOffsetY;
	/**
	 * Runs on every popup dismissal. Only a view tab gets onTabClose, whose return value becomes
	 * its selected state. curTab is cleared in every case, so dismissPopup does nothing until
	 * another view tab is clicked.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss()
		{
			if(tabListener != null && curTab instanceof ViewTab)
			{
				boolean selected = tabListener.onTabClose(curTab.index, popupWindow);
				curTab.updateSelected(selected);
			}
			curTab = null;
		}
	};
	//********************************************************************	tab操作  
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			dispatchTabClick(v);
		}
	};
	/**
	 * Walks all tabs so the clicked one is handled and every other view tab has its popup view
	 * hidden. All view tabs share the single popup container, so only the clicked tab's view stays
	 * visible.
	 */
	private void dispatchTabClick(View v)
	{
		boolean needShowPopup = false;
		for(Tab tab : tabs)
		{
			if(v == tab.tabView)
			{
				curTab = tab;
				if(tab instanceof ViewTab)
				{
					ViewTab vt = (ViewTab)tab;
					//准备popup 
					ensurePopup();
					// addViewToPopup returns true only the first time for a tab, so onTabOpen
					// fires once per tab while onTabPrepare below runs on every click.
					if(vt.addViewToPopup())
					{
						if(tabListener != null)
						{
							tabListener.onTabOpen(vt.index, popupWindow);
						}
					}
					//点击事件 
					vt.setPopupViewVisible(true);
					if(tabListener != null)
					{
						boolean selected = tabListener.onTabPrepare(vt.index, popupWindow);
						tab.updateSelected(selected);
					}
					needShowPopup = true;
				}
				else
				{
					// A plain tab opens nothing; the listener receives the old selected flag and
					// returns the new one, for example false in and true out switches it on.
					if(tabListener != null)
					{
                        boolean selected = tabListener.onTabClick(tab.index, tab.selected);
                        tab.updateSelected(selected);
					}
				}
			}
			else
			{
				if(tab instanceof ViewTab)
				{
					((ViewTab)tab).setPopupViewVisible(false);
				}
			}
		}
		// The popup is shown after the loop, so the other tabs' views are already hidden when it
		// appears.
		if(needShowPopup)
		{
			showPopup(popupWindow, this, 0, popupOffsetY);
		}
	}
	//********************************************************************	辅助方法  
	public static void showPopup(PopupWindow popupWindow, View parent, int xoff, int yoff)
	{
		// From API 24 the popup is placed by absolute position below the anchor's visible bottom
		// edge, and from API 25 its height is also cut to the space left in the visible window
		// frame. For example, a frame bottom of 1920, an anchor bottom of 300 and yoff 10 give a
		// height of 1610 and a y position of 310.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			Rect anchor = new Rect();
			Rect screen = new Rect();
			parent.getGlobalVisibleRect(anchor);
			parent.getWindowVisibleDisplayFrame(screen);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			{
				popupWindow.setHeight(screen.bottom - anchor.bottom - yoff);
			}
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xoff, anchor.bottom + yoff);
		}
		else
		{
			popupWindow.showAsDropDown(parent, xoff, yoff);
		}
	}
	
	private Tab curTab;
	private void attachTab(Tab tab)
	{
		// The index is the list size before the add, so indexes are 0-based and match getTab
		// positions.
		tab.index = tabs.size();
		tabs.add(tab);
		tab.attach(this);
		if(tabStyle != null)
		{
			tab.applyStyle(tabStyle);
		}
	}
	//********************************************************************	供外部调用  
	public Tab getTab(int index){
		return tabs.get(index);
	}
	/**
	 * 关闭popup
	 */
	public void dismissPopup() {
		// Acts only while a view tab is current and the popup is showing; dismissing then runs
		// dismissListener.
		if(curTab!=null && curTab instanceof ViewTab) {
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	}
	public void addTextTab(String title, boolean expandable)
	{
		Tab tab = new Tab(title, expandable);
		attachTab(tab);
	}
	public void addViewTab(String title, boolean expandable, View view)
	{
		ViewTab vt = new ViewTab(title, expandable, view);
		attachTab(vt);
	}
	/**
	 * Builds the popup lazily around one FrameLayout that holds every view tab's content, and
	 * returns true only when this call created it. The container's click listener is this layout,
	 * so a click on the tinted area around the tab content dismisses the popup.
	 */
	public boolean ensurePopup()
	{
		if(popupWindow == null)
		{
			popupContainer = new FrameLayout(getContext());
			popupContainer.setOnClickListener(this);
			popupContainer.setBackgroundColor(Color.parseColor("#4c000000"));
			popupWindow = new PopupWindow(popupContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(dismissListener);
			popupWindow.setAnimationStyle(0);
			return true;
		}
		return false;
	}
	public Tab getCurTab()
	{
		return curTab;
	}
	@Override
	public void onClick(View v)
	{
		if(popupWindow != null)
		{
			popupWindow.dismiss();
		}
	}
	//********************************************************************	属性设置  
	public void setPopupOffsetY(int popupOffsetY)
	{
		this.popupOffsetY = popupOffsetY;
	}
	public void setTabListener(TabListener tabListener)
	{
		this.tabListener = tabListener;
	}
	/**
	 * Stored for tabs added later through attachTab, and applied now to the tabs already attached.
	 */
	public void setTabStyle(TabStyle tabStyle)
	{
		this.tabStyle = tabStyle;
		for(Tab tab : tabs)
		{
			tab.applyStyle(tabStyle);
		}
	}
	//********************************************************************	inner class  
	public interface TabListener
	{
		void onTabOpen(int index, PopupWindow popupWindow);
		boolean onTabClick(int index, boolean selected);
		boolean onTabPrepare(int index, PopupWindow popupWindow);
		boolean onTabClose(int index, PopupWindow popupWindow);
	}
	public static class TabStyle
	{
		int textColorNormal=Color.WHITE;
		int textColorSelected=Color.WHITE;
		float textSize;
		/**
		 * textSize goes to TextView.setTextSize(float), which reads it as scaled pixels.
		 */
		public TabStyle(float textSize, int textColorNormal, int textColorSelected)
		{
			this.textSize = textSize;
			this.textColorNormal = textColorNormal;
			this.textColorSelected = textColorSelected;
		}
	}
	public class Tab
	{
		int index;
		String text;
		boolean expandable;
		View tabView;
		FilterTabLayout tabLayout;
		String title;
		boolean selected;
		TextView textView;
		ImageView expandIcon;
		ImageView unexpandIcon;
		TabStyle style;
		View badgeView;
		public Tab(String text, boolean expandable)
		{
			this.text = text;
			this.expandable = expandable;
		}
		private void applyStyle(TabStyle style)
		{
			this.style = style;
			if(textView != null)
			{
				textView.setTextSize(style.textSize);
				textView.setTextColor(selected ? style.textColorSelected : style.textColorNormal);
			}
		}
		/**
		 * Does nothing when the state is unchanged. Colors change only once a style was applied,
		 * and only expandable tabs swap their icons, showing expandIcon while selected.
		 */
		private void updateSelected(boolean selected)
		{
			if(this.selected != selected)
			{
				this.selected = selected;
				if(tabView != null)
				{
					if(style != null)
					{
						textView.setTextColor(selected ? style.textColorSelected : style.textColorNormal);
					}
					if(expandable)
					{
						expandIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
						unexpandIcon.setVisibility(selected ? View.GONE : View.VISIBLE);
					}
				}
			}
		}
		/**
		 * Inflates the tab view and adds it with width 0 and weight 1, so all tabs share the row
		 * width equally. The title given at construction is applied here, since setTitle only
		 * touches the view once it exists.
		 */
		public void attach(FilterTabLayout tabLayout)
		{
			this.tabLayout = tabLayout;
			tabView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.view_filter_tab_layout, null);
			tabView.setOnClickListener(tabLayout.tabClickListener);
			LinearLayout.LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1; 
			tabLayout.addView(tabView, lp);
			badgeView = tabView.findViewById(R.id.newView);
			textView = (TextView) tabView.findViewById(R.id.textView);
			expandIcon = (ImageView) tabView.findViewById(R.id.expandView);
			unexpandIcon = (ImageView) tabView.findViewById(R.id.unexpandView);
			if(expandable)
			{
				unexpandIcon.setVisibility(View.VISIBLE);
			}
			setTitle(text);
		}
		public void setTitle(String title)
		{
			this.title = title;
			if(tabView != null)
			{
				textView.setText(title);
			}
		}
		public void setBadgeVisible(boolean visible)
		{
			if(badgeView != null)
			{
				badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
	private class ViewTab extends Tab
	{
		View view;
		int layoutRes;
		boolean viewAdded;
		public ViewTab(String text, boolean expandable, View view)
		{
			super(text, expandable);
			this.view = view;
			LogManager.debug("--------------------addViewToTab " + view);
		}
		/**
		 * Has no effect until addViewToPopup has put the view into the popup container.
		 */
		public void setPopupViewVisible(boolean visible)
		{
			if(viewAdded)
			{
				LogManager.debug("--------------------showViewToPopup " + visible);
				view.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
		public boolean addViewToPopup()
		{
			if(!viewAdded)
			{
				viewAdded = true;
				if(view == null)
				{
					view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
				}
				LogManager.debug("--------------------addViewToPopup");
				popupContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return true;
			}
			return false;
		}
	}
}

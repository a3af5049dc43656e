/*
 * Builds an app title bar from one inflated layout. It has a back button and an optional second
 * button on the left, a title with a second title and a red dot in the center, two right buttons,
 * and a slot for a custom view. Colors live in three fields that initViews sets and the theme
 * methods replace. Icons added later take accentColor at the moment they are set, while
 * applyColors retints only the back arrow. setHostActivity links the back button to closing the
 * page and paints the activity's status bar with bgColor.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.core.app.PopupMenuWrapper;

/**
 * 需调用setHostActivity，左上角返回按钮才会关闭页面
 */
public class HeadBar extends LinearLayout {
	private View topHeadLayout;
	private View lineView;
	private TextView title2View;
	private TextView rightView;
	private TextView titleView;
	private TextView leftView;
	private TextView left2View;
	private TextView redDotView;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private LinearLayout centerLayout;
	private LinearLayout customLayout;
	private TextView right2View;
	private View right1Layout;
	private View right2Layout;
	/**
	 * Current title and button colors; defaultTextColor and accentColor are reassigned by
	 * applyCustomTheme and applyInvertedTheme, and accentColor is what setRightIcon and
	 * setRight2Icon pass to setTintColor.
	 */
	private int defaultTextColor;
	private int accentColor;
	/**
	 * One back-arrow drawable kept on leftView, held here so applyColors can call setTintColor on
	 * it again without rebuilding the button.
	 */
	private TintedDrawable backIcon;
	/**
	 * Set by either setCustomView; setCustomLayoutShown(true) does nothing while this is null.
	 */
	private View customView;
	/**
	 * Null until setHostActivity; while null the default back click does nothing.
	 */
	private BaseActivity hostActivity;
    /**
     * Created by setRightPopup and toggled from rightView's click listener.
     */
    private PopupMenuWrapper rightPopup;
    /**
     * Background of the bar, also copied to the host's status bar by setHostActivity and
     * applyColors.
     */
    private int bgColor;
	public HeadBar(Context context) {
		this(context, null);
	}
	/**
	 * Inflates into this LinearLayout itself, so initViews can look up every child by id right
	 * after.
	 */
	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_headbar_layout, this);
		initViews();
	}
	
	public void setLineVisible(boolean visible) {
		lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	
	private void initViews() {
		lineView = findViewById(R.id.line);
		topHeadLayout = findViewById(R.id.topHeadLayout);
		leftView = (TextView) findViewById(R.id.leftView);
		left2View = (TextView) findViewById(R.id.left2View);
		rightView = (TextView) findViewById(R.id.rightView);
        right2View = (TextView) findViewById(R.id.right2View);
		titleView = (TextView) findViewById(R.id.titleView);
		title2View = (TextView) findViewById(R.id.title2View);
		redDotView = (TextView) findViewById(R.id.redDotView);
		centerLayout = (LinearLayout) findViewById(R.id.centerLayout);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		right1Layout = findViewById(R.id.right1Layout);
        right2Layout = findViewById(R.id.right2Layout);
        customLayout = (LinearLayout) findViewById(R.id.customLayout);
        
		// Default back behaviour hides the keyboard before closing the page; setLeftListener
		// replaces this listener entirely, including the close.
		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 接管左上角后退显示
				if (hostActivity != null) {
					hostActivity.hideSoftInput();
					hostActivity.destroyCurrentActivity();
				}
			}
		});
		
        defaultTextColor = getResources().getColor(R.color.defaultTextColor_33);
        accentColor = getResources().getColor(R.color.defaultBlue);
        bgColor = getResources().getColor(R.color.defaultBg_f6);
		backIcon = new TintedDrawable(getContext(), R.drawable.icon_headbar_back);
		// 默认样式
		setBackgroundColor(bgColor);
		// setCompoundDrawables draws with the drawable's existing bounds, so bounds are set to the
		// intrinsic size first; every icon setter below repeats this step.
		backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(), backIcon.getIntrinsicHeight());
		backIcon.setTintColor(accentColor);
		leftView.setCompoundDrawables(backIcon, null, null, null);
	}
	
	/**
	 * Maps index 0 to 5 onto left, left2, title, title2, right and right2; any other index gives
	 * null, which the index-based setters ignore and getTextAt and getViewAt return to the caller.
	 */
	private TextView getTextViewAt(int index) {
		if (index == 0) {
			return leftView;
		} else if (index == 1) {
			return left2View;
		} else if (index == 2) {
			return titleView;
		} else if (index == 3) {
			return title2View;
		} else if (index == 4) {
			return rightView;
		} else if (index == 5) {
			return right2View;
		}
		return null;
	}
	
	// 设置顶部自定义高度
	public void setTopHeadHeight(int topHeadHeight) {
	    // The cast needs topHeadLayout's parent to supply LinearLayout params; a different parent
	    // type would throw ClassCastException.
	    LayoutParams params = (LayoutParams) topHeadLayout.getLayoutParams();
	    params.height = topHeadHeight;
	    topHeadLayout.setLayoutParams(params);
	}
	
	// 直接通过ID设置icon颜色
	public void setRightIconWithColor(int iconResId, int color) {
	    // Same steps as setRightIcon, but the tint comes from the color argument instead of
	    // accentColor.
	    TintedDrawable icon = new TintedDrawable(getContext(), iconResId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        icon.setTintColor(color);
        rightView.setCompoundDrawables(icon, null, null, null);
        showIconWord(rightView, iconResId);
	}
	
	// 图标的字: 按钮没有自己的字时, 图标旁显示它的字; 换图标时字跟着换, setRightText等设的字不被覆盖
	private static final int[] WORD_ICONS = {R.drawable.icon_headbar_search, R.drawable.icon_headbar_share,
	        R.drawable.icon_share, R.drawable.icon_headbar_new, R.drawable.icon_headbar_more,
	        R.drawable.ic_shoucang_orange_selector, R.drawable.shuaxin, R.mipmap.task_history, R.mipmap.ic_send,
	        R.mipmap.ic_rank, R.mipmap.ic_medal, R.drawable.inspection_setting, R.drawable.inspection_log_list,
	        R.drawable.inspection_ic_close, R.drawable.ic_delete, R.drawable.hot_blue};
	/**
	 * Parallel to WORD_ICONS: entry i is the word for icon i, so both arrays must keep the same
	 * length and order.
	 */
	private static final int[] ICON_WORDS = {R.string.headbar_search, R.string.headbar_share,
	        R.string.headbar_share, R.string.headbar_new, R.string.headbar_more,
	        R.string.headbar_favourite, R.string.headbar_refresh, R.string.headbar_history, R.string.headbar_send,
	        R.string.headbar_rank, R.string.headbar_medal, R.string.headbar_setting, R.string.headbar_log,
	        R.string.headbar_close, R.string.headbar_delete, R.string.headbar_popularity};
	
	/**
	 * Fills in text only when the button has none of its own: empty text, or text equal to the tag
	 * an earlier call left. Example: setRightIcon(icon_headbar_more) on an empty button shows the
	 * more word and stores it as the tag; after setRightText the text no longer matches the tag,
	 * so later icons leave it alone. An icon absent from WORD_ICONS turns an automatic word into
	 * empty text.
	 */
	private void showIconWord(TextView view, int iconResId) {
	    if (view.length() == 0 || TextUtils.equals(view.getText(), (CharSequence) view.getTag())) {
	        CharSequence word = "";
	        for (int i = 0; i < WORD_ICONS.length; i++) {
	            if (WORD_ICONS[i] == iconResId) {
	                word = getResources().getText(ICON_WORDS[i]);
	            }
	        }
	        view.setText(word);
	        view.setTag(word);
	    }
	}
	
	// 设置自定义颜色
	public void applyColors(int bgColor, 
	        int textColor,
	        int buttonTextColor, 
	        int backIconColor, 
	        boolean showBottomLine) {
		leftView.setTextColor(buttonTextColor);
		left2View.setTextColor(buttonTextColor);
		rightView.setTextColor(buttonTextColor);
		right2View.setTextColor(buttonTextColor);
		titleView.setTextColor(textColor);
        // The bgColor parameter shadows the field, so it is stored explicitly. A later
        // setHostActivity paints the status bar with the stored value.
        this.bgColor = bgColor;
        setBackgroundColor(bgColor);
        if (hostActivity != null && hostActivity.getStatusBar() != null) {
            hostActivity.getStatusBar().setBackgroundColor(bgColor);
        }
		lineView.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
        // Only the back arrow is retinted; icons already on the right buttons keep the tint they
        // were created with.
        backIcon.setTintColor(backIconColor);
	}
	
	// 直接设置textview特定颜色list
	public void setViewTextColorList(int index, ColorStateList colorStateList) {
		TextView textView = getTextViewAt(index);
		if (textView != null) {
			textView.setTextColor(colorStateList);
		}
	}
	
	/**
	 * Replaces any listener on rightView with one that toggles the popup; a later setRightListener
	 * removes the toggle.
	 */
	public void setRightPopup(int menuId, boolean showIcon, PopupMenu.OnMenuItemClickListener listener) {
		rightPopup = PopupMenuWrapper.create(getContext(), rightView, menuId, showIcon, listener);
		rightView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightPopup.toggle();
			}
		});
	}
	
	/**
	 * Paints the status bar at once because applyColors may have run before a host was known;
	 * passing null detaches the back button from closing the page.
	 */
	public void setHostActivity(BaseActivity hostActivity) {
        this.hostActivity = hostActivity;
        if (hostActivity != null && hostActivity.getStatusBar() != null) {
            hostActivity.getStatusBar().setBackgroundColor(bgColor);
        }
	}
	
	/**
	 * Puts the theme color on the background and -1 on title, buttons and back arrow, and hides
	 * the bottom line; the fields are updated too, so icons set afterwards use the new
	 * accentColor. A null theme changes nothing.
	 */
	public void applyCustomTheme(CustomTheme customTheme) {
		if (customTheme != null) {
		    defaultTextColor = -1;
			accentColor = -1;
			bgColor = getResources().getColor(customTheme.getColorId());
			applyColors(bgColor, defaultTextColor, accentColor, accentColor, false);
		}
	}
	
	/**
	 * 反色显示, 即标题显示当前客户的颜色
	 */
	public void applyInvertedTheme(CustomTheme customTheme) {
		// Opposite arrangement: default text color and background, the theme color on buttons and
		// back arrow, and the bottom line shown.
		if (customTheme != null) {
            defaultTextColor = getResources().getColor(R.color.defaultTextColor_33);
            accentColor = getResources().getColor(customTheme.getColorId());
            bgColor = getResources().getColor(R.color.defaultBg_f6);
			applyColors(bgColor, defaultTextColor, accentColor, accentColor, true);
		}
	}
	
	/**
	 * A true call before any setCustomView is ignored, while hiding always applies; only titleView
	 * and customLayout switch, so the second title keeps its own visibility.
	 */
	public void setCustomLayoutShown(boolean customShown) {
	    if (!customShown || customView != null) {
	        // 自定义，则隐藏Center，显示Custom；非自定义，则恢复Center，隐藏Custom
	        titleView.setVisibility(customShown ? View.GONE : View.VISIBLE);
	        customLayout.setVisibility(customShown ? View.VISIBLE : View.GONE);
	    }
	}
	
	/**
	 * Checks the first right slot's container, the one setRightVisible toggles, not rightView
	 * itself.
	 */
	public boolean isRightVisible() {
	    return right1Layout.getVisibility() == View.VISIBLE;
	}
	
	public CharSequence getTextAt(int index) {
		TextView textView = getTextViewAt(index);
		if (textView != null) {
			return textView.getText();
		}
		return null;
	}
	
    public void setRight2IconWithColor(int iconResId, int color) {
        TintedDrawable icon = new TintedDrawable(getContext(), iconResId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        icon.setTintColor(color);
        right2View.setCompoundDrawables(icon, null, null, null);       
        showIconWord(right2View, iconResId);
    }
    
	
	
	/**
	 * Returns null for an index outside 0 to 5.
	 */
	public View getViewAt(int index) {
		return getTextViewAt(index);
	}
	
	public void setViewTextColor(int index, int textColor) {
		TextView textView = getTextViewAt(index); 
		if (textView != null) {
			textView.setTextColor(textColor);
		}
	}
	
	public void setViewDrawablePadding(int index, int padding) {
		TextView textView = getTextViewAt(index);
		if (textView != null) {
			textView.setCompoundDrawablePadding(padding);
		}
	}
	
	public TextView getRedDot() {
		return redDotView;
	}
	
	public TextView getTitleView() {
		return titleView;
	}
	
	/**
	 * Margins applied by the last onLayout that changed them, compared on each pass to decide
	 * whether to update.
	 */
	private int leftRightMargin;
	private int centerLeft;
	private int centerRight;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Both sides reserve the wider side's width so the title stays centered on the whole bar.
		int margin = Math.max(leftLayout.getWidth(), rightLayout.getWidth());
		// A title too wide for equal margins moves toward the narrower side, no further than it must to stay whole.
		int over = (int) Math.ceil(Layout.getDesiredWidth(titleView.getText(), titleView.getPaint())) + titleView.getTotalPaddingLeft()
		        + titleView.getTotalPaddingRight() + (redDotView.getVisibility() == VISIBLE ? redDotView.getWidth() : 0) - (r - l - 2 * margin);
		// over is how far title text, its padding and a visible red dot exceed the centered space.
		// Example: bar 1000 wide, left 100, right 200, so margin 200 and space 600; a title
		// needing 650 gives over 50, left becomes max(100, 150) = 150 and right stays 200, leaving
		// exactly 650. A side already as wide as margin keeps the full margin.
		int left = over > 0 && leftLayout.getWidth() < margin ? Math.max(leftLayout.getWidth(), margin - over) : margin;
		int right = over > 0 && rightLayout.getWidth() < margin ? Math.max(rightLayout.getWidth(), margin - over) : margin;
		// setLayoutParams requests another layout. Updating only when the margins change stops
		// onLayout from looping.
		if (leftRightMargin != margin || centerLeft != left || centerRight != right) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
			params.setMargins(left, 0, right, 0);
			centerLayout.setLayoutParams(params);
			this.centerLeft = left;
			this.centerRight = right;
			
			// The custom slot always keeps symmetric margins; only the title area shifts.
			params = (RelativeLayout.LayoutParams) customLayout.getLayoutParams();
			params.setMargins(margin, 0, margin, 0);
			customLayout.setLayoutParams(params);
			
			this.leftRightMargin = margin;
		}
	}
	
	/**
	 * With attachToRoot true, inflate returns customLayout itself, so customView holds the
	 * container rather than the inflated root.
	 */
	public void setCustomView(int layoutId) {
		customLayout.removeAllViews();
		customView = LayoutInflater.from(getContext()).inflate(layoutId, customLayout, true);
	}
	
	/**
	 * The given view fills the slot and replaces whatever was shown before.
	 */
	public void setCustomView(View customView) {
		this.customView = customView;
		customLayout.removeAllViews();
		customLayout.addView(this.customView, new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, 
		        ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void setLeft2Listener(OnClickListener l) {
		left2View.setOnClickListener(l);
	}
	
	public void setLeft2Text(CharSequence text) {
		left2View.setText(text);
	}
	
	public void setLeft2Visible(boolean visible) {
	    left2View.setVisibility(visible ? VISIBLE : GONE);
	}
	
	/**
	 * Disabling also dims the button to half opacity; the right button setters follow the same
	 * pattern.
	 */
	public void setLeftEnable(boolean enable) {
		leftView.setEnabled(enable);
		leftView.setAlpha(enable ? 1 : 0.5f);
	}
	
	public void setLeftListener(OnClickListener l) {
		leftView.setOnClickListener(l);
	}
	
	public void setLeftText(CharSequence text) {
		leftView.setText(text);
	}
	
	/**
	 * Hides leftView itself, while the right-side visibility setters hide their containers.
	 */
	public void setLeftVisible(boolean visible) {
	    leftView.setVisibility(visible ? VISIBLE : GONE);
	}
	
    public void setRedDotVisible(boolean visible) {
        redDotView.setVisibility(visible ? VISIBLE : GONE);
    }
	
	public void setRight2Enable(boolean enable) {
		right2View.setEnabled(enable);
		right2View.setAlpha(enable ? 1 : 0.5f);
	}
	
	public void setRight2Icon(int resId) {
	    TintedDrawable icon = new TintedDrawable(getContext(), resId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // Uses accentColor as it is now, so call after any theme method for the icon to follow the
        // theme.
        icon.setTintColor(accentColor);
        right2View.setCompoundDrawables(icon, null, null, null);
        showIconWord(right2View, resId);
	}
	
	public void setRight2Listener(OnClickListener l) {
		right2View.setOnClickListener(l);
	}
	
	public void setRight2Text(CharSequence text) {
		right2View.setText(text);
	}
	
	/**
	 * Toggles right2Layout, so the whole second right slot collapses, not just the text.
	 */
	public void setRight2Visible(boolean visible) {
	    right2Layout.setVisibility(visible ? VISIBLE : GONE);
	}
	
	public void setRightEnable(boolean enable) {
		rightView.setEnabled(enable);
		rightView.setAlpha(enable ? 1 : 0.5f);
	}
	
	public void setRightIcon(int resId) {
	    TintedDrawable icon = new TintedDrawable(getContext(), resId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        icon.setTintColor(accentColor);
        rightView.setCompoundDrawables(icon, null, null, null);
        showIconWord(rightView, resId);
	}
	
	public void setRightListener(OnClickListener l) {
		rightView.setOnClickListener(l);
	}
	
	public void setRightText(CharSequence text) {
		rightView.setText(text);
	}
	
	public void setRightVisible(boolean visible) {
	    right1Layout.setVisibility(visible ? VISIBLE : GONE);
	}
	
	public void setSecondTitleIcon(int resId) {
		// Drawn at the end of the second title, without any tint.
		Drawable icon = getResources().getDrawable(resId);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		title2View.setCompoundDrawables(null, null, icon, null);
	}
	
	public void setSecondTitleText(CharSequence text) {
		title2View.setText(text);
	}
	
	public void setSecondTitleTextColor(int color) {
	    title2View.setTextColor(color);
	}
	
	public void setSecondTitleVisible(boolean visible) {
		title2View.setVisibility(visible ? VISIBLE : GONE);
	}
	
	public void setTitleListener(OnClickListener l) {
		centerLayout.setOnClickListener(l);
	}
	
	public void setTitleText(CharSequence text) {
		titleView.setText(text);
	}
}

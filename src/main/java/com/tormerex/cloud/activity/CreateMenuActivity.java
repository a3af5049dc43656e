/*
 * Full-screen quick-create menu that slides square tiles up from the bottom and returns the tapped
 * QuickMenu as an activity result. One fixed list holding only an invite entry and one user list
 * from UserCache, filtered to keys MenuEntry still knows, are laid out five per row once the
 * container first gets a width. A tile's menu is found by its position in a view list that runs
 * parallel to a data list, so the two must stay in step. Closing by tile, close button or back
 * drops every tile in reverse order and finishes the activity when the fade-out ends.
 */
package com.tormerex.cloud.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.QuickMenu;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.MenuStatuView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 更多菜单Activity
 *
 */
public class CreateMenuActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index-aligned with menuItemViews; onBackPressed appends customMenus here, so after dismissal
	 * it holds both groups.
	 */
	private List<QuickMenu> menuItems = new ArrayList<QuickMenu>();// 固定菜单数据源
	private List<QuickMenu> customMenus = new ArrayList<QuickMenu>();// 自定义菜单数据源
	/**
	 * A view's position in this list equals the index of its QuickMenu in menuItems; onClick
	 * relies on that.
	 */
	private List<View> menuItemViews = new ArrayList<View>();// 固定菜单视图集合
	private List<View> customMenuViews = new ArrayList<View>();// 自定义菜单视图集合

	private RelativeLayout menuLayout;
	private TextView createLabel; // "创建新的..."
	private TextView inviteLabel;
	private View closeView;
	/**
	 * Set on the first dismissal so later back presses or clicks cannot start the exit animation
	 * again.
	 */
	private boolean menuDismissed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_menu_layout);
		closeView = findViewById(R.id.closeView);
		// Stays disabled until the last tile's entrance animation ends, so the close button cannot
		// start dismissal mid-entrance.
		closeView.setEnabled(false);
		closeView.setOnClickListener(this);
		menuLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

		// The iterator below removes stale entries from the list returned here.
		customMenus = UserCache.getQuickMenus();
		QuickMenu inviteQuickMenu = new QuickMenu("邀请同事", "Invite"); // 邀请
		inviteQuickMenu.MenuStatu = 2;
		menuItems.add(inviteQuickMenu);
		// 去掉那些已经不存在的自建菜单
		Iterator<QuickMenu> iterator = customMenus.iterator();
		while (iterator.hasNext()) {
			QuickMenu menu = iterator.next();
			// Iterator.remove lets entries be dropped during the walk without a
			// ConcurrentModificationException.
			if (!MenuEntry.isKnown(menu.addedMenuKey())) {
				// has been deleted
				LogManager.debug("delete QuickMenu " + menu.Name);
				iterator.remove();
			}
		}
		
		menuLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Runs only on the layout pass that first gives the container a width (old right
				// 0, new right above 0), so tiles are built once with a known width.
				if(oldRight == 0 && right > 0){
					layoutMenuItems();
					showMenuAnimation();
				}
			}
		});
	}

	// 展示item动画
	private void showMenuAnimation() {
		
		// Fades in the container and both labels and turns the close view from -90 to 0 degrees,
		// all over 200 ms; it must run after layoutMenuItems, which creates the labels it
		// animates.
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator alphaAn = ObjectAnimator.ofFloat(menuLayout, "alpha", 0f, 1f);
		alphaAn.setDuration(200);

		ObjectAnimator closeAn = ObjectAnimator.ofFloat(closeView, "rotation", -90, 0);
		closeAn.setDuration(200);

		ObjectAnimator invitelabelAn = ObjectAnimator.ofFloat(inviteLabel, "alpha", 0f, 1f);
		invitelabelAn.setDuration(200);

		ObjectAnimator createAn = ObjectAnimator.ofFloat(createLabel, "alpha", 0f, 1f);
		createAn.setDuration(200);

		animatorSet.setInterpolator(new AccelerateInterpolator());
		animatorSet.playTogether(alphaAn, closeAn, invitelabelAn, createAn);
		animatorSet.start();

	}

	/**
	 * Drops one tile from its current y to the container bottom. The delay (size - 1 - index) * 30
	 * ms makes the last tile leave first: with 4 tiles, index 3 starts at 0 ms and index 0 at 90
	 * ms. The index-0 tile leaves last and so also starts the fade-out with its delay.
	 */
	private void animateItemOut(List<View> views, List<QuickMenu> menus, int index) {

		View menuItemView = views.get(index);
		ObjectAnimator animY = ObjectAnimator.ofFloat(menuItemView, "y", menuItemView.getY(), menuLayout.getBottom());

		animY.setDuration(200);
		animY.setInterpolator(new AccelerateInterpolator());

		long startDelay = (menus.size() - 1 - index) * 30;

		animY.setStartDelay(startDelay);
		if (index == 0) {
			// last to dismiss
			dismissMenuAnimation(startDelay);
		}

		animY.start();
	}

	// 隐藏item动画
	private void dismissMenuAnimation(long startDelay) {

		// Mirrors showMenuAnimation with the last tile's start delay, and finishes the activity
		// when it ends, so the screen closes as that tile's 200 ms drop completes.
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator alphaAn = ObjectAnimator.ofFloat(menuLayout, "alpha", 1f, 0f);
		alphaAn.setDuration(200);

		ObjectAnimator closeAn = ObjectAnimator.ofFloat(closeView, "rotation", 0, -90);
		closeAn.setDuration(200);

		ObjectAnimator invitelabelAn = ObjectAnimator.ofFloat(inviteLabel, "alpha", 1f, 0f);
		invitelabelAn.setDuration(200);

		ObjectAnimator createAn = ObjectAnimator.ofFloat(createLabel, "alpha", 1f, 0f);
		createAn.setDuration(200);

		animatorSet.setInterpolator(new AccelerateInterpolator());
		animatorSet.playTogether(alphaAn, closeAn, invitelabelAn, createAn);
		animatorSet.setStartDelay(startDelay);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				destroyCurrentActivity();
			}
		});
		animatorSet.start();
	}

	/**
	 * Inflates one tile, appends it to views and uses its new index both as the tag and to fetch
	 * its QuickMenu, so menus must already hold the entry at that index in the same order. The
	 * tile starts off-screen at y = -height, then rises from the container bottom to bottom - top
	 * - height with a 30 ms stagger per index. Only the last tile of its list re-enables the close
	 * view when its rise ends.
	 */
	private void addMenuItemView(List<View> views, List<QuickMenu> menus, int left, int top, int width, int height) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Only the left margin places the tile horizontally; its vertical place comes entirely
		// from the y animation below.
		params.setMargins(left, 0, 0, 0);

		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_create_menu_layout, null);
		views.add(itemView);
		int tag = views.size() - 1;
		itemView.setTag(tag); // index
		itemView.setOnClickListener(this);
		itemView.setY(-height);
		menuLayout.addView(itemView, params);

		QuickMenu menu = menus.get(tag);
		TextView menuText = (TextView) itemView.findViewById(R.id.tv_item_name);
		menuText.setText(menu.Name);

		MenuStatuView menuStatuView = (MenuStatuView) itemView.findViewById(R.id.view_statu);
		menuStatuView.setStatu(menu.MenuStatu);

		Drawable drawable = App.getInstance().getResources().getDrawable(MenuEntry.getIconRes(menu.addedMenuKey()));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		menuText.setCompoundDrawables(null, drawable, null, null);

		// Here top is measured up from the container bottom; e.g. bottom 1600, top 300 and height
		// 200 take the tile from y 1600 to y 1100.
		ObjectAnimator animY = ObjectAnimator.ofFloat(itemView, "y", menuLayout.getBottom(), menuLayout.getBottom() - top - height);
		LogManager.debug(tag + "   " + menuLayout.getBottom() + "  " + top);
		animY.setDuration(200);
		animY.setInterpolator(new OvershootInterpolator());
		animY.setStartDelay(tag * 30);
		if (tag == menus.size() - 1) {
			animY.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					closeView.setEnabled(true);
				}
			});
		}
		animY.start();
	}

	// 菜单view 添加完item 后布局
	private void layoutMenuItems() {

		// Tiles are squares one fifth of the container width, and each group needs ceil(size / 5)
		// rows, e.g. 7 custom items take 2 rows.
		final int menuItmeWidth = menuLayout.getWidth() / 5;
		final int menuItemHeight = menuItmeWidth;

		int itemMaxRow = menuItems.size() / 5 + (menuItems.size() % 5 > 0 ? 1 : 0); // 一行布局5个
		int customItemMaxRow = customMenus.size() / 5 + (customMenus.size() % 5 > 0 ? 1 : 0); // 一行布局5个

		// Labels sit 90 dp plus whole rows above the bottom, 10 dp into the band they head. With 1
		// fixed row and 2 custom rows, the invite label is at 90 dp + 4 rows and the create label
		// at 90 dp + 2 rows. Row band 2 is left free for the create label.
		int inviteLabelY = (int) (App.getInstance().getScreenDensity() * 90 * 1 + (itemMaxRow + (customItemMaxRow > 0 ? (customItemMaxRow + 1) : 0)) * menuItemHeight);
		int createLabelY = (int) (App.getInstance().getScreenDensity() * 90 * 1 + (customItemMaxRow > 0 ? (customItemMaxRow) : 0) * menuItemHeight);

		inviteLabel = new com.tormerex.core.view.TextView(mContext);
		addLabel(inviteLabel, "邀请", (int) (App.getInstance().getScreenDensity() * 18), inviteLabelY);
		inviteLabel.setVisibility(View.INVISIBLE);

		// 添加固定
		int i = 0, row = 0;
		while (row < itemMaxRow) {
			// Fixed rows stack above the custom block and its label row; with 1 fixed and 2 custom
			// rows, currentRow is 3, so top is 80 dp plus 3 tiles.
			int currentRow = (itemMaxRow + (customItemMaxRow > 0 ? (customItemMaxRow + 1) : 0)) - row - 1;
			int top = (int) (App.getInstance().getScreenDensity() * 80 * 1 + menuItemHeight * (currentRow));
			int left = 0, col = 0;
			while (col < 5 && i < menuItems.size()) {
				addMenuItemView(menuItemViews, menuItems, left, top, menuItmeWidth, menuItemHeight);
				i++;
				col++;
				left += menuItmeWidth;
			}
			row++;
		}

		// 添加自定义
		createLabel = new com.tormerex.core.view.TextView(mContext);
		if (customItemMaxRow > 0) {
			addLabel(createLabel, "创建新的...", (int) (App.getInstance().getScreenDensity() * 18), createLabelY);

			i = row = 0;
			while (row < customItemMaxRow) {
				// Custom rows fill from the top of their block downward: row 0 gets the largest
				// offset from the bottom.
				int top = (int) (App.getInstance().getScreenDensity() * 80 * 1 + menuItemHeight * (customItemMaxRow - row - 1));
				int left = 0, col = 0;
				while (col < 5 && i < customMenus.size()) {
					addMenuItemView(customMenuViews, customMenus, left, top, menuItmeWidth, menuItemHeight);
					i++;
					col++;
					left += menuItmeWidth;
				}
				row++;
			}
		}
	}

	// 底部文字提示
	private void addLabel(TextView label, String text, int left, int bottom) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With ALIGN_PARENT_BOTTOM, the bottom margin puts the label's bottom edge that many
		// pixels above the container bottom.
		params.setMargins(left, 0, 0, bottom);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		label.setText(text);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		label.setTextColor(Color.parseColor("#333333"));
		menuLayout.addView(label, params);

	}

	@Override
	public void onClick(View v) {

		// The close button only disables itself here; the shared onBackPressed call below does the
		// dismissal.
		if (v == closeView) {
			closeView.setEnabled(false);
		} else {
			QuickMenu menu = null;
			// Finds which group the tapped tile belongs to; a view in neither list leaves menu
			// null and the click is ignored. After dismissal has merged the lists, both merged
			// lists stay index-aligned.
			if (menuItemViews.contains(v)) {
				int index = menuItemViews.indexOf(v);
				menu = menuItems.get(index);
			} else if (customMenuViews.contains(v)) {
				int index = customMenuViews.indexOf(v);
				menu = customMenus.get(index);
			}
			if (menu == null) {
				return;
			}
			Intent intent = new Intent();
			// The result is set before onBackPressed starts the exit animation, so it is in place
			// when the activity finishes.
			intent.putExtra("menu", menu);
			setResult(RESULT_OK, intent);
		}
		onBackPressed();

	}

	@Override
	public void onBackPressed() {

		// Does not call super, so back never finishes directly; finishing happens only in the
		// fade-out listener of dismissMenuAnimation.
		if (!menuDismissed) {
			menuDismissed = true;

			// Appends custom views and data after the fixed ones in the same order, so one loop
			// animates both groups and indexes stay aligned.
			menuItemViews.addAll(customMenuViews);
			menuItems.addAll(customMenus);
			for (int i = 0, n = menuItems.size(); i < n; i++) {
				// Called from the highest index down; the start delays, not the call order, decide
				// that the last tile leaves first.
				animateItemOut(menuItemViews, menuItems, n - i - 1);
			}
		}

	}

	/**
	 * Turns off the head bar so the tiles and labels take the whole screen.
	 */
	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected boolean showStatusBar() {
		return false;
	}

	@Override
	protected boolean finishWithAnimation() {
		return false;
	}

	@Override
	protected boolean startWithAnimation() {
		return false;
	}
}

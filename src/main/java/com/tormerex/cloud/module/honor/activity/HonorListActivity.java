/*
 * Top-level honor board with its own header in the layout instead of the base head bar and status
 * bar. The header has a back button, a title or two-tab switch, a link to the updates list and a
 * send button. Multi-tenant logins get two HonorListFragment pages, and the radio group and the
 * ViewPager keep each other in step in both directions. Create or delete broadcasts make every
 * existing fragment reload.
 */
package com.tormerex.cloud.module.honor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.honor.dynamic.HonorListFragment;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.TintedDrawable;
import com.tormerex.core.app.BaseApplication;

/**荣誉榜*/
public class HonorListActivity extends BaseActivity {
	private ViewPager pager;
	/**
	 * Set both by getItem and by instantiateItem, so the receiver reaches the fragments actually
	 * attached to the pager.
	 */
	private HonorListFragment companyHonorFragment, personalHonorFragment;
	private RadioGroup tabGroup;
	private AppCompatRadioButton leftTab, rightTab;
	private String title;
	
	private void setupViews() {
		title = "荣誉榜";
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		// From KitKat on, the root is padded by the status bar height, because this screen turns
		// off the base status bar and head bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ll.setPadding(0, App.getInstance().getStatusBarHeight(), 0, 0);
		}
		// One-shot guide, shown only until the stored "honor_list_tip" flag is set to false.
		boolean tip = BaseApplication.getInstance().getBoolean(true, "honor_list_tip", true);
		if (tip) {
			getGuideView().setBackgroundResource(R.drawable.honor_tip2);
			getGuideView().show();
			BaseApplication.getInstance().putBoolean(true, "honor_list_tip", false);
		}
		final TextView tvLeft = (TextView) findViewById(R.id.tv_left);
		TintedDrawable leftDrawable = new TintedDrawable(mContext, R.drawable.icon_headbar_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		leftDrawable.setTintColor(getResources().getColor(R.color.white));
		tvLeft.setCompoundDrawables(leftDrawable, null, null, null);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
			}
		});
		tabGroup = (RadioGroup) findViewById(R.id.rg);
		leftTab = (AppCompatRadioButton) findViewById(R.id.rb_left);
		rightTab = (AppCompatRadioButton) findViewById(R.id.rb_right);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Only multi-tenant logins get the tab switch; others see a plain title and a single page.
		if (App.getInstance().getLoginInfo().IsMultiTenant()) {
			tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Checking a tab moves the pager. The checked tab is then styled at 16sp, bold
					// and underlined, and the other at 14sp, normal and plain.
					if (checkedId == R.id.rb_left) {
						pager.setCurrentItem(0, true);
					} else if (checkedId == R.id.rb_right) {
						pager.setCurrentItem(1, true);
					}
					leftTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftTab.isChecked() ? 16 : 14);
					leftTab.setTypeface(null, leftTab.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
					leftTab.setText(leftTab.isChecked() ? Html.fromHtml("<u>" + title + "</u>") : title);
					rightTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightTab.isChecked() ? 16 : 14);
					rightTab.setTypeface(null, rightTab.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
					rightTab.setText(rightTab.isChecked() ? Html.fromHtml("<u>" + "企业荣誉榜" + "</u>") : "企业荣誉榜");
				}
			});
			tabGroup.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tabGroup.setVisibility(View.GONE);
		}
		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HonorListActivity.this, HonorDynamicListActivity.class);
				intent.putExtra("isSomeOneDetail", false);
				intent.putExtra("isMe", false);
				jumpToActivity(intent);
			}
		});
		// Page 0 is shown first, so the left tab starts underlined.
		leftTab.setText(Html.fromHtml("<u>" + title + "</u>"));
		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) { // 0, 1
				// Swiping checks the matching radio button, which keeps the tab switch in step
				// with the pager; the styling below mirrors the tab listener.
				if (position == 0) {
					tabGroup.check(R.id.rb_left);
				} else if (position == 1) {
					tabGroup.check(R.id.rb_right);
				}
				leftTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftTab.isChecked() ? 16 : 14);
				leftTab.setTypeface(null, leftTab.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
				leftTab.setText(leftTab.isChecked() ? Html.fromHtml("<u>" + title + "</u>") : title);
				rightTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightTab.isChecked() ? 16 : 14);
				rightTab.setTypeface(null, rightTab.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
				rightTab.setText(rightTab.isChecked() ? Html.fromHtml("<u>" + "企业荣誉榜" + "</u>") : "企业荣誉榜");
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// The page count follows the same multi-tenant test as the tab visibility.
				return App.getInstance().getLoginInfo().IsMultiTenant() ? 2 : 1;
			}
			
			@Override
			public Fragment getItem(int position) {
				// Position 1 gets type 2 and position 0 gets type 1.
				if (position == 1) {
					if (personalHonorFragment == null) {
						personalHonorFragment = new HonorListFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", 2);
						personalHonorFragment.setArguments(bundle);
					}
					return personalHonorFragment;
				} else {
					if (companyHonorFragment == null) {
						companyHonorFragment = new HonorListFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						companyHonorFragment.setArguments(bundle);
					}
					return companyHonorFragment;
				}
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object item = super.instantiateItem(container, position);
				if (position == 1) personalHonorFragment = (HonorListFragment) item;
				else companyHonorFragment = (HonorListFragment) item;
				return item;
			}
		});
		TextView tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the add-honor screen with request code 1 and a source label.
				Intent intent = new Intent(mContext, AddHonorActivity.class);
				intent.putExtra("source", "荣誉榜");
				jumpToActivityForResult(intent, 1);
			}
		});
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action is logged; any create or delete broadcast reloads both pages with
			// loadData(true).
			if (intent != null) {
				LogManager.debug(intent.getAction());
			}
			if (companyHonorFragment != null)
				companyHonorFragment.loadData(true);
			if (personalHonorFragment != null)
				personalHonorFragment.loadData(true);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honor_activity_hornor_list);
		// Clears the stored "newHonor" flag each time the board opens.
		BaseApplication.getInstance().putBoolean(true, "newHonor", false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("Honor/CreateHonor");
		filter.addAction("Honor/DeleteHonor");
		// Listens for both create and delete actions until onDestroy unregisters the receiver.
		registerReceiver(receiver, filter);
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.ORANGE;
	}
	
	@Override
	protected boolean showStatusBar() {
		// The status bar and head bar are both turned off because the layout draws its own header.
		return false;
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected boolean showGuideView() {
		return true;
	}
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
}

/*
 * Three-tab fund screen: a ViewPager shows three fragments created once, and a TextView indicator
 * one third of the screen wide slides under the tab labels. The page-change listener moves the
 * indicator through shared fields: indicatorX is its current offset, prevIndicatorX is where the
 * last animation ended, currentPage is the selected page, and isSettling stops finger tracking
 * while the pager settles. Tapping a tab label only calls setCurrentItem; the listener then moves
 * the indicator.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.fragment.BuilderMoneyFragment;
import com.tormerex.cloud.fragment.EnterprisePromotionFragment;
import com.tormerex.cloud.fragment.IoRecorderFragment;
import com.tormerex.cloud.util.DensityUtil;

public class EnterpriseBuilderActivity extends BaseActivity implements View.OnClickListener {

	private BuilderMoneyFragment firstFragment;
	private IoRecorderFragment secondFragment;
	private EnterprisePromotionFragment thirdFragment;
	/**
	 * Full-width spaces pad the labels to similar widths; the array length also sets the adapter's
	 * page count.
	 */
	private final String[] tabTitles = { "　我的企业基金", "　　收支记录　", "我的企业推广码" };
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private TextView moveIndicator;
	private int indicatorX, prevIndicatorX, currentPage, tabWidth;
	private boolean isSettling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_builder);

		getHeadBar().setTitleText("企业文化建设基金");
		// Each tab is one third of the screen width in pixels, e.g. 1080 px gives 360.
		tabWidth = (int) (DensityUtil.getScreenWidth(this) / 3.0);
		firstFragment = new BuilderMoneyFragment();
		secondFragment = new IoRecorderFragment();
		thirdFragment = new EnterprisePromotionFragment();

		moveIndicator = (TextView) findViewById(R.id.tv_move);
		TextView tv1 = (TextView) findViewById(R.id.tv_1);
		TextView tv2 = (TextView) findViewById(R.id.tv_2);
		TextView tv3 = (TextView) findViewById(R.id.tv_3);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging resumes live tracking; settling hands the final move to onPageSelected
				// or, when the pager snaps back, to the jump below.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isSettling = false;
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					isSettling = true;
					prevIndicatorX = tabWidth * currentPage;
					if (viewPager.getCurrentItem() == currentPage) { // 针对index>1   cur=0--->index0
						moveIndicator.clearAnimation();
						// On a snap back to the same page, a 1 ms translation returns the
						// indicator to currentPage * tabWidth and records that offset.
						Animation ta = new TranslateAnimation(indicatorX, currentPage * tabWidth, 0, 0);
						ta.setFillAfter(true);
						ta.setDuration(1);
						moveIndicator.startAnimation(ta);
						indicatorX = currentPage * tabWidth;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (!isSettling) {
					if (currentPage == position) {
						// Dragging toward the next page: the offset grows with positionOffset,
						// e.g. page 0, tab 360 and offset 0.25 give 90.
						indicatorX = tabWidth * currentPage + (int) (tabWidth * positionOffset);
					}
					if (currentPage == position + 1) {
						// Dragging toward the previous page: position is the page on the left, so
						// the indicator sits (1 - offset) of a tab left of the current one; page 1
						// with offset 0.75 gives 360 - 90 = 270.
						indicatorX = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
					}
					// A zero-length translation with fillAfter holds the indicator at indicatorX;
					// prevIndicatorX is then updated so the next frame starts from here.
					Animation ta = new TranslateAnimation(prevIndicatorX, indicatorX, 0, 0);
					ta.setFillAfter(true);
					ta.setDuration(0);
					moveIndicator.startAnimation(ta);
					prevIndicatorX = indicatorX;
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Jumps straight to the selected tab and resets the tracking base; currentPage
				// must change here because onPageScrolled compares against it.
				Animation ta = new TranslateAnimation(indicatorX, tabWidth * position, 0, 0);
				prevIndicatorX = tabWidth * position;
				currentPage = position;
				ta.setFillAfter(true);
				ta.setDuration(0);
				moveIndicator.startAnimation(ta);
			}
		});

		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return tabTitles.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the pre-built instances, so the adapter never creates fragments itself;
				// any position outside 0 to 2 falls back to the first.
				if (position == 0) {
					return firstFragment;
				}else if(position == 1){
					return secondFragment;
				}else if (position == 2){
					return thirdFragment;
				}
				return firstFragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles[position];
			}

		};
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three pages alive at once.
		viewPager.setOffscreenPageLimit(2);
	}

	@Override
	public void onClick(View v) {
		// Any other view id keeps position 0 and selects the first tab.
		int position = 0;
		switch (v.getId()) {
		case R.id.tv_1:
			position = 0;
			break;
		case R.id.tv_2:
			position = 1;
			break;
		case R.id.tv_3:
			position = 2;
			break;
		default:
			break;
		}
		viewPager.setCurrentItem(position);
	}
}

/*
 * Pages through opinion focus lists for a date range passed in the intent. With a "storeFocus"
 * extra it shows a single page of that store's opinions. Without one it shows five pages in the
 * order store, area, positive, negative and instruction tracking, matching the positions sent by
 * OpinionMainActivity. The adapter builds each fragment once and keeps it in a field, and
 * selectPage reads those fields to set the head bar and to refresh a page the first time it is
 * shown. The head bar's right button toggles the mark filter of the current opinion list, and its
 * second right button opens a search with the same type, range and filter.
 */
package com.tormerex.cloud.module.opinion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.opinion.OpinionFocus;
import com.tormerex.cloud.bean.opinion.StoreFocus;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.opinion.focus.AreaFocusFragment;
import com.tormerex.cloud.module.opinion.focus.OpinionListFragment;
import com.tormerex.cloud.module.opinion.focus.StoreFocusListFragment;
import com.tormerex.cloud.util.AppIntents;

public class OpinionPagerActivity extends BaseActivity {

	private ViewPager viewPager;
	private OpinionPagerAdapter pagerAdapter;
	/**
	 * Maps a page position to TRUE once that page has been selected; positions never selected give
	 * null.
	 */
	private SparseArray<Boolean> pageLoaded = new SparseArray<Boolean>();
	/**
	 * When non-null the pager is in single-store mode, which getCount, getItem, selectPage and
	 * both head-bar listeners check first.
	 */
	private StoreFocus storeFocus;
	private OpinionFocus opinionFocus;
	private StoreFocusListFragment storeListFragment;
	private AreaFocusFragment areaListFragment;
	private OpinionListFragment positiveFragment;
	private OpinionListFragment negativeFragment;
	private OpinionListFragment storeOpinionFragment;
	private BaseListFragment instructionFragment;
	private String startDate;
	private String endDate;
	
	/**
	 * Builds the fragments lazily; each getItem branch reuses its field, so a page has at most one
	 * fragment per activity instance.
	 */
	public class OpinionPagerAdapter extends FragmentPagerAdapter {

		public OpinionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Single-store mode has one page; otherwise there are five, positions 0 to 4.
			return storeFocus != null ? 1 : 5;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored fragments are returned here without getItem, so the fields are set from them.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (storeFocus != null) {
				storeOpinionFragment = (OpinionListFragment) fragment;
			} else if (position == 0) {
				storeListFragment = (StoreFocusListFragment) fragment;
			} else if (position == 1) {
				areaListFragment = (AreaFocusFragment) fragment;
			} else if (position == 2) {
				positiveFragment = (OpinionListFragment) fragment;
			} else if (position == 3) {
				negativeFragment = (OpinionListFragment) fragment;
			} else if (position == 4) {
				instructionFragment = (BaseListFragment) fragment;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			if (storeFocus != null) {
				if (storeOpinionFragment == null) {
					storeOpinionFragment = new OpinionListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("startDate", startDate);
					bundle.putString("endDate", endDate);
					// The type values are -1 for one store's opinions, 1 for positive and 2 for
					// negative, the same codes the search intent sends.
					bundle.putInt("type", -1);
					bundle.putString("storeId", storeFocus.StoreId);
					// autoLoad is true only for the page that is current when the fragment is
					// built; other pages rely on selectPage calling refreshData.
					bundle.putBoolean("autoLoad", position == viewPager.getCurrentItem());
					storeOpinionFragment.setArguments(bundle);
				}
				return storeOpinionFragment;
			} else if (position == 0) {
				if (storeListFragment == null) {
					storeListFragment = new StoreFocusListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("startDate", startDate);
					bundle.putString("endDate", endDate);
					bundle.putBoolean("autoLoad", position == viewPager.getCurrentItem());
					storeListFragment.setArguments(bundle);
				}
				return storeListFragment;
			} else if (position == 1) {
				if (areaListFragment == null) {
					areaListFragment = new AreaFocusFragment();
					Bundle bundle = new Bundle();
					bundle.putString("startDate", startDate);
					bundle.putString("endDate", endDate);
					bundle.putBoolean("autoLoad", position == viewPager.getCurrentItem());
					areaListFragment.setArguments(bundle);
				}
				return areaListFragment;
			} else if (position == 2) {
				if (positiveFragment == null) {
					positiveFragment = new OpinionListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("startDate", startDate);
					bundle.putString("endDate", endDate);
					bundle.putInt("type", 1);
					bundle.putBoolean("autoLoad", position == viewPager.getCurrentItem());
					positiveFragment.setArguments(bundle);
				}
				return positiveFragment;
			} else if (position == 3) {
				if (negativeFragment == null) {
					negativeFragment = new OpinionListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("startDate", startDate);
					bundle.putString("endDate", endDate);
					bundle.putInt("type", 2);
					bundle.putBoolean("autoLoad", position == viewPager.getCurrentItem());
					negativeFragment.setArguments(bundle);
				}
				return negativeFragment;
			} else if (position == 4) {
				if (instructionFragment == null) {
					try {
						// the instruction list fragment is created by its class name
						instructionFragment = (BaseListFragment) Class.forName("com.tormerex.cloud.module.instruction.list.InstructionListFragment").newInstance();
						Bundle bundle = new Bundle();
						bundle.putInt("bType", 1);
						bundle.putString("startDate", startDate);
						bundle.putString("endDate", endDate);
						bundle.putBoolean("autoLoad", position == viewPager.getCurrentItem());
						instructionFragment.setArguments(bundle);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return instructionFragment;
			}
			return null;
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}

	/**
	 * Sets the head bar for the page at position and refreshes its fragment on the page's first
	 * selection only.
	 */
	private void selectPage(int position) {
		// a page's fragment loads its data the first time the page is selected
		boolean load = pageLoaded.get(position) != Boolean.TRUE;
		if (load)
			pageLoaded.put(position, true);
		// Single-store mode and the positive and negative pages share the mark toggle and search
		// buttons; the second title shows only when a count source exists.
		if (storeFocus != null || position == 2 || position == 3) {
			getHeadBar().setRightVisible(true);
			getHeadBar().setRight2Visible(true);
			getHeadBar().setSecondTitleVisible(storeFocus != null || opinionFocus != null);
			if (storeFocus != null) {
				getHeadBar().setTitleText(storeFocus.StoreName);
				// The button shows the state a tap switches to: "已标记" while unfiltered or before
				// the fragment exists, "全部" while the mark filter is on.
				getHeadBar().setRightText(storeOpinionFragment == null || !storeOpinionFragment.isMarkFilter() ? "已标记" : "全部");
				getHeadBar().setSecondTitleText("共" + storeFocus.TotalCount + "条客人评价");
				if (storeOpinionFragment != null && load) {
					storeOpinionFragment.refreshData();
				}
			} else if (position == 2) {
				getHeadBar().setTitleText("好评聚焦");
				getHeadBar().setRightText(positiveFragment == null || !positiveFragment.isMarkFilter() ? "已标记" : "全部");
				if (opinionFocus != null)
					getHeadBar().setSecondTitleText("共" + opinionFocus.PositiveCount + "条好评");
				if (positiveFragment != null && load) {
					positiveFragment.refreshData();
				}
			} else {
				getHeadBar().setTitleText("差评聚焦");
				getHeadBar().setRightText(negativeFragment == null || !negativeFragment.isMarkFilter() ? "已标记" : "全部");
				if (opinionFocus != null)
					getHeadBar().setSecondTitleText("共" + opinionFocus.NegativeCount + "条差评");
				if (negativeFragment != null && load) {
					negativeFragment.refreshData();
				}
			}
		} else if (position == 0 || position == 1) {
			getHeadBar().setRightVisible(false);
			getHeadBar().setRight2Visible(false);
			if (position == 0) {
				getHeadBar().setTitleText("门店聚焦");
				if (storeListFragment != null && load) {
					storeListFragment.refreshData();
				}
			} else {
				getHeadBar().setTitleText("区域聚焦");
				if (areaListFragment != null && load) {
					areaListFragment.refreshData();
				}
			}
			getHeadBar().setSecondTitleVisible(false);
		} else if (position == 4) {
			getHeadBar().setTitleText("问题跟踪");
			getHeadBar().setRightVisible(false);
			getHeadBar().setRight2Visible(true);
			getHeadBar().setSecondTitleVisible(opinionFocus != null);
			if (opinionFocus != null)
				getHeadBar().setSecondTitleText("共" + opinionFocus.InstructionCount + "条记录");
			if (instructionFragment != null && load)
				instructionFragment.refreshData();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_activity_pager_layout);
		storeFocus = (StoreFocus) getIntent().getSerializableExtra("storeFocus");
		opinionFocus = (OpinionFocus) getIntent().getSerializableExtra("opinionFocus");
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new OpinionPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 5 keeps every page's fragment alive, so the fields built in getItem stay
		// valid while swiping.
		viewPager.setOffscreenPageLimit(5);
		getHeadBar().applyInvertedTheme(getCustomTheme());
		getHeadBar().setSecondTitleTextColor(getResources().getColor(R.color.defaultTextColor_66));
		if (storeFocus != null) {
			getHeadBar().setTitleText(storeFocus.StoreName);
		}
		// Matches the unfiltered state of a newly created list, as in the label logic of
		// selectPage.
		getHeadBar().setRightText("已标记");
		getHeadBar().setRightListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until the current list's fragment exists; after toggling, the label
				// is reset from the fragment's new state.
				if (storeFocus != null) {
					if (storeOpinionFragment == null) {
						return;
					}
					storeOpinionFragment.toggleMarkFilter();
					getHeadBar().setRightText(storeOpinionFragment.isMarkFilter() ? "全部" : "已标记");
				} else if (viewPager.getCurrentItem() == 2) {
					if (positiveFragment == null) {
						return;
					}
					positiveFragment.toggleMarkFilter();
					getHeadBar().setRightText(positiveFragment.isMarkFilter() ? "全部" : "已标记");
				} else if (viewPager.getCurrentItem() == 3) {
					if (negativeFragment == null) {
						return;
					}
					negativeFragment.toggleMarkFilter();
					getHeadBar().setRightText(negativeFragment.isMarkFilter() ? "全部" : "已标记");
				}
			}
		});
		getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
		getHeadBar().setRight2Listener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the search intent for the current page; pages 0 and 1 return without
				// opening anything.
				Intent intent = null;
				if (storeFocus != null) {
					intent = new Intent(mContext, OpinionSearchActivity.class);
					intent.putExtra("type", -1);
					intent.putExtra("startDate", startDate);
					intent.putExtra("endDate", endDate);
					intent.putExtra("storeId", storeFocus.StoreId);
					if (storeOpinionFragment != null)
						intent.putExtra("mark", storeOpinionFragment.isMarkFilter());
				} else if (viewPager.getCurrentItem() == 2) {
					intent = new Intent(mContext, OpinionSearchActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("startDate", startDate);
					intent.putExtra("endDate", endDate);
					if (positiveFragment != null)
						intent.putExtra("mark", positiveFragment.isMarkFilter());
				} else if (viewPager.getCurrentItem() == 3) {
					intent = new Intent(mContext, OpinionSearchActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("startDate", startDate);
					intent.putExtra("endDate", endDate);
					if (negativeFragment != null)
						intent.putExtra("mark", negativeFragment.isMarkFilter());
				} else if (viewPager.getCurrentItem() == 4) {
					// The instruction search is opened through an action intent and with this
					// screen's theme, so it returns early instead of reaching the plain jump
					// below.
					intent = AppIntents.createActionIntent("InstructionSearchActivity");
					intent.putExtra("opinion", true);
					intent.putExtra("startDate", startDate);
					intent.putExtra("endDate", endDate);
					intent.putExtra("type", -1);
					jumpToActivity(intent, getCustomTheme());
					return;
				} else {
					return;
				}
				jumpToActivity(intent);
			}
		});
		// The start page is marked loaded before selectPage, so selectPage only sets the head bar
		// here; that page's fragment gets autoLoad true from getItem instead.
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setCurrentItem(position);
		pageLoaded.put(position, true);
		selectPage(position);
		// The listener is added after the first selectPage call, so the start page is not handled
		// twice.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

}

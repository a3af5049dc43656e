/*
 * The instruction home screen shows two InstructionListFragment tabs, pending and done, in a
 * ViewPager joined to a TabLayout whose tabs carry red-dot counts. The head bar has a create
 * button (hidden when UserType is 4), a search button, and a title that toggles a filter panel.
 * Filter rows clicked in onClick mark their check view and call setQueryParams on the current
 * tab's fragment, with list code 1 for pending and 2 for done. Results from the create screen
 * (request 168) and from request 169, red-dot changes for "P100010000" and a refresh broadcast
 * keep both lists in step. The fragment fields are filled by TabPagerAdapter and can be null until
 * the pager creates each page.
 */
package com.tormerex.cloud.module.instruction.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.instruction.list.InstructionListFragment;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.util.LogManager;

//指令首页
public class InstructionMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, InstructionListFragment.SelectListener {
	private View resultLayout;
	private View filterContentLayout;
	private View filterLayout;
	private View pendingCheckView;
	private View doneCheckView;

	private ViewPager viewPager;
	private TabLayout tabLayout;

	private final String[] tabTitles = new String[] { "待处理", "已完成" };
	private TabPagerAdapter pagerAdapter;
	private InstructionListFragment pendingFragment;
	private InstructionListFragment doneFragment;
	private TextView pendingDotView;
	private TextView doneDotView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity_instruction_main_layout);
		// Paired with unregisterReceiver in onDestroy; the broadcast action is the same string as
		// the create-instruction request path.
		registerReceiver(refreshReceiver, new IntentFilter("mInstruction/CreateInstructionRelase"));
		getHeadBar().setTitleText("指令");
		getHeadBar().getTitleView().setTextColor(Color.BLACK);
		// True when the logged-in user's UserType is 4, which hides the create button.
		boolean userType = App.getInstance().getLoginInfo().UserType == 4;
		if (!userType) {
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightIcon(R.drawable.icon_headbar_new);
			getHeadBar().setRightListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AddInstructionActivity.class);
					intent.putExtra("result", true);
					// Request code 168 is matched in onActivityResult to add the created
					// instruction to the pending list.
					jumpToActivityForResult(intent, 168);
				}
			});
		} else {
			getHeadBar().setRightVisible(false);
		}
		
		getHeadBar().setRight2Visible(true);
		getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpToActivity(InstructionSearchActivity.class);
			}
		});

		Drawable dw = mContext.getResources().getDrawable(R.drawable.vertical_arrow_black);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to the
		// minimum size first.
		dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, dw, null);
		getHeadBar().getTitleView().setSelected(false);
		getHeadBar().setTitleListener(new View.OnClickListener() {
			// viewPager, filterLayout and the check views are assigned later in onCreate; this
			// only works because the listener runs on a click, after onCreate has finished.
			public void onClick(View v) {
				getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
				if (getHeadBar().getTitleView().isSelected()) {
					// Each tab keeps its own selected check view, and only the current tab's mark
					// is shown when the panel opens.
					if (viewPager.getCurrentItem() == 0) {
						doneCheckView.setVisibility(View.INVISIBLE);
						pendingCheckView.setVisibility(View.VISIBLE);
					} else {
						pendingCheckView.setVisibility(View.INVISIBLE);
						doneCheckView.setVisibility(View.VISIBLE);
					}
					filterLayout.setVisibility(View.VISIBLE);
				} else {
					filterLayout.setVisibility(View.GONE);
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With only two pages this keeps both fragments alive, so switching tabs never destroys a
		// list.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(this);

		tabLayout = (TabLayout) findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// setupWithViewPager rebuilds the tabs from the adapter titles, so the custom dot views
		// must be set after it; getTabAt(0) and (1) rely on there being exactly two titles.
		tabLayout.setupWithViewPager(viewPager);
		
		tabLayout.getTabAt(0).setCustomView(R.layout.item_custom_dot_tab_title);
		tabLayout.getTabAt(1).setCustomView(R.layout.item_custom_dot_tab_title);
		pendingDotView = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.dotView);
		doneDotView = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.dotView);
		updateRedDots();

		filterLayout = findViewById(R.id.filterLayout);
		resultLayout = findViewById(R.id.resultLayout);
		filterContentLayout = findViewById(R.id.filterContentLayout);
		filterContentLayout.setBackgroundDrawable(new BubbleDrawable2(mContext, true));
		// Both tabs start with the "all" mark, matching the initial type codes 8 and 9 in the
		// fragment arguments.
		pendingCheckView = doneCheckView = findViewById(R.id.allCheck);
	}
	
	/**
	 * Reads the unread counts for index 1 (pending) and 2 (done); e.g. 3 shows "3", and 0 hides
	 * the dot.
	 */
	private void updateRedDots() {
		int count = RedDotDBHelper.getInstance().getCount("P100010000", 1);
		int count2 = RedDotDBHelper.getInstance().getCount("P100010000", 2);
		
		pendingDotView.setText(count + "");
		doneDotView.setText(count2 + "");
		
		pendingDotView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		doneDotView.setVisibility(count2 > 0 ? View.VISIBLE : View.GONE);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters after super.onDestroy, balancing the registration made in onCreate.
		unregisterReceiver(refreshReceiver);
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
			// the position, so the fields are also assigned in instantiateItem.
			if (position == 0) {
				// Type 8 and redDotType 1 are the same codes the "all" filter passes to
				// setQueryParams for this tab.
				pendingFragment = new InstructionListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 8);
				bundle.putInt("redDotType", 1);
				pendingFragment.setArguments(bundle);
				pendingFragment.setSelectListener(InstructionMainActivity.this);
				return pendingFragment;
			} else if (position == 1) {
				doneFragment = new InstructionListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 9);
				bundle.putInt("redDotType", 2);
				doneFragment.setArguments(bundle);
				doneFragment.setSelectListener(InstructionMainActivity.this);
				return doneFragment;
			}
			// getCount is 2, so only positions 0 and 1 reach the branches above.
			return pendingFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored fragments do not pass through getItem, so the listener and field are set
			// again on every instantiation.
			InstructionListFragment fragment = (InstructionListFragment) super.instantiateItem(container, position);
			fragment.setSelectListener(InstructionMainActivity.this);
			if (position == 0) {
				pendingFragment = fragment;
			} else if (position == 1) {
				doneFragment = fragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		LogManager.debug("-----------onPageSelected "+position);
		// resultLayout is assigned after this listener is added in onCreate, hence the null check;
		// it is hidden on the pending tab and shown on the done tab.
		if (resultLayout != null)
			resultLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Each filter branch hides the previous mark, swaps in the chosen check view, shows it,
	 * reloads the current tab's fragment with new codes and closes the panel.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.filterLayout) {
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else if (v.getId() == R.id.filterContentLayout) {
		} else if (v.getId() == R.id.allCheckLayout) {
			if (viewPager.getCurrentItem() == 0) {
				pendingCheckView.setVisibility(View.INVISIBLE);
				pendingCheckView = findViewById(R.id.allCheck);
				pendingCheckView.setVisibility(View.VISIBLE);
				// The pending tab always uses list code 1 and the done tab code 2, with -1 as the
				// third argument in every filter.
				pendingFragment.setQueryParams(1, 8, -1);
			} else {
				doneCheckView.setVisibility(View.INVISIBLE);
				doneCheckView = findViewById(R.id.allCheck);
				doneCheckView.setVisibility(View.VISIBLE);
				doneFragment.setQueryParams(2, 9, -1);
			}
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else if (v.getId() == R.id.faqiCheckLayout) {
			if (viewPager.getCurrentItem() == 0) {
				pendingCheckView.setVisibility(View.INVISIBLE);
				pendingCheckView = findViewById(R.id.faqiCheck);
				pendingCheckView.setVisibility(View.VISIBLE);
				pendingFragment.setQueryParams(1, 11, -1);
			} else {
				doneCheckView.setVisibility(View.INVISIBLE);
				doneCheckView = findViewById(R.id.faqiCheck);
				doneCheckView.setVisibility(View.VISIBLE);
				doneFragment.setQueryParams(2, 2, -1);
			}
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else if (v.getId() == R.id.zhubanCheckLayout) {
			if (viewPager.getCurrentItem() == 0) {
				pendingCheckView.setVisibility(View.INVISIBLE);
				pendingCheckView = findViewById(R.id.zhubanCheck);
				pendingCheckView.setVisibility(View.VISIBLE);
				pendingFragment.setQueryParams(1, 12, -1);
			} else {
				doneCheckView.setVisibility(View.INVISIBLE);
				doneCheckView = findViewById(R.id.zhubanCheck);
				doneCheckView.setVisibility(View.VISIBLE);
				doneFragment.setQueryParams(2, 1, -1);
			}
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else if (v.getId() == R.id.xiebanCheckLayout) {
			if (viewPager.getCurrentItem() == 0) {
				pendingCheckView.setVisibility(View.INVISIBLE);
				pendingCheckView = findViewById(R.id.xiebanCheck);
				pendingCheckView.setVisibility(View.VISIBLE);
				pendingFragment.setQueryParams(1, 13, -1);
			} else {
				doneCheckView.setVisibility(View.INVISIBLE);
				doneCheckView = findViewById(R.id.xiebanCheck);
				doneCheckView.setVisibility(View.VISIBLE);
				doneFragment.setQueryParams(2, 3, -1);
			}
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else if (v.getId() == R.id.copyCheckLayout) {
			if (viewPager.getCurrentItem() == 0) {
				pendingCheckView.setVisibility(View.INVISIBLE);
				pendingCheckView = findViewById(R.id.copyCheck);
				pendingCheckView.setVisibility(View.VISIBLE);
				pendingFragment.setQueryParams(1, 14, -1);
			} else {
				doneCheckView.setVisibility(View.INVISIBLE);
				doneCheckView = findViewById(R.id.copyCheck);
				doneCheckView.setVisibility(View.VISIBLE);
				doneFragment.setQueryParams(2, 10, -1);
			}
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else if (v.getId() == R.id.manyiCheckLayout) {
			// These three filters always target the done tab, whatever tab is current; codes 5, 6
			// and 7 are the rating codes that InstructionEvaluateActivity sends.
			doneCheckView.setVisibility(View.INVISIBLE);
			doneCheckView = findViewById(R.id.manyiCheck);
			doneCheckView.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			doneFragment.setQueryParams(2, 5, -1);
		} else if (v.getId() == R.id.yibanCheckLayout) {
			doneCheckView.setVisibility(View.INVISIBLE);
			doneCheckView = findViewById(R.id.yibanCheck);
			doneCheckView.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			doneFragment.setQueryParams(2, 6, -1);
		} else if (v.getId() == R.id.bumanyiCheckLayout) {
			doneCheckView.setVisibility(View.INVISIBLE);
			doneCheckView = findViewById(R.id.bumanyiCheck);
			doneCheckView.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			doneFragment.setQueryParams(2, 7, -1);
		}
	}

	/**
	 * Set by the list fragments through onSelect; request 169 results change this object in place.
	 */
	private Instruction instruction;

	@Override
	public void onSelect(Instruction instruction) {
		this.instruction = instruction;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches to the pending tab before adding, so the new instruction appears in the visible
		// list; a result without an "instruction" extra adds nothing.
		if (requestCode == 168 && RESULT_OK == resultCode && data != null) {
			viewPager.setCurrentItem(0);
			Instruction in = (Instruction) data.getSerializableExtra("instruction");
			if (in != null)
				pendingFragment.addInstruction(in);
		} else if (requestCode == 169 && RESULT_OK == resultCode && data != null && instruction != null) {
			// A state change reloads both lists; otherwise a non-empty "timeSet" only updates
			// FinishTime on the stored instruction and redraws both lists.
			boolean stateChanged = data.getBooleanExtra("stateChanged", false);
			if (stateChanged) {
				pendingFragment.refreshData();
				doneFragment.refreshData();
			} else {
				String timeSet = data.getStringExtra("timeSet");
				if (!TextUtils.isEmpty(timeSet)) {
					instruction.FinishTime = timeSet;
					pendingFragment.notifyDataChanged();
					doneFragment.notifyDataChanged();
				}
			}
		}
	}
	
	protected void onRedDotChanged(String tabId, int index, int redDotCount) {
		super.onRedDotChanged(tabId, index, redDotCount);
		// Only the "P100010000" key applies; index -1 means both tabs, 1 the pending tab and 2 the
		// done tab.
		if (TextUtils.equals("P100010000", tabId)) {
			updateRedDots();
			if ((index == -1 || index == 1) && pendingFragment != null) {
				// Whatever redDotCount is, the fragment's notifyDataChanged is called.
				if (redDotCount == -1 || redDotCount == 1 || redDotCount == 2) {
					pendingFragment.notifyDataChanged();
				} else {
					pendingFragment.notifyDataChanged();
				}
			}
			if ((index == -1 || index == 2) && doneFragment != null) {
				if (redDotCount == -1 || redDotCount == 1 || redDotCount == 2) {
					doneFragment.notifyDataChanged();
				} else {
					doneFragment.notifyDataChanged();
				}
			}
		}
	}
	
	/**
	 * Reloads only the pending list, and only after the pager has created that fragment.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (pendingFragment != null) {
				pendingFragment.refreshData();
			}
		};
	};

}

/*
 * Lets the user pick exam participants from tabbed contact lists and from a separate contact
 * search screen, then returns the chosen user ids to the caller. The intent supplies ids to
 * disable, ids already selected and whether the logged-in user is disabled. selectedIds is the
 * single shared selection: each list fragment reports changes through updateSelection or
 * updateSelectionList and reads state back through isSelected, isDisabled, getUser and
 * getSelectedIds. After each change the header count, the horizontal strip of chosen avatars and
 * every other list are refreshed from that list.
 */
package com.tormerex.cloud.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactSearchActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.User;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.exam.fragment.TesterListFragment;
import com.tormerex.cloud.exam.fragment.TesterSelector;
import com.tormerex.cloud.fragment.ContactFragment;
import com.tormerex.cloud.fragment.LocalUserFragment;
import com.tormerex.cloud.fragment.OtherUserFragment;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 选择考试人 */
public class SelectTesterActivity extends BaseActivity implements View.OnClickListener, ContactFragment.OnSelectListener {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private String[] tabTitles;

	private RecyclerView recyclerView;
	private UserAdapter userAdapter;
	private View searchLayout;
	private View searchIcon;
	private final String localLabel = "本店", otherLabel = "其他";
	private final String joinedLabel = "已参加", notJoinedLabel = "未参加";

	private String papersId;
	private boolean hideSelf;
	/**
	 * Ids that isDisabled reports as disabled.
	 */
	private List<String> hideIds = new ArrayList<>();// 禁用

	/**
	 * Insertion order is the order shown in the avatar strip. The contains checks in the update
	 * methods keep the ids unique.
	 */
	private List<String> selectedIds = new ArrayList<>();

	private LocalUserFragment localFragment;
	private OtherUserFragment otherFragment;
	private TesterListFragment testerFragment;
	private TesterSelector selectorFragment;

	/**
	 * Filled from search results in onActivityResult, so users that AccountUtil does not know can
	 * still be shown in the strip and saved on confirm.
	 */
	public Map<String, User> userCache = new HashMap<>();// 用于保存选择不在本地的人员缓存

	public SelectTesterActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_select_tester);

		Intent intent = getIntent();
		papersId = intent.getStringExtra("PapersId");
		hideSelf = intent.getBooleanExtra("hideSelf", false);

		ArrayList<String> data = intent.getStringArrayListExtra("hideIds");
		ArrayList<String> selData = intent.getStringArrayListExtra("selectIds");
		// A missing or empty extra leaves the matching list empty.
		if (data != null && data.size() > 0) {
			hideIds.addAll(data);
		}
		if (selData != null && selData.size() > 0) {
			selectedIds.addAll(selData);
		}
		initViews();

	}

	/**
	 * Refreshes every existing list except the one that raised the change, so each tab redraws its
	 * check marks from selectedIds. A null ignore, as passed from the search result and the avatar
	 * strip, refreshes all of them.
	 */
	private void clearOtherSelections(ContactFragment ignore) {
		if (localFragment != null && ignore != localFragment) {
			localFragment.notifySelectionChanged();
		}
		if (otherFragment != null && ignore != otherFragment) {
			otherFragment.notifySelectionChanged();
		}
		if (testerFragment != null && ignore != testerFragment) {
			testerFragment.refreshSelection();
		}
		if (selectorFragment != null && ignore != selectorFragment) {
			selectorFragment.refreshSelection();
		}
	}

	private void initViews() {
		// Only a multi-tenant login gets a second tab. The titles also decide which fragment
		// getItem returns.
		if (AppContext.getInstance().getLoginUser().IsMultiTenant) {
			tabTitles = new String[] { localLabel, otherLabel };
		} else {
			tabTitles = new String[] { localLabel };
		}
		getHeadBar().setTitleText("选择考试人");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("确定(" + selectedIds.size() + ")");
		getHeadBar().setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				List<User> tmp = new ArrayList<>();
				List<SimpleUser> simple = new ArrayList<>();
				// Each id is resolved from the local account store first, then from the search
				// cache. Only cache hits go into tmp and are saved, so later AccountUtil lookups
				// find them too.
				for (String uid : selectedIds) {
					User u = AccountUtil.getUser(uid);
					if (u == null) {
						u = userCache.get(uid);
						if (u != null) {
							tmp.add(u);
						}
					}
					if (u != null) {
						simple.add(new SimpleUser(u));
					}
				}
				if (tmp.size() > 0) {
					AccountUtil.saveUsers(tmp);
				}
				if (otherFragment != null) {
					otherFragment.onConfirmed();
				}
				// An empty selection keeps the screen open with a toast instead of returning a
				// result.
				if (selectedIds.size() > 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("selectIds", new ArrayList<String>(selectedIds));
					setResult(Activity.RESULT_OK, intent);
					destroyCurrentActivity();
				} else {
					ToastUtil.show("您还没有选择考试人");
				}

			}
		});

		searchIcon = findViewById(R.id.searchIcon);
		searchLayout = findViewById(R.id.searchLayout);
		searchLayout.setOnClickListener(this);

		tabLayout = (TabLayout) findViewById(R.id.tabView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With at most two pages, a limit of 5 keeps both pages alive, so their fragments can be
		// refreshed by clearOtherSelections even when not visible.
		viewPager.setOffscreenPageLimit(5);

		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// A single tab needs no tab strip.
		tabLayout.setVisibility(tabTitles.length > 1 ? View.VISIBLE : View.GONE);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		userAdapter = new UserAdapter();
		recyclerView.setAdapter(userAdapter);
	}

	private class UserViewHolder extends RecyclerView.ViewHolder {

		private View deleteView;
		private UserHeadView headView;

		public UserViewHolder(View itemView) {
			super(itemView);
			deleteView = itemView.findViewById(R.id.delView);
			headView = (UserHeadView) itemView.findViewById(R.id.userHeadView);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}

	/**
	 * Binds selectedIds directly: position n shows the user whose id is at index n.
	 */
	private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {

		public UserAdapter() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_user_layout, null);
			UserViewHolder viewHolder = new UserViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(UserViewHolder holder, int position) {
			String uid = selectedIds.get(position);
			final User user = getUser(uid);
			// An id that resolves to no user, either locally or in the cache, gets no tag and no
			// click listeners.
			if (user != null) {
				holder.itemView.setTag(user);
				holder.headView.showUser(user.Id, user.HeadImgAddress, user.UserName);
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onClick(View v) {
						// Tapping either the delete mark or the avatar deselects the user. The
						// null ignore refreshes every tab.
						updateSelection(user, false, null);
					}
				});
				holder.headView.setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onClick(View v) {
						updateSelection(user, false, null);
					}
				});
			}

		}

		@Override
		public int getItemCount() {
			return selectedIds.size();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code passed when opening the search screen in onClick.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				List<User> users = (List<User>) data.getSerializableExtra("users");
				for (User u : users) {
					// Cached before selecting, so getUser can resolve these users when the strip
					// binds them.
					userCache.put(u.Id, u);
				}
				updateSelectionList(users, true, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchLayout) {
			Intent intent = new Intent(mContext, ContactSearchActivity.class);
			intent.putExtra("showTeam", false);
			intent.putExtra("choose", true);
			intent.putExtra("singleChoose", false);

			jumpToActivityForResult(intent, getCustomTheme(), 100);
		}
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment is chosen by title rather than by index. With one tab, position 0 is
			// the local list. With two, position 1 is the other list. Any unmatched title falls
			// back to the local fragment.
			String title = getPageTitle(position).toString();
			LogUtil.debug("title-----" + title);
			if (title.equals(localLabel)) {
				// Stored in a field so the same instance is reused and can be refreshed by
				// clearOtherSelections.
				if (localFragment == null) {
					localFragment = new LocalUserFragment();
					localFragment.setOnSelectListener(SelectTesterActivity.this);
				}
				return localFragment;
			} else if (title.equals(otherLabel)) {// 其他人
				if (otherFragment == null) {
					otherFragment = new OtherUserFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					otherFragment.setArguments(bundle);
					otherFragment.setOnSelectListener(SelectTesterActivity.this);
				}
				return otherFragment;
			} else {
				return localFragment;
			}

		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

	}

	@Override
	public void updateSelection(User user, boolean isSelected, ContactFragment ignore) {
		if (isSelected) {
			// Adding an id already present and removing an absent one both leave the list
			// unchanged.
			if (!selectedIds.contains(user.Id)) {
				selectedIds.add(user.Id);
			}
		} else {
			selectedIds.remove(user.Id);
		}
		getHeadBar().setRightText("确定(" + selectedIds.size() + ")");
		clearOtherSelections(ignore);
		// The search icon is shown only while nothing is selected.
		searchIcon.setVisibility(selectedIds.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateSelectionList(List<User> users, boolean isSelected, ContactFragment ignore) {
		// Applies the same add and remove rules per user, then refreshes the header, the lists and
		// the strip once after the loop.
		for (User user : users) {
			if (isSelected) {
				if (!selectedIds.contains(user.Id)) {
					selectedIds.add(user.Id);
				}
			} else {
				selectedIds.remove(user.Id);
			}
		}
		getHeadBar().setRightText("确定(" + selectedIds.size() + ")");
		clearOtherSelections(ignore);
		searchIcon.setVisibility(selectedIds.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean allowsMultiple() {
		return true;
	}

	@Override
	public boolean isItemEnabled(int position) {
		return true;
	}

	@Override
	public boolean isSelected(User user) {
		return selectedIds.contains(user.Id);
	}

	@Override
	public boolean isSelectionLocked() {
		return false;
	}

	@Override
	public boolean isDisabled(User user) {
		// The logged-in user counts as disabled only when hideSelf is set. Otherwise only ids
		// passed in hideIds are disabled.
		if (hideSelf && TextUtils.equals(user.Id, AppContext.getInstance().getLoginUser().Id)) {
			return true;
		}
		return hideIds.contains(user.Id);
	}

	@Override
	public User getUser(String uid) {
		User user = AccountUtil.getUser(uid);
		if (user == null) {
			user = userCache.get(uid);
		}
		return user;
	}

	@Override
	public List<String> getSelectedIds() {
		// Returns the live list, so callers see later changes without asking again.
		return selectedIds;
	}

}

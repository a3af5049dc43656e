/*
 * Shows a tabbed contact screen that either browses contacts or lets the caller pick one or more
 * users and returns them as the activity result. onCreate reads the launching intent into mode
 * flags and a tab list, then builds a pager whose fragments report taps back through the
 * select-listener methods here. selectIds is the shared, ordered selection: fragments read it
 * through isSelected and getSelectedIds, the change callbacks edit it, and both the horizontal
 * strip and the confirm button read it. Users are resolved by findUser from the account store,
 * then from two local caches. readIntentExtras must run before initViews, because the pager and
 * the tab strip read tabTitles.
 */
package com.tormerex.cloud.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.User;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.fragment.ContactFragment;
import com.tormerex.cloud.fragment.LocalUserFragment;
import com.tormerex.cloud.fragment.FrequentFragment;
import com.tormerex.cloud.fragment.SelectedFragment;
import com.tormerex.cloud.fragment.OtherFragment;
import com.tormerex.cloud.fragment.GroupFragment;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.sortkey.PrefUtil;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsActivity extends BaseActivity implements OnClickListener, ContactFragment.OnSelectListener {

	private View topLayout;
	private RecyclerView recyclerView;
	private SelectedUserAdapter selectedAdapter;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ContactsPagerAdapter pagerAdapter;
	private String[] tabTitles;
	/**
	 * getItem picks a fragment by comparing the page title with these strings, so every tabTitles
	 * entry must be one of them exactly.
	 */
	private final String storeTitle = "本店", otherTitle = "其他", frequentTitle = "常用", selectedTitle = "已选", groupTitle = "群";
	private LocalUserFragment storeFragment;
	private OtherFragment otherFragment;
	private FrequentFragment frequentFragment;
	private SelectedFragment selectedFragment;
	private GroupFragment groupFragment;
	private View searchLayout, searchIcon;
	
	/**
	 * maxCount stays 1 unless multi-select choose mode reads it from the intent, where it defaults
	 * to Integer.MAX_VALUE, meaning no limit.
	 */
	public int maxCount = 1, minCount;
	/**
	 * requestId decides whether results carry bare IDs or SimpleUser objects.
	 */
	public boolean chooseMode, chooseOther = false, requestId;
	public boolean hideSelf, hideBoss, hideManager, hideStaff;
	public boolean singleSelect;
	public boolean showTeam;
	public boolean showOther;
	public boolean showStore;
	/**
	 * selectIds keeps insertion order, which sets the order of the returned results; every add
	 * checks contains first, so it holds no duplicates. In choose mode both lists are replaced
	 * from the intent and become empty lists when the extra is missing.
	 */
	public ArrayList<String> hideIds = new ArrayList<>(), selectIds = new ArrayList<>();
	private String jumpTargetActivity;
	/**
	 * Users returned by the search screen; selectedUserCache holds preselected users unknown to
	 * AccountUtil. findUser checks both only after AccountUtil.
	 */
	public Map<String, User> userCache = new HashMap<>();//本地搜索出来的用户缓存
	public Map<String, User> selectedUserCache = new HashMap<>();

	/**
	 * Makes each fragment other than the one that raised the change redraw its checks from
	 * selectIds; passing null refreshes all of them, and the selected fragment is always
	 * refreshed. groupFragment is not refreshed here.
	 */
	private void clearOtherSelections(ContactFragment except) {
		if (storeFragment != null && except != storeFragment) {
			storeFragment.refreshSelection();
		}
		if (otherFragment != null && except != otherFragment) {
			otherFragment.refreshSelection();
		}
		if (frequentFragment != null && except != frequentFragment) {
			frequentFragment.refreshSelection();
		}
		if(selectedFragment != null)selectedFragment.refreshSelection();
	}
	
	/**
	 * 保存最近选择联系人的ID
	 * 
	 * @param ids 所有ID
	 */
	private void saveRecentIds(List<String> ids) {
		// Starts from an empty set when nothing is stored yet.
		Set<String> uids = PrefUtil.getStringSet(mContext, true, "recent", (Set<String>) null);
		if (uids == null) 
			uids = new HashSet<>();
		// addAll returns true only if the set grew, so the preference is written only then: stored
		// {a,b} plus [b] writes nothing, plus [c] writes {a,b,c}. The set has no order and no size
		// limit here.
		if (uids.addAll(ids)) {
			PrefUtil.putStringSet(mContext, true, "recent", uids);
		}
	}
	
	/**
	 * 保存最近选择联系人的ID
	 */
	private void saveRecentId(String uid) {
		List<String> ids = new ArrayList<>();
		ids.add(uid);
		saveRecentIds(ids);
	}
	
	/**
	 * Single-select result: the intent carries either "selectId" or "selectUser", the ID is
	 * recorded as recent, and the screen closes.
	 */
	private void finishWithUser(User user) {
		Intent intent = new Intent();
		SimpleUser simpleUser = new SimpleUser(user);
		if (requestId) {
			intent.putExtra("selectId", user.Id);
		} else {
			intent.putExtra("selectUser", simpleUser);
		}
		setResult(RESULT_OK, intent);
		saveRecentId(user.Id);
		destroyCurrentActivity();
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			chooseMode = intent.getBooleanExtra("choose", false);
			if (chooseMode) {
				chooseOther = intent.getBooleanExtra("chooseOther", true);
				jumpTargetActivity = intent.getStringExtra("jumpTargetActivity");
				hideSelf = intent.getBooleanExtra("hideSelf", false);
				hideBoss = intent.getBooleanExtra("hideBoss", false);
				hideManager = intent.getBooleanExtra("hideManager", false);
				hideStaff = intent.getBooleanExtra("hideStaff", false);
				// getStringArrayListExtra returns null when the extra is absent, hence the null
				// checks below.
				hideIds = intent.getStringArrayListExtra("hideIds");//禁止的ID
				selectIds = intent.getStringArrayListExtra("selectIds");//已选的ID
				requestId = intent.getBooleanExtra("requestId", false);
				singleSelect = intent.getBooleanExtra("singleSelect", false);
				// Single select keeps maxCount at 1 and minCount at 0.
				if (!singleSelect) {
					maxCount = intent.getIntExtra("maxCount", Integer.MAX_VALUE);
					minCount = intent.getIntExtra("minCount", 0);
				}
				// With no "selectIds" extra, the preselection may come as SimpleUser objects;
				// users AccountUtil doesn't know are cached so findUser can still show them.
				if (selectIds == null) {
					selectIds = new ArrayList<>();
					List<SimpleUser> selectUsers = (List<SimpleUser>) intent.getSerializableExtra("selectSimpleUsers");
					if (selectUsers != null) {
						for (SimpleUser u : selectUsers) {
							if (!AccountUtil.hasUser(u.Id)) {
								selectedUserCache.put(u.Id, new User(u.Id, u.UserName, u.HeadImgAddress));
							}
							selectIds.add(u.Id);
						}
					}
				} else {
					// When explicit IDs are given and the user list is loaded, IDs that
					// AccountUtil doesn't know are dropped from the selection.
					if (AccountUtil.isUsersLoaded()) {
						for (Iterator<String> iterator = selectIds.iterator(); iterator.hasNext();) {
							if (!AccountUtil.hasUser(iterator.next())) {
								iterator.remove();
							}
						}
					}
				}
				if (hideIds == null) {
					hideIds = new ArrayList<>();
				}
				updateHeadBar();
			} else {
				// Browse mode forces single select; onUserSelectChanged then does nothing, because
				// finishing happens only in choose mode.
				singleSelect = true;
				showTeam = intent.getBooleanExtra("showTeam", false);
				showStore = intent.getBooleanExtra("showStore", false);
				showOther = intent.getBooleanExtra("showOther", false);
				updateHeadBar();
			}
		}
		if (chooseMode) {
			// The "other" tab appears only for a multi-tenant current user when choosing other
			// tenants is allowed.
			if (AppContext.getInstance().getCurrentUser().IsMultiTenant && chooseOther) {
				tabTitles = new String[]{storeTitle, otherTitle, frequentTitle};
			} else {
				tabTitles = new String[]{storeTitle, frequentTitle};
			}
		} else {
			List<String> list = new ArrayList<>();
			if (showStore) {
				list.add(storeTitle);
			}
			if (showTeam) {
				list.add(groupTitle);
			}
			if (showOther && AppContext.getInstance().getCurrentUser().IsMultiTenant) {
				list.add(otherTitle);
			}
			// With no show flag set, browse mode falls back to the store tab alone.
			if (list.size() == 0) {
				list.add(storeTitle);
			}
			tabTitles = new String[list.size()];
			list.toArray(tabTitles);
		}
	}
	
	private void updateHeadBar() {
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = chooseMode ? "选择联系人" : "联系人";
		}
		getHeadBar().setTitleText(title);
		// The confirm button exists only for multi-select choosing.
		if (chooseMode && !singleSelect) {
			getHeadBar().setRightVisible(true);
			// With 2 selected and maxCount 5 the label is "确定(2/5)"; with no limit it is "确定(2)".
			if (maxCount < Integer.MAX_VALUE) {
				getHeadBar().setRightText("确定(" + selectIds.size() + "/" + maxCount + ")");
			} else {
				getHeadBar().setRightText("确定(" + selectIds.size() + ")");
			}
			getHeadBar().setRightListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<User> selectUsers = new ArrayList<>();
					ArrayList<SimpleUser> selectSimpleUsers = new ArrayList<>();
					// An ID that findUser can't resolve is left out of both user lists but stays
					// in selectIds, so ID-based results still include it.
					for (String id : selectIds) {//selectIds是有序的
						User user = findUser(id);
						if (user != null) {
							selectUsers.add(user);
						}
						if (user != null) {
							selectSimpleUsers.add(new SimpleUser(user));
						}
					}
					// minCount is checked against the resolved users, not the raw ID count.
					if (selectSimpleUsers.size() < minCount) {
						ToastUtil.show("请至少选择" + minCount + "个人");
					} else {
						if (selectUsers.size() > 0) {
							// Resolved users are saved to the account store before returning.
							AccountUtil.saveUsers(selectUsers);
						}
						if (selectIds.size() > 0) {
							saveRecentIds(selectIds);
						}
						// Only for this target the result carries the IDs as JSON, the ID list,
						// the joined names and the users together.
						if (!TextUtils.isEmpty(jumpTargetActivity) && TextUtils.equals(jumpTargetActivity, "CreateNotificationActivity")) {
							String idsString = JsonUtil.toJson(selectIds);
							Intent intent = new Intent();
							intent.putExtra("type","contact");
							intent.putExtra("id",idsString);
							intent.putStringArrayListExtra("idList",selectIds);
							intent.putExtra("showText", AccountUtil.joinNames(selectSimpleUsers));
							intent.putExtra("selectUsers",selectSimpleUsers);
							setResult(RESULT_OK,intent);
							destroyCurrentActivity();
						}else {
							Intent intent = new Intent();
							if (requestId) {
								intent.putExtra("selectIds", selectIds);
							} else {
								intent.putExtra("selectUsers", selectSimpleUsers);
							}
							setResult(RESULT_OK, intent);
							destroyCurrentActivity();
						}
					}
				}
			});
		}
	}
	
	private void initViews() {
		getHeadBar().setCustomTheme(getCustomTheme());
		topLayout = findViewById(R.id.topLayout);
		searchIcon = findViewById(R.id.searchIcon);
		searchLayout = findViewById(R.id.searchLayout);
		searchLayout.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 4 covers every tab readIntentExtras can produce (at most three), so pages
		// stay alive while the user switches between them.
		viewPager.setOffscreenPageLimit(4);
		tabLayout = (TabLayout) findViewById(R.id.tabView);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// The tab strip is hidden when there is only one tab.
		tabLayout.setVisibility(tabTitles.length > 1 ? View.VISIBLE : View.GONE);
		tabLayout.setupWithViewPager(viewPager);
		
		// The selected-user strip is shown only when choosing.
		topLayout.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager l = new LinearLayoutManager(mContext);
		l.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(l);
		selectedAdapter = new SelectedUserAdapter();
		recyclerView.setAdapter(selectedAdapter);
	}
	
	/**
	 * 根据ID动态获取用户
	 */
	@Override
	public User findUser(String uid) {
		// Lookup order: the account store, then search results, then preselected users; the result
		// is null when none has the ID.
		User u = AccountUtil.getUser(uid);
		if (u == null) {
			u = userCache.get(uid);
		}
		if (u == null) {
			u = selectedUserCache.get(uid);
		}
		return u;
	}
	
	@Override
	public void onUserSelectChanged(User user, boolean isSelect, ContactFragment current) {
		if (singleSelect) {
			// Frozen users are refused with a toast; other users end the screen at once in choose
			// mode.
			if (user.IsFreeze == 1) {
				ToastUtil.show("用户已离职");
			} else {
				if (chooseMode) {
					finishWithUser(user);
				}
			}
		} else {
			if (isSelect) {
				// The contains check keeps selectIds free of duplicates.
				if (!selectIds.contains(user.Id)) {
					selectIds.add(user.Id);
				}
			} else {
				selectIds.remove(user.Id);
			}
			if (maxCount < Integer.MAX_VALUE) {
				getHeadBar().setRightText("确定(" + selectIds.size() + "/" + maxCount + ")");
			} else {
				getHeadBar().setRightText("确定(" + selectIds.size() + ")");
			}
			clearOtherSelections(current);
			// The search icon is hidden while anything is selected and shown again when the
			// selection empties.
			searchIcon.setVisibility(selectIds.size() > 0 ? View.INVISIBLE : View.VISIBLE);
			selectedAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onUsersSelectChanged(List<User> users, boolean isSelect, ContactFragment current) {
		// Bulk version of the multi-select branch; it skips the frozen-user check and the
		// single-select path.
		for (User user : users) {
			if (isSelect) {
				if (!selectIds.contains(user.Id)) {
					selectIds.add(user.Id);
				}
			} else {
				selectIds.remove(user.Id);
			}
		}
		if (maxCount < Integer.MAX_VALUE) {
			getHeadBar().setRightText("确定(" + selectIds.size() + "/" + maxCount + ")");
		} else {
			getHeadBar().setRightText("确定(" + selectIds.size() + ")");
		}
		clearOtherSelections(current);
		searchIcon.setVisibility(selectIds.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		selectedAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean isChooseMode() {
		return chooseMode;
	}

	@Override
	public boolean canSelectMore(int count) {
		// Compares the remaining capacity with the requested count: maxCount 5, 3 selected, count
		// 2 gives 5-3=2 and returns true; count 3 returns false after a toast. With no limit,
		// MAX_VALUE minus a non-negative size can't overflow.
		if (maxCount - selectIds.size() >= count) {
			return true;
		} else {
			ToastUtil.show("最大选择人数为" + maxCount + "人");
			return false;
		}
	}
	
	@Override
	public boolean isSelected(User user) {
		return selectIds.contains(user.Id);
	}
	
	@Override
	public boolean isSingleSelect() {
		return singleSelect;
	}
	
	@Override
	public boolean isDisabled(User user) {
		// A user is disabled if any one rule matches; the tenant rule applies only in choose mode
		// when choosing others is off.
		return (hideSelf && TextUtils.equals(user.Id, AppContext.getInstance().getCurrentUser().Id)) //只能选择其他人
				|| (hideManager && user.UserType == 2) //不能选择管理员
				|| (hideBoss && user.UserType == 1) //不能选择老板
				|| (hideStaff && user.UserType == 4) //只能选择不是小二的用户
				|| (hideIds != null && hideIds.contains(user.Id)) //只能选择不是禁止选择的用户
				|| (chooseMode && !chooseOther && !TextUtils.equals(user.TenantId, AppContext.getInstance().getCurrentUser().TenantId)) //只选择本店
				|| user.IsFreeze == 1; //不能选择已离职用户
	}
	
	@Override
	public List<String> getSelectedIds() {
		return selectIds;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (chooseMode) {
			// Request code 100 is the one used to launch the search screen in onClick.
			if (requestCode == 100 && resultCode == RESULT_OK) {
				if (singleSelect) {
					// In single select the search result is stored in the account store and
					// returned at once.
					User user = (User) data.getSerializableExtra("user");
					AccountUtil.saveUser(user, false);
					finishWithUser(user);
				} else {
					ArrayList<String> uids = data.getStringArrayListExtra("ids");
					// The search result replaces the whole selection instead of merging into it.
					selectIds.clear();
					selectIds.addAll(uids);
					List<User> users = (List<User>) data.getSerializableExtra("users");
					for (User u : users) {
						// Caching here lets findUser and the strip resolve users that AccountUtil
						// may not return.
						userCache.put(u.Id, u);
						AccountUtil.cacheUser(u);
					}
					// null as the source makes every fragment refresh, since the change came from
					// outside the tabs.
					onUsersSelectChanged(users, true, null);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == searchLayout) {
			Intent intent = new Intent(mContext, ContactSearchActivity.class);
			intent.putExtra("showTeam", false);//是否包含"群"
			intent.putExtra("choose", chooseMode);
			// The search screen gets the current limits, hidden IDs and selection, so it starts
			// from the same state.
			intent.putExtra("singleChoose", singleSelect);
			intent.putExtra("maxCount", maxCount);
			intent.putExtra("hideSelf", hideSelf);
			intent.putStringArrayListExtra("hideIds", hideIds);
			intent.putStringArrayListExtra("selectIds", selectIds);
			jumpToActivityForResult(intent, getCustomTheme(), 100);
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_contacts_layout);
		// Intent extras must be read before initViews, which reads tabTitles and chooseMode.
		readIntentExtras();
		initViews();
	}
	
	/**
	 * Holds the delete button and avatar of one item in the selected-user strip.
	 */
	private class UserViewHolder extends RecyclerView.ViewHolder {
		private View deleteButton;
		private UserHeadView headView;
		
		public UserViewHolder(View itemView) {
			super(itemView);
			deleteButton = itemView.findViewById(R.id.delView);
			headView = (UserHeadView) itemView.findViewById(R.id.userHeadView);
		}
	}
	
	/**
	 * One item per entry of selectIds, in selection order; it has no list of its own and must be
	 * notified after each change.
	 */
	private class SelectedUserAdapter extends RecyclerView.Adapter<UserViewHolder> {
		public UserViewHolder createItemView(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_select_user_layout, null);
			return new UserViewHolder(v);
		}
		public void bindItemView(UserViewHolder holder, int position) {
			// An ID that findUser can't resolve keeps its slot but shows nothing and ignores
			// clicks, so positions keep matching selectIds.
			final User user = findUser(selectIds.get(position));
			if (user != null) {
				holder.itemView.setTag(user);
				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.setUser(user.Id, user.HeadImgAddress, user.UserName);
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removal goes through onUserSelectChanged with null, so the count, the
						// icon and every fragment update.
						onUserSelectChanged(user, false, null);
					}
				});
				holder.headView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the avatar also deselects, the same as the delete button.
						onUserSelectChanged(user, false, null);
					}
				});
			} else {
				holder.itemView.setTag(null);
				holder.headView.setVisibility(View.INVISIBLE);
				holder.deleteButton.setOnClickListener(null);
				holder.headView.setOnClickListener(null);
			}
		}
		@Override
		public int getItemCount() {
			return selectIds.size();
		}
		@Override
		public void onBindViewHolder(UserViewHolder holder, int position) {
			bindItemView(holder, position);
		}
		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}
	}
	
	/**
	 * Maps tab positions to fragments by title; the fragment fields let clearOtherSelections reach
	 * the same instances later.
	 */
	public class ContactsPagerAdapter extends FragmentPagerAdapter {
		
		public ContactsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// The fragment is chosen by the title string, not by position.
			String title = getPageTitle(position).toString();
			if (title.equals(storeTitle)) {
				// Each fragment is created once, given this activity as its listener and reused
				// after that.
				if (storeFragment == null) {
					storeFragment = new LocalUserFragment();//本店
					storeFragment.setOnSelectListener(ContactsActivity.this);
				}
				f = storeFragment;
			} else if (title.equals(otherTitle)) {
				if (otherFragment == null) {
					otherFragment = new OtherFragment();//其他
					Bundle args = new Bundle();
					// The "other" fragment gets argument "type" 0.
					args.putInt("type", 0);
					otherFragment.setArguments(args);
					otherFragment.setOnSelectListener(ContactsActivity.this);
				}
				f = otherFragment;
			} else if (title.equals(frequentTitle)) {
				if (frequentFragment == null) {
					frequentFragment = new FrequentFragment();//常用
					frequentFragment.setOnSelectListener(ContactsActivity.this);
				}
				f = frequentFragment;
			}else if(title.equals(selectedTitle)){
				if(selectedFragment == null){
					selectedFragment = new SelectedFragment();
					selectedFragment.setOnSelectListener(ContactsActivity.this);
				}
				f=  selectedFragment;
			} else if (title.equals(groupTitle)) {
				if (groupFragment == null) {
					// The group fragment gets no select listener, so its taps never reach the
					// selection callbacks.
					groupFragment = new GroupFragment();//群成员
				}
				f = groupFragment;
			} else {
				f = storeFragment;
			}
			return f;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}
}

/*
 * Lets the user walk an organization tree one level at a time, fetched from Foundation/GetOrgTree,
 * and select org nodes and users. The selection is then reported through OrgFilterListener.
 * setOrgsListener and show run loadExtras, which fills userExtra, orgExtra and startOrg from the
 * listener's Intent; userExtra has no other initial value, so that must happen before anything
 * renders. loadOrgs2 fills the shared listNodes that OrgAdapter renders, either from the
 * nodeChildren cache or from a request. Tabs mirror tabNodes as a breadcrumb, and choosing a tab
 * trims both and reloads. Each node's Path and each user's entry in userPathMap let getSelectCount
 * skip items that sit under a selected ancestor.
 */
package com.tormerex.cloud.module.worklog.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.OrgResult;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.TintedDrawable;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 组织选择器控件，筛选对象为组织人员
 */
public class OrgSelectView extends LinearLayout {

	Context context;

	private EmptyView emptyView;
	private TabLayout tabView;
	private View checkLayout;
	private ListView listView;
	private AppCompatCheckBox checkView;

	private TextView okView;
	private TextView clearView;

	/**
	 * Replaced by show() with a new OrgAdapter over the same listNodes, so the instance created in
	 * initViews only serves until then.
	 */
	private OrgAdapter adapter;

	private OrgsListener listener;
	private OrgFilterListener filterListener;
	private UserExtra userExtra;
	/**
	 * An empty multi-choose value keeps orgExtra usable before loadExtras, which replaces it with
	 * the Intent's value or, when that is missing, a new empty one.
	 */
	private OrgExtra orgExtra = OrgExtra.newMultiChooseExtra(new ArrayList<>(), null);
	// path保存唯一前缀,与id有拼接关系
	private String pathPrefix = "/";
	/**
	 * Taken from the Intent's "startOrg". When set, it replaces the response's ParentTree as the
	 * breadcrumb root of the first load.
	 */
	private OrgNode startOrg;
	/**
	 * Stays true until the first handFinish builds the tabs. It decides whether handleResult
	 * rebuilds the breadcrumb or only stores the opened level.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Breadcrumb with one entry per tab at the same index. The last entry is the org whose level
	 * is listed, which getCurOrgNode and TabSelectListener depend on.
	 */
	private ArrayList<OrgNode> tabNodes = new ArrayList<>();
	/**
	 * Passed to OrgAdapter by reference, so clearing or filling this list changes the rows
	 * directly. It holds child org nodes followed by user rows with Catgory 100.
	 */
	private ArrayList<OrgNode> listNodes = new ArrayList<>();
	private Map<String, OrgNode> nodeMap = new HashMap<>(); // 已加载的组织节点,key:节点id,value:OrgNode
	private HashMap<String, String> userPathMap = new HashMap<>(); // 存储用户id与path,主要用于重复选择,例如数据层级:组织->门店->部门->人,选中组织的同时用户显然也应该被选中
	private HashMap<String, ArrayList<String>> childMap = new HashMap<>(); // 节点id与其下级节点及人员id
	/**
	 * Rows already fetched, keyed by org id and including the synthetic root tab, so reopening a
	 * level skips the request.
	 */
	private HashMap<String, ArrayList<OrgNode>> nodeChildren = new HashMap<>();
	private TextView checkTextView;

	public OrgSelectView(Context context) {
		this(context, null);
	}

	public OrgSelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrgSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * 加载组织架构,根据层级加载
	 * 
	 * @param org 为null时加载根节点,否则根据id加载该节点下的数据
	 */
	private void loadOrgs2(final OrgNode org) {
		LogManager.warn("loadOrgs()=" + (org == null ? "null" : org.toString()));
		// Clearing first leaves the list empty while a request is pending; the
		// notifyDataSetChanged below shows that empty state.
		listNodes.clear();
		emptyView.setVisibility(View.GONE);
		// A level that was fetched before is served from nodeChildren with no request. A null org
		// is never cached, so it always goes to the network.
		if (org != null && nodeChildren.containsKey(org.Id)) {
			listNodes.addAll(nodeChildren.get(org.Id));
			refreshList();
		} else {
			if (adapter != null) adapter.notifyDataSetChanged();
			checkLayout.setVisibility(View.GONE);
			// Parameters start as a copy of the session parameters, and the listener may add more
			// in onPrepareParams before sending.
			RequestParams params = new RequestParams(App.sessionParams);
			if (org != null) {
				params.put("nodeId", org.Id);
			} else if (isFirstLoad) {
				if (listener != null) {
					int rootType = listener.getActivityIntent().getIntExtra("rootType", 0);
					params.putInt("hasGeneralAuthority", rootType);
				}
			}
			if (listener != null)
				listener.onPrepareParams(params);

			HttpUtil.request(context, "Foundation/GetOrgTree", params, new ObjectResponseHandler(OrgResult.class) {

				@Override
				protected void handFinish() {
					super.handFinish();
					if (isFirstLoad) {
						LogManager.warn("tabNodes=" + JsonUtils.toJson(tabNodes));
						LogManager.warn("listNodes=" + JsonUtils.toJson(listNodes));
						for (int i = 0; i < tabNodes.size(); i++) {
							// After a successful first response, tabNodes holds only the synthetic
							// root here, so this loop adds one tab, selects it and hides its
							// arrow.
							TabLayout.Tab tab = tabView.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(tabNodes.get(i).Name);
							tabView.addTab(tab, i == tabNodes.size() - 1);
							((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabView.getTabTextColors());
							tab.getCustomView().findViewById(R.id.arrowView).setVisibility(i == tabNodes.size() - 1 ? View.GONE : View.VISIBLE);
						}
						// The listener is attached after the initial tabs are added, so adding
						// them loads nothing. The pushTab call below is the first selection it
						// sees, and that opens the root node's level.
						tabView.addOnTabSelectedListener(new TabSelectListener());
						if (listNodes != null && !listNodes.isEmpty())
							pushTab(listNodes.get(0));
						isFirstLoad = false;
					}
					refreshList();
				}

				public void handleResult(OrgResult result) {
					if (isFirstLoad) {
						tabNodes.clear();
						// With no startOrg, the breadcrumb comes from the response's ParentTree.
						// Otherwise startOrg alone is the root.
						if (startOrg == null) {
							if (result.ParentTree != null && result.ParentTree.size() > 0)
								tabNodes.addAll(result.ParentTree);
						} else {
							tabNodes.add(startOrg);
						}
						for (OrgNode o : tabNodes) {
							o.Path = pathPrefix;
							// Example: a ParentTree of [A, B] gives A.Path "/" and B.Path "/A/",
							// and leaves pathPrefix at "/A/B/". Every child and user in this
							// response then receives that prefix.
							pathPrefix = pathPrefix + o.Id + "/";
						}
					} else {
						// Each uncached load rebuilds pathPrefix from the opened org's Path and
						// id before its children are stamped.
						pathPrefix = org.Path + org.Id + "/";
					}

					listNodes.clear();
					// Collects the ids of both child orgs and users of this level for childMap.
					final ArrayList<String> ids = new ArrayList<String>();

					if (result.CurrentTree != null) {
						for (OrgNode o : result.CurrentTree) {
							o.Path = pathPrefix;
							nodeMap.put(o.Id, o);
							listNodes.add(o);
							ids.add(o.Id);
						}
					}

					if (result.CurrentUsers != null) {
						// Users are stored in UserDBHelper so that bindNode and loadExtras can
						// later look them up by id.
						UserDBHelper.getInstance().saveUsers(result.CurrentUsers);
						for (UserEntry u : result.CurrentUsers) {
							ids.add(u.Id);
							// The path is recorded even for users hidden from the list, so
							// getSelectCount can still nest them under a selected org.
							userPathMap.put(u.Id, pathPrefix);
							// Rows are built only when a listener is set and userExtra does not
							// hide the user. Catgory 100 marks user rows throughout this class.
							if (listener != null && !userExtra.isUserHide(u.Id, u.Type))
								listNodes.add(new OrgNode(u.Id, u.Name, 100));
						}
					}

					if (isFirstLoad) {
						if (startOrg == null) {
							if (result.ParentTree != null && result.ParentTree.size() > 0) {
								// The fetched level is cached under the last ParentTree id, or
								// under startOrg's id when one was given.
								String last = result.ParentTree.get(result.ParentTree.size() - 1).Id;
								nodeChildren.put(last, new ArrayList<OrgNode>(listNodes));
								childMap.put(last, ids);
							}
						} else {
							nodeChildren.put(startOrg.Id, new ArrayList<OrgNode>(listNodes));
							childMap.put(startOrg.Id, ids);
						}

						if (tabNodes.size() > 0) {
							// The visible list is then cut down to the single breadcrumb root. It
							// is also registered in nodeMap so pushTab can resolve it.
							listNodes.clear();
							OrgNode node = tabNodes.get(0);
							nodeMap.put(node.Id, node);
							listNodes.add(node);
						}

						tabNodes.clear();
						// The breadcrumb collapses to one synthetic node with id "0", whose cached
						// level is just that root. Selecting this tab later shows the root alone.
						OrgNode fakeOrg = new OrgNode("0", "\u7ec4\u7ec7", -1);
						tabNodes.add(fakeOrg);
						nodeChildren.put(fakeOrg.Id, new ArrayList<OrgNode>(listNodes));
					} else {
						// Levels opened after the first load are cached and indexed under the
						// opened org's id.
						nodeChildren.put(org.Id, new ArrayList<>(listNodes));
						childMap.put(org.Id, ids);
					}
				}

				@Override
				protected void handStart() {
					super.handStart();
				}

				@Override
				public void onError(ErrorInfo error, String msg) {
					super.onError(error, msg);
					// Retryable errors offer a retry that reruns loadOrgs2 with the same org;
					// other errors show the server-error state.
					if (error.isRetryable())
						emptyView.showNetError(true, new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadOrgs2(org);
							}
						});
					else
						emptyView.showServerError();
					emptyView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(Object result) {
					handleResult((OrgResult) result);
				}

			});
		}
	}

	/**
	 * Adds the node as a new selected tab. TabLayout then reports that selection to
	 * TabSelectListener, which loads the level. tabNodes is appended before addTab, so the new
	 * tab's position already indexes its node when the callback runs.
	 */
	private void pushTab(OrgNode node) {
		tabNodes.add(nodeMap.get(node.Id));
		TabLayout.Tab tab = tabView.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(node.Name);
		tabView.addTab(tab, true);
		((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabView.getTabTextColors());

		scrollTabsToEnd();

	}

	private void initViews() {
		// Inflated into this layout. The select-all row below forwards taps to its checkbox, whose
		// SelectAllListener applies the change.
		View view = LayoutInflater.from(context).inflate(R.layout.worklog_contacts_filter_layout4, this);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new OrgAdapter(context, listNodes);
		listView.setAdapter(adapter);

		emptyView = (EmptyView) view.findViewById(R.id.emptyView);
		checkLayout = view.findViewById(R.id.checkLayout);
		checkView = (AppCompatCheckBox) view.findViewById(R.id.checkView);
		emptyView.setVisibility(View.GONE);

		checkView.setOnCheckedChangeListener(new SelectAllListener());

		checkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == checkLayout) {
					checkView.setChecked(!checkView.isChecked());
				}
			}
		});

		tabView = (TabLayout) view.findViewById(R.id.tabView);
		tabView.setTabMode(TabLayout.MODE_SCROLLABLE);

		// A 10 dp radius converted to pixels with the screen density.
		float radius = 10 * App.getInstance().getScreenDensity();
		okView = (TextView) view.findViewById(R.id.okView);
		okView.setOnClickListener(buttonClickListener);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(tabView.getTabTextColors().getDefaultColor());
		// The radii array uses x/y pairs for top-left, top-right, bottom-right and bottom-left, so
		// the confirm button is rounded only at bottom-right and the clear button only at
		// bottom-left.
		drawable.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, 0, 0 });
		okView.setBackgroundDrawable(drawable);

		clearView = (TextView) view.findViewById(R.id.clearView);
		clearView.setOnClickListener(buttonClickListener);
		drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(Color.WHITE);
		drawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, radius, radius });
		clearView.setBackgroundDrawable(drawable);
		
		checkTextView = (TextView) view.findViewById(R.id.checkTextView);
		
		

	}

	/**
	 * Reads the selection settings from the listener's Intent, then fills in empty defaults for
	 * any that are missing. A default userExtra allows any number of users up to
	 * Integer.MAX_VALUE. Running it again reapplies the Intent values.
	 */
	private void loadExtras() {
		if (listener != null) {
			userExtra = (UserExtra) listener.getActivityIntent().getSerializableExtra("userExtra");
			orgExtra = (OrgExtra) listener.getActivityIntent().getSerializableExtra("orgExtra");
			startOrg = (OrgNode) listener.getActivityIntent().getSerializableExtra("startOrg");
		}

		if (userExtra == null)
			userExtra = UserExtra.newMultiChooseExtra(false, false, false, null, null, null, 1, Integer.MAX_VALUE);

		if (orgExtra == null)
			orgExtra = OrgExtra.newMultiChooseExtra(new ArrayList<String>(), null);

		if (orgExtra.isMultiSelect() && listener != null) {
			// In org multi-select, any ids inside orgExtra are dropped in favour of the
			// "selectOrgs" list. Those nodes go into nodeMap so counting and getSelectOrgs can
			// resolve them before their level is loaded.
			orgExtra.getSelectIds().clear();
			List<OrgNode> list = (List<OrgNode>) listener.getActivityIntent().getSerializableExtra("selectOrgs");
			if (list != null) {
				for (OrgNode o : list) {
					nodeMap.put(o.Id, o);
					orgExtra.getSelectIds().add(o.Id);
				}
			}

		}

		// Preselected users not found in the local user store are removed from the selection.
		if (userExtra.isMultiSelect() && userExtra.getSelectIds().size() > 0) {
			for (Iterator<String> iterator = userExtra.getSelectIds().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				UserEntry user = UserDBHelper.getInstance().getUser(key);
				if (user == null) {
					iterator.remove();
					LogManager.debug("OrganizationActivity:miss user " + key);
				}
			}
		}
	}

	/**
	 * Selects or clears every row of the current level that can be chosen in multi-select mode.
	 * Ids in keepIds are never removed when clearing.
	 */
	class SelectAllListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {// 当需要添加数据时，判断添加操作是否会触及最多人数
				// Only unselected user rows count against the user limit; org rows have no limit
				// here. Example: 3 unselected users and 2 free slots refuse the action.
				if (!canSelectMore(getUnSelectCount())) {
					// Detaching the listener while unchecking the box stops this callback from
					// running again on its own change.
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(false);
					buttonView.setOnCheckedChangeListener(this);
					return;
				}
			}

			for (OrgNode node : listNodes) {
				if (node.Catgory == 100) {
					if (userExtra.isMultiSelect()) {
						if (isChecked) {
							if (!userExtra.getSelectIds().contains(node.Id))
								userExtra.getSelectIds().add(node.Id);
						} else if (!userExtra.getKeepIds().contains(node.Id))
							userExtra.getSelectIds().remove(node.Id);
					}
				} else {
					if (orgExtra.isMultiSelect()) {
						if (isChecked) {
							if (!orgExtra.getSelectIds().contains(node.Id))
								orgExtra.getSelectIds().add(node.Id);
						} else if (!orgExtra.getKeepIds().contains(node.Id))
							orgExtra.getSelectIds().remove(node.Id);
					}
				}
			}
			notifySelectionChanged();
		}
	}

	private class OrgAdapter extends BaseListAdapter {
		/**
		 * Catgory 1 to 4 index this array at Catgory minus one; any other value gets no icon.
		 */
		int[] iconRes = {
				R.drawable.ic_node_org,
				R.drawable.ic_node_store,
				R.drawable.ic_node_department,
				R.drawable.ic_node_brand

		};

		public OrgAdapter(Context context, List<OrgNode> list) {
			// getTypeFor returns 0 for user rows and 1 for all others. getTypeAt returns the
			// user-row layout for 0 and the org-row layout otherwise.
			super(context, list, new ViewTypeProvider<OrgNode>() {

				@Override
				public int getTypeCount() {
					return 2;
				}

				@Override
				public int getTypeAt(int position) {
					return position == 0 ? R.layout.organization_item_user_layout_min : R.layout.organization_item_organization_layout;
				}

				@Override
				public int getTypeFor(int position, OrgNode node) {
					return node.Catgory == 100 ? 0 : 1;
				}
			});
		}

		public void bindNode(ViewHolder holder, final OrgNode node, int position) {
			if (node.Catgory == 100) {
				// The top spacer appears only on a user row directly after an org row, separating
				// the two groups.
				int x = position > 0 && ((OrgNode) getItem(position - 1)).Catgory != 100 ? View.VISIBLE : View.GONE;
				holder.findView(R.id.topSpace).setVisibility(x);
				// The divider is hidden on the last row.
				int v = position == getCount() - 1 ? View.GONE : View.VISIBLE;
				holder.findView(R.id.line).setVisibility(v);
				holder.setText2(R.id.nameView, node.Name);
				CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
				if (userExtra.isMultiSelect()) {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(userExtra.getSelectIds().contains(node.Id));
				} else {
					checkBox.setVisibility(View.GONE);
				}

				// The row's extra details come from the local user store; a user missing there
				// gets no details and ignores clicks.
				final UserEntry user = UserDBHelper.getInstance().getUser(node.Id);
				if (user != null) {
					UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
					headView.setUser(user.Id, user.Head, user.Name);
					headView.setVisibility(View.GONE);
					TextView infoView = (TextView) holder.findView(R.id.infoView);
					infoView.setVisibility(View.GONE); // 先隐藏
					holder.setText2(R.id.infoView, user.Position);
				}
				holder.findView(R.id.contentLayout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// In single select a tap goes straight to the listener. In multi select it
						// toggles the id, refusing with a toast to drop a kept id and checking
						// canSelectMore(1) before adding.
						if (user != null && userExtra.isSelectMode()) {
							if (userExtra.isSingleSelect()) {
								if (listener != null)
									listener.onUserClicked(user);
							} else {
								boolean has = userExtra.getSelectIds().contains(user.Id);
								if (has && userExtra.getKeepIds().contains(user.Id)) {
									ToastUtil.show("\u6b64\u8054\u7cfb\u4eba\u4e0d\u53ef\u53d6\u6d88\u9009\u62e9");
								} else {
									if (has) {
										userExtra.getSelectIds().remove(user.Id);
										// The select-all box is resynced with its listener
										// detached, so changing its state does not reselect the
										// whole level.
										checkView.setOnCheckedChangeListener(null);
										checkView.setChecked(isAllSelected());
										checkView.setOnCheckedChangeListener(new SelectAllListener());
									} else {
										if (!canSelectMore(1))
											return;
										userExtra.getSelectIds().add(user.Id);
										checkView.setOnCheckedChangeListener(null);
										checkView.setChecked(isAllSelected());
										checkView.setOnCheckedChangeListener(new SelectAllListener());
									}
									notifySelectionChanged();
								}
							}
						}
					}
				});
			} else {
				// An org row directly before a user row hides its divider, so the spacer on that
				// user row does the separating.
				int v = position < getCount() - 1 && ((OrgNode) getItem(position + 1)).Catgory == 100 ? View.GONE : View.VISIBLE;
				holder.findView(R.id.line).setVisibility(v);

				holder.setText2(R.id.nameView, node.Name);
				TextView nameView = (TextView) holder.findView(R.id.nameView);
				CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
				TextView levelView = (TextView) holder.findView(R.id.levelView);
				View contentLayout = holder.findView(R.id.contentLayout);
				Drawable drawable = null;
				if (node.Catgory > 0 && node.Catgory <= iconRes.length) {
					drawable = getResources().getDrawable(iconRes[node.Catgory - 1]);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				nameView.setCompoundDrawables(drawable, null, null, null);

				levelView.setVisibility(View.VISIBLE);
				// The tinted "next level" icon is created only when the recycled view has none, so
				// its color is fixed at first bind.
				if (((TintedDrawable) levelView.getCompoundDrawables()[0]) == null) {
					drawable = new TintedDrawable(mContext, R.drawable.organization_ic_next_level);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					((TintedDrawable) drawable).setTintColor(getResources().getColor(themeColorId));
					levelView.setCompoundDrawables(drawable, null, null, null);
				}
				// Drilling into an org is disabled, shown at half opacity, while that org is
				// selected in multi-select mode.
				if (!(orgExtra.isMultiSelect() && orgExtra.getSelectIds().contains(node.Id))) {
					levelView.setAlpha(1f);
					levelView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same steps as pushTab: append to tabNodes, add a selected tab, and
							// let TabSelectListener load the level.
							tabNodes.add(nodeMap.get(node.Id));
							TabLayout.Tab tab = tabView.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(node.Name);
							tabView.addTab(tab, true);
							((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabView.getTabTextColors());
							scrollTabsToEnd();
						}
					});
				} else {
					levelView.setAlpha(0.5f);
					levelView.setOnClickListener(null);
				}
				levelView.setVisibility(View.VISIBLE);

				contentLayout.setOnClickListener(null);
				if (orgExtra != null && orgExtra.isMultiSelect()) {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(orgExtra.getSelectIds().contains(node.Id));
				} else {
					checkBox.setVisibility(View.GONE);
				}
				// Only Catgory 1, 2 or 3 rows whose kind is enabled in orgExtra can be tapped to
				// select; all others ignore taps.
				if (node.Catgory == 1 && orgExtra.isOrgEnable() || node.Catgory == 2 && orgExtra.isStoreEnable() || node.Catgory == 3 && orgExtra.isDepartEnable()) {
					contentLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (orgExtra.isSelectMode()) {
								if (orgExtra.isSingleSelect() && listener != null) {
									// Single select hands both the currently open org and the
									// tapped node to the listener.
									listener.onOrgClicked(getCurOrgNode(), node);
								} else {
									boolean has = orgExtra.getSelectIds().contains(node.Id);
									if (has && orgExtra.getKeepIds().contains(node.Id)) {
										ToastUtil.show(node.Catgory == 2 ? "\u6b64\u95e8\u5e97\u4e0d\u53ef\u53d6\u6d88\u9009\u62e9" : "\u6b64\u7ec4\u7ec7\u4e0d\u53ef\u53d6\u6d88\u9009\u62e9");
									} else {
										if (has) {
											orgExtra.getSelectIds().remove(node.Id);
											checkView.setOnCheckedChangeListener(null);
											// After a deselection the level cannot be fully
											// selected, so the box is cleared without calling
											// isAllSelected.
											checkView.setChecked(false);
											checkView.setOnCheckedChangeListener(new SelectAllListener());
										} else {
											orgExtra.getSelectIds().add(node.Id);
											checkView.setOnCheckedChangeListener(null);
											checkView.setChecked(isAllSelected());
											checkView.setOnCheckedChangeListener(new SelectAllListener());
										}
										notifySelectionChanged();
									}
								}
							}
						}
					});
				} else {
					contentLayout.setOnClickListener(null);
				}
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			OrgNode node = (OrgNode) item;
			bindNode(holder, node, position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// INVISIBLE rather than GONE keeps the list's space in the layout while it is empty.
			listView.setVisibility(getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		}

	}

	private class TabSelectListener implements TabLayout.OnTabSelectedListener {

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Example: with tabs [0, A, B, C], choosing A at position 1 removes C and then B,
			// leaving [0, A], and reloads A from the cache.
			while (tabNodes.size() > tab.getPosition() + 1) {
				tabNodes.remove(tabNodes.size() - 1);
				tabView.removeTabAt(tabView.getTabCount() - 1);
			}
			tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.GONE);
			loadOrgs2(tabNodes.get(tabNodes.size() - 1));
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.VISIBLE);
		}

	}

	private OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getSelectionSummary();
			if (v == clearView) { // 清空
				if (filterListener != null) {
					// Clearing happens only when a filter listener is set; the summary text is
					// refreshed before onClear.
					orgExtra.getSelectIds().clear();
					userExtra.getSelectIds().clear();
					if (checkTextView != null) {
						checkTextView.setText(getSelectionSummary());
					}
					filterListener.onClear();
				}
			} else if (v == okView) { // 确认
				if (filterListener != null) {
					ArrayList<String> orgIds = orgExtra.getSelectIds();
					ArrayList<String> departOrgIds = new ArrayList<>();
					ArrayList<String> otherOrgIds = new ArrayList<>();
					// Selected org ids split by their node's Catgory: 3 goes to the department
					// list and every other value to the other list.
					for (String key : orgIds) {
						if (nodeMap.get(key).Catgory == 3) {
							departOrgIds.add(key);
						} else {
							otherOrgIds.add(key);
						}
					}
					filterListener.onConfirm(userExtra.getSelectIds(), departOrgIds, otherOrgIds);
				}
			}
		}
	};

	/**
	 * Receives the confirmed user ids, the department ids and the remaining org ids, or onClear
	 * after both selections are emptied.
	 */
	public interface OrgFilterListener {
		void onConfirm(List<String> userIds, ArrayList<String> departIds, ArrayList<String> orgIds);

		void onClear();
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();

		// An empty level shows the empty-result view. Otherwise the select-all row appears only if
		// some row can be chosen in multi-select mode.
		if (listNodes.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.showEmptyResult();
		} else {
			emptyView.setVisibility(View.GONE);
			boolean checkVisible = false;
			if (userExtra.isMultiSelect() && orgExtra.isMultiSelect()) {
				checkVisible = listNodes.size() > 0;
			} else if (userExtra.isMultiSelect()) {
				for (OrgNode o : listNodes) {
					if (o.Catgory == 100) {
						checkVisible = true;
						break;
					}
				}
			} else if (orgExtra.isMultiSelect()) {
				for (OrgNode o : listNodes) {
					if (o.Catgory != 100) {
						checkVisible = true;
						break;
					}
				}
			}
			checkLayout.setVisibility(checkVisible ? View.VISIBLE : View.GONE);
			// The box is synced with its listener detached, so showing a level never changes the
			// selection.
			if (checkVisible) {
				checkView.setOnCheckedChangeListener(null);
				checkView.setChecked(isAllSelected());
				checkView.setOnCheckedChangeListener(new SelectAllListener());
			}

		}

		// The tab bar is hidden while the breadcrumb is empty, for example after a failed first
		// load.
		if (tabNodes.size() > 0) {
			tabView.setVisibility(View.VISIBLE);
			scrollTabsToEnd();
		} else {
			tabView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only rows that can be chosen in multi-select mode are checked; a level with none returns
	 * false. Example: with only user multi-select, 2 orgs and 3 users are all selected once those
	 * 3 users are.
	 */
	private boolean isAllSelected() {
		int occurCount = 0;
		if (listNodes.size() > 0) {
			for (OrgNode o : listNodes) {
				if (o.Catgory == 100) {
					if (userExtra.isMultiSelect()) {
						occurCount++;
						if (!userExtra.getSelectIds().contains(o.Id))
							return false;
					}
				} else {
					if (orgExtra.isMultiSelect()) {
						occurCount++;
						if (!orgExtra.getSelectIds().contains(o.Id))
							return false;
					}
				}
			}
		}
		return occurCount > 0;
	}

	/**
	 * Counts unselected user rows in the current level; SelectAllListener checks this number
	 * against the user limit.
	 */
	private int getUnSelectCount() {
		int num = 0;
		for (OrgNode o : listNodes) {
			if (o.Catgory == 100) {
				if (!userExtra.getSelectIds().contains(o.Id))
					num++;
			}
		}
		return num;
	}

	/**
	 * Redraws the rows, tells the listener, and refreshes the summary text, in that order.
	 */
	private void notifySelectionChanged() {
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionChanged();
		}

		if (checkTextView != null) {
			checkTextView.setText(getSelectionSummary());
		}
	}

	private void scrollTabsToEnd() {
		// Posted so the scroll runs later, after the tab that was just added has been laid out.
		post(new Runnable() {

			@Override
			public void run() {
				tabView.setScrollPosition(tabView.getTabCount() - 1, 0, true);
			}
		});
	}

	public void show() {
		
		LogManager.warn("LYF:\u663e\u793a\u6761\u4ef6");
		
		// Reloads the Intent settings, then starts from startOrg, or from the root when startOrg
		// is null.
		loadExtras();
		checkLayout.setVisibility(orgExtra.isMultiSelect() || userExtra.isMultiSelect() ? View.VISIBLE : View.GONE);
		loadOrgs2(startOrg);
		adapter = new OrgAdapter(context, listNodes);
		listView.setAdapter(adapter);
	}

	public boolean canSelectMore(int num) {
		boolean can = true;
		// Example: a maximum of 10 with 8 selected leaves 2, so asking for 3 fails and shows a
		// toast; with no maximum it always passes.
		if (userExtra.hasMaxSelectCount() && (userExtra.getMaxSelectCount() - userExtra.getSelectIds().size()) < num) {
			can = false;
		}
		if (!can) {
			ToastUtil.show("\u6700\u5927\u9009\u62e9\u4eba\u6570\u4e3a" + userExtra.getMaxSelectCount() + "\u4eba");
		}
		return can;
	}

	/**
	 * Resyncs the select-all box with the current level without firing SelectAllListener.
	 */
	public void updateCheckAll() {
		if (checkView != null) {
			checkView.setOnCheckedChangeListener(null);
			checkView.setChecked(isAllSelected());
			checkView.setOnCheckedChangeListener(new SelectAllListener());
		}
	}

	/**
	 * 获取已选择结果的描述文本
	 */
	public String getSelectionSummary() {
		// Counts come from getSelectCount, so items under a selected ancestor are not repeated.
		int[] results = getSelectCount();
		StringBuffer text = new StringBuffer("\u5df2\u9009\u62e9");
		if (results[0] > 0 || results[1] > 0 || results[2] > 0) {
			if (results[3] > 0) {
				text.append(results[3] + "\u4eba,");
			}
			if (results[0] > 0 || results[2] > 0) {
				// Java evaluates left to right, so the two counts are added before being joined to
				// the text: 2 and 1 give 3.
				text.append(results[0] + results[2] + "\u4e2a\u7ec4\u7ec7\u90e8\u95e8,");
			}
			if (results[1] > 0) { // 门店
				text.append(results[1] + "\u4e2a\u95e8\u5e97,");
			}
		} else {
			// With nothing counted, a zero count is still shown, for users in user multi-select
			// and otherwise for orgs.
			if (getUserExtra().isMultiSelect()) {
				text.append(results[3] + "\u4eba,");
			} else {
				text.append((results[0] + results[2]) + "\u4e2a\u7ec4\u7ec7\u90e8\u95e8,");
			}
		}
		// Each part ends with a comma, so the final character is cut off.
		String result = text.substring(0, text.length() - 1).toString();
		LogManager.warn("\u7ed3\u679c\uff1a" + result);
		return result;
	}

	/**
	 * The live map from org id to the ids of its child orgs and users, filled only for levels that
	 * have been fetched.
	 */
	public HashMap<String, ArrayList<String>> getChildMap() {
		return childMap;
	}

	public OrgNode getCurOrgNode() {
		// The last breadcrumb entry, which is the org whose level is listed.
		return tabNodes.get(tabNodes.size() - 1);
	}

	public OrgExtra getOrgExtra() {
		return orgExtra;
	}

	public int[] getSelectCount() {
		int[] num = new int[4]; // [0]组织,[1]门店,[2]部门,[3]用户
		List<String> paths = new ArrayList<String>();
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		// Org nodes with Catgory above 3 are left out of the counts.
		for (String key : orgExtra.getSelectIds()) {
			OrgNode node = nodeMap.get(key);
			if (node.Catgory <= 3) {
				nodes.add(node);
			}
		}
		Collections.sort(nodes);
		boolean withParent;
		for (OrgNode o : nodes) {
			withParent = false;
			if (o.Path != null) {
				for (String p : paths) {
					// A node is skipped when its Path begins with the path of a node already
					// counted, so only the topmost selected nodes count. This works for the nodes
					// that come after their ancestor in the sorted order.
					if (o.Path.startsWith(p)) {
						withParent = true;
						break;
					}
				}
			}
			if (!withParent) {
				num[o.Catgory - 1] = num[o.Catgory - 1] + 1;
				// Example: counting B with Path "/A/" records "/A/B/", so a user whose path is
				// "/A/B/" is not counted again.
				paths.add(o.Path + o.Id + "/");
			}
		}

		for (String id : userExtra.getSelectIds()) {
			withParent = false;
			// Users with no recorded path, such as preselected users whose level was never loaded,
			// always count.
			if (userPathMap.containsKey(id)) {
				String p = userPathMap.get(id);
				for (String s : paths) {
					if (p.startsWith(s)) {
						withParent = true;
						break;
					}
				}
			}
			if (!withParent)
				num[3] = num[3] + 1;
		}
		return num;
	}

	public int getSelectOrgCount() {
		// The raw number of selected org ids, without the ancestor filtering of getSelectCount.
		return orgExtra.getSelectIds().size();
	}

	public ArrayList<OrgNode> getSelectOrgs() {
		// Resolves each selected id through nodeMap, in selection order.
		ArrayList<String> selectIds = orgExtra.getSelectIds();
		ArrayList<OrgNode> selectNodes = new ArrayList<OrgNode>();
		for (String id : selectIds) {
			selectNodes.add(nodeMap.get(id));
		}
		return selectNodes;
	}

	public int getSelectUserCount() {
		// The raw number of selected user ids; nested users are not filtered out.
		return userExtra.getSelectIds().size();
	}

	public List<String> getSelectUserIds() {
		return userExtra.getSelectIds();
	}

	public UserExtra getUserExtra() {
		return userExtra;
	}

	public HashMap<String, String> getUserPathMap() {
		return userPathMap;
	}

	/** 组织架构界面回调 */
	public interface OrgsListener {
		/**
		 * 选择结果发生改变时被调用
		 */
		void onSelectionChanged();

		/**
		 * 单选模式下点击用户对象
		 */
		void onUserClicked(UserEntry user);

		/**
		 * 点击单位组织,部门,门店,选择时被调用
		 */
		void onOrgClicked(OrgNode current, OrgNode node);

		/**
		 * 请求组织架构前被调用, 用于装载额外的请求参数到params
		 */
		void onPrepareParams(RequestParams params);

		/**
		 * 返回携带选择参数的Intent
		 */
		Intent getActivityIntent();
	}

	/** 下级按钮图标的着色颜色 */
	int themeColorId = CustomTheme.GREEN.getColorId();

	public void setCustomThemeColorId(int themeColorId) {
		// Takes effect only for next-level icons created after this call, since existing ones keep
		// their tint.
		this.themeColorId = themeColorId;
	}

	public void setOnFilterListener(OrgFilterListener filterListener) {
		this.filterListener = filterListener;
	}

	public void setOrgsListener(OrgsListener listener) {
		this.listener = listener;
		// loadExtras reads the new listener's Intent at once, so this should come before show.
		loadExtras();
	}

}

/*
 * Loads the tenant org tree from "Foundation/GetTenantsTree" and shows it in an
 * ExpandableTreeView, either for browsing or for picking stores. Intent extras set the mode. With
 * selectMode and singleSelect, checking a node closes the screen with that node. With selectMode
 * alone, checked ids collect in selectedIds and are returned with matching store nodes when okView
 * is tapped. OrgTreeAdapter answers the tree view's callbacks through typed helpers, and its leaf
 * and expandable checks also fill storeMap with each store node the tree queries. SearchFilter
 * matches the loaded roots by name and pushes pruned copies into treeAdapter.
 */
package com.tormerex.cloud.module.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.module.organization.fragment.OrgPickerFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.tree.ExpandableTreeAdapter;
import com.tormerex.cloud.view.tree.ExpandableTreeView;
import com.tormerex.core.view.SearchView;
import com.tormerex.core.view.SearchView.OnSearchListener;
import com.tormerex.core.view.SearchView.SearchMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoresMainActivity extends BaseActivity implements OnClickListener {

	private SearchView searchView;
	private ExpandableTreeView expandableTreeView;
	private OrgTreeAdapter treeAdapter;
	private View checkLayout;
	private AppCompatCheckBox checkBox;
	private ArrayList<OrgNode> orgs = new ArrayList<>();
	private EmptyView emptyView;
	private TextView okView;
	private SearchFilter searchFilter;
	private View selectedLayout;
	private TextView selectInfoView;

	/**
	 * When false, node checks change nothing, yet okView still returns selectedIds.
	 */
	public boolean selectMode;
	/**
	 * Seeded from the "selectIds" extra, or empty when that extra is missing; edited in
	 * multi-select mode and returned under the same key.
	 */
	private ArrayList<String> selectedIds;
	public boolean singleSelect;
	/**
	 * Makes org-type nodes selectable and switches the title and search hint. It is read only in
	 * single-select mode, so it stays false otherwise.
	 */
	public boolean orgEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores_main_layout);

		selectMode = getIntent().getBooleanExtra("selectMode", false);
		selectedIds = getIntent().getStringArrayListExtra("selectIds");
		singleSelect = getIntent().getBooleanExtra("singleSelect", false);
		if (singleSelect) {
			orgEnable = getIntent().getBooleanExtra("orgEnable", false);
		}
		String title = getIntent().getStringExtra("title");
		if (selectedIds == null) {
			selectedIds = new ArrayList<>();
		}

		// A non-empty title extra wins; otherwise the text depends on orgEnable.
		getHeadBar().setTitleText(TextUtils.isEmpty(title) ? (orgEnable ? "选择组织和门店" : "选择门店") : title);

		searchView = (SearchView) findViewById(R.id.searchView);
		expandableTreeView = (ExpandableTreeView) findViewById(R.id.expandableTreeView);
		// The wrap value is 22 dp in pixels, so a density of 3.0 gives 66.
		expandableTreeView.setWrapValue((int) (App.getInstance().getScreenDensity() * 22.0f));
		// The filter keeps a reference to orgs, which stays empty until onSuccess adds the loaded
		// roots.
		searchFilter = new SearchFilter(orgs);

		searchView.setHint(orgEnable ? "搜索组织和门店" : "搜索门店");
		searchView.setSearchMode(SearchMode.TEXT_CHANGED);
		searchView.setOnSearchListener(new OnSearchListener() {
			@Override
			public void onSearch(String content) {
				// Filter.filter runs performFiltering on a worker thread and publishResults on the
				// main thread.
				searchFilter.filter(content);
			}
		});

		checkLayout = findViewById(R.id.checkLayout);
		checkLayout.setOnClickListener(this);
		checkBox = (AppCompatCheckBox) findViewById(R.id.checkView);
		okView = (TextView) findViewById(R.id.okView);
		okView.setOnClickListener(this);

		selectInfoView = (TextView) findViewById(R.id.selectInfoView);
		selectedLayout = findViewById(R.id.selectedLayout);
		selectedLayout.setVisibility(singleSelect ? View.GONE : View.VISIBLE);

		emptyView = (EmptyView) findViewById(R.id.emptyView);
		loadTree();
	}

	private void loadTree() {
		emptyView.setVisibility(View.GONE);

		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(mContext, "Foundation/GetTenantsTree", params, new ListResponseHandler<OrgNode>(OrgNode.class) {
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				super.handStart();
				// The progress dialog opened here is closed in handFinish.
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo errorInfo, String errorMsg) {
				super.onError(errorInfo, errorMsg);
				// Retryable errors offer a button that runs loadTree again; other errors show a
				// server error.
				if (errorInfo.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadTree();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(List<OrgNode> list) {
				// orgs keeps the roots for searching and for findStore, while the adapter gets the
				// response list itself.
				orgs.addAll(list);
				treeAdapter = new OrgTreeAdapter(mContext, list);
				expandableTreeView.setAdapter(treeAdapter);
				selectedLayout.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
				// The select-all row is hidden only when picking a single node.
				checkLayout.setVisibility(selectMode && singleSelect ? View.GONE : View.VISIBLE);
				searchView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == okView) {
			Intent it = new Intent();
			// selectedIds goes back unchanged, next to the store nodes found for it.
			it.putExtra("selectIds", selectedIds);

			ArrayList<OrgNode> stores = new ArrayList<>();
			// Stores are looked up in storeMap, then in the loaded tree for stores not cached
			// yet. The result list follows the order of selectedIds.
			for (String id : selectedIds) {
				OrgNode store = storeMap.get(id);
				if (store == null) {
					store = findStore(orgs, id);
				}
				if (store != null) {
					stores.add(store);
				}
			}
			it.putExtra("selectStores", stores);
			setResult(RESULT_OK, it);
			destroyCurrentActivity();
		} else if (v == checkLayout) {
			// Flips the select-all box and pushes the new state to the whole tree.
			boolean checked = !checkBox.isChecked();
			checkBox.setChecked(checked);
			expandableTreeView.setChecked(checked);
		}
	}

	/**
	 * Depth-first search that returns the first store node with the given id. A parent is tested
	 * before its children, and a non-store node with that id is passed over while its children are
	 * still searched.
	 */
	private OrgNode findStore(List<OrgNode> nodes, String id) {
		if (nodes == null) {
			return null;
		}
		for (OrgNode org : nodes) {
			if (org.Catgory == OrgPickerFragment.ORGTYPE_SHOP && TextUtils.equals(id, org.Id)) {
				return org;
			}
			OrgNode found = findStore(org.Children, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public class OrgTreeAdapter extends ExpandableTreeAdapter {

		int[] iconRes = { R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand };

		public OrgTreeAdapter(Context context, List<OrgNode> orgs) {
			// Checkboxes are requested only for multi-select picking.
			super(context, orgs, selectMode && !singleSelect);
		}

		public void bindNode(LinearLayout layout, OrgNode org, int index, int position, int total) {
			super.onBindItemLayout(layout, org, index, position, total);
			// Index 0 gets 20 raw pixels of top padding. The 15 below is scaled by density, so a
			// density of 2.0 gives a 30-pixel inset.
			layout.setPadding(0, index == 0 ? 20 : 0, 0, 0);
			layout.findViewById(R.id.lineLayout).setPadding((int) (15 * App.getInstance().getScreenDensity()), 0, 0, 0);

			TextView nameView = (TextView) layout.findViewById(R.id.nameView);
			Drawable drawable = null;
			// Catgory values 1..4 map onto the icon array
			if (org.Catgory > 0 && org.Catgory <= iconRes.length) {
				drawable = StoresMainActivity.this.getResources().getDrawable(iconRes[org.Catgory - 1]);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			// A null drawable clears the icon for Catgory values outside 1..4, so no earlier icon
			// remains on the row.
			nameView.setCompoundDrawables(drawable, null, null, null);
		}

		@Override
		public List getChildren(Object obj) {
			return getChildren((OrgNode) obj);
		}

		@Override
		public void setItemChecked(Object obj, boolean checked) {
			onNodeChecked((OrgNode) obj, checked);
		}

		@Override
		public void onBindItemLayout(LinearLayout layout, Object obj, int index, int position, int total) {
			bindNode(layout, (OrgNode) obj, index, position, total);
		}

		/**
		 * In single-select mode the screen ends with this node, whatever the checked flag or node
		 * type.
		 */
		public void onNodeChecked(OrgNode org, boolean checked) {
			if (selectMode) {
				if (singleSelect) {
					Intent it = new Intent();
					it.putExtra("selectId", org.Id);
					it.putExtra("selectStore", org);
					setResult(RESULT_OK, it);
					destroyCurrentActivity();
				} else {
					// Removing before adding keeps each id once and moves a re-checked id to the
					// end, so [a, b] with a checked again becomes [b, a].
					selectedIds.remove(org.Id);
					if (checked) {
						selectedIds.add(org.Id);
					}
					selectInfoView.setText("已选择" + selectedIds.size() + "个门店");
				}
			}
		}

		@Override
		public boolean isItemExpanded(Object obj, int position) {
			return canExpand((OrgNode) obj, position);
		}

		@Override
		public boolean isChecked(Object obj) {
			return isSelected((OrgNode) obj);
		}

		@Override
		public boolean isLeaf(Object obj) {
			return cacheIfStore((OrgNode) obj);
		}

		@Override
		public boolean isExpandable(Object obj) {
			return isSelectable((OrgNode) obj);
		}

		@Override
		public String getItemName(Object obj) {
			return buildTitle((OrgNode) obj);
		}

		public boolean canExpand(OrgNode org, int position) {
			// Only the node at position 0 reports as expanded.
			return position == 0;
		}

		public boolean isSelected(OrgNode org) {
			return selectedIds.contains(org.Id);
		}

		/**
		 * Store nodes are the leaves. The check also caches the node in storeMap, and an existing
		 * entry is kept, so the first node seen for an id stays even after a search shows a clone
		 * of it.
		 */
		public boolean cacheIfStore(OrgNode org) {
			if (org.Catgory == OrgPickerFragment.ORGTYPE_SHOP) {
				if (!storeMap.containsKey(org.Id)) {
					storeMap.put(org.Id, org);
				}
				return true;
			} else {
				return false;
			}
		}

		public boolean isSelectable(OrgNode org) {
			if (org.Catgory == OrgPickerFragment.ORGTYPE_SHOP) {
				if (!storeMap.containsKey(org.Id)) {
					storeMap.put(org.Id, org);
				}
				return true;
			} else {
				// A non-store node is selectable only when orgEnable is on and the node is an org
				// type.
				return orgEnable && org.Catgory == OrgPickerFragment.ORGTYPE_ORG;
			}
		}

		public String buildTitle(OrgNode org) {
			return org.Name + (TextUtils.isEmpty(org.Remark) ? "" : "(" + org.Remark + ")");
		}

		public List<OrgNode> getChildren(OrgNode org) {
			return org.Children;
		}

	}

	/**
	 * Filled only by cacheIfStore and isSelectable as the tree queries nodes, so stores in
	 * branches never queried are found through findStore instead.
	 */
	private Map<String, OrgNode> storeMap = new HashMap<>();

	/**
	 * Matches node names against the search text on Filter's worker thread.
	 */
	private class SearchFilter extends Filter {

		private List<OrgNode> orgs;

		public SearchFilter(List<OrgNode> orgs) {
			this.orgs = orgs;
		}

		@Override
		protected FilterResults performFiltering(CharSequence text) {
			FilterResults result = new FilterResults();
			// Empty text publishes the full tree, or null when nothing is loaded, which leaves the
			// tree as it is.
			if (TextUtils.isEmpty(text)) {
				synchronized (this) {
					if (orgs != null && !orgs.isEmpty()) {
						result.values = orgs;
					}
				}
			} else {
				synchronized (this) {
					List<OrgNode> filtered = filterNodes(orgs, text.toString());
					// filterNodes returns null when nothing matches, so an empty list is published
					// instead and the tree empties.
					result.values = filtered != null ? filtered : new ArrayList<OrgNode>();
				}
			}
			return result;
		};

		// Keeps matching nodes whole and non-matching nodes only as parents of matching descendants.
		private List<OrgNode> filterNodes(List<OrgNode> nodes, String key) {
			List<OrgNode> result = null;
			if (nodes != null && nodes.size() > 0) {
				for (OrgNode org : nodes) {
					if (!TextUtils.isEmpty(org.Name) && org.Name.contains(key)) {
						if (result == null) {
							result = new ArrayList<>();
						}
						// A matching node is added as org.clone() without looking at its children.
						result.add(org.clone());
					} else {
						List<OrgNode> children = filterNodes(org.Children, key);
						if (children != null) {
							if (result == null) {
								result = new ArrayList<>();
							}
							// With key "shop", a root "North" holding "East shop" and "Office"
							// yields a copy of North whose Children hold only the East shop copy.
							OrgNode temp = org.cloneNoChildren();
							temp.Children = children;
							result.add(temp);
						}
					}
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence text, FilterResults results) {
			List<OrgNode> list = (List<OrgNode>) results.values;
			// A null result leaves the tree showing its previous data. A search with no matches
			// gives an empty list. treeAdapter exists by then because the search view is shown only
			// after a successful load.
			if (list != null) {
				treeAdapter.setData(list);
			}
		}

	}

}

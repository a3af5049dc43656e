/*
 * Shows an inspection problem-focus tree for one user and tenant. loadFocusData sends the date
 * range and the brand and inspection filters to the server, and each successful reply becomes the
 * source of a new FocusFilter. That filter prunes the tree against the search text on a worker
 * thread, sets the per-level indent, and publishes the pruned roots into displayNodes, which
 * FocusTreeAdapter reads to draw each node with its templates in a nested grid. A hidden child
 * filter fragment edits brands and inspections; confirming copies the choices into brandIds and
 * inspectIds and reloads, while cancelling leaves them as they were.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.InspectionStoreFocusNode;
import com.tormerex.cloud.bean.inspection.InspectionStoreResult;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.InspectionStoreQuestionDetailActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.view.EditText;

import java.util.ArrayList;
import java.util.List;

public class StoreProblemFocusFragment extends BaseFragment implements View.OnClickListener, StoreProblemFocusFilterFragment.FilterCallback {
	
	private EmptyView emptyView;
	private TreeView treeView;
	private EditText searchView;
	private RefreshViewContainer refreshContainer;
	private FocusTreeAdapter treeAdapter;
	/**
	 * Root nodes from the last successful load, used as the filter's source; displayed nodes can
	 * be these same objects, so Show toggles and the Templates fix-up in computeMaxDepth land on
	 * them.
	 */
	private List<InspectionStoreFocusNode> focusNodes;
	/**
	 * Roots currently drawn; publishResults replaces its contents in place, so FocusTreeAdapter
	 * keeps reading the same list object.
	 */
	private List<InspectionStoreFocusNode> displayNodes = new ArrayList<>();
	private FocusFilter focusFilter;
	/**
	 * Pixel width of one indent level, recomputed on every filter run from the deepest visible
	 * node and multiplied by a node's level when it is bound.
	 */
	private int indentWidth;
	
	private String targetUserId;	//人员id
	private String targetTenantId;	//租户id
	
	private String startDate;
	private String endDate;
	private ArrayList<String> brandIds;
	private ArrayList<String> inspectIds;
	
	private View rootView;
	private View toolLayout;
	private View searchTabView;
	private View filterTabView;
	private View searchLayout;
	private View cancelSearchView;
	private View cancelFilterView;
	private TextView filterTextView;
	
	private StoreProblemFocusFilterFragment filterFragment;
	
	/**
	 * Returns the deepest level under node, counting node itself as depth; a root at 0 with a
	 * child that has its own child returns 2, and a null node returns depth unchanged. Every
	 * visited node with null Templates gets an empty list, so binding can later hand that list to
	 * a grid adapter.
	 */
	private int computeMaxDepth(InspectionStoreFocusNode node,int depth) {
		if (node != null) {
			if (node.Children != null) {
				int max = depth;
				for (int i = 0; i < node.Children.size(); i++) {
					max = Math.max(max, computeMaxDepth(node.Children.get(i), depth + 1));
				}
				depth = max;
			}
			//保证Templates不为null（即使没有模板）
			if (node.Templates == null) {
				node.Templates = new ArrayList<>();
			}
		}
		return depth;
	}
	
	/**
	 * Returns a pruned copy of node for a search, or null when neither its name, any template name
	 * nor any descendant contains the text. A non-matching node's copy is made on the first hit
	 * and holds only matching templates and pruned matching children. Matching uses
	 * String.contains, so case must agree.
	 */
	private InspectionStoreFocusNode filterNode(InspectionStoreFocusNode node, CharSequence constraint) {
		InspectionStoreFocusNode result = null;
		if (TextUtils.isEmpty(constraint) || node.Name.contains(constraint)) {	//搜索内容为空，或者在当前节点找到了将搜索内容，则直接返回当前节点（完整的子节点）及子节点完整模板
			// A matching node keeps everything under it: searching a region whose name contains
			// the text returns it with all its stores, even ones that do not match.
			result = node.clone();
			if (node.Templates != null) result.Templates.addAll(node.Templates);
			if (node.Children != null) result.Children.addAll(node.Children);
		}else {	//否者包含搜索内容的模板以及子节点
			if (node.Templates != null && node.Templates.size() > 0) {
				for (InspectionStoreResult template : node.Templates) {
					if (template.Name.contains(constraint)) {
						if (result == null) result = node.clone();
						result.Templates.add(template);
					}
				}
			}
			if (node.Children != null && node.Children.size() > 0) {
				for (InspectionStoreFocusNode chlid : node.Children) {
					// Recursion prunes each child the same way, so a deep match pulls in every
					// ancestor copy up to the root.
					InspectionStoreFocusNode filterNode = filterNode(chlid, constraint);
					if (filterNode != null) {
						if (result == null) result = node.clone();
						result.Children.add(filterNode);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Android Filter: performFiltering runs on a worker thread and publishResults on the UI
	 * thread.
	 */
	private class FocusFilter extends Filter {
		
		public FocusFilter(List<InspectionStoreFocusNode> objects) {
			sourceNodes = objects;
		}

		private List<InspectionStoreFocusNode> sourceNodes;
		private List<InspectionStoreFocusNode> resultNodes = new ArrayList<>();

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A new resultNodes list is built on each run and handed out as results.values;
			// publishResults copies it into displayNodes while a later run builds another list.
			synchronized (this) {
				resultNodes = new ArrayList<>();
				if (sourceNodes != null && !sourceNodes.isEmpty()) {
					// An empty search passes the original roots through instead of copies.
					if (TextUtils.isEmpty(constraint)) {
						for (InspectionStoreFocusNode node : sourceNodes) {
							resultNodes.add(node);
						}
					}else {
						for (InspectionStoreFocusNode node : sourceNodes) {
							InspectionStoreFocusNode filteredNode = filterNode(node, constraint);
							if (filteredNode != null) {
								resultNodes.add(filteredNode);
							}
						}
					}
				}
				
				// Deepest depth plus one gives the number of levels; depth 3 gives 4, which is at
				// most 10, so each level is 10dp.
				int max = 0;
				for (InspectionStoreFocusNode node : resultNodes) {
					max = Math.max(computeMaxDepth(node, 0), max);
				}
				max++;
				// Past ten levels the unit shrinks to keep the total near 100dp: depth 14 gives 15
				// levels and 100/15 = 6dp by integer division. This field is written here on the
				// worker thread and read by updateNodeView on the UI thread.
				indentWidth = max > 10 ? DensityUtil.dpToPx(baseActivity, 100/max) : DensityUtil.dpToPx(baseActivity, 10.0F);
				
				results.values = resultNodes;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			List<InspectionStoreFocusNode> resultNodes = (List<InspectionStoreFocusNode>) results.values;
			// The tree is notified before the empty state is chosen; an empty result with no
			// search shows the empty-result view, and with a search it shows the search-empty
			// view.
			displayNodes.clear();
			if (resultNodes != null) {
				displayNodes.addAll(resultNodes);
			}
			
			if (treeAdapter != null) {
				treeAdapter.notifyDataSetChanged();
			}
			if (displayNodes.size() == 0) {
				if (TextUtils.isEmpty(constraint)) {
					emptyView.showEmptyResult();
				}else {
					emptyView.showSearchEmpty();
				}
				emptyView.setVisibility(View.VISIBLE);
			}else {
				emptyView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Grid adapter for one node's templates: each cell shows a name, a frequency badge, a Type 1
	 * marker, and the rate and count; tapping the right area opens that template's question detail
	 * for the fragment's current date range.
	 */
	class ProblemAdapter extends BaseListAdapter {
		
		/**
		 * Shadows the fragment's field of the same name; FocusTreeAdapter sets it to the owning
		 * node's Id on each bind, and the detail screen receives this value.
		 */
		private String targetTenantId;

		public ProblemAdapter(Context mContext, List<InspectionStoreResult> mDatas) {
			super(mContext, mDatas, R.layout.inspection_item_store_focus_inspection);
		}
		
		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindItem(holder, (InspectionStoreResult)item, position);
		}
		
		public void bindItem(ViewHolder holder, final InspectionStoreResult item, int position) {
			holder.setText2(R.id.nameView, item.Name);
			TextView typeView1 = (TextView) holder.findView(R.id.typeView1);
			TextView typeView2 = (TextView) holder.findView(R.id.typeView2);
			TextView infoView = (TextView) holder.findView(R.id.infoView);
			View rightLayout = holder.findView(R.id.rightLayout);
			
			// Frequency 1 gets the green day label; any other value gets the yellow month label.
			typeView1.setText(item.Frequency == 1 ? "日" : "月");
			typeView1.setBackgroundResource(item.Frequency == 1 ? R.drawable.theme_corner_2_green : R.drawable.theme_corner_2_yellow);
			typeView2.setVisibility(item.Type == 1 ? View.VISIBLE : View.GONE);
			
			infoView.setText("扣分率" + item.LoseRate + "%\n\n共巡检" + item.UseCount + "次");
			rightLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseActivity, InspectionStoreQuestionDetailActivity.class);
					intent.putExtra("itemId", item.Id);
					intent.putExtra("inspectionName", item.Name);
					intent.putExtra("startDate", startDate);
					intent.putExtra("endDate", endDate);
					intent.putExtra("targetTenantId", targetTenantId);
					jumpToActivity(intent, CustomTheme.PURPLE);
				}
			});
		}
		
		public void setTargetTenantId(String targetTenantId) {
			this.targetTenantId = targetTenantId;
		}
		
	}
	
	/**
	 * Exposes displayNodes as the tree roots and binds every node with one layout.
	 */
	private class FocusTreeAdapter extends TreeAdapter {

		@Override
		public TreeNode getRootNode(int position) {
			return displayNodes.get(position);
		}

		@Override
		public int getRootNodeCount() {
			return displayNodes.size();
		}

		@Override
		public int getNodeLayout(int viewType) {
			return R.layout.inspection_item_store_focus_org;
		}
		
		/**
		 * Indexed by Catgory - 1, so only Catgory 1 to 4 get an icon.
		 */
		int[] nodeIcons = {R.drawable.ic_node_org,R.drawable.ic_node_store,R.drawable.ic_node_department,R.drawable.ic_node_brand};

		@Override
		public void updateNodeView(TreeNodeView nodeView, View view, TreeNode node, int lastLevelIndex, int index, int count) {
			// Only node type 0 is bound here.
			if (node.getNodeType() == 0) {
				final InspectionStoreFocusNode item = (InspectionStoreFocusNode) node.getNodeData();
				
				View wrapView = view.findViewById(R.id.wrapView);
				View iconView = view.findViewById(R.id.iconView);	//图标
				TextView nameView = (TextView) view.findViewById(R.id.nameView);	//名字
				TextView infoView =(TextView) view.findViewById(R.id.infoView);	//右侧区域
				View rightLayout = view.findViewById(R.id.rightLayout);
				final ImageView arrowView = (ImageView) view.findViewById(R.id.arrowView);	//箭头
				final GridView gridView = (GridView) view.findViewById(R.id.gridView);	//可变gridview
				
				// Indent grows with level: at level 3 with a 10dp unit the spacer is 30dp. Setting
				// the params again makes the new width take effect.
				wrapView.getLayoutParams().width = indentWidth * lastLevelIndex;
				wrapView.setLayoutParams(wrapView.getLayoutParams());
				
				final ImageView expandView = (ImageView) view.findViewById(R.id.expandView);	//展开控件
				expandView.setVisibility(node.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);	//如果没有子节点，隐藏展开控件
				expandView.setImageResource(nodeView.isExpanded()?R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
				
				if (item.Catgory >0 && item.Catgory <=4) {
					iconView.setBackgroundResource(nodeIcons[item.Catgory - 1]);
				}else {
					iconView.setBackgroundDrawable(null);
				}
				nameView.setText(item.Name);
				// Catgory 2 shows the node's own rate and inspection count; every other category
				// shows the total rate beside the self-check rate.
				if (item.Catgory == 2) {
					infoView.setText("扣分率"+ item.LoseRate + "%\n\n" + "共巡检" + item.UseCount + "次");
				}else {
					infoView.setText("连锁巡店扣分率"+ item.TotalLoseRate + "%\n\n" + "自检扣分率" + item.LoseRate +"%");
				}
				
				//设置巡检记录
				arrowView.setSelected(item.Show);
				gridView.setLayout(1, 0, 0, 0);
				gridView.setVisibility(item.Show?View.VISIBLE:View.GONE);
				
				// The grid adapter stays on the view, so a recycled row swaps in this node's
				// templates instead of building a new adapter.
				ProblemAdapter adapter = (ProblemAdapter) gridView.getAdapter();
				if (adapter == null) {
					adapter = new ProblemAdapter(baseActivity, item.Templates);
					gridView.setAdapter(adapter);
				}else {
					adapter.refreshData(item.Templates);
				}
				// Each template's detail request carries the owning node's Id as its tenant id.
				adapter.setTargetTenantId(item.Id);
			
				//展开控件的切换监听事件
				nodeView.setExpandListener(new TreeNodeView.OnExpandChangeListener() {
					
					@Override
					public void onExpandChanged(TreeNodeView nodeView, boolean isExpand) {
						expandView.setImageResource(isExpand?R.drawable.inspection_ic_minus : R.drawable.inspection_ic_plus);
					}
				});
				
				//右侧区域显示隐藏
				rightLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Show lives on the node, so an opened grid stays open after rebinding and
						// scrolling.
						item.Show = !item.Show;
						arrowView.setSelected(item.Show);
						gridView.setVisibility(item.Show?View.VISIBLE:View.GONE);
					}
				});
			} 
			
		}
		
	}
	
	/**
	 * Sends the current filter state. Once onCreateView has run, both id lists are non-null, so
	 * they are always sent as JSON arrays, empty when nothing is selected. handStart and
	 * handFinish wrap the request in a progress dialog and end the pull-to-refresh.
	 */
	public void loadFocusData() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetUserId", targetUserId);
		params.put("targetTenantId", targetTenantId);
		params.put("qsc", 1);
		params.put("BeginTime", startDate);
		params.put("EndTime", endDate);
		if (inspectIds != null) {
			params.put("inspectIds", JsonUtils.toJson(inspectIds));
		}
		if (brandIds != null) {
			params.put("brandIds", JsonUtils.toJson(brandIds));
		}
		
		HttpUtil.request(baseActivity, "Inspection/GetProblemsFocusByTenant", params, new ListResponseHandler<InspectionStoreFocusNode>(InspectionStoreFocusNode.class, false,false) {

			@Override
			protected void handFinish() {
				closeMyDialog();
				refreshContainer.refreshComplete();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String errorMsg) {
				super.onError(error, errorMsg);
				refreshContainer.refreshComplete();
				// Retryable errors get a retry button that hides the empty view and reloads;
				// others show the server-error view. The search box and tree are hidden in both
				// cases.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadFocusData();
						}
					});
				}else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
				searchView.setVisibility(View.GONE);
				treeView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(List<InspectionStoreFocusNode> t) {
				focusNodes = t;
				searchView.setVisibility(View.VISIBLE);
				// A new filter wraps each reply, so later searches run against it; applying the
				// current search text right away means a reload keeps the user's search.
				focusFilter = new FocusFilter(focusNodes);
				if (focusNodes.size() > 0) {
					// The tree adapter is created once and then reused; the filter fills
					// displayNodes and notifies it.
					if (treeAdapter == null) {
						treeAdapter = new FocusTreeAdapter();
						treeView.setAdapter(treeAdapter);
					}
					emptyView.setVisibility(View.GONE);
					treeView.setVisibility(View.VISIBLE);
					focusFilter.filter(searchView.getText().toString().trim());
				}else {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.showEmptyResult();
					treeView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogManager.debug("StoreProblemFocusFragment onCreateView");
		
		rootView = inflater.inflate(R.layout.inspection_fragment_inspection_store_or_inspection_layout, null);
		// Reads userId, storeId, the dates, brands, inspections and autoLoad from the arguments;
		// missing id lists become empty so later size(), clear() and addAll() calls work.
		targetUserId = getArguments().getString("userId");
		targetTenantId = getArguments().getString("storeId");
		
		startDate = getArguments().getString("startDate");
		endDate = getArguments().getString("endDate");
		brandIds = getArguments().getStringArrayList("brands");
		inspectIds = getArguments().getStringArrayList("inspections");
		if (brandIds == null) brandIds = new ArrayList<>();
		if (inspectIds == null) inspectIds = new ArrayList<>();
		
		emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
		treeView = (TreeView) rootView.findViewById(R.id.treeView);
		searchView = (EditText) rootView.findViewById(R.id.searchView);
		searchView.setHint("搜索");
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-filters the loaded data locally with no request; before the first
				// successful load focusFilter is null and typing changes nothing.
				if (focusFilter != null) {
					focusFilter.filter(s.toString().trim());
				}
			}
		});
		refreshContainer = (RefreshViewContainer) rootView.findViewById(R.id.refreshLayout);
		refreshContainer.setMode(RefreshMode.TOP);
		refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadFocusData();
			}
		});
		
		toolLayout = rootView.findViewById(R.id.toolLayout);
		searchTabView = rootView.findViewById(R.id.searchTabView);
		filterTabView = rootView.findViewById(R.id.filterTabView);
		searchLayout = rootView.findViewById(R.id.searchLayout);
		cancelSearchView = rootView.findViewById(R.id.cancelSearchView);
		cancelFilterView = rootView.findViewById(R.id.cancelFilterView);
		filterTextView = (TextView) rootView.findViewById(R.id.filterTextView);

		cancelFilterView.setOnClickListener(this);
		searchTabView.setOnClickListener(this);
		filterTabView.setOnClickListener(this);
		cancelSearchView.setOnClickListener(this);
		
		filterFragment = (StoreProblemFocusFilterFragment) getChildFragmentManager().findFragmentById(R.id.filterFragment);
		filterFragment.setFilterListener(this);
		// The filter fragment gets copies, so its edits leave brandIds and inspectIds alone until
		// onConfirm.
		filterFragment.loadFilters(new ArrayList<>(brandIds), new ArrayList<>(inspectIds));
		// Starts hidden; the filter tab shows it.
		getChildFragmentManager().beginTransaction().hide(filterFragment).commit();
		
		if (getArguments().getBoolean("autoLoad")) {
			loadFocusData();
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v == filterTabView) {
			getChildFragmentManager().beginTransaction().show(filterFragment).commit();
			// While the filter panel is open the head bar's left and second right buttons are
			// disabled, so the panel closes through cancel or confirm.
			baseActivity.getHeadBar().setLeftEnable(false);
			baseActivity.getHeadBar().setRight2Enable(false);
			searchTabView.setVisibility(View.GONE);
			cancelFilterView.setVisibility(View.VISIBLE);
			// Highlights the filter label when the panel holds any pending selection.
			filterTextView.setSelected(filterFragment.getSelectedBrandIds().size() + filterFragment.getSelectedInspectionIds().size() > 0);
		}else if (v == searchTabView) {
			searchLayout.setVisibility(View.VISIBLE);
			toolLayout.setVisibility(View.GONE);
		}else if (v == cancelSearchView) {
			toolLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			// Clearing the text fires the watcher, which restores the unfiltered tree.
			searchView.setText("");
		}else if (v == cancelFilterView) {
			getChildFragmentManager().beginTransaction().hide(filterFragment).commit();
			baseActivity.getHeadBar().setLeftEnable(true);
			baseActivity.getHeadBar().setRight2Enable(true);
			searchTabView.setVisibility(View.VISIBLE);
			cancelFilterView.setVisibility(View.GONE);
			LogManager.debug("------------"+brandIds.size()+"  "+inspectIds.size());
			// On cancel the label reflects the applied selection, not the panel's unconfirmed one.
			filterTextView.setSelected(brandIds.size() + inspectIds.size() > 0);
		}
	}

	@Override
	public void onConfirm(String beginTime, String endTime, ArrayList<String> selectedBrandIds, ArrayList<String> selectedInspectionIds) {
		getChildFragmentManager().beginTransaction().hide(filterFragment).commit();
		baseActivity.getHeadBar().setLeftEnable(true);
		baseActivity.getHeadBar().setRight2Enable(true);
		searchTabView.setVisibility(View.VISIBLE);
		cancelFilterView.setVisibility(View.GONE);
		filterTextView.setSelected(selectedBrandIds.size() + selectedInspectionIds.size() > 0);
		
		startDate = beginTime;
		endDate = endTime;
		brandIds.clear();
		inspectIds.clear();
		brandIds.addAll(selectedBrandIds);
		inspectIds.addAll(selectedInspectionIds);
		loadFocusData();
	}

	@Override
	public void onSelectionChanged(ArrayList<String> selectedBrandIds, ArrayList<String> selectedInspectionIds) {
		// Keeps the label highlight in step while the user edits the panel, before anything is
		// applied.
		filterTextView.setSelected(selectedBrandIds.size() + selectedInspectionIds.size() > 0);
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * Returns the live list, which onConfirm changes in place.
	 */
	public ArrayList<String> getInspectIds() {
		return inspectIds;
	}

	public ArrayList<String> getBrandIds() {
		return brandIds;
	}

}

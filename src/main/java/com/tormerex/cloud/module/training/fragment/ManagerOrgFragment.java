/*
 * Shows a manager's organization statistics as a tree for one focus range, and tells a host when a
 * count in the tree is clicked. onCreateView reads focusRange, type and projectType from the
 * arguments, connects the adapter to the shared orgs list and starts a refresh whose listener
 * calls loadOrgTree. loadOrgTree posts the range and type to TrainingTask/GetManagerTreeStatistics
 * and either replaces orgs with the single returned root node or shows an empty or error state.
 * Clicking a count passes a copy of the range, narrowed to that node, to the
 * OnOrgSelectedListener.
 */
package com.tormerex.cloud.module.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.TrainingOrg;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.training.adapter.OrgListAdapter;
import com.tormerex.cloud.module.training.adapter.OrgListAdapter.OnOrgClickListener;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.view.RefreshViewContainer;
import com.tormerex.cloud.view.tree.TreeView;

import java.util.ArrayList;

public class ManagerOrgFragment extends BaseFragment {

	private TreeView treeView;
	private OrgListAdapter adapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and
	 * notifyDataSetChanged follows each change.
	 */
	private ArrayList<TrainingOrg> orgs = new ArrayList<TrainingOrg>();
	private EmptyView emptyView;
	private RefreshViewContainer refreshContainer;
	private FocusRange focusRange;
	private OnOrgSelectedListener listener;
	private int type;

	/**
	 * Hides the empty view first so an earlier empty or error message does not cover the new
	 * result.
	 */
	private void loadOrgTree(){
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("nodeId", focusRange.nodeId);
		params.put("beginTime", focusRange.startDate);
		params.put("endTime", focusRange.endDate);
		params.put("brandId", focusRange.brandId);
		params.put("type", type);
		// The response is parsed into one TrainingOrg, which onSuccess hands to showOrg.
		HttpUtil.request(baseActivity, "TrainingTask/GetManagerTreeStatistics", params, new ObjectResponseHandler(TrainingOrg.class, false, false) {
			public void showOrg(TrainingOrg org) {
				orgs.clear();
				// A null result leaves zero items, which triggers the empty-result message below.
				if(org != null){
					orgs.add(org);
				}
				adapter.notifyDataSetChanged();
				if(orgs.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
					emptyView.showEmptyResult();
				}
				// refreshComplete is called on both success and error so the refresh indicator
				// stops either way.
				refreshContainer.refreshComplete();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors get a retry action that calls loadOrgTree directly; other
				// errors show a server error with no retry.
				if(error.isRetryable()){
					emptyView.showNetError(true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadOrgTree();
						}
					});
				}else{
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
				refreshContainer.refreshComplete();
				// Clearing on error drops any tree left from an earlier load.
				orgs.clear();
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onSuccess(Object data) {
				showOrg((TrainingOrg) data);
			}
		});
	}
	public void refresh() {
		// Nothing here calls loadOrgTree directly, so loading relies on startRefresh invoking the
		// registered refresh listener.
		refreshContainer.startRefresh(true);
	}
	public void setOnOrgSelectedListener(OnOrgSelectedListener listener) {
		this.listener = listener;
	}
	public ArrayList<TrainingOrg> getOrgs() {
		return orgs;
	}
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.training_fragment_manager_project_orgs_layout, container, false);
		// The fragment must be created with arguments holding a serializable focusRange; type and
		// projectType default to 0.
		this.focusRange = (FocusRange) getArguments().getSerializable("focusRange");
		this.type = getArguments().getInt("type", 0);
		int projectType = getArguments().getInt("projectType", 0);
		treeView = (TreeView) view.findViewById(R.id.treeView);
		emptyView = (EmptyView) view.findViewById(R.id.emptyView);
		refreshContainer = (RefreshViewContainer) view.findViewById(R.id.refreshLayout);
		refreshContainer.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadOrgTree();
			}
		});
		adapter = new OrgListAdapter(baseActivity, orgs, new OnOrgClickListener() {
			@Override
			public void onCountClick(TrainingOrg org) {
				// Clicks do nothing until a listener has been set.
				if(listener != null){
					// Only the copy's nodeId is changed, so the listener gets a range for the
					// clicked node while this fragment keeps its own for reloads.
					FocusRange clone = focusRange.clone();
					clone.nodeId = org.Id;
					listener.onOrgSelected(ManagerOrgFragment.this, clone);
				}
			}
		}, projectType);
		treeView.setAdapter(adapter);
		refreshContainer.startRefresh(true);
		return view;
	}

	public interface OnOrgSelectedListener{
		void onOrgSelected(ManagerOrgFragment target, FocusRange range);
	}
}

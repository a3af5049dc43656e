/*
 * Feeds a tree view of training organisations. Each row shows an indented name with a category
 * icon, a follow marker, an expand arrow and a task count. Root nodes start expanded and deeper
 * ones collapsed. Tapping the count hands the row's organisation to the OnOrgClickListener, and
 * the expand listener keeps the arrow and separator line in step with the node's expanded state.
 */
package com.tormerex.cloud.module.training.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.training.TrainingOrg;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;

import java.util.List;

public class OrgListAdapter extends TreeAdapter {

	/**
	 * Indexed by Catgory minus one, so categories 1 to 4 map to these four icons in order.
	 */
	private int[] nodeIcons = new int[] { R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand };

	private Context context;

	private List<TrainingOrg> orgs;

	private OnOrgClickListener listener;

	/**
	 * With mode 2 the row shows the bare count; any other value prefixes it with "培训任务".
	 */
	private int mode;

	public OrgListAdapter(Context context, List<TrainingOrg> orgs, OnOrgClickListener listener, int mode) {
		this.context = context;
		this.orgs = orgs;
		this.listener = listener;
		this.mode = mode;
	}

	@Override
	public int getNodeLayout(int depth) {
		return R.layout.training_item_manager_project_org_layout;
	}

	@Override
	public TreeNode getRootNode(int index) {
		return orgs.get(index);
	}

	@Override
	public int getRootNodeCount() {
		return orgs.size();
	}

	@Override
	public boolean isExpanded(TreeNode node, int depth, int index) {
		return depth == 0 ? true : false;
	}

	@Override
	public void updateNodeView(final TreeNodeView nodeView, View convertView, TreeNode node, int depth, int index, int childCount) {

		View wrapView = convertView.findViewById(R.id.wrapView);
		// The indent grows by 10dp per level, so depth 2 gives a 20dp spacer and roots get none.
		wrapView.getLayoutParams().width = depth * DensityUtil.dp2px(context, 10);
		wrapView.setLayoutParams(wrapView.getLayoutParams());
		final ImageView expandView = (ImageView) convertView.findViewById(R.id.expandView);
		expandView.setVisibility(node.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		expandView.setSelected(nodeView.isExpanded());
		// Node data must be a TrainingOrg, or the cast fails.
		final TrainingOrg nodeData = (TrainingOrg) node.getNodeData();
		convertView.findViewById(R.id.followView).setVisibility(nodeData.Follow ? View.VISIBLE : View.GONE);
		TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
		Drawable icon = null;
		// Categories outside 1 to 4 leave icon null, which clears any icon left on a recycled row.
		if (nodeData.Catgory > 0 && nodeData.Catgory <= 4) {
			icon = context.getResources().getDrawable(nodeIcons[nodeData.Catgory - 1]);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		}
		nameView.setCompoundDrawables(icon, null, null, null);
		nameView.setText(nodeData.Name);
		TextView countView = (TextView) convertView.findViewById(R.id.countView);
		countView.setText(mode == 2 ? String.valueOf(nodeData.Count) : "培训任务" + nodeData.Count);
		final View lineView = convertView.findViewById(R.id.lineView);
		// The separator under a row is hidden while the node is expanded.
		lineView.setVisibility(nodeView.isExpanded() ? View.INVISIBLE : View.VISIBLE);

		countView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCountClick(nodeData);
			}
		});

		nodeView.setExpandListener(new TreeNodeView.OnExpandChangeListener() {
			@Override
			public void onExpandChanged(TreeNodeView node, boolean expand) {
				lineView.setVisibility(expand ? View.GONE : View.VISIBLE);
				expandView.setSelected(expand);
			}
		});
	}

	public interface OnOrgClickListener {
		void onCountClick(TrainingOrg org);
	}

}

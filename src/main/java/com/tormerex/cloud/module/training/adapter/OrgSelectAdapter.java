/*
 * Feeds a tree view of training organisations from which a single one is picked, identified by
 * selectedId. Each bind draws the row like the listing tree, sets its checkbox from selectedId and
 * tracks the one visible checked checkbox in selectedBox. A row tap can then uncheck the old box
 * and check the new one without rebinding the tree. Selecting a different organisation reports its
 * Id to OnOrgSelectedListener, while setSelectedId instead rebinds every row.
 */
package com.tormerex.cloud.module.training.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.training.TrainingOrg;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;

import java.util.ArrayList;
import java.util.List;

//机构选择适配器
public class OrgSelectAdapter extends TreeAdapter {

	private int[] nodeIcons = new int[] { R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand };

	private Context context;

	private List<TrainingOrg> orgs;
	private String selectedId;
	private OnOrgSelectedListener listener;
	/**
	 * Cleared when its recycled view is rebound to an unselected node, so it may be null while a
	 * selection exists.
	 */
	private CheckBox selectedBox;

	/**
	 * Wraps a single root organisation in a new list, so the tree has exactly one root.
	 */
	public OrgSelectAdapter(Context context, TrainingOrg org, String orgId, OnOrgSelectedListener listener) {
		this.context = context;
		this.orgs = new ArrayList<>();
		orgs.add(org);
		this.selectedId = orgId;
		this.listener = listener;
	}

	/**
	 * Uses the given list directly as the roots.
	 */
	public OrgSelectAdapter(Context context, List<TrainingOrg> orgs, String orgId, OnOrgSelectedListener listener) {
		this.context = context;
		this.orgs = orgs;
		this.selectedId = orgId;
		this.listener = listener;
	}

	public String getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}

	@Override
	public int getNodeLayout(int depth) {
		return R.layout.training_item_manager_project_org_check_layout;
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
		wrapView.getLayoutParams().width = depth * DensityUtil.dp2px(context, 10);
		wrapView.setLayoutParams(wrapView.getLayoutParams());

		final ImageView expandView = (ImageView) convertView.findViewById(R.id.expandView);
		expandView.setVisibility(node.getChildNodeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		expandView.setSelected(nodeView.isExpanded());
		// Tapping the arrow toggles expansion, separately from the row tap that selects.
		expandView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nodeView.setExpanded(!nodeView.isExpanded());
			}
		});
		final TrainingOrg nodeData = (TrainingOrg) node.getNodeData();
		convertView.findViewById(R.id.followView).setVisibility(nodeData.Follow ? View.VISIBLE : View.GONE);
		TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
		Drawable icon = null;
		if (nodeData.Catgory > 0 && nodeData.Catgory <= 4) {
			icon = context.getResources().getDrawable(nodeIcons[nodeData.Catgory - 1]);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		}
		nameView.setCompoundDrawables(icon, null, null, null);
		nameView.setText(nodeData.Name);

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkView);
		checkBox.setChecked(TextUtils.equals(selectedId, nodeData.Id));

		View lineView = convertView.findViewById(R.id.lineView);
		// The separator is hidden under the last child; for example, with childCount 3 that is
		// index 2.
		lineView.setVisibility(index == childCount - 1 ? View.INVISIBLE : View.VISIBLE);

		// An empty selectedId unchecks every row, even a node whose Id is also empty or null,
		// which TextUtils.equals would otherwise match.
		if (TextUtils.isEmpty(selectedId)) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(TextUtils.equals(selectedId, nodeData.Id));
		}
		// Checkboxes are recycled, so a box that now shows an unselected node must stop being the
		// tracked one, and a checked box becomes it.
		if (selectedBox == checkBox && !checkBox.isChecked()) {
			selectedBox = null;
		} else if (checkBox.isChecked()) {
			selectedBox = checkBox;
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the already selected row does nothing, so a selection cannot be cleared
				// by tapping it.
				if (!TextUtils.equals(selectedId, nodeData.Id)) {
					selectedId = nodeData.Id;
					if (selectedBox != null) {
						selectedBox.setChecked(false);
					}
					checkBox.setChecked(true);
					selectedBox = checkBox;
					if (listener != null) {
						listener.onSelected(selectedId);
					}
				}
			}
		});
		nodeView.setExpandListener(new TreeNodeView.OnExpandChangeListener() {
			@Override
			public void onExpandChanged(TreeNodeView node, boolean expand) {
				expandView.setSelected(expand);
			}
		});
	}

	public interface OnOrgSelectedListener {
		void onSelected(String orgId);
	}

}

/*
 * Lists one user's past applications for one approval template page by page, each row showing its
 * time, state and up to four fields, and opening the detail screen when tapped. The list base
 * class loads pages from "mApproval/GetApprovalHistory" with bottom-only refresh into rows of
 * ApprovalDetailBean. initRequestParams adds the template id, the target user and the CreateTime
 * of the last loaded item as a paging cursor. onCreate reads the template id and creator from the
 * intent before starting the first automatic refresh, since the request parameters depend on them.
 */
package com.tormerex.cloud.approval.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.bean.ApprovalDetailBean;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.config.ListRefreshConfig;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

/** 
 * 审批历史申请记录页面
 *
 */
public class ApprovalHistoryRecordActivity extends BaseListActivity{

	private String templateId;
	private String creatorId;
	private String creatorName;

	protected void renderItem(ViewHolder holder,final ApprovalDetailBean item, int position) {
		holder.setText(R.id.tv_time, DateUtils.format(item.CreateTime));
		TextView stateView = (TextView) holder.getView(R.id.tv_state);
		// State codes 1 to 4 map to waiting, approved, rejected and withdrawn, each with its own
		// text color; any other value leaves the view as it was.
		switch (item.State) {
		case 1:
			stateView.setText("等待审批");
			stateView.setTextColor(getResources().getColor(R.color.defaultYellow));
			break;
		case 2:
			stateView.setText("审批已通过");
			stateView.setTextColor(getResources().getColor(R.color.defaultGreen));
			break;
		case 3:
			stateView.setText("审批未通过");
			stateView.setTextColor(getResources().getColor(R.color.defaultRed));
			break;
		case 4:
			stateView.setText("审批已撤销");
			stateView.setTextColor(getResources().getColor(R.color.defaultTextColor));
			break;

		default:
			break;
		}
		LinearLayout llContent = (LinearLayout) holder.getView(R.id.ll_content);
		// Rows are reused, so field views from a previously bound application are removed before
		// new ones are added.
		llContent.removeAllViews();
		if(item.Items != null && item.Items.size() > 0){
			int count = 0;
			// count tracks only shown fields, so fields of type 9 are skipped without using a
			// slot: with types 9, 1, 9, 2, 3, 4, 5 the fields of types 1, 2, 3 and 4 are shown and
			// the loop stops.
			for(int i=0;i<item.Items.size() && count < 4;i++){
			    if(item.Items.get(i).Type!=9){
			        View view = LayoutInflater.from(mContext).inflate(R.layout.approval_item_approval_history_item, null);
	                TextView typeTv = (TextView)view.findViewById(R.id.tv_type);
	                TextView typeValueTv = (TextView)view.findViewById(R.id.tv_type_value);
	                
	                typeTv.setText(item.Items.get(i).Name+": ");
	                // A unit, when present, is appended directly to the value with no separator,
	                // such as "3" and "天" giving "3天".
	                if(!TextUtils.isEmpty(item.Items.get(i).Unit)){
	                    typeValueTv.setText(item.Items.get(i).Value + item.Items.get(i).Unit);
	                }else{
	                    typeValueTv.setText(item.Items.get(i).Value);
	                }
	                llContent.addView(view);
	                count++;
			    }
			}
		}
		
		// The whole row opens the detail screen for this application's Id.
		holder.getView(R.id.ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
				intent.putExtra("Id", item.Id);
				jumpToActivity(intent);
			}
		});
	}
	
	@Override
	protected void bindItemData(ViewHolder holder, Object obj,int position) {
		renderItem(holder, (ApprovalDetailBean) obj, position);
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		ListRefreshConfig config = new ListRefreshConfig(RefreshMode.BOTTOM, "mApproval/GetApprovalHistory", null, ApprovalDetailBean.class,R.layout.approval_activity_approval_history_record,R.id.refreshLayout,R.id.emptyView,R.layout.approval_item_approval_history_layout);
		return config;
	}

	@Override
	protected void initRequestParams(Map params) {
		super.initRequestParams(params);
		params.put("templateId", templateId);
		params.put("targetUserId", creatorId);
		// On the first load the list is empty and no DateTime is sent; later loads pass the last
		// item's CreateTime as the cursor for the next page.
		if(getList().size() > 0){
			params.put("DateTime", ((ApprovalDetailBean) getList().get(getList().size()-1)).CreateTime);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getResources().getColor(R.color.defaultYellow);
		getHeadBar().setTheme(CustomTheme.YELLOW);
		Intent intent = getIntent();
		templateId = intent.getStringExtra("TemplateId");
		creatorId = intent.getStringExtra("CreatorId");
		creatorName = intent.getStringExtra("CreatorName");
		getHeadBar().setTitleText(creatorName+"的历史申请");
		autoRefresh(true, true);
	}
}

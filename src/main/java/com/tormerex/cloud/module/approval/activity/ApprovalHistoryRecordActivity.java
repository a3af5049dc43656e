/*
 * Lists the requests one creator filed under one template, loaded in pages from
 * "mApproval/GetApprovalHistory". onCreate reads the template id, creator id and creator name from
 * the intent, sets the title and then starts the first refresh. Each row shows the time, a colored
 * state label and up to four fields that are not of type 9, and a tap opens
 * ApprovalDetailActivity. Each later page is requested by sending the CreateTime of the last
 * loaded item as DateTime.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.approval.ApprovalDetailBean;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

public class ApprovalHistoryRecordActivity extends RefreshListActivity {
	/**
	 * templateId and creatorId are set in onCreate before startRefreshing, and the request's
	 * initRequestParams reads them.
	 */
	private String templateId;
	private String creatorId;
	private String creatorName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("deprecation")
		int color = getResources().getColor(R.color.defaultYellow);
		getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
		Intent intent = getIntent();
		templateId = intent.getStringExtra("TemplateId");
		creatorId = intent.getStringExtra("CreatorId");
		creatorName = intent.getStringExtra("CreatorName");
		// Java string concatenation turns a missing CreatorName into the text "null" in the title.
		getHeadBar().setTitleText(creatorName + "的历史申请");
		// The refresh starts last, so the fields it needs are already set when the request builds
		// its parameters.
		startRefreshing();
	}
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	protected ListPage<ApprovalDetailBean> createRefreshHelper() {
		return new ListPage<ApprovalDetailBean>(this) {
			public RefreshListConfig buildRefreshConfig() {
				// Binds ApprovalDetailBean as the item class to the activity layout, its refresh
				// container and its empty view.
				return new RefreshListConfig(RefreshMode.BOTTOM, null, ApprovalDetailBean.class,
						R.layout.approval_activity_approval_history_record, R.id.refreshLayout, R.id.emptyView);
			}

			@Override
			public RefreshConfig initRefreshConfig() {
				return buildRefreshConfig();
			}

			@SuppressWarnings("deprecation")
			protected void fillItemView(ViewHolder holder, final ApprovalDetailBean bean, int position) {
				holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(bean.CreateTime));
				TextView tv_state = (TextView) holder.findView(R.id.tv_state);
				// States 1 to 4 each set a label and color; any other value leaves the text and
				// color unchanged.
				switch (bean.State) {
					case 1:
						tv_state.setText("等待审批");
						tv_state.setTextColor(getResources().getColor(R.color.defaultYellow));
						break;
					case 2:
						tv_state.setText("审批已通过");
						tv_state.setTextColor(getResources().getColor(R.color.defaultGreen));
						break;
					case 3:
						tv_state.setText("审批未通过");
						tv_state.setTextColor(getResources().getColor(R.color.defaultRed));
						break;
					case 4:
						tv_state.setText("审批已撤销");
						tv_state.setTextColor(getResources().getColor(R.color.defaultTextColor));
						break;
					default:
						break;
				}
				LinearLayout ll_content = (LinearLayout) holder.findView(R.id.ll_content);
				// The container is cleared first because a reused row view would otherwise pile up
				// fields from earlier binds.
				ll_content.removeAllViews();
				// count counts fields added, not list positions, and skipped type-9 fields do not
				// count. For types [9,1,2,9,3,4,5], fields 1, 2, 3 and 4 are added and the loop
				// breaks at 5.
				int count = 0;
				if (bean.Items != null && bean.Items.size() > 0) {
					for (int i = 0; i < bean.Items.size(); i++) {
						if (count < 4) {
							if(bean.Items.get(i).Type != 9){
								View itemView = LayoutInflater.from(mContext).inflate(R.layout.approval_item_approval_history_item, null);
								TextView tv_type = (TextView) itemView.findViewById(R.id.tv_type);
								TextView tv_type_value = (TextView) itemView.findViewById(R.id.tv_type_value);
								tv_type.setText(bean.Items.get(i).Name + ": ");
								// The unit is appended only when it is non-empty; for example,
								// Value "3" with Unit "天" shows "3天".
								tv_type_value.setText(!TextUtils.isEmpty(bean.Items.get(i).Unit) ? bean.Items.get(i).Value + bean.Items.get(i).Unit : bean.Items.get(i).Value);
								ll_content.addView(itemView);
								count++;
							}
						} else {
							break;
						}
					}
				}
				// The listener is reset on every bind, so it always opens the bean currently shown
				// in the row.
				holder.findView(R.id.ll).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ApprovalDetailActivity.class);
						intent.putExtra("Id", bean.Id);
						jumpToActivity(intent);
					}
				});
			}

			@Override
			protected void bindItemData(ViewHolder holder, ApprovalDetailBean item, int position) {
				fillItemView(holder, item, position);
			}

			@Override
			protected ViewTypeProvider<ApprovalDetailBean> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<ApprovalDetailBean>(R.layout.approval_item_approval_history_layout);
			}

			@Override
			protected PageRequest2<ApprovalDetailBean> initRefreshRequest() {
				return new ListRequest<ApprovalDetailBean>(this, "mApproval/GetApprovalHistory", ApprovalDetailBean.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("templateId", templateId);
						params.put("targetUserId", creatorId);
						// On the first load the list is empty and no DateTime is sent; once items
						// are loaded, the last one's CreateTime marks where the next page starts.
						if(getList().size()>0){
							params.put("DateTime", getList().get(getList().size()-1).CreateTime);
						}
					}
				};
			}
		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		// The ListPage built above serves as this activity's refresh proxy.
		return createRefreshHelper();
	}
}

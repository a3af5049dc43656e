package com.tormerex.cloud.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.bean.ApprovalListBean;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.manager.RedDotManager;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

public class MySendApprovalActivity extends BaseListActivity {
	
	private SearchView searchView;
	private TextView clearButton;
	private String keyword;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}

	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		return new ListRefreshConfig<>(RefreshMode.BOTH, "mApproval/GetApprovalList", null, ApprovalListBean.class, R.layout.approval_activity_my_send_approval, R.id.refreshLayout, R.id.viewStub, R.layout.approval_item_approval_mysend_item);
	}

	@Override
	protected void initRequestParams(Map params) {
		super.initRequestParams(params);
		params.put("type", "3");
		if(!TextUtils.isEmpty(keyword))
			params.put("keywords", keyword);
	}

	protected void fillItemView(ViewHolder holder, final ApprovalListBean bean, int position) {
		RelativeLayout ll = (RelativeLayout) holder.getView(R.id.ll);
		holder.setImage(R.id.iv, bean.iconUrl);
		holder.setText(R.id.tv_name, bean.Name);
		holder.setText(R.id.tv_time, DateUtils.formatDisplayTime(bean.CreateTime));
		final TextView numView = (TextView) holder.getView(R.id.tv_num);
		View unreadView = holder.getView(R.id.v_notread);
		RedDotResult result = RedDotManager.getInstance().getRedDot("P100270000", 3, bean.Id);
		if(result != null && result.getUnreadChildCount()>0){
			numView.setText(""+result.getUnreadChildCount());
			numView.setVisibility(View.VISIBLE);
			unreadView.setVisibility(View.GONE);
		}else{
			if(result!=null && !result.isRead()){
				unreadView.setVisibility(View.VISIBLE);
			}else{
				unreadView.setVisibility(View.GONE);
			}
			numView.setVisibility(View.GONE);
		}
		TextView tvInfo = (TextView) holder.getView(R.id.tv_info);
		switch (bean.Statu) {
		case 1://等待审批
			tvInfo.setText("等待"+bean.NextUserName+"审批");
			tvInfo.setTextColor(Color.parseColor("#ffb359"));
			break;
		case 2://审批通过
			tvInfo.setText("审批通过");
			tvInfo.setTextColor(Color.parseColor("#36bc99"));
			break;
		case 3://审批未通过
			tvInfo.setText("审批未通过");
			tvInfo.setTextColor(Color.parseColor("#f96268"));
			break;
		case 4://审批已撤销
			tvInfo.setText("审批已撤销");
			tvInfo.setTextColor(Color.parseColor("#2eb3e8"));
			break;
		}
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numView.setVisibility(View.GONE);
				Intent intent = new Intent(mContext,ApprovalDetailActivity.class);
				intent.putExtra("Id", bean.Id);
				jumpToActivityForResult(intent,0x121);
			}
		});
	}

	@Override
	protected void bindItemData(ViewHolder holder, Object itemData, int position) {
		fillItemView(holder, (ApprovalListBean)itemData, position);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("我发起的");
		getHeadBar().setTheme(CustomTheme.YELLOW);
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setHint("搜索标题");
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		searchView.setOnSearchListener(new SearchView.SearchListener() {
			@Override
			public void onSearch(String text) {
				keyword = text;
				if (!TextUtils.isEmpty(keyword)) {
					autoRefresh(true, true);
				} else {
					autoRefresh(false, false);
				}
			}
		});
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			@Override
			public void onCommitClick() {
				
			}
			
			@Override
			public String getCommitText() {
				return "搜索";
			}
			
			@Override
			public boolean isCommitEnabled() {
				return true;
			}
		});
		setEmptyViewController(new EmptyViewController() {
			private TextView emptyTextView;
			@Override
			public void onEmptyVisible(View rootView, boolean visible, boolean noData) {
				LogUtil.log("onEmptyVisible----"+visible);
				if(visible){
					if(emptyTextView==null){
						emptyTextView = (TextView) rootView.findViewById(R.id.tv_content);
						((ImageView)rootView.findViewById(R.id.iv)).setImageResource(R.drawable.approval_icon_empty);
					}
					if (noData) {
						emptyTextView.setText("暂时还没有我发起的审批");
					} else {
						emptyTextView.setText("网络不给力呀~");
					}
				}
			}
		});
		
		clearButton = (TextView) findViewById(R.id.tv_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.createBuilder(MySendApprovalActivity.this).setMessage("确定要清除所有的红点吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RedDotManager.getInstance().clearAll("P100270000", 3);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		});

		autoRefresh(true, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK && requestCode==0x121){
			boolean isChange = data.getBooleanExtra("isChange", false);
			LogUtil.log("ischange-----"+isChange);
			if(isChange){
				//数据发生改变 刷新列表
				autoRefresh(false, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		boolean fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		if(fromGuide){
			jumpToActivity(ApprovalMainActivity.class);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onRedDotChanged(String moduleCode, int userType, int count) {
		super.onRedDotChanged(moduleCode, userType, count);
		if(TextUtils.equals(moduleCode, "P100270000")){
			if(userType == 3){
				if(count==1 || count==2 ||
						count==3 || count==-1){
					autoRefresh(false, false);
				}else{
					notifyDataSetChanged();
				}
			}else if(userType == -1){
				autoRefresh(false, false);
			}
		}
	}
}

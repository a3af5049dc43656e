/*
 * Paged list of approvals the current user started, requested from "mApproval/GetApprovalList"
 * with type "3" and an optional search keyword. Unread markers come from RedDotDBHelper under
 * module "P100270000" and user type 3. The ListPage built in createRefreshProxy supplies the
 * layout, request and item binding, and each startRefreshing reloads using whatever keyword is
 * stored at that moment. Red-dot changes, the clear button and results from the detail screen
 * trigger a refresh or a redraw.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.view.SearchView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

public class MySendApprovalActivity extends RefreshListActivity<ApprovalListBean> {
	
	private SearchView searchView;
	private TextView clearButton;
	/**
	 * Read whenever request parameters are built, so it must be set before startRefreshing is
	 * called.
	 */
	private String keyword;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}

	@Override
	protected ListPage<ApprovalListBean> createRefreshProxy() {
		return new ListPage<ApprovalListBean>(this) {
			@Override
			protected RefreshConfig initRefreshConfig() {
				// RefreshMode.BOTH enables both pull-to-refresh and loading more pages.
				return new RefreshListConfig(RefreshMode.BOTH, null, ApprovalListBean.class, R.layout.approval_activity_my_send_approval, R.id.refreshLayout, R.id.viewStub, R.layout.approval_view_empty);
			}

			@Override
			protected ViewTypeProvider<ApprovalListBean> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.approval_item_approval_mysend_item);
			}

			@Override
			protected PageRequest2<ApprovalListBean> initRefreshRequest() {
				return new ListRequest<ApprovalListBean>(this, "mApproval/GetApprovalList", ApprovalListBean.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("type", "3");
						// An empty or null keyword sends no "keywords" parameter, so the full list
						// is fetched.
						if(!TextUtils.isEmpty(keyword))
							params.put("keywords", keyword);
					}
				};
			}

			@Override
			protected void bindItemData(ViewHolder holder, ApprovalListBean itemData, int position) {
				fillItemView(holder, itemData, position);
			}
		};
	}

	/**
	 * If the red-dot record has unread children, their count is shown as a badge and the plain dot
	 * is hidden (three unread shows "3"). Otherwise the dot appears only when a record exists and
	 * is unread, and the badge is hidden.
	 */
	protected void fillItemView(ViewHolder holder, final ApprovalListBean bean, int position) {
		RelativeLayout ll = (RelativeLayout) holder.findView(R.id.ll);
		ImageLoader.getInstance().displayImage(bean.iconUrl, (ImageView) holder.findView(R.id.iv));
		holder.setText2(R.id.tv_name, bean.Name);
		holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(bean.CreateTime));
		final TextView numView = (TextView) holder.findView(R.id.tv_num);
		View unreadView = holder.findView(R.id.v_notread);
		RedDotResult result = RedDotDBHelper.getInstance().getResult("P100270000", 3, bean.Id);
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
		TextView tvInfo = (TextView) holder.findView(R.id.tv_info);
		// Only statuses 1 to 4 set the text and colour; any other value leaves the view's existing
		// text and colour unchanged.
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
				// The badge is hidden at once on tap; request code 0x121 is what onActivityResult
				// checks before it refreshes.
				numView.setVisibility(View.GONE);
				Intent intent = new Intent(mContext,ApprovalDetailActivity.class);
				intent.putExtra("Id", bean.Id);
				jumpToActivityForResult(intent,0x121);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("我发起的");
		getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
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
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String text) {
				keyword = text;
				startRefreshing();
			}
		});
		// The commit button is labelled "搜索" and is always enabled; an empty commit does nothing
		// here.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			@Override
			public void onEmptyCommit() {
				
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
			public void showEmpty(View rootView, ErrorInfo errorInfo) {
				// The empty view's text and icon are looked up once and then reused on later
				// calls.
				if(emptyTextView==null){
					emptyTextView = (TextView) rootView.findViewById(R.id.tv_content);
					((ImageView)rootView.findViewById(R.id.iv)).setImageResource(R.drawable.approval_icon_empty);
				}
				// A null errorInfo means the request succeeded but returned no items; any error
				// shows the network message instead.
				if (errorInfo == null) {
					emptyTextView.setText("暂时还没有我发起的审批");
				} else {
					emptyTextView.setText("网络不给力呀~");
				}
			}

			@Override
			public void resetEmpty(View rootView) {
			}
		});
		
		clearButton = (TextView) findViewById(R.id.tv_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogBuilderFactory.createBuilder(MySendApprovalActivity.this).setMessage("确定要清除所有的红点吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks every red dot for this module and user type as read.
						RedDotDBHelper.getInstance().readType("P100270000", 3);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		});

		startRefreshing();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK && requestCode==0x121){
			boolean isChange = data.getBooleanExtra("isChange", false);
			LogManager.debug("ischange-----"+isChange);
			// The detail screen reports edits through the "isChange" extra; the list is reloaded
			// only when it is true.
			if(isChange){
				//数据发生改变 刷新列表
				startRefreshing();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		boolean fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		// When opened from the guide, back goes to the approval main screen and closes this one
		// instead of returning to the guide.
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
				// For user type 3, counts 1, 2, 3 or -1 reload the list; any other count only
				// redraws the rows so they re-read their red dots. User type -1 always reloads.
				if(count==1 || count==2 ||
						count==3 || count==-1){
					startRefreshing();
				}else{
					notifyDataSetChanged();
				}
			}else if(userType == -1){
				startRefreshing();
			}
		}
	}
}

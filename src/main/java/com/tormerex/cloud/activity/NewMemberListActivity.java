/*
 * Shows a paged list of new-colleague applications fetched from "UserReg/GetUsersForCheck",
 * filtered by the text last submitted in the search view. Each row shows the applicant, the
 * inviter and controls that depend on the row's status. Agreeing opens NewMemberVerifyActivity
 * with request code 100, and a RESULT_OK return reloads the list. Refusing posts to
 * "UserReg/RefuseUser" and reloads the list on success. The keyWord field is shared between the
 * search listener and the request's parameter builder, so each refresh sends whatever was searched
 * last.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.UserNeedCheck;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.Map;

/**
 * 新同事审核列表界面
 */
public class NewMemberListActivity extends RefreshListActivity {

	private SearchView searchView;
	/**
	 * Last text passed to the search listener; it is read every time request parameters are built,
	 * and null or empty means no keyword filter is sent.
	 */
	private String keyWord;

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createListProxy();
	}
	
	/**
	 * Builds the list page: its config supplies the screen layout, the refresh container and a
	 * view stub holding the empty-state layout, and its request loads UserNeedCheck items.
	 */
	protected ListPage<UserNeedCheck> createListProxy() {
		return new ListPage<UserNeedCheck>(this) {
			public RefreshListConfig createRefreshListConfig() {
				RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH,null,UserNeedCheck.class, R.layout.activity_new_member_list_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
				return config;
			}
			
			// 绑定ListView项内容
			protected void bindItem(ViewHolder v, final UserNeedCheck item, int position) {
				((ImageView)v.findView(R.id.iv_type)).setImageLevel(SystemUtil.randomInt(11));
				
				((TextView)v.findView(R.id.tv_time)).setText("申请时间："+DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy年M月dd日"));
				
				((UserHeadView)v.findView(R.id.headView1)).bindUser(item.InviterId, item.InviterIcon, item.InviterName);
				((TextView)v.findView(R.id.tv_name1)).setText(!TextUtils.isEmpty(item.InviterName)?item.InviterName:"嘟嘟");
				
				// The applicant's name fills both the avatar text and the name label of the second
				// column.
				v.setText2(R.id.tv_head, item.Name);
				v.setText2(R.id.tv_name2, item.Name);
				v.findView(R.id.ll_head2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// LogonName is treated as the phone number to dial; when it is empty,
						// tapping the applicant does nothing.
						if(!TextUtils.isEmpty(item.LogonName)){
							callPhone(item.LogonName);
						}
					}
				});
				
				LinearLayout ll_check = (LinearLayout) v.findView(R.id.ll_check);
				TextView bt_agree = (TextView) v.findView(R.id.bt_agree);
				TextView bt_refuse = (TextView) v.findView(R.id.bt_refuse);
				TextView tv_verified = (TextView) v.findView(R.id.tv_verified);
				TextView tv_agreeTime= (TextView) v.findView(R.id.tv_agreeTime);
				LinearLayout ll_verify = (LinearLayout) v.findView(R.id.ll_verify);
				// Both views are hidden before branching so that a holder bound earlier to an
				// agreed row with a check time does not keep showing that time.
				tv_agreeTime.setVisibility(View.GONE);
				ll_verify.setVisibility(View.GONE);
				// Status 0 shows the agree and refuse buttons, and statuses 1, 2 and 3 show a
				// result label instead. Any other value changes only the two views reset above.
				if(item.Status == 0){
					ll_check.setVisibility(View.VISIBLE);
					ll_verify.setVisibility(View.GONE);
					bt_agree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The "targetUserId" extra is what NewMemberVerifyActivity reads, and
							// request code 100 is the one onActivityResult below reacts to.
							Intent intent = new Intent(mContext, NewMemberVerifyActivity.class);
							intent.putExtra("targetUserId", item.Id);
							jumpToActivityForResult(intent, getCustomTheme(), 100);
						}
					});
					
					bt_refuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The refusal is sent at once with this row's Id, without a
							// confirmation step.
							refuseUser(item.Id);
						}
					});
				}else if(item.Status == 1){
					ll_check.setVisibility(View.GONE);
					ll_verify.setVisibility(View.VISIBLE);
					// With a checker name such as "X" the label reads "X已同意"; without one it is
					// just "已同意".
					tv_verified.setText(TextUtils.isEmpty(item.CheckorName)?"已同意":item.CheckorName+"已同意");
					if(!TextUtils.isEmpty(item.CheckTime)){
						tv_agreeTime.setVisibility(View.VISIBLE);
						// The agree time is shown only when CheckTime is present and is
						// reformatted from a full timestamp to month-day hour:minute.
						tv_agreeTime.setText(DateUtil.convertDateFormat(item.CheckTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
					}
				}else if(item.Status == 3){
					ll_check.setVisibility(View.GONE);
					ll_verify.setVisibility(View.VISIBLE);
					tv_verified.setText("已取消");
				}else if(item.Status == 2){
					ll_check.setVisibility(View.GONE);
					ll_verify.setVisibility(View.VISIBLE);
					// Same naming rule as the agreed case, e.g. "X已拒绝" or just "已拒绝".
					tv_verified.setText(TextUtils.isEmpty(item.CheckorName)?"已拒绝":item.CheckorName+"已拒绝");
				}
			}

			@Override
			protected void bindItemData(ViewHolder holder, UserNeedCheck data, int position) {
				bindItem(holder, data, position);
			}

			protected ViewTypeProvider<UserNeedCheck> initItemLayoutProvider() {
				// Every row uses the same item layout, whatever its status.
				return new ViewTypeProvider.FixedViewTypeProvider<UserNeedCheck>(R.layout.item_verify_new_member_layout);
			}

			// 创建刷新配置
			public RefreshConfig initRefreshConfig() {
				// The refresh config is the same object type the list config builds, so both paths
				// share one layout setup.
				return createRefreshListConfig();
			}
			
			@Override
			protected PageRequest2<UserNeedCheck> initRefreshRequest() {
				return new ListRequest<UserNeedCheck>(this, "UserReg/GetUsersForCheck",UserNeedCheck.class) {
					protected void initRequestParams(Map<String, String> params) {
						// Super runs first so its base parameters stay in place; the keyword is
						// added only when non-empty, so an empty search drops the filter.
						super.initRequestParams(params);
						if(!TextUtils.isEmpty(keyWord)){
							params.put("keyWord", keyWord);
						}
					}
				};
			}

		};
	}
	
	/**
	 * Only a RESULT_OK return for request 100 reloads the list; backing out of verification leaves
	 * the list as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//同事审核通过之后返回
		if(resultCode == RESULT_OK && requestCode == 100){
			startRefreshing();
		}
	}
	
	/**
	 * Asks before dialling, with the number as the dialog title. ACTION_DIAL only opens the dialer
	 * with the number filled in and does not place the call.
	 */
	private void callPhone(final String phone){
		DialogBuilderFactory.createBuilder(this).setPositiveButton("拨号",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//用intent启动拨打电话  
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri  
                        .parse("tel:" + phone));  
                startActivity(intent);  
                dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setTitle(phone).create().show();
	}
	
	/**
	 * The progress dialog is shown in handStart and closed in handFinish around the request; on
	 * success the server's message is toasted and the list reloads to show the new status.
	 */
	private void refuseUser(String targetUserId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetUserId", targetUserId);
		HttpUtil.request(this, "UserReg/RefuseUser", params, new HttpResultHandler() {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onSuccess(String strSuccess) {
				ToastUtil.show(strSuccess);
				startRefreshing();
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("新同事审核");
		
		// The search view is looked up right after super.onCreate, so the layout must already be
		// set by then.
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setClearCommit(true);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setHint("搜索申请人/邀请人/联系方式");
		// The commit button is disabled while the box is empty. onEmptyCommit only reloads and
		// leaves keyWord at whatever the search listener last stored.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			@Override
			public boolean isCommitEnabled() {
				return false;
			}
			
			@Override
			public String getCommitText() {
				return "搜索";
			}
			
			@Override
			public void onEmptyCommit() {
				startRefreshing();
			}
		});
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String text) {
				// The keyword is stored before refreshing so the new request's parameters include
				// it.
				keyWord = text;
				startRefreshing();
			}
		});
		// Initial load when the screen opens.
		startRefreshing();
	}
}

/*
 * Lists the members of one role, loaded from "Character/GetUserByRole" using the roleId and
 * approvalCreatorId passed in the intent. Tapping a row opens that user's profile. In alert mode
 * each row also gets a button that reminds that user about the approval via
 * ApprovalModule.remindApprover. The adapter and loadMembers share the members list: the request
 * refills it and calls notifyDataSetChanged. alertMode is read again at every bind, so changing it
 * in onSuccess takes effect on that refresh.
 */
package com.tormerex.cloud.module.approval.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RoleMember;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.approval.ApprovalModule;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色成员界面
 */
public class ApprovalRoleMemberActivity extends BaseActivity {
	private ListView listView;
	private BaseListAdapter adapter;
	private List<RoleMember> members = new ArrayList<RoleMember>();
	/**提醒模式*/
	private boolean alertMode;
	/**已提醒的用户id*/
	private List<String> alertIds;
	/**审批id*/
	private String approvalId;
	/**审批标题*/
	private String approvalName;
	private EmptyView emptyView;
	/**审批人员角色id*/
	private String roleId;
	private String approvalCreatorId;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_approval_member_layout);
		alertMode = getIntent().getBooleanExtra("alert", false);
		if (alertMode) {
			// alertIds is read only when the alert flag is set, so outside alert mode it stays
			// null.
			alertIds = (List<String>) getIntent().getSerializableExtra("alertIds");
		}
		approvalId = getIntent().getStringExtra("approvalId");
		approvalName = getIntent().getStringExtra("approvalName");
		approvalCreatorId = getIntent().getStringExtra("approvalCreatorId");
		roleId = getIntent().getStringExtra("roleId");
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("角色成员");
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		// The adapter keeps a reference to members; loadMembers changes that same list in place,
		// which is why a notify is enough to redraw.
		adapter = new BaseListAdapter<RoleMember>(mContext, members, R.layout.approval_item_approval_member_layout) {
			@Override
			public void bindData(final ViewHolder holder, RoleMember item, int position) {
				bindMemberView(holder, item, position);
			}
			void bindMemberView(ViewHolder holder, final RoleMember member, int position) {
				UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
				View contentLayout = holder.findView(R.id.contentLayout);
				// The divider is hidden on the last row only.
				holder.setVisibility2(R.id.line, position == getCount() - 1 ? View.GONE : View.VISIBLE);
				headView.setUser(member.UserId, member.HeadAddr, member.UserName);
				holder.setText2(R.id.nameView, member.UserName);
				UserHonor honor = UserHonorCache.getHonor(member.UserId);
				HonorImageView honorImage = (HonorImageView) holder.findView(R.id.honorImage);
				// The honour badge is hidden when the cache has no entry or the entry has no
				// picture.
				if (honor == null || TextUtils.isEmpty(honor.HonorPic)) {
					honorImage.setVisibility(View.GONE);
				} else {
					honorImage.setHonorImage(honor.HonorPic);
					honorImage.setStarAnimating(honor.HasDynomic);
					honorImage.setVisibility(View.VISIBLE);
				}
				
				// These views are set visible on every bind because the layout is shared with
				// ApprovalSignMemberActivity, which hides them on role rows.
				holder.setVisibility2(R.id.positionView, View.VISIBLE);
				holder.setVisibility2(R.id.infoView, View.VISIBLE);
				holder.setVisibility2(R.id.lineView, View.VISIBLE);
				holder.setText2(R.id.positionView, member.PositonName);
				holder.setText2(R.id.infoView, member.TenantName);
				
				View alertView = holder.findView(R.id.alertView);
				// Each row's alert button depends only on the screen-wide flag, not on whether
				// that particular member has already been reminded.
				if (alertMode) {
					alertView.setVisibility(View.VISIBLE);
					alertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ApprovalModule.remindApprover(ApprovalRoleMemberActivity.this, approvalId, approvalName, member.UserId, member.Moblie);
						}
					});
				} else {
					alertView.setVisibility(View.GONE);
				}
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						UserProfileLauncher.openUserInfo(mContext, member.UserId);
					}
				};
				contentLayout.setOnClickListener(listener);
			}
		};
		listView.setAdapter(adapter);
		loadMembers();
	}
	
	private void loadMembers() {
		// Every request starts from App.sessionParams and adds the role and creator on top.
		RequestParams params = new RequestParams(App.sessionParams);
		List<String> roleIds = new ArrayList<String>();
		// The endpoint takes a JSON array of role ids; this screen always sends one.
		roleIds.add(roleId);
		params.put("roleIds", JsonUtils.toJson(roleIds));
		params.put("targetUserId", approvalCreatorId);
		HttpUtil.request(mContext, "Character/GetUserByRole", params, new ListResponseHandler<RoleMember>(RoleMember.class, false, false) {
			@Override
			protected void handStart() {
				super.handStart();
				// The progress dialog opens when the request starts and is closed in handFinish,
				// whatever the outcome.
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors show a network error whose retry hides the empty view and calls
				// loadMembers again; other errors show a server error without retry.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {
						@Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadMembers();
                        }
					});
				} else {
					emptyView.showServerError();
				}
                emptyView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(List<RoleMember> response) {
				// The list is replaced, not appended, so a retry never duplicates rows.
				members.clear();
				members.addAll(response);
				// If any returned member is already in alertIds, alert mode is switched off for
				// the whole screen. For example, with alertIds [u2] and members u1 and u2, no row
				// shows the alert button.
				for (RoleMember m : response) {
					if (alertIds != null && alertIds.contains(m.UserId)) {
						alertMode = false;
					}
				}
				adapter.notifyDataSetChanged();
				// The empty view is shown only for an empty result; it is not hidden here when
				// rows arrive.
				if (members.isEmpty()) {
	                emptyView.setVisibility(View.VISIBLE);
	                emptyView.showEmptyResult();
				}
			}
		});
	}
}

/*
 * Shows the countersign members of an approval node as one mixed list of users and roles. Items
 * come first from the intent's "users" and "roles" extras, and are then replaced by the result of
 * "mApproval/GetNodeRoleAndUserByNodeId" when a nodeId is given. bindData branches on each item's
 * runtime type. User rows open a profile and, in alert mode, offer a remind button for users not
 * yet reminded. Role rows open ApprovalRoleMemberActivity, passing on the approval details and
 * alert state. With no nodeId and no items, the screen shows a toast and closes before any adapter
 * is created.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.Intent;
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
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.approval.ApprovalNode;
import com.tormerex.cloud.bean.approval.ApprovalRole;
import com.tormerex.cloud.bean.approval.ApprovalUser;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.approval.ApprovalModule;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会签成员界面
 */
public class ApprovalSignMemberActivity extends BaseActivity {
	private ListView listView;
	private BaseListAdapter adapter;
	/**提醒模式*/
	private boolean alertMode;
	/**已提醒的用户id*/
	private ArrayList<String> alertIds;
	/**审批id*/
	private String approvalId;
	/**审批标题*/
	private String approvalName;
	private EmptyView emptyView;
	/**节点Id*/
	private String nodeId;
	/**
	 * Holds ApprovalUser and ApprovalRole objects together, users first and then roles, both when
	 * filled from the intent and when filled from the server.
	 */
	private ArrayList<Object> items = new ArrayList<>();
	private String approvalCreatorId;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	@SuppressWarnings("unchecked")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_approval_member_layout);
		alertMode = getIntent().getBooleanExtra("alert", false);
		if (alertMode) {
			alertIds = (ArrayList<String>) getIntent().getSerializableExtra("alertIds");
		}
		nodeId = getIntent().getStringExtra("nodeId");
		approvalId = getIntent().getStringExtra("approvalId");
		approvalName = getIntent().getStringExtra("approvalName");
		approvalCreatorId = getIntent().getStringExtra("approvalCreatorId");
		// The extras are cast without checks; a missing extra gives null, which the checks below
		// skip.
		List<ApprovalUser> users = (List<ApprovalUser>) getIntent().getSerializableExtra("users");
		List<ApprovalRole> roles = (List<ApprovalRole>) getIntent().getSerializableExtra("roles");
		LogManager.debug("---------"+users+"  "+roles);
		if (users != null) {
		    items.addAll(users);
		}
		if (roles != null) {
		    items.addAll(roles);
		}
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("会签");
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		// The screen closes only when both sources are empty; with a nodeId present it stays open
		// even if the intent supplied no items, and waits for the server.
		if (TextUtils.isEmpty(nodeId) && items.isEmpty()) {
		    ToastUtil.show("会签成员为空");
		    // After closing, the else branch is skipped, so adapter stays null and no request is
		    // made.
		    destroyCurrentActivity();
		} else {
		    adapter = new BaseListAdapter<Object>(mContext, items, R.layout.approval_item_approval_member_layout) {
	            @Override
	            public void bindData(final ViewHolder holder, Object item, int position) {
	                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
	                View contentLayout = holder.findView(R.id.contentLayout);
	                holder.setVisibility2(R.id.line, position == getCount() - 1 ? View.GONE : View.VISIBLE);
	                if (item instanceof ApprovalUser) {
	                    final ApprovalUser member = (ApprovalUser) item;
	                    headView.setUser(member.UserId, member.HeadAddr, member.UserName);
	                    headView.setOnClickListener(headView);
	                    holder.setText2(R.id.nameView, member.UserName);
	                    UserHonor honor = UserHonorCache.getHonor(member.UserId);
	                    HonorImageView honorImage = (HonorImageView) holder.findView(R.id.honorImage);
	                    if (honor == null || TextUtils.isEmpty(honor.HonorPic)) {
	                        honorImage.setVisibility(View.GONE);
	                    } else {
	                        honorImage.setHonorImage(honor.HonorPic);
	                        honorImage.setStarAnimating(honor.HasDynomic);
	                        honorImage.setVisibility(View.VISIBLE);
	                    }
	                    
	                    holder.setVisibility2(R.id.positionView, View.VISIBLE);
	                    holder.setVisibility2(R.id.infoView, View.VISIBLE);
	                    holder.setVisibility2(R.id.lineView, View.VISIBLE);
	                    holder.setText2(R.id.positionView, member.PositonName);
	                    holder.setText2(R.id.infoView, member.TenantName);
	                    
	                    View alertView = holder.findView(R.id.alertView);
	                    // The button needs alert mode, a non-null alertIds and a user not already
	                    // in it. For example, with alertIds [u1], row u1 shows no button and row
	                    // u2 shows one.
	                    if (alertMode && alertIds != null && !alertIds.contains(member.UserId)) {
	                        alertView.setVisibility(View.VISIBLE);
	                        alertView.setOnClickListener(new OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                                // The reminder carries this screen's approval id and title
	                                // plus the member's id and Moblie value.
	                                ApprovalModule.remindApprover(ApprovalSignMemberActivity.this, approvalId, approvalName, member.UserId, member.Moblie);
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
	                } else if (item instanceof ApprovalRole) {
	                    final ApprovalRole role = (ApprovalRole) item;
	                    // Rows are recycled between users and roles, so a role row hides every
	                    // user-only view and the user branch turns them back on.
	                    holder.setVisibility2(R.id.positionView, View.GONE);
	                    holder.setVisibility2(R.id.infoView, View.GONE);
	                    holder.setVisibility2(R.id.lineView, View.GONE);
	                    holder.setVisibility2(R.id.honorImage, View.GONE);
	                    holder.setVisibility2(R.id.alertView, View.GONE);
	                    // The head view is reset before the fixed role icon is set, so nothing
	                    // from a recycled user row carries over.
	                    headView.reset();
	                    headView.setImageResource(R.drawable.organization_ic_role);
	                    holder.setText2(R.id.nameView, role.Name);
	                    OnClickListener listener = new OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            Intent intent = new Intent(mContext, ApprovalRoleMemberActivity.class);
	                            intent.putExtra("roleId", role.Id);
	                            // "alert" is always passed, with alertMode's value; alertIds is
	                            // added only in alert mode, so the role screen receives null
	                            // otherwise.
	                            intent.putExtra("alert", alertMode);
	                            intent.putExtra("approvalId", approvalId);
	                            intent.putExtra("approvalName", approvalName);
	                            intent.putExtra("approvalCreatorId", approvalCreatorId);
	                            if (alertMode) {
	                                intent.putExtra("alert", true);
	                                intent.putExtra("alertIds", alertIds);
	                            }
	                            jumpToActivity(intent);
	                        }
	                    };
	                    contentLayout.setOnClickListener(listener);
	                    // Both the content area and the head image open the role's member list,
	                    // unlike user rows, where only the content area opens the profile.
	                    headView.setOnClickListener(listener);
	                }
	            }
	        };
	        listView.setAdapter(adapter);
	        // The node request runs only when a nodeId was given; otherwise the intent's items are
	        // final.
	        if (!TextUtils.isEmpty(nodeId)) {
	            loadNodeMembers();
	        }
		}
	}
	
	private void loadNodeMembers() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("nodeId", nodeId);
        // The approval id is sent as requestId together with the node id.
        params.put("requestId", approvalId);
        HttpUtil.request(mContext, "mApproval/GetNodeRoleAndUserByNodeId", params, new ObjectResponseHandler(ApprovalNode.class, false, false) {
            @Override
            protected void handStart() {
                super.handStart();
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
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadNodeMembers();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onSuccess(Object response) {
                // ObjectResponseHandler delivers an Object, parsed as the ApprovalNode.class
                // passed to it, so it is cast back here.
                ApprovalNode node = (ApprovalNode) response;
                fillMembers(node);
            }
            
            private void fillMembers(ApprovalNode node) {
                // The server result replaces the intent-supplied items, with users added before
                // roles and null lists skipped.
                items.clear();
                if (node.Users != null) {
                    items.addAll(node.Users);
                }
                if (node.Roles != null) {
                    items.addAll(node.Roles);
                }
                adapter.notifyDataSetChanged();
                // The empty view is shown only when the node has neither users nor roles.
                if (items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showEmptyResult();
                }
            }
        });
    }
}

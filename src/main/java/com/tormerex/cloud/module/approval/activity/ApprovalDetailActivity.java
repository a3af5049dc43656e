package com.tormerex.cloud.module.approval.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.approval.ApprovalDetailBean;
import com.tormerex.cloud.bean.approval.ApprovalReply;
import com.tormerex.cloud.bean.approval.ApprovalReply.ReplyItem;
import com.tormerex.cloud.bean.approval.CopyPerson;
import com.tormerex.cloud.bean.personnel.EditableItem;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.approval.ApprovalModule;
import com.tormerex.cloud.module.approval.create.ApprovalSubmitRequest;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.personnel.editable.EditableItemAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.util2.ChineseCurrency;
import com.tormerex.cloud.util2.ThousandsFormatter;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.tree.TreeAdapter;
import com.tormerex.cloud.view.tree.TreeNode;
import com.tormerex.cloud.view.tree.TreeNodeView;
import com.tormerex.cloud.view.tree.TreeView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalDetailActivity extends BaseActivity implements OnClickListener,PopupMenu.OnMenuItemClickListener{

	private String approvalId;
	
	private View detailLayout;
	private EmptyView emptyView;
	private ScrollView scrollView;
	private UserHeadView headView;	//创建人头像
	private UserNameView nameView;	//创建人姓名
	private TextView historyView;
	private HonorImageView honorView; //头衔
	private TextView positionView;	//创建人部门职位
	private LinearLayout copyLayout;	//抄送
	private TextView copyNameView; //抄送人姓名列表
	private TextView statusView;
	private GridView contentListView; //审批内容列表
	private ImageGridView imageGridView; //图片列表
	private GridView fileListView; //文件列表
	private TreeView treeView; //审批流程图
	private LinearLayout nextApprovalLayout;
	private TextView nextApprovalView;
	private TextView resubmitView;//重新提交
	private TextView returnView;//撤回
	private TextView discussView;//评论
	private TextView disagreeView,agreeView,addApproverView;//拒绝,同意,加批
	private View line2View,line3View,line4View,line5View;

	private ApprovalDetailBean detail;
	private ApprovalReplyTreeAdapter replyTreeAdapter;
	private List<ApprovalReply> replyList = new ArrayList<ApprovalReply>();
	private ArrayList<String> approverIds = new ArrayList<String>();  //审批人列表，根据找到当前节点审批完成的节点
	private List<CopyPerson> copyPersons = new ArrayList<CopyPerson>();//抄送人
	private Map<String, CopyPerson> copyPersonMap = new HashMap<>();
	private boolean isChanged;
	private String currentNodeName;
	private String nextNodeName;
	private boolean canOperate; //是否可以操作
	private boolean hasAdditionApprover; //是否可以加批
	private boolean isLastUser;
	private String imagePath;
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	private void initView(){
		getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
		getHeadBar().setTitleText("审批详情");
		getHeadBar().setRightVisible(false);
		detailLayout = findViewById(R.id.detailLayout);
		emptyView = (EmptyView)findViewById(R.id.emptyView);
		scrollView = (ScrollView)findViewById(R.id.sc_all);
		headView = (UserHeadView)findViewById(R.id.iv_head);
		nameView = (UserNameView)findViewById(R.id.tv_name);
		historyView = (TextView)findViewById(R.id.bt_history);
		honorView = (HonorImageView)findViewById(R.id.honorImage);
		positionView = (TextView)findViewById(R.id.tv_position);
		copyLayout = (LinearLayout)findViewById(R.id.ll_copyView);
		copyNameView = (TextView)findViewById(R.id.copyNameView);
		statusView = (TextView)findViewById(R.id.tv_wait);
		contentListView = (GridView)findViewById(R.id.contentListView);
		imageGridView = (ImageGridView)findViewById(R.id.gridview);
		fileListView = (GridView)findViewById(R.id.fileListView);
		treeView = (TreeView)findViewById(R.id.treeView);

		nextApprovalLayout = (LinearLayout)findViewById(R.id.ll_next);
		nextApprovalLayout.setVisibility(View.GONE);
		nextApprovalView = (TextView)findViewById(R.id.tv_next_approval);

		
		resubmitView = (TextView)findViewById(R.id.resubmitView);
		returnView = (TextView)findViewById(R.id.returnView);
		discussView = (TextView)findViewById(R.id.discussView);
		disagreeView = (TextView)findViewById(R.id.disagreeView);
		agreeView = (TextView)findViewById(R.id.agreeView);
		addApproverView = (TextView)findViewById(R.id.agreeView2);

		line2View = findViewById(R.id.line2);
		line3View = findViewById(R.id.line3);
		line4View = findViewById(R.id.line4);
		line5View = findViewById(R.id.line5);

		//添加抄送人
		copyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (detail != null) {
					// Only the creator, or anyone when AllowAddCC is 1, may add copy users. With
					// none yet, a user chooser opens (496); otherwise the existing list opens with
					// adding allowed (497). Other users can only view an existing list.
					if (detail.AllowAddCC == 1 || TextUtils.equals(detail.UserId, App.getInstance().getLoginInfo().Id)){
						if (detail.CopyUsers == null||detail.CopyUsers.size()<=0){
							Intent intent = ContactsIntents.createRangeUserChooseIntent(mContext, "选择抄送人", true, false, false, null, null, 0, 50);
							jumpToActivityForResult(intent, CustomTheme.YELLOW, 496);
						}else {
							Intent intent = new Intent(mContext, ApprovalCopyPersonActivity.class);
							intent.putExtra("copyUsers", new ArrayList<CopyPerson>(detail.CopyUsers));
							startActivityForResult(intent, 497);
						}
					}else if(detail.CopyUsers!= null && detail.CopyUsers.size() > 0){
						Intent intent = new Intent(mContext, ApprovalCopyPersonActivity.class);
						intent.putExtra("copyUsers", new ArrayList<CopyPerson>(detail.CopyUsers));
						intent.putExtra("canAdd", false);
						jumpToActivityForResult(intent, 497);
					}
				}
			}
		});

		historyView.setVisibility(View.VISIBLE);
		historyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (detail != null) {
					Intent intent = new Intent(mContext, ApprovalHistoryRecordActivity.class);
					intent.putExtra("TemplateId", detail.TemplateId);
					intent.putExtra("CreatorId", detail.UserId);
					intent.putExtra("CreatorName", detail.UserName);
					jumpToActivity(intent);
				}
			}
		});
	}
	
	private void showCopyUsers(ApprovalDetailBean detail){
		if (detail.CopyUsers != null && detail.CopyUsers.size() > 0) {
			String name = "";
			// At most three names are shown, e.g. five copy users show "A,B,C等5人".
			if (detail.CopyUsers.size() == 1) {
				name += detail.CopyUsers.get(0).UserName;
			} else if (detail.CopyUsers.size() == 2) {
				name += detail.CopyUsers.get(0).UserName + "," + detail.CopyUsers.get(1).UserName;
			} else {
				name += detail.CopyUsers.get(0).UserName + "," + detail.CopyUsers.get(1).UserName + "," + detail.CopyUsers.get(2).UserName + "等" + detail.CopyUsers.size() +"人";
			}
			copyNameView.setText(name);
		}else{
			copyNameView.setText("未选择抄送人");
		}
	}
	/**
	 * The server's reply string is shown as it comes, in a toast.
	 */
	private void printPdf(){
		Map<String, String> params = App.getInstance().sessionParams;
		RequestParams para = new RequestParams(params);
		para.put("approvalId", approvalId);
		HttpUtil.request(getBaseContext(), "mApproval/CreateApprovalPdf", para,new HttpResultHandler() {
			@Override
			public void onSuccess(String pdfId) {
				ToastUtil.show(pdfId);
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	private void loadDetail(){
		Map<String, String> params = App.getInstance().sessionParams;
		RequestParams para = new RequestParams(params);
		para.put("approvalId", approvalId);
		HttpUtil.request(getBaseContext(), "mApproval/GetApprovalDetail", para,new ObjectResponseHandler(ApprovalDetailBean.class,false,false) {
			@Override
			public void onSuccess(Object obj) {
				showDetail((ApprovalDetailBean)obj);
			}

			public void showDetail(ApprovalDetailBean result){
				if (result != null) {
					detailLayout.setVisibility(View.VISIBLE);
					// The red dot is cleared only after a non-null detail arrives. A null result
					// closes the screen instead.
					RedDotDBHelper.getInstance().readItem("P100270000", approvalId);	//消除小红点
					detail = result;
					ApprovalDetailActivity.this.showDetail(result);
				}else{
					destroyCurrentActivity();
				}
			}
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// A retryable error shows a retry button that hides the empty view and reloads. A
				// SERVER_ERROR shows the server's message. Anything else shows the generic server
				// error. The detail layout is hidden in every case.
				if (error.isRetryable())
					emptyView.showNetError(true, new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							emptyView.setVisibility(View.GONE);
							loadDetail();
						}
					});
				else if (error.getErrorType() == ErrorType.SERVER_ERROR)
					emptyView.showError(0, error.getMessage());
				else 
					emptyView.showServerError();
				emptyView.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_approval_detail);
		initView();
		Intent intent = getIntent();
		approvalId = intent.getStringExtra("Id");
		// When the screen is opened from a red-dot entry, that item's id replaces the "Id" extra.
		RedDot redDot = (RedDot)intent.getSerializableExtra("serializable");
		if (redDot != null)
			approvalId = redDot.getItemId();
		
		loadDetail();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ApprovalAddCommentActivity");
		registerReceiver(userReceiver, intentFilter);
		getHeadBar().setLeftListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode)
			return;
		if(requestCode == 497){
			List<CopyPerson> selectUsers = (List<CopyPerson>)data.getSerializableExtra("selectUsers");
			copyPersons.clear();
			if(selectUsers != null && selectUsers.size()>0){
				// A 497 result is appended to the copy users already on the approval. copyPersons
				// holds only the newly selected people, and only their ids are sent by
				// updateCopyUsers.
				detail.CopyUsers.addAll(selectUsers);
				showCopyUsers(detail);
				copyPersons.addAll(selectUsers);
			}else{
				return;
			}
		}else if(requestCode == 496){
			List<SUser> selectUsers = (List<SUser>)data.getSerializableExtra("selectUsers");
			copyPersons.clear();
			if(selectUsers != null && selectUsers.size()>0){
				// A 496 result comes from the chooser that opens only when no copy users exist, so
				// the list is rebuilt from the chosen SUsers instead of appended to.
				detail.CopyUsers = new ArrayList<CopyPerson>();
				for (int i = 0; i < selectUsers.size(); i++) {
					CopyPerson copyPerson = new CopyPerson(selectUsers.get(i));
					detail.CopyUsers.add(copyPerson);
					copyPersons.add(copyPerson);
				}
				showCopyUsers(detail);
			}else{
				return;
			}
		}else if (requestCode == 710) {	//选择下一个审批人
			SUser nextUser = (SUser)data.getSerializableExtra("selectUser");
			LogManager.debug("nextUser----"+nextUser.Name);
			submitApproval(nextUser, null);
			return;
		}else if(requestCode == 102){
			List<String> approvers = (List<String>)data.getSerializableExtra("selectIds");
			submitApproval((SUser)null, approvers);
			return;
		}else if(requestCode == 100 || requestCode == 101){
			// The signature path is kept in a field because submitApproval may run only after a
			// later result (710 or 102) comes back, and it reads imagePath then.
			imagePath = data.getStringExtra("path");
			if (detail == null) {
				ToastUtil.show("数据丢失");
				return;
			}
			// With a workflow, a plain agree (100) submits straight away. An add-approver (101)
			// first opens a chooser with the creator filtered out, and its result (102) is
			// submitted as extraApprovers.
			if (detail.HasWorkFlow) {	//存在审批流程，不需要选择下一个审批人
				if (requestCode == 101) {	//加批，需要选下一个审批人
					ArrayList<String> filterApprovers = new ArrayList<String>();
					filterApprovers.add(detail.UserId);
					Intent intent = ContactsIntents.createRangeUserChooseIntent(mContext, "添加审批人", true, false, false, filterApprovers, null, 1, 6);
					jumpToActivityForResult(intent, getCustomTheme(), 102);
					return;
				}
				submitApproval((SUser)null, (List<String>)null);
				return;
			}
			// The option order must match handleNextApproverOption: 0 picks the next approver, 1
			// ends the approval, and 2 is cancel, which does nothing.
			DialogBuilderFactory.createBuilder(mContext)
			.setTitle("提示").setItems(new String[]{"选择下一审批人","结束该审批","取消"}, new android.content.DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which != 2)
						handleNextApproverOption(which);
				}})
			.show();
			return;
		}else{
			return;
		}
		// Only the two copy-person branches (497 and 496) reach this call, and only with a
		// non-empty selection. Every other branch and every empty selection returns before it.
		updateCopyUsers();
	}
	private void handleNextApproverOption(int index){
		switch (index) {
		case 0://选择下一个审批人
			Intent intent = ContactsIntents.createSingleUserChooseIntent(mContext, "选择审批人", true, false, false, approverIds);
			jumpToActivityForResult(intent, getCustomTheme(), 710);
			break;
		case 1://结束该审批
			submitApproval((SUser)null, (List<String>)null);
			break;
		default:
			break;
		}
	}
	
	private void updateCopyUsers(){
		LogManager.debug("updateCopeUser--------");
		Map<String, String> params = App.getInstance().sessionParams;
		RequestParams para = new RequestParams(params);
		para.put("RequestId", detail.Id);
		List<String> userIds = new ArrayList<String>();
		for (CopyPerson copyPerson : copyPersons) {
			userIds.add(copyPerson.UserId);
		}
		para.put("CopyUserIds", JsonUtils.toJson(userIds));
		HttpUtil.request(mContext, "mApproval/AddCopyUser", para, new HttpResultHandler() {
			@Override
			public void onSuccess(String reply) {
				ToastUtil.show(reply);
				loadDetail();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	public void showDetail(ApprovalDetailBean detail){
		getHeadBar().setTitleText(detail.Name);
		getHeadBar().setRightVisible(true);
		// The creator gets the more-menu with resubmit and print. Everyone else gets a plain print
		// button.
		if (TextUtils.equals(App.getInstance().getLoginInfo().Id, detail.UserId)) {
			getHeadBar().setRightIcon(R.drawable.icon_headbar_more);
			getHeadBar().setRightPopup(R.menu.approval_menu_detail,false,this);
		}else{
			getHeadBar().setRightText("生成打印文件");
			getHeadBar().setRightListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					printPdf();
				}
			});
		}
		
		
		// The creator is always put in approverIds before the replies are scanned.
		approverIds.add(detail.UserId);
		currentNodeName = null;
		nextNodeName = null;
		canOperate = false;
		hasAdditionApprover = false;
		// Flags are reset before this loop so every reload recomputes them. A reply with Statu 0
		// sets the current node; if several have it, the last one scanned wins. In workflow mode
		// the loop stops at the first Statu -1 reply, so later replies are not scanned.
		for (int i = 0; i < detail.Replys.size(); i++) {	//审批流程检查
			ApprovalReply reply = detail.Replys.get(i);
			if (reply.Statu == 0) {
				isLastUser = reply.Back == 1;
				currentNodeName = reply.NodeOrRoleName;
				canOperate = reply.Operate == 1;
				if(canOperate)
					hasAdditionApprover = reply.AdditionsApprover == 1;
			}
			if (detail.HasWorkFlow) {
				if (reply.Statu == -1 && nextNodeName == null) {
					nextNodeName = reply.NodeOrRoleName;
					break;
				}
			}else{
				// Without a workflow, approverIds collects approvers from the reply items: types 0
				// and 1 add a user once, and type 2 removes them. The list is later handed to the
				// next-approver chooser.
				if (reply.Items != null) {
					for (ReplyItem item : reply.Items) {
						switch (item.Type) {
						case 0:
						case 1:
							if(!approverIds.contains(item.UserId)){
								approverIds.add(item.UserId);
							}
							break;
						case 2:
							if(approverIds.contains(item.UserId)){
								approverIds.remove(item.UserId);
							}
							break;

						default:
							break;
						}
					}
				}
			}
		}
		if (detail.CopyUsers != null && detail.CopyUsers.size() > 0) {
			for(int i = 0;i < detail.CopyUsers.size();i++){
				// Keys are lower-cased here and looked up with lower-cased ids in the copy-record
				// node, so ids that differ only in case still match.
				copyPersonMap.put(detail.CopyUsers.get(i).UserId.toLowerCase(), detail.CopyUsers.get(i));
			}	
		}
		headView.bindUser(detail.UserId, detail.UserIcon, detail.UserName, !TextUtils.isEmpty(detail.UserId));
		nameView.bindUser(detail.UserId, detail.UserName, !TextUtils.isEmpty(detail.UserId));
		UserHonor userHonor = UserHonorCache.getHonor(detail.UserId);
		if (userHonor != null && !TextUtils.isEmpty(userHonor.HonorPic)) {
			honorView.setHonorImage(userHonor.HonorPic);
			honorView.setStarAnimating(userHonor.HasDynomic);
			honorView.setVisibility(View.VISIBLE);
		}else{
			honorView.setVisibility(View.GONE);
		}
		
		positionView.setText(detail.OrgName+"-"+detail.PositionName);
		showCopyUsers(detail);
		// The next-approver row appears only in workflow mode, only when the current user can act,
		// and only when a later not-yet-reached node was found.
		if (detail.HasWorkFlow && canOperate && !TextUtils.isEmpty(nextNodeName)) {
			nextApprovalView.setText("下一审批人：" + nextNodeName);
			nextApprovalLayout.setVisibility(View.VISIBLE);
		}else{
			nextApprovalLayout.setVisibility(View.GONE);
		}
		resubmitView.setOnClickListener(this);
		returnView.setOnClickListener(this);
		discussView.setOnClickListener(this);
		disagreeView.setOnClickListener(this);
		agreeView.setOnClickListener(this);
		addApproverView.setOnClickListener(this);
		// All action buttons are hidden and then re-shown by State because showDetail runs again
		// on every reload. Comment stays visible in every state.
		resubmitView.setVisibility(View.GONE);
		returnView.setVisibility(View.GONE);
		discussView.setVisibility(View.GONE);
		disagreeView.setVisibility(View.GONE);
		agreeView.setVisibility(View.GONE);
		addApproverView.setVisibility(View.GONE);
		discussView.setVisibility(View.VISIBLE);
		line2View.setVisibility(View.GONE);
		line3View.setVisibility(View.GONE);
		line4View.setVisibility(View.GONE);
		line5View.setVisibility(View.GONE);
		// State values handled here: 1 in progress, 2 passed, 3 rejected, 4 withdrawn. Any other
		// value leaves only the comment button.
		switch (detail.State) {
		case 1://审批中
			statusView.setText(TextUtils.isEmpty(currentNodeName) ? "" : "等待"+currentNodeName+"审批");
			// The approver on the current node gets agree and refuse, plus add-approver if that
			// node allows it. Otherwise only the creator may withdraw while the approval is in
			// progress.
			if (canOperate) {
				line3View.setVisibility(View.VISIBLE);
				line4View.setVisibility(View.VISIBLE);
				line2View.setVisibility(View.VISIBLE);
				agreeView.setVisibility(View.VISIBLE);
				disagreeView.setVisibility(View.VISIBLE);
				if (hasAdditionApprover) {
					addApproverView.setVisibility(View.VISIBLE);
					line5View.setVisibility(View.VISIBLE);
				}
			}else {
				if(TextUtils.equals(App.getInstance().getLoginInfo().Id, detail.UserId)){
					returnView.setVisibility(View.VISIBLE);
					line2View.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 2://已通过
			statusView.setText("审批已通过");
			break;
		case 3://未通过
			statusView.setText("审批未通过");
			//重新提交
			if(TextUtils.equals(App.getInstance().getLoginInfo().Id, detail.UserId)){
				line2View.setVisibility(View.VISIBLE);
				resubmitView.setVisibility(View.VISIBLE);
			}
			break;
		case 4://撤回
			//重新提交
			if(TextUtils.equals(App.getInstance().getLoginInfo().Id, detail.UserId)){
				line2View.setVisibility(View.VISIBLE);
				resubmitView.setVisibility(View.VISIBLE);
			}
			statusView.setText("审批已撤销");

			break;
		default:
			break;
		}
		//内容-----
		if (detail.Items != null) {
			contentListView.setAdapter(new ApprovalContentAdapter(getBaseContext(),detail.Items));
		}
		//图片
		if (detail.Images != null && !detail.Images.isEmpty()) {
			imageGridView.setVisibility(View.VISIBLE);
			imageGridView.setPictures(detail.Images);
		}else{
			imageGridView.setVisibility(View.GONE);
		}
		//文件
		if (detail.Files != null && !detail.Files.isEmpty()) {
			fileListView.setVisibility(View.VISIBLE);
			setFileAdapter(fileListView, detail.Files,false);
		}else{
			fileListView.setVisibility(View.GONE);
		}
		//流程
		replyList.clear();
		if (detail.Replys != null) {
			replyList.addAll(detail.Replys);
		}
		replyTreeAdapter = new ApprovalReplyTreeAdapter();
		treeView.setAdapter(replyTreeAdapter);
		treeView.setOnNodeClickListener(new TreeView.OnNodeClickListener() {

			@Override
			public boolean onNodeClick(TreeNode treeNode) {
				return true;
			}
		});
		// After a rebind the view returns to the top.
		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.resubmitView) {//重新提交
			resubmit();
		}else if(v.getId() == R.id.returnView){
			Map<String, String> params = App.getInstance().sessionParams;
			RequestParams para = new RequestParams(params);
			para.put("approvalId", detail.Id);
			para.put("type", "4");
			HttpUtil.request(getBaseContext(), "mApproval/DoApproval", para, new HttpResultHandler() {
				@Override
				public void onSuccess(String resData) {
					// Only a non-null reply counts as success. isChanged tells the caller to
					// refresh.
					if (resData != null) {
						ToastUtil.show("审批已撤回");
						loadDetail();
						isChanged = true;
					}
				}
				@Override
				protected void handStart() {
					showMyDialog();
				}
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
			});
		}else if(v.getId() == R.id.discussView){//评论
			Intent intent = new Intent(getBaseContext(),
					ApprovalAddCommentActivity.class);
			intent.putExtra("approvalId", detail.Id);
			intent.putExtra("type", "comment");
			String title = "评论";
			intent.putExtra("title", title);
			jumpToActivity(intent);
		}else if(v.getId() == R.id.agreeView){//同意
			// Agree, add-approver and refuse are all blocked while a background task for this
			// approvalId is running, because submitApproval queues its request through
			// BackgroundTaskManager.
			if (!BaseApplication.getInstance().isBackgroundTaskRunning(true, approvalId, false)) {
				Intent intent = new Intent(getBaseContext(),
						SignMainActivity.class);
				intent.putExtra("mark", detail.Name);
				jumpToActivityForResult(intent, getCustomTheme(),100);
			} else {
				ToastUtil.show("后台正在处理中，请稍等");
			}
		}else if(v.getId() == R.id.agreeView2){//加批
			if (!BaseApplication.getInstance().isBackgroundTaskRunning(true, approvalId, false)) {
				Intent intent = new Intent(getBaseContext(),
						SignMainActivity.class);
				intent.putExtra("mark", detail.Name);
				jumpToActivityForResult(intent, getCustomTheme(),101);
			} else {
				ToastUtil.show("后台正在处理中，请稍等");
			}
		}else if(v.getId() == R.id.disagreeView){//拒绝
			if (BaseApplication.getInstance().isBackgroundTaskRunning(true, approvalId, false)) {
				ToastUtil.show("后台正在处理中，请稍等");
				return;
			}
			Intent intent = new Intent(getBaseContext(),
					ApprovalAddCommentActivity.class);
			intent.putExtra("approvalId", detail.Id);
			intent.putExtra("isHasLastUser", isLastUser);
			intent.putExtra("type", "refuse");
			intent.putExtra("HasWorkFlow", detail.HasWorkFlow);
			LogManager.debug("HasWorkFlow-----"+detail.HasWorkFlow);
			String title = "拒绝理由";
			intent.putExtra("title", title);
			jumpToActivity(intent);
		}
	}
	private void submitApproval(SUser nextUser,List<String> approvers){
		HashMap<String, String> params = new HashMap<>();
		params.put("approvalId", approvalId);
		params.put("type",1+"");
		if (!TextUtils.isEmpty(imagePath)) {
			List<SelectImage> images = new ArrayList<>();
			images.add(new SelectImage(imagePath, SelectImage.Type.PICK));
			params.put("images", JsonUtils.toJson(images));
		}
		if (nextUser != null) {
			params.put("nextUserId", nextUser.Id);
			params.put("nextUserName", nextUser.Name);
			LogManager.debug("nextUserName---"+nextUser.Name);
		}
		
		if(approvers != null && approvers.size() >0){
			params.put("extraApprovers", JsonUtils.toJson(approvers));
		}
		// The task tag is the same string as the broadcast action registered in onCreate, whose
		// receiver reloads the detail and sets isChanged.
		BackgroundTaskManager.addTask(new ApprovalSubmitRequest("ApprovalAddCommentActivity", params));
	}

	/**
	 * 重新提交
	 */
	private void resubmit() {
		Intent intent = new Intent(getBaseContext(),ApprovalCreateActivity.class);
		intent.putExtra("ApprovalDetailBean", detail);
		intent.putExtra("title", detail.Name);
		intent.putExtra("Id", detail.TemplateId);
		jumpToActivity(intent);
		// ApprovalCreateActivity receives the template id as "Id" along with the full detail to
		// prefill, and this screen closes afterwards.
		destroyCurrentActivity();
	}
	class ApprovalReplyTreeAdapter extends TreeAdapter{

		@Override
		public TreeNode getRootNode(int index) {
			return replyList.get(index);
		}

		@Override
		public int getRootNodeCount() {
			return replyList.size();
		}
		

		@Override
		public int getNodeLayout(int nodeType) {
			if (nodeType == 1) {
				return R.layout.approval_item_approval_reply_user_root_layout;
			}else if(nodeType == 100){
				return R.layout.approval_item_approval_reply_copy_root_layout;
			}
			else if(nodeType == 2 || nodeType == 3){
				return R.layout.approval_item_approval_reply_group_root_layout;
			}else if(nodeType == 200){
				return R.layout.approval_item_approval_reply_user_child_layout;
			}
			return 0;
		}

		@Override
		public int getChildContainerId(int nodeType) {
			return R.id.childLayout;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void updateNodeView(final TreeNodeView nodeView, View convertView, final TreeNode node, final int depth, int nodeIndexs, int siblingCount) {
			
			ReplyItem replyItem = null;
			final ApprovalReply replyData;
			// Node types: 200 and above are child rows carrying a ReplyItem; 1 is a user node and
			// 100 a copy record, both showing their first item; 2 is a role node and 3 a
			// countersign node. getNodeLayout returns 0 for any other type.
			if (node.getNodeType() >= 200) {
				replyItem = (ReplyItem)node.getNodeData();
				replyData = null;
			}else{
				replyData = (ApprovalReply)node.getNodeData();
				if (node.getNodeType() == 1||node.getNodeType() == 100) {
					replyItem = replyData.Items.get(0);
				}
			}
			
			
			if (node.getNodeType() == 1 || node.getNodeType() == 200) {
				// A root user node with no time of its own takes its first item's reply time,
				// which the time row at the end of this method then shows.
				if (replyData != null && TextUtils.isEmpty(replyData.Time)) {
					replyData.Time = replyItem.ReplyTime;
				}
				//用户
				UserHeadView headView = nodeView.getNodeView().findViewById(R.id.headView);
				headView.setUser(replyItem.UserId, replyItem.UserIcon,replyItem.UserName);
				UserNameView nameView = nodeView.getNodeView().findViewById(R.id.nameView);
				nameView.setUser(replyItem.UserId, replyItem.UserName);
				//岗位
				TextView positionView = nodeView.getNodeView().findViewById(R.id.positionView);
				if(TextUtils.isEmpty(replyItem.OrgName) && TextUtils.isEmpty(replyItem.PositionName)){
					positionView.setVisibility(View.GONE);
				}else{
					positionView.setVisibility(View.VISIBLE);
					positionView.setText(TextUtils.isEmpty(replyItem.OrgName) ? replyItem.PositionName : 
						(TextUtils.isEmpty(replyItem.PositionName) ? replyItem.OrgName : replyItem.OrgName + "-" + replyItem.PositionName));
				}
				
				//勋章
				UserHonor userHonor = UserHonorCache.getHonor(replyItem.UserId);
				HonorImageView honorView = nodeView.getNodeView().findViewById(R.id.honorView);
				if (userHonor != null && !TextUtils.isEmpty(userHonor.HonorPic)) {
					honorView.setHonorImage(userHonor.HonorPic);
					honorView.setStarAnimating(userHonor.HasDynomic);
					honorView.setVisibility(View.VISIBLE);
				}else{
					honorView.setVisibility(View.GONE);
				}
				
				//文件
				GridView fl =  nodeView.getNodeView().findViewById(R.id.fileListView);
				if(replyItem.Files != null && replyItem.Files.size() > 0){
					fl.setVisibility(View.VISIBLE);
					setFileAdapter(fl, replyItem.Files,true);
				}else{
					fl.setVisibility(View.GONE);
				}
				//图片
				ImageGridView gv = nodeView.getNodeView().findViewById(R.id.imageGridView);
				if(replyItem.Images != null && !replyItem.Images.isEmpty()){
					gv.setVisibility(View.VISIBLE);
					gv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					gv.setPictures(replyItem.Images);
				}else{
					gv.setVisibility(View.GONE);
				}
				//状态提醒
				final View alertView = nodeView.getNodeView().findViewById(R.id.alertView);
				//状态图标
				final View leftStateView = nodeView.getNodeView().findViewById(R.id.leftStateView);
				//审批内容背景
				final View contentLayout = nodeView.getNodeView().findViewById(R.id.contentLayout);
				final TextView stateView = (TextView)nodeView.getNodeView().findViewById(R.id.stateView);
				TextView contentView = (TextView)nodeView.getNodeView().findViewById(R.id.contentView);
				// Items of Type 9 show only their content, with no state label or state icon.
				if (replyItem.Type == 9) {
					stateView.setVisibility(View.GONE);
					leftStateView.setVisibility(View.GONE);
					contentView.setText(replyItem.Content);
					contentView.setVisibility(TextUtils.isEmpty(replyItem.Content) ? View.GONE : View.VISIBLE);
					contentLayout.setBackgroundResource(R.drawable.search_white);
				}else{
					stateView.setVisibility(View.VISIBLE);
					// Child rows (replyData null) never change the state icon or background and
					// get no remind button.
					boolean isChild = replyData == null;		//是否审批子项
					if (replyData != null) {
						contentLayout.setBackgroundResource(R.drawable.approval_bg);
					}
					if(replyData != null && replyData.Statu == 0){
						leftStateView.setBackgroundResource(R.drawable.approval_icon_process);
						stateView.setText("审批中");
						stateView.setTextColor(Color.parseColor("#ffb359"));
						if (!isChild && alertView != null) { //提醒审批人
							// The remind button is hidden when the current user is that pending
							// approver.
							alertView.setVisibility(TextUtils.equals(App.getInstance().getLoginInfo().Id,replyItem.UserId) ? View.GONE : View.VISIBLE);
							final ReplyItem clickItem = replyItem;
							alertView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ApprovalModule.remindApprover(mContext, detail.Id, detail.Name, clickItem.UserId, clickItem.UserMobile);
								}
							});
						}
					}else if(!isChild && replyData.Statu != 1){		//节点未到达
						if (replyData != null) {
							leftStateView.setBackgroundResource(R.drawable.approval_icon_process);
						}
						stateView.setText("未开始");
						stateView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
					}else{
						switch (replyItem.Type) {
						case 0://发起申请
							if (!isChild) {
								leftStateView.setBackgroundResource(R.drawable.approval_icon_agree);
							}
							stateView.setText("发起申请");
							stateView.setTextColor(Color.parseColor("#36bc99"));
							break;
						case 1://回复(同意)
							if (!isChild) {
								leftStateView.setBackgroundResource(R.drawable.approval_icon_agree);
							}
							stateView.setText("已同意");
							stateView.setTextColor(Color.parseColor("#36bc99"));
							contentView.setText(replyItem.Content);
							contentView.setVisibility(TextUtils.isEmpty(replyItem.Content) ? View.GONE : View.VISIBLE);
							break;
						case 2://拒绝
						case 3://拒绝
							if (!isChild) {
								leftStateView.setBackgroundResource(R.drawable.approval_icon_refuse);
							}
							stateView.setText("已拒绝");
							stateView.setTextColor(Color.parseColor("#f96268"));
							contentView.setText(replyItem.Content);
							contentView.setVisibility(TextUtils.isEmpty(replyItem.Content) ? View.GONE : View.VISIBLE);
							break;
						case 4://撤回
							if (!isChild) {
								leftStateView.setBackgroundResource(R.drawable.approval_icon_backout);
							}
							stateView.setText("已撤销");
							stateView.setTextColor(Color.parseColor("#f96268"));
							break;
						default:
							break;
						}
					}
				}
				
			}else if(node.getNodeType() == 100){
				TextView copyContentView = (TextView)nodeView.getNodeView().findViewById(R.id.contentView);
				TextView copyNameView = (TextView)nodeView.getNodeView().findViewById(R.id.copyNameView);
				List<String> copyIds = new ArrayList<>();
				if (!TextUtils.isEmpty(replyItem.Content)) {
					// The copy record's Content is a comma-separated list of user ids. Ids not
					// found in copyPersonMap add no name but are still counted in the total shown
					// at 914.
					String[] temps = replyItem.Content.split(",");
					copyIds = Arrays.asList(temps);
				}
				String name = "";
				for(int i = 0; i < copyIds.size();i++){
					CopyPerson copyPerson = copyPersonMap.get(copyIds.get(i).toLowerCase());
					if (copyPerson != null) {
						name += i == copyIds.size() - 1 ? copyPerson.UserName : copyPerson.UserName + "，";
					}
				}
				// The label depends on whether the person who added the copy users is the
				// approval's creator.
				String strCreatorOrPerson = TextUtils.equals(detail.UserId,replyItem.UserId) ? "创建人" : "审批人";
				copyContentView.setText(strCreatorOrPerson + replyItem.UserName + "增加了" + copyIds.size() + "名抄送人：");
				copyNameView.setText(name);
			}
	
			else if (node.getNodeType() == 2 || node.getNodeType() == 3) {
				//头像
				View userView = nodeView.getNodeView().findViewById(R.id.headView);
				//节点名称
				TextView userNameView = (TextView)nodeView.getNodeView().findViewById(R.id.nameView);
				//状态图标
				View lineView = nodeView.getNodeView().findViewById(R.id.leftStateView);
				//内容背景
				View submitView = nodeView.getNodeView().findViewById(R.id.contentLayout);
				//审批状态标签
				TextView stateView = (TextView)nodeView.getNodeView().findViewById(R.id.stateView);
				//展开子节点标签
				final ImageView expandView = (ImageView)nodeView.getNodeView().findViewById(R.id.expandView);
				final int type = node.getNodeType();
				// A role node (2) shows its role name, while a countersign node (3) always shows a
				// fixed label.
				userNameView.setText(type == 2 ? replyData.NodeOrRoleName : "会签");
				expandView.setVisibility(replyData.Items == null || replyData.Items.size() == 0 ? View.GONE : View.VISIBLE);
				userView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent;
						if (type == 2) {	//角色成员
							intent = new Intent(mContext, ApprovalRoleMemberActivity.class);
							intent.putExtra("roleId", replyData.NodeOrRoleId);
							intent.putExtra("approvalCreatorId", detail.UserId);
							intent.putExtra("alert", replyData.Items == null || replyData.Items.size() == 0);
						}else{				//会签成员
							intent = new Intent(mContext, ApprovalSignMemberActivity.class);
							intent.putExtra("nodeId", replyData.NodeOrRoleId);
							intent.putExtra("approvalCreatorId", detail.UserId);
							// Only an in-progress countersign node lets the member screen send
							// reminders, and it passes the ids of that node's current items.
							if (replyData.Statu == 0){
								intent.putExtra("alert", true);
								if (replyData.Items != null && replyData.Items.size() > 0){
									ArrayList<String> ids = new ArrayList<>();
									for (ReplyItem replyItem : replyData.Items)
										ids.add(replyItem.UserId);
									intent.putExtra("alertIds", ids);
								}
							}
						}
						intent.putExtra("approvalId", detail.Id);
						intent.putExtra("approvalName", detail.Name);
						jumpToActivity(intent);
					}
				});
				expandView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						nodeView.toggleExpand();
						expandView.setSelected(nodeView.isExpanded());
					}
				});
				
				// A finished group node counts as refused if any of its items is of type 2 or 3;
				// otherwise it counts as agreed.
				if (replyData.Statu == 1) {
					boolean refuse = false;
					if (replyData.Items != null) {
						for (ReplyItem item : replyData.Items) {
							if (item.Type == 2 || item.Type == 3) {
								refuse = true;
								break;
							}
						}
					}
					lineView.setBackgroundResource(refuse ? R.drawable.approval_icon_refuse : R.drawable.approval_icon_agree);
					stateView.setText(refuse ? "已拒绝" : "已同意");
					stateView.setTextColor(refuse ? -433560 : -13189991);
				}else{
					lineView.setBackgroundResource(R.drawable.approval_icon_process);
					stateView.setText(replyData.Statu == 0 ? "审批中" : "未开始");
					stateView.setTextColor(replyData.Statu == 0 ? -19623 : -6710887);
				}
				
				submitView.setBackgroundResource(R.drawable.approval_bg);
			}
			if (node.getNodeType() < 200) {	//审核根节点
				TextView timeView = (TextView)nodeView.getNodeView().findViewById(R.id.timeView);
				// The time is hidden for not-yet-reached nodes (Statu -1) and when no time is
				// known. It is shown without the year.
				if (TextUtils.isEmpty(replyData.Time) || replyData.Statu == -1) {
					timeView.setVisibility(View.GONE);
				}else{
					timeView.setVisibility(View.VISIBLE);
					timeView.setText(DateUtil.convertDateFormat(replyData.Time, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
				}
				// The connector line is hidden under the last root node only.
				nodeView.getNodeView().findViewById(R.id.lineView).setVisibility(nodeIndexs == replyList.size() - 1 ? View.GONE : View.VISIBLE);
			}
			
		}
		
	}
	private void bindMultiImage(ViewHolder vh, EditableItem item){
		if (item.Type == 8) {
			ImageGridView gv0 = (ImageGridView)vh.findView(R.id.igv_multiImgView);
			LogManager.warn("LYF2 显示 多图="+JsonUtils.toDebugJson(item.Value));
			List<String> img = new ArrayList<>();
			// Value is either a single path or a comma-separated list of paths, e.g. "a.jpg,b.jpg"
			// gives two images. An empty Value hides the grid.
			if(!TextUtils.isEmpty(item.Value)&&!item.Value.contains(",")){

				img.add(item.Value);
			}
			if(!TextUtils.isEmpty(item.Value)&&item.Value.contains(",")){
				String[] pic = item.Value.split(",");
				for (String string : pic) {
					img.add(string);
				}
			}
			if(img.size()>0){
				gv0.setVisibility(View.VISIBLE);
				gv0.setImagePaths(img);
			}else{
				gv0.setVisibility(View.GONE);
			}
		}		
	}
	class ApprovalContentAdapter extends BaseListAdapter{

		public ApprovalContentAdapter(Context context,List<EditableItem> data) {
			super(context,data,new ViewTypeProvider<EditableItem>() {

				@Override
				public int getTypeCount() {
					return 2;
				}

				@Override
				public int getTypeAt(int index) {		
					if (index == 1) {
						return R.layout.approval_item_approval_content_detail_item;
					}
					if (index == 2) {
						return R.layout.approval_item_approval_content_multiimg_item;
					}
					if (index == 3) {
						return R.layout.approval_item_approval_money_detail_item;
					}
					return R.layout.approval_item_approval_detail_content_item;
				}

				@Override
				public int getTypeFor(int position, EditableItem entity) {
					// Entity types mapped to rows: 9 is a group, 8 multiple images, 22 money, and
					// anything else a plain name/value row. getTypeAt turns these indexes into
					// layouts.
					if (entity.Type == 9) {
						return 1;
					}
					if (entity.Type == 8) {
						return 2;
					}
					if (entity.Type == 22) {
						return 3;
					}
					return 0;
				}
			});
		}

		@Override
		public void bindData(ViewHolder vh, Object obj, int position) {
			bindItem(vh, (EditableItem)obj, position);
		}
		
		public void bindItem(ViewHolder vh,final EditableItem item,int position){
			if (item.Type == 9) {
				GridView listView = (GridView)vh.findView(R.id.listView);
				List<EditableItem> items = new ArrayList<>();
				// Each group sub-item is followed by its own Items in one flat list. The sub-item
				// is flagged IsCombine with its index so it renders as a numbered header.
				for (int i = 0; i < item.Items.size(); i++) {
					EditableItem item_item = item.Items.get(i);
					item_item.IsCombine = true;
					item_item.Position = i;
					items.add(item_item);
					items.addAll(item_item.Items);
				}
				listView.setAdapter(new BaseListAdapter(mContext, items,R.layout.approval_item_approval_content_multiimg_item) {
					public void bindSubItem(ViewHolder holder, final EditableItem item2, int position) {
						LogManager.warn("LYF2:item_item="+JsonUtils.toDebugJson(item2));
						if(item2.IsCombine){
							// Only the number is orange and the rest is dark, e.g. Position 0 with
							// group name "X" gives "1.X", with the span covering just "1".
							SpannableStringBuilder ssb = new SpannableStringBuilder((item2.Position+1) +"");
							int length = ssb.length();
							ssb.append("."+item.Name);
							ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb359")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), length, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							((TextView)holder.findView(R.id.tv_name)).setText(ssb);
						}else{
							holder.setText2(R.id.tv_name, item2.Name + "：");
							if(item2.Type != 8){
								holder.setText2(R.id.tv_value, TextUtils.isEmpty(item2.Unit) ? item2.Value : item2.Value + item2.Unit);
							}
						}		
						if (item2.Type == 8) {
							bindMultiImage(holder, item2);
						}
						
						TextView signIconView = (TextView)holder.findView(R.id.tv_total);
						// The totals line appears only under the last row of the group.
						if(position == this.getCount() - 1){
							EditableItemAdapter.showTotals(signIconView, item, false);
						}else{
							signIconView.setVisibility(View.GONE);
						}
					}

					@Override
					public boolean areAllItemsEnabled() {
						return false;
					}

					@Override
					public void bindData(ViewHolder holder, Object obj, int position) {
						bindSubItem(holder, (EditableItem)obj, position);
					}

					@Override
					public boolean isEnabled(int position) {
						return false;
					}
				});
			}
			else{

				if (item.Type == 22) {
					vh.setText2(R.id.tv_name, item.Name + "：");
					// The displayed amount is thousands-formatted. Commas are stripped before
					// parsing for the Chinese uppercase amount, e.g. "1,234.5" parses to 1234.5.
					// An unparsable value leaves the uppercase field empty.
					String moneyValue = ThousandsFormatter.format(item.Value);
					vh.setText2(R.id.tv_value, TextUtils.isEmpty(item.Unit) ? moneyValue : moneyValue + item.Unit);
					BigDecimal moneyDecimal = null;
					if (!TextUtils.isEmpty(item.Value)) {
						try {
							moneyDecimal = new BigDecimal(Double.valueOf(item.Value.replace(",", "")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					vh.setText2(R.id.tv_moneyBigCN, moneyDecimal == null ? "" : ChineseCurrency.toChinese(moneyDecimal));
				}else{
					vh.setText2(R.id.tv_name, item.Name + "：");
					String value = item.Value;
					if (!TextUtils.isEmpty(item.Value)) {
						if (item.Type == 5) {
							// Type 5 stores selected ids as a comma-separated list, which is
							// mapped to names through the EnumItem JSON. Ids missing from EnumItem
							// are dropped, e.g. "a,b" with only "a" known shows just a's name.
							String[] stringIds = item.Value.split(",");
							if (stringIds == null || stringIds.length <= 0)  {
								value = "无";
							}else{
								StringBuilder stringBuilder = new StringBuilder();
								List<Item> itemArray = JsonUtils.toArray(item.EnumItem, Item.class);
								Map<String, String> itemMap = new HashMap<String, String>();
								for(Item item2: itemArray){
									itemMap.put(item2.Id, item2.Name);
								}
								for (int i = 0, len = stringIds.length; i < len; i++) {
									String itemId = stringIds[i];
									if (itemMap.containsKey(itemId)) {
										if (stringBuilder.length() > 0)
											stringBuilder.append(",");
										stringBuilder.append(itemMap.get(itemId));
									}
								}
								value = stringBuilder.toString();
							}
						}else if(item.Type == 11 || item.Type == 12 || item.Type == 16 || item.Type == 17){
							// For types 11, 12, 16 and 17, Value is an Item in JSON form and its
							// Name is shown. The raw Value is kept if it does not parse.
							Item mItem = JsonUtils.toObject(item.Value, Item.class);
							if (mItem != null) {
								value = mItem.Name;
							}
						}else if(item.Type == 15){
							// Type 15 shows the name of the EnumItem whose Id equals Value, or the
							// raw Value if none matches.
							List<Item> itemArray = JsonUtils.toArray(item.EnumItem, Item.class);
							for (Item item2 : itemArray) {
								if (TextUtils.equals(item2.Id, item.Value)) {
									value = item2.Name;
									break;
								}
							}
						}else if(item.Type == 8){
							//多图不显示文字
							value = "";
						}
					}
					if (!TextUtils.isEmpty(item.Unit)) {
						vh.setText2(R.id.tv_value, value + item.Unit);
					}else {
						vh.setText2(R.id.tv_value, value);
					}
				}
			}
			if (item.Type == 8){
				bindMultiImage(vh, item);
			}
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}
	private void setFileAdapter(GridView ll,final List<CloudFile>list,final boolean isGray){
		ll.setAdapter(new BaseListAdapter(getBaseContext(), list, R.layout.approval_item_cloud_file_item) {
			
			public void bindFileItem(ViewHolder vh, final CloudFile file,int position) {
				int fileIc = FileIcons.getIcon(file.name+file.extension);
				((ImageView) vh.findView(R.id.iv_file_pic)).setBackgroundResource(fileIc);
				vh.setText2(R.id.tv_file_name, file.name+file.extension);
				// size is multiplied as a long, which converts it to bytes without int overflow,
				// e.g. 2048 becomes 2097152 bytes.
				vh.setText2(R.id.tv_file_size, FileUtil.formatFileSize(file.size*1024L));
				vh.findView(R.id.deleteView).setVisibility(View.GONE);
				View root = vh.findView(R.id.rl_file);
				root.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (file != null) {
							Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
							intent.putExtra("cloudFile", (Parcelable) file);
							intent.putExtra("cloudFileType", CloudFileType.MYFILE);
							jumpToActivity(intent, getCustomTheme());
						}
					}
				});
				// Files inside reply nodes (isGray true) get a lighter background than the
				// approval's own files.
				root.setBackgroundColor(Color.parseColor(isGray ? "#f6f6f6":"#f0f0f0"));
			}
				
			@Override
			public void bindData(ViewHolder vh, Object obj,
					int position) {
				bindFileItem(vh, (CloudFile)obj,position);
			}
		});		
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_submit:
			resubmit();
			break;
		case R.id.action_print:
			printPdf();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		LogManager.debug("isChange----detail"+isChanged);
		intent.putExtra("isChange", isChanged);
		// The result is always OK (-1) so the caller can read isChange, and it must be set before
		// super.onBackPressed finishes the activity.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	private BroadcastReceiver userReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the registered action reloads the detail and marks the approval as
			// changed for the caller.
			loadDetail();
			isChanged = true;
		}
	};
	@Override
	protected void onDestroy() {
		// This pairs with registerReceiver in onCreate.
		unregisterReceiver(userReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//消除通知
		NotificationHelper.cancelByKey(approvalId);
	}
}

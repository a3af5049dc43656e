/*
 * Lets a user fill in an approval form, see which approvers it will go to, and submit it. The form
 * comes from a server template loaded by templateId, or from an ApprovalDetailBean passed in the
 * intent; its fields live in items and are shown by EditableItemAdapter. Each change to a field
 * that conditions can use updates valueMap and reruns updatePath. updatePath walks the template's
 * nodes from the start nodes along branches whose conditions hold until it reaches the exit id,
 * and the resulting path fills currentNodes for the approver grid; without nodes the user picks
 * one approver by hand. Submitting runs validateForm, which builds contentParams, fileIds and
 * copyUserIds, and then collectContentParams. One template code is sent from this screen once its
 * images are uploaded; any other code is queued as a background task, and backing out of a new
 * form caches its simple values under templateId for loadTemplate to restore.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.approval.ApprovalDetailBean;
import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.bean.approval.ApprovalNode;
import com.tormerex.cloud.bean.approval.ApprovalRole;
import com.tormerex.cloud.bean.approval.ApprovalTemplate;
import com.tormerex.cloud.bean.approval.ApprovalUser;
import com.tormerex.cloud.bean.approval.ContentParam;
import com.tormerex.cloud.bean.approval.ContentParamValue;
import com.tormerex.cloud.bean.approval.CopyPerson;
import com.tormerex.cloud.bean.approval.LeftHoliday;
import com.tormerex.cloud.bean.approval.NodeBranch;
import com.tormerex.cloud.bean.personnel.EditableItem;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.approval.create.CreateApprovalTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.personnel.activity.MyLeftHolidayActivity;
import com.tormerex.cloud.module.personnel.editable.EditableItemAdapter;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.DisenableScrollLayoutManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import org.eval.expr.ExpressionEvaluator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the add-image, camera, add-file, manual-approver and
 * copy-person rows; onClick tells them apart by view id.
 */
public class ApprovalCreateActivity extends BaseActivity implements OnClickListener {
	/**
	 * An existing approval passed in the intent. When it is non-null, the form is refilled from it
	 * and onBackPressed caches nothing.
	 */
	private ApprovalDetailBean detailBean;
	/**
	 * Set only when the template request returns a non-null body.
	 */
	private ApprovalTemplate template;
	/**
	 * Comes from the intent extra "Id" and is replaced by detailBean.TemplateId when the detail
	 * has a workflow. It is also the key under which onBackPressed caches draft values and
	 * loadTemplate reads them back.
	 */
	private String templateId;
	private RecyclerView recyclerView;
	private EditableItemAdapter itemAdapter;
	private View detailLayout;
	private EmptyView emptyView;
	private LinearLayout picLayout;
	private SelectPicFragment selectPicFragment;
	private LinearLayout selLayout;
	private LinearLayout approverLayout;
	private LinearLayout approverSelectLayout;
	private GridView approverGrid;
	private BaseListAdapter<ApprovalNode> approverAdapter;
	private LinearLayout rightLayout;
	private LinearLayout copyLayout;
	/**
	 * Shows the name of the approver picked by hand, which is set from the 710 result.
	 */
	private TextView valueView;
	private TextView copyValueView;
	private GridView fileGrid;
	private BaseListAdapter<CloudFile> fileAdapter;
	private LinearLayout oprLayout;
	private ImageView addImageView;
	private ImageView addCameraView;
	private ImageView addFileView;
	/**
	 * Chooses between the direct-submit and background-task paths in the submit listener, and sets
	 * the autofill flags through setTemplateCode.
	 */
	private String templateCode;
	/**
	 * Approver picked by hand. validateForm requires it only when the template has no nodes.
	 */
	private SUser selectedUser;
	/**
	 * The same list backs fileAdapter, so every change here is followed by
	 * fileAdapter.notifyDataSetChanged.
	 */
	private List<CloudFile> cloudFiles = new ArrayList<>();
	/**
	 * validateForm rebuilds this from the Ids in cloudFiles before each submit.
	 */
	private List<String> fileIds = new ArrayList<>();
	/**
	 * validateForm rebuilds this on every submit. fillContentImages later appends the multi-image
	 * entries to the same list before it is serialized as "content".
	 */
	private List<ContentParam> contentParams = new ArrayList<>();

	/**
	 * Entries for type 8 fields. Each value is a JSON list of SelectImage until fillContentImages
	 * replaces it in place with comma-joined file names or URLs.
	 */
	private List<ContentParam> multiImageParams = new ArrayList<>();

	/**
	 * Shared with itemAdapter, so edits made in the adapter are visible here without copying.
	 */
	private List<EditableItem> items = new ArrayList<>();
	/**
	 * The node path currently chosen. approverAdapter is built on this same list, so it is cleared
	 * and refilled in place rather than reassigned.
	 */
	private List<ApprovalNode> currentNodes = new ArrayList<>();
	/**
	 * Built only from copyPersons; default copy users are not added to it.
	 */
	private List<String> copyUserIds = new ArrayList<>();
	private List<CopyPerson> defaultCopyUsers = new ArrayList<>();
	private List<CopyPerson> copyPersons = new ArrayList<>();
	/**
	 * Condition inputs. Field changes are stored under item.ItemId, and registerValueKeys seeds
	 * the lower-cased parameter names from the expressions with an empty value. evaluateCondition
	 * looks up lower-cased parameter names and treats an empty value as unmet.
	 */
	private HashMap<String, String> valueMap = new HashMap<String, String>();
	/**
	 * Decides whether approvers come from the template path (true) or from a manual pick (false);
	 * loadNodes sets it.
	 */
	private boolean hasNodes = false;
	/**
	 * Keyed by NodeId so traverseNode can follow a branch's NextNodeId.
	 */
	private HashMap<String, ApprovalNode> nodeMap = new HashMap<String, ApprovalNode>();// 审批流程所有结点
	/**
	 * Nodes whose NodeIndex is 0, in their sorted order. updatePath tries them one after another.
	 */
	private List<ApprovalNode> startNodes = new ArrayList<>();
	/**
	 * The stack for traverseNode's depth-first walk. A node is pushed on entry and popped again if
	 * it reaches no exit.
	 */
	private List<ApprovalNode> pathNodes = new ArrayList<>();
	private int titleColor = Color.parseColor("#333333");
	private int hintColor = Color.parseColor("#999999");
	private int redColor = Color.parseColor("#f96268");
	private int lineColor = Color.parseColor("#dddddd");
	/**
	 * updatePath resets this before each start node, and traverseNode sets it once an exit is
	 * reached. If it is still false afterwards, the approver list is emptied.
	 */
	private boolean pathFound;
	private String title;
	/**
	 * Null until the leave-balance request succeeds; onValueChanged skips the duration update
	 * while it is null.
	 */
	private List<LeftHoliday> leftHolidays;
	/**
	 * Cleared before the plain image upload starts and set again by its callback. submitRequest
	 * only sends when both this flag and multiPicsReady are true.
	 */
	private boolean picsReady = true;
	
	/**
	 * The same gate for the multi-image upload. When both uploads run, the callback that finishes
	 * second finds both flags true and sends the request.
	 */
	private boolean multiPicsReady = true;
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init calls run before any filling because fillFromDetail and loadTemplateDetail use
		// the views and itemAdapter that they create.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_create_new_approval);
		Intent intent = getIntent();
		templateId = intent.getStringExtra("Id");
		title = intent.getStringExtra("title");
		detailBean = (ApprovalDetailBean) intent.getSerializableExtra("ApprovalDetailBean");
		setupHeadBar();
		initViews();
		initItemAdapter();
		
		// A detail without a workflow skips the template request entirely. hasNodes stays false,
		// so refreshApprovers shows the manual approver row, and the values come straight from the
		// detail.
		if(detailBean != null){
			if(!detailBean.HasWorkFlow) {
				setTemplateCode(detailBean.Code);
				detailLayout.setVisibility(View.VISIBLE);
				refreshApprovers();
				fillFromDetail();
				return;
			}else{
				//最新流程模板id
				templateId = detailBean.TemplateId;
			}
		}
		// Reached for a new form and for a detail that has a workflow; in the second case,
		// templateId now points at the detail's template.
		loadTemplateDetail();
	}

	/**
	 * Only templates with at least one node get the help icon. Tapping the title then opens a web
	 * page for templateId, adding the tenant and company ids of the logged-in user.
	 */
	private void showFlowHelp(ApprovalTemplate template) {
		if(template==null || template.Nodes==null || template.Nodes.size()<=0)
			return;
		Drawable help_icon = this.mContext.getResources().getDrawable(R.drawable.icon_help);
		// SRC_IN replaces the icon's colour with defaultYellow while keeping its shape.
		help_icon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.defaultYellow), PorterDuff.Mode.SRC_IN));
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to the icon's minimum size first.
		help_icon.setBounds(0, 0, help_icon.getMinimumWidth(), help_icon.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, help_icon, null);
		getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = HttpUtil.getStaticBaseUrl()+"new/main/flow_design/hplus/Flowshow.html?id="+templateId+"&t="+ App.getInstance().getLoginInfo().TenantId + "&c=" + App.getInstance().getLoginInfo().CompanyId;
				Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("right", false);
				jumpToActivity(intent,getCustomTheme());
			}
		});

	}


	/**
	 * 提交请求，图片全部上传完成后才执行
	 * @param params
	 */
	private void submitRequest(final RequestParams params){			
			//提交请求
			if(picsReady == true && multiPicsReady ==true){
				// Both flags must be true. A call made while an upload is still running does
				// nothing, and that upload's callback calls this method again.
				HttpUtil.request("mApproval/CreateApproval", params, new HttpResultHandler(true, true) {
					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					public void onSuccess(String result) {
						// On success the user is told it was submitted and the screen closes. The
						// progress dialog is opened in handStart and closed in handFinish.
						ToastUtil.show("您的审批已成功提交");
						destroyCurrentActivity();
					}
				});
			}		

	}
	


	/**
	 * Looks up the views and wires their listeners. The file list adapter built here shares
	 * cloudFiles.
	 */
	private void initViews() {
		detailLayout = findViewById(R.id.detailLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		recyclerView = (RecyclerView) findViewById(R.id.listView);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		// The fragment's own add button is hidden. Images are added through the addImage and
		// addCamera views instead, which onClick handles.
		selectPicFragment.setShowAdd(false);
		selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			@Override
			public void onImageCountChanged(SelectPicFragment fragment, int count, boolean max) {
				// The picture row is shown only while the fragment holds at least one image.
				picLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
		selLayout = (LinearLayout) findViewById(R.id.ll_sel);
		// Hidden here and shown again on every onResume.
		selLayout.setVisibility(View.GONE);
		rightLayout = (LinearLayout) findViewById(R.id.ll_approval_right);
		approverLayout = (LinearLayout) findViewById(R.id.ll_approvor);
		approverSelectLayout = (LinearLayout) findViewById(R.id.ll_shenheren);
		valueView = (TextView) findViewById(R.id.tv_value);
		approverGrid = (GridView) findViewById(R.id.gridView);
		approverGrid.setLayout(4, DensityUtil.dip2px(this, 10), 0, 0);
		// This label turns red when a manual approver is required but not picked; the 710 result
		// resets it.
		approverLabel = (TextView) findViewById(R.id.tv_name);
		approvalLine = findViewById(R.id.approval_line);
		copyLayout = (LinearLayout) findViewById(R.id.ll_copy);
		copyValueView = (TextView) findViewById(R.id.tv_copyValue);
		fileGrid = (GridView) findViewById(R.id.fileList);
		fileGrid.setLayout(1, DensityUtil.dip2px(this, 0.5f), 0, 0xFFDDDDDD);
		oprLayout = (LinearLayout) findViewById(R.id.ll_opr);
		addCameraView = (ImageView) findViewById(R.id.addCamera);
		addImageView = (ImageView) findViewById(R.id.addImage);
		addFileView = (ImageView) findViewById(R.id.addFile);
		oprLayout.setVisibility(View.VISIBLE);
		addImageView.setOnClickListener(this);
		addCameraView.setOnClickListener(this);
		addFileView.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		fileAdapter = new BaseListAdapter<CloudFile>(getBaseContext(), cloudFiles, R.layout.approval_item_cloud_file_item) {

			// Picks the icon and the name from name plus extension. The size is multiplied by 1024
			// before formatting, so file.size is treated as kilobytes: 3 becomes 3072 bytes.
			public void bindFile(ViewHolder holder, final CloudFile file, final int position) {
				int iconRes = FileIcons.getIcon(file.name + file.extension);
				((ImageView) holder.findView(R.id.iv_file_pic)).setBackgroundResource(iconRes);
				holder.setText2(R.id.tv_file_name, file.name + file.extension);
				holder.setText2(R.id.tv_file_size, FileUtil.formatFileSize(file.size * 1024L));
				holder.findView(R.id.deleteView).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Removes by the position captured when the row was bound.
						// notifyDataSetChanged rebinds every row, so later rows get their new
						// positions.
						cloudFiles.remove(position);
						fileAdapter.notifyDataSetChanged();
					}
				});
				holder.findView(R.id.rl_file).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if  (file!=null) {
							// Opens a preview by action name, passing the file and marking it as
							// MYFILE.
							Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
							intent.putExtra("cloudFile", (Parcelable) file);
							intent.putExtra("cloudFileType", CloudFileType.MYFILE);
							jumpToActivity(intent);
						}
					}
				});
			}

			@Override
			public void bindData(ViewHolder holder, CloudFile data, int position) {
				bindFile(holder, data, position);

			}
		};
		fileGrid.setAdapter(fileAdapter);
	}

	/**
	 * The adapter edits items directly. Its value listener keeps valueMap in step with the fields
	 * and reruns path selection; its leave listener links the leave-type field to the balance
	 * screen.
	 */
	private void initItemAdapter() {
		itemAdapter = new EditableItemAdapter(this, items, false, false);
		itemAdapter.setSourceActivity("ApprovalCreateActivity");
		// Passes through the intent's "hasAllCompany" extra, which may be null.
		itemAdapter.setStoreSelectSource(getIntent().getStringExtra("hasAllCompany"));
		recyclerView.setLayoutManager(new DisenableScrollLayoutManager(mContext));
		recyclerView.setAdapter(itemAdapter);
		itemAdapter.setValueChangeListener(new EditableItemAdapter.ValueChangeListener() {

			@Override
			public void onValueChanged(EditableItem item,boolean trigger) {
				// When the 请假类型 field changes and the balances are loaded, the matching
				// LeftHoliday resets the 请假时长 field. The value is cleared, the unit is 小时 when
				// Unit is 1 and 天 otherwise, and MaxFloat is the balance when Enable is 1 and
				// Float.MIN_VALUE otherwise.
				if(item.Type==4 && leftHolidays!=null && "请假类型".equals(item.Name)){
					for (LeftHoliday leftHoliday : leftHolidays) {
						if(TextUtils.equals(leftHoliday.Name, item.ModifyValue)){
							EditableItem durationItem = itemAdapter.findItemByName("请假时长");
							if(durationItem!=null){
								durationItem.ModifyValue = null;
								durationItem.Unit = leftHoliday.Unit==1? "小时": "天";
								durationItem.MaxFloat = leftHoliday.Enable==1? leftHoliday.Value: Float.MIN_VALUE;
								// The refresh of the duration item is posted rather than run
								// directly, so it happens after the current value callback has
								// returned.
								post(new Runnable() {
									@Override
									public void run() {
										itemAdapter.notifyItemChanged(durationItem);
									}
								});
							}
							break;
						}
					}
				}
				// Types 1, 4, 15, 18 and 22 store their raw ModifyValue. Types 11, 16 and 17 store
				// the Id of the chosen Item, or return if nothing is chosen, and any other type
				// returns without touching the path.
				if (item.Type == 1||item.Type==4
						||item.Type==15	||item.Type==18
						||item.Type==22) {
					String value = item.ModifyValue;
					valueMap.put(item.ItemId, value);
					// When trigger is true, the value is recorded but path selection is not rerun.
					if(trigger)
						return;
				}else if(item.Type==11||item.Type==16||item.Type==17){
					Item choosedItem = item.getModifyObject(Item.class);
					if (choosedItem == null)
						return;
					valueMap.put(item.ItemId, choosedItem.Id);
					if(trigger)
						return;
				}else{
					return;
				}
				// Reached only when a relevant value changed without trigger, so the approver path
				// tracks the form.
				updatePath();
			}
		});
		itemAdapter.setLeaveListener(new EditableItemAdapter.LeaveListener() {
			@Override
			public void onLeaveClick(EditableItem item) {
				ApprovalCreateActivity.this.jumpToActivity(MyLeftHolidayActivity.class);
			}
			@Override
			public boolean hasLeaveBalance(EditableItem item) {
				// The balance hint applies only to the field whose name is exactly 请假类型.
				return "请假类型".equals(item.Name);
			}
		});

	}

	/**
	 * Copies the detail's fields, images, copy users and files into this screen's lists. valueMap
	 * is seeded from each field's Value using the same type rules as the value listener, so
	 * conditions see the old values before updatePath runs.
	 */
	private void fillFromDetail() {
		items.addAll(detailBean.Items);
		for (EditableItem bean : detailBean.Items) {
			if (bean.Type == 1||bean.Type==4
					||bean.Type==15	||bean.Type==18
					||bean.Type==22) {
				valueMap.put(bean.ItemId, bean.Value);
			} else if(bean.Type==11||bean.Type==16||bean.Type==17){
				Item	editableItem =  bean.getObject(Item.class);
				if(editableItem!=null)
					valueMap.put(bean.ItemId, editableItem.Id);
			}
		}
		// Seeding happens before this refresh, so the adapter shows the detail's values.
		itemAdapter.notifyRefresh(true);
		if (detailBean.Images != null && detailBean.Images.size() > 0) {
			selectPicFragment.addPictures(detailBean.Images);
		}
		if (detailBean.CopyUsers != null && detailBean.CopyUsers.size() > 0) {
			// Users marked IsDefault go to defaultCopyUsers and the rest to copyPersons. Only
			// copyPersons is sent as copyUserIds.
			for (CopyPerson bean : detailBean.CopyUsers) {
				if(bean.IsDefault)
					defaultCopyUsers.add(bean);
				else
					copyPersons.add(bean);
			}
		}
		refreshCopyText();
		cloudFiles.addAll(detailBean.Files);
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the template for templateId. A non-null result either refills from the detail or
	 * builds a fresh form, and a null result closes the screen.
	 */
	private void loadTemplateDetail() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("templateId", templateId);
		HttpUtil.request(getBaseContext(), "mApproval/GetApprovalTemplateDetail", params, new ObjectResponseHandler(ApprovalTemplate.class, false, false) {

			public void handleTemplate(final ApprovalTemplate bean) {

				if (bean != null) {
					template = bean;
					detailLayout.setVisibility(View.VISIBLE);
					if (detailBean != null) {
						// Order matters: loadNodes fills nodeMap and startNodes, and
						// fillFromDetail seeds valueMap, before updatePath evaluates the
						// conditions.
						setTemplateCode(template.Code);
						loadNodes(bean);
						fillFromDetail();
						updatePath();
					} else {
						// A new form goes through loadTemplate, which builds items in the
						// background and restores any cached draft.
						loadTemplate(bean);
					}
					showFlowHelp(bean);
				} else {
					ApprovalCreateActivity.this.destroyCurrentActivity();
				}
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// A retryable error shows a retry action that hides the empty view and sends the
				// same request again. Any other error shows a server-error state, and both cases
				// hide the form.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {

						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadTemplateDetail();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object object) {
				handleTemplate((ApprovalTemplate) object);
			}
		});
	}

	
	/**
	 * Set in initViews and used by refreshApprovers and the 710 result.
	 */
	private TextView approverLabel;
	private View approvalLine;

	/**
	 * With nodes, the approver grid shows currentNodes, or the whole approver section is hidden
	 * when no path was found. Without nodes, the manual picker row is shown.
	 */
	private void refreshApprovers() {
		if (hasNodes) {
			if (currentNodes != null && currentNodes.size() > 0) {
				approverLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
				approverGrid.setVisibility(View.VISIBLE);
				// The adapter is created once on currentNodes; later calls only notify it, which
				// works because currentNodes is refilled in place.
				if (approverAdapter == null) {
					approverAdapter = new BaseListAdapter<ApprovalNode>(mContext, currentNodes, R.layout.approval_item_approvers_item) {

						public void bindApprover(ViewHolder holder, final ApprovalNode node, int position) {
							UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
							TextView nameView = (TextView) holder.findView(R.id.nameView);
							ImageView arrowView = (ImageView) holder.findView(R.id.imageView);
							TextView descView = (TextView) holder.findView(R.id.descView);
							descView.setVisibility(TextUtils.isEmpty(node.NodeDesc) ? View.GONE : View.VISIBLE);
							descView.setText(node.NodeDesc);
							// Type 1 nodes show the avatar and name of their first user and no
							// arrow. Types 2 and 3 show a label with an arrow, and tapping it
							// opens the member list.
							if (node.NodeType == 1) {// 审批人
								headView.setVisibility(View.VISIBLE);
								nameView.setVisibility(View.VISIBLE);
								arrowView.setVisibility(View.GONE);
								boolean hasUser = node.Users != null && node.Users.size() > 0;
								if (hasUser) {
									ApprovalUser approvalUser = node.Users.get(0);
									headView.bindUser(approvalUser.UserId, approvalUser.HeadAddr, approvalUser.UserName, true);
									nameView.setText(approvalUser.UserName);
								}
							} else if (node.NodeType == 2) {// 角色人
								headView.setVisibility(View.GONE);
								nameView.setVisibility(View.VISIBLE);
								arrowView.setVisibility(View.VISIBLE);
								nameView.setText(node.NodeName);
								holder.findView(R.id.nodeLayout).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Only the first role's members are opened. A node without
										// roles shows a toast naming the node instead.
										if (node.Roles != null && node.Roles.size() > 0) {
											Intent intent = new Intent(mContext, ApprovalRoleMemberActivity.class);
											intent.putExtra("roleId", node.Roles.get(0).Id);
											jumpToActivity(intent);
										} else {
											ToastUtil.show("管理员未在" + node.NodeName + "中添加审批人");
										}
									}
								});
							} else if (node.NodeType == 3) {// 会签
								headView.setVisibility(View.GONE);
								nameView.setVisibility(View.VISIBLE);
								arrowView.setVisibility(View.VISIBLE);
								nameView.setText("会签");
								holder.findView(R.id.nodeLayout).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, ApprovalSignMemberActivity.class);
										intent.putExtra("users", node.Users);
										intent.putExtra("roles", node.Roles);
										jumpToActivity(intent);
									}
								});
							}
							// The connector view is hidden after the last node, so the row ends
							// without a trailing link.
							if (position == currentNodes.size() - 1) {
								holder.findView(R.id.rightView).setVisibility(View.GONE);
							} else {
								holder.findView(R.id.rightView).setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void bindData(ViewHolder holder, ApprovalNode object, int position) {
							bindApprover(holder, object, position);

						}
					};
					approverGrid.setAdapter(approverAdapter);
				} else {
					approverAdapter.notifyDataSetChanged();
					LogManager.debug("notifyDataSetChanged----刷新审批人");
				}
			} else {
				approverLayout.setVisibility(View.GONE);
			}
		} else {
			// 无流程时手动选择审批人，未选且需提示时标红
			approverGrid.setVisibility(View.GONE);
			approverSelectLayout.setOnClickListener(this);
			rightLayout.setVisibility(View.VISIBLE);
			// The label turns red only after a submit attempt has switched on the adapter's tip
			// flag while no approver is picked.
			if (itemAdapter != null && itemAdapter.isShowTip() && selectedUser == null) {
				approverLabel.setTextColor(redColor);
			} else {
				approverLabel.setTextColor(titleColor);
			}
		}
	}

	/**
	 * Tries each start node in sorted order and stops at the first one whose walk returns true. If
	 * no exit was reached, the approver list is emptied. Any exception is printed and otherwise
	 * ignored.
	 */
	public void updatePath() {
		try {
			if (startNodes != null && startNodes.size() > 0) {
				ApprovalNode startNode = null;
				for (int i = 0; i < startNodes.size(); i++) {
					startNode = startNodes.get(i);
					// Reset for each start node, so only the attempt that ends the loop decides
					// whether currentNodes is kept.
					pathFound = false;
					// A start node with no position type and no params is walked without checks.
					// evaluateCondition also returns true for empty conditions, so the walk below
					// runs again if this one found no exit.
					if (TextUtils.isEmpty(startNode.ExpressionPositionType) && TextUtils.isEmpty(startNode.ExpressionParams)) {
						// Cleared before each walk, because a walk stopped by the size cap returns
						// with its nodes still on the stack.
						pathNodes.clear();
						if (traverseNode(startNode)) {
							break;
						}
					}
					if (evaluateCondition(startNode.ExpressionPositionType, startNode.ExpressionParams, startNode.Expression)) {
						pathNodes.clear();
						if (traverseNode(startNode)) {
							break;
						}
					}
				}
			}
			if (!pathFound) {
				currentNodes.clear();
				refreshApprovers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first walk along the first branches whose conditions hold, in their sorted order. It
	 * returns true once a branch leads to the exit id. pathNodes holds the nodes on the current
	 * path; a dead-end node is taken off again.
	 */
	private boolean traverseNode(ApprovalNode node) {
		// Once more than 50 nodes are on the path, the walk returns true without setting
		// pathFound, which ends the search. updatePath then empties currentNodes, so a cycle of
		// branches cannot recurse forever.
		if(pathNodes.size()>50)
			return true;
		pathNodes.add(node);
		if (node.Branchs != null && node.Branchs.size() > 0) {
			for (NodeBranch branch : node.Branchs) {
				if (evaluateCondition(branch.ExpressionPositionType, branch.ExpressionParams, branch.Expression)) {
					// The fixed exit id marks the end of the flow. The path so far, from the start
					// node to this node, becomes currentNodes.
					if (TextUtils.equals(branch.NextNodeId, "ffffffff-ffff-ffff-ffff-ffffffffffff")) {
						currentNodes.clear();
						currentNodes.addAll(pathNodes);
						LogManager.debug("出口----" + pathNodes.size());
						refreshApprovers();
						pathFound = true;
						return true;
					} else {
						// A branch whose NextNodeId is not in nodeMap is skipped, and the next
						// branch is tried.
						if(nodeMap.containsKey(branch.NextNodeId)){
							if(traverseNode(nodeMap.get(branch.NextNodeId))){
								return true;
							}
						}
					}
				}
			}
		}
		// Reached when no branch leads to an exit; this node is popped so the caller can try its
		// next branch.
		pathNodes.remove(pathNodes.size() - 1);
		return false;
	}

	/**
	 * Checks the position type first, then the field clauses. Both must hold, and a condition with
	 * neither part returns true.
	 */
	private boolean  evaluateCondition(String ExpressionPositionType,String ExpressionParams, String Expression) {
		boolean nodeResult = true;
		if (TextUtils.isEmpty(ExpressionPositionType)==false) {
			LogManager.debug("App.getInstance().getLoginInfo().UserPositionType--------"+App.getInstance().getLoginInfo().UserPositionType);
			//职位
			if(App.getInstance().getLoginInfo().UserPositionType!=null&&App.getInstance().getLoginInfo().UserPositionType.size()>0){
				nodeResult = false;
				List<String> strings = App.getInstance().getLoginInfo().UserPositionType;
				for (int i = 0; i < strings.size(); i++) {
					if (ExpressionPositionType.contains(strings.get(i))) {
						nodeResult = true;
						break;
					}
				}
				if(!nodeResult) {
					return false;
				}
			}
		}
		if (TextUtils.isEmpty(ExpressionParams)==false) {//可能表达式为空
			LogManager.debug("expressionListener----"+ExpressionParams.toLowerCase()+"----flow----"+Expression);
			boolean finalResult = true;
			try{
				// The params are lower-cased to match the keys from registerValueKeys. The i-th
				// param pairs with the i-th ';'-separated clause of Expression.
				String[] params = ExpressionParams.toLowerCase().split(",");
				nodeResult = true;
				for (int i = 0; i < params.length; i++) {
					// An empty Expression with non-empty params ends the loop with nodeResult
					// still true.
					if(TextUtils.isEmpty(Expression))
						break;
					String[] flows = Expression.split(";");
					String str = valueMap.get(params[i]);
					LogManager.debug("Value----"+str);
					// A param with no value yet, including the empty value seeded by
					// registerValueKeys, fails the whole condition.
					if(TextUtils.isEmpty(str)){
						finalResult = false;
						break;
					}
					// With fewer clauses than params, this index is out of bounds; the outer catch
					// then makes the result false.
					String curExp = flows[i];
					// Each {i} placeholder becomes value!and#value, and the clause is split on
					// !and#. For value 150 and clause {0}>100, this gives ["150", "150>100"]. The
					// bare value equals str and is skipped, and the comparison is evaluated.
					while (curExp.contains("{" + i + "}"))
						curExp = curExp.replace("{" + i + "}", str + "!and#" + str);
					LogManager.debug("curExp----"+curExp);
					String[] exps = curExp.split("!and#");
					Boolean result = true;
					try{
						for (int k = 0; k < exps.length; k++) {
							LogManager.debug("strs-----"+exps[k]);
							Boolean result1 = true;
							if(exps[k]!=null && !TextUtils.equals(exps[k], str)){
								// A == clause matches if any comma-separated item after the last
								// == equals the value, with or without quotes. For value a and
								// clause {0}=="a","b", the items are "a" and "b", and "a" matches.
								if(exps[k].contains("==")){
									String str2 = exps[k].substring(exps[k].lastIndexOf("==") + 2);
									LogManager.debug("str----"+str2);
									result1 = false;
									String[] str3 = str2.split(",");
									for (String string : str3) {
										if (TextUtils.equals("\""+str, string) || TextUtils.equals("\"" + str + "\"", string) || TextUtils.equals(str + "\"", string)||TextUtils.equals(str, string)) {
											result1 = true;
											break;
										}
									}
								}else{

									try {
										// Other parts go to the expression evaluator. Only a
										// NumberFormatException retries with compareExpression;
										// any other exception fails this clause through the catch
										// below.
										result1 = (Boolean) ExpressionEvaluator.evaluate(exps[k]);
									} catch (NumberFormatException e) {
										e.printStackTrace();
										result1 = compareExpression(exps[k]);
									}
								}
								LogManager.debug("result1-----"+result1);
							}
							// All parts of the clause are joined with AND, so one false part makes
							// the clause false.
							result = result && result1;
						}
					}catch (Exception e){
						e.printStackTrace();
						LogManager.debug("表达式："+curExp + " 预编译异常");
						result = false;
					}
					nodeResult = nodeResult && result;
				}
			}catch (Exception e){
				LogManager.debug("Exception-----"+e.getMessage());
				finalResult = false;
			}
			nodeResult = finalResult && nodeResult;
		}
		LogManager.debug("nodeResult-----"+nodeResult);
		return nodeResult;
	}

	/**
	 * Rewrites a single comparison so that an operand without a dot gets ".00" appended and is
	 * trimmed, then evaluates it again. For "150 > 100", the result is "150.00>100.00".
	 */
	private boolean compareExpression(String exp){
		boolean Result = false;
		String expression = "";

		// The two-character operators are tested before < and >, so "a<=b" is not split on the <
		// alone.
		if (exp.contains("<=")){
			String[] values = exp.split("<=");
			if (!values[0].contains("."))
				values[0] = values[0].trim().concat(".00");
			if (!values[1].contains("."))
				values[1] = values[1].trim().concat(".00");
			expression = "".concat(values[0]).concat("<=").concat(values[1]);
		}else if (exp.contains(">=")){
			String[] values = exp.split(">=");
			if (!values[0].contains("."))
				values[0] = values[0].trim().concat(".00");
			if (!values[1].contains("."))
				values[1] = values[1].trim().concat(".00");
			expression = "".concat(values[0]).concat(">=").concat(values[1]);
		}else if (exp.contains("<")){
			String[] values = exp.split("<");
			if (!values[0].contains("."))
				values[0] = values[0].trim().concat(".00");
			if (!values[1].contains("."))
				values[1] = values[1].trim().concat(".00");
			expression = "".concat(values[0]).concat("<").concat(values[1]);
		}else if (exp.contains(">")){
			String[] values = exp.split(">");
			if (!values[0].contains("."))
				values[0] = values[0].trim().concat(".00");
			if (!values[1].contains("."))
				values[1] = values[1].trim().concat(".00");
			expression = "".concat(values[0]).concat(">").concat(values[1]);
		}

		Log.e("Result","expression = " + expression);

		// If no operator was found, expression is still the empty string when it reaches the
		// evaluator.
		Result = (Boolean) ExpressionEvaluator.evaluate(expression);

		Log.e("Result","Result1 = " + Result);

		return Result;
	}

	private void setupHeadBar() {
		getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
		// Concatenating with "" passes the text "null" when the intent had no title.
		getHeadBar().setTitleText(title + "");
		getHeadBar().setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getHeadBar().setRightText("提交");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// validateForm must run first: it rebuilds contentParams, fileIds and copyUserIds,
				// and collectContentParams then gathers the type 8 values.
				if (validateForm()) {
					//收集多图控件数据
					collectContentParams();
					ApprovalListBean bean = new ApprovalListBean();
					bean.iconUrl = "https://files.example/diskother/2016/06/14/20160614153305401534740249.png";
					// The bean describes the new approval for a list entry and is used only by the
					// background-task path, as "localObject".
					bean.Name = App.getInstance().getLoginInfo().UserName + "的" + title;
					bean.CreateTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
					bean.Statu = 1;
					bean.NextUserName = "";
					// This one template code is sent from this screen after any images upload.
					// Every other code is handed to CreateApprovalTask.
					if("00000000-0000-0000-0000-000000002003".equals(templateCode)){
						RequestParams requestParams = new RequestParams(App.sessionParams);
						requestParams.put("templateId",templateId);
						if (cloudFiles != null) {
							requestParams.put("attachmentFileIds",JsonUtils.toJson(fileIds));
						}
						List<Image> hasList = selectPicFragment.getServerImages();
						List<SelectImage> images = selectPicFragment.getSelectedImages();
						requestParams.put("content",JsonUtils.toJson(contentParams));
						if(selectedUser!=null){
							requestParams.put("nextUserId", selectedUser.Id);
						}
						requestParams.put("name", "");
						requestParams.put("creatorId",App.getInstance().getLoginInfo().Id);
						requestParams.put("copyUserIds", JsonUtils.toJson(copyUserIds));

						// Each flag starts true only when its kind of upload has nothing to send,
						// so submitRequest waits for any upload that is still needed.
						picsReady = images == null || images.isEmpty();
						multiPicsReady = multiImageParams == null || multiImageParams.size() <= 0;
						// Without local images or multi-image fields, the images already on the
						// server are attached as they are, and the request is sent at the end of
						// this branch.
						if (images.size() <= 0 && (multiImageParams == null || multiImageParams.size() <= 0)) {
							if(hasList!=null&&hasList.size()>0)
							requestParams.put("imageAttachmentFiles",JsonUtils.toJson(hasList));
						}else{
							//处理图片和多图
							if(images.size() <= 0 && hasList!=null && hasList.size()>0)
								requestParams.put("imageAttachmentFiles",JsonUtils.toJson(hasList));
							if(images.size() > 0){
								showMyDialog();
								ImageUploader.upload(UploadModule.Approval, images, true, CompressFormat.JPEG, new ImageUploader.UploadListener() {
									@Override
									public void onProgress(int total, int finished) {
										LogManager.debug("OSSImageUploader --onProgress "+total+" "+finished );
									}

									@Override
									public void onResult(Map<String, Image> succeedPaths, List<Image> succeedImages, List<String> failPaths, List<String> failIdices) {
										closeMyDialog();
										// Any failed image stops the submit: picsReady stays false
										// and a toast is shown. Tapping submit again resets the
										// flags and retries.
										if(failPaths.size()>0){
											ToastUtil.show("图片上传失败");
										}else{
											if(hasList!=null && hasList.size()>0){
												// Images already on the server are added after the
												// uploaded ones, and both are sent in
												// imageAttachmentFiles.
												succeedImages.addAll(hasList);
											}
											String imgs = JsonUtils.toJson(succeedImages);
											requestParams.put("imageAttachmentFiles",imgs);
											FileUtils.addTempFiles(succeedPaths.keySet());
											picsReady = true;
											submitRequest(requestParams);
										}
									}

								});
							}
							//处理多图
							if (multiImageParams == null || multiImageParams.size() <= 0) {
								// With no multi-image fields, the plain-image upload callback does
								// the submit, so nothing more runs here.
								return;
							}
							// Same objects as requestParams and contentParams, named here for use
							// inside the callback below.
							RequestParams queryParams = requestParams;
							List<ContentParam> temList = contentParams;
							List<SelectImage> images2 = new ArrayList<>();
							for (ContentParam multiImgItem : multiImageParams) {
								String value = multiImgItem.value;
								List<SelectImage> multiImgList = JsonUtils.toArray(value, SelectImage.class);
								if(multiImgList != null){
									for (int i = 0; i < multiImgList.size(); i++) {
										SelectImage image = multiImgList.get(i);
										// Only images not yet on the server need uploading; server
										// images are turned into file names later by
										// fillContentImages.
										if(image.type!= SelectImage.Type.SERVER){
											images2.add(image);
										}
									}
								}
							}
							if(images2.size() > 0){
								showMyDialog();
								ImageUploader.upload(UploadModule.Approval, images2, true, CompressFormat.JPEG, new ImageUploader.UploadListener() {
									@Override
									public void onProgress(int total, int finished) {
										LogManager.debug("OSSImageUploader --onProgress "+total+" "+finished );
									}

									@Override
									public void onResult(Map<String, Image> succeedPaths, List<Image> succeedImages, List<String> failPaths, List<String> failIdices) {
										closeMyDialog();
										if(failPaths.size()>0){
											ToastUtil.show("图片上传失败");
										}else{
											// Rewrites the multi-image values with the uploaded
											// URLs and stores the new "content" before the request
											// is sent.
											fillContentImages(succeedPaths, queryParams, temList);
											FileUtils.addTempFiles(succeedPaths.keySet());
											multiPicsReady = true;
											submitRequest(queryParams);
										}
									}

								});
								// The upload callback submits, so the direct submit below must not
								// run for this case.
								return;
							}
							//当没有本地图片的时候的执行路线
							fillContentImages(null, queryParams, temList);
							multiPicsReady = true;
						}
						submitRequest(requestParams);
					}else{
						// The background path sends local images, server images and the raw
						// multi-image JSON in a string map and leaves the uploading to
						// CreateApprovalTask.
						HashMap<String, String> params = new HashMap<>();
						params.put("templateId",templateId);
						if (cloudFiles != null) {
							params.put("attachmentFileIds", JsonUtils.toJson(fileIds));
						}
						ArrayList<Image> hasList = selectPicFragment.getServerImages();
						ArrayList<SelectImage> images = selectPicFragment.getSelectedImages();
						params.put("content",JsonUtils.toJson(contentParams));
						LogManager.debug("ZQX2：content----------------"+params.get("content"));
						if(selectedUser!=null)
							params.put("nextUserId", selectedUser.Id);
						params.put("name", "");
						params.put("creatorId",App.getInstance().getLoginInfo().Id);
						params.put("images", JsonUtils.toJson(images));
						params.put("hasList", JsonUtils.toJson(hasList));
						params.put("copyUserIds", JsonUtils.toJson(copyUserIds));
						params.put("localObject", JsonUtils.toJson(bean));
						params.put("contentParamListMultiImg",JsonUtils.toJson(multiImageParams));
						CreateApprovalTask task = new CreateApprovalTask("AddApprovalActivity",params);
						BackgroundTaskManager.addTask(task);
						// Marks the form as submitted so onBackPressed does not cache it as a
						// draft.
						submitted = true;
						// Overwrites the cached draft for this template, so the values that
						// onBackPressed stored are no longer restored.
						BaseApplication.getInstance().putString(true, templateId, "");
						destroyCurrentActivity();
					}
				}
			}
		});
	}

	/**
	 * 用上传结果替换多图控件的值，并写入content
	 * @param succeedPaths
	 * @param params
	 * @param temList
	 */
	private void fillContentImages(Map<String, Image> succeedPaths, RequestParams params,
								   List<ContentParam> temList) {
		// Parses each multi-image value as a JSON list of SelectImage and joins the result with
		// commas. A server image contributes the file name after the last '/' once the fixed
		// resize suffix is stripped; a local image contributes its uploaded URL, or nothing if the
		// upload map lacks its path.
		for (ContentParam multiImgItem : multiImageParams) {
			String value = multiImgItem.value;
			LogManager.warn("ZQX2 改之前 multiImgItem.value="+multiImgItem.value);
			List<SelectImage> multiImgList = JsonUtils.toArray(value, SelectImage.class);
			String imgStr = "";
			if(multiImgList != null) {
				for (int i = 0; i < multiImgList.size(); i++) {
					SelectImage image = multiImgList.get(i);
					String path = image.path;
					if (image.type == SelectImage.Type.SERVER) {
						//真实地址
						String temUrl = path.replace("?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100", "");
						int lasSPosition = temUrl.lastIndexOf("/");
						//文件名称
						String fileName = temUrl.substring(lasSPosition + 1);
						if (TextUtils.isEmpty(imgStr) || "".equals(imgStr)) {
							imgStr = fileName;
						} else {
							imgStr = imgStr + "," + fileName;
						}
					} else {
						if(succeedPaths!= null && succeedPaths.containsKey(path)){
							Image url = succeedPaths.get(path);
							if (TextUtils.isEmpty(imgStr)|| "".equals(imgStr)) {
								imgStr = url.Url;
							} else {
								imgStr = imgStr + "," + url.Url;
							}
						}
					}
				}
			}
			// The value is replaced in place, so after this call the entry no longer holds JSON.
			// collectContentParams rebuilds the list on the next submit.
			multiImgItem.value = imgStr;
		}
		// The multi-image entries are appended to the shared content list, and "content" is
		// serialized again with them.
		temList.addAll(multiImageParams);
		params.put("content", JsonUtils.toJson(temList));
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the GONE state set in initViews once the screen is resumed.
		selLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter sees every result first, so that pickers opened by form fields get their
		// data before the request codes below are checked.
		itemAdapter.onResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			// Code 7 is the cloud file picker. Only the first selected file is added, and only if
			// it has a non-empty Id.
			if (requestCode == 7) {// 获取文件
				LogManager.debug("获取文件");
				if (data != null) {
					ArrayList<CloudFile> list = data.getParcelableArrayListExtra("selectedFiles");
					if (list != null && list.size() > 0) {
						CloudFile cloudFile = list.get(0);
						if (cloudFile != null && !TextUtils.isEmpty(cloudFile.Id)) {
							cloudFiles.add(cloudFile);
							fileAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (requestCode == 710) {// 审批人
				// Code 710 is the manual approver picker. Picking a user also resets the label
				// text and colours that refreshApprovers may have set to red.
				selectedUser = (SUser) data.getSerializableExtra("selectUser");
				valueView.setText(selectedUser.Name);
				valueView.setTextColor(titleColor);
				approverLabel.setTextColor(titleColor);
				approverLabel.setText("审批人");
				approvalLine.setBackgroundColor(lineColor);
			} else if (requestCode == 720) {// 抄送人
				// Code 720 is the first copy-person pick, used when the list was empty. Each
				// chosen user is appended as a CopyPerson.
				List<SUser> users = (List<SUser>) data.getSerializableExtra("selectUsers");
				if (users != null && users.size() > 0) {
					for (SUser user : users) {
						CopyPerson copyUser = new CopyPerson(user);
						copyPersons.add(copyUser);
					}
					refreshCopyText();
				}
			}else if(requestCode==721){
				// Code 721 comes from the copy-person editor. The returned list replaces
				// copyPersons, and defaultCopyUsers is left as it is.
				List<CopyPerson> persons = (List<CopyPerson>) data.getSerializableExtra("selectUsers");
				copyPersons.clear();
				if(persons!=null&&persons.size()>0){
					copyPersons.addAll(persons);
				}
				refreshCopyText();
			}
		}
	}

	/**
	 * Lists default copy users first and extra ones after. Zero users shows the hint 请选择, one or
	 * two show their names, and three or more show the first three names plus the total, as in
	 * "A,B,C等5人".
	 */
	private void refreshCopyText() {
		List<CopyPerson> allCopys = new ArrayList<>();
		allCopys.addAll(defaultCopyUsers);
		allCopys.addAll(copyPersons);
		String copyNames = "";
		if(allCopys.size()==0){
			copyValueView.setTextColor(hintColor);
			copyNames = "请选择";
		}else{
			if (allCopys.size() == 1) {
				copyNames = copyNames + allCopys.get(0).UserName;
			} else if (allCopys.size() == 2) {
				copyNames = copyNames + allCopys.get(0).UserName + "," + allCopys.get(1).UserName;
			} else {
				copyNames = copyNames + allCopys.get(0).UserName + "," + allCopys.get(1).UserName + "," + allCopys.get(2).UserName + "等" + allCopys.size() + "人";
			}
			copyValueView.setTextColor(titleColor);
		}
		copyValueView.setText(copyNames);
	}

	/**
	 * Set when a form goes to the background task, so that onBackPressed stops caching a draft.
	 */
	private boolean submitted;
	@Override
	public void onBackPressed() {
		// Only new, unsubmitted forms are cached. Top-level fields of types 1, 2, 3, 4, 6, 7, 13,
		// 14 and 18 with a non-empty value are saved under templateId; fields inside type 9 groups
		// are not saved here.
		if (detailBean == null && !submitted) {
			List<ContentParamValue> valueList = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				EditableItem item = items.get(i);
				switch (item.Type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 13:
				case 14:
				case 18:
					if (!TextUtils.isEmpty(item.ModifyValue)) {
						ContentParamValue cell = new ContentParamValue();
						cell.requestItemId = item.ItemId;
						cell.value = item.ModifyValue;
						valueList.add(cell);
					}
					break;
				}
			}
			LogManager.debug("valueList----缓存-" + JsonUtils.toJson(valueList));
			BaseApplication.getInstance().putString(true, templateId, JsonUtils.toJson(valueList));
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addImage) {
			selectPicFragment.openAlbumWithFormat(CompressFormat.JPEG);
		} else if (v.getId() == R.id.addCamera) {
			selectPicFragment.openCamera(CompressFormat.JPEG);
		} else if (v.getId() == R.id.addFile) {
			Intent intent = new Intent(this, CloudFileListActivity.class);
			jumpToActivityForResult(intent, getCustomTheme(), 7);
		} else if (v.getId() == R.id.ll_shenheren) {
			// A single-user chooser; its result arrives as request code 710.
			Intent intent = ContactsIntents.createSingleUserChooseIntent(mContext, "选择审批人", true, false, false, null);
			jumpToActivityForResult(intent, CustomTheme.YELLOW, 710);
		} else if (v.getId() == R.id.ll_copy) {
			List<CopyPerson> chooseUsers = new ArrayList<CopyPerson>();
			chooseUsers.addAll(defaultCopyUsers);
			chooseUsers.addAll(copyPersons);
			// If there are any copy users, default or extra, the editor opens with all of them
			// (code 721). Otherwise the range chooser opens (code 720).
			if(chooseUsers.size()>0){
				Intent intent = new Intent(mContext, ApprovalCopyPersonActivity.class);
				intent.putExtra("copyUsers", new ArrayList<CopyPerson>(chooseUsers));
				intent.putExtra("canChange", true);
				startActivityForResult(intent, 721);
			}else{
				Intent intent = ContactsIntents.createRangeUserChooseIntent(mContext, "选择审批抄送人", true,false,false,null,null, 0, 50);
				intent.putExtra("showRightSubmit", false);
				jumpToActivityForResult(intent, CustomTheme.YELLOW, 720);
			}
		}
	}

	/**
	 * Builds items and the node tables inside runInBackground, which also restores any cached
	 * draft, then refreshes the path, copy users and adapter in onComplete.
	 */
	private void loadTemplate(final ApprovalTemplate template) {
		asyOperation(new OperationCallback() {

			@Override
			public void prepare() {
				showMyDialog();
			}

			@Override
			public void runInBackground() {
				items.clear();
				if (template.Items != null && template.Items.size() > 0) {
					for (int i = 0; i < template.Items.size(); i++) {
						EditableItem temp = template.Items.get(i);
						// Each type 9 field is regrouped: its children move into a new wrapper
						// item, which becomes its only child. Children [A, B] become Items = [W]
						// with W.Items = [A, B], so W is the first group that validateForm and
						// collectContentParams walk.
						if(temp.Type==9){
							EditableItem tempElements = new EditableItem();
							tempElements.Name = temp.Name;
							tempElements.Type = temp.Type;
							tempElements.ItemId = temp.ItemId;
							tempElements.EnumItem = temp.EnumItem;
							tempElements.Length = temp.Length;
							tempElements.IsMust = temp.IsMust;
							tempElements.MaskText = temp.MaskText;
							tempElements.Unit = temp.Unit;
							tempElements.Items = temp.Items;
							tempElements.Items = new ArrayList<>();
							tempElements.Items.addAll(temp.Items);
							temp.Items.clear();
							temp.Items.add(tempElements);
						}
						items.add(temp);
					}
					LogManager.debug("ZQX1 currentTemplateItems------"+items.size());
					String content = BaseApplication.getInstance().getString(true, templateId, null);
					List<ContentParamValue> valueList = JsonUtils.toArray(content, ContentParamValue.class);
					LogManager.debug("content------"+content);
					if(valueList!=null &&!valueList.isEmpty()){
						// Level 0 values keep one entry per field. Values at other levels are
						// gathered per field and sorted using ContentParamValue's own ordering, so
						// index j lines up with group j.
						HashMap<String, List<ContentParamValue>> map = new HashMap<>();
						for (ContentParamValue param : valueList){
							if(param.Level==0){
								List<ContentParamValue> list = new ArrayList<>();
								list.add(param);
								map.put(param.requestItemId, list); 
							}else{
								if(!map.containsKey(param.requestItemId)){
									map.put(param.requestItemId, new ArrayList<ContentParamValue>());
								}
								map.get(param.requestItemId).add(param);
								Collections.sort(map.get(param.requestItemId));
							}
						}
						for (EditableItem templateItem : items) {
							if(templateItem.Type == 9){
								//第一个填充第一套控件
								int count = 1;
								List<EditableItem> parentItems_big =  templateItem.Items.get(0).Items;
								for (EditableItem editableItem : parentItems_big) {
									LogManager.debug("templateItem.ItemId-----"+editableItem.ItemId);
									if(map.containsKey(editableItem.ItemId)){
										// count comes from the last child with saved values. For a
										// child saved at three levels, count is 3 and two more
										// groups are cloned below.
										count = map.get(editableItem.ItemId).size();
										editableItem.Value=map.get(editableItem.ItemId).get(0).value;
									}
								}
								LogManager.debug("count=------"+count);
								if(count>1){
									for (int j = 1; j < count; j++) {
										// Clones the first group after its values were set, then
										// overwrites each child that has a value for group j.
										EditableItem e = templateItem.Items.get(0).clone();
										List<EditableItem> its =  e.Items;
										for (EditableItem temItem : its) {
											LogManager.debug("temItem------"+temItem.ItemId);
											if(map.containsKey(temItem.ItemId)){
												temItem.Value=map.get(temItem.ItemId).get(j).value;
											}
										}
										templateItem.Items.add(e);
									}
								}
							}else{
								if(map.containsKey(templateItem.ItemId)){
									templateItem.Value=map.get(templateItem.ItemId).get(0).value;
								}
							}
						}
						LogManager.debug("contentParams------"+items.size());
					}
				}
				// Nodes are loaded in the same background step, so startNodes and nodeMap are
				// ready when onComplete calls updatePath.
				loadNodes(template);
			}

			@Override
			public void onComplete() {
				// Runs after the background step has finished. The template's copy users become
				// defaults, and setTemplateCode runs once items exist, so the leave-balance reply
				// can find its field.
				refreshApprovers();
				updatePath();
				if(template.CopyUsers!=null && template.CopyUsers.size()>0){
					for (CopyPerson bean : template.CopyUsers) {
						defaultCopyUsers.add(bean);
					}
					LogManager.debug("bean.CopyUsers---"+template.CopyUsers.size());
				}
				refreshCopyText();
				setTemplateCode(ApprovalCreateActivity.this.template.Code);
				itemAdapter.notifyRefresh(true);
				closeMyDialog();
			}

		});
	}

	/**
	 * Stores the code that the submit listener branches on. One fixed code fetches leave balances.
	 * Another turns off the first, third and fourth autofill flags, so that code gives (false,
	 * true, false, false) and any other gives all true.
	 */
	private void setTemplateCode(String code) {
		templateCode = code;
		boolean isLeaveType = "00000000-0000-0000-0000-000000002001".equals(code);
		if(isLeaveType){
			loadLeftHolidays();
		}
		boolean attendance = "00000000-0000-0000-0000-000000002004".equals(code);
		boolean noAutoFill = TextUtils.equals("00000000-0000-0000-0000-000000001001", code);
		itemAdapter.setAutoFillFlags(!noAutoFill, true, !noAutoFill, !noAutoFill);
	}

	/**
	 * 获取剩余请假时长
	 */
	private void loadLeftHolidays() {
		// On success, the list is kept for onValueChanged and the 请假类型 field gets its choices.
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(this, "mApproval/GetLeaveLeftInfos", params, new ListResponseHandler<LeftHoliday>(LeftHoliday.class, false, false) {
			@Override
			public void onSuccess(List<LeftHoliday> bean) {
				leftHolidays = bean;
				EditableItem item = itemAdapter.findItemByName("请假类型");
				LogManager.debug("-------------1 "+item+" "+itemAdapter.getList());
				if(item!=null){
					StringBuilder builder = new StringBuilder();
					StringBuilder builder2 = new StringBuilder();
					NumberFormat instance = NumberFormat.getInstance();
					for (LeftHoliday holiday : bean) {

						// Names are joined with commas in EnumItem and with '|' in EnumItem2.
						// Enabled entries get their balance, so A (Enable 1, Value 2.5, Unit 1)
						// and B (Enable 0) give "A,B" and "A(剩余2.5小时)|B" in an English locale.
						if(builder.length()>0){
							builder.append(",");
							builder2.append("|");
						}
						builder.append(holiday.Name);
						builder2.append(holiday.Name);
						
						if(holiday.Enable==1){
							builder2.append("(剩余");
							builder2.append(instance.format(holiday.Value));
							builder2.append(holiday.Unit==1? "小时": "天");
							builder2.append(")");
						}
					}
					item.EnumItem = builder.toString();
					item.EnumItem2 = builder2.toString();
					itemAdapter.notifyItemChanged(item);
				}
			}
		}); 
	}


	/**
	 * Indexes every node by NodeId, collects the NodeIndex 0 nodes as start nodes, and seeds
	 * valueMap with every expression parameter. Branches and start nodes are sorted so the walk
	 * tries them in their defined order.
	 */
	private void loadNodes(final ApprovalTemplate template) {
		if(template.Nodes!=null && template.Nodes.size() > 0){
			hasNodes = true;
			for (ApprovalNode node : template.Nodes) {
				nodeMap.put(node.NodeId, node);
				if(node.NodeIndex==0)
					startNodes.add(node);
				registerValueKeys(node.ExpressionParams);
				if(node.Branchs!=null && node.Branchs.size() > 0){
					for (NodeBranch branch : node.Branchs) {
						registerValueKeys(branch.ExpressionParams);
					}
					Collections.sort(node.Branchs);
				}
			}
			Collections.sort(startNodes);
		}else{
			hasNodes = false;
		}
	}

	/**
	 * Adds each comma-separated parameter, lower-cased, with an empty value. An existing key keeps
	 * its value, so a field value already stored under that key is not wiped.
	 */
	private void registerValueKeys(String ExpressionParam) {
		if (!TextUtils.isEmpty(ExpressionParam)) {
			String[] ExpressionParams = ExpressionParam.split(",");
			for (String str : ExpressionParams) {
				String keyStr = str.toLowerCase();
				if(!valueMap.containsKey(keyStr)){
					valueMap.put(keyStr, "");
					LogManager.debug("ValueMap-----"+keyStr);
				}
			}
		}
	}

	/**
	 * Returns false after showing the first problem it finds. On success, it has rebuilt
	 * contentParams, fileIds and copyUserIds. Any exception while doing so fails with a generic
	 * toast.
	 */
	private boolean validateForm() {
		try{
			// Without nodes, a manual approver is required. Switching on the tip flag turns the
			// approver label and unfilled fields red.
			if (!hasNodes&&selectedUser == null) {
				itemAdapter.setShowTip(true);
				refreshApprovers();
				itemAdapter.notifyDataSetChanged();
				ToastUtil.show("请选择审批人");
				return false;
			}
			if( hasNodes){
				// With nodes, a path must have been found, and every node on it needs a user, a
				// role whose Empty is not 1, or IgnoreInvalidNodes set to 1.
				if(currentNodes.isEmpty()){
					ToastUtil.show("未有符合条件的审批流程");
					itemAdapter.setShowTip(true);
					if (!hasNodes)
						refreshApprovers();
					itemAdapter.notifyDataSetChanged();
					return false;
				}
				LogManager.debug("currentTemplateNode.Approvers-------"+currentNodes.size());
				for (ApprovalNode currentApproversNode : currentNodes) {
					LogManager.debug("currentTemplateNode.Approvers-------"+currentApproversNode.NodeName);
					boolean usersNotNull = false;
					usersNotNull = currentApproversNode.Users != null && currentApproversNode.Users.size() > 0;
					boolean rolesNotNull = currentApproversNode.Roles != null && currentApproversNode.Roles.size() > 0;
					boolean hasRoleUser = false;
					if (rolesNotNull) {
						for (ApprovalRole role : currentApproversNode.Roles) {
							if (role.Empty != 1) {
								hasRoleUser = true;
								break;
							}
						}
					}
					if(currentApproversNode.IgnoreInvalidNodes == 1 || usersNotNull || hasRoleUser){
						continue;
					}
					ToastUtil.show(currentApproversNode.NodeName + "下暂时无审批人，请联系管理员设置");
					itemAdapter.setShowTip(true);
					if (!hasNodes)
						refreshApprovers();
					itemAdapter.notifyDataSetChanged();
					return false;
				}
			}
			contentParams.clear();
			for (int i = 0; i < items.size(); i++) {
				EditableItem item = items.get(i);
				// The cases fall through: 20 and 22 only log before sharing the required check and
				// the raw-value entry with the others. Types not listed here are neither checked
				// nor sent.
				switch (item.Type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 20:
						LogManager.warn("ZQX2:检查 多选文本");
				case 22:
						LogManager.warn("ZQX2:检查 金融控件");
				case 6:
				case 7:
				case 13:
				case 14:
				case 18:
				case 19: {
					if (item.IsMust && TextUtils.isEmpty(item.ModifyValue)) {
						ToastUtil.show("请填写" + item.Name);
						itemAdapter.setShowTip(true);
						if (!hasNodes)
							refreshApprovers();
						itemAdapter.notifyDataSetChanged();
						return false;
					}
					ContentParam cell = new ContentParam();
					cell.requestItemId = item.ItemId;
					cell.value = item.ModifyValue;
					contentParams.add(cell);
				}
				break;
				case 11:
				case 12:
				case 15:
				case 16:
				case 17: {
					if (item.IsMust && TextUtils.isEmpty(item.ModifyValue)) {
						ToastUtil.show("请填写" + item.Name);
						itemAdapter.setShowTip(true);
						if (!hasNodes)
							refreshApprovers();
						itemAdapter.notifyDataSetChanged();
						return false;
					}
					// Type 15 looks up its Item by Id in the JSON held in EnumItem; the other
					// choice types read it from the modify object. A non-empty value with no
					// matching Item throws here, and the catch below reports it.
					Item choosedItem = null;
					if(item.Type == 15){
						List<Item> items = JsonUtils.toArray(item.EnumItem, Item.class);
						if(items!=null){
							for (Item it : items) {
								if(TextUtils.equals(it.Id, item.ModifyValue)){
									choosedItem = it;
									break;
								}
							}
						}
					}else{
						choosedItem = item.getModifyObject(Item.class);
					}
					ContentParam cell = new ContentParam();
					cell.requestItemId = item.ItemId;
					cell.value = TextUtils.isEmpty(item.ModifyValue) ? item.ModifyValue : choosedItem.Id;
					contentParams.add(cell);
				}
				break;
				// Every child of every group is checked. Non-type-8 children are sent with Level j
				// + 1, so the first group is Level 1; type 8 children are left to
				// collectContentParams.
				case 9:{
					List<EditableItem> child = item.Items;
					for(int j = 0; j<child.size(); j++){
						List<EditableItem> itemList = child.get(j).Items;
						for(int k = 0; k < itemList.size(); k++){
							EditableItem it = itemList.get(k);
							if(it.IsMust && TextUtils.isEmpty((it.ModifyValue))){
								ToastUtil.show("请设置"+it.Name);
								itemAdapter.setShowTip(true);
								if (!hasNodes)
									refreshApprovers();
								itemAdapter.notifyDataSetChanged();
								return  false;
							}
							if(it.Type != 8){
								ContentParam temp = new ContentParam();
								temp.requestItemId = it.ItemId;
								temp.value = it.ModifyValue;
								temp.Level = j + 1;
								contentParams.add(temp);
							}
						}
					}
				}break;
				// Top-level type 8 fields are only checked here; collectContentParams gathers
				// their values.
				case 8:{
					if (item.IsMust && TextUtils.isEmpty(item.ModifyValue)) {
						ToastUtil.show("请填写" + item.Name);
						itemAdapter.setShowTip(true);
						if (!hasNodes)
							refreshApprovers();
						itemAdapter.notifyDataSetChanged();
						return false;
					}
				}
					break;
				}
			}
			// Rebuilt from scratch on each submit, so files removed since the last attempt are not
			// sent.
			fileIds.clear();
			if (cloudFiles != null) {
				for (int j = 0; j < cloudFiles.size(); j++) {
					LogManager.debug("cloudFiles.get(j).Id------"+cloudFiles.get(j).Id);
					fileIds.add(cloudFiles.get(j).Id);
				}
			}
			copyUserIds.clear();
			if(copyPersons!=null && copyPersons.size()>0){
				for (CopyPerson bean : copyPersons) {
					copyUserIds.add(bean.UserId);
				}
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();
			ToastUtil.show("请检查数据是否合理");
			return false;
		}
	}

	/**
	 * Gathers type 8 fields and the type 8 children of type 9 groups, with the same Level numbering as
	 * validateForm. It must run after validateForm.
	 */
	private void collectContentParams(){
		// Cleared first so that a second submit attempt does not send the multi-image entries
		// twice.
		multiImageParams.clear();
		for (int i = 0; i <items.size(); i++) {
			EditableItem item = items.get(i);
			switch (item.Type) {
				case 8:{
					//收集多图控件
					ContentParam cell = new ContentParam();
					cell.requestItemId = item.ItemId;
					cell.value = item.ModifyValue;
					multiImageParams.add(cell);
				}
				break;
				case 9:{
					List<EditableItem> child = item.Items;
					for(int j = 0; j<child.size(); j++){
						List<EditableItem> itemList = child.get(j).Items;
						for(int k = 0; k < itemList.size(); k++){
							EditableItem it = itemList.get(k);
							if(it.Type != 8)
								continue;
							ContentParam temp = new ContentParam();
							temp.requestItemId = it.ItemId;
							temp.value = it.ModifyValue;
							temp.Level = j + 1;
							multiImageParams.add(temp);
						}
					}
				}
				break;
			}
		}
	}
}

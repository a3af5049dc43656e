/*
 * Builds a new approval request from a server-supplied form template, or shows an existing one
 * passed in as an ApprovalDetailBean. onCreate decides whether the template must be fetched. The
 * template's fields fill templateItems, which TemplateItemAdapter draws through one bind method
 * per field type, and each bind method writes user input back into the matching
 * TemplateItem.Value. When the template has flow nodes, values from number and single-select
 * fields go into valueMap and trigger recomputeApprovalPath, which walks the node graph with
 * matchesCondition to build templateNodes, the approver chain shown in approversGrid. On submit,
 * validateForm turns fields, files and copy users into request parameters; leaving a new request
 * unsent saves a per-template draft that loadTemplateItems restores.
 */
package com.tormerex.cloud.approval.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ItemTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.activity.FilesChooseFromCloudDiskActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.approval.request.AddApprovalRequest;
import com.tormerex.cloud.bean.ApprovalDetailBean;
import com.tormerex.cloud.bean.ApprovalNode;
import com.tormerex.cloud.bean.ApprovalTemplate;
import com.tormerex.cloud.bean.ApprovalUserInfo;
import com.tormerex.cloud.bean.ApproverDataHolder;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.ContentParam;
import com.tormerex.cloud.bean.ContentParamValue;
import com.tormerex.cloud.bean.CopyPerson;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.NodeBranch;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.TemplateItem;
import com.tormerex.cloud.bean.TemplateNode;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.request.queue.RequestManager;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.FileIconUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.IntentFactory;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.NetworkUtil;
import com.tormerex.cloud.utils.PrefUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.tormerex.cloud.view.ScrollGridView;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 发起审批
 */
public class CreateNewApprovalActivity extends BaseActivity implements View.OnClickListener {

	private GridView templateGrid;
	private LinearLayout picLayout;
	private SelectPicFragment selectPicFragment;
	private LinearLayout selectLayout;
	private LinearLayout approverLayout;
	private LinearLayout approverPickLayout;
	private LinearLayout approvalRightLayout;
	private ScrollGridView approversGrid;
	private LinearLayout copyLayout;
	private TextView approverValue;
	private TextView copyValue;
	
	private String titleText;
	private String templateId;

	/**
	 * Cloud-disk files attached to the request. fileAdapter is built over this same list, so
	 * adding or removing entries and then calling notifyDataSetChanged redraws it.
	 */
	private List<CloudFile> files = new ArrayList<CloudFile>();
	private CommonAdapter<CloudFile> fileAdapter;
	private ScrollListView fileList;
	private LinearLayout operationLayout;
	private ImageView addImageView;
	private ImageView addCameraView;
	private ImageView addFileView;

	/**
	 * Approver picked by hand from contacts under request code 710. validateForm requires it only
	 * when the template has no flow nodes, and it is sent as nextUserId.
	 */
	private SimpleUser selectedApprover;
	/**
	 * Ids copied from files by validateForm. The list is cleared and rebuilt on every validation,
	 * so removed attachments drop out.
	 */
	private List<String> fileIds = new ArrayList<String>();
	/**
	 * Checked option texts for each multi-choice item, keyed by ItemId. bindMultiChoiceField puts
	 * a fresh empty list here every time it binds, and validateForm joins the list with commas.
	 */
	private HashMap<String,List<String>> multiChoiceValues = new HashMap<String,List<String>>();
	/**
	 * Request content filled by validateForm. It is cleared at the start of each run, so a failed
	 * attempt leaves nothing behind for the next one.
	 */
	private List<ContentParam> contentParams = new ArrayList<ContentParam>();
	
	/**
	 * Current date picker dialog, kept in a field so the positive-button listener in
	 * showDateTimePicker can dismiss it.
	 */
	private AlertDialog dialog;

	/**
	 * Non-null when an existing approval was passed in. In that case onBackPressed saves no draft,
	 * and the progress dialog is closed in handFinish rather than in loadTemplateItems.
	 */
	private ApprovalDetailBean detail;

	private List<TemplateItem> templateItems = new ArrayList<TemplateItem>();//表单控件集合
	private List<TemplateNode> templateNodes = new ArrayList<TemplateNode>();//表单审批流程

	/**
	 * Value formats for date fields: dateFormat when the item's DefaultValue is "2",
	 * dateTimeFormat otherwise. Parsing in showDateTimePicker uses the same two patterns.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private CommonAdapter<TemplateNode> approverAdapter;
	/**
	 * Built from copyUsers by validateForm. Entries in defaultCopyUsers are not added to it.
	 */
	private List<String> copyUserIds = new ArrayList<>();
	/**
	 * Copy users that come from the template, or that are marked IsDefault in a passed detail.
	 * They are listed before copyUsers in the label and in the copy editor.
	 */
	private List<CopyPerson> defaultCopyUsers = new ArrayList<>();
	private List<CopyPerson> copyUsers = new ArrayList<>();

	private TemplateItemAdapter itemAdapter;//表单控件适配器
	private View approvalLine;
	private TextView approverLabel;
	/**
	 * Set by the first failed validation and never set back to false in this class. From then on,
	 * every bind method colours an empty required field's label with errorColor.
	 */
	private boolean showErrors;
	/**
	 * Condition parameter keys mapped to current field values. collectValueKeys seeds each
	 * lower-cased key with "", and the number and single-select binders store values by ItemId.
	 * matchesCondition looks keys up in lower case, so a value stored under an ItemId only reaches
	 * a condition when that id equals the lower-cased key.
	 */
	private HashMap<String, String> valueMap = new HashMap<>();
	/**
	 * Set by loadTemplateNodes when the template has nodes. It chooses between the flow-derived
	 * approver chain and the manual approver picker in refreshApproverSection and validateForm.
	 */
	private boolean hasFlow = false;
	/**
	 * Join date of the current user, loaded once by loadJoinDate for a date field named 入职日期.
	 */
	private boolean hasJoinDate = false;
	private String joinDate;
	/**
	 * Node id to node, used by walkNode to follow a branch's NextNodeId.
	 */
	private HashMap<String, ApprovalNode> nodeMap = new HashMap<>();
	/**
	 * Nodes with NodeType 0, sorted in loadTemplateNodes and tried in that order by
	 * recomputeApprovalPath.
	 */
	private List<ApprovalNode> startNodes = new ArrayList<>();
	/**
	 * Nodes on the current walk's path, in order. They are copied into templateNodes when an exit
	 * is reached.
	 */
	private List<ApprovalNode> walkedNodes = new ArrayList<>();
	/**
	 * Set by walkNode when a branch reaches the exit id. recomputeApprovalPath resets it before
	 * each start node and empties templateNodes if it is still false at the end.
	 */
	private boolean pathFound;
	/**
	 * Set once the request is queued, so onBackPressed does not save a draft of a request that has
	 * already been sent.
	 */
	private boolean submitted;
	/**
	 * Colours shared by every binder: normal text, hint, label of a required field left empty, and
	 * divider line.
	 */
	private int textColor = Color.parseColor("#333333");
	private int hintColor = Color.parseColor("#999999");
	private int errorColor = Color.parseColor("#f96268");
	private int lineColor = Color.parseColor("#dddddd");

	public CreateNewApprovalActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Registers API version "2" for both endpoints before any request is made, reads the extras,
	 * then builds the head bar and views. Without a detail, the template is fetched and any saved
	 * draft is restored. A detail with HasWorkFlow switches templateId to the detail's template
	 * and fetches it, so the flow can be recomputed. A detail without flow is drawn from its own
	 * data with the manual approver picker.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_create_new_approval);
		HttpHelper.setApiVersion("mApproval/GetApprovalTemplateDetail","2");
		HttpHelper.setApiVersion("mApproval/CreateApproval","2");

		Intent intent = getIntent();
		templateId = intent.getStringExtra("Id");
		titleText = intent.getStringExtra("title");
		detail = (ApprovalDetailBean) intent.getSerializableExtra("ApprovalDetailBean");
		initHeadBar();
		initViews();
		if(detail == null) {
			loadTemplateDetail();
		} else {
			if (detail.HasWorkFlow) {
				templateId = detail.TemplateId;
				loadTemplateDetail();
			} else {
				refreshApproverSection();
				applyDetailData();
			}
		}
	}

	/**
	 * selectLayout is hidden in initViews and shown again on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		selectLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	/**
	 * Handles results by the request codes used in onClick: 7 attaches a cloud-disk file, 710 sets
	 * the single approver, 721 replaces copyUsers with the list edited in
	 * ApprovalCopyPersonActivity, and 720 appends the contacts that were picked. Any result code
	 * other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			//选择文件
			if (requestCode == 7) {
				LogUtil.log("获取文件");
				if (data != null) {
					List<CloudFile> cloudFiles = data.getParcelableArrayListExtra("selectedFiles");
					if(cloudFiles != null && cloudFiles.size() > 0) {
						// Only the first returned file is used, and one with an empty Id is
						// dropped.
						CloudFile cloudFile = cloudFiles.get(0);
						if (cloudFile != null && !TextUtils.isEmpty(cloudFile.Id)) {
							files.add(cloudFile);
							fileAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if(requestCode == 710) {
				// A picked approver also resets the label and divider colours that a failed
				// validation turned to the error colour.
				selectedApprover = (SimpleUser) data.getSerializableExtra("selectUser");
				approverValue.setText(selectedApprover.UserName);
				approverValue.setTextColor(textColor);
				approverLabel.setTextColor(textColor);
				approverLabel.setText("审批人");
				approvalLine.setBackgroundColor(lineColor);
			} else if (requestCode == 721) {
				List<CopyPerson> customers = (List<CopyPerson>) data.getSerializableExtra("selectUsers");
				// Code 721 returns the whole edited list, so the old entries are cleared first. A
				// null or empty result leaves no chosen copy users.
				copyUsers.clear();
				if(customers != null && customers.size() > 0) {
					copyUsers.addAll(customers);
				}
				refreshCopyLabel();
			} else if(requestCode == 720) {
				// Code 720 adds to the existing list without clearing it. The label is refreshed
				// only when at least one user came back.
				List<SimpleUser> users = (List<SimpleUser>) data.getSerializableExtra("selectUsers");
				if(users != null && users.size() > 0) {
					for(SimpleUser user:users) {
						CopyPerson customer = new CopyPerson(user);
						copyUsers.add(customer);
					}
					refreshCopyLabel();
				}
			}
		}
	}

	/**
	 * For a new request that has not been submitted, stores field values as a JSON draft keyed by
	 * templateId before leaving. Types 1–4, 6 and 7 are saved only when non-empty. Each leaf field
	 * of a type-9 group is saved with parentId set to the group's id and Level set to its 1-based
	 * row, so loadTemplateItems can rebuild the rows. For example, two rows of two fields give
	 * four entries with Levels 1, 1, 2, 2. Type-5 choices are not saved.
	 */
	@Override
	public void onBackPressed() {
		if(detail == null && !submitted) {
			List<ContentParamValue> valueList = new ArrayList<>();
			for (int j = 0; j < templateItems.size(); j++) {
				TemplateItem templateItem = templateItems.get(j);
				ContentParamValue contentParamValue;
				switch (templateItem.Type) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
						if(!TextUtils.isEmpty(templateItem.Value)) {
							contentParamValue = new ContentParamValue();
							contentParamValue.requestItemId = templateItem.ItemId;
							contentParamValue.value = templateItem.Value;
							valueList.add(contentParamValue);
						}
						break;
					case 9:
						for(int k = 0;k < templateItem.Items.size(); k++) {
							TemplateItem childItem = templateItem.Items.get(k);
							for(int l = 0;l < childItem.Items.size(); l++) {
								TemplateItem childrenItem = childItem.Items.get(l);
								contentParamValue = new ContentParamValue();
								contentParamValue.parentId = templateItem.ItemId;
								contentParamValue.requestItemId = childrenItem.ItemId;
								contentParamValue.value = childrenItem.Value;
								contentParamValue.Level = k+1;
								valueList.add(contentParamValue);
							}
						}
						break;
					default:
						break;
				}

			}
			LogUtil.log("valueList-----"+JsonUtil.toJson(valueList));
			// Saved under templateId. Submission overwrites this same key with an empty string.
			PrefUtil.saveDraft(this,templateId,JsonUtil.toJson(valueList));
		}
		super.onBackPressed();
	}

	/**
	 * Sets up the yellow head bar. The left button goes through onBackPressed, so the draft logic
	 * also runs for it, and the right button submits.
	 */
	private void initHeadBar() {
		getHeadBar().applyTheme(CustomTheme.YELLOW);
		getHeadBar().setTitleText(""+titleText);
		getHeadBar().setLeftListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getHeadBar().setRightText("提交");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Submission goes ahead only after validateForm has rebuilt contentParams, fileIds
				// and copyUserIds. The request is queued rather than awaited, so the draft is
				// cleared, submitted is set and the activity closes without waiting for the
				// server's answer.
				if (validateForm()) {
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("templateId",templateId);
					if(files != null) {
						params.put("attachmentFileIds",JsonUtil.toJson(fileIds));
					}
					// Images are read from the picture fragment in two forms and sent as "hasList"
					// and "images".
					ArrayList<Image> picUrls = selectPicFragment.getImages();
					ArrayList<SelectImage> selectedImages = selectPicFragment.getSelectImages();
					params.put("content",JsonUtil.toJson(contentParams));
					// nextUserId is sent only for a manually picked approver; flow templates leave
					// it out.
					if(selectedApprover != null) {
						params.put("nextUserId",selectedApprover.Id);
					}
					params.put("name","");
					params.put("creatorId", AppContext.getInstance().getLoginInfo().Id);
					params.put("images",JsonUtil.toJson(selectedImages));
					params.put("hasList",JsonUtil.toJson(picUrls));
					params.put("copyUserIds",JsonUtil.toJson(copyUserIds));
					RequestManager.enqueue(new AddApprovalRequest("AddApprovalActivity", params));
					submitted = true;
					PrefUtil.saveDraft(CreateNewApprovalActivity.this,templateId,"");
					ToastUtil.show("正在创建审批中...");
					destroyCurrentActivity();
				}
			}
		});
	}
	
	/**
	 * Checks approvers first, then fields. It stops at the first problem with a toast, setting
	 * showErrors and redrawing the list so empty required labels turn red. Without flow, a manual
	 * approver is required. With flow, the computed chain must be non-empty, and every node with
	 * ApproverType "2" must have approvers. A missing network connection returns false only after
	 * the lists are rebuilt. Any exception returns false with a generic toast.
	 */
	private boolean validateForm() {
		try {
			if(!hasFlow) {
				if(selectedApprover == null) {
					showErrors = true;
					refreshApproverSection();
					itemAdapter.notifyDataSetChanged();
					ToastUtil.show("请选择审批人");
					return false;
				}
			} else {
				if(templateNodes.isEmpty()) {
					ToastUtil.show("未有符合条件的审批流程");
					showErrors = true;
					if(!hasFlow) {
						refreshApproverSection();
					}
					itemAdapter.notifyDataSetChanged();
					return false;
				}
				LogUtil.log("currentTemplateNode.Approvers-------"+templateNodes.size());
				for(TemplateNode node:templateNodes) {
					LogUtil.log("currentTemplateNode.Approvers-------"+node.ApproverName);
					if(TextUtils.equals(node.ApproverType,"2") && ( node.Approvers == null || node.Approvers.size() <= 0) ) {
						ToastUtil.show(node.ApproverName+"岗位下暂时无审批人，请联系管理员设置");
						showErrors = true;
						if(!hasFlow) {
							refreshApproverSection();
						}
						itemAdapter.notifyDataSetChanged();
						return false;
					}
				}
			}
			// Fields are read in list order, so the first empty required field is the one
			// reported.
			contentParams.clear();
			for(int i = 0; i < templateItems.size();i++) {
				TemplateItem templateItem = templateItems.get(i);
				ContentParam contentParam;
				switch (templateItem.Type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
					// Types 1–4, 6 and 7 carry their value in Value. A required one left empty
					// fails; optional empty values are still sent, with their empty value.
					if(templateItem.IsMust && TextUtils.isEmpty(templateItem.Value)) {
						ToastUtil.show("请填写"+templateItem.Name);
						showErrors = true;
						if(!hasFlow) {
							refreshApproverSection();
						}
						itemAdapter.notifyDataSetChanged();
						return false;
					}
					contentParam = new ContentParam();
					contentParam.requestItemId = templateItem.ItemId;
					contentParam.value = templateItem.Value;
					contentParams.add(contentParam);
					break;
				// Type 5 is never checked as required. Its value is the checked options joined
				// with commas, so checking A and C gives "A,C"; an item that was never bound gives
				// "".
				case 5:
					contentParam = new ContentParam();
					contentParam.requestItemId = templateItem.ItemId;
					contentParam.value = multiChoiceValues.containsKey(templateItem.ItemId) ? TextUtils.join(",", multiChoiceValues.get(templateItem.ItemId)) : "";
					contentParams.add(contentParam);
					break;
				// Type 9 is a group of rows, and each leaf field becomes its own param with Level
				// set to its 1-based row. For example, the fields of the second row get Level 2.
				case 9:
					for(int k = 0;k < templateItem.Items.size(); k++) {
						TemplateItem childItem = templateItem.Items.get(k);
						for(int l = 0;l < childItem.Items.size(); l++) {
							TemplateItem childrenItem = childItem.Items.get(l);
							if(childrenItem.IsMust && TextUtils.isEmpty(childrenItem.Value)) {
								ToastUtil.show("请设置"+childrenItem.Name);
								showErrors = true;
								if(!hasFlow) {
									refreshApproverSection();
								}
								itemAdapter.notifyDataSetChanged();
								return false;
							}
							contentParam = new ContentParam();
							contentParam.requestItemId = childrenItem.ItemId;
							contentParam.value = childrenItem.Value;
							contentParam.Level = k+1;
							contentParams.add(contentParam);
						}
					}
					break;
				
				default:
					break;
				}
			}

			if(files != null) {
				fileIds.clear();
				for(int j = 0;j < files.size();j++) {
					LogUtil.log("cloudFiles.get(j).Id------"+files.get(j).Id);
					fileIds.add(files.get(j).Id);
				}
			}

			// Only copyUsers go into copyUserIds; defaultCopyUsers are not sent in this list.
			copyUserIds.clear();
			if(copyUsers != null && copyUsers.size() > 0) {
				for(CopyPerson user:copyUsers) {
					copyUserIds.add(user.UserId);
				}
			}

			// The network check comes after the lists are rebuilt, so a failure here still leaves
			// them filled.
			if (!NetworkUtil.isConnected(getBaseContext())) {
				ToastUtil.show("请检查网络连接");
				return false;
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show("请检查数据是否合理");
			return false;
		}
		
	}

	/**
	 * Looks up views and sends clicks from the attachment buttons and the copy row to onClick. The
	 * manual approver row gets its listener only in refreshApproverSection, when there is no flow.
	 */
	private void initViews() {
		templateGrid = (GridView) findViewById(R.id.listView);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		// The picture fragment comes from the layout by id. Its own select view is hidden, and
		// picLayout shows only while at least one picture is selected.
		selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		selectPicFragment.setShowSelectView(false);
		selectPicFragment.setOnPicSelectListener(new SelectPicFragment.OnPicSelectListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onPicCountChanged(SelectPicFragment fragment, int selectCount, boolean selectedChange) {
				picLayout.setVisibility(selectCount > 0 ? View.VISIBLE:View.GONE);
			}
		});
		selectLayout = (LinearLayout) findViewById(R.id.ll_sel);
		selectLayout.setVisibility(View.GONE);
		
		approvalRightLayout = (LinearLayout) findViewById(R.id.ll_approval_right);
		approverLayout = (LinearLayout) findViewById(R.id.ll_approvor);
		approverPickLayout = (LinearLayout) findViewById(R.id.ll_shenheren);
		approverValue = (TextView) findViewById(R.id.tv_value);
		approversGrid = (ScrollGridView) findViewById(R.id.gridView);
		approverLabel = (TextView) findViewById(R.id.tv_name);
		approvalLine = findViewById(R.id.approval_line);

		copyLayout = (LinearLayout) findViewById(R.id.ll_copy);
		copyValue = (TextView) findViewById(R.id.tv_copyValue);

		fileList = (ScrollListView) findViewById(R.id.fileList);
		
		operationLayout = (LinearLayout) findViewById(R.id.ll_opr);
		addCameraView = (ImageView) findViewById(R.id.addCamera);
		addImageView = (ImageView) findViewById(R.id.addImage);
		addFileView = (ImageView) findViewById(R.id.addFile);
		
		operationLayout.setVisibility(View.VISIBLE);

		addImageView.setOnClickListener(this);
		addCameraView.setOnClickListener(this);
		addFileView.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		fileAdapter = new CommonAdapter(getBaseContext(), files, R.layout.approval_item_cloud_file_item) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			public void bindItem(final ViewHolder holder, final CloudFile cloudFile, final int pos) {
				// The display name is name plus extension. size is multiplied by 1024 before
				// formatting, so it is read as kilobytes.
				int iconResId = FileIconUtil.getIconRes(cloudFile.name + cloudFile.extension);
				((ImageView) holder.getView(R.id.iv_file_pic)).setBackgroundResource(iconResId);
				holder.setText(R.id.tv_file_name, cloudFile.name + cloudFile.extension);
				holder.setText(R.id.tv_file_size, FileUtil.formatFileSize(cloudFile.size * 1024L));
				holder.getView(R.id.deleteView).setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onClick(View v) {
						// Removes by bound position and redraws right away, so the positions bound
						// to the other rows stay in step with the list.
						files.remove(pos);
						fileAdapter.notifyDataSetChanged();
					}
				});
				holder.getView(R.id.rl_file).setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onClick(View v) {
						if (cloudFile != null) {
							// Opens the file viewer, built by name through IntentFactory, for the
							// tapped file as a MYFILE type.
							Intent intent = IntentFactory.createIntent("CloudFileShowActivity");
							intent.putExtra("cloudFile", (Parcelable) cloudFile);
							intent.putExtra("cloudFileType", CloudFileType.MYFILE);
							jumpToActivity(intent);
						}
					}
				});
			}

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				bindItem(holder, (CloudFile) item, position);
			}
		};
		fileList.setAdapter(fileAdapter);
	}

	/**
	 * Builds the copy label from default users followed by chosen users. Up to two names are shown
	 * in full. Three or more show the first three names and the total, so five users read
	 * "A,B,C等5人". With none, the hint text is shown in hintColor.
	 */
	private void refreshCopyLabel() {
		String label;
		List<CopyPerson> users = new ArrayList<>();
		users.addAll(defaultCopyUsers);
		users.addAll(copyUsers);
		if(users.size() == 0) {
			label = "请选择";
			copyValue.setTextColor(hintColor);
		} else if(users.size() == 1) {
			label = ""+users.get(0).UserName;
			copyValue.setTextColor(textColor);
		} else if(users.size() == 2) {
			label = users.get(0).UserName+","+users.get(1).UserName;
			copyValue.setTextColor(textColor);
		} else {
			label = users.get(0).UserName+","+users.get(1).UserName+","+users.get(2).UserName+"等"+users.size()+"人";
			copyValue.setTextColor(textColor);
		}
		copyValue.setText(label);
	}

	/**
	 * Routes taps from the picture, camera and file buttons, the manual approver row and the copy
	 * row. The request codes used here are the ones onActivityResult checks.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addImage) {
			selectPicFragment.pickImage(Bitmap.CompressFormat.JPEG);
		} else if( v.getId() == R.id.addCamera) {
			selectPicFragment.takePhoto(Bitmap.CompressFormat.JPEG);
		} else if(v.getId() ==  R.id.addFile) {
			Intent intent = new Intent(this, FilesChooseFromCloudDiskActivity.class);// 云盘
			jumpToActivityForResult(intent,getCustomTheme(),7);
		} else if(v.getId() == R.id.ll_shenheren) {
			Intent intent = new Intent(getBaseContext(), ContactsActivity.class);
			intent.putExtra("title","选择审批人");
			intent.putExtra("choose", true);
			intent.putExtra("hideSelf", true);
			intent.putExtra("singleSelect", true);
			jumpToActivityForResult(intent,CustomTheme.YELLOW,710);
		} else if(v.getId() == R.id.ll_copy) {
			List<CopyPerson> users = new ArrayList<>();
			users.addAll(defaultCopyUsers);
			users.addAll(copyUsers);
			// When copy users already exist, defaults included, the list editor opens under 721
			// with the combined list and canChange set. Otherwise the contact picker opens under
			// 720 for up to 50 people.
			if(users.size() > 0) {
				Intent intent = new Intent(mContext,ApprovalCopyPersonActivity.class);
				intent.putExtra("copyUsers",new ArrayList<CopyPerson>(users));
				intent.putExtra("canChange",true);
				startActivityForResult(intent,721);
			} else {
				Intent intent = new Intent(mContext,ContactsActivity.class);
				intent.putExtra("title","选择审批抄送人");
				intent.putExtra("chooseOther", true);
				intent.putExtra("maxCount", 50);
				intent.putExtra("choose", true);
				intent.putExtra("requestId", false);
				intent.putExtra("hideSelf", true);
				intent.putExtra("singleSelect", false);
				jumpToActivityForResult(intent,CustomTheme.YELLOW,720);
			}
		}
	}

	/**
	 * Fetches the template for templateId. The progress dialog shows in handStart. For a new
	 * request, loadTemplateItems parses the fields and closes the dialog itself. With a detail,
	 * the nodes are loaded and the path computed before the detail's own items are added, and
	 * handFinish closes the dialog. A null template or a request error closes the activity.
	 */
	private void loadTemplateDetail() {
		RequestParams params = new RequestParams(AppContext.baseUrl);
		params.put("templateId",templateId);
		HttpHelper.request(getBaseContext(), "mApproval/GetApprovalTemplateDetail", params, new JsonCallback(ApprovalTemplate.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			public void onTemplateLoaded(final ApprovalTemplate template) {
				if(template != null) {
					// Order matters here: the nodes must be loaded before recomputeApprovalPath
					// reads them, and applyDetailData then appends the detail's items and redraws.
					if(detail != null) {
						loadTemplateNodes(template);
						refreshItemList();
						recomputeApprovalPath();
						applyDetailData();
					} else {
						loadTemplateItems(template);
					}
					showFlowHelp(template);
				} else {
					destroyCurrentActivity();
				}
	        }

	        @Override
	        protected void handStart() {
	        	showMyDialog();
	        }

	        @Override
	        protected void handFinish() {
	        	if(detail != null) {
					closeMyDialog();
				}
	        }

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String s) {
				super.onError(errorType, s);
				if(detail == null) {
					closeMyDialog();
				}
				destroyCurrentActivity();
			}

			@Override
			public void onSuccess(Object result) {
				onTemplateLoaded((ApprovalTemplate) result);
			}
		});
	}

	/**
	 * Only for templates with flow nodes: tints a help icon with the theme yellow and puts it on
	 * the title, and makes a tap on the title open the flow diagram page in a WebView. The page
	 * URL carries templateId and the login's tenant and company ids.
	 */
	private void showFlowHelp(ApprovalTemplate template) {
		if(template != null && template.Nodes != null && template.Nodes.size() > 0) {
			Drawable helpDrawable = mContext.getResources().getDrawable(R.drawable.icon_help);
			helpDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.defaultYellow), PorterDuff.Mode.SRC_IN));
			helpDrawable.setBounds(0, 0, helpDrawable.getMinimumWidth(), helpDrawable.getMinimumHeight());
			getHeadBar().getTitleView().setCompoundDrawables(null,null,helpDrawable,null);
			getHeadBar().setTitleListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onClick(View view) {
					String url = HttpHelper.getWebBaseUrl()+"new/main/flow_design/hplus/Flowshow.html?id="+templateId
							+"&t="+AppContext.getInstance().getLoginInfo().TenantId
							+"&c="+AppContext.getInstance().getLoginInfo().CompanyId;
					Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
					intent.putExtra("url",url);
					intent.putExtra("right", false);
					jumpToActivity(intent,getCustomTheme());
				}
			});
		}
	}

	/**
	 * Hands the work to asyOperation. doInBackground copies the template fields into
	 * templateItems, reshapes type-9 groups, restores any saved draft and loads the nodes.
	 * onComplete then draws the approver section, computes the path, adds the template's copy
	 * users as defaults, redraws the form and closes the progress dialog.
	 */
	private void loadTemplateItems(final ApprovalTemplate template) {
		asyOperation(new AsyncOperation() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onPrepare() { }

			@Override
			public void doInBackground() {
				templateItems.clear();
				if(template.Items != null && template.Items.size() > 0) {
					for(int i = 0; i < template.Items.size();i++) {
						TemplateItem templateItem = template.Items.get(i);
						// The group's field list is moved into a copy of the group, and that copy
						// becomes its only entry. The result has the shape group → rows → fields,
						// with the first row carrying the group's metadata.
						if (templateItem.Type == 9) {
							TemplateItem nestedItem = new TemplateItem();
							nestedItem.Name = templateItem.Name;
							nestedItem.Type = templateItem.Type;
							nestedItem.Items = templateItem.Items;
							nestedItem.ItemId = templateItem.ItemId;
							nestedItem.EnumItem = templateItem.EnumItem;
							nestedItem.Length = templateItem.Length;
							nestedItem.IsMust = templateItem.IsMust;
							nestedItem.MaskText = templateItem.MaskText;
							nestedItem.Unit = templateItem.Unit;
							nestedItem.Order = templateItem.Order;
							nestedItem.Items = new ArrayList<>();
							nestedItem.Items.addAll(templateItem.Items);
							templateItem.Items.clear();
							templateItem.Items.add(nestedItem);
						}
						templateItems.add(templateItem);
					}
					LogUtil.log("currentTemplateItems------"+templateItems.size());
					// Draft restore: the saved JSON for this template is parsed back into
					// ContentParamValue entries.
					String content = PrefUtil.getDraft(CreateNewApprovalActivity.this,templateId);
					List<ContentParamValue> data = JsonUtil.parseList(content, ContentParamValue.class);
					LogUtil.log("content------"+content);
					if(data != null && !data.isEmpty()) {
						// Groups draft entries by requestItemId. A Level 0 entry replaces any
						// earlier list for its id, while row entries accumulate and are sorted by
						// ContentParamValue's own ordering; the row loop below reads row j at
						// index j of that list.
						HashMap<String,List<ContentParamValue>> valueMap = new HashMap<String, List<ContentParamValue>>();
						for(ContentParamValue bean : data) {
							if(bean.Level == 0) {
								List<ContentParamValue> ls = new ArrayList<>();
								ls.add(bean);
								valueMap.put(bean.requestItemId,ls);
							} else {
								if(!valueMap.containsKey(bean.requestItemId)) {
									valueMap.put(bean.requestItemId,new ArrayList<ContentParamValue>());
								}
								valueMap.get(bean.requestItemId).add(bean);
								Collections.sort(valueMap.get(bean.requestItemId));
							}
						}

						for(TemplateItem templateItem :templateItems) {
							if (templateItem.Type == 9) {
								// count is the number of saved rows, taken from the last field
								// with saved values, and row 0 takes index 0. Each extra row is
								// made with TemplateItem's copy constructor from row 0 and filled
								// from index j. For example, saved values [x, y] give count 2: row
								// 0 gets x and one new row gets y.
								int count = 1;
								for(TemplateItem item : templateItem.Items.get(0).Items) {
								    LogUtil.log("templateItem.ItemId-----"+item.ItemId);
									if(valueMap.containsKey(item.ItemId)) {
										count = valueMap.get(item.ItemId).size();
										item.Value = valueMap.get(item.ItemId).get(0).value;
									}
								}
								LogUtil.log("count=------"+count);
								if(count > 1) {
									for(int j = 1; j < count;j++) {
										TemplateItem nestedItem = new TemplateItem(templateItem.Items.get(0));
										for(TemplateItem temItem : nestedItem.Items) {
											LogUtil.log("temItem------"+temItem.ItemId);
											if(valueMap.containsKey(temItem.ItemId)) {
												temItem.Value = valueMap.get(temItem.ItemId).get(j).value;
											}
										}
										templateItem.Items.add(nestedItem);
									}
								}
							} else {
								if(valueMap.containsKey(templateItem.ItemId)) {
									templateItem.Value = valueMap.get(templateItem.ItemId).get(0).value;
								}
							}
						}
						LogUtil.log("contentParams------"+templateItems.size());
					}
				}
				// Nodes are loaded here too, so onComplete can compute the path with them.
				loadTemplateNodes(template);
			}

			@Override
			public void onComplete() {
				refreshApproverSection();
				recomputeApprovalPath();
				if(template.CopyUsers != null && template.CopyUsers.size() > 0) {
					for(CopyPerson customer:template.CopyUsers) {
						defaultCopyUsers.add(customer);
					}
					LogUtil.log("bean.CopyUsers---"+template.CopyUsers.size());
				}
				refreshCopyLabel();
				refreshItemList();
				closeMyDialog();
			}
		});
	}

	/**
	 * Indexes nodes by Id and gathers the NodeType 0 nodes as start nodes. It seeds valueMap with
	 * every parameter key named in node and branch conditions, and sorts each node's branches and
	 * the start nodes so they are always tried in the same order. A template without nodes sets
	 * hasFlow false.
	 */
	private void loadTemplateNodes(ApprovalTemplate template) {
		if (template.Nodes != null && template.Nodes.size() > 0) {
			hasFlow = true;
			for(ApprovalNode node:template.Nodes) {
				nodeMap.put(node.Id,node);
				if(node.NodeType == 0) {
					startNodes.add(node);
				}
				collectValueKeys(node.ExpressionParams);
				if(node.Branchs != null && node.Branchs.size() > 0) {
					for(NodeBranch branch : node.Branchs) {
						collectValueKeys(branch.ExpressionParams);
					}
					Collections.sort(node.Branchs);
				}
			}
			Collections.sort(startNodes);
		} else {
			hasFlow = false;
		}
	}

	/**
	 * Keys are comma-separated and stored lower-cased. Existing entries keep their value, so
	 * seeding again never wipes a value already typed. For example, "Amount,Days" adds "amount"
	 * and "days", each mapped to "".
	 */
	private void collectValueKeys(String keys) {
		if (!TextUtils.isEmpty(keys)) {
			String[] keyArr = keys.split(",");
			for (String key : keyArr) {
				key = key.toLowerCase();
				if (!valueMap.containsKey(key)) {
					valueMap.put(key, "");
					LogUtil.log("ValueMap-----"+key);
				}
			}
		}
	}

	/**
	 * Tries start nodes in sorted order. A start node with no position type and no parameters is
	 * walked without a check. Whether or not such a walk happened, the node's condition is then
	 * tested with matchesCondition, which also passes for a node without conditions, and the node
	 * is walked again if it holds. The first walk that returns true ends the loop. If no exit was
	 * reached, templateNodes is emptied and the approver section redrawn, which with flow hides
	 * the approver row. Exceptions are printed.
	 */
	public void recomputeApprovalPath() {
		try {
			if (startNodes != null && startNodes.size() > 0) {
				for (ApprovalNode startNode : startNodes) {
					pathFound = false;
					if(TextUtils.isEmpty(startNode.ExpressionPositionType) && TextUtils.isEmpty(startNode.ExpressionParams)) {
						walkedNodes.clear();
						if(walkNode(startNode)) {
							break;
						}
					}
					if (matchesCondition(startNode.ExpressionPositionType, startNode.ExpressionParams, startNode.Expression)) {
						walkedNodes.clear();
						if(walkNode(startNode)) {
							break;
						}
					}
				}
			}
			if(!pathFound) {
				templateNodes.clear();
				refreshApproverSection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first search from currentNode through branches whose conditions hold. walkedNodes is
	 * the current path: a node is pushed on entry and popped when none of its branches leads to
	 * the exit. A NextNodeId that is not in nodeMap is skipped. Once the path holds more than 50
	 * nodes, the search stops and reports true without changing templateNodes or pathFound, which
	 * also bounds the recursion on looping graphs.
	 */
	private boolean walkNode(ApprovalNode currentNode) {
		if(walkedNodes.size() > 50) {
			return true;
		}
		walkedNodes.add(currentNode);
		if (currentNode.Branchs != null && currentNode.Branchs.size() > 0) {
			for (NodeBranch branch : currentNode.Branchs) {
				if (matchesCondition(branch.ExpressionPositionType, branch.ExpressionParams, branch.Expression)) {
					// This fixed id marks the exit. The path walked so far, start node included,
					// becomes the approver chain shown in approversGrid.
					if (TextUtils.equals(branch.NextNodeId, "ffffffff-ffff-ffff-ffff-ffffffffffff")) {
						templateNodes.clear();
						for(ApprovalNode node:walkedNodes) {
							templateNodes.add(TemplateNode.gainTemplateByNode(node));
						}
						LogUtil.log("出口----"+walkedNodes.size());
						refreshApproverSection();
						pathFound = true;
						return true;
					} else if (nodeMap.containsKey(branch.NextNodeId)) {
						if (walkNode(nodeMap.get(branch.NextNodeId))) {
							return true;
						}
					}
				}
			}
		}
		// Backtrack: no branch of this node reached the exit, so it leaves the path before the
		// caller tries its next branch.
		walkedNodes.remove(walkedNodes.size() - 1);
		return false;
	}

	/**
	 * Returns whether a node or branch condition holds for the current user and form values. A
	 * non-empty positionType passes when one of the user's position types appears in it as a
	 * substring, or when the user has no position types. requirementParams lists parameter keys,
	 * and flow holds one ';'-separated expression per key, in which {i} stands for key i's value.
	 * An empty value for any key fails; an empty flow passes. All expressions must hold.
	 */
	private boolean matchesCondition(String positionType,String requirementParams,String flow) {
		boolean nodeResult = true;
		if (!TextUtils.isEmpty(positionType)) {
			LogUtil.log("App.getInstance().getLoginInfo().UserPositionType--------"+ AppContext.getInstance().getLoginInfo().UserPositionType);
			if (AppContext.getInstance().getLoginInfo().UserPositionType != null && AppContext.getInstance().getLoginInfo().UserPositionType.size() > 0) {
				boolean matched = false;
				List<String> userPositions = AppContext.getInstance().getLoginInfo().UserPositionType;
				for (int j = 0; j < userPositions.size(); j++) {
					if (positionType.contains(userPositions.get(j))) {
						matched = true;
						break;
					}
				}
				if (!matched) {
					return false;
				}
			}
		}
		if (!TextUtils.isEmpty(requirementParams)) {
			LogUtil.log("expressionListener----" + requirementParams.toLowerCase() + "----flow----" + flow);
			try {
				// A flow with fewer ';' parts than keys throws when cursorArr[i] is read. The
				// outer handler catches this and returns false.
				String[] requirementParameterArr = requirementParams.toLowerCase().split(",");
				for (int i = 0; i < requirementParameterArr.length; i++) {
					if (!TextUtils.isEmpty(flow)) {
						String[] cursorArr = flow.split(";");
						String Value = valueMap.get(requirementParameterArr[i]);
						LogUtil.log("Value----"+Value);
						if (!TextUtils.isEmpty(Value)) {
							// Each {i} is replaced with the value, the "!and#" marker and the
							// value again, and the result is split on that marker. Pieces equal to
							// the bare value count as true. For example, value "5" with "{0}>3"
							// becomes "5!and#5>3", which splits into "5" (counted as true) and
							// "5>3", which is evaluated.
							String curExp = cursorArr[i];
							String telestr = "{" + i + "}";
							while (curExp.contains(telestr)) {
								curExp = curExp.replace(telestr, Value+"!and#"+Value);
							}
							LogUtil.log("curExp----"+curExp);
							Boolean result1 = true;
							try {
								String[] strs = curExp.split("!and#");
								for (int s = 0; s < strs.length; s++) {
									LogUtil.log("strs-----"+strs[s]);
									Boolean result = true;
									if (strs[s] != null && !TextUtils.equals(strs[s], Value)) {
										// A piece with "==" matches when the text after its last
										// "==" lists the value among its comma-separated options,
										// with or without a double quote on either side. For value
										// A and a piece ending in =="A","B", the options are "A"
										// and "B" with their quotes, and the first equals the
										// quoted value.
										if (strs[s].contains("==")) {
											String str = strs[s].substring(strs[s].lastIndexOf("==") + 2);
											LogUtil.log("str----"+str);
											String[] strings = str.split(",");
											result = false;
											for (String string : strings) {
												if (TextUtils.equals("\"" + Value, string)) {
													result = true;
													break;
												} else if (TextUtils.equals("\"" + Value + "\"", string)) {
													result = true;
													break;
												} else if (TextUtils.equals(Value + "\"", string)) {
													result = true;
													break;
												} else if (TextUtils.equals(Value, string)) {
													result = true;
													break;
												}
											}
										} else {

											try {
												// Other pieces go to this call, and its result is
												// cast to Boolean. Only a NumberFormatException
												// falls back to evaluateComparison; any other
												// exception is caught further out and fails the
												// whole expression.
												result = (Boolean) (org.a.a.a_2.a(strs[s]));
											} catch (NumberFormatException e) {
												e.printStackTrace();
												result = evaluateComparison(strs[s]);
											}
										}

										LogUtil.log("result1-----"+result);
									}
									// Pieces are ANDed, so one false piece makes the expression
									// false.
									result1 = result1 && result;
								}

							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.log("表达式：" + curExp + " 预编译异常");
								result1 = false;
							}
							nodeResult = nodeResult && result1;
						} else {
							nodeResult = false;
							break;
						}
					} else {
						nodeResult = true;
						break;
					}
				}
			} catch (Exception e) {
				LogUtil.log("Exception-----"+e.getMessage());
				nodeResult = false;
			}
		}
		LogUtil.log("nodeResult-----"+nodeResult);
		return nodeResult;
	}

	/**
	 * Rewrites a single comparison so that both operands carry a decimal point, adding ".00" to a
	 * trimmed operand that has none, then passes the new text to the same call matchesCondition
	 * uses. For example, "5>3" becomes "5.00>3.00". Operators are tried in the order <=, >=, <, >,
	 * so the two-character ones win. Text with none of them is passed on as an empty string.
	 * Exceptions reach the handler in matchesCondition, which then fails the expression.
	 */
	private boolean evaluateComparison(String curExp) {
		String newCurExp = "";
		if (curExp.contains("<=")) {
			String[] curExpStr = curExp.split("<=");
			if (!curExpStr[0].contains(".")) {
				curExpStr[0] = curExpStr[0].trim().concat(".00");
			}
			if (!curExpStr[1].contains(".")) {
				curExpStr[1] = curExpStr[1].trim().concat(".00");
			}
			newCurExp = newCurExp.concat(curExpStr[0]).concat("<=").concat(curExpStr[1]);
		} else if (curExp.contains(">=")) {
			String[] curExpStr = curExp.split(">=");

			if (!curExpStr[0].contains(".")) {
				curExpStr[0] = curExpStr[0].trim().concat(".00");
			}
			if (!curExpStr[1].contains(".")) {
				curExpStr[1] = curExpStr[1].trim().concat(".00");
			}
			newCurExp = newCurExp.concat(curExpStr[0]).concat(">=").concat(curExpStr[1]);
		} else if (curExp.contains("<")) {
			String[] curExpStr = curExp.split("<");

			if (!curExpStr[0].contains(".")) {
				curExpStr[0] = curExpStr[0].trim().concat(".00");
			}
			if (!curExpStr[1].contains(".")) {
				curExpStr[1] = curExpStr[1].trim().concat(".00");
			}
			newCurExp = newCurExp.concat(curExpStr[0]).concat("<").concat(curExpStr[1]);
		} else if (curExp.contains(">")) {
			String[] curExpStr = curExp.split(">");

			if (!curExpStr[0].contains(".")) {
				curExpStr[0] = curExpStr[0].trim().concat(".00");
			}
			if (!curExpStr[1].contains(".")) {
				curExpStr[1] = curExpStr[1].trim().concat(".00");
			}
			newCurExp = newCurExp.concat(curExpStr[0]).concat(">").concat(curExpStr[1]);
		}
		Log.e("Result", "expression = " + newCurExp);
		boolean Result1 = (Boolean) (org.a.a.a_2.a(newCurExp));

		Log.e("Result", "Result1 = " + Result1);
		return Result1;
	}

	/**
	 * Fills the form from the passed detail. Its items are appended to templateItems and the list
	 * rebuilt, its images go to the picture fragment, its copy users are split by IsDefault into
	 * defaultCopyUsers and copyUsers, and its files join the attachments. Because items are
	 * appended, templateItems must still be empty when this runs.
	 */
	private void applyDetailData() {
        templateItems.addAll(detail.Items);
        refreshItemList();
        if (detail.Images != null && detail.Images.size() > 0) {
        	selectPicFragment.addImages(detail.Images);
        }
		if(detail.CopyUsers != null && detail.CopyUsers.size() > 0) {
			for(CopyPerson customer:detail.CopyUsers) {
				if(customer.IsDefault) {
					defaultCopyUsers.add(customer);
				} else {
					copyUsers.add(customer);
				}
			}
		}
		refreshCopyLabel();
		files.addAll(detail.Files);
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * With flow, shows the computed chain and hides the manual picker, or hides the whole approver
	 * row when there is no chain. The adapter is created once over templateNodes itself, so later
	 * calls only notify it; walkNode and recomputeApprovalPath change that same list in place.
	 * Without flow, shows the manual picker, attaches its click listener, and colours its label
	 * red after a failed validation while no approver is picked.
	 */
	private void refreshApproverSection() {
		if (hasFlow) {
			if (templateNodes != null && templateNodes.size() > 0) {
				approverLayout.setVisibility(View.VISIBLE);
				approvalRightLayout.setVisibility(View.GONE);
				approversGrid.setVisibility(View.VISIBLE);
				if (approverAdapter == null) {
					approverAdapter = new CommonAdapter(mContext,templateNodes,R.layout.approval_item_approvers_item) {
						{
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
						}

						public void bindItem(ViewHolder holder, final TemplateNode node,int position) {
							UserHeadView head = (UserHeadView) holder.getView(R.id.iv);
							UserNameView name = (UserNameView) holder.getView(R.id.tv_name);
							ImageView iv_pos = (ImageView) holder.getView(R.id.iv_pos);
							TextView tvName = (TextView) holder.getView(R.id.tvName);
							// ApproverType "1" nodes show a single person from the node's current
							// user fields. Any other type shows a position name, and a tap on it
							// opens ApproversActivity with its approvers, or shows a toast when it
							// has none.
							if (TextUtils.equals(node.ApproverType,"1")) {
								iv_pos.setVisibility(View.GONE);
								tvName.setVisibility(View.GONE);
								head.setVisibility(View.VISIBLE);
								name.setVisibility(View.VISIBLE);
								head.bindUser(node.CurreUserId,node.CurrentUserIcon, node.CurrentUserName, true);
								name.bindUser(node.CurreUserId, node.CurrentUserName, true);
							} else {
								head.setVisibility(View.GONE);
								name.setVisibility(View.GONE);
								iv_pos.setVisibility(View.VISIBLE);
								tvName.setVisibility(View.VISIBLE);
								tvName.setText(node.ApproverName);
								holder.getView(R.id.rl_person).setOnClickListener(new View.OnClickListener() {
									{
										if (Boolean.FALSE) {
											System.out.println(Predicate.class);
										}
									}

									@Override
									public void onClick(View v) {
										if(node.Approvers != null && node.Approvers.size() > 0) {
											Intent intent = new Intent(mContext,ApproversActivity.class);
											// The approver list is handed over through
											// ApproverDataHolder rather than as an intent extra.
											ApproverDataHolder.setList(node.Approvers);
											jumpToActivity(intent);
										} else {
											ToastUtil.show("管理员未在"+node.ApproverName+"中添加审批人");
										}
									}
								});
							}
							//最后一个节点不显示向右的线
							if(position == templateNodes.size()-1){
								holder.getView(R.id.view_right).setVisibility(View.GONE);
							}else{
								holder.getView(R.id.view_right).setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void bindData(ViewHolder holder, Object item, int position) {
							bindItem(holder, (TemplateNode) item, position);
						}
					};
					approversGrid.setAdapter(approverAdapter);
				} else {
					approverAdapter.notifyDataSetChanged();
					LogUtil.log("notifyDataSetChanged----刷新审批人");
				}
			} else {
				approverLayout.setVisibility(View.GONE);
			}
		} else {
			approversGrid.setVisibility(View.GONE);
			approverPickLayout.setOnClickListener(this);
			approvalRightLayout.setVisibility(View.VISIBLE);
			if(showErrors && selectedApprover == null) {
				approverLabel.setTextColor(errorColor);
			} else {
				approverLabel.setTextColor(textColor);
			}
		}
	}

	/**
	 * Creates a new adapter each time, so itemAdapter always refers to the one currently bound.
	 * readOnly is false here, so top-level number and single-select fields can recompute the path.
	 */
	private void refreshItemList() {
		itemAdapter = new TemplateItemAdapter(getBaseContext(),templateItems, null,false);
		templateGrid.bindAdapter(1, 0, 0, itemAdapter);
	}

	/**
	 * Requests the current user's info. A non-null reply stores JoinDate, sets hasJoinDate and
	 * redraws the form, so bindDateTimeField runs again and fills an empty 入职日期 field. An empty
	 * reply leaves hasJoinDate false.
	 */
	private void loadJoinDate() {
		RequestParams params = new RequestParams(AppContext.baseUrl);
		params.put("targetUserId", AppContext.getInstance().getLoginInfo().Id);
		HttpHelper.request(getBaseContext(), "Login/GetUserInfo", params, new JsonCallback(ApprovalUserInfo.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			public void onUserInfoLoaded(final ApprovalUserInfo info) {
				if (info != null) {
					hasJoinDate = true;
					joinDate = info.JoinDate;
					itemAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void handStart() {
			}

			@Override
			protected void handFinish() {

			}

			@Override
			public void onSuccess(Object result) {
				onUserInfoLoaded((ApprovalUserInfo) result);
			}
		});
	}

	//表单控件适配器
	public class TemplateItemAdapter extends CommonAdapter {

		/**
		 * Passed to the binders. Only the number and single-select binders read it, and in those
		 * it keeps fields inside type-9 rows from recomputing the approval path.
		 */
		private boolean readOnly;

		/**
		 * Passes a fixed type provider to the base adapter: the view type equals Type for 1 to 9
		 * and is 0 otherwise, and each view type selects its layout.
		 */
		public TemplateItemAdapter(Context context, List<TemplateItem> items, ItemTypeProvider<TemplateItem> itemTypeProvider,boolean readOnly) {
			super(context, items, new ItemTypeProvider<TemplateItem>() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				/** 返回所有的布局数 **/
				@Override
				public int getViewTypeCount() {
					return 10;
				}

				/** 返回viewType对应的布局 **/
				@Override
				public int getLayoutId(int viewtype) {
					// Type 7 reuses the single-select layout, whose rl_single_select and tv_value
					// views bindDateTimeField uses. View types 0 and 8 get layout id 0.
					return viewtype == 1 ? R.layout.approval_item_approval_template_number :    //数字
							viewtype == 2 ? R.layout.approval_item_approval_template_single_text :   //单行文本
									viewtype == 3 ? R.layout.approval_item_approval_template_multi_text :     //多行文本
											viewtype == 4 ? R.layout.approval_item_approval_template_single_select : //单选
													viewtype == 5 ? R.layout.approval_item_approval_template_mulit_select :      //多选
															viewtype == 6 ? R.layout.approval_item_approval_template_boolean :   		//布尔值
																	viewtype == 7 ? R.layout.approval_item_approval_template_single_select :   	//日期
																			viewtype == 9 ? R.layout.approval_item_approval_template_details : 0;      //字表
								}

				/** 返回position位置的布局类型 **/
				@Override
				public int getItemViewType(int viewtype, TemplateItem t) {
					return t.Type == 1 ? 1 :
							t.Type == 2 ? 2 :
									t.Type == 3 ? 3 :
											t.Type == 4 ? 4 :
													t.Type == 5 ? 5 :
															t.Type == 6 ? 6 :
																	t.Type == 7 ? 7 :
																			t.Type == 8 ? 8 :
																					t.Type == 9 ? 9 : 0;
								}
							});
			this.readOnly = readOnly;
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		/** 绑定View的数据 **/
		public void bindItem(ViewHolder holder, TemplateItem item,int position) {
			// Dispatches on Type to that field's binder. Types 5 and 9 take no readOnly flag, and
			// type 8 or any other value binds nothing.
			switch (item.Type) {
                case 1:
                    bindNumberInputField(holder,item,readOnly);
                    break;
                case 2:
                    bindTextInputField(holder,item,readOnly);
                    break;
                case 3:
                    bindTextAreaField(holder,item,readOnly);
                    break;
                case 4:
                    bindEnumSelectField(holder,item,position,readOnly);
                    break;
                case 5:
                    bindMultiChoiceField(holder,item);
                    break;
				case 6:
					bindSwitchField(holder,item,readOnly);
					break;
				case 7:
					bindDateTimeField(holder,item,position,readOnly);
					break;
                case 9:
                    bindDetailsGroup(holder,item);
                    break;
                default:
                    break;
            }
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindItem(holder, (TemplateItem) item, position);
		}
	}

	/**
	 * Draws one card per row of a type-9 group. Children are removed first, so every row is
	 * inflated again on each bind, and each row's fields are drawn by a nested TemplateItemAdapter
	 * with readOnly true. Rows after the first get a delete button; only the last row shows the
	 * add button. Both buttons redraw the whole form through itemAdapter.
	 */
	private void bindDetailsGroup(ViewHolder holder,final TemplateItem item) {
        LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_details);
        final List<TemplateItem> list = item.Items;
		layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
			final TemplateItem subItem = list.get(i);
			View view = layout.getChildAt(i);
			if(view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.approval_item_approval_template_details_item, null);
				layout.addView(view);
			}
			TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
			TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			RelativeLayout rl_add = (RelativeLayout) view.findViewById(R.id.rl_add);
            // Row titles are numbered from 1, so the second row of a group named Cost reads
            // Cost(2).
            tv_detail.setText(item.Name + "(" + (i + 1) + ")");
			if(i == 0) {
				tv_delete.setVisibility(View.GONE);
			} else {
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onClick(View arg0) {
						LogUtil.log("remove----pos-----"+subItem.Name);
						// Removes this row object from the group's list. The first row has no
						// delete button, so a group always keeps at least one row.
						item.Items.remove(subItem);
						itemAdapter.notifyDataSetChanged();
					}
				});
			}
			rl_add.setVisibility(View.GONE);
            if((list.size()-1) == i){
				rl_add.setVisibility(View.VISIBLE);
				rl_add.setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onClick(View arg0) {
						// New rows are always copied from the first row with TemplateItem's copy
						// constructor, not from the row where add was tapped.
						TemplateItem templateItem = new TemplateItem(list.get(0));
						item.Items.add(templateItem);
						itemAdapter.notifyDataSetChanged();
					}
				});
            }
			GridView listView = (GridView) view.findViewById(R.id.listView);
			listView.bindAdapter(1, 0, 0,new TemplateItemAdapter(mContext, subItem.Items, null,true));
        }
    }

	/**
	 * Stores "是" when the switch is on and "否" when it is off. The listener is set before
	 * setChecked, so restoring the state can itself fire it when the state changes. Setting a new
	 * listener replaces the one from the view's previous item, so changes always go to the item
	 * now bound.
	 */
	private void bindSwitchField(ViewHolder holder,final TemplateItem item, boolean readOnly) {
		final TextView tv_name = (TextView) holder.getView(R.id.tv_name);
		tv_name.setText(item.Name);
		if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
			tv_name.setTextColor(errorColor);
		} else {
			tv_name.setTextColor(textColor);
		}
		SwitchCompat switchView = (SwitchCompat) holder.getView(R.id.switchView);
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				item.Value = isChecked ? "是" : "否";
				if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
					tv_name.setTextColor(errorColor);
				} else {
					tv_name.setTextColor(textColor);
				}
			}
		});
		switchView.setChecked(TextUtils.equals(item.Value,"是"));
	}

	/**
	 * Colours the label and fills an empty field named 入职日期 from the user's join date: as is when
	 * DefaultValue is "2", otherwise converted to the date-time pattern. Until the join date has
	 * loaded, binding calls loadJoinDate. The field shows Value, or MaskText in the hint colour,
	 * and a tap opens showDateTimePicker.
	 */
	private void bindDateTimeField(ViewHolder holder,final TemplateItem item, int pos,final boolean readOnly) {
		final TextView tv_name = (TextView) holder.getView(R.id.tv_name);
		if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
			tv_name.setTextColor(errorColor);
		} else {
			tv_name.setTextColor(textColor);
		}
		if(TextUtils.equals(item.Name,"入职日期") && TextUtils.isEmpty(item.Value)) {
			if(hasJoinDate) {
				if(TextUtils.equals(item.DefaultValue,"2")) {
					item.Value = joinDate;
				} else {
					item.Value = DateUtils.convertFormat(joinDate,"yyyy-MM-dd","yyyy-MM-dd HH:mm");
				}
			} else {
                loadJoinDate();
            }
		}
		tv_name.setText(item.Name);
		final TextView valueView = (TextView) holder.getView(R.id.tv_value);
		if (!TextUtils.isEmpty(item.Value)) {
			valueView.setText(item.Value);
			valueView.setTextColor(textColor);
		} else {
			valueView.setText(item.MaskText);
			valueView.setTextColor(hintColor);
		}
		// Width in ems is Length when it is 8 or more, otherwise 10. For example, Length 5 gives
		// 10 and Length 12 gives 12.
		valueView.setMaxEms(item.Length >= 8 ? item.Length : 10);

		RelativeLayout rl_single_select = (RelativeLayout) holder.getView(R.id.rl_single_select);
		rl_single_select.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// The picker starts from item.Value as it is at tap time, not at bind time.
				showDateTimePicker(valueView,item.Value,item,readOnly,tv_name);
			}
		});
	}

	/**
	 * Binds an editable number field. A recycled EditText keeps its previous watcher in its tag
	 * under R.id.et_value, and that watcher is removed before the new one is added; otherwise
	 * typing would also write to the item bound earlier. setText runs after the new watcher is
	 * attached, so binding itself stores the value in valueMap and, for top-level fields with
	 * flow, recomputes the path.
	 */
	private void bindNumberInputField(ViewHolder holder,final TemplateItem item, final boolean readOnly) {
		final TextView tv_name = (TextView) holder.getView(R.id.tv_name);
		tv_name.setText(item.Name);
		if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
			tv_name.setTextColor(errorColor);
		} else {
			tv_name.setTextColor(textColor);
		}
		final AppCompatEditText tv_content =  (AppCompatEditText) holder.getView(R.id.et_value);
		holder.setText(R.id.tv_unit,item.Unit);
		tv_content.setHint(item.MaskText);
		// The MaxLengthFilter limit is Length + 1, or 13 when Length is zero or less.
		if(item.Length > 0) {
			tv_content.setFilters(new InputFilter[] { new MaxLengthFilter(item.Length + 1, "") });
		} else {
			tv_content.setFilters(new InputFilter[] { new MaxLengthFilter(13, "") });
		}
		TextWatcher oldWatcher = (TextWatcher) tv_content.getTag(R.id.et_value);
		if(oldWatcher != null) {
			tv_content.removeTextChangedListener(oldWatcher);
		}
		TextWatcher watcher = new TextWatcher() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void afterTextChanged(Editable s) {
				item.Value = s.toString().trim();
				LogUtil.log("数字----"+s.toString());
				LogUtil.log("item.ItemId----"+item.ItemId+"-----item.Value----"+item.Value);
				// Stored under its ItemId, so matchesCondition can read it when a condition key
				// equals that id.
				valueMap.put(item.ItemId,item.Value);
				if(hasFlow && !readOnly && valueMap.containsKey(item.ItemId)) {
					recomputeApprovalPath();
				}
				tv_name.setText(item.Name);
				if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
					tv_name.setTextColor(errorColor);
				} else {
					tv_name.setTextColor(textColor);
				}
			}
		};
		tv_content.setTag(R.id.et_value, watcher);
		tv_content.addTextChangedListener(watcher);
		tv_content.setText(item.Value);
	}

	/**
	 * Shows the chosen option, or MaskText in the hint colour. A tap lists EnumItem's
	 * comma-separated options in a dialog titled with MaskText. Choosing one sets Value, stores it
	 * in valueMap, recomputes the path for top-level fields with flow, and dismisses the dialog.
	 * An empty EnumItem makes the tap do nothing.
	 */
	private void bindEnumSelectField(ViewHolder holder,final TemplateItem item, int pos,final boolean readOnly) {
		final TextView tv_name = (TextView) holder.getView(R.id.tv_name);
		tv_name.setText(item.Name);

		if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
			tv_name.setTextColor(errorColor);
		} else {
			tv_name.setTextColor(textColor);
		}
		final TextView valueView= (TextView) holder.getView(R.id.tv_value);
		if (TextUtils.isEmpty(item.Value)) {
			valueView.setTextColor(hintColor);
			valueView.setText(item.MaskText);
		} else {
			valueView.setTextColor(textColor);
			valueView.setText(item.Value);
		}
		RelativeLayout rl_single_select = (RelativeLayout) holder.getView(R.id.rl_single_select);
		rl_single_select.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View arg0) {
				LogUtil.log("EnumItem-----"+item.EnumItem);
				if (!TextUtils.isEmpty(item.EnumItem)) {
					final String[] ss = item.EnumItem.split(",");
					DialogUtil.createBuilder(CreateNewApprovalActivity.this).setTitle(item.MaskText).setItems(ss,new DialogInterface.OnClickListener() {
						{
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
						}

						@Override
						public void onClick(DialogInterface dialog, int pos) {
							item.Value = ss[pos];
							valueView.setText(ss[pos]);
							valueView.setTextColor(textColor);
							LogUtil.log("item.ItemId----"+item.ItemId+"-----item.Value----"+item.Value);
							valueMap.put(item.ItemId,item.Value);
							if(hasFlow && !readOnly && valueMap.containsKey(item.ItemId)) {
								recomputeApprovalPath();
							}
							if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
								tv_name.setTextColor(errorColor);
							} else {
								tv_name.setTextColor(textColor);
							}
							dialog.dismiss();
						}
					}).show();
				}
			}
		});
		// On every bind, a field whose ItemId is already a condition key stores its value again
		// and recomputes the path. This lets restored draft or detail values drive the flow
		// without any input.
		if(hasFlow && !readOnly && valueMap.containsKey(item.ItemId)) {
			valueMap.put(item.ItemId,item.Value);
			recomputeApprovalPath();
		}
	}

	/**
	 * Shows EnumItem's comma-separated options as checkboxes. Each bind puts a new empty selection
	 * list for the item into multiChoiceValues, so only boxes checked after the latest bind count
	 * toward the submitted value.
	 */
	private void bindMultiChoiceField(ViewHolder holder,final TemplateItem item) {
		holder.setText(R.id.tv_name,item.Name);
		final String[] arr = item.EnumItem.split(",");
		List<String> list = new ArrayList<String>();
		if(arr != null) {
			for(int i = 0;i < arr.length; i++) {
				list.add(arr[i]);
			}
		}
		final List<String> selectedList = new ArrayList<String>();
		multiChoiceValues.put(item.ItemId,selectedList);
		ScrollListView listView = (ScrollListView) holder.getView(R.id.listView);
		listView.setAdapter(new CommonAdapter(getBaseContext(),list,R.layout.approval_item_item_approval_multi_choice) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			public void bindItem(ViewHolder holder, final String text,final int pos) {
				holder.setText(R.id.tv_name, text);
				CheckBox checkView = (CheckBox) holder.getView(R.id.checkView);
				checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if(arg1) {
							// Adds or removes the option text. Removal drops the first equal
							// entry, so options with the same text share one selection.
							multiChoiceValues.get(item.ItemId).add(text);
						} else {
							multiChoiceValues.get(item.ItemId).remove(text);
						}
					}
				});
			}

			@Override
			public void bindData(ViewHolder holder, Object t, int position) {
				bindItem(holder, (String) t, position);
			}
		});
	}

	/**
	 * Uses the same watcher swap as the number field, keyed by R.id.et_content. The old watcher is
	 * removed before setText, so the recycled view's previous item is not overwritten with this
	 * item's text, and the new watcher is attached afterwards, so binding does not write back.
	 * Typed text is trimmed into Value and never reaches valueMap.
	 */
	private void bindTextInputField(ViewHolder holder,final TemplateItem item, final boolean readOnly) {
		final TextView tv_name = (TextView) holder.getView(R.id.tv_name);
		tv_name.setText(item.Name);
		if (showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
			tv_name.setTextColor(errorColor);
		} else {
			tv_name.setTextColor(textColor);
		}
		final AppCompatEditText tv_content = (AppCompatEditText) holder.getView(R.id.et_content);
		TextWatcher oldWatcher = (TextWatcher) tv_content.getTag(R.id.et_content);
		if(oldWatcher != null) {
			tv_content.removeTextChangedListener(oldWatcher);
		}
		tv_content.setText(item.Value);
		tv_content.setHint(item.MaskText);
		tv_content.setFilters(new InputFilter[] { new MaxLengthFilter(item.Length + 1, "") });
		TextWatcher watcher = new TextWatcher() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void afterTextChanged(Editable arg0) {
				item.Value = arg0.toString().trim();
				if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
					tv_name.setTextColor(errorColor);
				} else {
					tv_name.setTextColor(textColor);
				}
			}
		};
		tv_content.setTag(R.id.et_content, watcher);
		tv_content.addTextChangedListener(watcher);
	}

	/**
	 * Multi-line text with a counter of typed length over Length, such as 12/200. The watcher is
	 * attached before setText, so binding refreshes the counter and stores the trimmed text into
	 * Value. The counter counts characters before trimming, while Value is trimmed.
	 */
	private void bindTextAreaField(ViewHolder holder, final TemplateItem item, final boolean readOnly) {
		final AppCompatEditText tv_content = (AppCompatEditText) holder.getView(R.id.et_content); //内容
		final TextView tv_count = (TextView) holder.getView(R.id.tv_count);
		final TextView tv_name = (TextView) holder.getView(R.id.tv_name);
		tv_name.setText(item.Name);
		if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
			tv_name.setTextColor(errorColor);
		} else {
			tv_name.setTextColor(textColor);
		}
		if(TextUtils.isEmpty(item.Value)) {
			tv_count.setText("0/" + item.Length);
		} else {
			tv_count.setText(item.Value.length() + "/" + item.Length);
		}
		tv_content.setHint(item.MaskText);
		tv_content.setFilters(new InputFilter[] { new MaxLengthFilter(item.Length + 1, "") });
		TextWatcher oldWatcher = (TextWatcher) tv_content.getTag(R.id.et_content);
		if(oldWatcher != null) {
			tv_content.removeTextChangedListener(oldWatcher);
		}
		TextWatcher watcher = new TextWatcher() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int arg2, int arg3) { }

			@Override
			public void afterTextChanged(Editable s) {
				tv_count.setText(s.length() + "/" + item.Length);
				item.Value = s.toString().trim();
				LogUtil.log("s-----"+s.toString());
				if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
					tv_name.setTextColor(errorColor);
				} else {
					tv_name.setTextColor(textColor);
				}
			}
		};
		tv_content.setTag(R.id.et_content, watcher);
		tv_content.addTextChangedListener(watcher);
		tv_content.setText(item.Value);
	}

	/**
	 * Opens a picker preset to the current value, or to the present time when empty. The value is
	 * parsed and later formatted with the date-only pattern when DefaultValue is "2", and with
	 * date and time otherwise. Confirming sets Value, updates the shown text and the label colour,
	 * then dismisses.
	 */
	private void showDateTimePicker(final TextView tv_value,String value,final TemplateItem item,boolean readOnly,final TextView tv_name) {
		View view = LayoutInflater.from(CreateNewApprovalActivity.this).inflate(R.layout.dialog_date_picker,null);
		final DayTimePicker picker = (DayTimePicker) view.findViewById(R.id.picker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(TextUtils.isEmpty(value) ? System.currentTimeMillis() : DateUtils.parseTime(value,TextUtils.equals(item.DefaultValue,"2") ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm"));

		if(TextUtils.equals(item.DefaultValue, "2")) {
			picker.setup(calendar,false,null);
		} else {
			picker.setup(calendar,true,null);
		}
		dialog = DialogUtil.createBuilder(CreateNewApprovalActivity.this)
				.setTitle("设置时间")
				.setView(view)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null)
				.show();
		// The button is fetched after show(), since AlertDialog creates its buttons only then. The
		// builder was given a null listener, so this listener does the work.
		Button button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button1.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				Calendar calendar = picker.getCalendar();

				String dateStr = "";
				if(TextUtils.equals(item.DefaultValue, "2")) {
					dateStr = dateFormat.format(calendar.getTime());
				} else {
					dateStr = dateTimeFormat.format(calendar.getTime());
				}
				LogUtil.log("Date_time-----"+dateStr);
				item.Value = dateStr;
				tv_value.setText(dateStr);
				tv_value.setTextColor(textColor);
				if(showErrors && item.IsMust && TextUtils.isEmpty(item.Value)) {
					tv_name.setTextColor(errorColor);
				} else {
					tv_name.setTextColor(textColor);
				}
				dialog.dismiss();
			}
		});
	}
}

/*
 * Collects a comment or a refusal reason for one approval, with optional images from an embedded
 * picture fragment and cloud files picked on a separate screen, then submits it as a background
 * request and closes. onCreate reads the approval id, mode and flags from the launching intent
 * before initView builds the UI, because the header, hint and submit path all depend on them. The
 * header's confirm button runs validateInput, which fills content and attachmentFileIds, and then
 * submitComment, which reads those fields. Picked files live in selectedFiles, which the file grid
 * adapter, the file picker result and validation all share.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.approval.create.ApprovalSubmitRequest;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 审批添加评论
 */

public class ApprovalAddCommentActivity extends BaseActivity implements View.OnClickListener {
	private AppCompatEditText etContent;
	private SelectPicFragment picFragment;
	private LinearLayout picLayout;
	private GridView fileListView;
	private BaseListAdapter<CloudFile> fileAdapter;
	/**
	 * Backs the file grid adapter directly, so every add or remove must be followed by
	 * notifyDataSetChanged on fileAdapter.
	 */
	private List<CloudFile> selectedFiles = new ArrayList<CloudFile>();
	/**
	 * Rebuilt from selectedFiles on every successful validation and sent as JSON with the request.
	 */
	private List<String> attachmentFileIds = new ArrayList<String>();
	private String approvalId;
	private boolean isHasLastUser;//是否有上一次审批人
	private String content;//评论或拒绝理由
	private boolean hasWorkFlow;//是否有工作流
	private String type;//类型comment评论refuse拒绝
	private String title;//评论或拒绝
	private ImageView addImageView;
	private ImageView addCameraView;
	private ImageView addFileView;
	private LinearLayout oprLayout;
	
	private void initView() {
		getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
		// Concatenating with an empty string turns a missing title extra into the text "null"
		// rather than throwing.
		getHeadBar().setTitleText(title + "");
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInput()){
					submitComment();
				}
			}
		});

		etContent = (AppCompatEditText) this.findViewById(R.id.et_content);
		// Only the hint changes for refusals; the same field supplies either the comment or the
		// refusal reason.
		if(TextUtils.equals(type, "refuse")){
			etContent.setHint("请填写拒绝理由");
		}

		etContent.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Only warns: the toast appears on each edit while the text is 200 characters or
				// longer, and nothing here trims or blocks the input.
				if(s.length() >= 200){
					ToastUtil.showToast("字数超过200上限！");
				}
			}
		});
		etContent.requestFocus();
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		// The fragment's own add button is hidden; images are added through the addImage and
		// addCamera icons, which call into the fragment in onClick.
		picFragment.setShowAdd(false);
		picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			@Override
			public void onImageCountChanged(SelectPicFragment fragment, int imageCount, boolean isAddVisible) {
				// The picture row is shown only while at least one image is selected, e.g.
				// removing the last image hides it.
				picLayout.setVisibility(imageCount > 0 ? View.VISIBLE : View.GONE);
			}
		});
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		fileListView = (GridView) findViewById(R.id.fileListView);
		this.addImageView = (ImageView) this.findViewById(R.id.addImage);
		this.addCameraView = (ImageView) this.findViewById(R.id.addCamera);
		this.addFileView = (ImageView) this.findViewById(R.id.addFile);
		oprLayout = (LinearLayout) this.findViewById(R.id.ll_opr);
		oprLayout.setVisibility(View.VISIBLE);

		addImageView.setOnClickListener(this);
		addCameraView.setOnClickListener(this);
		addFileView.setOnClickListener(this);

		fileAdapter = new BaseListAdapter<CloudFile>(getBaseContext(), selectedFiles, R.layout.approval_item_cloud_file_item) {
			@Override
			public void bindData(ViewHolder holder, final CloudFile file, final int position) {
				//根据类型设置图标
				int iconRes = FileIcons.getIcon(file.name+file.extension);
				((ImageView) holder.findView(R.id.iv_file_pic)).setBackgroundResource(iconRes);
				holder.setText2(R.id.tv_file_name,file.name+file.extension);
				// The size is multiplied by 1024 before formatting, so a stored size of 3 is
				// formatted from 3072.
				holder.setText2(R.id.tv_file_size, FileUtil.formatFileSize(file.size*1024L));
				holder.findView(R.id.deleteView).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the index captured when this row was bound; removal changes
						// the shared list and the grid is redrawn from it.
						selectedFiles.remove(position);
						fileAdapter.notifyDataSetChanged();
					}
				});
				//点击文件名,跳转到文件的预览
				holder.findView(R.id.rl_file).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(file != null){
							Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
							// The cast requires CloudFile to be Parcelable; the viewer is opened
							// with the MYFILE type for every attached file.
							intent.putExtra("cloudFile", (Parcelable) file);
							intent.putExtra("cloudFileType", CloudFileType.MYFILE);
							jumpToActivity(intent);
						}
					}
				});
			}
		};
		fileListView.setAdapter(fileAdapter);
	}

	private boolean validateInput() {
		// Stores the trimmed text in the field so submitComment sends the same value that was
		// validated.
		content = etContent.getText().toString().trim();
		// Only comments must have text; a refusal with an empty reason passes validation.
		if(TextUtils.equals(type, "comment") && TextUtils.isEmpty(content)){
			ToastUtil.showToast("请输入评论内容");
			return false;
		}
		// Clearing first keeps a second confirm tap, e.g. after a cancelled dialog, from sending
		// each file id twice.
		attachmentFileIds.clear();
		if(selectedFiles != null && !selectedFiles.isEmpty()){
			for(int i = 0; i<selectedFiles.size(); i++){
				attachmentFileIds.add(selectedFiles.get(i).Id);
			}
		}
		return true;
	}

	/**
	 * Builds the parameters shared by all paths, then picks the type code: "9" for a comment, and
	 * for a refusal "3" or "2" depending on the workflow flag and the user's dialog choice. Each
	 * submitting path hands an ApprovalSubmitRequest to BackgroundTaskManager and closes the
	 * screen right away; if type is neither "comment" nor "refuse", nothing is submitted and the
	 * screen stays open.
	 */
	private void submitComment() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("approvalId", approvalId);
		//图片
		params.put("images", JsonUtils.toJson(picFragment.getSelectedImages()));
		//附件--文件
		params.put("attachmentFileIds", JsonUtils.toJson(attachmentFileIds));
		params.put("content", content);
		
		if(TextUtils.equals(type, "comment")){//评论
			params.put("type", "9");
			BackgroundTaskManager.addTask(new ApprovalSubmitRequest("ApprovalAddCommentActivity", params));
			destroyCurrentActivity();
			
		}else if(TextUtils.equals(type, "refuse")){//拒绝
			// With a workflow the refusal always uses type "3" and no choice dialog is shown.
			if(hasWorkFlow){
				params.put("type", "3");
				BackgroundTaskManager.addTask(new ApprovalSubmitRequest("ApprovalAddCommentActivity", params));
				destroyCurrentActivity();
				return;
			}
			androidx.appcompat.app.AlertDialog.Builder dialog;
			// Without a workflow, a previous approver allows a choice between returning ("2") and
			// ending ("3"); otherwise only ending can be confirmed.
			if (isHasLastUser) {
				String[] type = new String[] { "退回到上一审批人", "结束该审批" };
				dialog = DialogBuilderFactory.createBuilder(ApprovalAddCommentActivity.this).setItems(type, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//0表示退回到上一审批人，1表示结束审批
						switch (which) {
						case 0:
							// params is final and captured by this listener, so the chosen type is
							// added to the same map built above.
							params.put("type", "2");
							break;
						case 1:
							params.put("type", "3");
							break;
						default:
							break;
						}
						BackgroundTaskManager.addTask(new ApprovalSubmitRequest("ApprovalAddCommentActivity", params));
						dialog.dismiss();
						destroyCurrentActivity();
					}
				});
			} else {
				dialog = DialogBuilderFactory.createBuilder(ApprovalAddCommentActivity.this).setMessage("结束该审批").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						params.put("type", "3");
						BackgroundTaskManager.addTask(new ApprovalSubmitRequest("ApprovalAddCommentActivity", params));
						dialog.dismiss();
						destroyCurrentActivity();
					}
				});
			}
			// Cancel dismisses without submitting, leaving the screen open so the text and
			// attachments can still be edited.
			dialog.setNegativeButton("取消", null).show();
		}
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 7 matches the request code used when opening CloudFileListActivity in onClick.
		if (resultCode == RESULT_OK && requestCode == 7) {
			LogManager.debug("获取文件");
			if(data != null){
				List<CloudFile> files = data.getParcelableArrayListExtra("selectedFiles");
				if(files != null && files.size() > 0){
					// Only the first returned file is added, and only if it has a non-empty Id,
					// since validateInput sends Id values.
					CloudFile file = files.get(0);
					if(file != null && !TextUtils.isEmpty(file.Id)){
						selectedFiles.add(file);
						fileAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addImage) {
			picFragment.openAlbum();
		} else if (v.getId() == R.id.addCamera) {
			picFragment.openCameraWithAlbum();
		} else if (v.getId() == R.id.addFile) {
			jumpToActivityForResult(new Intent(this, CloudFileListActivity.class), getCustomTheme(), 7);
		}
		
	}

	/**
	 * Extras are read before initView because the header title, hint and submit branch use them;
	 * missing boolean extras default to false, so a refusal without them goes to the single "end
	 * approval" confirmation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.approval_activity_add_comment_approval);
		Intent intent = getIntent();
		approvalId = intent.getStringExtra("approvalId");
		isHasLastUser = intent.getBooleanExtra("isHasLastUser", false);
		// This extra key starts with a capital H, unlike the other keys.
		hasWorkFlow = intent.getBooleanExtra("HasWorkFlow", false);
		title = intent.getStringExtra("title");
		type = intent.getStringExtra("type");
		
		this.initView();
	}
}

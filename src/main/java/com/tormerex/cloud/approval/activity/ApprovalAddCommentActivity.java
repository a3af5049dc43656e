/*
 * Collects a comment or a refusal reason for one approval, with optional pictures and cloud-disk
 * file attachments, and submits it through the request queue. onCreate reads the approval id, the
 * title, the comment type and two workflow flags from the intent, then initViews wires up the text
 * box, the picture fragment and the file list. The confirm button runs validateInput, which also
 * fills commentContent and attachmentFileIds, and then submitComment, which reads those fields, so
 * the two must run in that order. For a refusal, submitComment picks the type code from
 * hasWorkFlow, hasLastUser and, where offered, the user's choice in a dialog.
 */
package com.tormerex.cloud.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormerex.cloud.activity.FilesChooseFromCloudDiskActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.approval.request.AddCommentRequest;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.request.queue.RequestManager;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.FileIconUtil;
import com.tormerex.cloud.utils.IntentFactory;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApprovalAddCommentActivity extends com.tormerex.cloud.activity.BaseActivity
		implements OnClickListener {

	private AppCompatEditText contentEdit;

	private SelectPicFragment picFragment;

	private LinearLayout picLayout;

	private ScrollListView fileListView;

	private ImageView addImageView;

	private ImageView addCameraView;

	private ImageView addFileView;

	private LinearLayout oprLayout;

	private CommonAdapter<CloudFile> fileAdapter;

	private List<CloudFile> selectedFiles = new ArrayList<>();

	/**
	 * Rebuilt from selectedFiles on every validation, so files removed after an earlier validation
	 * are not sent.
	 */
	private List<String> attachmentFileIds = new ArrayList<>();

	private String approvalId;

	private boolean hasLastUser;

	private boolean hasWorkFlow;

	private String title;

	/**
	 * Only "comment" and "refuse" are handled; submitComment builds parameters for any other value
	 * but submits nothing.
	 */
	private String commentType;

	/**
	 * The trimmed text captured by validateInput and sent as the content parameter.
	 */
	private String commentContent;

	@Override
	public CustomTheme initCustomTheme() {

		return CustomTheme.YELLOW;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_add_comment_approval);
		Intent intent = getIntent();
		approvalId = intent.getStringExtra("approvalId");
		// Both flags default to false when the caller leaves out the extra.
		hasLastUser = intent.getBooleanExtra("isHasLastUser", false);
		hasWorkFlow = intent.getBooleanExtra("HasWorkFlow", false);
		title = intent.getStringExtra("title");
		commentType = intent.getStringExtra("type");
		initViews();

	}

	private void initViews() {
		getHeadBar().applyTheme(CustomTheme.YELLOW);
		getHeadBar().setTitleText("" + title);
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateInput()) {
					submitComment();
				}
			}
		});
		contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
		if (TextUtils.equals(commentType, "refuse")) {
			contentEdit.setHint("请填写拒绝理由");
		}
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The check only warns at 200 characters or more and does not cut the text; the
				// toast fires again on each edit at or past the limit.
				if (s.length() >= 200) {

					ToastUtil.show("字数超过200上限！");
				}
			}
		});

		contentEdit.requestFocus();
		picFragment = (SelectPicFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_select_pic);
		picFragment.setShowPhoto(false);
		picFragment.setOnPicCountChangeListener(new SelectPicFragment.OnPicCountChangeListener() {

			@Override
			public void onPicCountChanged(SelectPicFragment fr, int picCount, boolean canScroll) {
				// The picture area is visible only while the fragment holds at least one picture.
				picLayout.setVisibility(picCount > 0 ? View.VISIBLE : View.GONE);
			}

		});

		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		fileListView = (ScrollListView) findViewById(R.id.fileListView);
		addImageView = (ImageView) findViewById(R.id.addImage);
		addCameraView = (ImageView) findViewById(R.id.addCamera);
		addFileView = (ImageView) findViewById(R.id.addFile);
		oprLayout = (LinearLayout) findViewById(R.id.ll_opr);
		oprLayout.setVisibility(View.VISIBLE);
		addImageView.setOnClickListener(this);
		addCameraView.setOnClickListener(this);
		addFileView.setOnClickListener(this);
		fileAdapter = new CommonAdapter<CloudFile>(getBaseContext(),
				selectedFiles, R.layout.approval_item_cloud_file_item) {

			@Override
			public void bindData(ViewHolder holder, CloudFile bean, int position) {
				fillItem(holder, bean, position);

			}

			public void fillItem(ViewHolder holder, final CloudFile file,
					final int position) {
				// The icon is chosen from the full file name, with the extension appended to the
				// name.
				int centerImg = FileIconUtil.getIconRes(file.name + file.extension);
				ImageView iv = holder.getView(R.id.iv_file_pic);
				iv.setBackgroundResource(centerImg);
				holder.setText(R.id.tv_file_name, file.name + file.extension);
				// The size is multiplied by 1024L, so it is treated as kilobytes: 3 becomes 3072
				// bytes before formatting, and the long multiply avoids int overflow.
				holder.setText(R.id.tv_file_size,
						FileUtil.formatFileSize(file.size * 1024L));
				holder.getView(R.id.deleteView).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the entry at the position this row was bound with, then redraws
						// the list.
						selectedFiles.remove(position);
						fileAdapter.notifyDataSetChanged();
					}
				});
				holder.getView(R.id.rl_file).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (file != null) {
									Intent intent = IntentFactory.create("CloudFileShowActivity");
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

	/**
	 * Only the "comment" type needs non-empty text; refusals and any other type pass even when
	 * empty. On success it also copies the Id of every selected file into attachmentFileIds.
	 */
	private boolean validateInput() {
		boolean isLegal = false;
		commentContent = contentEdit.getText().toString().trim();
		// For example, type "comment" with only spaces trims to empty and shows the toast, while
		// type "refuse" with empty text passes.
		if (!TextUtils.equals(commentType, "comment")
				|| (TextUtils.equals(commentType, "comment") && !TextUtils
						.isEmpty(commentContent))) {
			attachmentFileIds.clear();
			if (selectedFiles != null && !selectedFiles.isEmpty()) {
				for (int i = 0; i < selectedFiles.size(); i++) {
					attachmentFileIds.add(selectedFiles.get(i).Id);
				}

			}
			isLegal = true;
		} else {
			// 添加评论时内容不能为空
			ToastUtil.show("请输入评论内容");
		}
		return isLegal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 matches the file picker started in onClick; only the first returned file
		// is used, and only if it has a non-empty Id.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7:
				LogUtil.log("获取文件");
				if (data != null) {
					List<CloudFile> files = data
							.getParcelableArrayListExtra("selectedFiles");
					if (files != null && files.size() > 0) {
						CloudFile file = files.get(0);
						if (file != null && !TextUtils.isEmpty(file.Id)) {
							selectedFiles.add(file);
							fileAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Album and camera picks are handled by the picture fragment, which keeps its own image
		// list for submitComment.
		if (v.getId() == R.id.addImage) {
			picFragment.pickFromAlbum();
		} else if (v.getId() == R.id.addCamera) {
			picFragment.takePhoto();
		} else if (v.getId() == R.id.addFile) {
			Intent intent_file = new Intent(ApprovalAddCommentActivity.this,
					FilesChooseFromCloudDiskActivity.class);
			jumpToActivityForResult(intent_file,
					getCustomTheme(), 7);
		}
	}


	/**
	 * The type codes sent are: comment 9; refusal with a workflow 3; refusal without a workflow 2
	 * or 3 from a dialog when a previous approver exists, otherwise 3 after confirmation.
	 */
	private void submitComment() {
		// Declared final because the dialog listeners below add the type key after this method has
		// returned.
		final HashMap<String, String> params = new HashMap<>();
		params.put("approvalId", approvalId);
		params.put("images", JsonUtil.toJson(picFragment.getImages()));
		params.put("attachmentFileIds", JsonUtil.toJson(attachmentFileIds));
		params.put("content", commentContent);
		if (TextUtils.equals(commentType, "comment")) {

			params.put("type", "9");
			RequestManager.submit(new AddCommentRequest(
					"ApprovalAddCommentActivity", params));
			// The activity closes right after the request is queued, without waiting for the
			// server's reply.
			destroyCurrentActivity();
		} else if (TextUtils.equals(commentType, "refuse")) {
			if (hasWorkFlow) {
				params.put("type", "3");
				RequestManager.submit(new AddCommentRequest(
						"ApprovalAddCommentActivity",
						params));
				destroyCurrentActivity();
			} else {
				// Item 0 sends type 2 to return the approval to the previous approver, and item 1
				// sends type 3 to end it; cancelling submits nothing and keeps the screen open.
				if (hasLastUser) {
					String[] items = { "退回到上一审批人", "结束该审批" };
					DialogUtil
							.createBuilder(ApprovalAddCommentActivity.this)
							.setItems(items,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											case 0:
												params.put("type", "2");
												break;
											case 1:
												params.put("type", "3");
												break;
											default:
												break;

											}
											RequestManager
													.submit(new AddCommentRequest(
															"ApprovalAddCommentActivity",
															params));
											dialog.dismiss();
											destroyCurrentActivity();

										}
									}).setNegativeButton("取消", null).show();
				} else {
					// With no previous approver, the only choice is to end the approval, sent as
					// type 3 after the user confirms.
					DialogUtil
							.createBuilder(ApprovalAddCommentActivity.this)
							.setMessage("结束该审批")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											params.put("type", "3");
											RequestManager
													.submit(new AddCommentRequest(
															"ApprovalAddCommentActivity",
															params));
											dialog.dismiss();
											destroyCurrentActivity();
										}
									}).setNegativeButton("取消", null).show();
				}

			}
		}

	}

}

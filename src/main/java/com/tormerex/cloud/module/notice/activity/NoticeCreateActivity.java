/*
 * Lets the user write a notice (title, content, type, images, cloud-disk files and a recipient
 * range) and either create it or, when a noticeId extra is present, edit an existing one. Intent
 * extras seed the fields. In edit mode the current receivers are fetched before the publish button
 * appears. Publishing validates the input, builds a string map (addCommonParams fills the fields
 * that create and update share), queues an AddNoticeTask or UpdateNoticeTask in
 * BackgroundTaskManager and closes the screen without waiting for the request. Recipients and
 * cloud files come back through onActivityResult under request codes 98 and 7, and a draft of a
 * new notice's content is kept in InputCache under key 1000.
 */
package com.tormerex.cloud.module.notice.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.notice.NoticeDetail;
import com.tormerex.cloud.bean.notice.NoticeUser;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.notice.task.AddNoticeTask;
import com.tormerex.cloud.module.notice.task.UpdateNoticeTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its selection lists and cloudFiles are shared state: pickers fill them, and addCommonParams
 * reads them when the notice is sent.
 */
public class NoticeCreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * importantId, messageType and selectedMonth are not shown or edited here; they come from
	 * extras and addCommonParams forwards them unchanged, sending an empty string when the id or
	 * month is empty.
	 */
	private String importantId = "";
	private int messageType = 0;
	private String rangeText = "";// 用于展示通知发送范围

	private String selectedMonth = "";

	/**
	 * Set to true only in loadReceivers' onComplete, so it stays false for a new notice, and
	 * onBackPressed then exits without asking.
	 */
	private boolean receiversLoaded; // 更新时的接收人是否加载完成
	private View detailLayout;
	private EmptyView emptyView;

	private AppCompatEditText titleView;
	private AppCompatEditText contentView;
	private TextView countView;
	/**
	 * Used both as the input filter limit and as the denominator of the "n/2000" counter.
	 */
	private int maxContentLength = 2000;

	private TextView rangeView;
	private View picLayout;
	private SelectPicFragment picFragment;

	private GridView fileListView;
	private SelectedFileAdapter fileAdapter;
	private ArrayList<CloudFile> cloudFiles = new ArrayList<>();

	/**
	 * 如果要发布的公告已经存在，则表示要“修改”
	 */
	private String noticeId;
	private String presetTitle;
	private String presetContent;

	private TextView typeView;
	private View typeLayout;
	/**
	 * The dialog index is the reverse of noticeType: index = 1 - noticeType, so noticeType 1 shows
	 * entry 0 and noticeType 0 shows entry 1.
	 */
	private String[] noticeTypeNames = new String[] { "普通公告", "重要公告" };
	/** 公告类型 -1：未设置 0：重要通知 1：普通通知 */
	private int noticeType;

	/**
	 * Holds the ids of selectedUsers; loadReceivers fills it and it goes to the chooser, while
	 * readSelection in onActivityResult only receives the four object lists.
	 */
	private ArrayList<String> selectedUserIds = new ArrayList<>();
	private ArrayList<SUser> selectedUsers = new ArrayList<>();
	private ArrayList<OrgNode> selectedOrgNodes = new ArrayList<>();
	private ArrayList<PositionOrgNode> selectedPositions = new ArrayList<>();
	private ArrayList<Role> selectedRoles = new ArrayList<>();

	private AlertDialog exitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity_notice_create_layout);
		Intent intent = getIntent();
		// A non-empty noticeId switches the screen to edit mode, which changes the title, the
		// publish branch, whether the type can be changed and whether the draft is cached.
		noticeId = intent.getStringExtra("noticeId");
		noticeType = intent.getIntExtra("noticeType", 1); // 当前公告类型，用于标识新公告默认的类型
		ArrayList<CloudFile> files = intent.getParcelableArrayListExtra("cloudFiles");
		presetTitle = intent.getStringExtra("title");
		presetContent = intent.getStringExtra("content");
		importantId = intent.getStringExtra("importantId");
		selectedMonth = intent.getStringExtra("selectedMonth");
		messageType = intent.getIntExtra("type", 0);
		// getParcelableArrayListExtra gives null when the extra is missing; the files are copied
		// into cloudFiles because the adapter and the request both read that list.
		if (files != null) {
			cloudFiles.addAll(files);
		}
		
		initViews();
		bindListeners();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		titleView = (AppCompatEditText) findViewById(R.id.et_title);
		contentView = (AppCompatEditText) findViewById(R.id.et_content);
		typeView = (TextView) findViewById(R.id.tv_type);
		countView = (TextView) findViewById(R.id.tv_count);
		rangeView = (TextView) findViewById(R.id.tv_range);
		picLayout = findViewById(R.id.picLayout);
		typeLayout = findViewById(R.id.typeLayout);

		fileListView = (GridView) findViewById(R.id.fileListView);
		// The adapter is built on cloudFiles itself, so notifyDataSetChanged after cloudFiles
		// changes is enough to redraw.
		fileAdapter = new SelectedFileAdapter(mContext, cloudFiles, true);

		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(GridView view, View v, int position) {
				if (cloudFiles.size() >= position) {
					Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
					intent.putExtra("cloudFile", (Parcelable) cloudFiles.get(position));
					intent.putExtra("cloudFileType", CloudFileType.MYFILE);
					jumpToActivity(intent);
				}
			}
		});

		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.picFragment);
		// The fragment's own add cell is hidden and images are limited to 12; picking goes through
		// openAlbum and openCameraWithAlbum in onClick.
		picFragment.setShowAdd(false);
		picFragment.setMaxCount(12);
		picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			@Override
			public void onImageCountChanged(SelectPicFragment scrollView, int max, boolean showAdd) {
				// The image area is collapsed whenever the fragment holds no images, including
				// after the last one is removed.
				picLayout.setVisibility(picFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		// Images passed in by the caller are wrapped as SelectImage so the fragment shows them as
		// already chosen.
		List<Image> images = (List<Image>) getIntent().getSerializableExtra("images");
		if (images != null && images.size() > 0) {
			List<SelectImage> selected = new ArrayList<>();
			for (Image image : images) {
				selected.add(new SelectImage(image));
			}
			picFragment.addSelectedImages(selected);
		}

		// Any other value, such as -1, leaves the type text as it is in the layout.
		if (noticeType == 0 || noticeType == 1) {
			typeView.setText(noticeTypeNames[1 - noticeType]);
		}

		String showText = getIntent().getStringExtra("showText");
		rangeView.setText(showText);

		if (!TextUtils.isEmpty(presetTitle)) { // 预先设定的标题内容
			titleView.setText(presetTitle + "");
			// Puts the cursor after the preset title so typing continues at the end.
			titleView.setSelection(titleView.getText().toString().length());
		}
		// 预先设定的通知内容
		if (!TextUtils.isEmpty(presetContent)) {
			contentView.setText(presetContent + "");
			contentView.setSelection(contentView.getText().toString().length());
		} else {
			// 设置系统默认输入
			contentView.setText(InputCache.getInput(1000));
			contentView.setSelection(contentView.getText().length());
		}

		// 初始化字数统计
		countView.setText(contentView.getText().toString().length() + "/" + maxContentLength);

		detailLayout = findViewById(R.id.detailLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);

		getHeadBar().setTitleText(TextUtils.isEmpty(noticeId) ? "创建通知栏" : "修改通知栏");
		getHeadBar().setRightText("发布");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: type, title, content. Edit mode skips the range check
				// because the receivers are loaded from the server. Create mode needs at least one
				// of the four selection lists to be non-empty.
				String msg = null;
				if (noticeType == -1)
					msg = "请选择公告类型";
				else if (TextUtils.isEmpty(titleView.getText().toString().trim()))
					msg = "请输入通知标题";
				else if (TextUtils.isEmpty(contentView.getText().toString().trim()))
					msg = "请输入通知內容";
				else if (!TextUtils.isEmpty(noticeId)) {
					updateNotice();
					return;
				} else if (selectedUsers.size() == 0 && selectedOrgNodes.size() == 0 && selectedPositions.size() == 0 && selectedRoles.size() == 0) {
					msg = "请选择发布范围";
				} else {
					addNotice();
					return;
				}

				ToastUtil.show(msg);
			}
		});
		
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty body closes at once. Otherwise a confirm dialog is created on first use
				// and kept in exitDialog, which onBackPressed also reuses.
				if(TextUtils.isEmpty(contentView.getText().toString())){
					destroyCurrentActivity();
				}else{
					if(null == exitDialog){
						exitDialog = DialogBuilderFactory.createBuilder(NoticeCreateActivity.this)
								.setTitle("温馨提示")
								.setMessage("通知内容尚未发布,是否退出?")
								.setNegativeButton("取消",null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										destroyCurrentActivity();
									}
								})
								.create();
					}
					exitDialog.show();
				}
			}
		});

		// A new notice shows the publish button at once; in edit mode only loadReceivers'
		// onComplete makes it visible, so nothing can be sent before the receivers arrive.
		if (TextUtils.isEmpty(noticeId)) {
			// 新增
			getHeadBar().setRightVisible(true);
			detailLayout.setVisibility(View.VISIBLE);
		} else {
			// 更新
			loadReceivers();
		}
	}

	private void bindListeners() {
		// The filter cuts input at 2000 characters, and the watcher toasts once the length reaches
		// 2000, so text that is exactly at the limit also triggers the warning.
		contentView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxContentLength) });
		contentView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= maxContentLength)
					ToastUtil.show("输入文字上限是" + maxContentLength + "！");
				countView.setText(s.toString().length() + "/" + maxContentLength);
			}
		});
		titleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 禁止输入回车键
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					return true;
				return false;
			}
		});
		// The title is capped at 50 characters, and the watcher below toasts at that limit.
		titleView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		titleView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 50)
					ToastUtil.show("输入文字上限是50！");
			}
		});
		rangeView.setOnClickListener(this);
		// The type can only be changed when creating; an edited notice keeps the type it came
		// with.
		if (TextUtils.isEmpty(noticeId))
			typeView.setOnClickListener(this);
	}

	/**
	 * Create and update share this: it writes id, type, noticeType and selectedMonth, then the
	 * selected images serialised by JsonUtils, the cloud-file Id list serialised the same way
	 * under cloudDiskId, and finally the recipient entries through ContactsIntents.
	 */
	private void addCommonParams(Map<String, String> params) {
		if (TextUtils.isEmpty(importantId)) {
			params.put("id", "");
		} else {
			params.put("id", importantId + "");
		}
		params.put("type", messageType + "");
		params.put("noticeType", noticeType + "");
		if (TextUtils.isEmpty(selectedMonth)) {
			params.put("selectedMonth", "");
		} else {
			params.put("selectedMonth", selectedMonth + "");
		}
		// 图片集
		params.put("imagePaths", JsonUtils.toJson(picFragment.getSelectedImages()));
		// 云盘附件
		List<String> ids = new ArrayList<>();
		for (CloudFile cloudFile : cloudFiles) {
			ids.add(cloudFile.Id);
		}
		params.put("cloudDiskId", JsonUtils.toJson(ids));
		// 发布范围
		ContactsIntents.putDefaultSelectionMap(params, selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles);
	}

	private void updateNotice() {
		Map<String, String> params = new HashMap<>();
		// An update sends the raw text and closes without setting a result, so the caller gets no
		// local copy as it does for a new notice.
		params.put("noticeId", noticeId);
		params.put("content", contentView.getText().toString() + "");
		params.put("title", titleView.getText().toString() + "");
		addCommonParams(params);
		BackgroundTaskManager.addTask(new UpdateNoticeTask("UpdateNoticeTask", params));
		destroyCurrentActivity();
	}

	private void addNotice() {
		// Builds a local NoticeDetail from the same input. It goes into the request as localObject
		// and back to the caller as the result, so the caller can show the notice before the
		// server answers.
		NoticeDetail notice = new NoticeDetail();
		Map<String, String> params = new HashMap<String, String>();
		notice.Title = titleView.getText().toString();
		params.put("title", notice.Title);
		notice.Content = contentView.getText().toString();
		params.put("content", notice.Content);
		notice.CreatorName = App.getInstance().getLoginInfo().UserName;
		notice.AimedUserId = App.getInstance().getLoginInfo().Id;
		// The send time uses the server clock from TimeManager, not the device clock, and is
		// formatted to minute precision.
		notice.SendTime = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm");
		notice.Pics = new ArrayList<>();
		for (SelectImage image : picFragment.getSelectedImages()) {
			Image pic = new Image();
			// The local copy points at the on-device image paths, since nothing has been uploaded
			// yet.
			pic.Url = image.path;
			notice.Pics.add(pic);
		}
		notice.IsHaveCloudDiskFile = cloudFiles.size() > 0;
		addCommonParams(params);
		// 传入本地NoticeDetail
		params.put("localObject", JsonUtils.toJson(notice));
		// 添加到后台任务
		BackgroundTaskManager.addTask(new AddNoticeTask("AddNoticeTask", params));
		Intent intent = new Intent();
		intent.putExtra("type", "create");
		intent.putExtra("NoticeDetail", notice);
		// 清空输入内容
		contentView.setText(null);
		setResult(RESULT_OK, intent);
		destroyCurrentActivity();
	}

	/**
	 * 隐藏输入键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the content field's window before a picker opens over it.
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		contentView.clearFocus();
	}

	/**
	 * 加载接收人
	 */
	private void loadReceivers() {
		// Sends the session params plus noticeId; the success path copies each NoticeUser into
		// selectedUsers and selectedUserIds, so an edited notice's range always starts as users
		// only.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("noticeId", noticeId);
		HttpUtil.request(mContext, "Notice/GetRecieveUsers", params, new ListResponseHandler<NoticeUser>(NoticeUser.class, false, false) {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(final List<NoticeUser> users) {
				asyOperation(new OperationCallback() {
					@Override
					public void prepare() {
						// A second progress dialog covers the background copy, which starts after
						// the request's own dialog is closed in handFinish.
						showMyDialog();
					}

					@Override
					public void runInBackground() {
						for (NoticeUser user : users) {
							selectedUsers.add(new SUser(user.Id, user.Name, user.HeadIcon));
							selectedUserIds.add(user.Id);
						}
					}

					@Override
					public void onComplete() {
						// Runs after the background copy finishes, so the range text is built from
						// the full lists.
						receiversLoaded = true;
						detailLayout.setVisibility(View.VISIBLE);
						rangeText = ContactsIntents.describeSelection(selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles);
						rangeView.setText(rangeText);
						getHeadBar().setRightVisible(true);
						closeMyDialog();
					}
				});
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors get a retry button that hides the empty view and calls
				// loadReceivers again; other errors show a server error. Either way the form stays
				// hidden.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadReceivers();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogManager.debug("requestCode" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers leave every selection unchanged.
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		// 98 matches the range chooser started from rangeView; the chooser's result replaces the
		// four lists and the summary text is rebuilt.
		case 98: // 通知榜选择发布范围
			if (data != null) {
				ContactsIntents.readSelection(selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles, data);
				rangeText = ContactsIntents.describeSelection(selectedUsers, selectedOrgNodes, selectedPositions, selectedRoles);
				rangeView.setText(rangeText);
			}
			break;
		case 7: // 从网盘中选取文件
			if (data != null) {
				ArrayList<CloudFile> selectedFiles = data.getParcelableArrayListExtra("selectedFiles");
				// The whole list is replaced, because the picker was given the current files and
				// returns the full selection; an OK result without the extra clears every
				// attachment.
				cloudFiles.clear();
				if (selectedFiles != null) {
					cloudFiles.addAll(selectedFiles);
				}
				fileAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Exits at once when editing with empty content, or whenever receiversLoaded is false,
		// which is always the case for a new notice; otherwise the shared confirm dialog is shown.
		if((!TextUtils.isEmpty(noticeId) && TextUtils.isEmpty(contentView.getText().toString())) || !receiversLoaded){
			super.onBackPressed();
		}else{
			if(null == exitDialog){
				exitDialog = DialogBuilderFactory.createBuilder(this)
						.setTitle("温馨提示")
						.setMessage("通知内容尚未发布,是否退出?")
						.setNegativeButton("取消",null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								destroyCurrentActivity();
							}
						})
						.create();
			}
			exitDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.addImage) {
			hideKeyboard();
			picFragment.openAlbum();
		} else if (v.getId() == R.id.addCamera) {
			hideKeyboard();
			picFragment.openCameraWithAlbum();
		} else if (v.getId() == R.id.addFile) {
			hideKeyboard();
			intent = new Intent(mContext, CloudFileListActivity.class); // 从网盘选择文件
			intent.putExtra("multiSelect", true);
			// Up to 12 files; the current files are passed so the picker opens with them already
			// selected.
			intent.putExtra("maxCount", 12);
			intent.putParcelableArrayListExtra("selectedFiles", cloudFiles);
			jumpToActivityForResult(intent, getCustomTheme(), 7);
		} else if (v == rangeView) {
			// Passes the current lists so the chooser starts from the existing selection; its
			// result arrives under request code 98.
			intent = ContactsIntents.createMixChooseIntent(mContext, "选择发布范围", null, selectedUsers, selectedUserIds, selectedOrgNodes, null, selectedPositions, null, selectedRoles, null);
			intent.putExtra("where", "notice");
			intent.putExtra("showRightSubmit", false);// 去掉多选右边的提交
			intent.putExtra("showSelectAllTeams", true);// 全选部门和团队(人员)
			intent.putExtra("showSelectAllContactsRecent", true);// 全选员工和最近(人员)
			intent.putExtra("showSelectAllRoles", true);// 全选角色(角色)
			jumpToActivityForResult(intent, 98);
		} else if (v == typeView) {
			// The checked item is 1 - noticeType, and the choice maps back the same way: picking
			// index 1 sets noticeType 0 and shows that entry's name.
			DialogBuilderFactory.createBuilder(mContext).setSingleChoiceItems(noticeTypeNames, 1 - noticeType, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					noticeType = 1 - which;
					typeView.setText(noticeTypeNames[which]);
					dialog.dismiss();
				}
			}).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a new notice's draft is cached, trimmed, under key 1000; edits are never written to
		// the cache.
		if (TextUtils.isEmpty(noticeId)) {
			InputCache.putInput(1000, contentView.getText().toString().trim());
		}
	}

	/**
	 * Lists attached cloud files as name, size and type icon, with an optional delete button for
	 * each row.
	 */
	public class SelectedFileAdapter extends BaseListAdapter {

		private boolean showDeleteButton;

		/**
		 * @param showDeleteButton
		 *            是否显示删除按钮
		 */
		public SelectedFileAdapter(Context context, List<CloudFile> list, boolean showDeleteButton) {
			super(context, list, R.layout.item_file_layout);
			this.showDeleteButton = showDeleteButton;
		}

		public void bindFile(ViewHolder holder, CloudFile file, int position) {
			holder.setText2(R.id.tv_file_name, file.name + file.extension);
			// The stored size is multiplied by 1024 before formatting; the long literal makes the
			// product a long.
			holder.setText2(R.id.tv_file_size, "" + FileUtil.formatFileSize(file.size * 1024L));

			// The icon is chosen from the full name including the extension.
			int fileResId = FileIcons.getIcon(file.name + file.extension);
			holder.findView(R.id.iv_file_pic).setBackgroundResource(fileResId);

			if (showDeleteButton) {
				holder.findView(R.id.iv_delete).setVisibility(View.VISIBLE);
				holder.findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes this row's file from the adapter's list and redraws; the
						// listener captures the file rather than the position, so it still removes
						// the right item after earlier rows are deleted.
						getList().remove(file);
						notifyDataSetChanged();
					}
				});
			} else {
				holder.findView(R.id.iv_delete).setVisibility(View.GONE);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object value, int position) {
			// The base adapter hands over untyped values; the cast assumes every item is a
			// CloudFile, as the list passed to the constructor is.
			bindFile(holder, (CloudFile) value, position);
		}
	}

}

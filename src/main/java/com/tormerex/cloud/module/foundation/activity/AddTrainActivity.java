/*
 * Screen for creating a training notice: it collects a title, three times, optional notes, images,
 * one cloud file and a publishing scope, then queues a background task and closes. Times come from
 * a picker dialog and pass through setDateTime, which keeps the start and sign-up deadline before
 * the end time. The file and the scope return through onActivityResult from child screens that
 * onClick starts. The head bar's submit button checks the required fields before submit builds the
 * request parameters from the shared fields.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.foundation.task.TrainNoticeTask;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建培训
 */
public class AddTrainActivity extends BaseActivity implements View.OnClickListener {
	  
	private EditText titleEdit;  //标题
	private TextView startTimeText;
	private TextView endTimeText;  //结束时间
	private TextView rangeText;  //发布范围
	private TextView noTimeText;
	private EditText contentEdit;  //详细
	private LinearLayout picLayout;     //图片添加显示
	private LinearLayout fileLayout;//文件显示
	private ImageView deleteView;  //删除文件

	private TextView fileSizeText;  //文件大小
	private ImageView addCameraView;  //拍照
	private ImageView addFileView;
	private ImageView addImageView;
	private TextView fileNameText;
	private ImageView filePicView;

	private LinearLayout oprLayout;
	/**
	 * Holds at most one cloud file. It is set when the file chooser returns, cleared by the delete
	 * icon, and adds a "files" entry to the request only when it is non-null.
	 */
	private CloudFile selectedFile; //被选中的文件
	private SelectPicFragment selectPicFragment;

	/**
	 * Its pattern must match the "yyyy-MM-dd HH:mm" pattern that setDateTime passes to DateUtil,
	 * because the formatted strings are later parsed back for comparison.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");;

	/**
	 * The three time strings stay null until a valid pick is accepted. The submit check relies on
	 * that null to detect a missing time.
	 */
	private String beginTime;  //开始时间
	private String endTime;  //结束时间
	private String signEndTime;   //报名截止时间
	/**
	 * Acts both as the label shown for the scope and as the flag the submit check uses to see
	 * whether a scope was chosen.
	 */
	private String rangeDesc;

	/**
	 * These four lists hold the scope selection. They are sent to the chooser so it can
	 * pre-select, refilled from its result, and written into the request by
	 * putDefaultSelectionMap.
	 */
	private ArrayList<SUser> selectedUsers = new ArrayList<SUser>();
	private ArrayList<OrgNode> selectedOrgs = new ArrayList<OrgNode>();
	private ArrayList<PositionOrgNode> selectedPositions = new ArrayList<PositionOrgNode>();
	private ArrayList<Role> selectedRoles = new ArrayList<Role>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundation_activity_add_train_layout);
		initHeadBar();
		initViews();
	}

	/**
	 * 初始化头部
	 */
	private void initHeadBar(){
		getHeadBar().setTitleText("新建培训");
		getHeadBar().setRightText("提交");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the same order as the form fields, and the first missing one stops
				// submission with its own toast. The optional note, images and file are not
				// checked.
				if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
					ToastUtil.show("请输入标题");
					return;
				}
				if (TextUtils.isEmpty(beginTime)) {
					ToastUtil.show("请选择开始时间");
					return;
				}
				if (TextUtils.isEmpty(endTime)) {
					ToastUtil.show("请选择结束时间");
					return;
				}
				if (TextUtils.isEmpty(signEndTime)) {
					ToastUtil.show("请选择截至时间");
					return;
				}
				if (TextUtils.isEmpty(rangeDesc)) {
					ToastUtil.show("请选择发布范围");
					return;
				}
				submit();
			}
		});
		getHeadBar().setRightVisible(true);
	}

	/**
	 * 选择时间的弹出框
	 * @param tag -1 开始时间, 1 结束时间, 0 报名截止时间
	 */
	private void showDateTimePicker(final int tag){
		// The picker starts at the current time. The chosen value is compared to a fresh "now"
		// when confirmed, so a picker left open for a while still rejects times that have since
		// passed.
		final DayTimePicker picker = new DayTimePicker(this);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		picker.initWithFlag(calendar, true, null);
		DialogBuilderFactory.createBuilder(this).setView(picker).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar calendar = picker.getCalendar();
				Calendar now = Calendar.getInstance();
				// The dialog is dismissed here only for a future time. A past or present choice
				// shows a toast instead and stores nothing.
				if (calendar.after(now)) {
					dialog.dismiss();
					String time = dateFormat.format(calendar.getTime());
					LogManager.debug("Date_time-----"+time);
					setDateTime(tag,time);
				} else {
					ToastUtil.show("请选择当前时间之后的时间");
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}
	
	
	/**
	 * 设置时间
	 * @param tag -1 开始时间, 1 结束时间, 0 报名截止时间
	 * @param date 选择的时间
	 */
	private void setDateTime(int tag,String date){
		// Each tag is checked against the other stored times, so that every accepted value keeps
		// start < end and sign-up deadline < end. A rejected pick leaves both the field and its
		// label unchanged.
		switch (tag) {
		//报名截至日期
		case 0:
			// The sign-up deadline is compared only with the end time, not with the start time.
			if (DateUtil.isBeforeWithPattern(date, endTime, "yyyy-MM-dd HH:mm")) {
				signEndTime = date;
				noTimeText.setText(signEndTime);	
			}
			else {
				ToastUtil.show("请选择结束时间之前的时间");
			}
			break;
		//开始时间	
		case -1:
			if (DateUtil.isBeforeWithPattern(date, endTime, "yyyy-MM-dd HH:mm")) {
				this.beginTime = date;
				startTimeText.setText(beginTime);
			}
			else {
				ToastUtil.show("请选择结束时间之前的时间");
			}
			break;
		//结束时间
		case 1:
			// The end time must come after both the start time and the sign-up deadline. For
			// example, with a start of 09:00 and a deadline of 08:00, an end of 10:00 is accepted,
			// while 08:30 is rejected because it is not after the start.
			if (DateUtil.isBeforeWithPattern(beginTime, date, "yyyy-MM-dd HH:mm")) {
				if (DateUtil.isBeforeWithPattern(signEndTime, date, "yyyy-MM-dd HH:mm")) {
					this.endTime = date;
					endTimeText.setText(endTime);
				}
				else {
					ToastUtil.show("请选择报名截止日期之后的时间");
				}
			}
			else {
				// In this branch the end is not after the start. If it is still after the
				// deadline, only the start is named in the toast; otherwise both are.
				if (DateUtil.isBeforeWithPattern(signEndTime, date, "yyyy-MM-dd HH:mm")) {
					ToastUtil.show("请选择开始时间之后的时间");
				}
				else if (!DateUtil.isBeforeWithPattern(beginTime, date, "yyyy-MM-dd HH:mm")&&
						!DateUtil.isBeforeWithPattern(signEndTime, date, "yyyy-MM-dd HH:mm")) {
					ToastUtil.show("请选择开始时间和报名截止日期之后的时间");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交数据 
	 */
	private void submit() {
		// Every value is sent as a string. Lists such as the images and the file ids are
		// JSON-encoded first.
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", titleEdit.getText().toString().trim());
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("signEndTime", signEndTime);
		params.put("note", contentEdit.getText().toString().trim());
		params.put("pics", JsonUtils.toJson(selectPicFragment.getSelectedImages()));

		// Only the id of the single chosen file is sent, wrapped in a one-element list to keep the
		// same JSON array form as "pics".
		if (selectedFile != null) {
			List<String> files = new ArrayList<String>();
			files.add(selectedFile.Id);
			params.put("files", JsonUtils.toJson(files));
		}
		ContactsIntents.putDefaultSelectionMap(params, selectedUsers, selectedOrgs, selectedPositions, selectedRoles);

		// The request runs in the background task manager, and the screen closes straight away.
		// This screen never sees the outcome; the toast only says that sending has started.
		BackgroundTaskManager.addTask(new TrainNoticeTask("TrainNotice/CreateTrainingNotice", params));
		ToastUtil.show("正在提交");
		destroyCurrentActivity();
	}


	private void initViews() {
		oprLayout = (LinearLayout) findViewById(R.id.ll_opr);
		addFileView = (ImageView) findViewById(R.id.addFile);
		addCameraView = (ImageView) findViewById(R.id.addCamera);
		addImageView = (ImageView) findViewById(R.id.addImage);

		fileLayout = (LinearLayout) findViewById(R.id.ll_file);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		deleteView = (ImageView) findViewById(R.id.iv_delete);
		fileSizeText = (TextView) findViewById(R.id.tv_file_size);
		fileNameText = (TextView) findViewById(R.id.tv_file_name);
		filePicView = (ImageView) findViewById(R.id.iv_file_pic);

		// The image picker is a fragment declared in the layout. It keeps the chosen images
		// itself, and submit reads them from it.
		selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
			@Override
			public void onImageCountChanged(SelectPicFragment fragment, int selectedCount, boolean singleChoose) {
				// The image strip is shown only while at least one image is selected.
				picLayout.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
			}
		});

		contentEdit = (EditText) findViewById(R.id.et_content);
		noTimeText = (TextView) findViewById(R.id.tv_no_time);
		rangeText = (TextView) findViewById(R.id.tv_range);
		endTimeText = (TextView) findViewById(R.id.tv_end_time);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		titleEdit = (EditText) findViewById(R.id.et_title);

		// At start no file is attached, so its row is hidden until a file is picked.
		fileLayout.setVisibility(View.GONE);
		oprLayout.setVisibility(View.VISIBLE);

		fileLayout.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		
		endTimeText.setOnClickListener(this);
		rangeText.setOnClickListener(this);
		noTimeText.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		addCameraView.setOnClickListener(this);
		addFileView.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// 文件
			if (requestCode == 7) {
				// Request code 7 matches the CloudFileListActivity launch in onClick. Only the
				// first returned file is used, and only if it has a non-empty id.
				if (data != null) {
					List<CloudFile> temp = data.getParcelableArrayListExtra("selectedFiles");
					if (temp != null && temp.size() > 0) {
						CloudFile selFile = temp.get(0);
						if (selFile != null && !TextUtils.isEmpty(selFile.Id)) {
							int fileIconResId = FileIcons.getIcon(selFile.name + selFile.extension);
							filePicView.setBackgroundResource(fileIconResId);
							fileNameText.setText(selFile.name + selFile.extension);
							// The L suffix makes the multiplication use long arithmetic. For
							// example, a size of 2048 becomes 2,097,152 before formatting.
							fileSizeText.setText(FileUtil.formatFileSize(selFile.size * 1024L));
							fileLayout.setVisibility(View.VISIBLE);
							deleteView.setVisibility(View.VISIBLE);
							selectedFile = selFile;
						}
					}
				}
			} else if (requestCode == 98 && data != null) {
				// Request code 98 matches the scope chooser launch. The four lists are refilled
				// from the result, and then the description is rebuilt from them.
				ContactsIntents.readSelection(selectedUsers, selectedOrgs, selectedPositions, selectedRoles, data);
				rangeDesc = ContactsIntents.describeSelection(selectedUsers, selectedOrgs, selectedPositions, selectedRoles);
				rangeText.setText(rangeDesc);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//打开文件
		case R.id.ll_file:
			// Tapping the file row opens a preview only when a file is attached.
			if (selectedFile != null) {
				CloudFileShowActivity.start(mContext, selectedFile, CloudFileType.MYFILE);
			}
			break;

			// 添加文件
		case R.id.addFile:
			jumpToActivityForResult(new Intent(this, CloudFileListActivity.class), getCustomTheme(), 7);
		    break;
		    
		case R.id.addCamera:
			selectPicFragment.openCameraWithAlbum();
			break;
			
		case R.id.addImage:
			selectPicFragment.openAlbum();
			break;

			//删除
		case R.id.iv_delete:
			// Clearing the field as well as hiding the row keeps the file out of the next submit.
			selectedFile = null;
			fileLayout.setVisibility(View.GONE);
			break;

			//开始时间
		case R.id.tv_start_time:
			showDateTimePicker(-1);
			break;
		
			//结束时间
		case R.id.tv_end_time:
			showDateTimePicker(1);
			break;
			
			//报名截至
		case R.id.tv_no_time:
			showDateTimePicker(0);
			break;
			
			//发布范围
		case R.id.tv_range:
			// The current selections are passed in so the chooser opens with them already picked.
			jumpToActivityForResult(ContactsIntents.createMixChooseIntent(mContext, "选择发布范围", null, selectedUsers, null, selectedOrgs, null,
					selectedPositions, null, selectedRoles, null), 98);
			break;

		default:
			break;
		}
	}

}

/*
 * Provides the screen for creating a training notice. The user fills in a title and note, picks
 * start, end and sign-up deadline times through a date-time dialog, gets a publishing range from
 * another activity under request code 98, and can add pictures through SelectPicFragment and one
 * cloud-disk file under request code 7. The fields range, beginTime, endTime, signEndTime and
 * selectedFile are written by these callbacks and read together in submit. The head bar's submit
 * button checks that the required values are set before submit builds the form and enqueues it.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.TrainUpdate;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.request.ApiRequest;
import com.tormerex.cloud.request.queue.RequestManager;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.DayTimePicker;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description <新建培训>
 *
 */
public class AddTrainActivity extends BaseActivity implements View.OnClickListener {

	private EditText titleEdit;
	/**
	 * noTimeText shows the sign-up deadline (signEndTime), startTimeText shows beginTime and
	 * endTimeText shows endTime; each opens the picker with its own type code in onClick.
	 */
	private TextView signInText, startTimeText, endTimeText, noTimeText, rangeText;
	private EditText contentEdit;
	private LinearLayout fileLayout, picLayout;
	private ImageView addCameraButton, addFileButton, addImageButton, fileIconView;
	/**
	 * Owns the picked pictures; submit reads getPicList from it, and its count callback shows or
	 * hides picLayout.
	 */
	private SelectPicFragment picFragment;
	private TextView fileSizeText, fileNameText;
	private ImageView deleteFileButton;
	private LinearLayout operationLayout;
	// 发布范围
	private String range;
	// 开始时间
	private String beginTime;
	// 结束时间
	private String endTime;
	// 报名结止时间
	private String signEndTime;

	/**
	 * Formats every picked time to minute precision, so the same strings are shown in the text
	 * views, compared in onDateSelected and sent in submit.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// 文件附件
	private CloudFile	selectedFile;

	public AddTrainActivity() {
		// never runs; only references Predicate
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Must run after setContentView, because the head bar belongs to the inflated layout.
	 */
	private void initHeadBar() {
		getHeadBar().setTitleText("新建培训");
		getHeadBar().setRightText("提交");
		getHeadBar().setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// The checks run in a fixed order and stop at the first missing value, so only one
				// toast appears per tap. Note is optional and is never checked.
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

				if (TextUtils.isEmpty(range)) {
					ToastUtil.show("请选择发布范围");
					return;
				}
				submit();

			}
		});
		getHeadBar().setRightVisible(true);
	}

	/**
	 * Passes type through unchanged to onDateSelected: -1 for start, 1 for end, 0 for sign-up
	 * deadline.
	 */
	private void showDateTimePicker(final int type) {

		final DayTimePicker picker = new DayTimePicker(this);
		// The picker opens at the current time.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		picker.init(c, true, null);
		DialogUtil.createBuilder(this).setView(picker).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar calendar = picker.getCalendar();
				// Only a moment later than the click is accepted, so a time left at the picker's
				// initial value, which is already in the past by then, is rejected with a toast.
				if (calendar.after(Calendar.getInstance())) {
					dialog.dismiss();
					String Date_time = dateFormat.format(calendar.getTime());
					LogUtil.log("Date_time" + "-----" + Date_time);
					onDateSelected(type, Date_time);
				} else {
					ToastUtil.show("请选择当前时间之后的时间");
				}

			}
		}).setNegativeButton("取消", null).create().show();
	}

	// type: -1 start time, 1 end time, 0 sign-up deadline
	private void onDateSelected(int type, String date) {

		// A start time is stored only if it is before the current endTime.
		if (type == -1) {
			if (DateUtils.isBefore(date, endTime, (SimpleDateFormat) null)) {
				beginTime = date;
				startTimeText.setText(beginTime);
			} else {
				ToastUtil.show("请选择结束时间之前的时间");
			}

		} else if (type == 1) {

			// The two checks give four outcomes and only the first one stores the value. The new
			// end must come after both beginTime and signEndTime. For example, with a start of
			// 09:00 and a deadline of 12:00, picking 10:00 passes the first check but fails the
			// second, so the toast asks for a time after the sign-up deadline.
			if (DateUtils.isBefore(beginTime, date, (SimpleDateFormat) null) && DateUtils.isBefore(signEndTime, date, (SimpleDateFormat) null)) {
				endTime = date;
				endTimeText.setText(endTime);
			} else if (DateUtils.isBefore(beginTime, date, (SimpleDateFormat) null) && !DateUtils.isBefore(signEndTime, date, (SimpleDateFormat) null)) {
				ToastUtil.show("请选择报名截止日期之后的时间");
			} else if (!DateUtils.isBefore(beginTime, date, (SimpleDateFormat) null) && DateUtils.isBefore(signEndTime, date, (SimpleDateFormat) null)) {
				ToastUtil.show("请选择开始时间之后的时间");
			} else if (!DateUtils.isBefore(beginTime, date, (SimpleDateFormat) null) && !DateUtils.isBefore(signEndTime, date, (SimpleDateFormat) null)) {
				ToastUtil.show("请选择开始时间和报名截止日期之后的时间");
			}

		} else if (type == 0) {

			// The deadline is checked only against endTime and not against beginTime.
			if (DateUtils.isBefore(date, endTime, (SimpleDateFormat) null)) {
				signEndTime = date;
				noTimeText.setText(signEndTime);
			} else {
				ToastUtil.show("请选择结束时间之前的时间");
			}
		}
	}

	// 发起提交
	private void submit() {

		// Empty title and unset times can't reach this point because of the head bar checks. range
		// is the JSON list built in onActivityResult.
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", titleEdit.getText().toString().trim());
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("signEndTime", signEndTime);
		params.put("dRange", range);
		params.put("note", contentEdit.getText().toString().trim());
		params.put("pics", JsonUtil.toJson(picFragment.getPicList()));

		// At most one file is attached, but it is still sent as a JSON list of ids.
		if (selectedFile != null) {
			List<String> Ids = new ArrayList<String>();
			Ids.add(selectedFile.Id);
			params.put("files", JsonUtil.toJson(Ids));
		}

		// The request is queued, the activity closes at once, and the result is not awaited here.
		RequestManager.enqueue(new ApiRequest("TrainNotice/CreateTrainingNotice", params));
		ToastUtil.show("正在提交");
		destroyCurrentActivity();
	}

	private void initViews() {

		operationLayout = (LinearLayout) findViewById(R.id.ll_opr);

		addFileButton = (ImageView) findViewById(R.id.addFile);

		addCameraButton = (ImageView) findViewById(R.id.addCamera);

		addImageButton = (ImageView) findViewById(R.id.addImage);

		fileLayout = (LinearLayout) findViewById(R.id.ll_file);

		picLayout = (LinearLayout) findViewById(R.id.ll_pic);

		deleteFileButton = (ImageView) findViewById(R.id.iv_delete);

		fileSizeText = (TextView) findViewById(R.id.tv_file_size);

		fileNameText = (TextView) findViewById(R.id.tv_file_name);

		fileIconView = (ImageView) findViewById(R.id.iv_file_pic);

		// The fragment is declared in the layout and looked up by id, so initViews has to follow
		// setContentView.
		picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);

		picFragment.setOnPicSelectListener(new SelectPicFragment.OnPicSelectListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onPicCountChanged(SelectPicFragment fragment, int currentCount, boolean isSelected) {
				picLayout.setVisibility(currentCount > 0 ? View.VISIBLE : View.GONE);
			}
		});

		contentEdit = (EditText) findViewById(R.id.et_content);

		noTimeText = (TextView) findViewById(R.id.tv_no_time);

		rangeText = (TextView) findViewById(R.id.tv_range);

		endTimeText = (TextView) findViewById(R.id.tv_end_time);

		startTimeText = (TextView) findViewById(R.id.tv_start_time);

		titleEdit = (EditText) findViewById(R.id.et_title);

		signInText = (TextView) findViewById(R.id.tv_sign_in);

		// The attachment row stays hidden until onActivityResult accepts a file.
		fileLayout.setVisibility(View.GONE);

		operationLayout.setVisibility(View.VISIBLE);

		signInText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		rangeText.setOnClickListener(this);
		noTimeText.setOnClickListener(this);
		deleteFileButton.setOnClickListener(this);
		addImageButton.setOnClickListener(this);
		addCameraButton.setOnClickListener(this);
		addFileButton.setOnClickListener(this);
		fileLayout.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_enroll);

		initHeadBar();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Results other than RESULT_OK are ignored, so a cancelled choice keeps the previous file
		// or range.
		if (RESULT_OK == resultCode) {

			// 7: file chosen from the cloud disk
			if (requestCode == 7) {
				if (intent == null)
					return;

				List<CloudFile> _selectedFiles = intent.getParcelableArrayListExtra("selectedFiles");
				if (_selectedFiles != null && _selectedFiles.size() > 0) {
					// Only the first returned file is used. An entry without an Id is dropped and
					// the earlier attachment is kept.
					CloudFile file = _selectedFiles.get(0);
					if (file == null || TextUtils.isEmpty(file.Id))
						return;

					int fileIconRes = FileIconUtil.getIconRes(file.name + file.extension);
					fileIconView.setBackgroundResource(fileIconRes);
					fileNameText.setText(file.name + file.extension);
					// size is multiplied by 1024 before formatting, so a size of 2 is formatted as
					// 2048.
					fileSizeText.setText(FileUtil.formatFileSize(file.size * 1024L));
					fileLayout.setVisibility(View.VISIBLE);
					deleteFileButton.setVisibility(View.VISIBLE);

					selectedFile = file;

				}
			// 98: publishing range chosen
			} else if (98 == requestCode) {
				if (intent == null)
					return;

				String type = intent.getStringExtra("type");
				String showText = intent.getStringExtra("showText");
				ArrayList<String> idList = intent.getStringArrayListExtra("idList");
				LogUtil.log("type" + type);
				LogUtil.log("showText" + showText);
				TrainUpdate trainUpdate = new TrainUpdate();
				trainUpdate.data = idList;
				// The type string chooses dType: "store" gives 1, "depart" gives 2, and both
				// "group" and "contact" give 3. Any other string assigns no dType.
				if (TextUtils.equals(type, "store")) {
					trainUpdate.dType = 1;
				} else if (TextUtils.equals(type, "depart")) {
					trainUpdate.dType = 2;
				} else if (TextUtils.equals(type, "group")) {
					trainUpdate.dType = 3;
				} else if (TextUtils.equals(type, "contact")) {
					trainUpdate.dType = 3;
				}

				// The range is stored as a one-element JSON list, and a later choice replaces it
				// completely.
				List<TrainUpdate> dataList = new ArrayList<TrainUpdate>();
				dataList.add(trainUpdate);
				range = JsonUtil.toJson(dataList);
				rangeText.setText(showText);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_start_time:
			showDateTimePicker(-1);
			break;

		case R.id.tv_end_time:
			showDateTimePicker(1);
			break;

		case R.id.tv_range:
			// Request code 98 routes the result to the range branch of onActivityResult.
			intent = new Intent(this, Step1ForChooseNotificationRangeActivity.class);
			intent.putExtra("title", "选择发布范围");
			jumpToActivityForResult(intent, 98);
			break;

		case R.id.tv_no_time:
			showDateTimePicker(0);
			break;

		case R.id.ll_file:
			if (null != selectedFile) {
				CloudFileShowActivity.launch(mContext, selectedFile, CloudFileType.MYFILE);
			}
			break;

		case R.id.iv_delete:// 删除文件
			// Clearing selectedFile means submit leaves out the files parameter.
			selectedFile = null;
			fileLayout.setVisibility(View.GONE);
			break;

		case R.id.addImage:// 相册图片
			picFragment.pickFromAlbum();
			break;

		case R.id.addCamera:// 照相机
			picFragment.takePhoto();
			break;

		case R.id.addFile:
			intent = new Intent(this, FilesChooseFromCloudDiskActivity.class);
			// Request code 7 routes the result to the file branch of onActivityResult.
			jumpToActivityForResult(intent, getCustomTheme(), 7);
			break;
		}
	}
}

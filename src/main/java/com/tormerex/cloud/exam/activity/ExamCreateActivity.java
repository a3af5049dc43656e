/*
 * Runs a form for creating or editing an exam: title, pass score, start and end times, main
 * examiners, examinees and a show-results switch, sent to the server as a create or update
 * request. onCreate reads the starting values from the launching intent, may offer to apply a
 * cached draft over them, and then calls fillFormFields and the two user-label refreshers. Time
 * pickers and contact pickers write back into the text views and the parallel user and id lists.
 * "Next" validates with checkInput and picks update or create by whether an exam id was passed in.
 * Back with unsaved input asks whether to cache a draft under a single key that the next launch
 * reads.
 */
package com.tormerex.cloud.exam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.activity.MixChooseContactsRangeActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.DayTimePicker;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamCreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * One pattern is used both to format picked times and to compare start and end through
	 * DateUtils, so both fields always hold text in this form, e.g. "2024-05-01 09:30".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Set by onClick just before the picker opens and read when its confirm button is tapped, so
	 * it decides which time field receives the selection.
	 */
	private TimePickTarget timePickTarget = null;
	/**
	 * Created lazily on the first back press with unsaved input and reused afterwards.
	 */
	private AlertDialog confirmDialog;
	private String paperName;
	/**
	 * -1 means no pass score was supplied; fillFormFields then leaves the field empty.
	 */
	private int passScore;
	/**
	 * Integer.MAX_VALUE means no full score was supplied; with that value no parsable pass score
	 * can exceed it, and the hint omits the total.
	 */
	private int fullScore;
	private String startTime;
	private String endTime;
	private String examCountText;
	private String paperId;
	private String examId;
	private AppCompatEditText titleEdit;
	private Context context;
	private boolean libraryMode;
	private String examLibraryId;
	private boolean isReExam;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView mainUserText;
	private TextView examUserText;
	/**
	 * Users and ids are kept as parallel lists: the user lists feed the labels and pickers, while
	 * checkInput and the requests read only the id lists.
	 */
	private ArrayList<SimpleUser> mainUsers = new ArrayList<>();
	private ArrayList<String> mainUserIds = new ArrayList<>();
	private ArrayList<SimpleUser> examUsers = new ArrayList<>();
	private ArrayList<String> examUserIds = new ArrayList<>();
	private AppCompatEditText scoreEdit;
	private SwitchCompat showResultSwitch;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

	private void initHeadBar(boolean libraryMode) {
		getHeadBar().setTitleText(libraryMode ? "组织考试-题库模式" : "组织考试-试卷模式");
		getHeadBar().setRedDotVisible(false);
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * The opposite of isBlank; both test the raw text without trimming, so a field holding only
	 * spaces counts as filled.
	 */
	private boolean hasText(TextView view) {
		return !TextUtils.isEmpty(view.getText().toString());
	}

	private void initViews() {
		titleEdit = (AppCompatEditText) findViewById(R.id.et_title);
		scoreEdit = (AppCompatEditText) findViewById(R.id.et_score);
		LinearLayout start = (LinearLayout) findViewById(R.id.ll_start);
		startTimeText = (TextView) findViewById(R.id.tv_start);
		LinearLayout end = (LinearLayout) findViewById(R.id.ll_end);
		endTimeText = (TextView) findViewById(R.id.tv_end);
		LinearLayout main = (LinearLayout) findViewById(R.id.ll_main);
		mainUserText = (TextView) findViewById(R.id.tv_main);
		LinearLayout person = (LinearLayout) findViewById(R.id.ll_person);
		examUserText = (TextView) findViewById(R.id.tv_person);
		showResultSwitch = (SwitchCompat) findViewById(R.id.sc_showResult);
		Button previous = (Button) findViewById(R.id.bt_previous);
		Button next = (Button) findViewById(R.id.bt_next);
		TextView count = (TextView) findViewById(R.id.tv_count);
		// The count line is shown only in library mode, the only mode in which onCreate reads
		// examCountText.
		count.setVisibility(libraryMode ? View.VISIBLE : View.GONE);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
		main.setOnClickListener(this);
		person.setOnClickListener(this);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		count.setText(examCountText);
	}

	private boolean isBlank(TextView view) {
		return TextUtils.isEmpty(view.getText().toString());
	}

	/**
	 * Copies the field values onto the views, so every draft override must be applied before this
	 * runs; each call adds another TextWatcher, and onCreate makes exactly one call on each path.
	 */
	private void fillFormFields() {
		titleEdit.setText(paperName);
		scoreEdit.setHint("合格的分数线");
		if (fullScore != Integer.MAX_VALUE) {
			// With a full score of 100 the hint becomes the base hint plus "(总分: 100)".
			scoreEdit.setHint("合格的分数线" + "(" + "总分: " + fullScore + ")");
		}
		if (passScore != -1) {
			scoreEdit.setText(String.valueOf(passScore));
		}
		if (!TextUtils.isEmpty(startTime)) {
			startTimeText.setText(startTime);
		}
		if (!TextUtils.isEmpty(endTime)) {
			endTimeText.setText(endTime);
		}
		scoreEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (!TextUtils.isEmpty(s.toString())) {
						// Text too large for an int throws NumberFormatException, so it reaches
						// the same warning as text that is not a number.
						if (Integer.parseInt(s.toString()) > fullScore) {
							ToastUtil.show("请填写小于满分的合格分数");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastUtil.show("请填写小于满分的合格分数");
				}
			}
		});
	}

	/**
	 * Shows zero, one or two names directly; from three upward it shows the first two names, then
	 * 等 and the total count, e.g. "A B等5人".
	 */
	private void refreshExamUserText() {
		if (examUsers.isEmpty()) {
			examUserText.setText("");
		} else if (examUsers.size() == 1) {
			examUserText.setText(examUsers.get(0).UserName);
		} else if (examUsers.size() == 2) {
			examUserText.setText(examUsers.get(0).UserName + " " + examUsers.get(1).UserName);
		} else {
			examUserText.setText(examUsers.get(0).UserName + " " + examUsers.get(1).UserName + "等" + examUsers.size() + "人");
		}
	}

	private void refreshMainUserText() {
		if (mainUsers.isEmpty()) {
			mainUserText.setText("");
		} else if (mainUsers.size() == 1) {
			mainUserText.setText(mainUsers.get(0).UserName);
		} else if (mainUsers.size() == 2) {
			mainUserText.setText(mainUsers.get(0).UserName + " " + mainUsers.get(1).UserName);
		} else {
			mainUserText.setText(mainUsers.get(0).UserName + " " + mainUsers.get(1).UserName + "等" + mainUsers.size() + "人");
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported, so a missing title hides
	 * every later problem.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (isBlank(titleEdit)) {
			ToastUtil.show("请填写考试题目");
		} else if (isBlank(scoreEdit)) {
			ToastUtil.show("请填写考试合格分数");
		} else if(TextUtils.equals("0", scoreEdit.getText().toString())){
			ToastUtil.show("考试合格分数需要大于零");
		} else if(exceedsFullScore(scoreEdit.getText().toString().trim())){
			ToastUtil.show("考试合格分数需要小于满分");
		} else if (isBlank(startTimeText)) {
			ToastUtil.show("请选择考试开始时间");
		} else if (isBlank(endTimeText)) {
			ToastUtil.show("请选择考试结束时间");
		} else if (mainUserIds.isEmpty()) {
			ToastUtil.show("请选择主考官");
		} else if (examUserIds.isEmpty()) {
			ToastUtil.show("请选择考试人");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true for text that cannot be parsed as an int, so checkInput rejects it as well.
	 * Example: with full score 100, "120" and "abc" both give true, and "80" gives false.
	 */
	private boolean exceedsFullScore(String text) {
		try {
			return Integer.parseInt(text) > fullScore;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * Returns an Integer for parsable text and the String "-1" otherwise; draft restore applies
	 * passScore only when it is an Integer, so an empty or invalid score leaves the intent value
	 * in place.
	 */
	private Object draftPassScore() {
		try {
			return hasText(scoreEdit) ? Integer.parseInt(scoreEdit.getText().toString()) : "-1";
		} catch (NumberFormatException e) {
			return "-1";
		}
	}

	private void submitUpdate() {
		// Starts from a copy of the app-wide common parameters, then adds the exam fields; the ids
		// are sent as JSON arrays.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("PapersId", paperId);
		params.put("MainExaminer", JsonUtil.toJson(mainUserIds));
		params.put("Name", titleEdit.getText().toString());
		params.put("StartTime", startTimeText.getText().toString());
		params.put("EndTime", endTimeText.getText().toString());
		params.put("PassLine", scoreEdit.getText().toString());
		params.put("ExecutorList", JsonUtil.toJson(examUserIds));
		params.put("Id", examId);
		// A checked switch is sent as "0" and an unchecked one as "1"; the draft stores the
		// opposite mapping.
		params.put("IsShowAns", showResultSwitch.isChecked() ? "0" : "1");
		HttpHelper.request(mContext, "mExam/UpExamination", params, new RequestCallback2() {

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
				ToastUtil.show(result);
				Intent intent = new Intent(context, ExamMainActivity.class);
				jumpToActivity(intent);
			}
		});
	}

	private void showTimePicker() {
		View dateTime = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
		final DayTimePicker picker = (DayTimePicker) dateTime.findViewById(R.id.picker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The picker always opens at the current time, not at the value already in the field.
		picker.init(calendar, true,null);
		final AlertDialog dialog = DialogUtil.createBuilder(context).setTitle("设置时间")
			.setView(dateTime)
			.setPositiveButton("确定", null)
			.setNegativeButton("取消", null)
			.show();
		// The listener is attached after show() replaces the dialog's default handling, so the
		// dialog stays open when a selection is rejected and closes only through the explicit
		// dismiss calls below.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar select = picker.getCalendar();
				// The selection must be later than the moment of confirming, not the moment the
				// dialog opened.
				if (select.after(Calendar.getInstance())) {
					String selectTime = dateFormat.format(select.getTime());
					LogUtil.log("Date_time     " + timePickTarget + " -------------- " + selectTime);
					if (timePickTarget == TimePickTarget.start) {
						if (!TextUtils.isEmpty(endTimeText.getText().toString())) {
							// A new start is rejected when the existing end is before it; the
							// ordering check runs only when the other field already has a value.
							if (DateUtils.isBefore(endTimeText.getText().toString(), selectTime, dateFormat)) {
								ToastUtil.show("开始时间不能晚于结束时间");
							} else {
								startTimeText.setText(selectTime);
								dialog.dismiss();
							}
						} else {
							startTimeText.setText(selectTime);
							dialog.dismiss();
						}
					} else {
						if (!TextUtils.isEmpty(startTimeText.getText().toString())) {
							// The same ordering check mirrored: a new end is rejected when it lies
							// before the existing start.
							if (DateUtils.isBefore(selectTime, startTimeText.getText().toString(), dateFormat)) {
								ToastUtil.show("结束时间不能早于开始时间");
							} else {
								endTimeText.setText(selectTime);
								dialog.dismiss();
							}
						} else {
							endTimeText.setText(selectTime);
							dialog.dismiss();
						}
					}
				} else {
					ToastUtil.show("请选择当前时间之后的时间");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_start) {
			timePickTarget = TimePickTarget.start;
			showTimePicker();
		} else if (id == R.id.ll_end) {
			timePickTarget = TimePickTarget.end;
			showTimePicker();
		} else if (id == R.id.ll_main) {
			// Main examiner picker: at least one must be chosen, current examinees are hidden so
			// no one can be both, and current examiner ids are preselected.
			Intent intent = new Intent(mContext, ContactsActivity.class);
			intent.putExtra("choose", true);
			intent.putExtra("minCount", 1);
			intent.putStringArrayListExtra("hideIds", examUserIds);
			intent.putStringArrayListExtra("selectIds", mainUserIds);
			// Request code 642 marks the main examiner result in onActivityResult.
			jumpToActivityForResult(intent, 642);
		} else if (id == R.id.ll_person) {
			// Examinee picker: current main examiners are hidden and the current examinee objects
			// are passed as the preselection.
			Intent intent = new Intent(mContext, MixChooseContactsRangeActivity.class);
			intent.putExtra("where", "exam");
			intent.putExtra("title","选择考试人");
			intent.putStringArrayListExtra("hideIds", mainUserIds);
			intent.putExtra("selectUsers", examUsers);
			// Request code 641 marks the examinee result.
			jumpToActivityForResult(intent, 641);
		} else if (id == R.id.bt_previous) {
			destroyCurrentActivity();
		} else if (id == R.id.bt_next) {
			// A non-empty examId, passed in by the caller, means editing an existing exam;
			// otherwise a new one is created.
			if (checkInput()) {
				// 修改考试
				if (!TextUtils.isEmpty(examId)) {
					submitUpdate();
				} else {
					submitCreate();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("onActivityResult  resultCode" + resultCode);
		// A cancelled picker or missing data leaves both selections unchanged.
		if (Activity.RESULT_OK == resultCode && data != null) {
			LogUtil.log("onActivityResult  requestCode" + requestCode);
			if (requestCode == 641) {
				// Examinee users and ids come from two separate extras and replace the old lists
				// entirely; either list may end up empty on its own, so their sizes are not tied
				// together.
				@SuppressWarnings("unchecked") ArrayList<SimpleUser> selectUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
				List<String> idList = data.getStringArrayListExtra("idList");
				examUsers.clear();
				examUserIds.clear();
				if (idList != null && !idList.isEmpty()) {
					examUserIds.addAll(idList);
					LogUtil.log("onActivityResult  ids" + idList.size());
				}
				if (selectUsers != null && !selectUsers.isEmpty()) {
					examUsers.addAll(selectUsers);
				}
				refreshExamUserText();
			} else if (requestCode == 642) {
				// For main examiners only the user objects are read, and the id list is rebuilt
				// from each user's Id, which keeps the two lists in step.
				@SuppressWarnings("unchecked") ArrayList<SimpleUser> seleUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
				mainUsers.clear();
				mainUserIds.clear();
				if ( seleUsers != null && seleUsers.size() > 0){
					LogUtil.log("onActivityResult  selectUsers" + seleUsers.size());
					for (SimpleUser user:seleUsers){
						mainUserIds.add(user.Id);
					}
					mainUsers.addAll(seleUsers);
				}
				refreshMainUserText();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		// Only a fully empty form goes straight back; since the title is prefilled from paperName,
		// a passed-in paper name is enough to bring up the save prompt.
		if (!hasText(titleEdit) &&
			isBlank(scoreEdit) &&
			isBlank(startTimeText) &&
			isBlank(endTimeText) &&
			mainUserIds.size() <= 0 &&
			examUserIds.size() <= 0) {
			super.onBackPressed();
		} else {
			if (confirmDialog == null) {
				confirmDialog = DialogUtil.createBuilder(context).setMessage("是否将已编辑的内容保存为草稿？")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The draft map uses its own keys, which the restore code in onCreate
							// reads back; the user lists come back from the cache as JSONArray
							// values and are parsed again there.
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("paperName", titleEdit.getText().toString());
							// The pass score is stored as an Integer when the field holds a valid
							// number, and as the string "-1" otherwise.
							params.put("passScore", draftPassScore());
							params.put("startTime", startTimeText.getText().toString());
							params.put("endTime", endTimeText.getText().toString());
							params.put("allMainUsers", mainUsers);
							params.put("allExamUsers", examUsers);
							params.put("allMainIds", mainUserIds);
							params.put("allExamIds", examUserIds);
							// The stored flag is "1" when the switch is checked, which is what
							// restore compares against.
							params.put("IsShowAns", showResultSwitch.isChecked() ? "1" : "0");
							DataCache.put(DataCache.CacheKey.EXAM_CREATE, params);
							destroyCurrentActivity();
						}
					})
					.setNegativeButton("不保存", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Storing null under the draft key means onCreate finds no draft and
							// offers none.
							DataCache.put(DataCache.CacheKey.EXAM_CREATE, (Object) null);
							destroyCurrentActivity();
						}
					})
					.create();
			}
			confirmDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_create);
		context = this;
		Intent intent = getIntent();
		examId = intent.getStringExtra("examId");
		paperId = intent.getStringExtra("paperId");
		paperName = intent.getStringExtra("paperName");
		// The defaults -1 and Integer.MAX_VALUE act as "not supplied" markers checked in
		// fillFormFields and exceedsFullScore.
		passScore = intent.getIntExtra("passScore", -1);
		fullScore = intent.getIntExtra("fullScore", Integer.MAX_VALUE);
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		@SuppressWarnings("unchecked") ArrayList<SimpleUser> allMainUsers = (ArrayList<SimpleUser>) intent.getSerializableExtra("mainUsers");
		@SuppressWarnings("unchecked") ArrayList<SimpleUser> allExamUsers = (ArrayList<SimpleUser>) intent.getSerializableExtra("examUsers");
		ArrayList<String> allMainIds = intent.getStringArrayListExtra("mainIds");
		ArrayList<String> allExamIds = intent.getStringArrayListExtra("examIds");

		if (allMainUsers != null) {
			mainUsers.addAll(allMainUsers);
		}
		if (allExamUsers != null) {
			examUsers.addAll(allExamUsers);
		}
		if (allMainIds != null) {
			mainUserIds.addAll(allMainIds);
		}
		if (allExamIds != null) {
			examUserIds.addAll(allExamIds);
		}
		libraryMode = intent.getBooleanExtra("model", false);
		isReExam = intent.getBooleanExtra("isReExam", false);
		// The question ids and count text are read only in library mode; in paper mode they stay
		// null and submitCreate sends PapersId instead.
		if (libraryMode) {
			examLibraryId = intent.getStringExtra("examLibrary");
			examCountText = intent.getStringExtra("examCountText");
		}
		initHeadBar(libraryMode);
		// Views must exist before the draft dialog, because restoring the draft sets the switch
		// directly.
		initViews();
		final Map<String, Object> draft = (Map<String, Object>) DataCache.get(DataCache.CacheKey.EXAM_CREATE, new JsonType<Map<String, Object>>() {
		});
		// A re-exam never offers the draft; every path that follows, whether use, decline or
		// back-cancel, ends by filling the form and refreshing both labels.
		if (!isReExam && draft != null) {
			DialogUtil.createBuilder(context).setMessage("是否使用上次保存的草稿?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Object paperName = draft.get("paperName");
							Object passScore = draft.get("passScore");
							Object startTime = draft.get("startTime");
							Object endTime = draft.get("endTime");
							Object allMainUsers = draft.get("allMainUsers");
							Object allExamUsers = draft.get("allExamUsers");
							Object mainIds = draft.get("allMainIds");
							Object examIds = draft.get("allExamIds");
							// The switch is restored first; if this cast or any later cast throws,
							// the remaining values are skipped, but the finally block still fills
							// the form.
							boolean isHiddenResult = TextUtils.equals((CharSequence) draft.get("IsShowAns"), "1");
							showResultSwitch.setChecked(isHiddenResult);
							// Text values override the intent values only when non-empty, so an
							// empty draft field keeps what the caller passed.
							if (paperName != null && paperName instanceof String) {
								String name = (String) paperName;
								if (!TextUtils.isEmpty(name)) {
									ExamCreateActivity.this.paperName = name;
								}
							}
							if (passScore != null && passScore instanceof Integer) {
								int pscore = (Integer) passScore;
								ExamCreateActivity.this.passScore = pscore;
							}
							if (startTime != null && startTime instanceof String) {
								String start = (String) startTime;
								if (!TextUtils.isEmpty(start)) {
									ExamCreateActivity.this.startTime = start;
								}
							}
							if (endTime != null && endTime instanceof String) {
								String end = (String) endTime;
								if (!TextUtils.isEmpty(end)) {
									ExamCreateActivity.this.endTime = end;
								}
							}
							// Lists come back from the cache as JSONArray and are parsed again; an
							// empty parsed list keeps the lists from the intent rather than
							// clearing them.
							if (allMainUsers != null && allMainUsers instanceof JSONArray) {
								ArrayList<SimpleUser> msers = JsonUtil.parseArray(allMainUsers.toString(), SimpleUser.class);
								if (msers != null && msers.size() > 0) {
									mainUsers.clear();
									mainUsers.addAll(msers);
								}
							}
							if (allExamUsers != null && allExamUsers instanceof JSONArray) {
								ArrayList<SimpleUser> msers = JsonUtil.parseArray(allExamUsers.toString(), SimpleUser.class);
								if (msers != null && msers.size() > 0) {
									examUsers.clear();
									examUsers.addAll(msers);
								}
							}
							if (mainIds != null && mainIds instanceof JSONArray) {
								ArrayList<String> ids = JsonUtil.parseArray(mainIds.toString(), String.class);
								if (ids != null && ids.size() > 0) {
									mainUserIds.clear();
									mainUserIds.addAll(ids);
								}
							}
							if (examIds != null && examIds instanceof JSONArray) {
								ArrayList<String> ids = JsonUtil.parseArray(examIds.toString(), String.class);
								if (ids != null && ids.size() > 0) {
									examUserIds.clear();
									examUserIds.addAll(ids);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							// Runs after the draft values are copied into the fields, so the form
							// shows the draft wherever it overrode the intent.
							fillFormFields();
							refreshMainUserText();
							refreshExamUserText();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fillFormFields();
						refreshMainUserText();
						refreshExamUserText();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						fillFormFields();
						refreshMainUserText();
						refreshExamUserText();
					}
				})
				.show();
		} else {
			fillFormFields();
			refreshMainUserText();
			refreshExamUserText();
		}
	}

	public void submitCreate() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		// PapersModel 1 sends the question-library ids and PapersModel 2 sends the paper id; the
		// remaining parameters match submitUpdate, which also sends Id.
		if (libraryMode) {
			params.put("PapersModel", 1);
			params.put("QuestionIds", examLibraryId);
		} else {
			params.put("PapersModel", 2);
			params.put("PapersId", paperId);
		}
		params.put("MainExaminer", JsonUtil.toJson(mainUserIds));
		params.put("Name", titleEdit.getText().toString());
		params.put("StartTime", startTimeText.getText().toString());
		params.put("EndTime", endTimeText.getText().toString());
		params.put("PassLine", scoreEdit.getText().toString());
		params.put("ExecutorList", JsonUtil.toJson(examUserIds));
		params.put("IsShowAns", showResultSwitch.isChecked() ? "0" : "1");
		HttpHelper.request(mContext, "mExam/CreateExamination", params, new RequestCallback2() {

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
				ToastUtil.show(result);
				Intent intent = new Intent(context, ExamMainActivity.class);
				jumpToActivity(intent);
			}
		});
	}

	/**
	 * Says which of the two time fields the open picker writes to.
	 */
	private enum TimePickTarget {
		start, end
	}
}

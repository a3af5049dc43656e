/*
 * Screen for setting up an exam from a paper or a question-bank selection: it collects a title,
 * pass score, start and end times, main examiners and examinees, then posts them to
 * mExam/CreateExamination, or to mExam/UpExamination when an exam id came in the intent. onCreate
 * reads the intent extras into fields and builds the views, then may merge a saved draft before
 * fillFields and the two refresh methods copy field values into the views. Examiner and examinee
 * choices come back through onActivityResult under request codes 642 and 641 and land in the
 * shared selection lists, which both submit methods and the draft save read. Leaving a new,
 * unlinked exam that has any input offers to store that input in CacheStore as a draft. A
 * relationType of 1 hides the examinee row, blocks changing examiners and, when a pass score was
 * passed in, locks the score.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the click listener for the time, examiner and examinee rows and the previous and
 * next buttons, all dispatched by view id in onClick.
 */
public class ExamCreateActivity extends BaseActivity implements OnClickListener {
	private Context context;

	/**
	 * Sent as PapersId in paper mode and on update, and returned to the caller after a linked
	 * create.
	 */
	private String paperId;// 试卷id
	/**
	 * A non-empty value switches the next button from create to update and suppresses the draft
	 * prompt on back.
	 */
	private String examId;
	private String paperName;// 试卷名称
	/**
	 * Starts at -1 when the intent has no score, and values of 0 or below are not shown in the
	 * score box.
	 */
	private int passScore;// 合格分数
	/**
	 * Defaults to Integer.MAX_VALUE, which means no total is known: the hint omits it and
	 * parseable scores never exceed it.
	 */
	private int fullScore;// 满分分数
	private String startTime;// 开始考试时间
	private String endTime;// 结束考试时间
	/**
	 * These five lists are filled from the intent, the draft or the pickers, and are read as they
	 * stand by the submit methods and the draft save; they are cleared and refilled in place,
	 * never replaced.
	 */
	private ArrayList<SUser> mainExaminers = new ArrayList<>();// 主考官
	private ArrayList<SUser> examUsers = new ArrayList<>();// 考试用户
	private ArrayList<OrgNode> examOrgs = new ArrayList<>();// 考试组织机构
	private ArrayList<PositionOrgNode> positionOrgs = new ArrayList<>();// 考试岗位组织结构
	private ArrayList<Role> roles = new ArrayList<>();// 考试角色
	private boolean isQuestionBankMode;// 题库模式标识
	/**
	 * 0 when the intent has none; 0 means a standalone exam, any positive value makes a successful
	 * create return to the caller, and 1 also locks several inputs.
	 */
	private int relationType;
	private String relationId;

	private AppCompatEditText titleView;// 考试题目
	private AppCompatEditText scoreEdit;// 考试合格分数
	private TextView startTimeView;// 开始时间
	private TextView endTimeView;// 结束时间
	private TextView mainExaminerView;// 主考官
	private TextView personView;// 考生
	private SwitchCompat showResultSwitch;// 结果开关
	private SwitchCompat showAnalysisSwitch;// 答案解析开关
	/**
	 * Set in onClick just before the picker opens, and read by the picker's OK handler to decide
	 * which time view the chosen value goes to.
	 */
	private TimeTarget timeTarget = null;
	/**
	 * Read from the intent only in question-bank mode, then sent as QuestionIds.
	 */
	private String examLibrary;
	private String examCountText;
	/**
	 * Minute-precision format shared by the picker when writing times and by the start/end
	 * comparison when reading them back, so both sides must keep the same pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean isReExam;
	private enum TimeTarget {
		start, end
	};
	/**
	 * Built on the first back press that needs it and reused after that; its handlers read the
	 * views and lists when a button is clicked, so later edits are still saved.
	 */
	private AlertDialog draftDialog;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

	/**
	 * 根据是否是题库模式决定Head展示的文案
	 * 
	 * @param isQuestionBankMode
	 *            是否是题库模式
	 */
	private void updateHeadBar(boolean isQuestionBankMode) {
		// Title text depends on the mode, and the left head button routes through onBackPressed so
		// the draft prompt also applies there.
		getHeadBar().setTitleText(isQuestionBankMode ? "组织考试-题库模式" : "组织考试-试卷模式");
		getHeadBar().setRedDotVisible(false);
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 查看当前textView是否有文字
	 */
	private boolean hasText(TextView tv) {
		String text = tv.getText().toString();
		return !TextUtils.isEmpty(text);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleView = (AppCompatEditText) findViewById(R.id.et_title);
		scoreEdit = (AppCompatEditText) findViewById(R.id.et_score);
		LinearLayout ll_start = (LinearLayout) findViewById(R.id.ll_start);
		startTimeView = (TextView) findViewById(R.id.tv_start);
		LinearLayout ll_end = (LinearLayout) findViewById(R.id.ll_end);
		endTimeView = (TextView) findViewById(R.id.tv_end);
		LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
		mainExaminerView = (TextView) findViewById(R.id.tv_main);
		LinearLayout ll_person = (LinearLayout) findViewById(R.id.ll_person);
		personView = (TextView) findViewById(R.id.tv_person);
		View personLine = findViewById(R.id.personLine);
		showResultSwitch = (SwitchCompat) findViewById(R.id.sc_showResult);
		showAnalysisSwitch = (SwitchCompat) findViewById(R.id.sc_showAnalysis);
		Button btPrevious = (Button) findViewById(R.id.bt_previous);
		Button btNext = (Button) findViewById(R.id.bt_next);
		TextView tv_count = (TextView) findViewById(R.id.tv_count);
		// The question count label appears only in question-bank mode; in paper mode examCountText
		// stays null.
		tv_count.setVisibility(isQuestionBankMode ? View.VISIBLE : View.GONE);

		ll_start.setOnClickListener(this);
		ll_end.setOnClickListener(this);
		ll_main.setOnClickListener(this);
		ll_person.setOnClickListener(this);
		btPrevious.setOnClickListener(this);
		btNext.setOnClickListener(this);

		tv_count.setText(examCountText);

		if (relationType == 1) {// 不可选择考试人员
			personLine.setVisibility(View.GONE);
			ll_person.setVisibility(View.GONE);
		}
	}

	/**
	 * 查看当前textView是否无文字
	 */
	private boolean isTextEmpty(TextView tv) {
		String text = tv.getText().toString();
		return TextUtils.isEmpty(text);
	}

	/**
	 * 填充数据
	 */
	private void fillFields() {
		titleView.setText(paperName);
		scoreEdit.setHint("合格的分数线");
		// For example, a full score of 100 gives the hint "合格的分数线(总分: 100)", while the default
		// MAX_VALUE keeps the short hint.
		if (fullScore != Integer.MAX_VALUE) {
			scoreEdit.setHint("合格的分数线" + "(总分: " + fullScore + ")");
		}
		if (this.passScore > 0) {
			scoreEdit.setText(String.valueOf(this.passScore));
		}
		if (relationType == 1) {
			// With relationType 1 a preset score of, say, 60 makes the box read-only, while a
			// missing score (-1) leaves it editable.
			scoreEdit.setEnabled(this.passScore <= 0);// 已有合格分数则不允许修改
		}
		if(!TextUtils.isEmpty(startTime)){
			startTimeView.setText(startTime);//开始时间
		}
		if(!TextUtils.isEmpty(endTime)){
			endTimeView.setText(endTime);//结束时间
		}
		// The analysis switch defaults to on when the caller gives no IsAnalysis extra.
		boolean isAnalysis = getIntent().getBooleanExtra("IsAnalysis", true);
		showAnalysisSwitch.setChecked(isAnalysis);//答案解析开关

		// The watcher only warns; it does not clear or block the value, and validateInput repeats
		// the check on submit.
		scoreEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// 倘若合格分数没有数据则不进行判断
					if (!TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString()) > fullScore) {
						ToastUtil.show("请填写小于满分的合格分数");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastUtil.show("请填写小于满分的合格分数");
				}
			}
		});
	}

	/**
	 * 刷新考试人员的textView
	 */
	private void refreshPersonText() {
		String text = ContactsIntents.describeSelection(examUsers, examOrgs, positionOrgs, roles);
		personView.setText(text);
	}

	/**
	 * 刷新主考官的textView
	 */
	private void refreshMainExaminerText() {
		String text = UserCache.getUserNamesSummary(mainExaminers);
		mainExaminerView.setText(text);
	}

	/**
	 * 判空
	 */
	private boolean validateInput() {
		String message = null;
		if (isTextEmpty(titleView)) {
			message = "请填写考试题目";
		} else if (isTextEmpty(scoreEdit)) {
			message = "请填写考试合格分数";
		} else if (TextUtils.equals("0", scoreEdit.getText().toString())) {
			message = "考试合格分数需要大于零";
		} else if (exceedsFullScore(scoreEdit.getText().toString().trim())) {
			message = "考试合格分数需要小于满分";
		} else if (isTextEmpty(startTimeView)) {
			message = "请选择考试开始时间";
		} else if (isTextEmpty(endTimeView)) {
			message = "请选择考试结束时间";
		} else if (mainExaminers.isEmpty()) {
			message = "请选择主考官";
		} else {
			return true;
		}
		ToastUtil.show(message);
		return false;
	}

	/**
	 * Parse failures count as exceeding, so text such as "abc" or an out-of-range number is
	 * rejected. With fullScore 100, "120" returns true and "100" returns false.
	 */
	private boolean exceedsFullScore(String text) {
		try {
			return Integer.parseInt(text) > fullScore;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * For example, "80" gives the Integer 80, while an empty box or "8x" gives the String "-1".
	 */
	private Object draftPassScore() {
		try {
			return hasText(scoreEdit) ? Integer.parseInt(scoreEdit.getText().toString()) : "-1";
		} catch (NumberFormatException e) {
			return "-1";
		}
	}

	/**
	 * 考试编辑提交
	 */
	private void submitUpdate() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("PapersId", paperId);// 试卷id
		params.put("MainExaminer", JsonUtils.toJson(UserCache.getUserIds(mainExaminers)));// 主考官
		params.put("Name", titleView.getText().toString());// 考试名称
		params.put("StartTime", startTimeView.getText().toString());// 开始时间
		params.put("EndTime", endTimeView.getText().toString());// 结束时间
		params.put("PassLine", scoreEdit.getText().toString());// 及格分数线
		params.put("Id", examId);// 考试ID
		// A checked result switch is sent as "0" and an unchecked one as "1", the opposite of the
		// analysis switch on the next line.
		params.put("IsShowAns", showResultSwitch.isChecked() ? "0" : "1"); // 是否显示答案
		params.put("IsAnalysis", showAnalysisSwitch.isChecked() ? "1" : "0"); // 是否显示答案解析
		params.put("relationId", relationId);
		// Adds the examinee users, departments, positions and roles to the request in the form
		// ContactsIntents defines.
		ContactsIntents.putDefaultSelectionParams(params, examUsers, examOrgs, positionOrgs, roles);

		HttpUtil.request(mContext, "mExam/UpExamination", params, new HttpResultHandler() {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String s) {
				ToastUtil.show(s);
				Intent intent = new Intent(context, ExamMainActivity.class);
				intent.putExtra("relationType", relationType);
				intent.putExtra("relationId", relationId);
				jumpToActivity(intent);
			}
		});
	}

	/**
	 * 展示时间选择器对话框
	 */
	private void showTimePicker() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
		final DayTimePicker picker = (DayTimePicker) view.findViewById(R.id.picker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		picker.initWithFlag(calendar, true, null);
		// The positive button gets a null listener here and its real listener after show(),
		// because getButton has no button before the dialog is shown. The replacement listener
		// also stops the dialog closing by itself, so an invalid choice keeps it open with a
		// toast.
		final AlertDialog dialog = DialogBuilderFactory.createBuilder(context).setTitle("设置时间").setView(view)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = null;
				Calendar cp = picker.getCalendar();
				// Compared against the time of the click rather than the time the picker opened,
				// so a value in the past is refused with the last message below.
				if (cp.after(Calendar.getInstance())) {//选择时间大于当前时间 则进行下一次的判断
					String chooseTime = dateFormat.format(cp.getTime());
					LogManager.debug("Date_time     " + timeTarget + " -------------- " + chooseTime);
					if (timeTarget == TimeTarget.start) {
						if (TextUtils.isEmpty(endTimeView.getText().toString())) {//如果没有选择结束时间
							startTimeView.setText(chooseTime);
							dialog.dismiss();
						} else {
							//倘若开始时间大于结束时间则提示“开始时间不能晚于结束时间”；小于说明可行，可以修改时间
							if (!DateUtil.isBeforeWithFormat(endTimeView.getText().toString(), chooseTime, dateFormat)) {
								startTimeView.setText(chooseTime);
								dialog.dismiss();
							} else {
								message = "开始时间不能晚于结束时间";
							}
						}
					} else {
						if (TextUtils.isEmpty(startTimeView.getText().toString())) {//如果没有选择开始时间
							endTimeView.setText(chooseTime);
							dialog.dismiss();
						} else {
							//倘若结束小于开始时间则提示“结束时间不能早于开始时间”
							if (!DateUtil.isBeforeWithFormat(chooseTime, startTimeView.getText().toString(), dateFormat)) {
								endTimeView.setText(chooseTime);
								dialog.dismiss();
							} else {
								message = "结束时间不能早于开始时间";
							}
						}
					}
				} else {
					message = "请选择当前时间之后的时间";
				}
				if (message != null) {
					ToastUtil.show(message);
				}
			}
		});
	}

	/**
	 * 提交总体数据
	 */
	public void submitCreate() {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isQuestionBankMode) {
			params.putInt("PapersModel", 1); // 试卷模式(1:题库模式,2:试卷模式)
			params.put("QuestionIds", examLibrary);
		} else {
			params.putInt("PapersModel", 2);
			params.put("PapersId", paperId);
		}
		params.put("MainExaminer", JsonUtils.toJson(UserCache.getUserIds(mainExaminers)));// 主考官
		params.put("Name", titleView.getText().toString());// 试卷名称
		params.put("StartTime", startTimeView.getText().toString());// 开始时间
		params.put("EndTime", endTimeView.getText().toString());// 结束时间
		params.put("PassLine", scoreEdit.getText().toString());// 及格分数线
		params.put("IsShowAns", showResultSwitch.isChecked() ? "0" : "1"); // 是否显示答案
		params.put("IsAnalysis", showAnalysisSwitch.isChecked() ? "1" : "0"); // 是否显示答案解析
		params.putInt("relationType", relationType);//关联类型
		params.put("relationId", relationId);
		ContactsIntents.putDefaultSelectionParams(params, examUsers, examOrgs, positionOrgs, roles);
		HttpUtil.request(mContext, "mExam/CreateExamination", params, new HttpResultHandler() {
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
				// A linked create (relationType above 0) hands paperId back to the caller with
				// RESULT_OK and closes; a standalone one opens ExamMainActivity instead.
				if(relationType>0){
					//返回结果
					Intent intent = new Intent();
					intent.putExtra("paperId", paperId);
					setResult(RESULT_OK, intent);
					destroyCurrentActivity(); 
				}else{
					Intent intent = new Intent(context, ExamMainActivity.class);
					intent.putExtra("relationType", relationType);
					intent.putExtra("relationId", relationId);
					jumpToActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogManager.debug("onActivityResult  resultCode" + resultCode);
		// Cancelled or empty results change nothing.
		if (RESULT_OK == resultCode) {
			if (null == data) {
				return;
			}
			LogManager.debug("onActivityResult  requestCode" + requestCode);
			// 641 is the request code used for the examinee picker in onClick; readSelection
			// refills all four selection lists from the result.
			if (requestCode == 641) {
				// 考试部门 和 考试人
				ContactsIntents.readSelection(examUsers, examOrgs, positionOrgs, roles, data);
				refreshPersonText();
			} else if (requestCode == 642) {
				// 选择的主考官
				ArrayList<SUser> selectedUear = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
				mainExaminers.clear();
				if (selectedUear != null && selectedUear.size() > 0) {
					mainExaminers.addAll(selectedUear);
				}
				refreshMainExaminerText();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes a draft dialog still on screen before deciding again whether to show it.
		if (draftDialog != null && draftDialog.isShowing()) {
			draftDialog.dismiss();
		}
		// Any text in the four views or any non-empty selection list counts as input.
		boolean hasInput =
				hasText(titleView) || hasText(scoreEdit) || hasText(startTimeView) || hasText(endTimeView)
						|| mainExaminers.size() > 0 || examUsers.size() > 0 || examOrgs.size() > 0
						|| positionOrgs.size() > 0 || roles.size() > 0;
		// The draft prompt appears only for a new (no examId), standalone (relationType 0) exam
		// that has input; otherwise back behaves normally.
		if (relationType == 0 && TextUtils.isEmpty(examId) && hasInput) {
			if (draftDialog == null) {
				draftDialog = DialogBuilderFactory.createBuilder(context).setMessage("是否将已编辑的内容保存为草稿？")
						.setPositiveButton("保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Map<String, Object> map = new HashMap<>();
								map.put("paperName", titleView.getText().toString());
								// An empty or invalid score is stored as "-1" and a valid one as an
								// Integer; the restore code accepts only the Integer.
								map.put("passScore", draftPassScore());
								map.put("startTime", startTimeView.getText().toString());
								map.put("endTime", endTimeView.getText().toString());
								// The lists are placed in the map as they are; on restore they are
								// checked as JSONArray and parsed back into beans.
								map.put("mainUsers", mainExaminers);
								map.put("examUsers", examUsers);
								map.put("allRoles", roles);// 角色
								map.put("allExamOrgs", examOrgs);// 部门
								map.put("allExamPositionOrgs", positionOrgs);// 岗位
								// Unlike the submit requests, a checked result switch is stored
								// here as "1", which is how the restore code reads it.
								map.put("IsShowAns", showResultSwitch.isChecked() ? "1" : "0");// 是否显示答案
								map.put("IsAnalysis", showAnalysisSwitch.isChecked() ? "1" : "0");// 是否显示答案解析
								CacheStore.put(CacheStore.CacheKey.EXAM_CREATE, map);
								destroyCurrentActivity();
							}
						}).setNegativeButton("不保存", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Storing null under the key removes any earlier draft, so the
								// next visit offers nothing.
								CacheStore.put(CacheStore.CacheKey.EXAM_CREATE, null);// 清除草稿
								destroyCurrentActivity();
							}
						}).create();
			}
			draftDialog.show();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.ll_start:
			// 开始时间选择
			timeTarget = TimeTarget.start;
			showTimePicker();
			break;
		case R.id.ll_end:
			// 结束时间选择
			timeTarget = TimeTarget.end;
			showTimePicker();
			break;
		case R.id.ll_main:
			// 选择主考官
			if (relationType == 1) {
				ToastUtil.show("不可更改主考官");
				return;
			}
			// The current examinee and examiner ids go to the picker, whose result arrives under
			// request code 642.
			Intent intent = ContactsIntents.createRangeUserChooseIntent(mContext,
					"选择主考官",
					false,
					false,
					false,
					UserCache.getUserIds(examUsers),
					UserCache.getUserIds(mainExaminers),
					1,
					Integer.MAX_VALUE);
			intent.putExtra("showRightSubmit", false);
			jumpToActivityForResult(intent, 642);
			break;
		case R.id.ll_person:
			// 选择考试用户
			intent = ContactsIntents.createMixChooseIntent(mContext, "选择考试人",
					UserCache.getUserIds(mainExaminers), examUsers, null, examOrgs,
					null, positionOrgs, null, roles, null);
			intent.putExtra("showRightSubmit", false);
			intent.putExtra("where", "exam");
			jumpToActivityForResult(intent, 641);
			break;
		case R.id.bt_previous:
			// 返回
			destroyCurrentActivity();
			break;
		case R.id.bt_next:
			// 编辑或发起考试
			if (!validateInput())
				return;
			// An exam id from the intent means the screen is editing an existing exam.
			if (!TextUtils.isEmpty(examId)) {
				// 考试编辑提交
				submitUpdate();
			} else {
				submitCreate();
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_create);
		context = this;
		
		Intent intent = getIntent();
		// Extras are read before initViews and fillFields, which both use these fields.
		relationType = intent.getIntExtra("relationType", 0);//关联类型,默认是0
		relationId = intent.getStringExtra("relationId");
		examId = intent.getStringExtra("examId");
		paperId = intent.getStringExtra("paperId");
		paperName = intent.getStringExtra("paperName");
		// passScore and fullScore get sentinels here (-1 and MAX_VALUE) that fillFields and the
		// score checks rely on.
		passScore = intent.getIntExtra("passScore", -1);
		fullScore = intent.getIntExtra("fullScore", Integer.MAX_VALUE);
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		// Examiner and examinee lists from the intent are the starting selection; a restored draft
		// replaces only the lists for which it holds entries.
		ArrayList<SUser> _mainExaminers = (ArrayList<SUser>) intent.getSerializableExtra("mainUsers");// 主考官
		ArrayList<SUser> _examUsers = (ArrayList<SUser>) intent.getSerializableExtra("examUsers");// 考生
		if (_mainExaminers != null) {
			mainExaminers.addAll(_mainExaminers);
		}
		if (_examUsers != null) {
			examUsers.addAll(_examUsers);
		}
		
		isQuestionBankMode = intent.getBooleanExtra("model", false);//是否是题库模式
		isReExam = intent.getBooleanExtra("isReExam", false);
		if (isQuestionBankMode) {
			examLibrary = intent.getStringExtra("examLibrary");
			examCountText = intent.getStringExtra("examCountText");
		}
		updateHeadBar(isQuestionBankMode);
		initViews();
		// The draft map is read back from CacheStore as generic JSON values, which is why the
		// restore code checks types before each use.
		Map<String, Object> map = CacheStore.get(CacheStore.CacheKey.EXAM_CREATE, new JsonType<Map<String, Object>>(){});
		// The draft is offered only for a plain exam (relationType 0) that is not a re-exam. Both
		// buttons and a cancel end in the same three fill calls, so the views are filled exactly
		// once, and the score watcher is added only once.
		if (relationType == 0 && !isReExam && map != null) {
			DialogBuilderFactory.createBuilder(context).setMessage("是否使用上次保存的草稿?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Object oPname = map.get("paperName");
								Object oScore = map.get("passScore");
								Object oStartTime = map.get("startTime");
								Object oEndTime = map.get("endTime");
								Object mainUsers = map.get("mainUsers");
								Object oExamUsers = map.get("examUsers");
								Object exorgs = map.get("allExamOrgs");
								Object roles = map.get("allRoles");
								Object exposition = map.get("allExamPositionOrgs");
								// A missing flag counts as off, so a draft without these keys
								// unchecks both switches.
								boolean show_ans = TextUtils.equals((CharSequence) map.get("IsShowAns"), "1");
								boolean show_analysis = TextUtils.equals((CharSequence) map.get("IsAnalysis"), "1");
								showResultSwitch.setChecked(show_ans);
								showAnalysisSwitch.setChecked(show_analysis);
								
								if (oPname != null && (oPname instanceof String) && !TextUtils.isEmpty((String) oPname)) {
									paperName = (String) oPname;
								}
								// Only an Integer score is restored, so a saved "-1" keeps the
								// score from the intent.
								if (oScore != null && (oScore instanceof Integer)) {
									passScore = (Integer) oScore;
								}
								if (oStartTime != null && (oStartTime instanceof String)
										&& !TextUtils.isEmpty((String) oStartTime)) {
									startTime = (String) oStartTime;
								}
								if (oEndTime != null && (oEndTime instanceof String)
										&& !TextUtils.isEmpty((String) oEndTime)) {
									endTime = (String) oEndTime;
								}
								// Each list is restored only when the draft holds a JSONArray that
								// parses into at least one item; otherwise the current list is
								// left as it is.
								if (mainUsers != null && mainUsers instanceof JSONArray) {
									ArrayList<SUser> lsMainUsers =
											JsonUtils.toArray(mainUsers.toString(), SUser.class);
									if (lsMainUsers != null && lsMainUsers.size() > 0) {
										mainExaminers.clear();
										mainExaminers.addAll(lsMainUsers);
									}
								}
								if (oExamUsers != null && oExamUsers instanceof JSONArray) {
									ArrayList<SUser> lsExamusers =
											JsonUtils.toArray(oExamUsers.toString(), SUser.class);
									if (lsExamusers != null && lsExamusers.size() > 0) {
										examUsers.clear();
										examUsers.addAll(lsExamusers);
									}
								}
								if (roles != null && roles instanceof JSONArray) {
									ArrayList<Role> lsroles = JsonUtils.toArray(roles.toString(), Role.class);
									if (lsroles != null && lsroles.size() > 0) {
										ExamCreateActivity.this.roles.clear();
										ExamCreateActivity.this.roles.addAll(lsroles);
									}
								}
								if (exorgs != null && exorgs instanceof JSONArray) {
									ArrayList<OrgNode> lsexorgs = JsonUtils.toArray(exorgs.toString(), OrgNode.class);
									if (lsexorgs != null && lsexorgs.size() > 0) {
										examOrgs.clear();
										examOrgs.addAll(lsexorgs);
									}
								}
								if (exposition != null && exposition instanceof JSONArray) {
									ArrayList<PositionOrgNode> lspositionOrgs =
											JsonUtils.toArray(exposition.toString(), PositionOrgNode.class);
									if (lspositionOrgs != null && lspositionOrgs.size() > 0) {
										positionOrgs.clear();
										positionOrgs.addAll(lspositionOrgs);
									}
								}
							} catch (Exception e) {
								// Any failure while restoring is only logged; values read before
								// it stay applied, and finally still fills the views.
								e.printStackTrace();
							} finally {
								fillFields();
								refreshMainExaminerText();
								refreshPersonText();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fillFields();
							refreshMainExaminerText();
							refreshPersonText();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							fillFields();
							refreshMainExaminerText();
							refreshPersonText();
						}
					}).show();
		} else {
			fillFields();
			refreshMainExaminerText();
			refreshPersonText();
		}
	}
}

/*
 * Lets the user create or edit a worklog statistics rule: a log type (daily, weekly or monthly),
 * the window in which a log counts as submitted on time, and the users the rule covers. When
 * started with a "ruleId" extra, it fetches that rule from the server, trims the seconds off its
 * times and binds it into the form; otherwise it shows an empty form. The type chooser and the
 * picker dialogs write into shared fields (logType, startTime/endTime, startInterval/endInterval,
 * isNextDay, userIds), which saveRule checks and posts to the server. A save ends the activity
 * with RESULT_OK plus the type, and a confirmed delete deactivates the rule and ends it with
 * result code 1.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.worklog.StatRule;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.worklog.dialog.DayHourPickerDialog;
import com.tormerex.cloud.module.worklog.dialog.MonthDayHourPickerDialog;
import com.tormerex.cloud.module.worklog.dialog.WeekHourPickerDialog;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;

public class WorklogStatRuleInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private View editLayout;
	private EmptyView emptyView;
	private View deleteView;
	private View startLayout;
	private View endLayout;
	private View typeLayout;
	private View userLayout;
	private View radioLayout;
	private View saveView;
	private TextView startView;
	private TextView endView;
	private TextView typeView;
	private TextView userView;
	private TextView ruleView;
	/**
	 * One radio per log type, indexed by logType (0 day, 1 week, 2 month), in the same order as
	 * typeNames.
	 */
	private RadioButton[] typeRadios;
	/**
	 * Built on the first tap of the start or end row and reused on later taps; clearing them makes
	 * the next tap build a picker for the current logType.
	 */
	private AlertDialog startDialog, endDialog;
	
	private String ruleId;
	/**
	 * -1 means no type has been chosen yet; saveRule refuses to submit in this state, and the type
	 * chooser seeds default times only while it holds.
	 */
	private int logType = -1;
	private String[] typeNames = new String[]{"日志","周志","月志"};
	/**
	 * Ids of the users the rule covers, replaced as a whole by the contact chooser result or the
	 * loaded rule, and sent to the server as JSON.
	 */
	private ArrayList<String> userIds = new ArrayList<String>();
	/**
	 * Time-of-day text from the pickers or the loaded rule; saveRule compares start and end as
	 * strings.
	 */
	private String startTime;
	private String endTime;
	/**
	 * For weekly rules, one more than the WEEKDAY_NAMES index; for monthly rules, the day of the
	 * month. Daily rules never set these.
	 */
	private int startInterval;
	private int endInterval;
	/**
	 * True when the end falls in the next day, week or month; when it is set, saveRule skips the
	 * start-before-end check.
	 */
	private boolean isNextDay;
	private StatRule rule;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the contact chooser started from onClick. An empty or missing list clears
		// both userIds and the summary text.
		if(requestCode == 100 && resultCode == RESULT_OK){
			ArrayList<SUser> users = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
			userIds.clear();
			if(users == null || users.size() == 0){
				userView.setText(null);
			}else{
				userView.setText(UserCache.getUserNamesSummary(users));
				for (SUser user : users) {
					userIds.add(user.Id);
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == typeLayout){
			DialogBuilderFactory.create(this).setItems(typeNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing the type that is already selected is ignored, so the current start
					// and end choices are kept.
					if(which == logType)return;
					
					// The cached pickers were built for the previous type, so they are dropped.
					startDialog = endDialog = null;
					typeView.setText(typeNames[which]);
					radioLayout.setVisibility(View.VISIBLE);
					startLayout.setVisibility(View.VISIBLE);
					endLayout.setVisibility(View.VISIBLE);
					typeRadios[which].setChecked(true);
					// The defaults apply only on the first type choice: start at 18:00, end at
					// 09:00 in the next period. Later type switches keep the current times but
					// reset the intervals to the new type's defaults.
					if(logType == -1){
						WorklogStatRuleInfoActivity.this.startTime = "18:00";
						WorklogStatRuleInfoActivity.this.endTime = "09:00";
						WorklogStatRuleInfoActivity.this.isNextDay = true;
					}
					logType = which;
					//设置默认值
					if(logType == 0){
						startView.setText(startTime);
					}else if(logType == 1){
						// Weekly example: the start shows WEEKDAY_NAMES[4] with startInterval 5,
						// and the end shows "下" + WEEKDAY_NAMES[0] with endInterval 1, because
						// isNextDay is true.
						startView.setText(WeekHourPickerDialog.WEEKDAY_NAMES[4] + " " + startTime);
						WorklogStatRuleInfoActivity.this.startInterval = 5;
					}else if(logType == 2){
						startView.setText("15日 " + startTime);
						WorklogStatRuleInfoActivity.this.startInterval = 15;
					}
					if(logType == 0){
						endView.setText((isNextDay ? "次日" : "") + endTime);
					}else if(logType == 1){
						endView.setText((isNextDay ? "下" : "") + WeekHourPickerDialog.WEEKDAY_NAMES[0] + " " + endTime);
						WorklogStatRuleInfoActivity.this.endInterval = 1;
					}else if(logType == 2){
						endView.setText((isNextDay ? "次月" : "本月") + "5日 " + endTime);
						WorklogStatRuleInfoActivity.this.endInterval = 5;
					}
					// Refreshes the summary from the texts just written into startView and
					// endView.
					updateRuleSummary();
				}
			}).show();
		}else if(v == userLayout){
			// Passes the current userIds to the chooser; the result comes back through
			// onActivityResult with request code 100.
			Intent intent = ContactsIntents.createMultiChooseIntent(this, "选择",  null, userIds);
			intent.putExtra("showRightSubmit", false);
			jumpToActivityForResult(intent, getCustomTheme(), 100);
		}else if(v == startLayout){
			if(startDialog == null){
				if(logType == 0){
					// Start pickers are built with false. The end pickers, built with true, report
					// 1 in their first callback argument when the next period is chosen, and that
					// value sets isNextDay.
					startDialog = new DayHourPickerDialog(mContext, false, new DayHourPickerDialog.OnDayHourSelectedListener() {
						@Override
						public void onSelected(int which, String text) {
							startView.setText(text);
							startTime = text;
						}
					}).show();
				}else if(logType == 1){
					startDialog = new WeekHourPickerDialog(mContext, false, new WeekHourPickerDialog.OnWeekHourSelectedListener() {
						@Override
						public void onSelected(int whichWeek, int week, String text) {
							startView.setText(WeekHourPickerDialog.WEEKDAY_NAMES[week] + " " + text);
							startTime = text;
							// week is a zero-based WEEKDAY_NAMES index, stored one-based; for
							// example, week 0 gives startInterval 1.
							startInterval = week + 1;
						}
					}).show();
				}else if(logType == 2){
					startDialog = new MonthDayHourPickerDialog(mContext, false, new MonthDayHourPickerDialog.OnMonthDayHourSelectedListener() {
						@Override
						public void onSelected(int whichDay, int day, String text) {
							// The day is padded to two digits, so day 5 shows as "05日".
							startView.setText(String.format("%02d", day) + "日 " + text);
							startTime = text;
							startInterval = day;
						}
					}).show();
				}
			}else{
				startDialog.show();
			}
		}else if(v == endLayout){
			if(endDialog == null){
				if(logType == 0){
					endDialog = new DayHourPickerDialog(mContext, true, new DayHourPickerDialog.OnDayHourSelectedListener() {
						@Override
						public void onSelected(int which, String text) {
							// Only the end pickers change isNextDay; the start side always refers
							// to the current period.
							isNextDay = which == 1;
							endView.setText((isNextDay ? "次日" : "") + text);
							endTime = text;
						}
					}).show();
				}else if(logType == 1){
					endDialog = new WeekHourPickerDialog(mContext, true, new WeekHourPickerDialog.OnWeekHourSelectedListener() {
						@Override
						public void onSelected(int whichWeek, int week, String text) {
							isNextDay = whichWeek == 1;
							endView.setText((isNextDay ? "下" : "") + WeekHourPickerDialog.WEEKDAY_NAMES[week] + " " + text);
							endTime = text;
							endInterval = week + 1;
						}
					}).show();
				}else if(logType == 2){
					endDialog = new MonthDayHourPickerDialog(mContext, true, new MonthDayHourPickerDialog.OnMonthDayHourSelectedListener() {
						@Override
						public void onSelected(int whichDay, int day, String text) {
							isNextDay = whichDay == 1;
							endView.setText((isNextDay ? "次月" : "本月") + String.format("%02d", day) + "日 " + text);
							endTime = text;
							endInterval = day;
						}
					}).show();
				}
			}else{
				endDialog.show();
			}
		}else if(v == saveView){
			saveRule();
		}else if(v == deleteView){
			// Deletion runs only after the user confirms; "取消" just closes the dialog.
			DialogBuilderFactory.create(mContext).setMessage("是否删除当前规则？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteRule();
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_activity_stat_rule_info_layout);
		getHeadBar().applyCustomTheme(getCustomTheme());
		ruleId = getIntent().getStringExtra("ruleId");
		// The presence of ruleId decides between edit and create mode. In edit mode, editLayout
		// stays hidden until bindRule shows it together with the delete button.
		getHeadBar().setTitleText(TextUtils.isEmpty(ruleId) ? "创建规则" : "修改规则");
		
		editLayout = findViewById(R.id.editLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		deleteView = findViewById(R.id.deleteView);
		startLayout = findViewById(R.id.startLayout);
		endLayout = findViewById(R.id.endLayout);
		typeLayout = findViewById(R.id.typeLayout);
		userLayout = findViewById(R.id.userLayout);
		radioLayout = findViewById(R.id.radioLayout);
		saveView = findViewById(R.id.saveView);
		startView = (TextView) findViewById(R.id.startView);
		endView = (TextView) findViewById(R.id.endView);
		typeView = (TextView) findViewById(R.id.typeView);
		userView = (TextView) findViewById(R.id.userView);
		ruleView = (TextView) findViewById(R.id.ruleView);
		
		typeRadios = new RadioButton[]{(RadioButton)findViewById(R.id.dayView), 
				(RadioButton)findViewById(R.id.weekView), 
				(RadioButton)findViewById(R.id.monthView)};
		
		saveView.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		
		// With no ruleId, the form opens empty, and logType stays -1 until a type is picked.
		if(!TextUtils.isEmpty(ruleId)){
			loadRuleDetail();
		}else{
			editLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	
	
	private void loadRuleDetail() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", ruleId);
		// A progress dialog is shown for the whole request. The response is parsed into a
		// StatRule.
		HttpUtil.request(mContext, "mWorklog/GetRuleDetail", params, new ObjectResponseHandler<StatRule>(StatRule.class, false, false){
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors get a retry action that hides the empty view and issues the
				// same request again; all other errors show the server-error state.
				if(error.isRetryable()){
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadRuleDetail();
						}
					});
				}else{
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(StatRule rule) {
				WorklogStatRuleInfoActivity.this.rule = rule;
				// Drops the last ":" segment when it starts past index 2. For example, in
				// "18:00:00" lastIndexOf gives 5, leaving "18:00"; in "18:00" the index is 2, so
				// the string stays as it is.
				int index = WorklogStatRuleInfoActivity.this.rule.BeginSendTime.lastIndexOf(":");
				if(index > 2){
					WorklogStatRuleInfoActivity.this.rule.BeginSendTime = WorklogStatRuleInfoActivity.this.rule.BeginSendTime.substring(0, index);
				}
				index = WorklogStatRuleInfoActivity.this.rule.EndSendTime.lastIndexOf(":");
				if(index > 2){
					WorklogStatRuleInfoActivity.this.rule.EndSendTime = WorklogStatRuleInfoActivity.this.rule.EndSendTime.substring(0, index);
				}
				bindRule();
			}
		});
	}
	
	
	/**
	 * Copies the rule into the same fields and text shapes the pickers produce, so saveRule
	 * handles an edited rule the same way as a new one. LogType must be 0 to 2, and weekly
	 * StartNumber/ENdNumber must be at least 1, because they index typeNames, typeRadios and
	 * WEEKDAY_NAMES.
	 */
	private void bindRule() {

		deleteView.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.VISIBLE);
		logType = rule.LogType;
		typeView.setText(typeNames[logType]);
		radioLayout.setVisibility(View.VISIBLE);
		startLayout.setVisibility(View.VISIBLE);
		endLayout.setVisibility(View.VISIBLE);
		typeRadios[logType].setChecked(true);
		userIds.clear();
		if(rule.AttentionUsers == null || rule.AttentionUsers.size() == 0){
			userView.setText(null);
		}else{
			userView.setText(UserCache.getUserNamesSummary(rule.AttentionUsers));
			for (SUser user : rule.AttentionUsers) {
				userIds.add(user.Id);
				// Passes each listed user's id and name to UserDBHelper.addUserIfAbsent.
				UserDBHelper.getInstance().addUserIfAbsent(user.Id, user.Name, null);
			}
		}
		if(logType == 0){
			startView.setText(rule.BeginSendTime);
			startTime = rule.BeginSendTime;
		}else if(logType == 1){
			startView.setText(WeekHourPickerDialog.WEEKDAY_NAMES[rule.StartNumber - 1]+ " " + rule.BeginSendTime);
			startTime = rule.BeginSendTime;
			startInterval = rule.StartNumber;
		}else if(logType == 2){
			startView.setText(String.format("%02d", rule.StartNumber) + "日 " + rule.BeginSendTime);
			startTime = rule.BeginSendTime;
			startInterval = rule.StartNumber;
		}
		// The end flag and time are set for every type; only the displayed text and endInterval
		// depend on logType.
		isNextDay = rule.IsEndSendTimeTomorrow;
		endTime = rule.EndSendTime;
		if(logType == 0){
			endView.setText((isNextDay ? "次日" : "") + rule.EndSendTime);
		}else if(logType == 1){
			endView.setText((isNextDay ? "下" : "") + WeekHourPickerDialog.WEEKDAY_NAMES[rule.ENdNumber - 1] + " " + rule.EndSendTime);
			endInterval = rule.ENdNumber;
		}else if(logType == 2){
			endView.setText((isNextDay ? "次月" : "") + String.format("%02d", rule.ENdNumber) + "日 " + rule.EndSendTime);
			endInterval = rule.ENdNumber;
		}
		updateRuleSummary();
	}
	
	/**
	 * Builds the sentence from the visible start and end texts, so it must run after those views
	 * are filled. Nothing is written while logType is -1.
	 */
	private void updateRuleSummary(){
		if(logType == 0){
			ruleView.setText("每天" + startView.getText() + "开始写当天的日志，" + endView.getText() + "前提交为正常提交，之后提交为迟交。");
		}else if(logType == 1){
			ruleView.setText("每周" + startView.getText() + "开始写当周的日志，" + endView.getText() + "前提交为正常提交，之后提交为迟交。");
		}else if(logType == 2){
			ruleView.setText("本月" + startView.getText() + "开始写当月的日志，" + endView.getText() + "前提交为正常提交，之后提交为迟交。");
		}
	}
	
	
	private void saveRule() {
		String msg = null;
		// The checks run in order, and only the first failing one is shown as a toast.
		if(logType == -1){
			msg = "请选择日志类型";
		}else if(TextUtils.isEmpty(startTime)){
			msg = "请选择提交开始时间";
		}else if(TextUtils.isEmpty(endTime)){
			msg = "请选择提交截止时间";
		}else if(!this.isNextDay && logType == 0 && startTime.compareTo(endTime) >= 0){
			msg = "开始时间需小于截止时间";
		}else if(!isNextDay && (logType == 1 || logType == 2) && (startInterval > endInterval || (startInterval ==  endInterval && startTime.compareTo(endTime) >= 0))){
			msg = "开始时间需小于截止时间";
		}
		if(msg != null){
			ToastUtil.show(msg);
			return;
		}
		RequestParams params = new RequestParams(App.sessionParams);
		// A new rule is sent with ruleId 0.
		params.add("ruleId", TextUtils.isEmpty(ruleId) ? 0 : ruleId);
		params.add("logType", logType);
		params.put("users", JsonUtils.toJson(userIds));
		params.add("isNext", isNextDay);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.add("startInterval", startInterval);
		params.add("endInterval", endInterval);
		HttpUtil.request(mContext, "mWorklog/EditLogRule", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			@Override
			public void onSuccess(String msg) {
				ToastUtil.show(msg);
				Intent intent = new Intent();
				// Returns the type name and index to the caller along with RESULT_OK.
				intent.putExtra("name", typeNames[logType]);
				intent.putExtra("type", logType);
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
	}
	
	private void deleteRule() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id",  ruleId);
		HttpUtil.request(mContext, "mWorkLog/SetMyLogRuleInactive", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			@Override
			public void onSuccess(String msg) {
				ToastUtil.show(msg);
				// Result code 1 lets the caller tell a deletion apart from a save, which returns
				// RESULT_OK (-1).
				setResult(1);
				destroyCurrentActivity();
			}
		});
	}
	
}

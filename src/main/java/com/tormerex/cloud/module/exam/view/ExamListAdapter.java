/*
 * Shows a paged list of exams and decides, for each row, which actions and result panels appear.
 * The choice rests on the exam status, on its start and end times checked against the clock from
 * TimeManager.getServerTime, and on the current user's roles. onLoadResult sets the creator,
 * main-examiner and examinee flags on each newly loaded item before the base class takes the page.
 * fillItemView reads those flags when a row is bound through bindItemData and fillItem. Row clicks
 * and per-row buttons open the result, statistics, report, marking, QR code, edit or exam screens,
 * or delete the exam on the server.
 */
package com.tormerex.cloud.module.exam.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.QRCodeActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.QrCode;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.bean.exam.ExaminationInfo;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.module.exam.activity.ExamCreateActivity;
import com.tormerex.cloud.module.exam.activity.ExamPersonActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationQuestionsActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationReportActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationResultActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationStatisticsActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationWaitMarkActivity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so it is used through a subclass; it keeps its own typed reference to the hosting
 * activity for dialogs, requests and navigation.
 */
public abstract class ExamListAdapter extends ListPage {
	private RefreshListActivity<ExamManListBean> activity;

	public ExamListAdapter(RefreshListActivity<ExamManListBean> activity) {
		super(activity);
		this.activity = activity;
	}

	// 秒，分钟
	private String formatDuration(int timeUsed) {
		// Formats a duration given in seconds. Under one minute it shows seconds; otherwise it
		// shows whole minutes rounded up. For example, 45 gives "45秒", 120 gives "2分钟", and 125
		// gives 2 minutes with a remainder of 5, so "3分钟".
		int min = timeUsed / 60;
		if (min == 0) {
			return timeUsed + "秒";
		}
		return timeUsed % 60 == 0 ? min + "分钟" : min + 1 + "分钟";
	}

	/**
	 * Deletes one exam on the server; the local list is changed only inside onSuccess, where the
	 * same bean is removed and the list redrawn.
	 */
	private void deleteExam(final ExamManListBean exam) {
		RequestParams params = new RequestParams(App.sessionParams);
		List<String> s = new ArrayList<>();
		s.add(exam.Id);
		// The Id parameter is sent as a JSON array holding the single id, not as a bare string.
		params.put("Id", JsonUtils.toJson(s));
		HttpUtil.request(activity, "mExam/DeleteExamination", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String result) {
				// The response text itself is shown as the toast message.
				ToastUtil.show(result);
				getList().remove(exam);
				notifyDataSetChanged();
			}
			// handStart and handFinish bracket the request with the activity's progress dialog, so
			// the user cannot act on the list while it runs.
			@Override
			protected void handStart() {
				// 开启Dialog
				activity.showMyDialog();
			}
			@Override
			protected void handFinish() {
				// 关闭Dialog
				activity.closeMyDialog();
			}
		});
	}

	/**
	 * Opens the create screen pre-filled with this exam for editing. Times are cut from seconds to
	 * minute precision to fit "yyyy-MM-dd HH:mm", so a value ending 08:30:00 becomes one ending
	 * 08:30.
	 */
	private void modifyExam(ExamManListBean exam) {
		Intent intent = new Intent(activity, ExamCreateActivity.class);
		intent.putExtra("examId", exam.Id);// 考试Id
		intent.putExtra("paperId", exam.PapersId);// 试卷Id
		intent.putExtra("paperName", exam.ExamName);
		intent.putExtra("passScore", (int) exam.PassLine); // 合格分
		intent.putExtra("fullScore", exam.FullScore); // 总分
		intent.putExtra("startTime", DateUtil.convertDateFormat(exam.StartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")); // 开始时间
		intent.putExtra("endTime", DateUtil.convertDateFormat(exam.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")); // 结束时间
		intent.putExtra("IsAnalysis", exam.IsAnalysis == 1); // 是否需要显示解析
		List<ExamUser> list1 = exam.MainExaminer; // 主考官
		List<ExamUser> list2 = exam.ExecutorIds; // 考试人
		ArrayList<SUser> users1 = new ArrayList<>();
		ArrayList<SUser> users2 = new ArrayList<>();
		ArrayList<String> mainIds = new ArrayList<>();
		ArrayList<String> examIds = new ArrayList<>();
		// Either user list may be null; each user is passed both as an SUser for display and as a
		// bare id.
		if (list1 != null) {
			for (ExamUser e : list1) {
				users1.add(new SUser(e.userId, e.userName, e.userIco));
				mainIds.add(e.userId);
			}
		}
		if (list2 != null) {
			for (ExamUser e : list2) {
				users2.add(new SUser(e.userId, e.userName, e.userIco));
				examIds.add(e.userId);
			}
		}
		// When the exam has no main examiner, the logged-in user is filled in as the only one, so
		// the edit screen always starts with at least one main examiner.
		if (users1.isEmpty() || mainIds.isEmpty()) {// 主考官由创建者担任
			users1.add(new SUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().UserName, App.getInstance().getLoginInfo().HeadIco));
			mainIds.add(App.getInstance().getLoginInfo().Id);
		}
		intent.putExtra("mainUsers", users1);
		intent.putExtra("examUsers", users2);
		intent.putStringArrayListExtra("mainIds", mainIds);
		intent.putStringArrayListExtra("examIds", examIds);
		intent.putExtra("relationType", exam.RelationType);
		intent.putExtra("relationId", exam.RelationId);
		// Started for a result with request code 661, so any reaction to a finished edit belongs
		// in the hosting activity's onActivityResult under that code.
		activity.startActivityForResult(intent, 661);
	}

	/**
	 * Binds one row. It fills the always-shown text, then hides every optional section, then shows
	 * only the parts that match the status and the role flags set earlier by onLoadResult.
	 */
	public void fillItemView(final BaseActivity activity, ViewHolder holder, final ExamManListBean bean, int position) {
		holder.setText2(R.id.tv_name, bean.ExamName);
		holder.setText2(R.id.tv_time, "开始" + DateUtil.convertDateFormat(bean.StartTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") + " 结束"
				+ DateUtil.convertDateFormat(bean.EndTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
		// An empty examiner summary shows "无"; an empty examinee summary shows nothing after its
		// label.
		holder.setText2(R.id.tv_main, "主考官：" + (TextUtils.isEmpty(bean.ExecutorMainExaminer) ? "无" : bean.ExecutorMainExaminer));// 主考官
		holder.setText2(R.id.tv_examPerson, "考试人：" + (TextUtils.isEmpty(bean.ExecutorDescription) ? "" : bean.ExecutorDescription));// 考试人
		holder.setText2(R.id.tv_passScore, "合格分：" + (int) bean.PassLine + "分");
		// =====================我是华丽的分割线==========以下几种布局根据不同状态显示==================//
		LinearLayout ll_creator = (LinearLayout) holder.findView(R.id.ll_creator);// 创建者操作
		LinearLayout ll_result = (LinearLayout) holder.findView(R.id.ll_result);// 考试结果
		LinearLayout ll_exam_state = (LinearLayout) holder.findView(R.id.ll_exam_state);// 考试状态（考官）
		LinearLayout ll_end_mark = (LinearLayout) holder.findView(R.id.ll_end_mark);// 结束阅卷（考官）
		View passView = holder.findView(R.id.passView);
		// Rows are reused, so every optional section and control is hidden first; without this a
		// row would keep the buttons or results of the exam it showed before.
		ll_creator.setVisibility(View.GONE);
		ll_exam_state.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		passView.setVisibility(View.GONE);
		ll_end_mark.setVisibility(View.GONE);
		// =====================我是华丽的分割线==========以下控件为布局里面的控件==================//
		// 我要考试
		TextView startExam = (TextView) holder.findView(R.id.startExam);
		// 考试未开始
		TextView statusNotStart = (TextView) holder.findView(R.id.unStart);
		// 考官，进行中
		TextView tv_in_test = (TextView) holder.findView(R.id.tv_in_test);
		// 考官，未考人数
		TextView tv_not_test = (TextView) holder.findView(R.id.tv_not_test);
		// 考官，完成人数
		TextView tv_finish_test = (TextView) holder.findView(R.id.tv_finish_test);
		// 考试结果分数
		TextView tv_result_scores = (TextView) holder.findView(R.id.tv_result_scores);
		// 考试结果时间
		TextView tv_use_time = (TextView) holder.findView(R.id.tv_use_time);
		// 结束阅卷（考官）
		TextView tv_end_mark_name = (TextView) holder.findView(R.id.tv_end_mark_name);
		TextView tv_end_mark_num = (TextView) holder.findView(R.id.tv_end_mark_num);
		// 二维码
		TextView btn_code = (TextView) holder.findView(R.id.btn_code);
		statusNotStart.setVisibility(View.GONE);
		btn_code.setVisibility(View.GONE);
		tv_end_mark_name.setVisibility(View.GONE);
		tv_end_mark_num.setVisibility(View.GONE);
		// The start button's old listener is cleared because only the in-progress examinee branch
		// sets a new one.
		startExam.setOnClickListener(null);
		startExam.setVisibility(View.GONE);
		tv_in_test.setVisibility(View.GONE);
		tv_not_test.setVisibility(View.GONE);
		tv_finish_test.setVisibility(View.GONE);
		tv_result_scores.setVisibility(View.GONE);
		tv_use_time.setVisibility(View.GONE);
		// 考试人点击查看
		TextView tv_ExamPerson = (TextView) holder.findView(R.id.tv_examPerson);
		// Tapping the examinee summary opens the full examinee list whatever the status or role.
		tv_ExamPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 考试人查看
				Intent intent = new Intent(activity, ExamPersonActivity.class);
				intent.putExtra("executorIds", (ArrayList<ExamUser>) bean.ExecutorIds);
				intent.putExtra("examName", bean.ExamName);
				activity.jumpToActivity(intent);
			}
		});
		// A user who is neither creator, main examiner nor examinee gets no status section at all.
		if (bean.isCreator || bean.isExaminer || bean.isExecutor) {
			// Statuses below 3 are recomputed from the clock and written back into the bean. If
			// the start is still ahead, the status becomes 0. If the start has passed but the end
			// is still ahead, it becomes 1. Once the end has passed, the server's value is kept.
			// Statuses 3 and above are never overwritten here.
			if (bean.Status < 3) {// 根据开始、结束时间重新设置为待考、进行中
				if (!isBeforeNow(bean.StartTime)) {
					bean.Status = 0;
				} else if (!isBeforeNow(bean.EndTime)) {
					bean.Status = 1;
				}
			}
			if (bean.Status == 0) {// 考试状态：0、待考
				// The QR listener is set for every waiting row. The button itself is made visible
				// below only for creators and main examiners of exams with RelationType 0.
				btn_code.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click handler re-tests the clock because the row may have been
						// drawn before the start or end time passed. A stale row shows a toast
						// asking the user to pull to refresh instead of acting.
						if (!isBeforeNow(bean.StartTime)) {
							Intent intent = new Intent(activity, QRCodeActivity.class);
							QrCode.QrCodeID qrCodeID = new QrCode.QrCodeID(bean.Id, null);
							// The QR payload is the JSON of a QrCode holding a fixed type code and
							// the exam id, with null as the second id.
							intent.putExtra("codeString", JsonUtils.toJson(new QrCode("Q100050000", qrCodeID)));
							intent.putExtra("title", bean.ExamName);
							intent.putExtra("saveName", bean.ExamName);
							activity.jumpToActivity(intent);
						} else {
							ToastUtil.show("考试状态已改变，请下拉刷新一下");
						}
					}
				});
				if (bean.isCreator) {// 是创建者
					btn_code.setVisibility(bean.RelationType == 0 ? View.VISIBLE : View.GONE);
					ll_creator.setVisibility(View.VISIBLE);
					TextView modify = (TextView) holder.findView(R.id.btn_modify);
					TextView delete = (TextView) holder.findView(R.id.btn_delete);
					modify.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 考试修改
							if (!isBeforeNow(bean.StartTime)) {
								modifyExam(bean);
							} else {
								ToastUtil.show("考试状态已改变，请下拉刷新一下");
							}
						}
					});
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 考试删除
							if (!isBeforeNow(bean.StartTime)) {
								// Deletion asks for confirmation first; only the positive button
								// calls deleteExam.
								DialogBuilderFactory.createBuilder(activity).setMessage("您确定要删除考试吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteExam(bean);
									}
								}).setNegativeButton("取消", null).create().show();
							} else {
								ToastUtil.show("考试状态已改变，请下拉刷新一下");
							}
						}
					});
				} else if (bean.isExaminer) {
					btn_code.setVisibility(bean.RelationType == 0 ? View.VISIBLE : View.GONE);
				} else if (bean.isExecutor) {
					// An examinee who is neither creator nor examiner only sees the not-started
					// label while waiting.
					statusNotStart.setVisibility(View.VISIBLE); // 我要考试,考试未开始
				}
			} else if (bean.Status == 1) {// 考试状态：1、进行中
				if (bean.isExecutor) {// 我要考试入口
					startExam.setVisibility(View.VISIBLE);
					// 已开始过的考试显示继续考试
					Map<String, ExaminationInfo> canAnsExamInfos = (Map<String, ExaminationInfo>) CacheStore.get(CacheStore.CacheKey.START_EXAMS, new JsonType<Map<String, ExaminationInfo>>() {
					});
					// CacheStore's START_EXAMS map is keyed by exam id. An entry for this exam
					// switches the label and confirm text to the resume form; a missing map counts
					// as not started.
					final boolean isResuming = canAnsExamInfos != null && canAnsExamInfos.containsKey(bean.Id);
					startExam.setText(isResuming ? "继续考试" : "开始考试");
					startExam.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// After confirmation, the question screen starts with the exam's id,
							// times, paper id, full score and relation fields.
							if (!isBeforeNow(bean.EndTime)) {
								DialogBuilderFactory.createBuilder(activity).setMessage(isResuming ? "您确定要继续考试并开始计时吗？" : "您确定要开始考试并开始计时吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ExaminationQuestionsActivity.start(activity, bean.ExamName, bean.Id, bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore, bean.RelationType, bean.RelationId);
									}
								}).setNegativeButton("取消", null).create().show();
							} else {
								ToastUtil.show("考试状态已改变，请下拉刷新一下");
							}
						}
					});
				} else {// 是考官
					// Every non-examinee reaches this branch, including a creator who is not a
					// main examiner. It shows the running label and the count of users not yet
					// examined, which stays hidden at zero.
					ll_exam_state.setVisibility(View.VISIBLE);
					tv_in_test.setVisibility(View.VISIBLE);
					tv_in_test.setText("进行中");
					if (bean.NoExamNum > 0) {// 未考人数
						tv_not_test.setVisibility(View.VISIBLE);
						tv_not_test.setText(bean.NoExamNum + "人未考");
					} else {
						tv_not_test.setVisibility(View.GONE);
					}
					// IsAnswer picks the second count: 2 shows how many handed in, and 1 shows how
					// many wait to be marked. Any other value leaves that count hidden by the
					// reset above.
					if (bean.IsAnswer == 2) {
						if (bean.ExamNum > 0) {// 完成人数
							tv_finish_test.setVisibility(View.VISIBLE);
							tv_finish_test.setText(bean.ExamNum + "人交卷");
						} else {
							tv_finish_test.setVisibility(View.GONE);
						}
					} else if (bean.IsAnswer == 1) {
						if (bean.WaitScoreNum > 0) {// 待阅卷人数
							tv_finish_test.setVisibility(View.VISIBLE);
							tv_finish_test.setText(bean.WaitScoreNum + "人待阅卷");
						} else {
							tv_finish_test.setVisibility(View.GONE);
						}
					}
				}
			} else if (bean.Status == 2) {// 考试状态：2、已完成
				if (bean.isExecutor) {// 是考试人
					ll_result.setVisibility(View.VISIBLE);
					tv_result_scores.setVisibility(View.VISIBLE);
					tv_use_time.setVisibility(View.VISIBLE);
					String scores = bean.CurrentScore + "分";
					SpannableStringBuilder spannableString = new SpannableStringBuilder(scores);
					AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
					// The span covers every character but the last, so the number is drawn at
					// 24dip and the unit stays normal size; for example, "85分" enlarges only "85".
					// The pass-rate and status 3/5 panels use the same pattern.
					spannableString.setSpan(span, 0, scores.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_result_scores.setText(spannableString);
					tv_use_time.setText(formatDuration(bean.ExactLength));// 秒，分钟
					// PassLine is cut to an int before comparing, the same value shown as the pass
					// mark, so a score equal to that int counts as a pass.
					if (bean.CurrentScore >= (int) bean.PassLine) {// 合格
						passView.setVisibility(View.VISIBLE);
						passView.setBackgroundResource(R.drawable.exam_tip_qualified);
					} else {// 不合格
						passView.setVisibility(View.VISIBLE);
						passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
					}
				} else {// 是考官
					// For an examiner of a finished exam, unmarked papers take precedence over the
					// pass rate, and the row shows how many are still waiting.
					if (bean.WaitScoreNum > 0) {// 有待阅试卷
						ll_end_mark.setVisibility(View.VISIBLE);
						tv_end_mark_name.setVisibility(View.VISIBLE);
						tv_end_mark_num.setVisibility(View.VISIBLE);
						tv_end_mark_name.setText("考试结束");// 结束阅卷
						tv_end_mark_num.setText(bean.WaitScoreNum + "人待阅卷");
					} else {
						ll_result.setVisibility(View.VISIBLE);
						tv_result_scores.setVisibility(View.VISIBLE);
						tv_use_time.setVisibility(View.VISIBLE);
						String scores;
						// An empty PassRate is shown as "0%"; otherwise the server string gets a
						// percent sign, so "75" becomes "75%".
						if (!TextUtils.isEmpty(bean.PassRate)) {
							scores = bean.PassRate + "%";
						} else {
							scores = "0%";
						}
						SpannableStringBuilder spannableString = new SpannableStringBuilder(scores);
						AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
						spannableString.setSpan(span, 0, scores.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_result_scores.setText(spannableString);
						tv_use_time.setText("合格率");
					}
				}
			} else if (bean.Status == 3 || bean.Status == 5) {// 考试状态：3、已交卷 5、补考
				// Statuses 3 and 5 show the user's own score, time used and pass badge regardless
				// of role, the same way a finished exam does for an examinee.
				ll_result.setVisibility(View.VISIBLE);
				tv_result_scores.setVisibility(View.VISIBLE);
				tv_use_time.setVisibility(View.VISIBLE);
				String scores = bean.CurrentScore + "分";
				SpannableStringBuilder spannableString = new SpannableStringBuilder(scores);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
				spannableString.setSpan(span, 0, scores.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_result_scores.setText(spannableString);
				tv_use_time.setText(formatDuration(bean.ExactLength));
				if (bean.CurrentScore >= (int) bean.PassLine) {// 合格
					passView.setVisibility(View.VISIBLE);
					passView.setBackgroundResource(R.drawable.exam_tip_qualified);
				} else {// 不合格
					passView.setVisibility(View.VISIBLE);
					passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
				}
			} else if (bean.Status == 4) {// 考试状态：4、待阅卷
				// Status 4 shows only the waiting-to-mark label; the time line stays hidden.
				ll_result.setVisibility(View.VISIBLE);
				tv_result_scores.setVisibility(View.VISIBLE);
				tv_result_scores.setText("待阅卷");
				tv_use_time.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * This hook between bindItemData and fillItemView passes in the adapter's activity; a subclass
	 * can override it to change how a row is filled.
	 */
	protected void fillItem(ViewHolder holder, ExamManListBean item, int position) {
		fillItemView(activity, holder, item, position);
	}

	/**
	 * Returns true when the given "yyyy-MM-dd HH:mm:ss" time is strictly earlier than the server
	 * time. A time equal to now therefore counts as not yet passed.
	 */
	public boolean isBeforeNow(String time1) {
		return DateUtil.parseToMillis(time1, "yyyy-MM-dd HH:mm:ss") < TimeManager.getInstance().getServerTime();
	}

	@Override
	protected void bindItemData(ViewHolder holder, Object item, int position) {
		// Items arrive untyped from ListPage and are cast, so the list must hold only
		// ExamManListBean objects.
		ExamManListBean exam = (ExamManListBean) item;
		fillItem(holder, exam, position);
	}

	@Override
	protected ViewTypeProvider<ExamManListBean> initItemLayoutProvider() {
		return new ViewTypeProvider<ExamManListBean>() {
			@Override
			public int getTypeCount() {
				// Two row types are declared, while getTypeAt below gives the same layout id for
				// every position.
				return 2;
			}

			@Override
			public int getTypeAt(int position) {
				return R.layout.exam_item_exam_main;
			}

			@Override
			public int getTypeFor(int position, ExamManListBean obj) {
				// Type 1 covers rows that only show a result. These are finished exams where the
				// user is not a main examiner or nothing waits to be marked, plus submitted or
				// make-up exams whose end time has passed. Everything else is type 0.
				if ((obj.Status == 2 && (!obj.isExaminer || obj.WaitScoreNum == 0)) || ((obj.Status == 3 || obj.Status == 5) && isBeforeNow(obj.EndTime))) {// 已完成状态、已结束-->无限期待阅
					return 1;
				}
				return 0;
			}
		};
	}

	@Override
	public void onCreateView(View view) {
		super.onCreateView(view);
		// A row click opens a different screen depending on whether the user is an examinee, on
		// the status and on the times. Clicks before the start time, or on a null item, do
		// nothing.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ExamManListBean bean = (ExamManListBean) getList().get(position);
				if (bean != null && isBeforeNow(bean.StartTime)) {
					Intent intent = null;
					List<String> mainList = new ArrayList<>();
					List<String> examList = new ArrayList<>();
					examList.clear();
					if (bean.ExecutorIds != null) {
						for (ExamUser obj : bean.ExecutorIds) {
							examList.add(obj.userId);
						}
					}
					// sb joins the main examiner ids with commas for the report screen; for
					// example, users a and b give "a,b".
					StringBuffer sb = new StringBuffer();
					if (bean.MainExaminer != null) {
						for (ExamUser obj : bean.MainExaminer) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							mainList.add(obj.userId);
							sb.append(obj.userId);
						}
					}
					String userId = App.getInstance().getLoginInfo().Id;
					boolean isMain = mainList.contains(userId);
					boolean isCheck = examList.contains(userId);
					// Examinees are checked first, so a user who is both examinee and examiner
					// always gets the examinee view. For them only statuses 2, 3 and 5 open the
					// result screen; other statuses ignore the click.
					if (isCheck) {
						if (bean.Status == 2 || bean.Status == 3 || bean.Status == 5) {// 已完成、已交卷 可以查看考试结果--无限期待阅
							intent = new Intent(activity, ExaminationResultActivity.class);
							intent.putExtra("name", bean.ExamName);
							intent.putExtra("id", bean.Id);
							intent.putExtra("PapersId", bean.PapersId);
							intent.putExtra("targetUserId", App.getInstance().getLoginInfo().Id);
							intent.putExtra("isFullScore", bean.FullScore - bean.CurrentScore <= 0);
							intent.putExtra("isShowAns", bean.IsShowAns == 1);
							intent.putExtra("showAnalysis", bean.IsAnalysis == 1); // 是否需要显示解析
							// The end time is passed as milliseconds parsed from the text, not as
							// the string.
							intent.putExtra("endTime", DateUtil.parseToMillis(bean.EndTime, "yyyy-MM-dd HH:mm:ss"));// 结束时间
						} else {
							return;
						}
					} else {
						// For non-examinees, exams waiting to be marked and exams still in
						// progress open the statistics screen, but only for a main examiner; other
						// users' clicks are ignored.
						if (bean.Status == 4 || (isBeforeNow(bean.StartTime) && !isBeforeNow(bean.EndTime))) {// 待阅卷、进行中--考试数据统计(考官)
							if (!isMain) {
								return;
							}
							intent = new Intent(activity, ExaminationStatisticsActivity.class);
						} else if (!isBeforeNow(bean.EndTime) || bean.WaitScoreNum <= 0) {// 考试报告
							intent = new Intent(activity, ExaminationReportActivity.class);
							intent.putExtra("name", bean.ExamName);
							intent.putExtra("id", bean.Id);
							intent.putExtra("PapersId", bean.PapersId);
							intent.putExtra("MainExaminers", sb.toString());
							activity.jumpToActivity(intent);
							return;
						} else {// 已结束 有待阅卷--无限期待阅
							// 仅主考官可见
							if (!isMain) {
								return;
							}
							intent = new Intent(activity, ExaminationWaitMarkActivity.class);
						}
						// The statistics and marking screens share these extras, including
						// IsAnswer and relationId.
						intent.putExtra("name", bean.ExamName);
						intent.putExtra("id", bean.Id);
						intent.putExtra("PapersId", bean.PapersId);
						intent.putExtra("IsAnswer", bean.IsAnswer);
						intent.putExtra("relationId", bean.RelationId);
					}
					activity.jumpToActivity(intent);
				}
			}
		});
	}

	@Override
	protected boolean onLoadResult(int pageIndex, ArrayList resultSet, ArrayList loadedData) {
		// Marks each loaded exam with the current user's roles. Creator means CreatorId equals the
		// login id, main examiner means the user is listed in MainExaminer, and examinee means the
		// user is listed in ExecutorIds. fillItemView, getTypeFor and the edit and delete buttons
		// depend on these flags.
		final List<String> mainList = new ArrayList<>();
		final List<String> examList = new ArrayList<>();
		String userId = App.getInstance().getLoginInfo().Id;
		for (final ExamManListBean exam : (ArrayList<ExamManListBean>) loadedData) {
			// The two id lists are reused across exams and cleared each time, so one exam's users
			// never carry into the next.
			mainList.clear();
			examList.clear();
			if (exam.MainExaminer != null) {
				for (ExamUser obj : exam.MainExaminer) {
					mainList.add(obj.userId);
				}
			}
			if (exam.ExecutorIds != null) {
				for (ExamUser obj : exam.ExecutorIds) {
					examList.add(obj.userId);
				}
			}
			exam.isCreator = TextUtils.equals(userId, exam.CreatorId);// 是创建者
			exam.isExaminer = mainList.contains(userId);// 是主考官
			exam.isExecutor = examList.contains(userId);// 是考试人
		}
		// The flags are set before super is called, so the items are complete when the base class
		// takes them.
		return super.onLoadResult(pageIndex, resultSet, loadedData);
	}
}

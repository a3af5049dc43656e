/*
 * Runs a timed exam screen: the questions come either from a cached in-progress exam stored under
 * examId or from the StartExamination request, and QuestionPagerAdapter shows them one per
 * ViewPager page, reusing QuestionView pages. Answers are written straight into the shared
 * ExaminationQuestion and QuestionOption objects inside examInfo, and saveProgress stores examInfo
 * and the current page back into the cached map so a reopened exam resumes where it left off.
 * ExamTimer adds real elapsed time to examInfo.Duration, warns once in the last minute and submits
 * automatically at the end time; the pause button and onStop halt it, and the pause dialog
 * restarts it. Submission sends one entry per answered question to CommitExamination, drops the
 * cache entry, and then either opens the result screen or just closes.
 */
package com.tormerex.cloud.exam.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.a.CommonAdapter;
import com.tormerex.cloud.a.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.b.DataCache;
import com.tormerex.cloud.bean.ExamResultBean;
import com.tormerex.cloud.bean.ExaminationInfo;
import com.tormerex.cloud.bean.ExaminationQuestion;
import com.tormerex.cloud.bean.ExaminationQuestion.QuestionOption;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.QuentionAnswer;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.k.HttpResponseHandler;
import com.tormerex.cloud.k.JsonCallback;
import com.tormerex.cloud.r.DateUtils;
import com.tormerex.cloud.r.DialogUtil;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.r.ImageOptions;
import com.tormerex.cloud.r.JsonUtil;
import com.tormerex.cloud.r.LogUtil;
import com.tormerex.cloud.r.PrefUtil;
import com.tormerex.cloud.r.ToastUtil;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.tormerex.cloud.view.ScrollListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationQuestionsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Request code for QuestionCardActivity; onActivityResult acts only on this code and jumps to
	 * the page the card returns.
	 */
	private static final int REQCODE_QUESTION_CARD = 810;

	private ViewPager viewPager;
	private TextView infoView, timeView, pauseView, handView;
	private View bottomLayout;

	/**
	 * Shared state read by the adapter, every QuestionView, the timer and submission; it stays
	 * null until the cache or the start request supplies it.
	 */
	private ExaminationInfo examInfo;
	/**
	 * First-run hint overlay; the timer is started only once this is GONE.
	 */
	private RelativeLayout tipLayout;
	private String examId;
	private String papersId;
	private String exerId;

	/**
	 * Set only after a successful commit, so onPause stops saving progress and onStop stops
	 * showing the pause dialog.
	 */
	private boolean isSubmitted;
	/**
	 * Built lazily on the first showPauseDialog call and reused afterwards; pauseDialogView keeps
	 * its content so the message can be refreshed.
	 */
	private Dialog pauseDialog;
	private View pauseDialogView;
	/** 本地缓存的进行中考试（key = examId，value = 考试信息及答题进度） **/
	private Map<String, ExaminationInfo> examInfoMap;
	/**
	 * End time string in the "yyyy/MM/dd HH:mm:ss" pattern, parsed by both end-time checks and
	 * passed to the result screen.
	 */
	private String endTime;
	private int fullScore;

	/**
	 * Created lazily by isEndTimeReached and reused on every timer tick.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Records the visible page in examInfo.Position, puts examInfo into the map under examId and
	 * hands the whole map to DataCache, so other cached exams in the map are written back
	 * unchanged; it does nothing while examInfo is null.
	 */
	private void saveProgress() {
		if (examInfo != null) {
			examInfo.Position = viewPager.getCurrentItem();
			examInfoMap.put(examId, examInfo);
			DataCache.save(DataCache.CacheKey.START_EXAMS, examInfoMap);
		}
	}

	/**
	 * Packs the keys onCreate reads back, appends "考试" to the title, and starts this screen for a
	 * result with request code 662.
	 */
	public static void start(BaseActivity context, String title, String examId, String startTime, String endTime, String papersId, int fullScore) {
		Intent intent = new Intent(context, ExaminationQuestionsActivity.class);
		intent.putExtra("title", title + "考试");
		intent.putExtra("examId", examId);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("papersId", papersId);
		intent.putExtra("fullScore", fullScore);
		context.jumpToActivityForResult(intent, 662);
	}

	/**
	 * Formats server time with the same pattern as endTime so DateUtils.isEarlier compares two
	 * strings in one format, and returns true once endTime is earlier than the server time.
	 */
	private boolean isEndTimeReached(String endTime) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		}
		String serverTime = dateFormat.format(new Date(AppSession.getInstance().getServerTime()));
		return DateUtils.isEarlier(endTime, serverTime, dateFormat);
	}

	private void loadExamInfo() {
		// A missing cache comes back as null and is replaced by an empty map, so later put and
		// remove calls always have a map.
		examInfoMap = (Map<String, ExaminationInfo>) DataCache.load(DataCache.CacheKey.START_EXAMS, new JsonType<Map<String, ExaminationInfo>>() {
		});
		if (examInfoMap == null) {
			examInfoMap = new HashMap<String, ExaminationInfo>();
		}
		// A cached exam resumes at its saved page without a network call. Its timer starts at
		// once, unless the first-run tip is still showing.
		if (examInfoMap.containsKey(examId)) {
			// The cached object carries the option Select flags, subjectAnswer, isSubmitAnswer and
			// the accumulated Duration, so answers and elapsed time carry over.
			examInfo = examInfoMap.get(examId);
			pagerAdapter = new QuestionPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			// The counter is 1-based: Position 4 in a 20-question list shows "(5/20)".
			getHeadBar().setTitleText(examTitle + "(" + (examInfo.Position + 1) + "/" + examInfo.PapersQuestionList.size() + ")");
			viewPager.setCurrentItem(examInfo.Position);
			if (tipLayout.getVisibility() == View.GONE) {
				post(timer);
			}
		} else {
			// No cached copy, so the exam is started on the server and its question list
			// requested.
			RequestParams params = new RequestParams(AppContext.commonParams);
			params.put("ExaminationId", examId);
			params.put("IsGetQuestionList", "1");
			HttpHelper.request(mContext, "mExam/StartExamination", params, new JsonCallback(ExaminationInfo.class) {
				@Override
				public void onError(HttpResponseHandler.ErrorType errorType, String errorMsg) {
					super.onError(errorType, errorMsg);
					// isFinished is set before closing so onStop does not open the pause dialog
					// for a screen that is going away.
					isFinished = true;
					destroyCurrentActivity();
				}

				@Override
				public void onSuccess(Object result) {
					handleResult((ExaminationInfo) result);
				}

				public void handleResult(ExaminationInfo info) {
					// A null result leaves examInfo null, so the pager stays empty, the timer
					// never starts and the card button does nothing.
					if (info != null) {
						examInfo = info;
						pagerAdapter = new QuestionPagerAdapter();
						viewPager.setAdapter(pagerAdapter);
						getHeadBar().setTitleText(examTitle + "(" + 1 + "/" + examInfo.PapersQuestionList.size() + ")");
						viewPager.setCurrentItem(0);
						// Caching immediately means a reopen resumes from the cache instead of
						// calling StartExamination again.
						saveProgress();
						if (tipLayout.getVisibility() == View.GONE) {
							post(timer);
						}
					}
				}

				@Override
				protected void handFinish() {
					closeMyDialog();
				}

				@Override
				protected void handStart() {
					showMyDialog();
				}
			});
		}
	}

	/**
	 * Seconds left until endTime by server time; 45000 ms left gives 45, which is within 60 and
	 * returns true, and any time past the end gives a negative value and also returns true.
	 */
	private boolean isEndTimeNear(String endTime) {
		long time = (DateUtils.parseTime(endTime, "yyyy/MM/dd HH:mm:ss") - AppSession.getInstance().getServerTime()) / 1000;
		return time <= 60;
	}

	/**
	 * Sends only questions whose isSubmitAnswer is true: type 3 sends its subjectAnswer text,
	 * every other type sends the Names of its selected options joined by commas, so selecting A
	 * and C gives "A,C".
	 */
	private void submitExam() {
		List<QuentionAnswer> answers = new ArrayList<QuentionAnswer>();
		for (ExaminationQuestion question : examInfo.PapersQuestionList) {
			StringBuffer buffer = new StringBuffer();
			if (question.isSubmitAnswer) {
				if (question.PapersQuestionType == 3) {
					String subjectAnswer = question.subjectAnswer;
					QuentionAnswer quentionAnswer = new QuentionAnswer(question.Id, subjectAnswer);
					answers.add(quentionAnswer);
				} else {
					// Names follow the order of the option list, not the order they were tapped.
					for (QuestionOption option : question.PapersQuestionOptionList) {
						if (option.Select) {
							if (buffer.length() > 0) {
								buffer.append(",");
							}
							buffer.append(option.Name);
						}
					}
					QuentionAnswer answer = new QuentionAnswer(question.Id, buffer.toString());
					answers.add(answer);
				}
			}
		}

		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("ExaminationId", examId);
		params.put("PapersQuestionAnswerList", JsonUtil.toJson(answers));
		// Duration is kept in milliseconds and sent as whole seconds, truncated: 125900 ms becomes
		// 125.
		params.put("ExactLength", examInfo.Duration / 1000);
		HttpHelper.request(mContext, "mExam/CommitExamination", params, new JsonCallback(ExamResultBean.class) {

			@Override
			public void onSuccess(Object r) {
				handleResult((ExamResultBean) r);
			}

			public void handleResult(ExamResultBean result) {
				// Marked submitted first so the onPause and onStop that follow the close neither
				// re-cache the exam nor show the pause dialog.
				isSubmitted = true;
				ToastUtil.show("交卷成功！");
				removeCallbacks(timer);
				// Dropping the cache entry means opening this exam again goes through
				// StartExamination rather than resuming.
				examInfoMap.remove(examId);
				DataCache.save(DataCache.CacheKey.START_EXAMS, examInfoMap);
				// The result screen opens only when no question is of type 3; otherwise the screen
				// just closes.
				boolean isHasSubject = false;
				for (ExaminationQuestion question : examInfo.PapersQuestionList) {
					isHasSubject = question.PapersQuestionType == 3 || isHasSubject;
				}
				if (!isHasSubject) {
					Intent intent = new Intent(ExaminationQuestionsActivity.this, ExaminationResultActivity.class);
					intent.putExtra("ExamResult", result);
					intent.putExtra("targetUserId", AppContext.getInstance().getUser().Id);
					intent.putExtra("id", examId);
					intent.putExtra("name", examTitle);
					intent.putExtra("PapersId", papersId);
					intent.putExtra("isShowAns", result.IsShowAns == 1);
					intent.putExtra("endTime", DateUtils.parseTime(endTime, "yyyy/MM/dd HH:mm:ss"));
					// Score is truncated before the comparison: fullScore 100 with Score 100.0
					// gives 0 and isFullScore true, while Score 99.5 becomes 99, gives 1 and
					// false.
					int score = fullScore - (int) result.Score;
					intent.putExtra("isFullScore", score <= 0);
					jumpToActivity(intent);
				}
				// isFinished keeps onStop from showing the pause dialog while the screen is being
				// destroyed.
				isFinished = true;
				destroyCurrentActivity();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}

	/**
	 * Returns true for an empty list; one unanswered question is enough to return false.
	 */
	private boolean isAllAnswered() {
		for (ExaminationQuestion question : examInfo.PapersQuestionList) {
			if (!question.isSubmitAnswer) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The dialog cannot be cancelled, so its button is the only way out; the button hides it and
	 * restarts the timer, whose reset startTime keeps the paused span out of Duration.
	 */
	private void showPauseDialog() {
		if (pauseDialog == null) {
			pauseDialog = new Dialog(mContext);
			pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pauseDialog.setCancelable(false);
			pauseDialogView = LayoutInflater.from(mContext).inflate(R.layout.exam_view_exam_pause_dialog_layout, null);
			pauseDialog.setContentView(pauseDialogView);
			((Button) pauseDialogView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pauseDialog.hide();
					post(timer);
				}
			});
		}
		// Counts stay 0 when nothing is loaded; with 20 questions and 15 answered the message
		// reads "共20题，还剩5题未做".
		int total = 0;
		int answered = 0;
		if (examInfo != null && examInfo.PapersQuestionList != null && examInfo.PapersQuestionList.size() > 0) {
			total = examInfo.PapersQuestionList.size();
			for (ExaminationQuestion q : examInfo.PapersQuestionList) {
				if (q.isSubmitAnswer) {
					answered++;
				}
			}
		}
		TextView msgView = (TextView) pauseDialogView.findViewById(R.id.msgView);
		msgView.setText("共" + total + "题，还剩" + (total - answered) + "题未做");
		pauseDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The card returns the tapped question's index, defaulting to page 0 when it is missing.
		if (RESULT_OK == resultCode && requestCode == REQCODE_QUESTION_CARD) {
			int position = data.getIntExtra("position", 0);
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * Set before super.onBackPressed so the onStop caused by leaving does not open the pause
	 * dialog.
	 */
	private boolean isBackPressed;

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// reset comes before removing the pending tick, so the first tick after resuming adds
		// nothing for the paused time.
		if (v == pauseView) {
			timer.reset();
			removeCallbacks(timer);
			showPauseDialog();
		} else if (v == handView) {
			// The confirmation text depends on whether every question is answered; submitExam runs
			// only from the positive button.
			String message = isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷";
			DialogUtil.createBuilder(mContext).setTitle("提示").setMessage(message).setPositiveButton("交卷", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submitExam();
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exam_activity_examination_questions_layout);
		// The caller gets RESULT_OK however this screen ends.
		setResult(RESULT_OK);

		Intent intent = getIntent();
		examId = intent.getStringExtra("examId");
		papersId = intent.getStringExtra("papersId");
		exerId = getIntent().getStringExtra("exerId");

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		bottomLayout = findViewById(R.id.bottomLayout);
		infoView = (TextView) findViewById(R.id.infoView);
		timeView = (TextView) findViewById(R.id.timeView);
		pauseView = (TextView) findViewById(R.id.pauseView);
		handView = (TextView) findViewById(R.id.handView);

		pauseView.setOnClickListener(this);
		handView.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);

		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		// Tapping the hint stores the flag so it is not shown again and starts the timer if the
		// exam is already loaded; if it is not, loadExamInfo starts the timer itself because the
		// hint is GONE by then.
		if (PrefUtil.getBoolean(mContext, true, "isExamViewPagerFirst", true)) {
			tipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrefUtil.putBoolean(mContext, true, "isExamViewPagerFirst", false);
					tipLayout.setVisibility(View.GONE);
					if (examInfo != null) {
						post(timer);
					}
				}
			});
		} else {
			tipLayout.setVisibility(View.GONE);
		}
		examTitle = intent.getStringExtra("title");
		// Middle ellipsizing keeps both the start of the title and the trailing "(n/m)" counter
		// visible.
		getHeadBar().getTitleView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
		getHeadBar().setRightText("答题卡");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (examInfo != null) {
					// Flags that this screen is stopping only for the card, so onStop keeps the
					// timer running; onResume clears it again.
					isOpeningCard = true;
					Intent intent = new Intent(mContext, QuestionCardActivity.class);
					// The card gets a JSON copy of the list and returns only a position, so
					// answers still live in examInfo alone.
					intent.putExtra("ExaminationQuestion", JsonUtil.toJson(examInfo.PapersQuestionList));
					startActivityForResult(intent, REQCODE_QUESTION_CARD);
				}
			}
		});
		endTime = getIntent().getStringExtra("endTime");
		fullScore = getIntent().getIntExtra("fullScore", 0);
		String startDate = getIntent().getStringExtra("startTime");
		// Both times are shown reformatted from the full pattern to "MM-dd HH:mm".
		infoView.setText("考试时间:\n开始" + DateUtils.convertFormat(startDate, "yyyy/MM/dd HH:mm:ss", "MM-dd HH:mm") + "\n结束"
				+ DateUtils.convertFormat(endTime, "yyyy/MM/dd HH:mm:ss", "MM-dd HH:mm"));
		loadExamInfo();
	}

	@Override
	protected void onDestroy() {
		// Sends the "ExamMainActivity" broadcast on every destroy, whether the exam was submitted,
		// failed to load or was left.
		sendBroadcast(new Intent("ExamMainActivity"));
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the 1-based counter in the title in step with the visible page.
		getHeadBar().setTitleText(examTitle + "(" + (position + 1) + "/" + examInfo.PapersQuestionList.size() + ")");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current page and answers each time the screen goes to the background, until
		// submission.
		if (!isSubmitted && examInfo != null) {
			saveProgress();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOpeningCard = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Apart from the card trip, stopping the screen halts and resets the timer; the pause
		// dialog is shown so the user must tap to resume, except when the screen is finishing,
		// leaving by back, already submitted or not loaded.
		if (!isOpeningCard) {
			timer.reset();
			removeCallbacks(timer);
			if (!isFinished && !isBackPressed && !isSubmitted && examInfo != null) {
				showPauseDialog();
			}
			setResult(RESULT_OK);
		}
	}

	/**
	 * Pages reuse QuestionView objects: instantiateItem takes one from recycledViews before
	 * creating a new one, and destroyItem returns detached pages there.
	 */
	private class QuestionPagerAdapter extends PagerAdapter {

		/**
		 * boundViews holds the pages currently attached to the pager; recycledViews holds detached
		 * pages waiting for reuse.
		 */
		private List<QuestionView> boundViews = new ArrayList<QuestionView>();
		private List<QuestionView> recycledViews = new ArrayList<QuestionView>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			QuestionView questionView = (QuestionView) object;
			container.removeView(questionView.rootView);
			boundViews.remove(questionView);
			recycledViews.add(questionView);
		}

		@Override
		public int getCount() {
			return examInfo.PapersQuestionList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ExaminationQuestion q = examInfo.PapersQuestionList.get(position);
			QuestionView view;
			if (recycledViews.isEmpty()) {
				view = new QuestionView(ExaminationQuestionsActivity.this.mContext);
			} else {
				view = recycledViews.remove(0);
			}
			container.addView(view.rootView, 0);
			boundViews.add(view);
			view.bind(position, q);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((QuestionView) object).rootView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (examInfo.PapersQuestionList.size() > 0) {
				for (int i = 0; i < boundViews.size(); i++) {
					int position = boundViews.get(i).position;
					boundViews.get(i).bind(position, examInfo.PapersQuestionList.get(position));
				}
			}

		}
	}

	/**
	 * One question page: bind fills it from an ExaminationQuestion, the option list edits that
	 * question's option objects directly, and saveButton marks the answer and moves on.
	 */
	private class QuestionView implements View.OnTouchListener {

		private View rootView;
		private TextView titleView, saveButton;
		private ImageView imageView;
		private ScrollListView optionList;
		private TextView resultView;
		private View resultLayout;
		private EditText subjectEdit;
		private LinearLayout subjectLayout;
		private LinearLayout exerciseLayout;
		private int position;
		private ExaminationQuestion question;
		/**
		 * Backing list for optionAdapter, refilled on each bind with the question's own option
		 * objects, so changing Select here changes examInfo.
		 */
		private List<ExaminationQuestion.QuestionOption> options = new ArrayList<ExaminationQuestion.QuestionOption>();
		/**
		 * Cleared by the first option bound in this view's lifetime, so only that one call shows a
		 * selection depending on question.isSubmitAnswer; every later bind mirrors option.Select.
		 */
		private boolean firstBind = true;

		private CommonAdapter<QuestionOption> optionAdapter = new CommonAdapter(mContext, options, R.layout.exam_item_examination_question_option_layout) {

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				bindOption(holder, (ExaminationQuestion.QuestionOption) item, position);
			}

			public void bindOption(ViewHolder holder, final QuestionOption option, final int position) {
				LinearLayout ll_option = (LinearLayout) holder.getView(R.id.ll_option);
				final TextView view = (TextView) holder.getView(R.id.typeView);
				view.setText(option.Name);
				view.setBackgroundResource(R.drawable.exam_option_bg);
				if (firstBind) {
					if (question.isSubmitAnswer) {
						view.setSelected(option.Select);
						view.setTextColor(option.Select ? Color.WHITE : Color.parseColor("#333333"));
					}
					firstBind = false;
				} else {
					view.setSelected(option.Select);
					view.setTextColor(option.Select ? Color.WHITE : Color.parseColor("#333333"));
				}
				ll_option.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the option; the flag lives on the shared option object, so
						// saveProgress persists it.
						final boolean select = !view.isSelected();
						option.Select = select;
						view.setSelected(select);
						view.setTextColor(select ? Color.WHITE : Color.parseColor("#333333"));
						// For type 1 the answered flag follows the tap, so deselecting the only
						// choice marks the question unanswered; selecting clears the other options
						// by Id, saves, refreshes and moves on.
						if (question.PapersQuestionType == 1) {// 单选
							question.isSubmitAnswer = select;
							if (select) {// 单选切换也是选中
								for (int j = 0; j < list.size(); j++) {
									if (!TextUtils.equals(((QuestionOption) list.get(j)).Id, option.Id)) {
										((QuestionOption) list.get(j)).Select = false;
									}
								}
								saveProgress();
								optionAdapter.notifyDataSetChanged();
								// On the last page, e.g. index 9 of 10, it asks to submit instead
								// of advancing.
								int currentItem = viewPager.getCurrentItem();
								if (currentItem < pagerAdapter.getCount() - 1) {
									viewPager.setCurrentItem(++currentItem);
								} else {
									String message = isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷";
									DialogUtil.createBuilder(mContext).setTitle("提示").setMessage(message).setPositiveButton("交卷", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitExam();
										}
									}).setNegativeButton("取消", null).show();
								}
							}
						}
					}
				});
				LogUtil.log("item-----" + position + "    " + option.OptionContent);
				TextView titleView = (TextView) holder.getView(R.id.titleView);
				titleView.setText(option.OptionContent);

				final ImageView imageView = (ImageView) holder.getView(R.id.imageView);
				// Only the first image of the option is shown; tapping it opens the zoom screen
				// from the image's on-screen location.
				if (option.ImageList != null && option.ImageList.size() > 0) {
					imageView.setVisibility(View.VISIBLE);
					final String imageUrl = option.ImageList.get(0).Url;
					ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDisplayOptions());
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
							ArrayList<String> imageList = new ArrayList<String>();
							imageList.add(imageUrl);
							intent.putExtra("imageUrls", imageList);
							ImageLocation imageLocation = new ImageLocation(imageView);
							intent.putExtra("imageLocation", imageLocation);
							jumpToActivity(intent);
						}
					});
				} else {
					imageView.setVisibility(View.GONE);
				}
				// Single-choice questions hide the save button because tapping an option already
				// advances; every other type keeps it.
				if (question != null) {// 如果是多选题 没有直接跳到下一题的功能，点击要显示保存按钮
					if (question.PapersQuestionType == 1) {
						saveButton.setVisibility(View.GONE);
					} else {
						saveButton.setVisibility(View.VISIBLE);
					}
				}

			}
		};

		/**
		 * Inflates the page and wires widgets once; question content arrives later through bind.
		 */
		public QuestionView(Context context) {
			rootView = LayoutInflater.from(context).inflate(R.layout.exam_item_examination_question_layout, null);
			imageView = (ImageView) rootView.findViewById(R.id.imageView);
			optionList = (ScrollListView) rootView.findViewById(R.id.gridView);
			resultView = (TextView) rootView.findViewById(R.id.resultView);
			resultLayout = rootView.findViewById(R.id.resultLayout);
			subjectLayout = (LinearLayout) rootView.findViewById(R.id.ll_subject);
			subjectEdit = (EditText) rootView.findViewById(R.id.et_subjectContent);
			subjectEdit.setFilters(new InputFilter[] { new MaxLengthFilter(500 + 1, "字数已达到500字上限！") });
			// The touch listener lets a long answer scroll inside the editor instead of the pager.
			subjectEdit.setOnTouchListener(this);
			exerciseLayout = (LinearLayout) rootView.findViewById(R.id.ll_subject_exercise);

			titleView = (TextView) rootView.findViewById(R.id.titleView);
			saveButton = (TextView) rootView.findViewById(R.id.bt_save);
			resultLayout.setVisibility(View.GONE);
			optionList.setAdapter(optionAdapter);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The typed answer is trimmed; text that is empty or only whitespace shows a
					// toast and leaves the question unanswered.
					if (question.PapersQuestionType == 3) {// 简答
						String et_subjectContent2 = subjectEdit.getText().toString().trim();
						LogUtil.log("et_subjectContent2=====" + et_subjectContent2);
						boolean isChooseed = false;

						if (!TextUtils.isEmpty(et_subjectContent2)) {
							question.subjectAnswer = et_subjectContent2;
							isChooseed = true;
						}

						if (isChooseed) {
							question.isSubmitAnswer = true;
							saveProgress();
							// Uses this page's own position, so the last question asks to submit
							// instead of advancing.
							if (position < examInfo.PapersQuestionList.size() - 1) {
								viewPager.setCurrentItem(position + 1);
							} else {
								String message = isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷";
								DialogUtil.createBuilder(mContext).setTitle("提示").setMessage(message).setPositiveButton("交卷", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										submitExam();
									}
								}).setNegativeButton("取消", null).show();
							}

						} else {
							ToastUtil.show("您还没有填写答案");
						}
					} else {// 单选多选
						boolean isChooseed = false;

						// Any one selected option is enough to count as answered.
						for (int i = 0; i < options.size(); i++) {
							if (options.get(i).Select) {
								isChooseed = true;
							}
						}

						if (isChooseed) {
							question.isSubmitAnswer = true;
							saveProgress();
							if (position < examInfo.PapersQuestionList.size() - 1) {
								viewPager.setCurrentItem(position + 1);
							} else {
								String message = isAllAnswered() ? "是否确认交卷" : "未完成答题，是否交卷";
								DialogUtil.createBuilder(mContext).setTitle("提示").setMessage(message).setPositiveButton("交卷", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										submitExam();

									}
								}).setNegativeButton("取消", null).show();
							}

						} else {
							ToastUtil.show("您还没有选择答案");
						}

					}
				}
			});

		}

		/**
		 * Compares the text layout height with the visible text area; a layout of 800 px in a 400
		 * px editor with 20 px top and bottom padding gives 800 - 360 = 440, so it reports
		 * scrollable, while a result of 0 means it cannot scroll.
		 */
		private boolean isEditScrollable(EditText requestEdit) {
			int scrollY = requestEdit.getScrollY();
			Layout layout = requestEdit.getLayout();
			int scrollerLength = layout.getHeight() - (requestEdit.getHeight() - requestEdit.getCompoundPaddingTop() - requestEdit.getCompoundPaddingBottom());
			if (scrollerLength == 0)
				return false;// 如果没有滚动条，肯定不能上下滚动
			else if (scrollY > 0 || scrollY < scrollerLength - 1)
				return true;// 可能上下滚动
			else
				return false;
		}

		/**
		 * position is always updated, but content is rebuilt only for a different question object,
		 * so rebinding the same question keeps the editor text and option state.
		 */
		public void bind(int position, ExaminationQuestion q) {
			this.position = position;
			if (q != null && this.question != q) {
				this.question = q;
				if (!TextUtils.isEmpty(q.subjectAnswer)) {
					subjectEdit.setText(q.subjectAnswer);
					subjectEdit.setSelection(q.subjectAnswer.length());// 将光标移至文字的尾部
				} else {
					subjectEdit.setText("");
				}
				final SpannableStringBuilder span;
				// A score of 0 leaves out the suffix; Score 5 gives "-   stem (5分)".
				if (q.Score == 0) {
					span = new SpannableStringBuilder("-   " + q.Stem);
				} else {
					span = new SpannableStringBuilder("-   " + q.Stem + " (" + q.Score + "分)");
				}
				// The leading "-" (span 0 to 1) is replaced by a type icon: type 2 multiple
				// choice, type 1 single choice, and any other type the short-answer icon.
				if (q.PapersQuestionType == 2) {// 多选
					// 调用CenterImageSpan显示字符串图片
					CenterImageSpan imageSpan = new CenterImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true);
					// 用来替换字符串
					span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleView.setText(span);
				} else if (q.PapersQuestionType == 1) {// 单选
					// 调用CenterImageSpan显示字符串图片
					CenterImageSpan imageSpan = new CenterImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true);
					// 用来替换字符串
					span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleView.setText(span);
				} else {
					// 调用CenterImageSpan显示字符串图片
					CenterImageSpan imageSpan = new CenterImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true);
					// 用来替换字符串
					span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleView.setText(span);
				}
				if (q.ImageList != null && q.ImageList.size() > 0) {

					imageView.setVisibility(View.VISIBLE);
					final String imageUrl = q.ImageList.get(0).Url;
					ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDisplayOptions());
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
							ArrayList<String> imageList = new ArrayList<String>();
							imageList.add(imageUrl);
							intent.putExtra("imageUrls", imageList);
							ImageLocation imageLocation = new ImageLocation(imageView);
							intent.putExtra("imageLocation", imageLocation);
							jumpToActivity(intent);
						}
					});
				} else {
					imageView.setVisibility(View.GONE);
				}
				int red = getResources().getColor(R.color.defaultRed);
				ForegroundColorSpan span1 = new ForegroundColorSpan(red);
				int green = getResources().getColor(R.color.defaultGreen);
				ForegroundColorSpan span2 = new ForegroundColorSpan(green);
				SpannableStringBuilder builder = new SpannableStringBuilder("你的错误答案");
				builder.append("" + q.dealAnswerContent());
				builder.append("     正确答案");
				builder.append("" + q.Answer);

				// Made visible here for every type; bindOption hides it again for single choice as
				// the options are drawn.
				saveButton.setVisibility(View.VISIBLE);

				if (q.PapersQuestionType == 3) {// 简答题
					exerciseLayout.setVisibility(View.GONE);// 练习相关布局
					optionList.setVisibility(View.GONE);
					resultLayout.setVisibility(View.GONE);

					subjectLayout.setVisibility(View.VISIBLE);
					subjectEdit.setVisibility(View.VISIBLE);
				} else {// 单选 多选 判断
					exerciseLayout.setVisibility(View.GONE);// 练习相关布局
					subjectLayout.setVisibility(View.GONE);
					subjectEdit.setVisibility(View.GONE);
					optionList.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.VISIBLE);

				}

				resultLayout.setVisibility(View.GONE);
				// The adapter's list is refilled with the question's own option objects, so taps
				// write into examInfo.
				options.clear();
				options.addAll(q.PapersQuestionOptionList);
				optionAdapter.notifyDataSetChanged();
				LogUtil.log("----------------------------" + position + "  " + q.PapersQuestionOptionList.size() + "  " + optionAdapter.hashCode() + "  " + optionList.hashCode());

				// When the stem or any option has an image, the options are refreshed again 300 ms
				// later.
				if ((q.ImageList != null && q.ImageList.size() > 0) || ExaminationQuestion.isHasImageInOption(q.PapersQuestionOptionList)) {
					post(new Runnable() {

						@Override
						public void run() {
							optionAdapter.notifyDataSetChanged();
							LogUtil.log("--------------------notifyDataSetChanged()");
						}
					}, 300);
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.et_subjectContent && isEditScrollable(subjectEdit)) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			return false;
		}
	}

	private QuestionPagerAdapter pagerAdapter;

	/**
	 * Each tick adds the real time since the previous tick to examInfo.Duration; startTime -1
	 * means the first tick after creation or reset adds nothing.
	 */
	public class ExamTimer implements Runnable {

		public ExamTimer() {
			// true means the one-minute warning has not yet been shown.
			warned = true;
		}

		long startTime = -1;
		boolean warned;

		public void reset() {
			startTime = -1;
		}

		@Override
		public void run() {
			// elapsedRealtime is monotonic and counts deep sleep, so changes to the wall clock do
			// not affect Duration.
			long now = SystemClock.elapsedRealtime();
			if (startTime != -1) {
				examInfo.Duration += now - startTime;
			}
			startTime = now;
			timeView.setText(DateUtils.formatDuration(examInfo.Duration));
			// Delays the next tick to the next whole second of Duration: 12340 ms gives 1000 - 340
			// = 660 ms.
			long next = 1000 - examInfo.Duration % 1000; // 使时间跳动同步
			post(this, next);

			// The warning is shown at most once per timer, since warned is cleared here and never
			// set again.
			if (warned && isEndTimeNear(endTime)) {
				warned = false;
				ToastUtil.show("考试即将结束,请记得交卷哦!");
			}
			// At the end time the pending tick is removed, the submit request is started and the
			// screen is closed with isFinished set.
			if (isEndTimeReached(endTime)) {
				removeCallbacks(this);
				submitExam();
				ToastUtil.show("考试结束");
				isFinished = true;
				destroyCurrentActivity();
			}

		}
	}

	/**
	 * A single timer instance is shared by every start and stop path; reset and removeCallbacks
	 * are used to pause it rather than creating a new one.
	 */
	private ExamTimer timer = new ExamTimer();
	private boolean isOpeningCard;
	private String examTitle;
	/**
	 * Set on load failure, submission and time-out so onStop skips the pause dialog.
	 */
	private boolean isFinished = false;
}

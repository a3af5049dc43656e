/*
 * Shows one user's result for one exam: the score against the pass line, the answer counts, the
 * time spent, and a grid of numbered question cards. onViewCreated binds every view first.
 * onActivityCreated then reads the arguments and starts two independent requests, one for the
 * result summary and one for the per-question list, so the views must exist before either callback
 * fires. The summary fills the header views through fillResultViews, and the question list becomes
 * the grid adapter, whose card taps go by index to an optional OnQuestionCardClickListener.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.exam.ExamResultBean;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.exam.view.SectorPercentView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;

import java.util.List;

/** 考试结果 */
public class ExamResultFragment extends BaseFragment {
	
	/**
	 * Read from the "showAnsBeforeEnd" argument and defaults to true; together with endTime it
	 * decides whether the question grid or the hidden-result hint is shown.
	 */
	private boolean showAnsBeforeEnd; // 考试结束前是否显示答案
	/**
	 * Compared against the server time, not the device clock; the default of 0 means any server
	 * time is already past it.
	 */
	private long endTime; // 考试结束时间
	/**
	 * Set only when a non-null bean arrives, and fillResultViews is called only right after that,
	 * so it never reads this field as null.
	 */
	private ExamResultBean result;
	private String examId;
	private String targetUserId;
	
	/** 加载数据重试时使用 */
	private EmptyView emptyView;
	
	/** 显示、隐藏信息用 */
	private View infoLayout;
	
	private TextView scoreView; // 分数
	private View levelView; // 合格/不合格图标
	private TextView passLineView; // 合格线分数
	private SectorPercentView percentView; // 正确率图形
	private View resultHintView; // 考试结果显示隐藏提示
	
	private TextView correctView; // 正确率：百分比
	private TextView scorePercentView; // 得分率：百分比
	private TextView correctCountView; // 对了X道题
	private TextView wrongCountView; // 错了X道题
	private TextView notDoCountView; // 未答X道题
	private TextView actualTimeView; // 实际耗时
	private TextView adviceTimeView; // 建议耗时
	
	private GridView gridView;
	
	public interface OnQuestionCardClickListener {
		void onQuestionCardClick(int index);
	}
	
	/**
	 * Optional; card taps are dropped while it is null.
	 */
	private OnQuestionCardClickListener questionCardListener;
	private String papersId;
	
	/** 初始化View组件 */
	private void bindViews(View contentView) {
		infoLayout = contentView.findViewById(R.id.infoLayout);
		resultHintView = contentView.findViewById(R.id.resultHintView);
		
		scoreView = (TextView) contentView.findViewById(R.id.tv_score);
		levelView = contentView.findViewById(R.id.v_level);
		passLineView = (TextView) contentView.findViewById(R.id.tv_passLine);
		
		percentView = (SectorPercentView) contentView.findViewById(R.id.percentView);
		
		correctView = (TextView) contentView.findViewById(R.id.tv_correct);
		scorePercentView = (TextView) contentView.findViewById(R.id.tv_ScorePer);
		correctCountView = (TextView) contentView.findViewById(R.id.tv_correctCount);
		wrongCountView = (TextView) contentView.findViewById(R.id.tv_wrongCount);
		notDoCountView = (TextView) contentView.findViewById(R.id.tv_notDoCount);
		actualTimeView = (TextView) contentView.findViewById(R.id.tv_acturalTime);
		adviceTimeView = (TextView) contentView.findViewById(R.id.tv_adviceTime);
		
		gridView = (GridView) contentView.findViewById(R.id.gridView);
		gridView.setLayout(6, 15, 15, 0);
		
		emptyView = (EmptyView) contentView.findViewById(R.id.emptyView);
	}
	
	/** 加载考试结果 */
	private void loadExamResult() {
		// Starts from the shared session parameters and adds the exam and user identifiers.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ExaminationId", examId);
		params.put("targetUserId", targetUserId);
		HttpUtil.request(getContext(), "mExam/GetExamResultByExamAndUser", params, new ObjectResponseHandler(ExamResultBean.class) {
			public void showResult(ExamResultBean bean) {
				if (bean != null) {
					result = bean;
					infoLayout.setVisibility(View.VISIBLE);
					fillResultViews();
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
			
			@Override
			public void onError(ErrorInfo errorInfo, String errorMsg) {
				// Every error ends with emptyView visible: a retryable error shows a retry button,
				// SERVER_ERROR shows the server's own message, and any other error shows a generic
				// server-error screen.
				super.onError(errorInfo, errorMsg);
				if (errorInfo.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hides the error view before reloading; a new failure makes it
							// visible again.
							emptyView.setVisibility(View.GONE);
							loadExamResult();
						}
					});
				} else {
					if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, errorMsg);
					} else {
						emptyView.showServerError();
					}
				}
				emptyView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(Object obj) {
				showResult((ExamResultBean) obj);
			}
		});
	}
	
	/** 填充结果数据 */
	private void fillResultViews() {
		// The int cast drops any fraction, so a score of 89.5 shows as "89".
		scoreView.setText("" + (int) result.Score);
		levelView.setVisibility(View.VISIBLE);
		passLineView.setVisibility(View.VISIBLE);
		// A zero score always counts as not qualified, even when the pass line is also zero; Score
		// 60 with PassLine 60 counts as qualified.
		levelView.setBackgroundResource(result.Score > 0 && result.Score >= result.PassLine ? R.drawable.exam_qualified : R.drawable.exam_not_qualified);
		passLineView.setText("合格线：" + (int) result.PassLine + "分");
		
		/*
		 * 考试结果不显示答案的情况：
		 * 		考试结束前不显示答案，且当前时间早于考试结束时间
		 */
		boolean showResultView = showAnsBeforeEnd || TimeManager.getInstance().getServerTime() >= endTime;
		// Answers stay hidden only when showAnsBeforeEnd is false and the server time is still
		// before endTime; in that case the hint replaces the grid.
		gridView.setVisibility(showResultView ? View.VISIBLE : View.GONE);
		resultHintView.setVisibility(showResultView ? View.GONE : View.VISIBLE);
		
		// 正确率及得分率、考试结果
		scorePercentView.setText("" + result.CorrectRate);
		// Wrong answers as a percentage of all questions (right plus wrong plus unanswered); for
		// example, 15 right, 3 wrong and 2 unanswered give 3*100/20 = 15.0.
		float error = result.ErrorNum * 100f / (result.RightNum + result.ErrorNum + result.NoAnswerNum);
		LogManager.debug("error-----" + error);
		percentView.setPercents(error, result.CorrectRate);
		correctCountView.setText("答对" + result.RightNum + "道题");
		wrongCountView.setText("答错" + result.ErrorNum + "道题");
		notDoCountView.setText("未答" + result.NoAnswerNum + "道题");
		
		// 耗时
		int second = result.ExactLength % 60;
		int minute = result.ExactLength / 60;
		String secondTxt;
		if (second < 10) {
			secondTxt = "0" + second;
		} else {
			secondTxt = second + "";
		}
		String minuteTxt;
		if (minute < 10) {
			minuteTxt = "0" + minute;
		} else {
			minuteTxt = minute + "";
		}
		actualTimeView.setText(minuteTxt + ":" + secondTxt);
		// The suggested length is printed as whole minutes with ":00" appended and no padding.
		adviceTimeView.setText(result.SuggestionExactLength + ":00");
	}
	
	/**
	 * Called on every onActivityCreated, even when the summary request is skipped for a missing
	 * identifier; only success is handled, and it replaces the grid adapter.
	 */
	public void loadErrorQuestions() {
		LogManager.warn("onLoadResult- showExamResultData2");
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("PapersId", papersId);
		params.put("ExamId", examId);
		params.put("targetUserId", targetUserId);
		
		HttpUtil.request(getContext(), "mExam/GetExamErrorByExamAndUser", params, new ListResponseHandler<ExaminationQuestion>(ExaminationQuestion.class) {
			@Override
			public void onSuccess(List<ExaminationQuestion> list) {
				showQuestionCards(list);
			}
		});
	}
	
	public void setOnQuestionCardClickListener(OnQuestionCardClickListener listener) {
		questionCardListener = listener;
	}
	
	/**
	 * Each card shows its one-based number and is green for IsRightAndWrong 1, red for 2, and grey
	 * for any other value.
	 */
	public void showQuestionCards(List<ExaminationQuestion> list) {
		gridView.setAdapter(new BaseListAdapter(getContext(), list, R.layout.exam_item_question_card_layout) {
			
			public void bindQuestion(ViewHolder vh, ExaminationQuestion question, int position) {
				TextView view = (TextView) vh.findView(R.id.tv);
				view.setText("" + (position + 1));
				int bgRes;
				if (question.IsRightAndWrong == 1) {
					view.setTextColor(getResources().getColor(R.color.defaultGreen));
					bgRes = R.drawable.exam_question_card_bg_green;
				} else if (question.IsRightAndWrong == 2) {
					view.setTextColor(getResources().getColor(R.color.defaultRed));
					bgRes = R.drawable.exam_question_card_bg_red;
				} else {
					view.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
					bgRes = R.drawable.exam_question_card_bg_grey;
				}
				view.setBackgroundResource(bgRes);
			}
			
			@Override
			public void bindData(ViewHolder vh, Object item, int position) {
				bindQuestion(vh, (ExaminationQuestion) item, position);
			}
		});
		
		// The index passed on is the grid position, the same position each card's number comes
		// from.
		gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(GridView gridView, View v, int index) {
				if (questionCardListener != null) {
					questionCardListener.onQuestionCardClick(index);
				}
			}
		});
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exam_fragment_examination_result, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound here, before onActivityCreated starts the requests whose callbacks write
		// to them.
		bindViews(view);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle bundle = getArguments();
		// getArguments must be non-null; a missing "id" or "targetUserId" skips the result
		// summary, but the question-list request still runs.
		examId = bundle.getString("id");
		endTime = bundle.getLong("endTime", 0);
		showAnsBeforeEnd = bundle.getBoolean("showAnsBeforeEnd", true);
		targetUserId = bundle.getString("targetUserId");
		papersId = bundle.getString("PapersId");
		if (targetUserId != null && examId != null) {
			loadExamResult();
		}
		loadErrorQuestions();
	}
}

/*
 * Shows the outcome of an exercise or exam. A result passed in the intent is shown at once;
 * otherwise one is fetched by exam id and target user, then shown. onCreate reads the extras and
 * binds the views in initViews before showResult writes score, pass status, counts, times and a
 * colored answer card into them. The type extra picks between exam mode, with a pass badge and
 * pass line, and exercise mode, which hides the badge.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExamResultBean;
import com.tormerex.cloud.bean.ExamResultBean.AnswerResult;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.exam.view.SectorPercentView;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.view.GridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**答题结果
 */
public class ExamResultActivity extends BaseActivity{

	private String type;	//exercise 表示练习，其余表示考试
	private ExamResultBean examResult;
	private String examId;
	private String targetUserId;
	
	private TextView scoreText;
	private View levelView;
	private TextView passLineText;
	private SectorPercentView percentView;
	private TextView correctText;
	private TextView scorePerText;
	private TextView correctCountText;
	private TextView wrongCountText;
	private TextView notDoCountText;
	private TextView actualTimeText;
	private TextView adviceTimeText;
	private GridView questionGrid;
	private LinearLayout bottomLayout;
	private TextView analysisButton;
	
	/**
	 * Answers whose AnswerState is 2. Each showResult clears and refills this list, so a reload
	 * never duplicates entries.
	 */
	private List<AnswerResult> wrongAnswers = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_result);
		Intent intent = getIntent();
		examResult = (ExamResultBean) intent.getSerializableExtra("ExamResult");
		examId = intent.getStringExtra("ExamId");
		type = intent.getStringExtra("type");
		targetUserId = intent.getStringExtra("targetUserId");
		// An absent or empty extra falls back to the logged-in user's Id.
		if(TextUtils.isEmpty(targetUserId)){
			targetUserId = AppContext.getInstance().getUser().Id;
		}
		initViews();
		// A bundled result wins over an exam id. With neither, the views keep their layout
		// defaults. initViews must run first because showResult writes into the fields it sets.
		if(null != examResult){
			showResult();
		}else if(!TextUtils.isEmpty(examId)){
			loadResult();
		}
	}
	
	private void initViews() {
		// TextUtils.equals accepts a null type, and a null type counts as exam mode.
		if(TextUtils.equals(type, "exercise")){
			getHeadBar().setTitleText("练习结果");
		}else{
			getHeadBar().setTitleText("考试结果");
		}
		scoreText = (TextView) findViewById(R.id.tv_score);
		levelView = findViewById(R.id.v_level);
		passLineText = (TextView) findViewById(R.id.tv_passLine);
		percentView = (SectorPercentView) findViewById(R.id.percentView);
		correctText = (TextView) findViewById(R.id.tv_correct);
		scorePerText = (TextView) findViewById(R.id.tv_ScorePer);
		correctCountText = (TextView) findViewById(R.id.tv_correctCount);
		wrongCountText = (TextView) findViewById(R.id.tv_wrongCount);
		notDoCountText = (TextView) findViewById(R.id.tv_notDoCount);
		actualTimeText = (TextView) findViewById(R.id.tv_acturalTime);
		adviceTimeText = (TextView) findViewById(R.id.tv_adviceTime);
		questionGrid = (GridView) findViewById(R.id.gridView);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_botom);
		analysisButton = (TextView) findViewById(R.id.btn_analysis);
	}
	
	private void loadResult(){
		RequestParams params = new RequestParams(AppContext.baseUrl);
		params.put("ExaminationId", examId);
		params.put("targetUserId", targetUserId);
		// The loading dialog opens in handStart and closes in handFinish. Only a non-null result
		// replaces examResult and redraws; a null one leaves the screen as it was.
		HttpHelper.post(mContext, "mExam/GetExamResultByExamAndUser", params, new JsonCallback<ExamResultBean>(ExamResultBean.class) {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void handleResult(ExamResultBean t) {
				if(null != t){
					examResult = t;
					showResult();
				}
			}
		});
	}
	
	private void showResult(){
		// The score is cut to an int before display, so 87.5 shows as 87.
		scoreText.setText(""+(int)examResult.Score);
		if(!TextUtils.equals(type, "exercise")){
			levelView.setVisibility(View.VISIBLE);
			passLineText.setVisibility(View.VISIBLE);
			// A pass needs a positive score at or above the pass line. With PassLine 0, a score of
			// 0 still gets the not-qualified badge, while 60 against 60 passes.
			if(examResult.Score>0 && examResult.Score>=examResult.PassLine){
				levelView.setBackgroundResource(R.drawable.exam_qualified);
			}else{
				levelView.setBackgroundResource(R.drawable.exam_not_qualified);
			}
			passLineText.setText("合格线："+(int)examResult.PassLine+"分");
		}else{
			// In exercise mode the pass line text keeps its visibility but holds a note instead of
			// a threshold.
			levelView.setVisibility(View.GONE);
			passLineText.setText("不含问答题");
		}
		scorePerText.setText(""+examResult.CorrectRate);
		
		
		
		// The error share is a percent of all questions: 3 wrong, 15 right and 2 unanswered give
		// 3*100/20 = 15. The numerator is a float, so a total of zero gives NaN instead of an
		// exception.
		float errorPercent = examResult.ErrorNum*100.0f/(examResult.RightNum+examResult.ErrorNum+examResult.NoAnswerNum);
		LogUtil.log("error-----"+errorPercent);
		percentView.setPercents(errorPercent, examResult.CorrectRate);
		
		correctCountText.setText("答对"+examResult.RightNum+"道题");
		wrongCountText.setText("答错"+examResult.ErrorNum+"道题");
		notDoCountText.setText("未答"+examResult.NoAnswerNum+"道题");
		
		// ExactLength is shown as zero-padded mm:ss, so 125 becomes 02:05. Minutes never roll into
		// hours, so 6000 shows as 100:00.
		int second = examResult.ExactLength%60;
		int minute = examResult.ExactLength/60;
		String secondString = second<10 ? ("0"+second) : (""+second);
		String minuteString = minute<10 ? ("0"+minute) : (""+minute);
		actualTimeText.setText(minuteString+":"+secondString);
		adviceTimeText.setText(examResult.SuggestionExactLength+":00");
		
		// Cells are numbered from 1 in list order. AnswerState 1 paints a cell green, 2 paints it
		// red, and any other value paints it grey.
		questionGrid.setAdapter(6, 15, 15, new CommonAdapter<AnswerResult>(mContext, examResult.AnswerResultList, R.layout.exam_item_question_card_layout) {
			
			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				fillItem(holder, (AnswerResult) item, position);
			}

			public void fillItem(ViewHolder holder, AnswerResult answerCard, int position) {
				TextView childView = holder.getView(R.id.tv);
				childView.setText((position + 1) + "");
				if (answerCard.AnswerState == 1) {
					childView.setTextColor(getResources().getColor(R.color.defaultGreen));
					childView.setBackgroundResource(R.drawable.exam_question_card_bg_green);
				} else if (answerCard.AnswerState == 2) {
					childView.setTextColor(getResources().getColor(R.color.defaultRed));
					childView.setBackgroundResource(R.drawable.exam_question_card_bg_red);
				}else{
					childView.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
					childView.setBackgroundResource(R.drawable.exam_question_card_bg_grey);
				}
			}
		});
		
		wrongAnswers.clear();
		// A null or empty answer list leaves wrongAnswers empty.
		if(null != examResult.AnswerResultList && examResult.AnswerResultList.size()>0){
			for (int i = 0; i < examResult.AnswerResultList.size(); i++) {
				if(examResult.AnswerResultList.get(i).AnswerState==2){
					wrongAnswers.add(examResult.AnswerResultList.get(i));
				}
			}
		}
		if(null != wrongAnswers && wrongAnswers.size()>0){
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
}

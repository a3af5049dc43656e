/*
 * Shows the outcome of one exam or practice run: the score, the pass line, the counts of correct,
 * wrong and unanswered questions, a sector chart, the time taken against the suggested time, and a
 * grid of numbered answer cards. onCreate reads the result, exam id, type and target user from the
 * intent. A serialized result sent with the intent is bound at once. Otherwise, when an exam id is
 * present, loadResult fetches the result from the server and binds it on success. initViews must
 * run before bindResult, because bindResult writes to the views it looks up.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamResultBean;
import com.tormerex.cloud.bean.exam.ExamResultBean.AnswerResult;
import com.tormerex.cloud.module.exam.view.SectorPercentView;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;

import java.util.ArrayList;
import java.util.List;

public class ExamResultActivity extends BaseActivity {
	/**
	 * Filled from the intent extra or by loadResult, and bindResult reads every shown value from
	 * it.
	 */
	private ExamResultBean examResult;
	private String examId;
	/**
	 * Only the value "exercise" changes behaviour: it sets the title, hides the badge and changes
	 * the pass-line text. Any other value, including null, is shown as an exam.
	 */
	private String type;
	/**
	 * Replaced by the logged-in user's id in onCreate when the intent gives none, so the request
	 * names a user even when the caller did not.
	 */
	private String targetUserId;
	
	private LinearLayout bottomLayout;
	private TextView analysisButton;
	
	private TextView scoreText;
	private View levelView;
	private TextView passLineText;
	
	private TextView scorePercentText;
	private SectorPercentView percentView;
	private TextView correctRateText;
	private TextView correctCountText;
	private TextView wrongCountText;
	private TextView notDoCountText;
	
	private TextView actualTimeText;
	private TextView adviceTimeText;
	
	private GridView gridView;
	/**
	 * Rebuilt on each bindResult from the cards whose AnswerState is 2.
	 */
	private List<AnswerResult> wrongAnswers = new ArrayList<AnswerResult>();
	
	private void initViews(){
		getHeadBar().setTitleText(TextUtils.equals(type, "exercise") ? "练习结果" : "考试结果");
		scoreText = (TextView) findViewById(R.id.tv_score);
		levelView = findViewById(R.id.v_level);
		passLineText = (TextView) findViewById(R.id.tv_passLine);
		percentView = (SectorPercentView) findViewById(R.id.percentView);
		correctRateText = (TextView) findViewById(R.id.tv_correct);
		scorePercentText = (TextView) findViewById(R.id.tv_ScorePer);
		correctCountText = (TextView) findViewById(R.id.tv_correctCount);
		wrongCountText = (TextView) findViewById(R.id.tv_wrongCount);
		notDoCountText = (TextView) findViewById(R.id.tv_notDoCount);
		actualTimeText = (TextView) findViewById(R.id.tv_acturalTime);
		adviceTimeText = (TextView) findViewById(R.id.tv_adviceTime);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setLayout(6, 15, 15, 0);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_botom);
		analysisButton = (TextView) findViewById(R.id.btn_analysis);
	}
	
	private void loadResult(){
		// Starts from the shared session parameters and adds the exam and the user, which pick the
		// result to fetch.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ExaminationId", examId);
		params.put("targetUserId", targetUserId);
		// The handler parses the response into an ExamResultBean; the loading dialog opens in
		// handStart and closes in handFinish.
		HttpUtil.request(mContext, "mExam/GetExamResultByExamAndUser", params, new ObjectResponseHandler(ExamResultBean.class) {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			public void handleResult(ExamResultBean r) {
				// A null parse leaves examResult and the views unchanged.
				if(r != null){
					examResult = r;
					bindResult();
				}
			}
			
			@Override
			public void onSuccess(Object o) {
				handleResult((ExamResultBean) o);
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	private void bindResult(){
		// Score is cast to int, so the fraction is dropped; for example, 87.5 shows as 87.
		scoreText.setText(((int) examResult.Score) + "");
		if(TextUtils.equals(type, "exercise")){
			levelView.setVisibility(View.GONE);
			passLineText.setText("不含问答题");
		} else{
			levelView.setVisibility(View.VISIBLE);
			// The qualified badge needs a score above zero and at least the pass line, so a score
			// of 0 with a pass line of 0 still shows not qualified.
			levelView.setBackgroundResource(examResult.Score > 0 && (examResult.Score >= examResult.PassLine) ? R.drawable.exam_qualified : R.drawable.exam_not_qualified);
			passLineText.setVisibility(View.VISIBLE);
			passLineText.setText("合格线：" + ((int) examResult.PassLine) + "分");
		}
		scorePercentText.setText(examResult.CorrectRate + "");
		
		// Gives the wrong share as a percent of all questions. For example, 10 right, 3 wrong and
		// 2 unanswered give 3*100/15 = 20.0, which goes to the chart along with CorrectRate.
		float error = examResult.ErrorNum * 100f / (examResult.RightNum + examResult.ErrorNum + examResult.NoAnswerNum);
		LogManager.debug("error-----" + error);
		percentView.setPercents(error, examResult.CorrectRate);
		
		correctCountText.setText("答对" + examResult.RightNum + "道题");
		wrongCountText.setText("答错" + examResult.ErrorNum + "道题");
		notDoCountText.setText("未答" + examResult.NoAnswerNum + "道题");
		
		// ExactLength is split as seconds into minutes and seconds: 125 gives 2 and 5, shown as
		// 02:05. Minutes are not wrapped into hours, so 3725 shows as 62:05.
		int exactS = examResult.ExactLength % 60;
		int exactM = examResult.ExactLength / 60;
		String sStr = exactS < 10 ? "0" + exactS : exactS + "";
		String mStr = exactM < 10 ? "0" + exactM : "" + exactM;
		
		actualTimeText.setText(mStr + ":" + sStr);
		// The suggested length is shown as whole minutes followed by a fixed ":00".
		adviceTimeText.setText(examResult.SuggestionExactLength + ":00");
		
		// Each card is numbered from 1 by its position and coloured by AnswerState: 1 is green, 2
		// is red and any other value is grey.
		gridView.setAdapter(new BaseListAdapter(mContext, examResult.AnswerResultList, R.layout.exam_item_question_card_layout) {
			@Override
			public void bindData(ViewHolder viewHolder, Object t, int position) {
				bindCard(viewHolder, (AnswerResult) t, position);
			}
			
			public void bindCard(ViewHolder viewHolder, AnswerResult a, int position){
				TextView tv = (TextView) viewHolder.findView(R.id.tv);
				tv.setText((position + 1) + "");
				if(a.AnswerState == 1){
					tv.setTextColor(getResources().getColor(R.color.defaultGreen));
					tv.setBackgroundResource(R.drawable.exam_question_card_bg_green);
				} else if(a.AnswerState == 2){
					tv.setTextColor(getResources().getColor(R.color.defaultRed));
					tv.setBackgroundResource(R.drawable.exam_question_card_bg_red);
				} else{
					tv.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
					tv.setBackgroundResource(R.drawable.exam_question_card_bg_grey);
				}
			}
		});
		
		// Cleared first so that a second bind does not add the same wrong answers again.
		wrongAnswers.clear();
		if(examResult.AnswerResultList != null && examResult.AnswerResultList.size() > 0){
			for (int i = 0; i < examResult.AnswerResultList.size(); i++) {
				if(examResult.AnswerResultList.get(i).AnswerState == 2){
					wrongAnswers.add(examResult.AnswerResultList.get(i));
				}
			}
		}
	
		if(wrongAnswers != null){
			wrongAnswers.size();
		}
		// The bottom bar holding the analysis button is hidden in every case.
		bottomLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_result);
		Intent intent = getIntent();
		examResult = (ExamResultBean) intent.getSerializableExtra("ExamResult");
		examId = intent.getStringExtra("ExamId");
		type = intent.getStringExtra("type");
		targetUserId = intent.getStringExtra("targetUserId");
		// isEmpty covers both a missing extra and an empty string.
		if(TextUtils.isEmpty(targetUserId)){
			targetUserId = App.getInstance().getLoginInfo().Id;
		}
		initViews();
		// A passed-in result takes priority, and the network is used only when there is no result
		// but an exam id exists. With neither, the views stay unfilled.
		if(examResult != null){
			bindResult();
		} else if(!TextUtils.isEmpty(examId)){
			loadResult();
		}
	}
	
}

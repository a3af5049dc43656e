/*
 * Shows an answer card, a grid of numbered question cells coloured by state; tapping a cell
 * returns its zero-based index to the caller and closes the screen. Questions arrive either as a
 * JSON list in the ExaminationQuestion extra, coloured by whether an answer was submitted, or,
 * when the ExamPractice extra is present, from the practice list shared through AppContext,
 * coloured by correctness once the answer hint is shown.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExaminationQuestion;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.util.JsonUtil;

import java.util.List;

public class QuestionCardActivity extends BaseActivity {

	private GridView gridView;
	private List<ExaminationQuestion> questions;
	/**
	 * Kept as a field so the adapter can check, at bind time, which mode the screen was opened in.
	 */
	private Intent intent;

	public QuestionCardActivity() {
		// Never executes; only keeps a reference to Predicate
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_question_card);
		getHeadBar().setTitleText("答题卡");
		gridView = (GridView) findViewById(R.id.gridView);
		intent = getIntent();
		// The JSON extra wins when both extras are present. With neither extra, or in practice
		// mode with no shared list, the grid gets no adapter and stays empty.
		if (intent.hasExtra("ExaminationQuestion")) {
			questions = JsonUtil.parseList(intent.getStringExtra("ExaminationQuestion"), ExaminationQuestion.class);
			setupGrid();
		} else if (intent.hasExtra("ExamPractice")) {
			if (AppContext.getInstance().practiceQuestions != null) {
				questions = (List<ExaminationQuestion>) AppContext.getInstance().practiceQuestions;
				setupGrid();
			}
		}
	}

	private void setupGrid() {
		gridView.setAdapter(new CommonAdapter(mContext, questions, R.layout.exam_item_question_card_layout) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void bindData(ViewHolder holder, Object data, int position) {
				bindQuestion(holder, (ExaminationQuestion) data, position);
			}

			public void bindQuestion(ViewHolder holder, ExaminationQuestion question, int position) {
				TextView tv = (TextView) holder.getView(R.id.tv);
				// Java evaluates this left to right, so 1 is added before the string concatenation
				// and position 0 shows "1".
				tv.setText(position + 1 + "");
				// Exam mode: a cell is grey until its answer is submitted, then green.
				if (intent.hasExtra("ExaminationQuestion")) {
					if (!question.isSubmitAnswer) {
						tv.setBackgroundResource(R.drawable.exam_question_card_bg_grey);
						tv.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
					} else {
						tv.setBackgroundResource(R.drawable.exam_question_card_bg_green);
						tv.setTextColor(getResources().getColor(R.color.defaultTextColor));
					}
				} else if (intent.hasExtra("ExamPractice")) {
					// Practice mode: a cell stays grey until the hint is shown, then turns green
					// if the answer was right and red if it was wrong.
					if (question.isShowAnswerHint) {
						if (question.isRight) {
							tv.setBackgroundResource(R.drawable.exam_question_card_bg_green);
							tv.setTextColor(getResources().getColor(R.color.defaultTextColor));
						} else {
							tv.setBackgroundResource(R.drawable.exam_question_card_bg_red);
							tv.setTextColor(getResources().getColor(R.color.defaultRed));
						}
					} else {
						tv.setBackgroundResource(R.drawable.exam_question_card_bg_grey);
						tv.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
					}
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is zero-based and follows the grid order of questions, so tapping the
				// cell labelled 5 returns 4.
				Intent result = new Intent();
				result.putExtra("position", position);
				setResult(RESULT_OK, result);
				destroyCurrentActivity();
			}
		});
	}
}

/*
 * Shows an answer card: one numbered cell per question, coloured by that question's state, and
 * returns the tapped cell's index to the caller. In exam mode the questions come from a JSON
 * extra; in practice mode they come from a shared App object. The same extras pick the colour
 * rules when cells are bound. Tapping a cell sets RESULT_OK with the zero-based "position" extra
 * and closes the page.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.util.JsonUtils;

import java.util.List;

public class QuestionCardActivity extends BaseActivity {

	private GridView gridView;
	
	private List<ExaminationQuestion> questions;
	
	/**
	 * Kept as a field so bindItem can check which mode opened the page.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_question_card);
		getHeadBar().setTitleText("答题卡");
		
		gridView = (GridView) findViewById(R.id.gridView);
		
		intent = getIntent();
		
		// Questions come as JSON in the "ExaminationQuestion" extra, or for practice from the
		// App-wide monitor object. With neither extra, or with no monitor list in practice mode,
		// the grid is never set up.
		if (intent.hasExtra("ExaminationQuestion")) {
			questions = JsonUtils.toArray(intent.getStringExtra("ExaminationQuestion"), ExaminationQuestion.class);
		} else if (intent.hasExtra("ExamPractice")) {
			if(App.getInstance().monitor == null) return;
			questions = (List<ExaminationQuestion>) App.getInstance().monitor;
		}else {
			return;
		}
		
		setupGrid();
	}

	private void setupGrid() {
		gridView.setAdapter(new BaseListAdapter(mContext, questions, R.layout.exam_item_question_card_layout) {
			public void bindItem(ViewHolder holder, ExaminationQuestion item, int position) {
				TextView view = (TextView) holder.findView(R.id.tv);
				
				// Cells are numbered from 1, so position 0 shows "1".
				view.setText(position + 1 + "");
				
				int bgId;
				int textColorId;

				// In exam mode a cell is grey until its answer is submitted, then green. In
				// practice mode it stays grey until the answer hint is shown, then turns red if
				// wrong and green if right. With neither extra, the cell keeps whatever style it
				// already had.
				if (intent.hasExtra("ExaminationQuestion")) {
					if (!item.isSubmitAnswer) {
						bgId = R.drawable.exam_question_card_bg_grey;
						textColorId = R.color.defaultTextColor_66;
					} else {
						bgId = R.drawable.exam_question_card_bg_green;
						textColorId = R.color.defaultTextColor;
					}
				} else if(intent.hasExtra("ExamPractice")) {
					if (!item.isShowAnswerHint) {
						bgId = R.drawable.exam_question_card_bg_grey;
						textColorId = R.color.defaultTextColor_66;
					} else if (!item.isRight) {
						bgId = R.drawable.exam_question_card_bg_red;
						textColorId = R.color.defaultRed;
					} else {
						bgId = R.drawable.exam_question_card_bg_green;
						textColorId = R.color.defaultTextColor;
					}
				} else {
					return;
				}
				
				view.setBackgroundResource(bgId);
				
				view.setTextColor(getResources().getColor(textColorId));
			}

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				bindItem(holder, (ExaminationQuestion) item, position);
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The returned position is the zero-based grid index, which matches the question's
				// index in the list.
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
	}
	
}

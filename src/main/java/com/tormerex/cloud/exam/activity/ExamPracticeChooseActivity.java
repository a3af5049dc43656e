/*
 * Offers three practice modes. Each option tile sets `mode` to 1, 2 or 3 and then calls
 * openPractice, which opens question-bank practice, the special practice screen or wrong-question
 * practice, in that order, inside a blue-themed screen.
 */
package com.tormerex.cloud.exam.activity;

import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.exam.R;

/**
 * 练习方式选择
 */
public class ExamPracticeChooseActivity extends BaseActivity {
	private View optionOne, optionTwo, optionThree;
	/**
	 * Defaults to 1, and every tile click overwrites it just before openPractice reads it.
	 */
	private int mode = 1 ;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	/**
	 * 打开
	 */
	private void openPractice() {
		// Any value other than 1 or 2 falls through to wrong-question practice.
		if(mode == 1){
			ExamPracticeActivity.launchQuestionBank(this);
		}else if(mode == 2){
			jumpToActivity(ExamSpecialPracticeActivity.class);
		}else{
			ExamPracticeActivity.launchWrongPractice(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_practice_choose);
		getHeadBar().setTitleText("练习");
		
		optionOne = findViewById(R.id.ll_1);
		optionTwo = findViewById(R.id.ll_2);
		optionThree = findViewById(R.id.ll_3);
		
		optionOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 1;
				openPractice();
			}
		});
		
		optionTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 2;
				openPractice();
			}
		});
		
		optionThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 3;
				openPractice();
			}
		});
		
		optionOne.setSelected(false);
		optionTwo.setSelected(false);
	}

}

/*
 * Lets the user choose how to organise an exam: the first row opens the question-bank list and the
 * second opens the paper list. Each click sets chooseMode before calling jumpToList, which reads
 * it to pick the screen.
 */
package com.tormerex.cloud.module.exam.activity;

import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;

/**
 * 组织考试（题库，试卷）
 */
public class ExamSetChooseActivity extends BaseActivity{
	private View libraryLayout;
	private View paperLayout;
	private int chooseMode = 1; // 1-题库，2-试卷
	
	private void jumpToList(){
		// Any value other than 1 opens the paper list.
		jumpToActivity(chooseMode == 1 ? ExamLibraryListActivity.class : ExamPaperListActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_set);
		getHeadBar().setTitleText("组织考试");
		
		libraryLayout = findViewById(R.id.ll_1);
		paperLayout = findViewById(R.id.ll_2);
		
		libraryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseMode = 1;
				jumpToList();
			}
		});
		
		paperLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseMode = 2;
				jumpToList();
			}
		});
		libraryLayout.setSelected(false);
		paperLayout.setSelected(false);
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

}

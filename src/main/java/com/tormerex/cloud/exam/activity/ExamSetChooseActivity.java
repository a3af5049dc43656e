/*
 * Offers two ways to organize an exam and opens the matching list screen as soon as a row is
 * tapped: the first row leads to question-bank selection, the second to paper selection.
 */
package com.tormerex.cloud.exam.activity;

import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.exam.R;

/**组织考试选择界面：
 * 1.题库(默认）
 * 2.试卷
 */
public class ExamSetChooseActivity extends BaseActivity{

	private View libraryLayout;
	private View paperLayout;
	/**
	 * 1 picks the question bank and 2 the paper. jumpToTarget treats any value other than 1 as the
	 * paper.
	 */
	private int selectedType = 1;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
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
				selectedType = 1;
				jumpToTarget();
			}
		});
		paperLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedType = 2;
				jumpToTarget();
			}
		});
		libraryLayout.setSelected(false);
		paperLayout.setSelected(false);
	}

	private void jumpToTarget(){
		if(selectedType==1){
			jumpToActivity(ExamLibraryListActivity.class);
		}else{
			jumpToActivity(ExamPaperListActivity.class);
		}
	}
	
}

/*
 * Lists the questions answered wrongly in one exam, each with a type icon, its stem and a
 * wrong-answer count, and lets a main examiner start a training from them. createPresenter builds
 * the list page through createRefreshHelper, which first reads the exam id and the examiner list
 * from the arguments. The page's request posts examinationId and converts the response into its
 * Questions list, and during that conversion parseResult also decides whether the create-training
 * bar is shown. Tapping an item opens a detail screen chosen by question type, and tapping the bar
 * is passed to an optional OnCreateTrainListener.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamQuestionExaminer;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.exam.activity.ExaminationSelectWrongDetailActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationSubjectWrongDetailActivity;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.Map;

/**
 * 错题库
 */

public class WrongRecordFragment extends BaseListFragment{
	
	/**
	 * Shown or hidden only by parseResult, after each load.
	 */
	private LinearLayout createTrainLayout;
	private String examId;
	/**
	 * Comma-separated user ids from the "mainExaminers" argument; it must be non-null by the time
	 * a response is parsed.
	 */
	private String mainExaminers;
	private OnCreateTrainListener createTrainListener;
	
	// 生成训练监听接口
	public interface OnCreateTrainListener {
		void onCreateTrainClick();
	}
	
	@Override
	protected RefreshProxy createPresenter() {
		return createRefreshHelper();
	}
	
	@Override
	protected void initView(View contentView){
		super.initView(contentView);
		createTrainLayout = (LinearLayout) contentView.findViewById(R.id.ll_creat_error_train);
		// Every branch passes the exam id and the clicked item's Id, so the detail screen gets
		// both the exam and the question to show.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Types 1 and 2 open the choice detail screen, with questionType equal to the
				// type. Any other type opens the subjective detail screen with questionType 3. The
				// clicked position indexes getList() directly.
				if (((ExamQuestionExaminer.Content) getList().get(position)).PapersQuestionType == 1 ) {
					intent = new Intent(getContext(), ExaminationSelectWrongDetailActivity.class);
					intent.putExtra("ExaminationId",examId);
					intent.putExtra("questionType",1);
					intent.putExtra("PapersQuestionId", ((ExamQuestionExaminer.Content) getList().get(position)).Id);
					jumpToActivity(intent);
				}else if (((ExamQuestionExaminer.Content) getList().get(position)).PapersQuestionType == 2 ){
					intent = new Intent(getContext(), ExaminationSelectWrongDetailActivity.class);
					intent.putExtra("ExaminationId",examId);
					intent.putExtra("questionType",2);
					intent.putExtra("PapersQuestionId", ((ExamQuestionExaminer.Content) getList().get(position)).Id);
					jumpToActivity(intent);
				}else {
					intent = new Intent(getContext(), ExaminationSubjectWrongDetailActivity.class);
					intent.putExtra("ExaminationId",examId);
					intent.putExtra("questionType",3);
					intent.putExtra("PapersQuestionId", ((ExamQuestionExaminer.Content) getList().get(position)).Id);
					jumpToActivity(intent);
				}
			}
		});
		// 设置一键生成训练点击监听器
		createTrainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a listener is set.
				if (createTrainListener != null) {
					createTrainListener.onCreateTrainClick();
				}
			}
		});
	}
	
	// 设置生成训练监听接口
	public void setOnCreateTrainListener(OnCreateTrainListener listener) {
		this.createTrainListener = listener;
	}
	
	protected ListPage<ExamQuestionExaminer.Content> createRefreshHelper() {
		// The arguments are read here, so examId and mainExaminers are set whenever the page and
		// its request exist; getArguments must be non-null.
		Bundle arguments = getArguments();
		examId = arguments.getString("id");
		mainExaminers = arguments.getString("mainExaminers");
		
		return new ListPage<ExamQuestionExaminer.Content>(baseActivity){
			
			protected RefreshListConfig buildRefreshConfig() {
				// Puts the page layout, its refresh container, a view stub and an empty-state
				// layout into one config, with refresh mode NONE.
				return new RefreshListConfig(RefreshMode.NONE, null, ExamQuestionExaminer.Content.class,
						R.layout.exam_fragment_exam_wrong_record, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
			}
			
			protected void bindItem(ViewHolder vh, ExamQuestionExaminer.Content item, int position) {
				TextView quesTypeView = (TextView) vh.findView(R.id.tv_quesType);
				quesTypeView.setCompoundDrawablePadding(5);
				Drawable typeDrawable;
				// Uses the same type mapping as the click handler: 1 is single choice, 2 is
				// multiple choice, and anything else is subjective.
				if (item.PapersQuestionType == 1) {
					typeDrawable = getResources().getDrawable(R.drawable.exam_ic_examination_single_choice);
				} else if (item.PapersQuestionType == 2) {
					typeDrawable = getResources().getDrawable(R.drawable.exam_ic_examination_multiple_choice);
				} else {
					typeDrawable = getResources().getDrawable(R.drawable.exam_icon_subjectquestion);
				}
				// setCompoundDrawables draws a drawable only within its bounds, so the bounds are
				// set to its minimum size first.
				typeDrawable.setBounds(0, 0, typeDrawable.getMinimumWidth(), typeDrawable.getMinimumHeight());
				quesTypeView.setCompoundDrawables(typeDrawable, null, null, null);
				
				vh.setText2(R.id.ques_content, item.Stem);
				TextView wrongNumView = (TextView) vh.findView(R.id.tv_wrongNum);
				LinearLayout examinerWrongLayout = (LinearLayout) vh.findView(R.id.ll_examinerWrong); //老师看到的错题人数
				LinearLayout llAll = (LinearLayout) vh.findView(R.id.ll_all); // 整个Item
				// The examiner wrong-count row is made visible for every item.
				examinerWrongLayout.setVisibility(View.VISIBLE);
				wrongNumView.setText(item.ErrorUserCount);
				
				// An item without a stem is hidden but still holds its position, so click
				// positions keep matching getList().
				if (TextUtils.isEmpty(item.Stem)) {
					llAll.setVisibility(View.GONE);
				} else {
					llAll.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected void bindItemData(ViewHolder vh, ExamQuestionExaminer.Content item, int position) {
				bindItem(vh, item, position);
			}
			
			@Override
			protected ViewTypeProvider<ExamQuestionExaminer.Content> initItemLayoutProvider() {
				// Every item uses one fixed layout.
				ViewTypeProvider<ExamQuestionExaminer.Content> typeProvider = new ViewTypeProvider.FixedViewTypeProvider<ExamQuestionExaminer.Content>(R.layout.exam_item_exam_wrong_record_layout);
				return typeProvider;
			}
			
			@Override
			protected RefreshConfig initRefreshConfig() {
				return buildRefreshConfig();
			}
			
			@Override
			protected PageRequest2<ExamQuestionExaminer.Content> initRefreshRequest() {
				return new ConvertRequest<ExamQuestionExaminer, ExamQuestionExaminer.Content>(this, "mExam/GetExamQuestionResultByExam", ExamQuestionExaminer.class) {
					@Override
					protected ArrayList<ExamQuestionExaminer.Content> parseResult(ExamQuestionExaminer result) {
						// A null question list becomes an empty one, so neither the size check
						// below nor the returned list sees null.
						if (result.Questions == null) {
							result.Questions = new ArrayList<>();
						}
						// 当前用户是否为主考官
						boolean isContains = false;
						// Checks whether the logged-in user's Id is one of the listed ids; with
						// "u1,u2" a user u2 matches, while without a comma the whole string must
						// equal the Id exactly.
						if (mainExaminers.contains(",")) {
							String[] strings = mainExaminers.split(",");
							for (String s : strings) {
								if (s.equals(App.getInstance().getLoginInfo().Id)) {
									isContains = true;
								}
							}
						} else {
							if (mainExaminers.equals(App.getInstance().getLoginInfo().Id)) {
								isContains = true;
							} else {
								isContains = false;
							}
						}
						
						// 主考官才有资格生成训练
						if (isContains && result.Questions.size() > 0) {
							createTrainLayout.setVisibility(View.VISIBLE);
						} else {
							createTrainLayout.setVisibility(View.GONE);
						}
						return result.Questions;
					}
					
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						// Adds the exam id to the request's base parameters.
						params.put("examinationId", examId);
					}
				};
			}
		};
	}
}

/*
 * Shows the analysis of one wrongly answered exam question. onCreate reads the exam, question and
 * type ids from the Intent. loadWrongDetail posts them to the server. On success it copies the
 * options and the grouped wrong answers into the activity's lists, builds the stem line with a
 * type icon and shows the optional question image. refreshAdapters then binds those lists. The
 * list of options marks the correct choices, and a vertical list shows one row per distinct wrong
 * answer, each with a five-column grid of the users who gave it.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.exam.ExaminationWrongDetailBean;
import com.tormerex.cloud.bean.exam.UserAnswer;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExaminationSelectWrongDetailActivity extends BaseActivity{
	
	private TextView questionTitleView;
	private GridView optionGridView;
	private RecyclerView answerRecyclerView;
	private ImageView imageView;
	// 试卷题目ID
	private String papersQuestionId;
	// 考试id
	private String examinationId;
	//  错题详情对象
	private ExaminationWrongDetailBean wrongDetail;
	
	/**
	 * Created once, by the first refreshAdapters call, and kept for later loads.
	 */
	private ExaminationSelectWrongDetailActivity.AnswerGroupAdapter answerAdapter;
	private OptionAdapter optionAdapter;
	private int questionType;
	/**
	 * Filled in place from each response, so an adapter built on this list sees new data after
	 * notifyDataSetChanged.
	 */
	private List<UserAnswer> userAnswers = new ArrayList<>();
	private List<ExaminationWrongDetailBean.QuestionOption> questionOptions = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_examination_select_wrong_detail);
		Intent intent = getIntent();
		examinationId = intent.getStringExtra("ExaminationId");
		papersQuestionId = intent.getStringExtra("PapersQuestionId");
		// Defaults to -1 when the extra is absent, and is sent to the server unchanged.
		questionType = intent.getIntExtra("questionType", -1);
		
		// Views must be looked up before loadWrongDetail, because its callback writes to them.
		setupTitle();
		initViews();
		loadWrongDetail();
	}
	
	/**
	 * Builds each adapter the first time and only notifies it on later calls. This works because
	 * AnswerGroupAdapter keeps the list reference it was given, and the caller passes the same
	 * field lists that onSuccess refilled.
	 */
	private void refreshAdapters(List<ExaminationWrongDetailBean.QuestionOption> options,List<UserAnswer> tmp){
		if(answerAdapter==null){
			answerAdapter = new AnswerGroupAdapter(tmp);
			answerRecyclerView.setAdapter(answerAdapter);
		}else{
			answerAdapter.notifyDataSetChanged();
		}
		
		if(optionAdapter==null){
			optionAdapter = new OptionAdapter(this,options,R.layout.exam_item_examination_question_option_layout);
			optionGridView.setAdapter(optionAdapter);
		}else{
			optionAdapter.notifyDataSetChanged();
		}
	}
	
	/** 初始化标题栏 */
	private void setupTitle() {
		getHeadBar().setTitleText("错题解析");
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		questionTitleView = (TextView) findViewById(R.id.titleView);
		imageView = (ImageView) findViewById(R.id.imageView);
		optionGridView = (GridView) findViewById(R.id.gridView);
		answerRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		answerRecyclerView.setLayoutManager(layoutManager);
	}
	
	/**
	 * Requests the wrong-answer detail for examinationId and papersQuestionId with the session
	 * parameters. It keeps the response in wrongDetail before any adapter exists, so bindOption
	 * can read it.
	 */
	public void loadWrongDetail(){
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ExaminationId", examinationId);
		params.put("PapersQuestionId", papersQuestionId);
		params.putInt("questionType", questionType);
		HttpUtil.request(this, "mExam/GetDetailResultByExamQuestion", params, new ObjectResponseHandler<ExaminationWrongDetailBean>(ExaminationWrongDetailBean.class) {

			@Override
			protected void handFinish() {

			}

			@Override
			protected void handStart() {

			}

			@Override
			public void onSuccess(ExaminationWrongDetailBean obj) {
				// A null response changes nothing on screen.
				if(obj!=null){
					wrongDetail = obj;
					
					// A null list from the server leaves the previous contents in place instead of
					// clearing them.
					if(obj.PapersQuestionOptionList!=null){
						questionOptions.clear();
						questionOptions.addAll(obj.PapersQuestionOptionList);
					}
					
					if(obj.UserAnswers!=null){
						userAnswers.clear();
						userAnswers.addAll(obj.UserAnswers);
					}
					
					// The leading "-" is a placeholder that the icon span covers. For example,
					// Stem "X" and Score 5 give "-   X  (5分)", and span [0,1) replaces the dash
					// with the icon.
					SpannableStringBuilder builder = new SpannableStringBuilder("-   " + wrongDetail.Stem + "  ("+ wrongDetail.Score+"分)");
					AlignedImageSpan icon = null;
					// PapersQuestionType 2 and 1 get the two choice icons. Any other value gets
					// the subject-question icon.
					if(obj.PapersQuestionType==2){
						icon = new AlignedImageSpan(ExaminationSelectWrongDetailActivity.this.mContext,R.drawable.exam_ic_examination_multiple_choice,true);
					}else if(obj.PapersQuestionType==1){
						icon = new AlignedImageSpan(ExaminationSelectWrongDetailActivity.this.mContext,R.drawable.exam_ic_examination_single_choice,true);
					}else{
						icon = new AlignedImageSpan(ExaminationSelectWrongDetailActivity.this.mContext,R.drawable.exam_icon_subjectquestion,true);
					}
					
					builder.setSpan(icon, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					questionTitleView.setText(builder);
					
					// Only the first image in ImageList is shown. Tapping it opens
					// ImageScaleShowActivity with a one-element URL list and the view's screen
					// location.
					if(obj.ImageList!=null && obj.ImageList.size()>0){
						imageView.setVisibility(View.VISIBLE);
						final String imageUrl = wrongDetail.ImageList.get(0).Url;
						ImageLoader.getInstance().displayImage(imageUrl, imageView, BitmapUtils.plainOptions());
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ExaminationSelectWrongDetailActivity.this.mContext, ImageScaleShowActivity.class);
								List<String> list = new ArrayList<>();
								list.add(imageUrl);
								intent.putExtra("imageUrls", (ArrayList<String>)list);
								intent.putExtra("imageLocation", new ImageLocation(imageView));
								jumpToActivity(intent);
							}
						});
						
					}else{
						imageView.setVisibility(View.GONE);
					}
					refreshAdapters(questionOptions,userAnswers);
					
				}
			}
			
		});
	}
	
	/**
	 * Binds each QuestionOption to a row. Correct options get the right-mark background and lose
	 * their letter, and other options show their Name on the normal background.
	 */
	class OptionAdapter extends BaseListAdapter{

		public OptionAdapter(Context context, List<ExaminationWrongDetailBean.QuestionOption> data, int layoutRes) {
			super(context, data, layoutRes);
		}

		@Override
		public void bindData(ViewHolder holder, Object obj, int position) {
			bindOption(holder, (ExaminationWrongDetailBean.QuestionOption)obj, position);
		}
		
		public void bindOption(ViewHolder holder, final ExaminationWrongDetailBean.QuestionOption option, int position){
			LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_option);
			TextView typeView = (TextView) holder.findView(R.id.typeView);
			// The text is cleared first because rows are reused, so a recycled row must not keep
			// an earlier option's letter.
			typeView.setText("");
			// Depends on wrongDetail having been set in onSuccess, which always happens before
			// this adapter is created.
			if(wrongDetail.Answer.contains(option.Name)){
				typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
			}else{
				typeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
				typeView.setText(option.Name);
			}
			TextView titleView = (TextView) holder.findView(R.id.titleView);
			titleView.setText(option.OptionContent);
			final ImageView imageView = (ImageView) holder.findView(R.id.imageView);
			
			// As with the stem image, only the first option image is shown and opened full-screen.
			// Rows without images hide the view so a reused row does not show a stale picture.
			if(option.ImageList!=null && option.ImageList.size()>0){
				imageView.setVisibility(View.VISIBLE);
				final String imageUrl = option.ImageList.get(0).Url;
				ImageLoader.getInstance().displayImage(imageUrl, imageView, BitmapUtils.plainOptions());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
						List<String> list = new ArrayList<>();
						list.add(imageUrl);
						intent.putExtra("imageUrls", (ArrayList<String>)list);
						intent.putExtra("imageLocation", new ImageLocation(imageView));
						ExaminationSelectWrongDetailActivity.this.jumpToActivity(intent);
					}

				});
				
			}else{
				imageView.setVisibility(View.GONE);
			}
		}

		
	}
	
	/**
	 * Holds one wrong-answer group row: its divider, its heading and its nested user grid.
	 */
	private class AnswerGroupViewHolder extends RecyclerView.ViewHolder {

		public AnswerGroupViewHolder(View v) {
			super(v);
			lineView = v.findViewById(R.id.v_line);
			userRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewItem);
			answerTitleView = (TextView) v.findViewById(R.id.tv_title);
		}

		private final View lineView;
		private final RecyclerView userRecyclerView;
		private final TextView answerTitleView;
	}
	
	/**
	 * Shows one row per UserAnswer group, and each row has its own nested UserListAdapter. It
	 * keeps the caller's list reference rather than a copy, so refilling that list and notifying
	 * updates it.
	 */
	private class AnswerGroupAdapter extends RecyclerView.Adapter<ExaminationSelectWrongDetailActivity.AnswerGroupViewHolder> {
		
		private final List<UserAnswer> answers;
		
		public AnswerGroupAdapter(List<UserAnswer> answers) {
			this.answers = answers;
		}

		public ExaminationSelectWrongDetailActivity.AnswerGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
			// Inflates against the parent without attaching, as RecyclerView requires.
			View v = LayoutInflater.from(ExaminationSelectWrongDetailActivity.this).inflate(R.layout.exam_item_select_wrong_user, parent, false);
			return new ExaminationSelectWrongDetailActivity.AnswerGroupViewHolder(v);
		}

		public void bindGroupViewHolder(ExaminationSelectWrongDetailActivity.AnswerGroupViewHolder holder, int position) {
			final UserAnswer employeePopItem = answers.get(position);
			holder.itemView.setTag(employeePopItem);
			// The heading combines the group's UserCount with the wrong Answer that those users
			// gave.
			holder.answerTitleView.setText("以下"+employeePopItem.UserCount+"人错误答案为"+employeePopItem.Answer);
			// A new five-column grid is set on every bind. For example, 7 users lay out as rows of
			// 5 and 2.
			holder.userRecyclerView.setLayoutManager(new GridLayoutManager(ExaminationSelectWrongDetailActivity.this, 5));
			List<UserAnswer.User> users = employeePopItem.Users;
			if(users!=null){
				ExaminationSelectWrongDetailActivity.UserListAdapter adapter = new ExaminationSelectWrongDetailActivity.UserListAdapter(users);
				holder.userRecyclerView.setAdapter(adapter);
			} else {
				// Clearing the adapter keeps a recycled row from showing the previous group's
				// users when Users is null.
				holder.userRecyclerView.setAdapter(null);
			}
			// Hides the divider under the last group. With 3 groups, position 2 equals
			// getItemCount() - 1, so only that row has no line.
			holder.lineView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

		}

		@Override
		public int getItemCount() {
			return answers.size();
		}

		@Override
		public void onBindViewHolder(ExaminationSelectWrongDetailActivity.AnswerGroupViewHolder holder, int position) {
			bindGroupViewHolder(holder, position);
		}

		@Override
		public ExaminationSelectWrongDetailActivity.AnswerGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createGroupViewHolder(parent, viewType);
		}
	}
	
	/**
	 * Holds the avatar and name views for one user cell.
	 */
	private class UserViewHolder extends RecyclerView.ViewHolder {

		public UserViewHolder(View v) {
			super(v);
			nameView = (UserNameView) v.findViewById(R.id.tv_name);
			headView = (UserHeadView) v.findViewById(R.id.iv_head);
		}

		private final UserNameView nameView;
		private final UserHeadView headView;
	}
	
	/**
	 * Lists the users in one wrong-answer group. The caller never passes a null list, because the
	 * group binder sets no adapter in that case.
	 */
	private class UserListAdapter extends RecyclerView.Adapter<ExaminationSelectWrongDetailActivity.UserViewHolder> {

		private final List<UserAnswer.User> users;

		public UserListAdapter(List<UserAnswer.User> items) {
			users = items;
		}

		public ExaminationSelectWrongDetailActivity.UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(ExaminationSelectWrongDetailActivity.this)
					.inflate(R.layout.item_head_and_name, null);
			return new ExaminationSelectWrongDetailActivity.UserViewHolder(v);
		}

		public void bindUserViewHolder(ExaminationSelectWrongDetailActivity.UserViewHolder holder, int position) {
			final UserAnswer.User user = users.get(position);
			holder.itemView.setTag(user);
			// The avatar and the name are each given the user's Id together with the fields they
			// display.
			holder.headView.showHead(user.Id,user.HeadIcon,user.Name,true);
			holder.nameView.showName(user.Id,user.Name);
		}

		@Override
		public int getItemCount() {
			return users.size();
		}

		@Override
		public void onBindViewHolder(ExaminationSelectWrongDetailActivity.UserViewHolder holder, int position) {
			bindUserViewHolder(holder, position);
		}

		@Override
		public ExaminationSelectWrongDetailActivity.UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createUserViewHolder(parent,viewType);
		}
	}
	
}

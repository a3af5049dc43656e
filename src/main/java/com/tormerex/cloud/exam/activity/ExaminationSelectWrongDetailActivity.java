/*
 * Shows the analysis of one wrongly answered exam question: the stem with a type icon and score,
 * an optional stem image, each option with the correct ones marked, and groups of users who gave
 * the same wrong answer. onCreate reads the exam id, question id and question type from the
 * intent, binds the views, and then loadDetail sends those values to the server. The JSON callback
 * copies the result into detailBean and two shared lists, renders the title and image, and then
 * hands those lists to updateAdapters. The option adapter reads detailBean while binding, so it is
 * only created after detailBean has been set. Each answer row nests its own grid of users.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExaminationWrongDetailBean;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.UserAnswer;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ImageOptions;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExaminationSelectWrongDetailActivity extends BaseActivity {
	private String examinationId;
	private String papersQuestionId;
	private int questionType;
	private TextView titleView;
	private ImageView imageView;
	private ScrollListView optionListView;
	private RecyclerView recyclerView;
	private ExaminationWrongDetailBean detailBean;
	/**
	 * Refilled in place by handleDetail rather than reassigned. AnswerAdapter keeps a reference to
	 * this same list object, so the refilled contents are what notifyDataSetChanged later shows.
	 */
	private List<UserAnswer> userAnswers = new ArrayList<>();
	/**
	 * Follows the same pattern as userAnswers: OptionAdapter holds this list object, and each
	 * response clears and refills it.
	 */
	private List<ExaminationWrongDetailBean.QuestionOption> questionOptions = new ArrayList<>();
	private AnswerAdapter answerAdapter;
	private OptionAdapter optionAdapter;

	/**
	 * Creates each adapter on the first response and only notifies it on later ones. The else
	 * branches ignore infos and userAnswers, so this relies on the arguments being the same list
	 * objects the existing adapters already hold.
	 */
	private void updateAdapters(List<ExaminationWrongDetailBean.QuestionOption> infos, List<UserAnswer> userAnswers) {
		if (answerAdapter == null) {
			answerAdapter = new AnswerAdapter(userAnswers);
			recyclerView.setAdapter(answerAdapter);
		} else {
			answerAdapter.notifyDataSetChanged();
		}
		if (optionAdapter == null) {
			optionAdapter = new OptionAdapter(this, infos, R.layout.exam_item_examination_question_option_layout);
			optionListView.setAdapter(optionAdapter);
		} else {
			optionAdapter.notifyDataSetChanged();
		}
	}

	private void initTitleBar() {
		getHeadBar().setTitleText("错题解析");
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleView);
		imageView = (ImageView) findViewById(R.id.imageView);
		optionListView = (ScrollListView) findViewById(R.id.gridView);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Answer groups stack vertically. The user grid inside each row gets its own layout
		// manager when the row is bound.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
	}

	public void loadDetail() {
		// Starts from the shared common parameters and adds the three values read from the intent.
		// questionType is sent as -1 when the caller passed no type.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("ExaminationId", examinationId);
		params.put("PapersQuestionId", papersQuestionId);
		params.put("questionType", questionType);

		HttpHelper.request(this, "mExam/GetDetailResultByExamQuestion", params, new JsonCallback<ExaminationWrongDetailBean>(ExaminationWrongDetailBean.class) {
			@Override
			protected void handStart() {
			}

			@Override
			protected void handFinish() {
			}

			@Override
			public void onSuccess(ExaminationWrongDetailBean info) {
				handleDetail(info);
			}

			// Runs on a successful response, and a null body leaves the screen unchanged. A null
			// option or answer list keeps the previous contents rather than clearing them.
			// detailBean is replaced before anything is rendered because OptionAdapter reads its
			// Answer.
			public void handleDetail(ExaminationWrongDetailBean bean) {

				if (bean == null)
					return;
				detailBean = bean;
				if (bean.PapersQuestionOptionList != null) {
					questionOptions.clear();
					questionOptions.addAll(bean.PapersQuestionOptionList);
				}
				if (bean.UserAnswers != null) {
					userAnswers.clear();
					userAnswers.addAll(bean.UserAnswers);
				}

				// The leading '-' at index 0 is a placeholder that setSpan below covers with the
				// type icon over range [0,1). For Stem 'A?' and Score 5 the text is '-   A?
				// (5分)'.
				SpannableStringBuilder builder = new SpannableStringBuilder("-   " + detailBean.Stem + "  (" + detailBean.Score + "分)");
				// Type 2 gets the multiple-choice icon, 1 the single-choice icon, and any other
				// value the subjective-question icon. The text itself is identical in every
				// branch.
				if (bean.PapersQuestionType == 2) {
					// 多选
					builder.setSpan(new CenterImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true), 0, 1, 33);
					titleView.setText(builder);
				} else if (bean.PapersQuestionType == 1) {
					// 单选
					builder.setSpan(new CenterImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true), 0, 1, 33);
					titleView.setText(builder);
				} else {
					// 其他题型
					builder.setSpan(new CenterImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true), 0, 1, 33);
					titleView.setText(builder);
				}

				// Only the first stem image is shown. Tapping it opens ImageScaleShowActivity with
				// a one-element URL list and the location of the tapped view.
				if (bean.ImageList != null && bean.ImageList.size() > 0) {
					imageView.setVisibility(View.VISIBLE);
					final String imageUrl = detailBean.ImageList.get(0).Url;
					ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDisplayOptions());
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
							ArrayList<String> list = new ArrayList<>();
							list.add(imageUrl);
							intent.putExtra("imageUrls", list);

							intent.putExtra("imageLocation", new ImageLocation(imageView));
							jumpToActivity(intent);
						}
					});

				} else {
					// Hiding the view here means a later response without images does not keep
					// showing an earlier picture.
					imageView.setVisibility(View.GONE);
				}
				// Passes the field lists, which are the same objects that any existing adapters
				// already hold.
				updateAdapters(questionOptions, userAnswers);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_examination_select_wrong_detail);
		Intent intent = getIntent();
		examinationId = intent.getStringExtra("ExaminationId");
		papersQuestionId = intent.getStringExtra("PapersQuestionId");
		questionType = intent.getIntExtra("questionType", -1);

		initTitleBar();
		initViews();
		// Must follow initViews because the response callback writes to titleView, imageView and
		// both list views.
		loadDetail();
	}

	/**
	 * Outer list with one row per wrong answer, showing the number of users who gave it and a
	 * nested grid of those users.
	 */
	private class AnswerAdapter extends RecyclerView.Adapter<AnswerViewHolder> {
		private final List<UserAnswer> answers;

		public AnswerAdapter(List<UserAnswer> answers) {
			this.answers = answers;
		}

		@Override
		public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createAnswerViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(AnswerViewHolder holder, int position) {
			bindAnswerViewHolder(holder, position);
		}

		public AnswerViewHolder createAnswerViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(ExaminationSelectWrongDetailActivity.this).inflate(R.layout.exam_item_select_wrong_user, parent, false);
			AnswerViewHolder viewHolder = new AnswerViewHolder(view);
			return viewHolder;
		}

		public void bindAnswerViewHolder(AnswerViewHolder holder, int position) {
			final UserAnswer bean = answers.get(position);
			holder.itemView.setTag(bean);
			// Embeds UserCount and Answer: UserCount 3 and Answer 'B' produce '以下3人错误答案为B'.
			holder.answerTextView.setText("以下" + bean.UserCount + "人错误答案为" + bean.Answer);
			// Each bind attaches a new 5-column grid layout. A null Users list clears the user
			// adapter.
			holder.userRecyclerView.setLayoutManager(new GridLayoutManager(ExaminationSelectWrongDetailActivity.this, 5));
			List<UserAnswer.User> users = bean.Users;
			if (users != null) {
				// Builds a fresh UserAdapter on every bind, so a recycled row shows only the
				// current answer's users.
				UserAdapter userAdapter = new UserAdapter(users);
				holder.userRecyclerView.setAdapter(userAdapter);
			} else {
				holder.userRecyclerView.setAdapter(null);
			}

			// Hides the divider on the last row only. With 4 answers, position 3 hides it and
			// positions 0 to 2 show it.
			holder.lineView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
		}

		@Override
		public int getItemCount() {
			return answers.size();
		}
	}

	private class AnswerViewHolder extends RecyclerView.ViewHolder {
		private final View lineView;
		private final RecyclerView userRecyclerView;
		private final TextView answerTextView;

		public AnswerViewHolder(View itemView) {
			super(itemView);
			lineView = itemView.findViewById(R.id.v_line);
			userRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerViewItem);
			answerTextView = (TextView) itemView.findViewById(R.id.tv_title);
		}
	}

	/**
	 * Fills the grid cells of one answer group with each user's head view and name.
	 */
	private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
		private final List<UserAnswer.User> users;

		public UserAdapter(List<UserAnswer.User> users) {
			this.users = users;
		}

		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createUserViewHolder(parent, viewType);
		}

		public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(ExaminationSelectWrongDetailActivity.this).inflate(R.layout.item_head_and_name, null);
			UserViewHolder viewHolder = new UserViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(UserViewHolder holder, int position) {
			bindUserViewHolder(holder, position);
		}

		public void bindUserViewHolder(UserViewHolder holder, int position) {
			final UserAnswer.User user = users.get(position);
			holder.itemView.setTag(user);
			// Both views are keyed by user id. The head view also receives the icon and name.
			holder.headView.setUser(user.Id, user.HeadIcon, user.Name, true);
			holder.nameView.setUser(user.Id, user.Name);
		}

		@Override
		public int getItemCount() {
			return users.size();
		}
	}

	private class UserViewHolder extends RecyclerView.ViewHolder {
		private final UserNameView nameView;
		private final UserHeadView headView;

		public UserViewHolder(View itemView) {
			super(itemView);
			this.nameView = (UserNameView) itemView.findViewById(R.id.tv_name);
			this.headView = (UserHeadView) itemView.findViewById(R.id.iv_head);
		}
	}
	/**
	 * Renders the option rows for the question through CommonAdapter.bindData, which delegates to
	 * renderOption.
	 */
	class OptionAdapter extends CommonAdapter<ExaminationWrongDetailBean.QuestionOption> {

		public OptionAdapter(Context context, List<ExaminationWrongDetailBean.QuestionOption> data, int resId) {
			super(context, data, resId);
		}

		/**
		 * Marks an option correct when its Name occurs anywhere in detailBean.Answer. For Answer
		 * 'AC', options A and C get the right-answer background with no letter, while B shows its
		 * letter on the normal background. Because this is a substring test, a multi-character
		 * Name matches only when that exact sequence appears in Answer.
		 */
		public void renderOption(ViewHolder holder, final ExaminationWrongDetailBean.QuestionOption option,int position) {
			
			LinearLayout ll_option=(LinearLayout) holder.getView(R.id.ll_option);
			TextView typeView = (TextView) holder.getView(R.id.typeView);
			typeView.setText("");//每次显示之前先清空
			if (detailBean.Answer.contains(option.Name)) {
				typeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
			} else {
				typeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
				typeView.setText(option.Name);
			}
			TextView titleView = (TextView) holder.getView(R.id.titleView);
			titleView.setText(option.OptionContent);

			final ImageView imageView = (ImageView) holder.getView(R.id.imageView);
			// Shows only the first option image, as with the stem image. Otherwise the view is
			// hidden, so a recycled row does not show another option's image.
			if (option.ImageList != null && option.ImageList.size() > 0) {
				imageView.setVisibility(View.VISIBLE);
				final String imageUrl = option.ImageList.get(0).Url;
				ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getDisplayOptions());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
						ArrayList<String> list = new ArrayList<>();
						list.add(imageUrl);
						intent.putExtra("imageUrls", list);

						intent.putExtra("imageLocation", new ImageLocation(imageView));
						jumpToActivity(intent);
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

		@Override
		public void bindData(ViewHolder holder, ExaminationWrongDetailBean.QuestionOption data, int position) {
			renderOption(holder, data,position);
		}
		
	}

}

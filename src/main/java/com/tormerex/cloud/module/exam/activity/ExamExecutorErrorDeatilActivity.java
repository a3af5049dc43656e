/*
 * Shows the review page for one exam question that was answered wrongly, or an exercise question.
 * onCreate reads the question from the launching Intent and builds answerMap and reverseAnswerMap
 * from its AnswerMap JSON before initViews runs. initViews then draws the shared stem and image
 * and hands off to setupChoiceView for types 1 and 2 or setupSubjectView for type 3. When
 * answerMap is non-null, every answer string is translated through it before display or matching,
 * and the option adapter uses the reverse map to find option text.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.bean.exam.ExaminationQuestion.QuestionOption;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamExecutorErrorDeatilActivity extends BaseActivity{

	/**
	 * Read from the "isExercise" extra (default false); only decides whether the exercise layout
	 * or the normal subjective layout is shown for type 3.
	 */
	private boolean                  isExercise;
	/**
	 * Backing list shared by reference with CommentAdapter; it is cleared and refilled in place,
	 * so the adapter sees new items after notifyDataSetChanged.
	 */
	private ArrayList<CommentUser>	 commentList		=new ArrayList<CommentUser>();
	private CommentAdapter           commentAdapter;
	
	private ExaminationQuestion      question;
	/**
	 * Maps each raw answer token to the label shown to the user; when null, raw answer strings are
	 * shown and matched as they are.
	 */
	Map<String, String> 			 answerMap;
	/**
	 * Built by invertMap from answerMap, so it maps a shown label back to its raw token; it is an
	 * empty map, not null, when answerMap is null.
	 */
	Map<String, String> 			 reverseAnswerMap;		//反向映射数据

	private TextView                 titleView,scoreView,sumView,selectResultView,subjectResultView,commentNameView;
	private ImageView                imageView;
	private GridView                 gridView,subjectGridView;
	private LinearLayout             sumLayout,selectResultLayout,subjectResultLayout,subjectLayout,exerciseLayout;
	private View                     line3View;

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Calls toString on question, so this must run after onCreate has set it; a null question
		// throws here.
		LogManager.debug("mExaminationQuestion============" + question.toString());
		getHeadBar().setTitleText("试题详情");
		getHeadBar().setRightVisible(false);
		
		titleView = (TextView) findViewById(R.id.titleView);
		imageView = (ImageView) findViewById(R.id.imageView);
		gridView = (GridView) findViewById(R.id.gridView);
		selectResultLayout = (LinearLayout) findViewById(R.id.select_resultLayout);
		selectResultView = (TextView) findViewById(R.id.tv_select_resultView);
		subjectLayout = (LinearLayout) findViewById(R.id.ll_subject);
		subjectResultView = (TextView) findViewById(R.id.tv_subject_result);
		scoreView = (TextView) findViewById(R.id.tv_score);
		commentNameView = (TextView) findViewById(R.id.tv_comment_name);
		sumLayout = (LinearLayout) findViewById(R.id.ll_sum);
		sumView = (TextView) findViewById(R.id.tv_sum);
		subjectGridView = (GridView) findViewById(R.id.subject_scrollView);
		subjectResultLayout = (LinearLayout) findViewById(R.id.subject_resultLayout);
		exerciseLayout = (LinearLayout)findViewById(R.id.ll_subject_exercise);
		line3View = findViewById(R.id.line_3);
		
		SpannableStringBuilder title;
		// A FullScore of 0 leaves the "(N分)" score suffix off the title.
		if (question.FullScore == 0) {
			title = new SpannableStringBuilder("-   " + question.Stem);
		} else {
			title = new SpannableStringBuilder("-   " + question.Stem + " (" + question.FullScore + "分)");
		}

		AlignedImageSpan icon;
		// Types 1 and 2 are handled by setupChoiceView and type 3 by setupSubjectView; any other
		// type gets the subjective icon but neither method changes the views.
		if (question.PapersQuestionType == 2) { //多选题
			icon = new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_multiple_choice, true);
		} else if (question.PapersQuestionType == 1) { //单选题
			icon = new AlignedImageSpan(mContext, R.drawable.exam_ic_examination_single_choice, true);
		} else {																//其它情况为主观题
			icon = new AlignedImageSpan(mContext, R.drawable.exam_icon_subjectquestion, true);
		}
		
		// The span covers only index 0, the leading "-", so the dash is drawn as the type icon
		// followed by the three spaces of the prefix.
		title.setSpan(icon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(title);
		
		// 显示题目图片
		if (question.ImageList != null && question.ImageList.size() > 0) {
			imageView.setVisibility(View.VISIBLE);
			// Only the first image is shown and opened, even when ImageList holds several.
			final String imageUrl = question.ImageList.get(0).Url;
			ImageLoader.getInstance().displayImage(imageUrl, imageView, BitmapUtils.plainOptions());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(imageUrl);
					intent.putExtra("imageUrls", urls);
					// The view's ImageLocation is passed along with the single-URL list so the
					// zoom screen knows where the tapped image sits.
					intent.putExtra("imageLocation", new ImageLocation(imageView));
					jumpToActivity(intent);
				}
			});
		} else {
			imageView.setVisibility(View.GONE);
		}
		setupChoiceView();
		setupSubjectView();
	}
	
	/**
	 * Splits on ASCII commas only, sorts the tokens as strings and strips the brackets from
	 * List.toString, which joins with ", ". Example: "C,A" gives "A, C". A string with no comma is
	 * returned unchanged.
	 */
	private String sortCommaValues(String values) {
		if (values.contains(",")) {
			String[] valuess = values.split(",");
			List<String> arrayList = new ArrayList<String>();
			for (String item : valuess) {
				arrayList.add(item);
			}
			Collections.sort(arrayList);
			return arrayList.toString().replace("[", "").replace("]", "");
		}
		return values;
	}

	private void setupSubjectView() {
		if (question.PapersQuestionType == 3) {
			gridView.setVisibility(View.GONE);
			selectResultLayout.setVisibility(View.GONE);
			selectResultView.setVisibility(View.GONE);
			subjectResultLayout.setVisibility(View.VISIBLE);
			
			// The exercise layout and the normal subjective layout are shown exclusively.
			if (isExercise) {
				exerciseLayout.setVisibility(View.VISIBLE);
				subjectLayout.setVisibility(View.GONE);
			} else {
				exerciseLayout.setVisibility(View.GONE);
				subjectLayout.setVisibility(View.VISIBLE);
			}

			scoreView.setVisibility(View.VISIBLE);
			commentNameView.setVisibility(View.GONE);
			sumLayout.setVisibility(View.GONE);
			subjectGridView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(question.readName)) {
				commentNameView.setVisibility(View.VISIBLE);
				commentNameView.setText(question.readName);
			} else {
				commentNameView.setVisibility(View.GONE);
			}
			// The comment count header and the divider are shown only when there is at least one
			// comment; with none, commentList keeps whatever it held before.
			if (question.questionCommentList != null && question.questionCommentList.size() > 0) {
				sumLayout.setVisibility(View.VISIBLE);
				line3View.setVisibility(View.VISIBLE);
				sumView.setText("点评 " + question.questionCommentList.size());
				commentList.clear();
				commentList.addAll(question.questionCommentList);
			} else {
				sumLayout.setVisibility(View.GONE);
				line3View.setVisibility(View.GONE);
			}

			// The adapter is created once and bound to the grid; on later calls only
			// notifyDataSetChanged runs, relying on commentList being the same list instance.
			if (commentAdapter == null) {
				commentAdapter = new CommentAdapter(this, commentList, R.layout.exam_item_mark_comment);
				subjectGridView.setAdapter(commentAdapter);
			} else {
				commentAdapter.notifyDataSetChanged();
			}

			String answer = question.Answer;
			int score = question.Score;
			if (TextUtils.isEmpty(answer)) {
				subjectResultView.setText("本题未作答");
			} else {
				subjectResultView.setText(answer);
			}
			
			
			String text = score + "分";
			SpannableStringBuilder sb = new SpannableStringBuilder(text);
			// The size span stops one char before the end, so only the digits are enlarged to 24dp
			// and the trailing "分" keeps its size. Example: score 15 gives "15分" with the span on
			// 0..2.
			sb.setSpan(new AbsoluteSizeSpan(24, true), 0, text.length() - 1,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreView.setText(sb);
		}
	}
	

	/**
	 * 选择题显示控制
	 */
	private void setupChoiceView() {
		if (question.PapersQuestionType == 1 || question.PapersQuestionType == 2) {
			gridView.setVisibility(View.VISIBLE);
			selectResultLayout.setVisibility(View.VISIBLE);
			selectResultView.setVisibility(View.VISIBLE);
			subjectLayout.setVisibility(View.GONE);
			// 显示选项
			List<QuestionOption> options = question.PapersQuestionOptionList;
			if (options != null) {
				// With a null option list no adapter is set, and the grid keeps any adapter it
				// had.
				OptionAdapter adapter = new OptionAdapter(this, options, R.layout.exam_item_examination_question_option_layout);
				gridView.setAdapter(adapter);
			}

			ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.defaultRed));
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.defaultGreen));

			SpannableStringBuilder sBuilder = new SpannableStringBuilder("");
			SpannableStringBuilder builder;
			// The label only depends on whether the user answered; for an empty answer the red
			// range appended after it has zero length.
			if (TextUtils.isEmpty(question.dealAnswerContent())) {
				builder = new SpannableStringBuilder("本题未作答");
			} else {
				builder = new SpannableStringBuilder("你的错误答案");
			}
			int start = builder.length();
			// With a map, the user's answer is translated but not sorted, while the correct answer
			// below is translated and then sorted.
			builder.append((answerMap == null ? question.dealAnswerContent() : joinMappedValues(answerMap, question.dealAnswerContent())) + "");
			int end = builder.length();
			builder.append("     正确答案");
			int gStart = builder.length();

			// The + "" turns a null Answer into the text "null" rather than throwing in append.
			builder.append((answerMap == null ? question.Answer : sortCommaValues(joinMappedValues(answerMap, question.Answer))) + "");
			
			int gEnd = builder.length();
			// Red marks only the user's answer text and green only the correct answer text, using
			// the offsets taken around each append.
			builder.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(greenSpan, gStart, gEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			selectResultView.setText(builder);

			// When IsRightAndWrong is 1 the answer comparison row is hidden again, even though it
			// was built above.
			if (question.IsRightAndWrong == 1) {
				selectResultLayout.setVisibility(View.GONE);
			} else {
				selectResultLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 试题选项适配器
	 */
	class OptionAdapter extends BaseListAdapter {

		public OptionAdapter(Context context, List<?> dataSource, int layoutId) {
			super(context, dataSource, layoutId);
		}

		/**
		 * Marks each option by string containment: right if the correct answer contains the option
		 * name, otherwise wrong if the user's answer contains it, otherwise a plain badge showing
		 * the name. With a map, both answers are first translated by joinMappedValues and the
		 * option text is looked up through findOptionContent.
		 */
		public void bindOption(ViewHolder vh, QuestionOption option, final int position) {
			final List<QuestionOption> list =  (List<QuestionOption>)getList();
			LinearLayout ll_option = (LinearLayout) vh.findView(R.id.ll_option);
			TextView optionTypeView = (TextView) vh.findView(R.id.typeView);
			optionTypeView.setText("");
			if(answerMap == null) {
				// The test is a plain substring check on the whole answer string, not a token
				// match.
				if (question.Answer.contains(option.Name)) {
					optionTypeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
				} else {
					String answerContent = question.dealAnswerContent();
					if (!TextUtils.isEmpty(answerContent) && answerContent.contains(option.Name)) {
						optionTypeView.setBackgroundResource(R.drawable.exam_ic_examination_wrong);
					} else {
						optionTypeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
						optionTypeView.setText(option.Name);
					}
				}
				((TextView) vh.findView(R.id.titleView)).setText(option.OptionContent);
			} else {
				if (joinMappedValues(answerMap, question.Answer).contains(option.Name)) {
					optionTypeView.setBackgroundResource(R.drawable.exam_ic_examination_right);
				} else {
					String answerContent = joinMappedValues(answerMap, question.dealAnswerContent());
					if (!TextUtils.isEmpty(answerContent) && answerContent.contains(option.Name)) {
						optionTypeView.setBackgroundResource(R.drawable.exam_ic_examination_wrong);
					} else {
						optionTypeView.setBackgroundResource(R.drawable.exam_option_normal_bg);
						optionTypeView.setText(option.Name);
					}
				}
				((TextView) vh.findView(R.id.titleView)).setText(findOptionContent(list, option.Name));
			}
			

			// 显示图片
			final ImageView imageView = (ImageView) vh.findView(R.id.imageView);
			if (option.ImageList != null && option.ImageList.size() > 0) {
				imageView.setVisibility(View.VISIBLE);
				final String imageUrl = option.ImageList.get(0).Url;
				ImageLoader.getInstance().displayImage(imageUrl, imageView, BitmapUtils.plainOptions());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImageScaleShowActivity.class);
						ArrayList<String> urls = new ArrayList<String>();
						urls.add(imageUrl);
						intent.putExtra("imageUrls", urls);
						intent.putExtra("imageLocation", new ImageLocation(imageView));
						jumpToActivity(intent);
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

		@Override
		public void bindData(ViewHolder vh, Object obj, final int position) {
			bindOption(vh, (QuestionOption)obj, position);
		}
	}
	/**
	 * 点评适配器
	 */
	class CommentAdapter extends BaseListAdapter {

		public CommentAdapter(Context context, List<?> dataSource, int layoutId) {
			super(context, dataSource, layoutId);
		}

		public void bindComment(ViewHolder vh, CommentUser commentUser, final int position) {
			UserHeadView iv_head = (UserHeadView) vh.findView(R.id.iv_head);
			UserNameView tv_name = (UserNameView) vh.findView(R.id.tv_name);
			TextView tv_time = (TextView) vh.findView(R.id.tv_time);
			TextView tv_content = (TextView) vh.findView(R.id.tv_content);
			LinearLayout deleteLayout = (LinearLayout) vh.findView(R.id.delete);
			// The delete control in the shared comment row layout is always hidden here, so
			// comments are read-only.
			deleteLayout.setVisibility(View.GONE);
			// 设置数据
			tv_time.setText(formatTime(commentUser.CreateTime));
			tv_content.setText(commentUser.Content);
			iv_head.setUserInfo(commentUser.UserId, commentUser.UserIco, commentUser.UserName);
			tv_name.setUserInfo(commentUser.UserId, commentUser.UserName);
		}

		@Override
		public void bindData(ViewHolder vh, Object obj, final int position) {
			bindComment(vh, (CommentUser)obj, position);
		}
	}
	
	/**
	 * 格式化时间
	 */
	public String formatTime(String time) {
		String convertStr = time;
		if (convertStr.contains("/")) {
			convertStr = convertStr.replace("/", "-");
		}
		return DateUtil.convertDateFormat(convertStr, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
	}
	
	
	/**
	 * Swaps keys and values into a new HashMap; when two keys share a value, the key iterated last
	 * wins. A null input yields an empty map.
	 */
	private Map<String, String> invertMap(Map<String, String> originMap) {
		Map<String, String> tempMap = new HashMap<String, String>();
		if(originMap != null) {
			Set<String> keys = originMap.keySet();
			for(String key: keys) {
				tempMap.put(originMap.get(key), key);
			}
		}
		return tempMap;
	}

	/**
	 * 通过选项Id去获取答案选项的内容
	 */
	private String findOptionContent(List<QuestionOption> options, String optionId) {
		if (options!=null) {
			for (QuestionOption option : options) {
				String tempContent = reverseAnswerMap.get(optionId);
				if (option.Name.equals(tempContent)) {
					return option.OptionContent;
				}
			}
		}
		return "";
	}

	/**
	 * 转换映射数据
	 */
	private String joinMappedValues(Map<String, String> originMap, String original) {
		StringBuilder resultAnswer = new StringBuilder();
		if (!TextUtils.isEmpty(original)) {
			String[] answerArray = original.split(",|，");
			if (originMap != null && answerArray != null) {
				for (int i = 0; i < answerArray.length; i++) {
					resultAnswer.append(i == 0 ? originMap.get(answerArray[i]) : ("," + originMap.get(answerArray[i])));
				}
			}
		}
		return resultAnswer.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_executor_error_detail);
		// The "result" extra must hold a serialized ExaminationQuestion; everything below
		// dereferences it.
		question = (ExaminationQuestion) getIntent().getSerializableExtra("result");
		answerMap = JsonUtils.toMap(question.AnswerMap);
		LogManager.warn("考试：answerMap=" + JsonUtils.toJson(answerMap));
		// The reverse map has to be built here, before initViews binds options that call
		// findOptionContent.
		reverseAnswerMap = invertMap(answerMap);
		LogManager.warn("考试：answerMap2=" + JsonUtils.toJson(reverseAnswerMap));
		isExercise = getIntent().getBooleanExtra("isExercise", false);
		// Runs last so question, both maps and isExercise are all set before any view is bound.
		initViews();
	}

}

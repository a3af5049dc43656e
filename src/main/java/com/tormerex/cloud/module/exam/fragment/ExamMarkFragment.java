/*
 * Shows exam papers waiting to be graded and those already graded in two grids under titled
 * headers, or an empty view when there is nothing to show. setExamData copies the statistics into
 * waitUsers and overUsers, which are the same list objects the adapters received in initViews.
 * Refilling those lists and calling notifyDataSetChanged therefore refreshes both grids. Each
 * waiting user has a grading button that opens ExamMarkActivity for a result, and tapping a graded
 * user opens ExamResultActivity. Graded rows show a rank by list position, the score and time
 * taken, and the logged-in user's row gets a tinted background.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamStatisticsBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.exam.activity.ExamMarkActivity;
import com.tormerex.cloud.module.exam.activity.ExamResultActivity;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

/**
 *阅卷列表
 */
public class ExamMarkFragment extends BaseFragment {

	/**
	 * Exam and paper ids come from setExamData and are forwarded as extras to the grading and
	 * result screens.
	 */
	private String examId;
	/**
	 * The logged-in user's id, read in onViewCreated and compared in OverAdapter to tint that
	 * user's row.
	 */
	private String currentUserId;
	private GridView waitGrid,overGrid;
	private WaitAdapter waitAdapter;
	private OverAdapter overAdapter;
	/**
	 * These lists are never reassigned because the adapters hold these same instances, so they
	 * must be cleared and refilled in place rather than replaced.
	 */
	private List<ExamUser> waitUsers=new ArrayList<ExamUser>(), overUsers=new ArrayList<ExamUser>();
	private ExamStatisticsBean.OverExamUserBean statistics;
	private TextView  notMarkTitle;
	private TextView  markedTitle;
	private LinearLayout  notMarkTitleLayout;
	private LinearLayout  markedTitleLayout;
	private View markedLine;
	private View notMarkLine;
	private ScrollView scrollView;
	private String papersId;
	private EmptyView emptyView;

	/**
	 * Must be called after onViewCreated, because it uses the views bound in initViews. If examId
	 * is empty, statistics is null, or both lists are null or empty, it shows the empty view and
	 * hides the lists, leaving them unchanged.
	 */
	public void setExamData(String examId, String papersId, ExamStatisticsBean.OverExamUserBean statistics) {
		this.examId = examId;
		this.papersId = papersId;
		this.statistics = statistics;
		if (TextUtils.isEmpty(examId) || statistics == null || (statistics.Wait == null && statistics.Over == null)
				|| ((statistics.Wait == null || statistics.Wait.size() == 0)
						&& (statistics.Over == null || statistics.Over.size() == 0))) {
			emptyView.showErrorDetail(0, "没有需要阅卷的人");
			emptyView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			return;
		}
		// Cleared before refilling, so repeated calls replace the grid's contents instead of
		// appending to them.
		waitUsers.clear();
		if (statistics.Wait != null && statistics.Wait.size() > 0) {
			waitUsers.addAll(statistics.Wait);
			notMarkTitleLayout.setVisibility(View.VISIBLE);
			notMarkLine.setVisibility(View.VISIBLE);
			// The header carries the count; for example, three waiting users give "未阅(3人)".
			notMarkTitle.setText("未阅(" + waitUsers.size() + "人)");
		} else {
			notMarkTitleLayout.setVisibility(View.GONE);
			notMarkLine.setVisibility(View.GONE);
		}
		overUsers.clear();
		if (statistics.Over != null && statistics.Over.size() > 0) {
			overUsers.addAll(statistics.Over);
			markedTitleLayout.setVisibility(View.VISIBLE);
			markedLine.setVisibility(View.VISIBLE);
			markedTitle.setText("已阅(" + overUsers.size() + "人)");
		} else {
			markedTitleLayout.setVisibility(View.GONE);
			markedLine.setVisibility(View.GONE);
		}
		// The adapters exist only once initViews has run.
		if (waitAdapter != null) {
			waitAdapter.notifyDataSetChanged();
		}
		if (overAdapter != null) {
			overAdapter.notifyDataSetChanged();
		}
		emptyView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exam_fragment_examination_mark, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		currentUserId = App.getInstance().getLoginInfo().Id;
		initViews(view);
	}

	private void initViews(View view) {
		emptyView = (EmptyView) view.findViewById(R.id.emptyView);
		waitGrid = (GridView) view.findViewById(R.id.listviewWait);
		overGrid = (GridView) view.findViewById(R.id.listviewOver);
		notMarkTitle = (TextView) view.findViewById(R.id.tv_title_not_mark);
		markedTitle = (TextView) view.findViewById(R.id.tv_title_mark);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		notMarkTitleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
		markedLine = view.findViewById(R.id.v_line2);
		notMarkLine = view.findViewById(R.id.v_line1);
		markedTitleLayout = (LinearLayout) view.findViewById(R.id.ll_title_marked);

		// Both adapters inflate the same row layout, so each binder must show only the parts its
		// list needs and hide the rest.
		waitAdapter = new WaitAdapter(getContext(), waitUsers, R.layout.exam_item_fragment_exam_mark);
		waitGrid.setAdapter(waitAdapter);

		overAdapter = new OverAdapter(getContext(), overUsers, R.layout.exam_item_fragment_exam_mark);
		overGrid.setAdapter(overAdapter);
		if (overUsers == null && waitUsers == null) {
			scrollView.setVisibility(View.GONE);
		}
		// Only the graded grid reacts to taps. position indexes overUsers because that list backs
		// overAdapter.
		overGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(GridView parent, View view, int position) {
				Intent intent = new Intent(getContext(), ExamResultActivity.class);
				intent.putExtra("targetUserId", overUsers.get(position).userId);
				intent.putExtra("ExamId", examId);
				intent.putExtra("type", "exam");
				jumpToActivity(intent);
			}
		});
	}

	/**
	 * Binds a waiting user's row with the grading button, avatar, name and department text, and
	 * leaves out rank and score.
	 */
	class WaitAdapter extends BaseListAdapter {
		public WaitAdapter(Context context, List<ExamUser> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindWaitItem(holder, (ExamUser) item, position);
		}

		public void bindWaitItem(ViewHolder holder, final ExamUser user, int position){
			LinearLayout userLayout = (LinearLayout) holder.findView(R.id.ll_user);
			RelativeLayout numLayout = (RelativeLayout) holder.findView(R.id.rl_num);
			LinearLayout pointLayout = (LinearLayout) holder.findView(R.id.ll_point);
			TextView position_tv = (TextView) holder.findView(R.id.tv_position);
			UserNameView name = (UserNameView) holder.findView(R.id.tv_name);
			UserHeadView head = (UserHeadView) holder.findView(R.id.iv_head);
			LinearLayout markLayout = (LinearLayout) holder.findView(R.id.ll_btn_mark);
			TextView btnMark = (TextView) holder.findView(R.id.btn_mark);

			//显示阅卷按钮，隐藏排名和得分
			numLayout.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			// Waiting rows have no rank or score yet, so those areas are hidden and the grading
			// button, which graded rows never show, is made visible.
			markLayout.setVisibility(View.VISIBLE);

			// Starts grading through baseActivity with request code 31. It forwards the exam,
			// paper and user along with the host activity's "relationId" extra.
			btnMark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ExamMarkActivity.class);
					intent.putExtra("targetUserId", user.userId);
					intent.putExtra("examinationId", examId);
					intent.putExtra("title", user.userName);
					intent.putExtra("papersId", papersId);
					intent.putExtra("relationId", baseActivity.getIntent().getStringExtra("relationId"));
					baseActivity.jumpToActivityForResult(intent, 31);
				}
			});

			head.bindUser(user.userId, user.userIco, user.userName);
			name.bindUser(user.userId, user.userName);
			// Department line: with both organisation and position it shows "Org-Position", with
			// only one it shows that one, and with neither the line is hidden.
			if (TextUtils.isEmpty(user.OrgName)) {
				if (TextUtils.isEmpty(user.PositionName)) {
					position_tv.setText("未设置部门与岗位");
					position_tv.setVisibility(View.GONE);
				} else {
					position_tv.setVisibility(View.VISIBLE);
					position_tv.setText(user.PositionName);
				}
			} else {
				position_tv.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(user.PositionName)) {
					position_tv.setText(user.OrgName);
				} else {
					position_tv.setText(user.OrgName + "-" + user.PositionName);
				}
			}
		}
	}
	/**
	 * Binds a graded user's row with rank, score, time taken and department. The rank comes from
	 * the row's position in overUsers, not from the score.
	 */
	class OverAdapter extends BaseListAdapter {
		public OverAdapter(Context context, List<ExamUser> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindOverItem(holder, (ExamUser) item, position);
		}

		public void bindOverItem(ViewHolder holder, ExamUser user, int position){
			LinearLayout userLayout = (LinearLayout) holder.findView(R.id.ll_user);
			TextView time = (TextView) holder.findView(R.id.tv_time);
			TextView score = (TextView) holder.findView(R.id.tv_score);
			TextView position_tv = (TextView) holder.findView(R.id.tv_position);
			UserNameView name = (UserNameView) holder.findView(R.id.tv_name);
			UserHeadView head = (UserHeadView) holder.findView(R.id.iv_head);
			TextView numTv = (TextView) holder.findView(R.id.tv_num);
			ImageView numImage=(ImageView)holder.findView(R.id.iv_num);

			// The logged-in user's own row is tinted #fffbf7 instead of white so it stands out in
			// the list.
			String color = TextUtils.equals(user.userId, currentUserId) ? "#fffbf7" : "#ffffff";
			userLayout.setBackgroundColor(Color.parseColor(color));

			// Positions 0 to 2 show a rank image with empty number text. From position 3 on, the
			// image is cleared and the number is position+1, so position 3 shows "4". Every branch
			// sets both the text and the image, so neither keeps a value from an earlier bind.
			if(position==0){//第一名
				numTv.setText("");
				numImage.setImageResource(R.drawable.exma_num1);
			}else if (position==1){//第二名
				numTv.setText("");
				numImage.setImageResource(R.drawable.exma_num2);
			}else if (position==2){//第三名
				numTv.setText("");
				numImage.setImageResource(R.drawable.exma_num3);
			}else {
				//显示排名数字
				numImage.setImageResource(R.color.transparent);
				numTv.setText(String.valueOf(position+1));
				numTv.setTextColor(Color.parseColor("#666666"));
			}

			head.bindUser(user.userId, user.userIco, user.userName);
			name.bindUser(user.userId, user.userName);
			// Same department rule as the waiting rows.
			if (TextUtils.isEmpty(user.OrgName)) {
				if (TextUtils.isEmpty(user.PositionName)) {
					position_tv.setText("未设置部门与岗位");
					position_tv.setVisibility(View.GONE);
				} else {
					position_tv.setVisibility(View.VISIBLE);
					position_tv.setText(user.PositionName);
				}
			} else {
				position_tv.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(user.PositionName)) {
					position_tv.setText(user.OrgName);
				} else {
					position_tv.setText(user.OrgName + "-" + user.PositionName);
				}
			}
			// The span enlarges every character except the trailing "分" to 24 dip, so "85分" shows
			// the number large and the unit at the view's own size. Both branches build the same
			// form.
			if (user.Score == 0) {
				String scoredetail = "0分";
				SpannableStringBuilder builder = new SpannableStringBuilder(scoredetail);
				AbsoluteSizeSpan partSpan = new AbsoluteSizeSpan(24, true);
				builder.setSpan(partSpan, 0, scoredetail.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				score.setText(builder);
			} else {
				String scoredetail = user.Score + "分";
				SpannableStringBuilder builder = new SpannableStringBuilder(scoredetail);
				AbsoluteSizeSpan partSpan = new AbsoluteSizeSpan(24, true);
				builder.setSpan(partSpan, 0, scoredetail.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				score.setText(builder);
			}
			// The time taken is shown followed by the unit "分钟".
			time.setText(user.TakeTime + "分钟");
		}
	}
}

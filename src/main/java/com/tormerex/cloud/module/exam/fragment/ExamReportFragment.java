/*
 * Shows one exam's report: a summary line, and three collapsible sections for users who passed,
 * failed or did not take the exam. Main examiners also get a shortcut to create a make-up exam.
 * onViewCreated binds the views through initViews, reads the exam id, the paper and the main
 * examiner ids from the arguments, then calls loadReport. showReport refills the three field lists
 * the adapters already hold, sets the counts, and hands the summary and the combined user list to
 * the ReportListener. The host must be an ExaminationReportActivity and must set the listener
 * before a report is shown, since showReport calls it directly.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.bean.exam.ExaminationAnalysesDetail;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.exam.activity.ExamCreateActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationReportActivity;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 考试报告
 * 
 */
public class ExamReportFragment extends BaseFragment {
	private View scrollView;
	private TextView passCountText, notPassCountText, noExamText;
	private TextView passButton, notPassButton, noExamButton;
	private GridView passGrid, notPassGrid;
	private RecyclerView noExamGrid;
	private RankUserAdapter passAdapter, notPassAdapter;
	private CommentUserAdapter noExamAdapter;
	private TextView reportText;
	private LinearLayout makeUpLayout;
	/**
	 * Each section starts expanded; its button flips this flag and the grid's visibility together.
	 */
	private boolean expandPass = true;
	private boolean expandNotPass = true;
	private boolean expandNoExam = true;

	/**
	 * mainExaminers comes from the arguments as either one id or a comma-separated list of ids.
	 */
	private String examId, paperId, paperName, mainExaminers, summaryText;
	private String currentUserId;
	private EmptyView emptyView;
	private ExaminationAnalysesDetail analysesDetail;
	/**
	 * These three lists are created once and given to the adapters in initViews; showReport clears
	 * and refills them in place, so the adapters keep pointing at the current data.
	 */
	private List<CommentUser> passUsers = new ArrayList<>();
	private List<CommentUser> notPassUsers = new ArrayList<>();
	private List<CommentUser> noExamUsers = new ArrayList<>();

	private ReportListener listener;
	/**
	 * Host activity, set in onAttach; used to launch the make-up exam screen.
	 */
	private ExaminationReportActivity reportActivity;
	/**
	 * Full score of the paper from the last report, forwarded to the make-up screen.
	 */
	private int fullScore;
	private ArrayList<String> idList = new ArrayList<>();

	/**
	 * 初始化视图
	 */
	private void initViews(View parentView) {
		scrollView = parentView.findViewById(R.id.scrollView);
		passCountText = (TextView) parentView.findViewById(R.id.tv_pass_num);
		passButton = (TextView) parentView.findViewById(R.id.btn_pass);
		noExamText = (TextView) parentView.findViewById(R.id.tv_no_exam);
		noExamButton = (TextView) parentView.findViewById(R.id.btn_no_exam);

		notPassCountText = (TextView) parentView.findViewById(R.id.tv_notpass_num);
		notPassButton = (TextView) parentView.findViewById(R.id.btn_notpass);
		passGrid = (GridView) parentView.findViewById(R.id.scrollView_pass);
		notPassGrid = (GridView) parentView.findViewById(R.id.scrollView_not_pass);
		noExamGrid = (RecyclerView) parentView.findViewById(R.id.scrollView_no_exam);
		reportText = (TextView) parentView.findViewById(R.id.tv_repot);
		makeUpLayout = (LinearLayout) parentView.findViewById(R.id.ll_a_key_make_up_exam);
		emptyView = (EmptyView) parentView.findViewById(R.id.emptyView);

		// Stays hidden until showReport finds the logged-in user is a main examiner and at least
		// one section is non-empty, so analysesDetail is always set by the time its click handler
		// runs.
		makeUpLayout.setVisibility(View.GONE);
		// The boolean marks the pass list, which ranks from 1 with medal icons; the fail list
		// continues numbering after the pass count.
		passAdapter = new RankUserAdapter(getContext(), passUsers, R.layout.exam_item_activity_examination_sort_or_statistics_read, true);
		notPassAdapter = new RankUserAdapter(getContext(), notPassUsers, R.layout.exam_item_activity_examination_sort_or_statistics_read, false);
		noExamAdapter = new CommentUserAdapter(noExamUsers);

		// Users who did not take the exam show as a five-column grid of heads and names.
		noExamGrid.setLayoutManager(new GridLayoutManager(getContext(), 5));

		// The button text names the action the next tap performs: 收起 while expanded, 展开 while
		// collapsed.
		passButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expandPass = !expandPass;
				if (expandPass) {
					passButton.setText("收起");
					passGrid.setVisibility(View.VISIBLE);
				} else {
					passButton.setText("展开");
					passGrid.setVisibility(View.GONE);
				}
			}
		});

		notPassButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expandNotPass = !expandNotPass;
				if (expandNotPass) {
					notPassButton.setText("收起");
					notPassGrid.setVisibility(View.VISIBLE);
				} else {
					notPassButton.setText("展开");
					notPassGrid.setVisibility(View.GONE);
				}
			}
		});

		noExamButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expandNoExam = !expandNoExam;
				if (expandNoExam) {
					noExamButton.setText("收起");
					noExamGrid.setVisibility(View.VISIBLE);
				} else {
					noExamButton.setText("展开");
					noExamGrid.setVisibility(View.GONE);
				}
			}
		});

		makeUpLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The make-up exam reuses this exam's paper, full score, pass score and relation,
				// with blank start and end times for the creation screen to fill.
				Intent intent = new Intent(getContext(), ExamCreateActivity.class);
				intent.putExtra("paperId", paperId);
				intent.putExtra("paperName", paperName);
				intent.putExtra("fullScore", fullScore);
				intent.putExtra("startTime", "");
				intent.putExtra("endTime", "");
				intent.putExtra("passScore", analysesDetail.PassScore);
				intent.putExtra("relationId", analysesDetail.RelationId);
				intent.putExtra("relationType", analysesDetail.RelationType);

				ArrayList<SUser> mainList = new ArrayList<SUser>();
				ArrayList<SUser> examList = new ArrayList<SUser>();
				ArrayList<String> mainIds = new ArrayList<String>();
				ArrayList<String> examIds = new ArrayList<String>();

				// Examinees are the users who did not take the exam first, then the failed users;
				// passed users are left out, and the ids go into a parallel list in the same
				// order.
				Iterator<CommentUser> itNoExam = noExamUsers.iterator();
				while (itNoExam.hasNext()) {
					CommentUser nou = itNoExam.next();
					SUser user = new SUser(nou.UserId, nou.UserName, nou.UserIco);
					examList.add(user);
					examIds.add(nou.UserId);
				}

				Iterator<CommentUser> itNotPass = notPassUsers.iterator();
				while (itNotPass.hasNext()) {
					CommentUser notp = itNotPass.next();
					SUser user = new SUser(notp.UserId, notp.UserName, notp.UserIco);
					examList.add(user);
					examIds.add(notp.UserId);
				}

				// Both lists are created empty just above, so this branch always runs and the
				// logged-in user becomes the only main examiner.
				if (mainList.isEmpty() || mainIds.isEmpty()) {
					mainList.add(new SUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().UserName, App.getInstance().getLoginInfo().HeadIco));
					mainIds.add(App.getInstance().getLoginInfo().Id);
				}

				intent.putExtra("mainUsers", mainList);
				intent.putExtra("examUsers", examList);
				intent.putStringArrayListExtra("mainIds", mainIds);
				intent.putStringArrayListExtra("examIds", examIds);

				// Launched through the host activity rather than through the fragment's own
				// startActivity.
				reportActivity.jumpToActivity(intent);
			}
		});
	}

	/**
	 * Row adapter for the pass and fail grids; the isPassList flag decides how the rank column is
	 * filled.
	 */
	class RankUserAdapter extends BaseListAdapter {
		private boolean isPassList;

		public RankUserAdapter(Context context, List<CommentUser> list, int layoutResId, boolean isPassList) {
			super(context, list, layoutResId);
			this.isPassList = isPassList;
		}

		public void bindUser(ViewHolder holder, CommentUser user, int position) {
			LogManager.debug("list===========" + list.size());
			LinearLayout userLayout = (LinearLayout) holder.findView(R.id.ll_user);
			TextView timeText = (TextView) holder.findView(R.id.tv_time);
			TextView scoreText = (TextView) holder.findView(R.id.tv_score);
			TextView positionText = (TextView) holder.findView(R.id.tv_position);
			UserNameView nameView = (UserNameView) holder.findView(R.id.tv_name);
			UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
			TextView numText = (TextView) holder.findView(R.id.tv_num);
			ImageView numIcon = (ImageView) holder.findView(R.id.iv_num);

			// The logged-in user's row gets a warm tint; every other row stays white.
			userLayout.setBackgroundColor(Color.parseColor(TextUtils.equals(user.UserId, currentUserId) ? "#fffbf7" : "#ffffff"));
			if (isPassList) {
				// 排名
				switch (position) {
				case 0:
					numText.setText("");
					numIcon.setImageResource(R.drawable.exma_num1);
					break;
				case 1:
					numText.setText("");
					numIcon.setImageResource(R.drawable.exma_num2);
					break;
				case 2:
					numText.setText("");
					numIcon.setImageResource(R.drawable.exma_num3);
					break;
				default:
					numIcon.setImageResource(R.color.transparent);
					numText.setText(String.valueOf(position + 1));
					numText.setTextColor(Color.parseColor("#666666"));
					break;
				}
			} else {
				// Failed users rank after all passed users: with 3 passed, the failed user at
				// position 0 shows 4.
				if (passUsers != null) {
					numIcon.setImageResource(R.color.transparent);
					numText.setText(String.valueOf(passUsers.size() + position + 1));
				} else {
					numIcon.setImageResource(R.color.transparent);
					numText.setText(String.valueOf(position + 1));
				}
				numText.setTextColor(Color.parseColor("#666666"));
			}

			headView.loadPlainHead(user.UserId, user.UserIco, user.UserName);
			nameView.setUserName(user.UserId, user.UserName);

			// Shows organisation-position, or whichever part exists; when both are empty the
			// placeholder is set but the view is hidden.
			if (TextUtils.isEmpty(user.OrgName)) {
				if (TextUtils.isEmpty(user.PositionName)) {
					positionText.setText("未设置部门与岗位");
					positionText.setVisibility(View.GONE);
				} else {
					positionText.setVisibility(View.VISIBLE);
					positionText.setText(user.PositionName);
				}
			} else {
				positionText.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(user.PositionName)) {
					positionText.setText(user.OrgName);
				} else {
					positionText.setText(user.OrgName + "-" + user.PositionName);
				}
			}

			// 分数
			if (TextUtils.equals(user.Score, "0")) {
				SpannableStringBuilder ssb = new SpannableStringBuilder("0分");
				ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				scoreText.setText(ssb);
			} else {
				String scoreString = user.Score + "分";
				SpannableStringBuilder ssb = new SpannableStringBuilder(scoreString);
				ssb.setSpan(new AbsoluteSizeSpan(24, true), 0, scoreString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				scoreText.setText(ssb);
			}

			// An empty time shows as 0 minutes.
			timeText.setText(TextUtils.isEmpty(user.UserTime) ? "0分钟" : user.UserTime + "分钟");
		}

		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			bindUser(holder, (CommentUser) object, position);
		}
	}

	/**
	 * Adapter for the grid of users who did not take the exam; it shares the fragment's
	 * noExamUsers list, so its count follows whatever showReport put there.
	 */
	private class CommentUserAdapter extends RecyclerView.Adapter {

		private final List<CommentUser> users;

		public CommentUserAdapter(List<CommentUser> users) {
			this.users = users;
		}

		public CommentUserViewHolder createHolder(ViewGroup parent, int typeId) {
			// Inflated without a parent, so the item root's layout_* attributes are dropped and
			// the layout manager supplies default params.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_head_and_name, null);
			CommentUserViewHolder holder = new CommentUserViewHolder(view);
			return holder;
		}

		public void bindHolder(CommentUserViewHolder holder, int position) {
			CommentUser user = users.get(position);
			holder.itemView.setTag(user);
			holder.headView.loadHead(user.UserId, user.UserIco, user.UserName, true);
			holder.nameView.setUserName(user.UserId, user.UserName);
		}

		@Override
		public int getItemCount() {
			return users.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((CommentUserViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
	}

	private class CommentUserViewHolder extends RecyclerView.ViewHolder {
		private final UserNameView nameView;
		private final UserHeadView headView;

		public CommentUserViewHolder(View itemView) {
			super(itemView);
			nameView = (UserNameView) itemView.findViewById(R.id.tv_name);
			headView = (UserHeadView) itemView.findViewById(R.id.iv_head);

		}
	}

	/**
	 * 加载报告
	 */
	private void loadReport() {
		// The request carries the app session params plus this exam's id; the response is parsed
		// into ExaminationAnalysesDetail and handed to onSuccess or onError.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ExaminationId", examId);
		HttpUtil.request(getContext(), "mExam/GetExamReportByExam", params, new ObjectResponseHandler(ExaminationAnalysesDetail.class) {

			public void showReport(ExaminationAnalysesDetail detail) {
				// Kept for getReportLists and for the make-up click handler.
				analysesDetail = detail;
				emptyView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);

				// These locals shadow the fields; the ExamReportFragment.this lists below are the
				// ones the adapters read.
				List<CommentUser> passUsers = detail.PassUsers;
				List<CommentUser> notPassUsers = detail.UnPassUsers;
				List<CommentUser> noExamUsers = detail.UnExamUsers;

				ExamReportFragment.this.passUsers.clear();
				ExamReportFragment.this.notPassUsers.clear();
				ExamReportFragment.this.noExamUsers.clear();
				fullScore = detail.Score;// 试卷满分
				// Gathers all three groups in pass, fail, not-taken order for the listener.
				List<CommentUser> list = new ArrayList<CommentUser>();

				idList.clear();

				// The not-taken count is derived: a UserCount of 10 and an ExamUserCount of 7 give
				// 3.
				summaryText = "共" + detail.UserCount + "人需考核，实际考核人数" + detail.ExamUserCount + "人，未考核" + (detail.UserCount - detail.ExamUserCount) + "人，合格率" + detail.PassRate + "%";
				reportText.setText(summaryText);
				listener.onSummary(summaryText);

				// 是否是主考人
				boolean isMainExaminer = false;
				// With a comma, any exact match among the split ids counts; without one, the whole
				// string must equal the logged-in id, so "a,b" matches user b while "ab" does not.
				if (mainExaminers.contains(",")) {
					String[] mainIds = mainExaminers.split(",");
					for (String mainId : mainIds) {
						if (mainId.equals(App.getInstance().getLoginInfo().Id)) {
							isMainExaminer = true;
						}
					}
				} else {
					if (mainExaminers.equals(App.getInstance().getLoginInfo().Id)) {
						isMainExaminer = true;
					}
				}

				LogManager.debug("isMainExaminer==========" + isMainExaminer);

				// A non-empty group is copied into its field list, gets its count, has its adapter
				// attached and, for a main examiner, reveals the make-up button; an empty or null
				// group only shows a zero count and leaves its field list cleared.
				if (passUsers != null && passUsers.size() > 0) {
					list.addAll(passUsers);
					ExamReportFragment.this.passUsers.addAll(passUsers);
					passCountText.setText("合格人员(" + passUsers.size() + ")人");
					passGrid.setAdapter(passAdapter);
					if (isMainExaminer) {
						makeUpLayout.setVisibility(View.VISIBLE);
					}
				} else {
					passCountText.setText("合格人员(0)人");
				}
				if (notPassUsers != null && notPassUsers.size() > 0) {
					list.addAll(notPassUsers);
					ExamReportFragment.this.notPassUsers.addAll(notPassUsers);
					notPassCountText.setText("不合格人员(" + notPassUsers.size() + ")人");
					notPassGrid.setAdapter(notPassAdapter);
					if (isMainExaminer) {
						makeUpLayout.setVisibility(View.VISIBLE);
					}
				} else {
					notPassCountText.setText("不合格人员(0)人");
				}
				if (noExamUsers != null && noExamUsers.size() > 0) {
					list.addAll(noExamUsers);
					ExamReportFragment.this.noExamUsers.addAll(noExamUsers);
					noExamText.setText("未考核(" + noExamUsers.size() + ")人");
					noExamGrid.setAdapter(noExamAdapter);
					if (isMainExaminer) {
						makeUpLayout.setVisibility(View.VISIBLE);
					}
				} else {
					noExamText.setText("未考核(0)人");
				}

				// Called even when all groups are empty, with an empty list in that case.
				listener.onUsers(list);
			}

			@Override
			public void onError(ErrorInfo error, String errStr) {
				super.onError(error, errStr);
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {

						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadReport();
						}
					});
				} else {
					emptyView.showServerError();
				}
				scrollView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(Object o) {
				showReport((ExaminationAnalysesDetail) o);
			}
		});
	}

	/**
	 * Returns the report's own lists in pass, fail, not-taken order, or null before any report has
	 * been shown; the entries are the lists from the response rather than the field copies, and
	 * any of them may be null.
	 */
	public ArrayList<List<CommentUser>> getReportLists() {
		if (analysesDetail != null) {
			ArrayList<List<CommentUser>> lists = new ArrayList<>();
			lists.add(analysesDetail.PassUsers);
			lists.add(analysesDetail.UnPassUsers);
			lists.add(analysesDetail.UnExamUsers);
			LogManager.warn("lists=" + JsonUtils.toJson(lists));
			return lists;
		} else {
			return null;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.exam_fragment_examination_report, container, false);
		return contentView;
	}

	/**
	 * Receives the combined user list and the summary text each time a report is shown.
	 */
	public interface ReportListener {
		void onUsers(List<CommentUser> users);

		void onSummary(String summary);
	}

	public void setReportListener(ReportListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an ExaminationReportActivity; any other host fails this cast.
		reportActivity = (ExaminationReportActivity) context;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound before the arguments are read, so loadReport and the empty view have
		// their targets.
		initViews(view);
		Bundle arguments = getArguments();
		if (arguments != null) {
			examId = arguments.getString("id");
			paperId = arguments.getString("PapersId");
			paperName = arguments.getString("name");
			mainExaminers = arguments.getString("mainExaminers");
			LogManager.debug("mainExaminers=========" + mainExaminers);
			// Without an exam id no request is made and an empty-state message is shown instead.
			if (TextUtils.isEmpty(examId)) {
				emptyView.showEmpty("还没有人参与该试卷的考试");
				emptyView.setVisibility(View.VISIBLE);
			} else {
				loadReport();
			}
		}
		// Read by RankUserAdapter to highlight the logged-in user's row.
		currentUserId = App.getInstance().getLoginInfo().Id;
	}
}

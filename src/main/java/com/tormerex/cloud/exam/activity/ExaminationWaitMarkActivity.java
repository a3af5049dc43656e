/*
 * Shows, for one exam paper, which takers still await marking and which are already marked, as
 * loaded from the server. onCreate reads the exam id, paper id and name from the launching intent,
 * binds the views, then loadExamStatistics posts the ids to mExam/GetExaminationStatuByPager. The
 * callback refills the two shared user lists, toggles each section's header and divider, and
 * rebuilds both adapters. A wait-list row's button opens ExamMarkActivity for a result, and an OK
 * result reloads the statistics; tapping a marked row opens ExamResultActivity for that taker.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExamStatisticsBean;
import com.tormerex.cloud.bean.ExamUser;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.exam.view.ExamNoDataView;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 待阅卷试卷
 */
public class ExaminationWaitMarkActivity extends BaseActivity {

	private TextView tvTitleNotMark, tvTitleMark;
	/**
	 * examId and papersId come from the launch intent and are forwarded both to the request and to
	 * the screens opened from the lists; currentUserId picks out the viewer's own row in the
	 * marked list.
	 */
	private String examId, currentUserId, examName, papersId;
	private ScrollListView listViewWait;
	private ScrollListView listViewMarked;

	/**
	 * The adapters are built over these same list instances, and handleStatistics clears and
	 * refills them in place rather than replacing them.
	 */
	private List<ExamUser> waitUsers = new ArrayList<ExamUser>();
	private List<ExamUser> markedUsers = new ArrayList<ExamUser>();
	private ExamNoDataView emptyView;
	private WaitMarkAdapter waitAdapter;
	private MarkedAdapter markedAdapter;
	private ScrollView scrollView;
	private LinearLayout ll_marked_title, ll_wait_title;
	private View vLine2, vLine1;

	public ExaminationWaitMarkActivity() {
		// Never executes; only keeps a reference to Predicate
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_fragment_examination_mark);
		Intent intent = getIntent();
		examId = intent.getStringExtra("id");
		papersId = intent.getStringExtra("PapersId");
		examName = intent.getStringExtra("name");
		currentUserId = AppContext.getInstance().getUser().Id;
		initViews();
		// Must run after initViews, because the response callback writes to the views bound there.
		loadExamStatistics();
	}

	private void initViews() {
		getHeadBar().setTitleText(examName);
		getHeadBar().setRightVisible(false);
		emptyView = (ExamNoDataView) findViewById(R.id.noDataView);
		listViewWait = (ScrollListView) findViewById(R.id.listviewWait);
		listViewMarked = (ScrollListView) findViewById(R.id.listviewOver);
		tvTitleNotMark = (TextView) findViewById(R.id.tv_title_not_mark);
		tvTitleMark = (TextView) findViewById(R.id.tv_title_mark);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_wait_title = (LinearLayout) findViewById(R.id.ll_title);
		vLine2 = findViewById(R.id.v_line2);
		vLine1 = findViewById(R.id.v_line1);
		ll_marked_title = (LinearLayout) findViewById(R.id.ll_title_marked);
	}

	private void loadExamStatistics() {
		// Starts from the app-wide common parameters, then adds the exam and paper ids.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("ExamId", examId);
		params.put("PapersId", papersId);
		HttpHelper.request(mContext, "mExam/GetExaminationStatuByPager", params, new JsonCallback(ExamStatisticsBean.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart() {
			}

			@Override
			protected void handFinish() {
			}

			@Override
			public void onSuccess(Object o) {
				ExamStatisticsBean examStatisticsBean = (ExamStatisticsBean) o;
				handleStatistics(examStatisticsBean);
			}

			// A null bean or null OverExamUser shows the empty view and leaves the lists and
			// adapters as they were. Otherwise each section is handled on its own: a non-empty
			// list shows its header with a count, e.g. three marked takers give a title ending in
			// (3人), while an empty one hides its header and divider. The scroll view is only ever
			// made visible here, never hidden.
			public void handleStatistics(ExamStatisticsBean examStatisticsBean) {
				if (examStatisticsBean != null && examStatisticsBean.OverExamUser != null) {
					// Cleared before refilling so that a reload after marking does not list a
					// taker twice.
					markedUsers.clear();
					if (examStatisticsBean.OverExamUser.Over != null && examStatisticsBean.OverExamUser.Over.size() > 0) {
						markedUsers.addAll(examStatisticsBean.OverExamUser.Over);
						scrollView.setVisibility(View.VISIBLE);
						ll_marked_title.setVisibility(View.VISIBLE);
						vLine2.setVisibility(View.VISIBLE);
						tvTitleMark.setText("已阅(" + markedUsers.size() + "人)");
					} else {
						ll_marked_title.setVisibility(View.GONE);
						vLine2.setVisibility(View.GONE);
					}
					waitUsers.clear();
					if (examStatisticsBean.OverExamUser.Wait != null && examStatisticsBean.OverExamUser.Wait.size() > 0) {
						waitUsers.addAll(examStatisticsBean.OverExamUser.Wait);
						scrollView.setVisibility(View.VISIBLE);
						ll_wait_title.setVisibility(View.VISIBLE);
						vLine1.setVisibility(View.VISIBLE);
						tvTitleNotMark.setText("未阅(" + waitUsers.size() + "人)");
					} else {
						ll_wait_title.setVisibility(View.GONE);
						vLine1.setVisibility(View.GONE);
					}
					// Runs even when both lists are empty, in which case both lists get empty
					// adapters.
					setupAdapters();
				} else {
					emptyView.showEmpty("没有需要阅卷的人");
				}
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
				// Shows the failure message first, then hands over to the default error handling.
				emptyView.showEmpty("加载失败");
				super.onError(errorType, msg);
			}

		});
	}

	/**
	 * Builds fresh adapters over the shared lists on every load, so a reload from onActivityResult
	 * replaces the previous ones. Both adapters use the same row layout, and each one shows or
	 * hides parts of it.
	 */
	private void setupAdapters() {
		waitAdapter = new WaitMarkAdapter(this, waitUsers, R.layout.exam_item_fragment_exam_mark);
		markedAdapter = new MarkedAdapter(this, markedUsers, R.layout.exam_item_fragment_exam_mark);
		listViewWait.setAdapter(waitAdapter);
		listViewMarked.setAdapter(markedAdapter);

		if (markedUsers == null && waitUsers == null) {
			scrollView.setVisibility(View.GONE);
		}
		listViewMarked.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExaminationWaitMarkActivity.this, ExamResultActivity.class);
				intent.putExtra("targetUserId", markedUsers.get(position).userId);
				intent.putExtra("ExamId", examId);
				intent.putExtra("type", "exam");
				jumpToActivity(intent);
			}
		});

	}

	class MarkedAdapter extends CommonAdapter {

		public MarkedAdapter(Context context, List<ExamUser> dataList, int layoutId) {
			super(context, dataList, layoutId);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object data, int position) {
			bindMarkedItem(holder, (ExamUser) data, position);
		}

		public void bindMarkedItem(ViewHolder holder, final ExamUser user, int position) {
			LinearLayout llUser = (LinearLayout) holder.getView(R.id.ll_user);
			TextView tvTime = (TextView) holder.getView(R.id.tv_time);
			TextView tvScore = (TextView) holder.getView(R.id.tv_score);
			TextView tvPosition = (TextView) holder.getView(R.id.tv_position);
			UserNameView tvName = (UserNameView) holder.getView(R.id.tv_name);
			UserHeadView ivHead = (UserHeadView) holder.getView(R.id.iv_head);
			TextView tvIndex = (TextView) holder.getView(R.id.tv_num);
			ImageView ivIndex = (ImageView) holder.getView(R.id.iv_num);

			// Rows for the signed-in user get a tinted background. The else branch resets it
			// because a recycled row may still carry the tint.
			if (TextUtils.equals(user.userId, currentUserId)) {
				llUser.setBackgroundColor(Color.parseColor("#fffbf7"));
			} else {
				llUser.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			// The first three positions show a medal image and clear the text. From the fourth row
			// on, the text is position + 1 (position 3 shows 4), and the image is set to a
			// transparent colour so a recycled row loses its medal.
			if (position == 0) {
				tvIndex.setText("");
				ivIndex.setImageResource(R.drawable.exma_num1);
			} else if (position == 1) {
				tvIndex.setText("");
				ivIndex.setImageResource(R.drawable.exma_num2);
			} else if (position == 2) {
				tvIndex.setText("");
				ivIndex.setImageResource(R.drawable.exma_num3);
			} else {
				ivIndex.setImageResource(R.color.transparent);
				tvIndex.setText(String.valueOf(position + 1));
				tvIndex.setTextColor(Color.parseColor("#666666"));
			}
			ivHead.setUser(user.userId, user.userIco, user.userName);
			tvName.setUser(user.userId, user.userName);
			// Four cases: with both org and position empty the line is hidden; with only a
			// position it shows the position; with only an org it shows the org; with both it
			// shows org-position.
			if (TextUtils.isEmpty(user.OrgName)) {
				if (TextUtils.isEmpty(user.PositionName)) {
					tvPosition.setText("未设置部门与岗位");
					tvPosition.setVisibility(View.GONE);
				} else {
					tvPosition.setVisibility(View.VISIBLE);
					tvPosition.setText(user.PositionName);
				}
			} else {
				tvPosition.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(user.PositionName)) {
					tvPosition.setText(user.OrgName);
				} else {
					tvPosition.setText(user.OrgName + "-" + user.PositionName);
				}
			}
			// Non-zero scores draw the number at 24dp and leave the trailing unit character at the
			// default size. For example, a score of 85 gives "85分" of length 3, so the span covers
			// indices 0 to 2 (end exclusive), which is just "85".
			if (user.Score == 0) {
				tvScore.setText("0分");
			} else {
				String text = user.Score + "分";
				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
				builder.setSpan(sizeSpan, 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvScore.setText(builder);
			}
			// TakeTime is shown as a count of minutes.
			tvTime.setText(user.TakeTime + "分钟");
		}

	}

	/**
	 * Binds a waiting taker's row in the shared item layout, hiding the rank and score areas and
	 * showing the mark button instead.
	 */
	class WaitMarkAdapter extends CommonAdapter {

		public WaitMarkAdapter(Context context, List<ExamUser> dataList, int layoutId) {
			super(context, dataList, layoutId);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object data, int position) {
			bindWaitItem(holder, (ExamUser) data, position);
		}

		public void bindWaitItem(ViewHolder holder, final ExamUser user, int position) {
			LinearLayout llUser = (LinearLayout) holder.getView(R.id.ll_user);
			RelativeLayout rlNum = (RelativeLayout) holder.getView(R.id.rl_num);
			LinearLayout llPoint = (LinearLayout) holder.getView(R.id.ll_point);
			TextView tvPosition = (TextView) holder.getView(R.id.tv_position);
			UserNameView tvName = (UserNameView) holder.getView(R.id.tv_name);
			UserHeadView ivHead = (UserHeadView) holder.getView(R.id.iv_head);
			LinearLayout ll_btn_mark = (LinearLayout) holder.getView(R.id.ll_btn_mark);
			TextView btnMark = (TextView) holder.getView(R.id.btn_mark);

			rlNum.setVisibility(View.GONE);
			llPoint.setVisibility(View.GONE);
			ll_btn_mark.setVisibility(View.VISIBLE);

			// A new listener is attached on every bind so that a recycled row opens the taker it
			// currently shows. user is final so the listener can capture it.
			btnMark.setOnClickListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExaminationWaitMarkActivity.this, ExamMarkActivity.class);
					intent.putExtra("targetUserId", user.userId);
					intent.putExtra("examinationId", examId);
					intent.putExtra("title", user.userName);
					intent.putExtra("papersId", papersId);
					// Request code 30; onActivityResult reloads on any RESULT_OK without checking
					// the code.
					jumpToActivityForResult(intent, 30);
				}
			});

			ivHead.setUser(user.userId, user.userIco, user.userName);
			tvName.setUser(user.userId, user.userName);
			if (TextUtils.isEmpty(user.OrgName)) {
				if (TextUtils.isEmpty(user.PositionName)) {
					tvPosition.setText("未设置部门与岗位");
					tvPosition.setVisibility(View.GONE);
				} else {
					tvPosition.setVisibility(View.VISIBLE);
					tvPosition.setText(user.PositionName);
				}
			} else {
				tvPosition.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(user.PositionName)) {
					tvPosition.setText(user.OrgName);
				} else {
					tvPosition.setText(user.OrgName + "-" + user.PositionName);
				}
			}
		}
	}

	/**
	 * An OK result from a child screen triggers a full reload, so both lists and their counts show
	 * the server's current split after marking.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			loadExamStatistics();
		}
	}

}

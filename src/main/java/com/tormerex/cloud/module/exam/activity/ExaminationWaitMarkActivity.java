/*
 * Lists the people taking one exam paper in two grids, filled from a single server request: those
 * still waiting to be marked and those already marked. onCreate reads the exam id, paper id and
 * title from the launching intent, binds the views and calls loadData. Each successful load
 * refills the two shared lists and builds fresh adapters over them. A wait row's mark button opens
 * ExamMarkActivity for a result, and an OK result from any child page triggers a reload, so counts
 * and grids refresh after marking. Tapping a marked row opens that person's result page.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamStatisticsBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class ExaminationWaitMarkActivity extends BaseActivity{
	private GridView waitGrid;
	private GridView overGrid;
	private View waitLine, overLine;
	private EmptyView emptyView;
	private ScrollView scrollView;
	private List<ExamUser> waitList = new ArrayList<ExamUser>();// 未阅人员
	private List<ExamUser> overList = new ArrayList<ExamUser>();// 已阅人员
    /**
     * examId and papersId come from the launching intent; they are sent with every load and
     * forwarded to the pages opened from the rows. currentUserId is the logged-in user and is used
     * to highlight their own row in the marked list.
     */
    private String examId, currentUserId, title, papersId;
    private LinearLayout waitTitleLayout;
    private LinearLayout overTitleLayout;
    private TextView notMarkTitleView;
    private TextView markTitleView;
    private WaitMarkAdapter waitAdapter;
    private OverMarkAdapter overAdapter;

    /**
     * Binds rows of the wait list. It shares its item layout with OverMarkAdapter, so it hides the
     * rank and score areas and shows the mark button instead.
     */
    class WaitMarkAdapter extends BaseListAdapter {
        public WaitMarkAdapter(Context context, List<ExamUser> items, int layout) {
            super(context, items, layout);
        }

        public void bindItem(ViewHolder holder, final ExamUser user, int position) {
            LinearLayout userLayout = (LinearLayout) holder.findView(R.id.ll_user);
            RelativeLayout numLayout = (RelativeLayout) holder.findView(R.id.rl_num);
            LinearLayout pointLayout = (LinearLayout) holder.findView(R.id.ll_point);
            TextView positionView = (TextView) holder.findView(R.id.tv_position);
            UserNameView nameView = (UserNameView) holder.findView(R.id.tv_name);
            UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
            LinearLayout btnMarkLayout = (LinearLayout) holder.findView(R.id.ll_btn_mark);
            TextView btnMarkView = (TextView) holder.findView(R.id.btn_mark);
            numLayout.setVisibility(View.GONE);
            pointLayout.setVisibility(View.GONE);
            btnMarkLayout.setVisibility(View.VISIBLE);
            // The listener captures this row's user, so the child page opens for the person shown.
            // Request code 30 is not checked in onActivityResult, which reloads on any OK result.
            btnMarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExaminationWaitMarkActivity.this, ExamMarkActivity.class);
                    intent.putExtra("targetUserId", user.userId);
                    intent.putExtra("examinationId", examId);
                    intent.putExtra("title", user.userName);
                    intent.putExtra("papersId", papersId);
                    // relationId is not stored on this activity; it is copied straight from the
                    // intent that opened this page.
                    intent.putExtra("relationId", getIntent().getStringExtra("relationId"));
                    jumpToActivityForResult(intent, 30);
                }
            });
            headView.setUserInfo(user.userId, user.userIco, user.userName);
            nameView.setUserInfo(user.userId, user.userName);
            // The position line shows the department and post joined by a dash, either one alone,
            // or nothing. With OrgName "Sales" and PositionName "Lead" it reads "Sales-Lead", and
            // with only "Lead" it reads "Lead". With both empty, the placeholder text is set but
            // the view is hidden.
            if (TextUtils.isEmpty(user.OrgName)) {
                if (TextUtils.isEmpty(user.PositionName)) {
                    positionView.setText("未设置部门与岗位");
                    positionView.setVisibility(View.GONE);
                } else {
                    positionView.setVisibility(View.VISIBLE);
                    positionView.setText(user.PositionName);
                }
            } else {
                positionView.setVisibility(View.VISIBLE);
                String value = TextUtils.isEmpty(user.PositionName) ? user.OrgName : (user.OrgName + "-" + user.PositionName);
                positionView.setText(value);
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindItem(holder, (ExamUser) item, position);
        }
    }

    /**
     * Binds rows of the marked list in list order, showing a rank, a score and the time taken. The
     * rank comes from the row position, so it follows the order the server returned.
     */
    class OverMarkAdapter extends BaseListAdapter {
        public OverMarkAdapter(Context context, List<ExamUser> items, int layout) {
            super(context, items, layout);
        }

        public void bindItem(ViewHolder holder, final ExamUser user, int position) {
            LinearLayout userLayout = (LinearLayout) holder.findView(R.id.ll_user);
            TextView timeView = (TextView) holder.findView(R.id.tv_time);
            TextView scoreView = (TextView) holder.findView(R.id.tv_score);
            TextView positionView = (TextView) holder.findView(R.id.tv_position);
            UserNameView nameView = (UserNameView) holder.findView(R.id.tv_name);
            UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
            TextView numText = (TextView) holder.findView(R.id.tv_num);
            ImageView numImage = (ImageView) holder.findView(R.id.iv_num);
            // The logged-in user's own row gets a warm tint, and every other row gets a white
            // background.
            userLayout.setBackgroundColor(Color.parseColor(TextUtils.equals(user.userId, currentUserId) ? "#fffbf7":"#ffffff"));
            // The first three positions get medal images and an empty number. From position 3 on,
            // the image is cleared and the number is position + 1, so position 3 shows "4".
            if (position == 0) {
                numText.setText("");
                numImage.setImageResource(R.drawable.exma_num1);
            } else if (position == 1) {
                numText.setText("");
                numImage.setImageResource(R.drawable.exma_num2);
            } else if (position == 2) {
                numText.setText("");
                numImage.setImageResource(R.drawable.exma_num3);
            } else {
                numImage.setImageResource(R.color.transparent);
                numText.setText(position + 1 + "");
                numText.setTextColor(Color.parseColor("#666666"));
            }
            headView.setUserInfo(user.userId, user.userIco, user.userName);
            nameView.setUserInfo(user.userId, user.userName);
            // Same department and post rule as in WaitMarkAdapter: joined with a dash, either one
            // alone, or hidden when both are empty.
            if (TextUtils.isEmpty(user.OrgName)) {
                if (TextUtils.isEmpty(user.PositionName)) {
                    positionView.setText("未设置部门与岗位");
                    positionView.setVisibility(View.GONE);
                } else {
                    positionView.setVisibility(View.VISIBLE);
                    positionView.setText(user.PositionName);
                }
            }else {
                positionView.setVisibility(View.VISIBLE);
                String value = TextUtils.isEmpty(user.PositionName) ? user.OrgName : (user.OrgName + "-" + user.PositionName);
                positionView.setText(value);
            }
            // A zero score is shown plain. Otherwise the number is enlarged to 24dp while the
            // trailing unit character keeps the view's size: Score 85 gives "85分", with the span
            // over indices 0 to 2, covering "85".
            if (user.Score == 0) {
                scoreView.setText("0分");
            } else {
                String scoreText = user.Score + "分";
                SpannableStringBuilder builder = new SpannableStringBuilder(scoreText);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
                builder.setSpan(span, 0, scoreText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(builder);
            }
            // TakeTime is shown as minutes, with the unit appended as-is.
            timeView.setText(user.TakeTime + "分钟");
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindItem(holder, (ExamUser) item, position);
        }
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			loadData();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_fragment_examination_mark);
		Intent intent = getIntent();
        examId = intent.getStringExtra("id");
        papersId = intent.getStringExtra("PapersId");
        title = intent.getStringExtra("name");
        // currentUserId must be set before the first load, because OverMarkAdapter compares each
        // row against it.
        currentUserId = App.getInstance().getLoginInfo().Id;
        // Views are bound before loadData, since the response callback writes to them.
        initViews();
        loadData();
	}
	
	private void initViews(){
		getHeadBar().setTitleText(title);
		getHeadBar().setRightVisible(false);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		waitGrid = (GridView) findViewById(R.id.listviewWait);
		overGrid = (GridView) findViewById(R.id.listviewOver);
		notMarkTitleView = (TextView) findViewById(R.id.tv_title_not_mark);
		markTitleView = (TextView) findViewById(R.id.tv_title_mark);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        waitTitleLayout = (LinearLayout) findViewById(R.id.ll_title);
        overLine = findViewById(R.id.v_line2);
        waitLine = findViewById(R.id.v_line1);
        overTitleLayout = (LinearLayout) findViewById(R.id.ll_title_marked);
    }
	
	/**
	 * Fetches the status of every examinee for this exam and paper, then fills both lists in
	 * onData or shows an error state in onError. It is called again for retries and after marking.
	 */
	private void loadData() {
		RequestParams param = new RequestParams(App.sessionParams);
		param.put("ExamId", examId);
		param.put("PapersId", papersId);
		//传的是上一个页面传过来的数据
		HttpUtil.request(mContext, "mExam/GetExaminationStatuByPager", param, new ObjectResponseHandler<ExamStatisticsBean>(ExamStatisticsBean.class) {
			@Override
			public void onSuccess(ExamStatisticsBean bean) {
				onData(bean);
			}
			public void onData(ExamStatisticsBean bean) {
                // When bean or its OverExamUser is null, neither list is cleared or rebound, and
                // only the empty check below runs on whatever the lists already hold.
                if (bean != null && bean.OverExamUser != null) {
                    // Clearing before addAll keeps a reload from duplicating rows.
                    overList.clear();
                    if (bean.OverExamUser.Over != null && bean.OverExamUser.Over.size() > 0) {
                        overList.addAll(bean.OverExamUser.Over);
                        scrollView.setVisibility(View.VISIBLE);
                        overTitleLayout.setVisibility(View.VISIBLE);
                        overLine.setVisibility(View.VISIBLE);
                        markTitleView.setText("已阅(" + overList.size() + "人)");
                    } else {
                        overTitleLayout.setVisibility(View.GONE);
                        overLine.setVisibility(View.GONE);
                    }
                    waitList.clear();
                    if (bean.OverExamUser.Wait != null && bean.OverExamUser.Wait.size() > 0) {
                        waitList.addAll(bean.OverExamUser.Wait);
                        scrollView.setVisibility(View.VISIBLE);
                        waitTitleLayout.setVisibility(View.VISIBLE);
                        waitLine.setVisibility(View.VISIBLE);
                        notMarkTitleView.setText("未阅(" + waitList.size() + "人)");
                    } else {
                        waitTitleLayout.setVisibility(View.GONE);
                        waitLine.setVisibility(View.GONE);
                    }
                    // Adapters are rebuilt on every successful load, after both lists are filled.
                    setupAdapters();
                }
                // The empty state appears only when both lists are empty; if either list has rows,
                // the scroll view stays visible.
                if (overList.size() == 0 && waitList.size() == 0) {
                    scrollView.setVisibility(View.GONE);
                    emptyView.showErrorDetail(0, "没有需要阅卷的人");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                }
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// The empty view doubles as the error view. A retryable error shows a retry button
				// that hides the view and loads again, a server error shows the server's message,
				// and anything else shows a generic server error. In all three cases the view is
				// made visible.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadData();
						}
					});
				} else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
					emptyView.showError(0, msg);
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Both grids use the same item layout, and the wait adapter hides the parts it does not use.
	 * The wait grid gets no item click, since marking starts from each row's button.
	 */
	private void setupAdapters() {
        waitAdapter = new WaitMarkAdapter(ExaminationWaitMarkActivity.this, waitList, R.layout.exam_item_fragment_exam_mark);
        overAdapter = new OverMarkAdapter(ExaminationWaitMarkActivity.this, overList, R.layout.exam_item_fragment_exam_mark);
        waitGrid.setAdapter(waitAdapter);
        overGrid.setAdapter(overAdapter);
			
		overGrid.setOnItemClickListener(new com.tormerex.cloud.view.GridView.OnItemClickListener() {
			@Override
			public void onItemClick(com.tormerex.cloud.view.GridView gridView, View itemView, int position) {
				Intent intent = new Intent(ExaminationWaitMarkActivity.this, ExamResultActivity.class);
				// position indexes overList directly, which matches because the over grid's
				// adapter is built on that same list.
				intent.putExtra("targetUserId", overList.get(position).userId);
				intent.putExtra("ExamId", examId);
				intent.putExtra("type", "exam");
				jumpToActivity(intent);
			}
		});
	}
}

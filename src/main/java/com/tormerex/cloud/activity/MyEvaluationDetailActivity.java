/*
 * Shows one assessment item, with its content, full score and benchmark note, followed by the
 * people who scored it, each with a score, a time and an appeal button. onCreate reads workId,
 * targetUserId and dateNow from the intent and clears the matching notification dot. It then calls
 * initHeadBar, initViews and loadDetail, and loadDetail's request fills the views through
 * fillDetail and showCheckUsers. Tapping appeal opens the appeal screen with request code 3, and a
 * successful return marks the tapped score as appealed in place.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.manager.UpdateMyPerformanceAcvtivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.helper.DotHelper;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.PerformanceDetail;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyEvaluationDetailActivity extends BaseActivity {
	/**考核内容*/
	private TextView contentView;
	/**基准*/
	private TextView standView;
	private LinearLayout contentLayout;
	private TextView fullScoreView;
	/**打分列表*/
	private ScrollListView scoreList;
	
	/**
	 * Backing list of the adapter, refilled in place by showCheckUsers; clickPosition indexes into
	 * it.
	 */
	private List<PerformanceDetail.CheckUser> checkUsers = new ArrayList<>();
	private CommonAdapter<PerformanceDetail.CheckUser> adapter;
	private String workId;
	/**
	 * Set when a load succeeds; the appeal click reads its content.
	 */
	private PerformanceDetail detail;
	/**
	 * Empty when users view their own results; otherwise the id of the person being viewed.
	 */
	private String targetUserId;
	private String dateNow;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}
	
	/**初始化headBar*/
	private void initHeadBar() {
		getHeadBar().setTitleText("考核详情");
		getHeadBar().setCustomTheme(CustomTheme.RED);
	}
	
	/**展示打分*/
	private void showCheckUsers(List<PerformanceDetail.CheckUser> checkUsers) {
		this.checkUsers.clear();
		this.checkUsers.addAll(checkUsers);
		// The adapter is created once; later calls only tell it that the refilled list changed.
		if (adapter == null) {
			adapter = new CommonAdapter<PerformanceDetail.CheckUser>(this, this.checkUsers, R.layout.item_my_evaluation_detail) {
				@Override
				public void bindData(ViewHolder holder, final PerformanceDetail.CheckUser t, final int position) {
					//为几分
					if (TextUtils.isEmpty(t.Score)) {
						// An empty score is shown as not yet scored.
						holder.setText(R.id.tv_score, "未打");
					}else{
						holder.setText(R.id.tv_score, "" + t.Score);
					}
					//考评人
					if (TextUtils.isEmpty(t.UserPositionName)) {
						holder.setText(R.id.tv_position_and_name, "" + t.UserName);
					} else {
						holder.setText(R.id.tv_position_and_name, t.UserPositionName + " - " + t.UserName);
					}
					//时间
					if (TextUtils.isEmpty(t.CheckTime)) {
						holder.setText(R.id.tv_time, "");
					}else{
						// The check time is reformatted from a full date-time to month-day
						// hour:minute.
						holder.setText(R.id.tv_time, "" + DateUtils.convert("" + t.CheckTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
					}
					TextView tv_evaluation = (TextView) holder.getView(R.id.tv_evaluation);
					//是否可申诉
					if (t.IsAppeal == 0) {
						tv_evaluation.setText("已申诉");
						tv_evaluation.setEnabled(false);
					}else if (t.IsAppeal == 1) {
						if (TextUtils.isEmpty(targetUserId)) {//给自己看
							tv_evaluation.setText("申诉");
							tv_evaluation.setEnabled(true);
							tv_evaluation.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Remembered so onActivityResult can update this row after a
									// successful appeal.
									clickPosition = position;
									Intent intent = new Intent(MyEvaluationDetailActivity.this, UpdateMyPerformanceAcvtivity.class);
									intent.putExtra("CheckorName",t.UserName);
									intent.putExtra("Score", t.Score);
									intent.putExtra("WorkContent", detail.Content);
									intent.putExtra("workResultId", t.WorkResultsId);
									// Request code 3 is the one matched in onActivityResult.
									jumpToActivityForResult(intent, 3);
								}
							});
						}else {
							// When viewing another record, appeal is offered only if the target id
							// is the logged-in user's own; otherwise the row shows not appealed
							// and stays disabled.
							if (TextUtils.equals(targetUserId, AppContext.getInstance().getUser().Id)) {
								tv_evaluation.setText("申诉");
								tv_evaluation.setEnabled(true);
								tv_evaluation.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										clickPosition = position;
										Intent intent = new Intent(MyEvaluationDetailActivity.this, UpdateMyPerformanceAcvtivity.class);
										intent.putExtra("CheckorName",t.UserName);
										intent.putExtra("Score", t.Score);
										intent.putExtra("WorkContent", detail.Content);
										intent.putExtra("workResultId", t.WorkResultsId);
										jumpToActivityForResult(intent, 3);
									}
								});
							}else{
								tv_evaluation.setText("未申诉");
								tv_evaluation.setEnabled(false);
							}
						}
					}else if(t.IsAppeal == 2){
						tv_evaluation.setText("不可申诉");
						tv_evaluation.setEnabled(false);
					}
				}
			};
			scoreList.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**具体查看单条绩效数据*/
	private void loadDetail() {
		// workId and DateNow are always sent; targetUserId is added only when it is present.
		RequestParams params = new RequestParams(BaseApp.b);
		params.put("workId", ""+workId);
		params.put("DateNow", ""+dateNow);
		if (!TextUtils.isEmpty(targetUserId)) {
			params.put("targetUserId", ""+targetUserId);
		}
		HttpHelper.request(this, "MyWork/GetCheckWorkDetail", params, new JsonCallback<PerformanceDetail>(PerformanceDetail.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(PerformanceDetail t) {
				showDetail(t);
			}
			
			// A null body is ignored; otherwise it is stored as the activity's detail before
			// fillDetail, which reads that field.
			public void showDetail(PerformanceDetail detail) {
				if (detail != null) {
					contentLayout.setVisibility(View.VISIBLE);
					MyEvaluationDetailActivity.this.detail = detail;
					fillDetail();
					List<PerformanceDetail.CheckUser> list = MyEvaluationDetailActivity.this.detail.CheckScores;
					// A missing score list leaves the current list as it was.
					if (list != null) {
						showCheckUsers(list);
					}
					contentLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**内容的填充*/
	private void fillDetail() {
		contentView.setText(""+detail.Content);//内容
		fullScoreView.setText(""+detail.FullScore);//满分
		// An empty note shows as none.
		if (TextUtils.isEmpty(detail.Note)) {
			standView.setText("暂无");//基准
		}else{
			standView.setText(""+detail.Note);//基准
		}
	}
	
	/**初始化views*/
	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_all);
		contentView = (TextView) findViewById(R.id.tv_content);
		standView = (TextView) findViewById(R.id.tv_stand);
		fullScoreView = (TextView) findViewById(R.id.tv_full_score);
		scoreList = (ScrollListView) findViewById(R.id.lv_score);
	}
	
	private int clickPosition;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful appeal sets the clicked entry to 0, which turns its button into the
		// disabled already-appealed label without a reload.
		if (resultCode == RESULT_OK && requestCode == 3) {
			LogUtil.log("clickPosition   "+clickPosition+"    申诉成功");
			checkUsers.get(clickPosition).IsAppeal = 0;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_evaluation_detail);
		Intent intent = getIntent();
		workId = intent.getStringExtra("workId");
		targetUserId = intent.getStringExtra("targetUserId");
		dateNow = intent.getStringExtra("dateNow");
		// The dot for this item is removed as soon as the screen opens.
		DotHelper.removeDot(DotType.WORK_HAVE_B_CHECK, workId);
		LogUtil.log("workId                   "+workId);
		// A missing workId closes the screen.
		if (TextUtils.isEmpty(workId)) {
			destroyCurrentActivity();
		}
		initHeadBar();
		initViews();
		loadDetail();
	}
}

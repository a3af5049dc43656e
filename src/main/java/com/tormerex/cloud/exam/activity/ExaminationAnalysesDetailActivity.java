/*
 * Shows one tenant's results for one exam paper as two lists, passed users and failed users, each
 * collapsible under its own header. onCreate takes the tenant, paper, user and display names from
 * intent extras, and an ExamAttachment extra overrides them. initViews wires both lists to
 * UserListAdapter instances over the passUsers and notPassUsers fields and then calls loadDetail.
 * The response appends into those same lists and updates the header counts. Rows number the pass
 * list as a ranking with medal icons for the first three. The fail list continues the numbering
 * after the last passed user.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CommentUser;
import com.tormerex.cloud.bean.ExaminationAnalysesDetail;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试  - 试卷详情
 */
public class ExaminationAnalysesDetailActivity extends BaseActivity{
	private ScrollListView passList;// 合格列表
	private ScrollListView notPassList;// 不合格列表

	private TextView passCountView; // 合格总人数
	private TextView notPassCountView; // 不合格总人数

	/**
	 * Header text that toggles the pass list between shown and hidden.
	 */
	private TextView btnPass; // tip合格人数点击收起或展开
	private TextView btnNotPass; // tip不合格人数点击收起或展开


	/**
	 * Backs passAdapter. The fail-list adapter also reads its size to offset its numbering.
	 */
	private List<CommentUser> passUsers = new ArrayList<CommentUser>();     //合格人员列表
	private List<CommentUser> notPassUsers = new ArrayList<CommentUser>(); //不合格人员列表

	private UserListAdapter passAdapter; //合格人员列表适配器
	private UserListAdapter notPassAdapter; //不合格人员列表适配器

	private String tenantId;
	private String papersId;
	private String currentUserId;
	/**
	 * Both lists start expanded, so the first tap on a header hides its list.
	 */
	private boolean passExpanded = true;
	private boolean notPassExpanded = true;
	/**
	 * Sent as targetUserId. The list screen passes no such extra, so it is set only by an
	 * attachment's ThirdId.
	 */
	private String userId;

	private String tenantName;
	private String papersName;
	private ExaminationAnalysesDetail analysesDetail;

	private ExamAttachment attachment;


	private void initViews(){
		passCountView = (TextView) findViewById(R.id.tv_pass_num);
		btnPass = (TextView) findViewById(R.id.btn_pass);

		notPassCountView = (TextView) findViewById(R.id.tv_notpass_num);
		btnNotPass = (TextView) findViewById(R.id.btn_notpass);

		passList = (ScrollListView) findViewById(R.id.scrollView_pass);
		notPassList = (ScrollListView) findViewById(R.id.scrollView_not_pass);

		// The pass list is ranked (medals and 1-based numbering); the fail list is created with
		// ranked false.
		passAdapter = new UserListAdapter(ExaminationAnalysesDetailActivity.this, passUsers, R.layout.exam_item_activity_examination_sort_or_statistics_read, true);
		notPassAdapter = new UserListAdapter(ExaminationAnalysesDetailActivity.this, notPassUsers, R.layout.exam_item_activity_examination_sort_or_statistics_read, false);

		passList.setAdapter(passAdapter);
		notPassList.setAdapter(notPassAdapter);

		btnPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips the flag first, then syncs the button text and the list's visibility to
				// the new value.
				passExpanded = !passExpanded;
				if (passExpanded) {
					btnPass.setText("收起");
					passList.setVisibility(View.VISIBLE);
				} else {
					btnPass.setText("展开");
					passList.setVisibility(View.GONE);
				}
			}

		});
		btnNotPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				notPassExpanded = !notPassExpanded;
				if (notPassExpanded) {
					btnNotPass.setText("收起");
					notPassList.setVisibility(View.VISIBLE);
				} else {
					btnNotPass.setText("展开");
					notPassList.setVisibility(View.GONE);
				}
			}
		});
		loadDetail();
	}

	private void loadDetail(){
		RequestParams params = new RequestParams(AppContext.baseParams);
		// Sends tenant, user and paper on top of a copy of the shared base parameters.
		params.put("targetTenantId", tenantId);
		params.put("targetUserId", userId);
		params.put("papersId", papersId);
		HttpHelper.request(ExaminationAnalysesDetailActivity.this, "mExam/GetAnalyseDetailByTenant", params, new JsonCallback(ExaminationAnalysesDetail.class) {

			@Override
			protected void handStart() {
				// TODO 打开加载圈
			}
			@Override
			protected void handFinish() {
				// TODO 关闭加载圈
			}
			@Override
			public void onSuccess(Object o) {
				showDetail((ExaminationAnalysesDetail) o);
			}

			public void showDetail(ExaminationAnalysesDetail detail) {
				if(detail != null){
					//获取头部对象并设置测评人员总数
					analysesDetail = detail;
					List<CommentUser> passUser = detail.PassUsers;
					List<CommentUser> notPassUser = detail.UnPassUsers;

					if(passUser != null){
						// addAll appends to the list the adapter holds, so the header count is the
						// total after appending.
						passUsers.addAll(passUser);
						passCountView.setText("合格人员(" + passUsers.size() + "人)");
						passAdapter.notifyDataSetChanged();
					}else{
						// A null pass list only sets the label to zero; the adapter is not
						// notified and keeps whatever it had.
						passCountView.setText("合格人员(0人)");
					}

					if(notPassUser != null){
						notPassUsers.addAll(notPassUser);
						notPassCountView.setText("不合格人员(" + notPassUsers.size() + "人)");
						notPassAdapter.notifyDataSetChanged();
					}else {
						notPassCountView.setText("不合格人员(0人)");
					}
				}
			}
		});
	}

	private void setupHeadBar() {
		getHeadBar().setRightVisible(false);
		// If either name extra is missing, string concatenation shows the literal text "null" in
		// the title.
		getHeadBar().setTitleText(tenantName+"-"+papersName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_analyses_detail);
		currentUserId = AppContext.getInstance().getUser().Id;

		Intent intent = getIntent();
		tenantId = intent.getStringExtra("targetTenantId");
		userId = intent.getStringExtra("targetUserId");
		papersId = intent.getStringExtra("papersId");
		tenantName = intent.getStringExtra("tenantName");
		papersName = intent.getStringExtra("papersName");
		attachment = (ExamAttachment) intent.getSerializableExtra("attachment");

		// When present, the attachment replaces all five values read from the extras.
		if(attachment != null){
			tenantId = attachment.Id;
			papersId = attachment.SubId;
			userId = attachment.ThirdId;
			tenantName = attachment.Title;
			papersName = attachment.PaperName;
		}

		setupHeadBar();
		initViews();
	}

	class UserListAdapter extends CommonAdapter{

		/**
		 * Chooses between ranking icons and continued numbering in bindUserItem.
		 */
		private boolean ranked;

		public UserListAdapter(Context context, List<CommentUser> list, int layoutResId, boolean ranked) {
			super(context, list, layoutResId);
			this.ranked = ranked;
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindUserItem(holder, (CommentUser) item, position);
		}


		public void bindUserItem(ViewHolder holder, CommentUser item, int position) {
			LinearLayout ll_user = (LinearLayout) holder.getView(R.id.ll_user);
			TextView tv_time  = (TextView) holder.getView(R.id.tv_time);
			TextView tv_score = (TextView) holder.getView(R.id.tv_score);
			TextView tv_position = (TextView) holder.getView(R.id.tv_position);
			UserNameView tv_name = (UserNameView) holder.getView(R.id.tv_name);
			UserHeadView iv_head = (UserHeadView) holder.getView(R.id.iv_head);
			TextView tv_num = (TextView) holder.getView(R.id.tv_num);
			ImageView iv_num = (ImageView) holder.getView(R.id.iv_num);

			iv_head.bindUser(item.UserId, item.UserIco, item.UserName);
			tv_name.bindUser(item.UserId, item.UserName);

			// Shows "org-position", or whichever of the two is non-empty. When both are empty a
			// placeholder text is set but the view is hidden.
			if(TextUtils.isEmpty(item.OrgName)){
				if(TextUtils.isEmpty(item.PositionName)){
					tv_position.setText("未设置部门与岗位");
					tv_position.setVisibility(View.GONE);
				}else{
					tv_position.setVisibility(View.VISIBLE);
					tv_position.setText(item.PositionName);
				}
			}else{
				tv_position.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(item.PositionName)){
					tv_position.setText(item.OrgName);
				}else{
					tv_position.setText(item.OrgName + "-" + item.PositionName);
				}
			}


			// 当前用户所在行高亮
			boolean isMyComment = false;
			// Rows belonging to the logged-in user get a tinted background. Every other row is set
			// to white explicitly, so a reused row does not keep the tint.
			if(TextUtils.equals(item.UserId, currentUserId)){ isMyComment = true; }
			if(isMyComment){
				ll_user.setBackgroundColor(Color.parseColor("#fffbf7"));
			}else{
				ll_user.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			//排序列表前三名显示图标，其余显示序号
			if(ranked){
				// Positions 0 to 2 get medal images with empty text. Later rows show position+1,
				// so position 3 shows "4".
				if(position == 0 ){
					tv_num.setText("");
					iv_num.setImageResource(R.drawable.exma_num1);
				}else if(position == 1){
					tv_num.setText("");
					iv_num.setImageResource(R.drawable.exma_num2);
				}else if(position == 2){
					tv_num.setText("");
					iv_num.setImageResource(R.drawable.exma_num3);
				}else {
					// The transparent image clears any medal a reused row view may still show.
					iv_num.setImageResource(R.color.transparent);
					tv_num.setText(String.valueOf(position + 1));
					tv_num.setTextColor(Color.parseColor("#666666"));
				}
			}else{
				if(passUsers != null ){
					iv_num.setImageResource(R.color.transparent);
					// Numbering continues after the pass list. With 5 passed users, the first
					// failed row (position 0) shows "6".
					tv_num.setText(String.valueOf(passUsers.size() + position + 1));
					tv_num.setTextColor(Color.parseColor("#666666"));
				}else{
					iv_num.setImageResource(R.color.transparent);
					tv_num.setText(String.valueOf(position + 1));
					tv_num.setTextColor(Color.parseColor("#666666"));
				}
			}


			//////////////🔥评分🔥//////////////////
			if(TextUtils.equals("0", item.Score)){
				String text = "0" + "分";
				SpannableStringBuilder ssb = new SpannableStringBuilder(text);
				AbsoluteSizeSpan aSpan = new AbsoluteSizeSpan(24, true);
				ssb.setSpan(aSpan, 0,text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_score.setText(ssb);
			}else{
				String text = item.Score + "分";
				SpannableStringBuilder ssb = new SpannableStringBuilder(text);
				AbsoluteSizeSpan aSpan = new AbsoluteSizeSpan(24, true);
				ssb.setSpan(aSpan, 0,text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv_score.setText(ssb);
			}

			//////////////🔥用时🔥//////////////////
			if(TextUtils.isEmpty(item.UserTime)){
				tv_time.setText("0" + "分钟");
			}else{
				tv_time.setText(item.UserTime + "分钟");
			}

		}
	}

}

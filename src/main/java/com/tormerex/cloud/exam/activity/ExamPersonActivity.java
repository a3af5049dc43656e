/*
 * Shows the people taking an exam. The exam name comes from the intent and is set as a one-line,
 * ellipsized title, followed by a count line and a grid of avatars with names built from the
 * ExamUser list in the intent.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.ExamUser;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

public class ExamPersonActivity extends BaseActivity {
	private TextView descView;
	private GridView gridView;
	
	private String examName;
	private String countText;
	private List<ExamUser> executors;
	
	/**
	 * Keeps long exam names to a single line of at most 16 ems, ending in an ellipsis.
	 */
	private void setTitle() {
		TextView titleView = getHeadBar().getTitleView();
		titleView.setSingleLine();
		titleView.setMaxEms(16);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText(examName);
	}
	
	private void showUsers(List<ExamUser> users) {
		// A null or empty list leaves the grid without any adapter.
		if(users != null && !users.isEmpty()){
			gridView.setAdapter(new CommonAdapter<ExamUser>(this, users, R.layout.exam_item_exam_person) {
				public void fillItem(ViewHolder holder, ExamUser v, int position) {
					UserHeadView headView = (UserHeadView) holder.getView(R.id.iv_head);
					TextView nameView = (TextView) holder.getView(R.id.tv_name);
					nameView.setText(v.userName);
					headView.setUser(v.userId, v.userIco, v.userName, true);;
				}

				@Override
				public void bindData(ViewHolder holder, ExamUser v, int position) {
					fillItem(holder, v, position);
				}
			});
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		descView = (TextView) findViewById(R.id.tv_executorDescription);
		gridView = (GridView) findViewById(R.id.listview);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras only set fields here, so it is fine to read them before super.onCreate; the
		// views are touched only after setContentView. A missing list counts as 0 people.
		Intent intent = getIntent();
    	if(intent != null){
    		examName = intent.getStringExtra("examName");
    		// The extra must have been stored as an ArrayList, or this cast throws a
    		// ClassCastException.
    		executors = (ArrayList<ExamUser>) intent.getSerializableExtra("executorIds");
    		countText = String.format("共%d多少人参加本次考试", executors==null?0:executors.size());
    	}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_person);
		setTitle();
		initViews();
		descView.setText(countText);
		showUsers(executors);
	}
}

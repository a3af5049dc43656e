/*
 * Shows a grid of the users passed in the "users" intent extra, under the title passed in the
 * "title" extra, and tapping a user opens that user's profile. It reuses the attentions layout
 * with its hint view hidden, and a missing users extra yields an empty grid.
 */
package com.tormerex.cloud.worklog.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.WorklogUser;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.worklog.R;

import com.tormerex.cloud.utils.ProfileNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的worklog 用户列表
 * 
 */
public class WorklogUsersActivity extends BaseActivity {

	private List<WorklogUser> users;
	private GridView gridView;
	private CommonAdapter<WorklogUser> userAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_activity_worklog_attentions_layout);

		users = (ArrayList<WorklogUser>) getIntent().getSerializableExtra("users");
		if (users == null) users = new ArrayList<WorklogUser>();

		findViewById(R.id.hintView).setVisibility(View.GONE);
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setTitleText(getIntent().getStringExtra("title"));
		gridView = (GridView) findViewById(R.id.gridView);
		// The adapter binds each user's head image and name, and it is built on the same users
		// list the activity holds.
		userAdapter = new CommonAdapter(mContext, users, R.layout.worklog_item_worklog_attentions_layout) {

			@Override
			public void bindData(ViewHolder holder, Object data, int position) {
				bindUser(holder, (WorklogUser) data, position);
			}

			public void bindUser(ViewHolder holder, WorklogUser user, int position) {
				TextView textView = (TextView) holder.getView(R.id.nameView);
				UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
				headView.setUser(user.UserId, user.HeadPortraitAddr, user.UserName);
				textView.setText(user.UserName);
			}
		};
		gridView.setAdapter(userAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The position is resolved through the adapter, and a null entry is ignored rather
			// than opened.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WorklogUser user = (WorklogUser) userAdapter.getItem(position);
				if (user != null) {
					ProfileNavigator.openProfile(mContext, user.UserId);
				}
			}
		});
	}
}

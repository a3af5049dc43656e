/*
 * Shows the members of a work task in a grid. Depending on the launch extras, a tap opens a
 * profile, returns one user, or toggles a check in a multi-select list. The candidate list is
 * built once in onCreate, either from the task's responsible users, optionally merged with those
 * of its subtasks, or from its copy recipients. The current user may be removed from it. In
 * multi-select mode the confirm button returns the checked users.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;

public class WorklogTaskMemberActivity extends BaseActivity {
	
	private BaseListAdapter<WorklogTaskUser> memberAdapter;

	/**
	 * Adapter data, filled once in onCreate.
	 */
	private ArrayList<WorklogTaskUser> candidateUsers;
	/**
	 * The checked users; they change only in multi-select mode.
	 */
	private ArrayList<WorklogTaskUser> selectedUsers;
	private GridView assistGridView;
	private EmptyView emptyView;
	
	private WorklogTaskUser selectedUser;
	private WorklogTask task;
	
	/** boolean, 是否同时显示子任务的责任人 */
	private boolean showSubUser;
	/** boolean, 是否隐藏当前用户 */
	private boolean hideMe;
	/** int, 选择模式，0-查看头像，1-单选（点击选中并返回结果），2-多选（可勾选） */
	private int chooseMode;
	/** int, 成员类型，0和1列出责任人，2列出抄送人 */
	private int type;
	
	public WorklogTaskMemberActivity() {
		candidateUsers = new ArrayList<WorklogTaskUser>();
		selectedUsers = new ArrayList<WorklogTaskUser>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity_instruction_assist_layout);

		// The task extra is read for types 0, 1 and 2; those branches use it without a null check.
		type = getIntent().getIntExtra("type", 0);
		hideMe = getIntent().getBooleanExtra("hideMe", false);
		showSubUser = getIntent().getBooleanExtra("showSubUser", false);
		chooseMode = getIntent().getIntExtra("chooseMode", 0);
		task = (WorklogTask)getIntent().getSerializableExtra("task");

		getHeadBar().setTitleText(chooseMode > 0 ? "选择" : type != 2 ? "责任人" : "抄送人");
		getHeadBar().applyCustomTheme(getCustomTheme());
		if (chooseMode == 2) {
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightText("确定");
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty selection is refused with a toast; otherwise the list is returned
					// under "users".
					if (selectedUsers.size() == 0) {
						ToastUtil.show("未选择");
					} else {
						Intent intent = new Intent();
						intent.putExtra("users", selectedUsers);
						setResult(RESULT_OK, intent);
						destroyCurrentActivity();
					}
				}
			});
		}
		
		assistGridView = (GridView) findViewById(R.id.gv_assist);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		switch (type) {
		case 0:
		case 1:
			if (task.DutyList != null) candidateUsers.addAll(task.DutyList);
			// removeAll and then addAll drop earlier equal entries, so a shared user appears once.
			// For example, a parent [A, B] and a subtask [B, C] become [A], then [A, B, C]. This
			// relies on WorklogTaskUser equality.
			if (showSubUser && task.Sub != null) {
				for (WorklogTask sub : task.Sub) {
					if (sub.DutyList != null) {
						candidateUsers.removeAll(sub.DutyList);
						candidateUsers.addAll(sub.DutyList);
					}
				}
			}
			break;
		case 2:
			if (task.CopyList != null) {
				candidateUsers.addAll(task.CopyList);
			}
			break;
		}
		// Removes entries whose Id matches the logged-in user. Iterator.remove allows removal
		// during the loop without a concurrent-modification error.
		if (hideMe) {
			Iterator<WorklogTaskUser> iterator = candidateUsers.iterator();
			while (iterator.hasNext()) {
				WorklogTaskUser user = iterator.next();
				if (TextUtils.equals(App.getInstance().getLoginInfo().Id, user.Id)) {
					iterator.remove();
				}
			}
		}
		memberAdapter = new BaseListAdapter(mContext, candidateUsers, R.layout.worklog_item_task_member_layout) {
			public void bindItem(ViewHolder holder, WorklogTaskUser t, int position) {
				TextView nameView = (TextView) holder.findView(R.id.nameView);
				UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
				CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
				
				headView.bindUser(t.Id, t.HeadIcon, t.Name);
				nameView.setText(t.Name);
				// In the choose modes the avatar is not clickable, so the grid's item click
				// handles the tap.
				if (chooseMode != 0) {
					// 选择责任人，若用户点击头像，不显示详情
					headView.setOnClickListener(null);
					headView.setClickable(false);
				}
				checkView.setVisibility(chooseMode == 2 ? View.VISIBLE : View.GONE);
				// The checked state is re-read from selectedUsers on each bind because item views
				// are recycled.
				checkView.setChecked(selectedUsers.contains(t));
				// 这些供更换选中状态提供数据的CheckBox，不可点击
				checkView.setClickable(false);
			}
			
			@Override
			public void bindData(ViewHolder holder, Object t, int position) {
				bindItem(holder, (WorklogTaskUser)t, position);
			}
		};
		assistGridView.setAdapter(memberAdapter);
		assistGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Mode 1 returns the tapped user at once, mode 2 toggles it in selectedUsers and
				// redraws the grid, and any other mode opens the user's profile.
				selectedUser = memberAdapter.getItem(position);
				if (selectedUser == null) return;
				if (chooseMode == 1) {
					Intent intent = new Intent();
					intent.putExtra("user", selectedUser);
					setResult(RESULT_OK, intent);
					destroyCurrentActivity();
				} else if (chooseMode == 2) {
					if (selectedUsers.contains(selectedUser)) {
						selectedUsers.remove(selectedUser);
					} else {
						selectedUsers.add(selectedUser);
					}
					memberAdapter.notifyDataSetChanged();
				} else {
					UserProfileLauncher.openUserInfo(mContext, selectedUser.Id);
				}
			}
		});
		assistGridView.setVisibility(View.VISIBLE);
	}
}

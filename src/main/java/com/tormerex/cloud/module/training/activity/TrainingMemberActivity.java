/*
 * Shows and edits the apprentice list of one training task, named by the "taskId" extra.
 * loadMembers fetches the list, copies it into originalUsers and members, and members backs the
 * grid adapter. When canAdd is true, a null entry is appended to members as the "add" cell.
 * Tapping that cell opens a user chooser with request code 390, whose result rebuilds members in
 * onActivityResult; with canChange, tapping a member removes them. The header's confirm button
 * calls saveMembers, which posts the non-null ids and closes with RESULT_OK on success.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑学员
 */
public class TrainingMemberActivity extends BaseActivity {

	private GridView gridView;
	private TextView tipView;
	private EmptyView emptyView;

	private BaseListAdapter<SUser> adapter;
	/**
	 * The same list instance is handed to the adapter, so changes show after notifyDataSetChanged;
	 * when adding is allowed it ends with a null entry for the add cell.
	 */
	private ArrayList<SUser> members = new ArrayList<SUser>();

	private String taskId;
	/**
	 * Read from the intent in onCreate; it defaults to true, while canChange defaults to false.
	 */
	private boolean canAdd;
	private boolean canChange;
	/**
	 * Snapshot of the server's list, used to tell the existing members from the users picked in
	 * the chooser.
	 */
	private ArrayList<SUser> originalUsers = new ArrayList<SUser>(); //原始用户

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

	/**
	 * 查询人员列表
	 */
	private void loadMembers() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", taskId);
		HttpUtil.request(mContext, "TrainingTask/GetApprenticeListForTaskId", params, new ListResponseHandler<SUser>(SUser.class) {

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors get a retry action that reruns loadMembers; other errors show
				// the server error. In both cases the grid is hidden.
				if (error.isRetryable())
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadMembers();
						}
					});
				else
					emptyView.showServerError();
				emptyView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(List<SUser> t) {
				originalUsers.clear();
				originalUsers.addAll(t);
				members.clear();
				members.addAll(t);
				// The null entry marks the add cell; bindItem and saveMembers treat null as the
				// placeholder, not as a user.
				if (canAdd)
					members.add(null);
				adapter.notifyDataSetChanged();

				// Overrides the visible state set in onCreate once data has arrived.
				getHeadBar().setRightVisible(canAdd);

				// With canAdd, members holds at least the placeholder, so the grid shows even with
				// no apprentices; the empty state appears only when canAdd is false and the list
				// is empty.
				if (canAdd || members.size() > 0) {
					emptyView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					tipView.setVisibility(canChange ? View.VISIBLE : View.GONE);
				} else {
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					tipView.setVisibility(View.GONE);
				}
			}

		});
	}

	private void saveMembers() {
		ArrayList<String> userIds = new ArrayList<String>();
		// The placeholder is skipped; for example, [A, B, null] sends a JSON array of A's and B's
		// ids.
		for (SUser u : members) {
			if (u != null)
				userIds.add(u.Id);
		}
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", taskId);
		params.put("users", JsonUtils.toJson(userIds));
		HttpUtil.request(mContext, "TrainingTask/UpdateApprentice", params, new HttpResultHandler() {

			@Override
			public void onSuccess(String result) {
				ToastUtil.show("保存成功");
				setResult(RESULT_OK);
				destroyCurrentActivity();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 390 is the request code used when the add cell opens the chooser.
		if (resultCode == RESULT_OK && requestCode == 390) {
			@SuppressWarnings("unchecked")
			List<SUser> list = (List<SUser>) data.getSerializableExtra("selectUsers");
			// The list is rebuilt as the originalUsers still in it plus the chooser's selection,
			// with the add placeholder restored at the end.
			members.retainAll(originalUsers);
			if (list != null && list.size() > 0)
				members.addAll(list);
			// Appended without checking canAdd; this result only comes from the add cell, which
			// exists only when canAdd is true.
			members.add(null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_activity_member_layout);
		getHeadBar().applyCustomTheme(CustomTheme.BLUE);
		getHeadBar().setTitleText("学员");
		taskId = getIntent().getStringExtra("taskId");
		canAdd = getIntent().getBooleanExtra("canAdd", true);
		canChange = getIntent().getBooleanExtra("canChange", false);
		gridView = (GridView) findViewById(R.id.gv_copy);
		tipView = (TextView) findViewById(R.id.tv_tip);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		// Raw BaseListAdapter; bindData casts each entry to SUser before binding.
		adapter = new BaseListAdapter(mContext, members, R.layout.item_simple_user) {

			public void bindItem(ViewHolder holder, final SUser item, int position) {
				UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
				holder.findView(R.id.def_view).setVisibility(View.GONE);
				if (canAdd) {
					View.OnClickListener clickListener = null;
					// The last position, or any null entry, is drawn as the add cell; every other
					// position shows a member.
					if (position < members.size() - 1 && item != null) {
						headView.setUser(item.Id, item.Head, item.Name);
						holder.setText2(R.id.tv_name, item.Name);
						// With canChange, a tap removes the user from members only, not from
						// originalUsers, so the next saveMembers omits them.
						if (canChange) {
							clickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									members.remove(item);
									notifyDataSetChanged();
								}
							};
						} else {
							clickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UserProfileLauncher.openUserInfo(TrainingMemberActivity.this, item.Id);
								}
							};
						}
					} else {
						headView.reset();
						headView.setImageResource(R.drawable.add_touxiang);
						holder.setText2(R.id.tv_name, "添加");
						clickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<String> originalIds = new ArrayList<String>(); //原始用户id
								ArrayList<String> appendIds = new ArrayList<String>(); //添加的用户id
								// Splits the current members into ids from the server list and
								// newly picked ids. Newly picked users are written to the local
								// user database if absent, then both id lists go to the chooser.
								for (SUser u : members) {
									if (u != null) {
										if (originalUsers.contains(u)) {
											originalIds.add(u.Id);
										} else {
											appendIds.add(u.Id);
											UserDBHelper.getInstance().addUserIfAbsent(u.Id, u.Name, u.Head);
										}
									}
								}
								Intent intent = ContactsIntents.createRangeUserChooseIntent(mContext, "选择学员", true, false, false, originalIds, appendIds, 0, 50);
								intent.putExtra("showRightSubmit", false);
								jumpToActivityForResult(intent, CustomTheme.BLUE, 390);
							}
						};
					}
					headView.setOnClickListener(clickListener);
				} else {
					// Without canAdd, no click listener is set and null entries are left unbound.
					if (item != null) {
						headView.setUser(item.Id, item.Head, item.Name);
						holder.setText2(R.id.tv_name, item.Name);
					}
				}
			}

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				bindItem(holder, (SUser) item, position);
			}

		};
		gridView.setAdapter(adapter);
		// The adapter is attached before loading, so the success callback's notifyDataSetChanged
		// refreshes the grid.
		loadMembers();

		getHeadBar().setRightText("确定");
		// Shown at once; after a successful load it becomes visible only when canAdd is true.
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMembers();
			}
		});
	}

}

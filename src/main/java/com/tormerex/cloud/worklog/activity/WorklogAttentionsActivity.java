/*
 * Shows a grid of people whose work logs are followed, in one of two modes picked by the "type"
 * intent extra. With type -1 it loads the follow list from the server and lets the user remove
 * people by tapping them or add people through the contacts picker (request 101); the confirm
 * button then saves the whole list and returns it as the result. With any other type it loads
 * per-date statistics for followed people, and tapping one offers their profile or their work log.
 * The adapter reads the shared users list, so each load, removal or addition changes that list in
 * place and then notifies the adapter.
 */
package com.tormerex.cloud.worklog.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.WorklogAttentionUser;
import com.tormerex.cloud.bean.WorklogDateStatistics;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.ProfileNavigator;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.worklog.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WorklogAttentionsActivity extends BaseActivity {
	
	/**
	 * The adapter holds this same list object, so later code clears and refills it rather than
	 * assigning a new list.
	 */
	private ArrayList<WorklogAttentionUser> users;
	/**
	 * Set when a person is added or removed in edit mode, so that a back press asks before
	 * leaving.
	 */
	private boolean hasPendingChanges;
	private GridView gridView;
	private TextView hintView;
	private CommonAdapter<WorklogAttentionUser> adapter;
	/**
	 * Kept in a field because the dialog's click callback runs after the tap and reads the tapped
	 * person from here.
	 */
	private WorklogAttentionUser selectedUser;
	/**
	 * Any value other than -1 is sent to the server as TotalType in loadAttentionTotal.
	 */
	private int type;//-1表示修改关注人员
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_activity_worklog_attentions_layout);
		// A missing extra yields -1, which opens edit mode.
		type = getIntent().getIntExtra("type", -1);
		
		// The caller may pass a starting list; null is replaced with an empty list so the adapter
		// and loops never meet null.
		users = (ArrayList<WorklogAttentionUser>)getIntent().getSerializableExtra("users");
		if (users == null) {
			users = new ArrayList<>();
		}
		
		getHeadBar().applyThemeColor(CustomTheme.GREEN);
		getHeadBar().setTitleText(type == -1 ? "修改关注人员" : getIntent().getStringExtra("title"));
		hintView = (TextView) findViewById(R.id.hintView);
		hintView.setVisibility(type == -1 ? View.VISIBLE : View.GONE);
		gridView = (GridView) findViewById(R.id.gridView);
		if (type == -1) {
			// The confirm button stays hidden until a removal or an addition shows it.
			getHeadBar().setRightVisible(false);
			getHeadBar().setRightText("确定");
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids are taken in grid order and the full list is sent, not just the changes.
					List<String> userIds = new ArrayList<>();
					for (WorklogAttentionUser user : users) {
						userIds.add(user.UserId);
					}
					saveAttentions(userIds);
				}
			});
		}
		
		// in edit mode the last cell is the "add" button
		adapter = new CommonAdapter(mContext, users, R.layout.worklog_item_worklog_attentions_layout) {
			
			@Override
			public void bindData(ViewHolder vh, Object obj, int position) {
				bindItem(vh, (WorklogAttentionUser)obj, position);
			}
			
			public WorklogAttentionUser getUser(int position) {
				// In edit mode the last position is the add cell and yields null; with 3 people
				// getCount is 4, so position 3 gives null and positions 0 to 2 give people.
				return type == -1 && position >= getCount() - 1 ? null : (WorklogAttentionUser)super.getItem(position);
			}
			
			public int getCount() {
				int count = super.getCount();
				if (type == -1) count++;
				return count;
			}
			public Object getItem(int position) {
				// Routing getItem through getUser gives the item click handler null for the add
				// cell, which it then ignores.
				return getUser(position);
			}
			
			public void bindItem(ViewHolder holder, WorklogAttentionUser user, int position) {
				TextView nameView = (TextView) holder.getView(R.id.nameView);
				UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
				// The add cell works through a click listener on the head view, not through the
				// grid's item click.
				if (type == -1 && position >= getCount() - 1) {
					headView.reset();
					headView.setImageResource(R.drawable.add_touxiang);
					headView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ContactsActivity.class);
							// People already in the grid are passed as hideIds along with choose
							// mode; the picked people come back in onActivityResult under request
							// 101.
							ArrayList<String> hideIds = new ArrayList<>();
							if (users != null) {
								for (WorklogAttentionUser user : users) {
									hideIds.add(user.UserId);
								}
							}
							intent.putExtra("hideIds", hideIds);
							intent.putExtra("choose", true);
							intent.putExtra("title", "添加关注人员");
							jumpToActivityForResult(intent, getCustomTheme(), 101);
						}
					});
					nameView.setText("添加");
				} else {
					headView.bindUser(user.UserId, user.HeadPortraitAddr, user.UserName);
					nameView.setText(user.UserName);
					// The listener is cleared so that a cell view that earlier showed the add
					// button does not keep opening the picker.
					headView.setOnClickListener(null);
				}
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add cell gives null here and is skipped.
				selectedUser = (WorklogAttentionUser)adapter.getItem(position);
				if (selectedUser != null) {
					if (type == -1) {
						// A removal only changes the local list; nothing reaches the server until
						// confirm is pressed.
						users.remove(selectedUser);
						adapter.notifyDataSetChanged();
						getHeadBar().setRightVisible(true);
						hasPendingChanges = true;
					} else {
				        // In the first dialog item, index 0 opens the profile; any other index
				        // opens that person's work log.
				        DialogUtil.createDialogBuilder(mContext)
				                .setItems(new String[]{"查看资料", "查看TA的日志"}, new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                        if (which == 0) {
											ProfileNavigator.openProfile(mContext, selectedUser.UserId);
				                        } else {
											Intent intent = new Intent(mContext, WorklogActivity.class);
											intent.putExtra("userId", selectedUser.UserId);
											intent.putExtra("userName", selectedUser.UserName);
											jumpToActivity(intent);
				                        }
				                    }
				                })
				                .show();
					}
				}
			}
		});
		// Edit mode replaces any passed-in list with the server's follow list; other modes load
		// the statistics for the given date.
		if (type == -1) {
			loadAttentions();
		} else {
			loadAttentionTotal();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 101 with RESULT_OK is handled; each picked SimpleUser is copied field by
		// field into a WorklogAttentionUser.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			ArrayList<SimpleUser> users = (ArrayList<SimpleUser>)data.getSerializableExtra("selectUsers");
			if (users.size() > 0) {
				// Picked people are appended with no duplicate check in this method.
				for (SimpleUser u : users) {
					WorklogAttentionUser user = new WorklogAttentionUser();
					user.HeadPortraitAddr = u.HeadImgAddress;
					user.UserId = u.Id;
					user.UserName = u.UserName;
					this.users.add(user);
					adapter.notifyDataSetChanged();
					hasPendingChanges = true;
					getHeadBar().setRightVisible(true);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Choosing yes finishes without saving the changes.
		if (hasPendingChanges) {
			DialogUtil.createDialogBuilder(mContext)
					.setMessage("你已经修改了关注人员，是否仍旧要退出当前界面？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("否", null)
					.show();
		} else {
			super.onBackPressed();
		}
	}
	
	private void loadAttentions() {
		RequestParams params = new RequestParams(AppContext.defaultParams);
		HttpHelper.request(mContext, "mWorkLog/GetAttention", params, new ListResponseHandler<WorklogAttentionUser>(WorklogAttentionUser.class) {
			@Override
			public void onListResult(List<WorklogAttentionUser> data) {
				// The list is refilled in place so that the adapter's reference stays valid.
				users.clear();
				users.addAll(data);
				adapter.notifyDataSetChanged();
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
	
	private void saveAttentions(List<String> userIds) {
		RequestParams params = new RequestParams(AppContext.defaultParams);
		// All ids go as one JSON string in a single form parameter.
		params.put("AttentionUserIdList", JsonUtil.toJson(userIds));
		HttpHelper.request(mContext, "mWorkLog/SetAttention", params, new RequestCallback2() {
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				// The updated list is returned under "users" with RESULT_OK before the activity
				// closes.
				Intent data = new Intent();
				data.putExtra("users", users);
				setResult(RESULT_OK, data);
				destroyCurrentActivity();
			}
		});
	}
	
	private void loadAttentionTotal() {
		RequestParams params = new RequestParams(AppContext.defaultParams);
		params.put("Date", getIntent().getStringExtra("date"));
		// The type is sent as text; for example, type 2 becomes "2".
		params.put("TotalType", type + "");
		HttpHelper.request(mContext, "mWorkLog/GetAttentionTotalByDate", params, new JsonCallback<WorklogDateStatistics>(WorklogDateStatistics.class) {
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			public void onResult(WorklogDateStatistics t) {
				users.clear();
				// The statistics' UserList replaces the grid contents, and the grid shows no add
				// cell because type is not -1 here.
				users.addAll(t.UserList);
				adapter.notifyDataSetChanged();
			}
			
		});
	}
}

/*
 * Shows a grid of inspection people and, when canAdd is true, lets the user remove them or pick
 * more. onCreate copies the selected users into displayUsers and, in edit mode, appends a null
 * entry that the adapter draws as the add button. Removing a user deletes the same index from
 * selectedUsers and displayUsers; the add button opens the multi-user chooser with request code
 * 390, and onActivityResult rebuilds both lists from its result. The right header button returns
 * selectedUsers with RESULT_OK.
 */
package com.tormerex.cloud.module.inspection.activity;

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
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.inspection.UserHead;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:巡检人员显示编辑页面
 */
public class ModifyInspectionPersonActivity extends BaseActivity {
	private TextView tipView;
	/**
	 * Only these users' ids reach the chooser, as its hidden-user list.
	 */
	private ArrayList<UserHead> hideUsers = new ArrayList<UserHead>();
	private ArrayList<UserHead> selectedUsers = new ArrayList<UserHead>();
	/**
	 * Holds selectedUsers in the same order plus a trailing null add slot when canAdd is true, so
	 * any index below the last one names the same user in both lists.
	 */
	private List<UserHead> displayUsers = new ArrayList<UserHead>();
	private GridView gridView;
	private BaseListAdapter<UserHead> adapter;
	private String modifyTitle;
	private String selectTitle;
	private boolean canAdd;
	private String qscCode;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_modify_inspection_person);
		Intent intent = getIntent();
		qscCode = intent.getStringExtra("qsc");
		modifyTitle = intent.getStringExtra("modifyTitle");
		hideUsers = intent.getParcelableArrayListExtra("hideUsers");
		selectedUsers = intent.getParcelableArrayListExtra("selectUsers");
		selectTitle = intent.getStringExtra("selectTitle");
		canAdd = intent.getBooleanExtra("canAdd", true);
		displayUsers.addAll(selectedUsers);
		if (canAdd) {
			displayUsers.add(null);
		}
		initViews();
	}

	private void initViews() {
		getHeadBar().setTitleText(modifyTitle);
		getHeadBar().applyCustomTheme(getCustomTheme());
		tipView = (TextView) findViewById(R.id.tv_tip);
		if (canAdd) {
			getHeadBar().setRightText("确定");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("selectUsers", selectedUsers);
					setResult(RESULT_OK, intent);
					destroyCurrentActivity();
				}
			});
			tipView.setVisibility(View.VISIBLE);
		} else {
			tipView.setVisibility(View.GONE);
		}
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new BaseListAdapter(this, displayUsers, R.layout.item_simple_user) {
			public void bindUserItem(ViewHolder holder, UserHead item, final int position) {
				UserHeadView iv_head = (UserHeadView) holder.findView(R.id.iv_head);
				if (canAdd) {
					View.OnClickListener clickListener = null;
					// In edit mode the last index is the add slot: with three selected users
					// displayUsers has four entries, positions 0 to 2 are users and 3 is the add
					// button.
					if (position < displayUsers.size() - 1) {
						if (item == null) {
							return;
						}
						iv_head.bindUser(item.UserId, item.HeadAddr, item.UserName);
						iv_head.setOnClickListener(null);
						holder.setText2(R.id.tv_name, item.UserName);
						clickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removing at the same index from both lists keeps them aligned;
								// the add slot shifts down by one and stays last.
								selectedUsers.remove(position);
								displayUsers.remove(position);
								adapter.notifyDataSetChanged();
							}
						};
						
					} else {
						iv_head.reset();
						iv_head.setImageResource(R.drawable.add_touxiang);
						holder.setText2(R.id.tv_name, "添加");
						clickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the hidden users' ids and the currently selected ids to
								// the chooser intent; the chooser theme is forced to purple when
								// qscCode is "1".
								ArrayList<String> tmpHideUserId = new ArrayList<String>();
								ArrayList<String> tmpSelectUserId = new ArrayList<String>();
								for (UserHead userHead : hideUsers) {
									tmpHideUserId.add(userHead.UserId);
								}
								for (UserHead userHead : selectedUsers) {
									tmpSelectUserId.add(userHead.UserId);
								}

								Intent intent = ContactsIntents.createMultiUserChooseIntent(mContext, null, false, false, false, tmpHideUserId, tmpSelectUserId);
								intent.putExtra("showRightSubmit", false);
								jumpToActivityForResult(intent, TextUtils.equals(qscCode, "1")?CustomTheme.PURPLE:getCustomTheme(), 390);
							}
						};
					}
					iv_head.setOnClickListener(clickListener);
				} else {
					// Read-only mode has no null slot, so every item here is a real user.
					iv_head.bindUserHead(item.UserId, item.HeadAddr, item.UserName, true);
					holder.setText2(R.id.tv_name, item.UserName);
				}
			}

			@Override
			public void bindData(ViewHolder holder, Object data, int position) {
				bindUserItem(holder, (UserHead) data, position);
			}
		};
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (canAdd) {
					// Same split as the head view's listener: a user cell removes that user and
					// the last cell opens the chooser, here always with the activity's own theme.
					if (position < displayUsers.size() - 1) {
						selectedUsers.remove(position);
						displayUsers.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						ArrayList<String> tmpHideUserId = new ArrayList<String>();
						ArrayList<String> tmpSelectUserId = new ArrayList<String>();
						for (UserHead userHead : hideUsers) {
							tmpHideUserId.add(userHead.UserId);
						}
						for (UserHead userHead : selectedUsers) {
							tmpSelectUserId.add(userHead.UserId);
						}

						Intent intent = ContactsIntents.createMultiUserChooseIntent(mContext, null, false, false, false, tmpHideUserId, tmpSelectUserId);
						intent.putExtra("showRightSubmit", false);
						jumpToActivityForResult(intent, getCustomTheme(), 390);
					}
				} else {
					// Without canAdd, tapping a cell opens that user's profile.
					UserProfileLauncher.openUserInfo(mContext, displayUsers.get(position).UserId);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 390) {
				// The chooser's result replaces the selection entirely, each SUser becoming one
				// UserHead shared by both lists, and the null add slot is appended again; only the
				// add slot starts request 390, so canAdd is true here.
				displayUsers.clear();
				selectedUsers.clear();
				// Expects the result intent to carry selectUsers as a serializable list of SUser.
				List<SUser> selectUsers = (List<SUser>) data.getSerializableExtra("selectUsers");
				for (SUser sUser : selectUsers) {
					UserHead userHead = new UserHead();
					userHead.UserId = sUser.Id;
					userHead.UserName = sUser.Name;
					userHead.HeadAddr = sUser.Head;
					displayUsers.add(userHead);
					selectedUsers.add(userHead);
				}
				displayUsers.add(null);
				adapter.notifyDataSetChanged();
			}
		}
	}

}

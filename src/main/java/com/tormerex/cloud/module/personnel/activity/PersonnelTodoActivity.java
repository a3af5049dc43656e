/*
 * Shows a paged, pull-to-refresh list of pending personnel changes (pending entry, regularization
 * or departure) from "Personnel/getPersonnelChangeList", filtered by whichever of four radio
 * buttons is checked. The anonymous ListPage built in createListHelper supplies the layout config,
 * binds each row and builds the request, reading checkedRadio each time parameters are built. Row
 * buttons store the tapped item in currentTodo, then either delete it through deleteRelationship
 * or open a follow-up screen with request code 100, 101 or 102. onActivityResult reloads the list
 * after a successful follow-up, and for 101 offers to open the employee's profile. onCreate labels
 * the tabs with counts from the "data" extra and uses the "type" extra to pick the starting tab.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.personnel.ManageResult;
import com.tormerex.cloud.bean.personnel.Todo;
import com.tormerex.cloud.bean.personnel.UserBaseInfo;
import com.tormerex.cloud.module.personnel.PersonnelModule;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.PagedRequest;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonnelTodoActivity extends RefreshListActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Relation-type codes for the current filter, sent as the JSON "type" parameter; the list is
	 * reused and rebuilt on every request.
	 */
	private List<String> typeFilters = new ArrayList<>();
	/**
	 * checkedRadio holds the single active filter; onCheckedChanged unchecks the previous button
	 * itself when another one is checked.
	 */
	private RadioButton allRadio, entryRadio, regularRadio, leaveRadio, checkedRadio;
	/**
	 * Item whose row button was tapped last; onActivityResult reads it for request codes 101 and
	 * 300.
	 */
	private Todo currentTodo;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE2;
	}
	
	@Override
	protected RefreshProxy createRefreshProxy() {
		return createListHelper();
	}

	protected ListPage<Todo> createListHelper() {
		return new ListPage<Todo>(this) {
			@Override
			protected RefreshConfig initRefreshConfig() {
				return createRefreshListConfig();
			}

			protected RefreshListConfig createRefreshListConfig() {
				return new RefreshListConfig(RefreshMode.BOTH, null, Todo.class, R.layout.personnel_activity_todo_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
			}
			
			@Override
			public void onTotalCountUpdate(int totalCount) {
				super.onTotalCountUpdate(totalCount);
			}

			@Override
			protected ViewTypeProvider<Todo> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<Todo>(R.layout.personnel_item_todo_layout);
			}

			@Override
			protected void bindItemData(ViewHolder holder, Todo todo, final int pos) {
				bindItem(holder, todo, pos);
			}

			// RelationType 0 means pending entry, 3 pending regularization and 5 pending
			// departure, matching the codes sent in the "type" filter.
			protected void bindItem(final ViewHolder holder, final Todo todo, int pos) {
				UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
				TextView nameView = (TextView) holder.findView(R.id.nameView);
				TextView orgView = (TextView) holder.findView(R.id.orgView);
				TextView positionView = (TextView) holder.findView(R.id.positionView);
				TextView dateView = (TextView) holder.findView(R.id.dateView);
				TextView errorView = (TextView) holder.findView(R.id.errorView);
				TextView button1 = (TextView) holder.findView(R.id.button1);
				TextView button2 = (TextView) holder.findView(R.id.button2);
				View buttonLayout = holder.findView(R.id.buttonLayout);
				View lineView = holder.findView(R.id.lineView);
				headView.bindUser(todo.UserId, todo.PhotoAddress, todo.Name);
				String org = StringHelper.joinPath(todo.TenantName, todo.OrgName);
				orgView.setText(TextUtils.isEmpty(org) ? "未分配部门" : org);
				positionView.setText(TextUtils.isEmpty(todo.Position) ? "未分配岗位" : todo.Position);
				errorView.setText(todo.AbnormalInfo);
				// Reformats the "yyyy-MM-dd HH:mm:ss" effective date as month and day only.
				dateView.setText(DateUtil.convertDateFormat(todo.TakeEffectDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日"));

				// Rows are recycled, so visibility and clickability are reset before each branch;
				// otherwise a row that last showed a type 3 or 5 item would keep button1 hidden.
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				headView.setClickable(true);

				// Pending entry shows both buttons (delete employee, confirm arrival) only when
				// the ConfirmPosition setting is on, and the avatar is made non-clickable.
				if (todo.RelationType == 0) {
					nameView.setText(todo.Name + "待入职");
					button1.setText("删除员工");
					button2.setText("确认到岗");
					buttonLayout.setVisibility(PersonnelModule.personnelConfig.ConfirmPosition ? View.VISIBLE : View.GONE);
					lineView.setVisibility(PersonnelModule.personnelConfig.ConfirmPosition? View.VISIBLE : View.GONE);
					headView.setClickable(false);
				} else if (todo.RelationType == 3) {
					nameView.setText(todo.Name + "待转正");
					button1.setVisibility(View.GONE);
					button2.setText("安排转正");
					buttonLayout.setVisibility(PersonnelModule.personnelConfig.RegularPermission ? View.VISIBLE : View.GONE);
					lineView.setVisibility(PersonnelModule.personnelConfig.RegularPermission ? View.VISIBLE : View.GONE);
				} else if (todo.RelationType == 5) {
					nameView.setText(todo.Name + "待离职");
					button1.setVisibility(View.GONE);
					button2.setText("确认离职");
					buttonLayout.setVisibility(PersonnelModule.personnelConfig.LeavePermission ? View.VISIBLE : View.GONE);
					lineView.setVisibility(PersonnelModule.personnelConfig.LeavePermission ? View.VISIBLE : View.GONE);
				}
				
				// button1 acts only for type 0 and asks for confirmation before deleting the
				// employee.
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentTodo = todo;
						if (todo.RelationType == 0) {
							DialogBuilderFactory.createBuilder(mContext).setMessage("确认删除该员工？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteRelationship(todo);
								}
							}).setNegativeButton("取消", null).show();
						}
					}
				});
				// Each type opens its own follow-up screen; the request codes 100, 101 and 102 are
				// matched again in onActivityResult.
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentTodo = todo;
						if (todo.RelationType == 0) {
							Intent intent = new Intent(mContext, PersonnelDoEntryActivity.class);
							intent.putExtra("data", todo);
							jumpToActivityForResult(intent, 100);
						} else if (todo.RelationType == 3) {
							Intent intent = new Intent(mContext, PersonnelDoPositiveActivity.class);
							intent.putExtra("id", todo.Id);
							intent.putExtra("userName", todo.Name);
							intent.putExtra("entryTime", todo.EntryTime);
							jumpToActivityForResult(intent, 101);
						} else if (todo.RelationType == 5) {
							Intent intent = new Intent(mContext, PersonnelDoLeaveActivity.class);
							intent.putExtra("todo", todo);
							jumpToActivityForResult(intent, 102);
						}
					}
				});
			}

			@Override
			protected PageRequest2<Todo> initRefreshRequest() {
				return new PagedRequest<Todo>(this, "Personnel/getPersonnelChangeList", Todo.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						// Cleared first so codes from an earlier request don't pile up across
						// refreshes and page loads.
						typeFilters.clear();
						// Compared by reference against the radio fields. For example, with
						// allRadio checked the list becomes ["0","3","5"].
						if (checkedRadio == allRadio) {
							typeFilters.add("0");
							typeFilters.add("3");
							typeFilters.add("5");
						} else if (checkedRadio == entryRadio) {
							typeFilters.add("0");
						} else if (checkedRadio == regularRadio) {
							typeFilters.add("3");
						} else if (checkedRadio == leaveRadio) {
							typeFilters.add("5");
						}
						params.put("type", JsonUtils.toJson(typeFilters));
						params.put("status", "false");
					}
				};
			}
		};
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getHeadBar().setTitleText("待办事项");
		getHeadBar().applyCustomTheme(getCustomTheme());
		
		// The "all" button starts as the checked filter, so the first request asks for all three
		// types.
		checkedRadio = allRadio = (RadioButton) findViewById(R.id.checkBox1);
		entryRadio = (RadioButton) findViewById(R.id.checkBox2);
		regularRadio = (RadioButton) findViewById(R.id.checkBox3);
		leaveRadio = (RadioButton) findViewById(R.id.checkBox4);
		allRadio.setOnCheckedChangeListener(this);
		entryRadio.setOnCheckedChangeListener(this);
		regularRadio.setOnCheckedChangeListener(this);
		leaveRadio.setOnCheckedChangeListener(this);

		// Extra "type" 1, 2 or 3 selects the entry, regularization or departure tab; 0 or any
		// other value keeps "all".
		int type = getIntent().getIntExtra("type", 0);
		// The ManageResult counts are appended to the tab labels, e.g. a WaitingEntry of 3 gives
		// "待入职(3)".
		ManageResult manageResult = (ManageResult) getIntent().getSerializableExtra("data");
		
		entryRadio.setText("待入职(" + manageResult.WaitingEntry + ")");
		regularRadio.setText("待转正(" + manageResult.WaitingRegular + ")");
		leaveRadio.setText("待离职(" + manageResult.WaitingLeave + ")");
		listView.setDivider(null);

		RadioButton rb = null;
		// For types 1 to 3 no explicit refresh is called: setChecked fires onCheckedChanged, which
		// switches checkedRadio and refreshes.
		switch (type) {
		case 1:
			rb = entryRadio;
			break;
		case 2:
			rb = regularRadio;
			break;
		case 3:
			rb = leaveRadio;
			break;
		default:
			startRefreshing();
			return;
		}
		rb.setChecked(true);
	}
	
	/**
	 * Sends the item Id together with the session parameters and shows a progress dialog while the
	 * request runs. On success the item is removed from the local list and the list is redrawn
	 * instead of reloaded.
	 */
	private void deleteRelationship(final Todo todo) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("Id", todo.Id);
		HttpUtil.request(this, "Personnel/DeleteRelationship", params, new HttpResultHandler() {

			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}

			@Override
			public void onSuccess(String message) {
				ToastUtil.showToast(message);
				getList().remove(todo);
				notifyDataSetChanged();
			}

			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			checkedRadio.setChecked(false);
			checkedRadio = (RadioButton) buttonView;
			startRefreshing();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed follow-up screens leave the list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 100: {
			startRefreshing();
		}
			break;
		// After regularization the list reloads and the user may open the profile of currentTodo's
		// user.
		case 101: {
			startRefreshing();
			DialogBuilderFactory.createBuilder(mContext).setTitle("操作成功").setMessage("是否前去完善该员工档案?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mContext, PersonnelUserInfoActivity.class);
					intent.putExtra("userId", currentTodo.UserId);
					jumpToActivity(intent);
				}
			}).setNegativeButton("取消", null).show();
		}
			break;
		case 102: {
			startRefreshing();
		}
			break;
			
		case 103: {
			startRefreshing();
		} break;
		
		// Copies the edited user info into currentTodo and redraws without reloading: OrgName goes
		// to TenantName, and Department goes to OrgName.
		case 300:
			UserBaseInfo userInfo = (UserBaseInfo) data.getSerializableExtra("userInfo");
			currentTodo.Name = userInfo.UserName;
			currentTodo.TenantName = userInfo.OrgName;
			currentTodo.OrgName = userInfo.Department;
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}

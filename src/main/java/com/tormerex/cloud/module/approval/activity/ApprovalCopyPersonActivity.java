/*
 * Edits the copy-recipient list for an approval in a grid and returns the newly added recipients
 * to the caller. onCreate splits the incoming recipients into fixed ones (default ones, or all of
 * them when changes are not allowed) and editable ones, and when adding is allowed appends a null
 * entry that the adapter draws as the add cell. The add cell opens a user chooser with request
 * code 390, and onActivityResult rebuilds the list from the fixed recipients plus the chosen users
 * and the trailing null. The confirm button returns only the non-fixed recipients, at most 50.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.approval.CopyPerson;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 抄送人
 */
public class ApprovalCopyPersonActivity extends BaseActivity {
	private GridView copyGrid;
	private TextView tipView;
	/**
	 * When canAdd is true the last element is null, standing for the add cell; code that drops or
	 * restores it relies on that.
	 */
	private List<CopyPerson> copyPersons = new ArrayList<>();
	private ArrayList<CopyPerson> fixedPersons = new ArrayList<>();// 固定显示，不能删除的抄送人
	private BaseListAdapter<CopyPerson> adapter;
	private boolean canAdd;//是否可以添加人员
	private boolean canChange;//true--可以变更，false--不能变更
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 390) {
			List<SUser> users = (List<SUser>) data.getSerializableExtra("selectUsers");
			// Rebuilding from fixedPersons keeps locked recipients even if the chooser result
			// omits them, while editable ones are replaced by the selection.
			copyPersons.clear();
			copyPersons.addAll(fixedPersons);
			if (users != null && users.size() > 0) {
				CopyPerson copyPerson = null;
				for (SUser user : users) {
					copyPerson = new CopyPerson(user);
					copyPersons.add(copyPerson);
				}
			}
			// Restores the add-cell marker; this result only comes from the add cell, which exists
			// only when canAdd is true.
			copyPersons.add(null);
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_approval_copy_person);
		getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
		getHeadBar().setTitleText("抄送人");
		Intent intent = getIntent();
		// The defaults allow adding but not changes, so without these extras every passed
		// recipient becomes fixed.
		canAdd = intent.getBooleanExtra("canAdd", true);
		//是否允许抄送人变更--取消默认抄送人标记
		canChange = intent.getBooleanExtra("canChange", false);
		LogManager.debug("canChange------"+canChange);
		//抄送人
		ArrayList<CopyPerson> fillUsers = (ArrayList<CopyPerson>) intent.getSerializableExtra("copyUsers");
		//选中的抄送人列表
		if (fillUsers != null && fillUsers.size() > 0) {
			//不允许变更，则全部设置为默认抄送人（默认抄送人出现后未选）
			for(CopyPerson copyPerson:fillUsers){
				// For example, with canChange false a recipient whose IsDefault is false is still
				// fixed and cannot be removed.
				if(copyPerson.IsDefault || !canChange){//这个人有默认值
					fixedPersons.add(copyPerson);
				}
			}
			// All recipients, fixed or not, are shown; fixedPersons only marks which ones stay
			// locked.
			copyPersons.addAll(fillUsers);
		}
		if (canAdd) {
			copyPersons.add(null);
		}
		copyGrid = (GridView) findViewById(R.id.gv_copy);
		tipView = (TextView) findViewById(R.id.tv_tip);
		if(!canChange){//不允许变更时，隐藏提示
			tipView.setVisibility(View.GONE);
		}else{
			tipView.setVisibility(View.VISIBLE);
		}
		adapter = new BaseListAdapter<CopyPerson>(mContext, copyPersons, R.layout.item_simple_user) {
			@Override
			public void bindData(ViewHolder holder, final CopyPerson copyPerson, final int position) {
				UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
				if (copyPerson != null && copyPerson.IsDefault) {
					holder.findView(R.id.def_view).setVisibility(View.VISIBLE);
				} else {
					holder.findView(R.id.def_view).setVisibility(View.GONE);
				}
				if (canAdd) {//可以编辑
					OnClickListener listener; 
					// When canAdd is true the last position is the add cell, so a person is drawn
					// only before it and only for a non-null entry.
					if (position < copyPersons.size() - 1 && copyPerson != null) {
						headView.setUser(copyPerson.UserId, copyPerson.HeadAddr, copyPerson.UserName);
						holder.setText2(R.id.tv_name, copyPerson.UserName);
						// Tapping an editable non-default recipient removes it at once; fixed or
						// default ones open the user's profile instead.
						if (canChange && !copyPerson.IsDefault) {
							listener = new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									copyPersons.remove(copyPerson);
									notifyDataSetChanged();
								}
							};
						} else {
							listener = new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UserProfileLauncher.openUserInfo(ApprovalCopyPersonActivity.this, copyPerson.UserId);
								}
							};
						}
					} else {// 增加成员
						headView.reset();
						headView.setImageResource(R.drawable.add_touxiang);
						holder.setText2(R.id.tv_name, "添加");
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 选择人员插件
								ArrayList<String> userIds1 = new ArrayList<>();
								ArrayList<String> userIds2 = new ArrayList<>();
								
								for (CopyPerson perCc : copyPersons) {
									if(perCc != null){
										//默认的----被选中不可点
										if(fixedPersons.contains(perCc)){
											userIds1.add(perCc.UserId);
										//被选中可变
										}else{
											userIds2.add(perCc.UserId);
										}
									}
								}
								Intent intent = ContactsIntents.createRangeUserChooseIntent(mContext, 
										"选择抄送人", true, false, false, userIds1, userIds2, 0, 50);
								intent.putExtra("showRightSubmit", false);
								jumpToActivityForResult(intent, CustomTheme.YELLOW, 390);
							}
						};
					}
					headView.setOnClickListener(listener);
				} else {//不可编辑
					// Without canAdd there is no null marker, so every cell shows a person and has
					// no click action.
					if (copyPerson != null) {
						headView.setUser(copyPerson.UserId, copyPerson.HeadAddr, copyPerson.UserName);
						holder.setText2(R.id.tv_name, copyPerson.UserName);
					}
				}
			}
		};
		copyGrid.setAdapter(adapter);
		
		if(canAdd){
			getHeadBar().setRightText("确定");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					ArrayList<CopyPerson> addUsers = new ArrayList<>();
					//去掉最后加号（用于页面跳转做明显的标记）
					copyPersons.remove(copyPersons.size()-1);
					for (CopyPerson copyPerson : copyPersons) {
						//fixedPersons不需要提交到后台的数据
						if (!fixedPersons.contains(copyPerson)) {
							addUsers.add(copyPerson);
						}
					}
					LogManager.debug("addUsers---" + addUsers.size());
					// Only newly added recipients count toward the limit; e.g. 3 fixed plus 51
					// others is rejected, while 3 fixed plus 50 others is accepted.
					if (addUsers.size() > 50) {
						ToastUtil.showToast("一次不能添加50个以上的抄送人");
						// 恢复末尾的加号
						copyPersons.add(null);
						return;
					}
					intent.putExtra("selectUsers", addUsers);
					setResult(RESULT_OK, intent);
					destroyCurrentActivity();
				}
			});
		}else{
			getHeadBar().setRightVisible(false);
		}
	}
}

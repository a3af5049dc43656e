/*
 * Shows an approval's copy recipients in a grid and, when the caller allows it, lets the user add
 * or remove optional recipients and hands the chosen set back. The caller's intent supplies the
 * starting recipients and the canAdd and canChange flags, and recipients that may not be removed
 * are kept in defaultPersons. When adding is allowed, persons ends with a null entry that the
 * adapter draws as an add cell, which opens the contacts picker with request code 390.
 * onActivityResult rebuilds persons from the fixed recipients plus the picked users, and the head
 * bar's confirm button returns only the non-fixed recipients under "selectUsers".
 */
package com.tormerex.cloud.approval.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.bean.CopyPerson;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ProfileNavigator;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批申请填写抄送人页面
 *
 */
public class ApprovalCopyPersonActivity extends BaseActivity{
	private GridView copyGrid;
	/**
	 * Backing list of the grid. When canAdd is true its last element is a null placeholder for the
	 * add cell, so code that walks it must skip or strip that null.
	 */
	private List<CopyPerson> persons = new ArrayList<CopyPerson>();
	private CommonAdapter<CopyPerson> adapter;
	private boolean canAdd;//是否可以添加人员
	
	//审批可抄送人列表（包括必抄人和选抄人）
	private ArrayList<CopyPerson> defaultPersons = new ArrayList<CopyPerson>();
	
	/**
	 * When true, optional recipients can be removed by tapping them and the tip text is shown;
	 * when false every starting recipient is treated as fixed.
	 */
	private boolean canChange;
	private TextView tipView;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 390 is the request code used when the add cell opens the contacts picker.
		if(resultCode == RESULT_OK &&  requestCode == 390){
			//添加审批抄送人
			List<SimpleUser> users = (List<SimpleUser>)data.getSerializableExtra("selectUsers");
			// The list is rebuilt rather than appended to: fixed recipients first, then the users
			// returned by the picker (which received the current optional ones as preselected),
			// then the null add-cell placeholder again.
			persons.clear();
			persons.addAll(defaultPersons);
			if(users != null && users.size() > 0){
				for(SimpleUser user : users){
					CopyPerson person = new CopyPerson(user);
					persons.add(person);
				}
			}
			
			persons.add(null);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_approval_copy_person);
		getHeadBar().setTheme(CustomTheme.YELLOW);
		getHeadBar().setTitleText("抄送人");
		
		Intent intent = getIntent();
		canAdd = intent.getBooleanExtra("canAdd", true);
		canChange = intent.getBooleanExtra("canChange", false);
		LogUtil.log("canChange------"+canChange);
		List<CopyPerson> copyUsers = (ArrayList<CopyPerson>)intent.getSerializableExtra("copyUsers");
		// Recipients marked IsDefault are always fixed, and optional ones are fixed too when
		// canChange is false, so they are neither removable nor returned on confirm.
		if(copyUsers != null && copyUsers.size() > 0){
			for(CopyPerson user : copyUsers){
				if(user.IsDefault){//必抄人
					defaultPersons.add(user);
				}else{//选抄人
					if(!canChange){
						defaultPersons.add(user);
					}
				}
			}
			
			persons.addAll(copyUsers);
		}
		
		// The trailing null becomes the add cell; without canAdd no placeholder exists and every
		// cell shows a recipient.
		if(canAdd){
			persons.add(null);
		}
		
		copyGrid = (GridView)findViewById(R.id.gv_copy);
		tipView = (TextView)findViewById(R.id.tv_tip);
		if(canChange == false){
			tipView.setVisibility(View.GONE);
		}else{
			tipView.setVisibility(View.VISIBLE);
		}
		adapter = new CommonAdapter<CopyPerson>(mContext, persons, R.layout.item_simple_user) {
			
			public void bindPerson(ViewHolder holder, final CopyPerson person, int position) {
				UserHeadView view = (UserHeadView) holder.getView(R.id.iv_head);
				if(person == null || !person.IsDefault){
					holder.getView(R.id.def_view).setVisibility(View.GONE);
				}else{
					holder.getView(R.id.def_view).setVisibility(View.VISIBLE);
				}
				if(canAdd){
					// The last position, or a null entry, is drawn as the add cell; every other
					// position shows a recipient.
					if(position < persons.size()-1 && person != null){
						view.setData(person.UserId, person.HeadAddr, person.UserName);
						holder.setText(R.id.tv_name, person.UserName);
						//能改动，如果不是必抄人，就设置删除点击事件
						if(canChange && person.IsDefault == false){
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									persons.remove(person);
									notifyDataSetChanged();
								}
							});
						}else{
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ProfileNavigator.open(ApprovalCopyPersonActivity.this, person.UserId);
								}
							});
						}
							
					}else{
						// Clears data left from a recycled cell before the add icon and label are
						// set.
						view.reset();
						view.setImageResource(R.drawable.add_touxiang);
						holder.setText(R.id.tv_name, "添加");
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,ContactsActivity.class);
								intent.putExtra("chooseOther",true);
								intent.putExtra("maxCount", 50);
								intent.putExtra("choose", true);
								intent.putExtra("requestId",false);
								intent.putExtra("hideSelf", true);
								intent.putExtra("title", "选择审批抄送人");
								// Fixed recipients are hidden in the picker so they cannot be
								// picked twice, while optional ones are passed as already
								// selected, so the picker's result replaces the whole optional
								// set.
								ArrayList<String> hideIds = new ArrayList<String>();//不能再次添加的
								ArrayList<String> selectIds = new ArrayList<String>();//已经添加的
								for(CopyPerson u:persons){
									if(u==null){
										continue;
									}
									if(defaultPersons.contains(u)){
										hideIds.add(u.UserId);
									}else{
										selectIds.add(u.UserId);
									}
								}
								if(selectIds.size()>0){
									intent.putStringArrayListExtra("selectIds",selectIds);
								}
								if(hideIds.size()>0){
									intent.putStringArrayListExtra("hideIds",hideIds);
								}
								jumpToActivityForResult(intent, CustomTheme.YELLOW, 390);
							}
						});
					}
				}else{
					//不可添加的，只显示已经添加的
					if(person != null){
						view.setData(person.UserId, person.HeadAddr, person.UserName);
						holder.setText(R.id.tv_name, person.UserName);
					}
				}
			}

			@Override
			public void bindData(ViewHolder holder, Object obj, int position) {
				bindPerson(holder, (CopyPerson) obj, position);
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
					// Drops the trailing null placeholder, which is present because this listener
					// is only set when canAdd is true.
					persons.remove(persons.size()-1);
					for(CopyPerson u:persons){
						if(!defaultPersons.contains(u)){
							addUsers.add(u);
						}
					}
					LogUtil.log("addUsers---"+addUsers.size());
					// Only optional recipients count toward the limit: 2 fixed plus 51 optional
					// gives 51 and is rejected, while 2 fixed plus 50 optional is returned. On
					// rejection the placeholder is put back so the add cell stays at the end.
					if(addUsers.size()>50){
						ToastUtil.show("一次不能添加50个以上的抄送人");
						persons.add(null);
					}else{
						intent.putExtra("selectUsers", addUsers);
						setResult(RESULT_OK, intent);
						destroyCurrentActivity();
					}
				}
			});
		}else{
			getHeadBar().setRightVisible(false);
		}
	}

}

/*
 * Lets the user view or edit a list of inspectors shown in a grid. The intent supplies the
 * selected users, the users to hide, the title, the qsc code and the canAdd flag. In add mode,
 * displayUsers holds the selected users plus a trailing null slot drawn as an add button. Tapping
 * a user removes it from both lists, while tapping the add slot opens ContactsActivity with
 * request 390, passing the hidden and selected ids. The contacts result replaces both lists, and
 * the head bar's confirm button returns selectedUsers. When canAdd is false the grid is read-only,
 * and tapping a cell opens that user's profile.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.UserHead;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.utils.ProfileNavigator;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改检查人员
 */
public class ModifyInspectionPersonActivity extends BaseActivity{
	
	private GridView gridView;
	private TextView tipView;
	
	/**
	 * In add mode this list holds the same users as selectedUsers, in the same order, plus one
	 * trailing null. That keeps index i pointing at the same user in both lists.
	 */
	private List<UserHead> displayUsers = new ArrayList<>();
	private ArrayList<UserHead> selectedUsers = new ArrayList<>();
	/**
	 * Replaced in onCreate by the list from the intent, and read only to build the hideIds passed
	 * to contacts.
	 */
	private ArrayList<UserHead> hideUsers = new ArrayList<>();
	
	private String modifyTitle;
	private String selectTitle;
	private String qscCode;
	
	private boolean canAdd;
	private CommonAdapter<UserHead> adapter;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// 390 is the request code used by the add slot, which exists only when canAdd is true.
			// That is why the null slot below is always re-added here.
			if(requestCode == 390){
				displayUsers.clear();
				selectedUsers.clear();
				// The returned selection replaces the current one rather than merging with it.
				// Contacts already received the current ids as selectIds.
				List<SimpleUser> users = (List<SimpleUser>) data.getSerializableExtra("selectUsers");
				for (SimpleUser user : users) {
					UserHead userHead = new UserHead();
					userHead.UserId = user.Id;
					userHead.UserName = user.UserName;
					userHead.HeadAddr = user.HeadImgAddress;
					displayUsers.add(userHead);
					selectedUsers.add(userHead);
				}
				// 末尾的空位显示为添加按钮
				displayUsers.add(null);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_inspection_person);
		Intent intent = getIntent();
		qscCode = intent.getStringExtra("qsc");
		modifyTitle = intent.getStringExtra("modifyTitle");
		hideUsers = intent.getParcelableArrayListExtra("hideUsers");
		// displayUsers gets these users through addAll below, so the two lists start aligned index
		// by index.
		selectedUsers = intent.getParcelableArrayListExtra("selectUsers");
		selectTitle = intent.getStringExtra("selectTitle");
		// Defaults to true, which makes the screen editable when the caller says nothing.
		canAdd = intent.getBooleanExtra("canAdd", true);//选择人位
		displayUsers.addAll(selectedUsers);
		if(canAdd){//选择人员
			displayUsers.add(null);
		}
		initViews();
	}
	private void initViews() {
		getHeadBar().setTitleText(modifyTitle);
		getHeadBar().applyTheme(getCustomTheme());
		tipView = (TextView) findViewById(R.id.tv_tip);
		if(canAdd){//选择人员
			getHeadBar().setRightText("确定");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Returns the current selectedUsers, with any removals and contact picks
					// applied.
					intent.putParcelableArrayListExtra("selectUsers", selectedUsers);
					setResult(RESULT_OK, intent);
					destroyCurrentActivity();
				}
			});
			
			tipView.setVisibility(View.VISIBLE);
		} else {//不能添加人员,只是查看人员列表
			tipView.setVisibility(View.GONE);
		}
		
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new CommonAdapter(this, displayUsers, R.layout.item_simple_user) {

			@Override
			public void bindData(ViewHolder holder, Object data, int position) {
				bindUser(holder, (UserHead) data, position);
			}

			public void bindUser(ViewHolder holder, final UserHead data, final int position) {
				UserHeadView headView = (UserHeadView) holder.getView(R.id.iv_head);
				if(canAdd){//选择人员
					// The last index is the add slot. For example, with two users displayUsers has
					// size 3, so positions 0 and 1 are users and position 2 is the add button.
					if(position<displayUsers.size()-1){
						if(data != null){
							headView.setUser(data.UserId  , data.HeadAddr, data.UserName);
							// Clears the head view's previous listener before setting the remove
							// action.
							headView.setOnClickListener(null);
							holder.setText(R.id.tv_name, data.UserName);
							headView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removes by index from both lists so they stay aligned. The
									// position is the one captured at bind time.
									selectedUsers.remove(position);
									displayUsers.remove(position);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}else{
						// The reset clears the previous user's image before the add icon is drawn
						// on this reused cell.
						headView.reset();
						headView.setImageResource(R.drawable.add_touxiang);
						holder.setText(R.id.tv_name, "添加");
						headView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ModifyInspectionPersonActivity.this,ContactsActivity.class);
								intent.putExtra("chooseOther", true);
								intent.putExtra("choose",true);
								intent.putExtra("requestId",false);
								ArrayList<String> hides = new ArrayList<>();
								ArrayList<String> selects = new ArrayList<>();
								for (UserHead key : hideUsers) {
									hides.add(key.UserId);
								}
								for (UserHead key : selectedUsers) {
									selects.add(key.UserId);
								}
								intent.putStringArrayListExtra("hideIds", hides);
								intent.putStringArrayListExtra("selectIds", selects);
								// A qsc value of "1" opens contacts in the purple theme; any other
								// value uses this screen's current theme.
								if(TextUtils.equals(qscCode,"1")){
									jumpToActivityForResult(intent, CustomTheme.PURPLE, 390);
								}else{
									jumpToActivityForResult(intent, getCustomTheme(), 390);
								}
							}
						});
					}
				}else{
					// Read-only mode adds no null slot, so every position here holds a user.
					headView.showUser(data.UserId, data.HeadAddr, data.UserName , true);
					holder.setText(R.id.tv_name, data.UserName);
				}
			}
		};
		gridView.setAdapter(adapter);
		//item的点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(canAdd){//选择人员
					// Taps on a cell outside its head view use the same rule: positions below the
					// last one remove a user, and the last one opens contacts.
					if(position<displayUsers.size()-1){
						selectedUsers.remove(position);
						displayUsers.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						Intent intent = new Intent(ModifyInspectionPersonActivity.this,ContactsActivity.class);
						intent.putExtra("chooseOther", true);
						intent.putExtra("choose",true);
						intent.putExtra("requestId",false);
						ArrayList<String> hides = new ArrayList<>();
						ArrayList<String> selects = new ArrayList<>();
						for (UserHead key : hideUsers) {
							hides.add(key.UserId);
						}
						for (UserHead key : selectedUsers) {
							selects.add(key.UserId);
						}
						intent.putStringArrayListExtra("hideIds", hides);
						intent.putStringArrayListExtra("selectIds", selects);
						jumpToActivityForResult(intent, getCustomTheme(), 390);
					}
				}else{
					// Read-only mode opens the tapped user's profile by id.
					ProfileNavigator.open(mContext, displayUsers.get(position).UserId);
				}
			}
		});
	
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
}

/*
 * Builds a set of people from several sources (stores, departments, chat groups and picked
 * contacts) and hands the merged set back to the caller. Each source row opens a picker with
 * request code 98. onActivityResult reads the returned "type" and fills one of four maps keyed by
 * user id: store members come from a server call, department members from AccountUtil, and group
 * and contact members straight from the result. refreshSelectedList merges these maps, drops
 * hidden ids and rebuilds selectedSimpleUsers. That list drives the head grid, the count label and
 * the colour of the confirm button, and confirming packs it into the result intent.
 */
package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.User;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 选择联系人范围
 */
public class MixChooseContactsRangeActivity extends BaseActivity implements OnClickListener {
	private TextView allUserResultView; // 全员
	private TextView storeResultView; // 门店
	private TextView departResultView; // 部门
	private TextView groupResultView; // 群
	private TextView contactResultView; // 联系人
	private LinearLayout imageLayout; // 显示头像列表外层布局
	private TextView selectNumView; // 已选择 N人
	private RecyclerView recyclerView;
	private SelectedUserAdapter adapter;

	/**
	 * Cleared and refilled in place, never reassigned, because the adapter and every click handler
	 * read this exact instance.
	 */
	private ArrayList<SimpleUser> selectedSimpleUsers = new ArrayList<>();// 所有已选择的人
	/**
	 * The four source maps are keyed by user id, so a person reachable from several sources is
	 * listed once after merging.
	 */
	private Map<String, SimpleUser> tenantUsers = new HashMap<>(); // 所有门店人员
	private Map<String, SimpleUser> departUsers = new HashMap<>(); // 所有部门人员
	private Map<String, SimpleUser> groupUsers = new HashMap<>(); // 所有群人员
	private Map<String, SimpleUser> contactUsers = new HashMap<>(); // 联系人
	/**
	 * Scratch map that refreshSelectedList rebuilds from the four source maps on every call.
	 */
	private Map<String, SimpleUser> allUsers = new HashMap<>();
	/**
	 * Last list returned by each picker, keyed by "store", "depart" or "group", and passed back as
	 * "idList" when that picker is reopened; absent (null) before the first pick.
	 */
	private Map<String, List> idListsByType = new HashMap<>();

	private String activityTitle;
	/**
	 * Decides which title each picker gets in onClick; values checked there are "honor",
	 * "teamSignIn", "inspection" and "exam".
	 */
	private String activityWhere;
	/**
	 * Ids that are filtered out of the selection in refreshSelectedList and also passed to the
	 * contact picker.
	 */
	private ArrayList<String> hideIds;
	/**
	 * Reused as the output buffer when confirming; its incoming contents are cleared at that
	 * point.
	 */
	private ArrayList<String> selectIds;
	/**
	 * Initial selection from the caller, loaded into contactUsers in onCreate.
	 */
	private ArrayList<SimpleUser> selectUsers;

	private TextView headRightView;
	private String selectCountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mix_choose_contacts_range);
		Intent intent = getIntent();
		activityTitle = intent.getStringExtra("title");
		activityWhere = intent.getStringExtra("where");
		hideIds = intent.getStringArrayListExtra("hideIds");
		selectIds = intent.getStringArrayListExtra("selectIds");
		selectUsers = (ArrayList<SimpleUser>) intent.getSerializableExtra("selectUsers");

		if (selectIds == null) {
			selectIds = new ArrayList<>();
		}
		if (hideIds == null) {
			hideIds = new ArrayList<>();
		}
		if (selectUsers == null) {
			selectUsers = new ArrayList<>();
		}

		// 标题栏右侧确定按钮
		if (TextUtils.isEmpty(activityTitle)) {
			getHeadBar().setTitleText("选择1/2");
		} else {
			getHeadBar().setTitleText(activityTitle);
		}
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		// Kept only so its colour can signal whether anything is selected; the click handler below
		// checks for emptiness on its own.
		headRightView = (TextView) getHeadBar().findViewById(R.id.rightView);
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the tap does nothing: no result is set and the screen
				// stays open.
				if (selectedSimpleUsers != null && !selectedSimpleUsers.isEmpty()) {
					selectIds.clear();
					for (SimpleUser user : selectedSimpleUsers) {
						selectIds.add(user.Id);
					}

					Intent intent = new Intent();
					// The same ids go out twice, as a JSON string under "id" and as a string list
					// under "idList".
					intent.putExtra("id", JsonUtil.toJson(selectIds));
					intent.putStringArrayListExtra("idList", selectIds);
					// Summary text, e.g. one user "A" gives "A", two give "A,B", five give
					// "A,B,C等5人"; which names come first follows the list order, which comes from
					// HashMap iteration.
					intent.putExtra("showText", selectedSimpleUsers.size() == 1 ? "" + selectedSimpleUsers.get(0).UserName
							: selectedSimpleUsers.size() == 2 ? selectedSimpleUsers.get(0).UserName + "," + selectedSimpleUsers.get(1).UserName
							: selectedSimpleUsers.get(0).UserName + "," + selectedSimpleUsers.get(1).UserName + "," + selectedSimpleUsers.get(2).UserName + "等"
							+ selectedSimpleUsers.size() + "人");
					intent.putExtra("selectUsers", selectedSimpleUsers);
					setResult(Activity.RESULT_OK, intent);
					destroyCurrentActivity();
				}
			}
		});
		LinearLayout storeButton = (LinearLayout) findViewById(R.id.rb_store);//门店
		LinearLayout departButton = (LinearLayout) findViewById(R.id.rb_depart);//部门
		LinearLayout allUserButton = (LinearLayout) findViewById(R.id.rb_all_user);//全员
		LinearLayout groupButton = (LinearLayout) findViewById(R.id.rb_communicate_group);//群
		LinearLayout contactButton = (LinearLayout) findViewById(R.id.rb_contact);//联系人
		allUserResultView = (TextView) findViewById(R.id.tv_all_user_result);
		storeResultView = (TextView) findViewById(R.id.tv_store_result);
		departResultView = (TextView) findViewById(R.id.tv_depart_result);
		groupResultView = (TextView) findViewById(R.id.tv_communicate_group_result);
		contactResultView = (TextView) findViewById(R.id.tv_contact_result);
		imageLayout = (LinearLayout) findViewById(R.id.ll_image);
		selectNumView = (TextView) findViewById(R.id.tv_select_num);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 6));

		// The store source is offered only when the current tenant has IsHQ set.
		if (AppContext.getInstance().getTenant().IsHQ) {
			storeButton.setVisibility(View.VISIBLE);
		} else {
			storeButton.setVisibility(View.GONE);
		}
		storeButton.setOnClickListener(this);
		departButton.setOnClickListener(this);
		allUserButton.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);

		// Preselected users are treated as contact picks; entries with an empty Id are skipped.
		if (selectUsers != null && !selectUsers.isEmpty()) {
			contactUsers.clear();
			for (SimpleUser user : selectUsers) {
				if (!TextUtils.isEmpty(user.Id)) {
					contactUsers.put(user.Id, user);
				}
			}
			refreshSelectedList();
		} else {
			imageLayout.setVisibility(View.GONE);
		}

		// selectedSimpleUsers is still empty here unless refreshSelectedList ran above, so with no
		// preselection the button keeps the fixed hex colour used for the empty state.
		if (selectedSimpleUsers != null && !selectedSimpleUsers.isEmpty()) {
			headRightView.setTextColor(getResources().getColor(R.color.defaultTextColor));
		} else {
			headRightView.setTextColor(Color.parseColor("#ABD4F0"));
		}
	}


	@Override
	public void onClick(View v) {
		// Every branch sends request code 98, so onActivityResult tells the sources apart by the
		// "type" extra, not by requestCode.
		int viewId = v.getId();
		if (viewId == R.id.rb_store) {// 门店
			Intent storeIntent = new Intent(this, StoreOrDepartListActivity.class);
			// Reopens the picker with the ids chosen last time, or null on the first visit.
			storeIntent.putExtra("idList", (ArrayList<String>) idListsByType.get("store"));
			storeIntent.putExtra("IsStore", true);
			if(TextUtils.equals(activityWhere, "honor")){
				storeIntent.putExtra("title", "选择荣誉对象");
			}else if(TextUtils.equals(activityWhere, "teamSignIn")){
				storeIntent.putExtra("title", "选择统计对象");
			}else if(TextUtils.equals(activityWhere, "exam")){
				storeIntent.putExtra("title", "选择考试人");
			}else{
				storeIntent.putExtra("title", "选择发布范围2/2");
			}
			jumpToActivityForResult(storeIntent, 98);
		} else if (viewId == R.id.rb_depart) {// 部门
			Intent departIntent = new Intent(this, StoreOrDepartListActivity.class);
			departIntent.putExtra("idList", (ArrayList<String>) idListsByType.get("depart"));
			if(TextUtils.equals(activityWhere, "honor")){
				departIntent.putExtra("title", "选择荣誉对象");
			}else if(TextUtils.equals(activityWhere, "teamSignIn")){
				departIntent.putExtra("title", "选择统计对象");
			}else if(TextUtils.equals(activityWhere, "exam")){
				departIntent.putExtra("title", "选择考试人");
			}else{
				departIntent.putExtra("title", "选择发布范围2/2");
			}
			jumpToActivityForResult(departIntent, 98);
		} else if (viewId == R.id.rb_communicate_group) {// 群
			Intent groupIntent = new Intent(this, MixCommunicateGroupListActivity.class);
			groupIntent.putExtra("idList", (ArrayList<String>) idListsByType.get("group"));
			// For "inspection" and "exam" the group picker reuses this screen's own title; "honor"
			// falls through to the default text.
			if(TextUtils.equals(activityWhere, "teamSignIn")){
				groupIntent.putExtra("title", "选择统计对象");
			}else if(TextUtils.equals(activityWhere, "inspection")){
				groupIntent.putExtra("title", activityTitle);
			}else if(TextUtils.equals(activityWhere, "exam")){
				groupIntent.putExtra("title", activityTitle);
			}else{
				groupIntent.putExtra("title", "选择发布范围2/2");
			}
			jumpToActivityForResult(groupIntent, 98);
		} else if (viewId == R.id.rb_contact) {// 联系人
			// The contact picker receives the full merged selection from all sources, not only
			// earlier contact picks, so it opens with everyone already chosen.
			final Intent intent = new Intent(mContext, ContactsActivity.class);
			intent.putExtra("choose", true);
			if(TextUtils.equals(activityWhere, "honor")){
				intent.putExtra("title", "选择荣誉对象");
				intent.putStringArrayListExtra("hideIds", hideIds);
				intent.putExtra("selectSimpleUsers", selectedSimpleUsers);
			}else if(TextUtils.equals(activityWhere, "teamSignIn")){
				intent.putExtra("title", "选择统计对象");
				intent.putStringArrayListExtra("hideIds", hideIds);
				intent.putExtra("selectSimpleUsers", selectedSimpleUsers);
			}else if(TextUtils.equals(activityWhere, "inspection")){
				intent.putExtra("title", activityTitle);
				intent.putStringArrayListExtra("hideIds", hideIds);
				intent.putExtra("selectSimpleUsers", selectedSimpleUsers);
			}else if(TextUtils.equals(activityWhere, "exam")){
				intent.putExtra("title", activityTitle);
				intent.putStringArrayListExtra("hideIds", hideIds);
				intent.putExtra("selectSimpleUsers", selectedSimpleUsers);
			}else{
				intent.putExtra("title", "选择发布范围2/2");
				intent.putStringArrayListExtra("hideIds", hideIds);
				intent.putExtra("selectSimpleUsers", selectedSimpleUsers);
			}
			intent.putExtra("minCount", 1);// 最少选择1人
			intent.putExtra("jumpTargetActivity","CreateNotificationActivity");
			jumpToActivityForResult(intent, 98);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing result intent leaves every map and label unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			headRightView.setTextColor(getResources().getColor(R.color.defaultTextColor));

			String type = data.getStringExtra("type");
			String showText = data.getStringExtra("showText");
			String id = data.getStringExtra("id");
			ArrayList<String> selectTenantIds = data.getStringArrayListExtra("idList");
			ArrayList<String> selectTenantTypes = data.getStringArrayListExtra("idType");
			ArrayList<SimpleUser> selectUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");

			// The idType list is stored first; for store and depart a non-empty idList then
			// overwrites the same key, so idType survives only for other types such as group.
			if (selectTenantTypes != null && !selectTenantTypes.isEmpty()) {
				idListsByType.put(type, selectTenantTypes);
			}
			// An empty or missing idList for store or depart keeps the previous members and label.
			if (selectTenantIds != null && !selectTenantIds.isEmpty()) {
				if (TextUtils.equals(type, "store")) {
					idListsByType.put(type, selectTenantIds);
					// Asynchronous: the refreshSelectedList at the end of this method still shows
					// the old store members, and the callback refreshes again once the request
					// succeeds.
					loadTenantUsers(selectTenantIds);
					storeResultView.setText(selectTenantIds.size() + "个门店");
				} else if (TextUtils.equals(type, "depart")) {
					idListsByType.put(type, selectTenantIds);
					// Synchronous lookup, so the refresh at the end of this method already
					// includes these members.
					loadDepartUsers(selectTenantIds);
					departResultView.setText(selectTenantIds.size() + "个部门");
				}
			}
			// A group result replaces all earlier group members; an empty list clears them.
			if (TextUtils.equals(type, "group")) {
				groupUsers.clear();
				if (selectUsers != null && !selectUsers.isEmpty()) {
					for (SimpleUser u : selectUsers) {
						if (!TextUtils.isEmpty(u.Id)) {
							groupUsers.put(u.Id, u);
						}
					}
				}
				groupResultView.setText(showText);
			}
			// A contact result clears every source map and becomes the whole selection, since the
			// contact picker was handed the full merged set.
			if (TextUtils.equals(type, "contact")) {
				tenantUsers.clear();
				departUsers.clear();
				groupUsers.clear();
				contactUsers.clear();

				if (selectUsers != null && !selectUsers.isEmpty()) {
					for (SimpleUser u : selectUsers) {
						if (!TextUtils.isEmpty(u.Id)) {
							contactUsers.put(u.Id, u);
						}
					}
				}
				contactResultView.setText(contactUsers.size() + "人");
			}
			refreshSelectedList();
		}
	}

	/**
	 * Writes an empty label when no contacts remain (unlike onActivityResult, which writes "0人");
	 * e.g. 3 contacts give "3人".
	 */
	private void updateSelectCount(){
		if(contactUsers.size()==0){
			selectCountText = "";
		}else{
			selectCountText = contactUsers.size()+"人";
		}
		contactResultView.setText(selectCountText);
	}
	
	/** 更新已选择列表 */
	private void refreshSelectedList() {
		// Merge order matters: for a shared id, a later putAll overwrites the entry, so a contact
		// entry replaces a department one, which replaces a store one, which replaces a group one.
		selectedSimpleUsers.clear();
		allUsers.clear();
		allUsers.putAll(groupUsers);
		allUsers.putAll(tenantUsers);
		allUsers.putAll(departUsers);
		allUsers.putAll(contactUsers);

		// Hidden ids are removed through the iterator, which is the only way to delete entries
		// during this loop without a ConcurrentModificationException.
		Iterator<Entry<String, SimpleUser>> it = allUsers.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, SimpleUser> entry = it.next();
			String entryKey = entry.getKey();
			SimpleUser entryValue = entry.getValue();
			if (!hideIds.contains(entryKey)) {
				selectedSimpleUsers.add(entryValue);
			}else{
				it.remove();
			}
		}
		if (selectedSimpleUsers != null && !selectedSimpleUsers.isEmpty()) {
			headRightView.setTextColor(getResources().getColor(R.color.defaultTextColor));
			imageLayout.setVisibility(View.VISIBLE);
		} else {
			headRightView.setTextColor(Color.parseColor("#ABD4F0"));
			imageLayout.setVisibility(View.GONE);
		}
		selectNumView.setText("已选择(" + selectedSimpleUsers.size() + "人)");
		// The adapter is created on the first refresh and only notified afterwards; it reads
		// selectedSimpleUsers directly, so no data is passed to it.
		if (adapter == null) {
			adapter = new SelectedUserAdapter();
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** 获取门店下所有人员 */
	private void loadTenantUsers(List<String> selectTenantIds) {
		// Store ids are sent as one JSON array string under "tenantIds", together with the shared
		// common parameters.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("tenantIds", JsonUtil.toJson(selectTenantIds));
		HttpHelper.request(AppContext.getInstance(), "mCommon/GetUsersByTenantIds", params, new ListCallback<BaseUser>(BaseUser.class) {

			@Override
			protected void handStart() {
				// A progress dialog covers the request from start to finish.
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess() {
				// Re-runs the merge so fetched store members show up in the grid and count.
				refreshSelectedList();
			}

			@Override
			public void onResult(List<BaseUser> e) {
				// Cleared even when the response list is null, so such a response leaves no store
				// members.
				tenantUsers.clear();
				if (e != null) {
					for (BaseUser baseUser : e) {
						// Each BaseUser is copied into a User so it can be wrapped as a SimpleUser
						// like the other sources; entries without an id are dropped.
						User user = new User();
						String id = baseUser.Id;
						String name = baseUser.Name;
						String headUrl = baseUser.UserHead;
						if (!TextUtils.isEmpty(id)) {
							user.Id = id;
							user.UserName = name;
							user.HeadImgAddress = headUrl;
							tenantUsers.put(id, new SimpleUser(user));
						}
					}
				}
			}
		});
	}

	/** 获取部门下所有人员 */
	private void loadDepartUsers(List<String> departIds) {
		// Resolved locally through AccountUtil with no network call, replacing the previous
		// department members wholesale.
		List<User> participantsByDepartAndStore = AccountUtil.getUsersByDepartIds(departIds);
		departUsers.clear();
		if (participantsByDepartAndStore != null && !participantsByDepartAndStore.isEmpty()) {
			for (User user : participantsByDepartAndStore) {
				String id = user.Id;
				if (!TextUtils.isEmpty(id)) {
					departUsers.put(id, new SimpleUser(user));
				}
			}
		}
	}

	/**
	 * Shows selectedSimpleUsers as a grid of heads with names; tapping a head deselects that
	 * person.
	 */
	private class SelectedUserAdapter extends RecyclerView.Adapter {

		public UserViewHolder createItemView(ViewGroup parent, int viewType) {
			// Inflated without a parent, so the item layout's own root layout parameters are not
			// applied by the inflater.
			View view = LayoutInflater.from(MixChooseContactsRangeActivity.this).inflate(R.layout.item_head_and_name, null);
			return new UserViewHolder(view);
		}

		public void bindItem(UserViewHolder holder, final int position) {
			final SimpleUser user = selectedSimpleUsers.get(position);
			holder.itemView.setTag(user);
			holder.headView.setUser(user.Id, user.HeadImgAddress, user.UserName);
			holder.nameView.setUser(user.Id, user.UserName);
			holder.headView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the user from the list, from allUsers and from contactUsers only;
					// the store, department and group maps keep the id, so the next
					// refreshSelectedList brings such a user back.
					selectedSimpleUsers.remove(position);
					allUsers.remove(user.Id);
					if(contactUsers.containsKey(user.Id)){
						contactUsers.remove(user.Id);
					}
					// Also rewrites the contact label, based only on how many contacts remain.
					updateSelectCount();
					if (selectedSimpleUsers != null && !selectedSimpleUsers.isEmpty()) {
						imageLayout.setVisibility(View.VISIBLE);
						headRightView.setTextColor(getResources().getColor(R.color.defaultTextColor));
					} else {
						imageLayout.setVisibility(View.GONE);
						headRightView.setTextColor(Color.parseColor("#ABD4F0"));
					}
					selectNumView.setText("已选择(" + selectedSimpleUsers.size() + "人)");
					// A full rebind is used, so every visible item binds again with its current
					// position in the list.
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return selectedSimpleUsers.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((UserViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}
	}

	/**
	 * Holds the name and head views of one grid cell, looked up once when the cell is created.
	 */
	private class UserViewHolder extends RecyclerView.ViewHolder {
		private final UserNameView nameView;
		private final UserHeadView headView;

		public UserViewHolder(View v) {
			super(v);
			nameView = (UserNameView) v.findViewById(R.id.tv_name);
			headView = (UserHeadView) v.findViewById(R.id.iv_head);
		}
	}
}

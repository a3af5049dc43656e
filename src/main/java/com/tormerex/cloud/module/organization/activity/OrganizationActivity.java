/*
 * Hosts an OrgPickerFragment that browses an organization tree and reports picks through the
 * PickerListener callbacks, which this activity turns into a result Intent. In single-choice use,
 * an org or user pick returns at once. In multi-select use, a bottom bar shows either a horizontal
 * strip of selected users or a text summary of counts, and the OK button takes the result from the
 * fragment's buildResult. When a "jumpIntent" extra is given, results are forwarded by launching
 * that intent with request code 888, and whatever it returns is relayed as this activity's result.
 * The search screen (request 100) and the selected-items review screen (request 101) feed
 * selection changes back through onActivityResult.
 */
package com.tormerex.cloud.module.organization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.organization.fragment.OrgPickerFragment;
import com.tormerex.cloud.module.organization.fragment.OrgPickerFragment.PickerListener;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class OrganizationActivity extends BaseActivity implements OnClickListener, PickerListener {
	private Position position;
	/**
	 * Read from the "type" extra. The search bar is shown only for 0 and 4, and canNavigate
	 * restricts navigation for 2. The value is also sent as "hasTenantsWithDep" in requests.
	 */
	private int orgType;
	private OrgPickerFragment organizationFragment;
	/* 真实的跳转Intent */
	private Intent jumpIntent;
	private SearchView searchView;
	private RecyclerView recyclerView;
	private TextView okButton;
	private TextView selectInfoText;
	private SelectedUserAdapter selectedAdapter;
	private View selectedLayout;
	//是否展示 全公司 的结构
	private boolean hasAllCompany=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_activity_organization_layout);
		position = (Position) getIntent().getSerializableExtra("position");
		orgType = getIntent().getIntExtra("type", 0);
		jumpIntent = getIntent().getParcelableExtra("jumpIntent");
		hasAllCompany=getIntent().getBooleanExtra("hasAllCompany",false);
		initViews();
	}

	private void initViews() {
		getHeadBar().applyInvertedTheme(getCustomTheme());
		String title = getIntent().getStringExtra("title");
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setHint("搜索");
		// In DISABLE mode the search view acts as a button: a tap reaches onClick, which opens a
		// separate search screen.
		searchView.setSearchMode(SearchView.SearchMode.DISABLE);
		searchView.setOnClickListener(this);
		// Hidden when a "startOrg" extra is present or when the type is anything other than 0 or
		// 4.
		searchView.setVisibility(!getIntent().hasExtra("startOrg") && (orgType == 0 || orgType == 4) ? View.VISIBLE:View.GONE);
		organizationFragment = new OrgPickerFragment();
		organizationFragment.readHasAllCompany(this);
		organizationFragment.setListener(this);
		addFragment(R.id.fragmentLayout, organizationFragment);
		// Uses the title extra when it is non-empty; otherwise the fallback title depends on
		// whether the fragment is in select mode.
		getHeadBar().setTitleText(TextUtils.isEmpty(title) ? organizationFragment.isSelectMode() ? "按组织架构" : "联系人" : title);
		okButton = (TextView) findViewById(R.id.okView);
		selectInfoText = (TextView) findViewById(R.id.selectInfoView);
		selectedLayout = findViewById(R.id.selectedLayout);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		if (organizationFragment.isMultiSelect()) {
			selectedLayout.setVisibility(View.VISIBLE);
			// When orgs can also be multi-selected, a text summary replaces the user strip and
			// selectedAdapter stays null; updateSelectInfo relies on that null to choose the
			// summary branch.
			if (organizationFragment.getOrgExtra().isMultiSelect()) {
				recyclerView.setVisibility(View.GONE);
				selectInfoText.setVisibility(View.VISIBLE);
				selectInfoText.setOnClickListener(this);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				selectInfoText.setVisibility(View.GONE);
				LinearLayoutManager manager = new LinearLayoutManager(mContext);
				manager.setOrientation(LinearLayoutManager.HORIZONTAL);
				recyclerView.setLayoutManager(manager);
				selectedAdapter = new SelectedUserAdapter();
				recyclerView.setAdapter(selectedAdapter);
			}
			okButton.setOnClickListener(this);
		} else {
			selectedLayout.setVisibility(View.GONE);
		}
		// Runs last because updateSelectInfo uses okButton, selectedAdapter and selectInfoText,
		// all assigned above.
		initHeadBarButtons();
		updateSelectInfo();
	}
	
	private void returnOrgResult(OrgNode parntOrg,OrgNode selectOrg){
		// When forwarding, the extras are written into the supplied jumpIntent itself rather than
		// into a new Intent.
		Intent intent = jumpIntent == null ? new Intent() : jumpIntent;
		intent.putExtra("selectId", selectOrg.Id);
		intent.putExtra("selectOrg", selectOrg);
		intent.putExtra("parentOrg", parntOrg);
		if(jumpIntent == null) {
			setResult(RESULT_OK, intent);
			destroyCurrentActivity();
		} else {
			// The forwarded screen's result comes back in onActivityResult under 888 and is passed
			// straight back to the caller.
			jumpToActivityForResult(intent, getCustomTheme(), 888);
		}
	}
	
	private void returnUserResult(UserEntry user){
		Intent intent = jumpIntent == null ? new Intent() : jumpIntent;
		intent.putExtra("selectId", user.Id);
		intent.putExtra("selectUser", new SUser(user.Id, user.Name, user.Head));
		// The user is added to the fragment's selection before the result is returned or
		// forwarded.
		organizationFragment.addSelectedUser(user.Id);
		if(jumpIntent == null) {
			setResult(RESULT_OK, intent);
			destroyCurrentActivity();
		} else {
			jumpToActivityForResult(intent, getCustomTheme(), 888);
		}
	}
	
	private void initHeadBarButtons(){
		getHeadBar().setLeft2Text("关闭");
		getHeadBar().setLeft2Visible(true);
		getHeadBar().setLeft2Listener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
			}
		});
		// With at most one tab node, the top-left button closes the screen. Otherwise the fragment
		// gets to step back a level, and the activity's own back handling runs only if the
		// fragment does not consume the press.
		getHeadBar().setLeftListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				if(organizationFragment !=null){
					ArrayList tabNodes = organizationFragment.getTabNodes();
					if(tabNodes !=null && tabNodes.size() > 0){
						if(tabNodes.size() <= 1){//只有一个节点，点击左上角关闭，而不是返回
							destroyCurrentActivity();
						}else{
							if(!organizationFragment.onBackPressed()) {
								onBackPressed();
							}
						}
						LogManager.debug("tabNodes.size()="+tabNodes.size());
					}else{
						destroyCurrentActivity();
					}
				}
			}
		});
	}
	
	private void updateSelectInfo(){
		// The count label appears only for multi-user selection with a finite maximum; for
		// example, 3 selected with a maximum of 10 shows "确定(3/10)".
		okButton.setText(organizationFragment.getUserExtra().isMultiSelect() && organizationFragment.getUserExtra().getMaxSelectCount() < Integer.MAX_VALUE
				? "确定(" + organizationFragment.getSelectedUserCount() + "/" + organizationFragment.getUserExtra().getMaxSelectCount() + ")" : "确定");
		// With org multi-select, OK needs at least one user or org selected; otherwise the user
		// count must reach the minimum.
		okButton.setEnabled(organizationFragment.getOrgExtra().isMultiSelect() ? (organizationFragment.getSelectedUserCount() + organizationFragment.getSelectedOrgCount()) > 0
				: organizationFragment.getSelectedUserCount() >= organizationFragment.getUserExtra().getMinSelectCount());
		
		if(selectedAdapter !=null){
			selectedAdapter.notifyDataSetChanged();
		}else{
			// As the branches below read it, index 3 counts people, indexes 0 and 2 together count
			// departments, and index 1 counts stores. For example, counts {2,1,0,4} give
			// "已选择4人,2个组织部门,1个门店" once the trailing comma is cut.
			int[] selectedCounts = organizationFragment.getSelectedCounts();
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("已选择");
			// When no org-type counts are set, the text shows the people count if users are
			// multi-selected, and otherwise the department total.
			if(selectedCounts[0] <= 0 && selectedCounts[1] <= 0 && selectedCounts[2] <= 0){//只存在选择人的情况
				if(organizationFragment.getUserExtra().isMultiSelect()){
					strBuffer.append((selectedCounts[3]) + "人,");
				}else{
					strBuffer.append((selectedCounts[0] + selectedCounts[2]) + "个组织部门,");
				}
			}else{
				if (selectedCounts[3] > 0) {
					strBuffer.append((selectedCounts[3]) + "人,");
				}
				if (selectedCounts[0] > 0 || selectedCounts[2] > 0) {
					strBuffer.append((selectedCounts[0] + selectedCounts[2]) + "个组织部门,");
				}
				if (selectedCounts[1] > 0) {
					strBuffer.append((selectedCounts[1]) + "个门店,");
				}
			}
			// Each path appends at least one segment ending in a comma, so cutting the last
			// character leaves, for example, "已选择4人".
			selectInfoText.setText(strBuffer.substring(0, strBuffer.length()-1).toString());
		}
	}
	
	@Override
	public void onReset() {
		updateSelectInfo();
	}

	@Override
	public void onOrgSelected(OrgNode parent,OrgNode org) {
		returnOrgResult(parent,org);
	}

	@Override
	public void onUserSelected(UserEntry user) {
		returnUserResult(user);
	}

	@Override
	public void fillRequestParams(RequestParams params) {
		if(position != null){
			params.put("positionId", position.Id);
		}
		params.put("hasTenantsWithDep", orgType);
	}

	@Override
	public boolean canNavigate(OrgNode org) {
		// Every node may be entered unless the type is 2, in which case only ORGTYPE_ORG nodes may
		// be.
		return orgType != 2 || org.Catgory == OrgPickerFragment.ORGTYPE_ORG;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the forwarded jumpIntent are relayed unchanged, whatever their result code.
		if(requestCode == 888){
			setResult(resultCode, data);
			destroyActivity(false);
		}else{
			if(resultCode == RESULT_OK){//成功
				if(requestCode == 100){
					// In single-choice mode, a user picked on the search screen is returned at
					// once, just as a user picked in the tree would be.
					if(!organizationFragment.isMultiSelect()){
						UserEntry user = (UserEntry) data.getSerializableExtra("selectUser");
						returnUserResult(user);
					}else{
						ArrayList<String> selectUids = data.getStringArrayListExtra("selectIds");
						// Replaces the fragment's user selection with the search screen's ids,
						// then appends any returned user id not already present, so no id appears
						// twice.
						organizationFragment.getUserExtra().getSelectIds().clear();
						organizationFragment.getUserExtra().getSelectIds().addAll(selectUids);
						List<UserEntry> userEntryList = (List<UserEntry>) data.getSerializableExtra("selectUsers");
						for (UserEntry user : userEntryList) {
							if(!organizationFragment.getUserExtra().getSelectIds().contains(user.Id)){
								organizationFragment.getUserExtra().getSelectIds().add(user.Id);
							}
						}
						organizationFragment.refresh();
						if(selectedAdapter !=null){
							selectedAdapter.notifyDataSetChanged();
						}
						updateSelectInfo();
					}
				}else if(requestCode == 101){
					// The review screen returns the ids the user deleted; they are removed from
					// both the user and the org selections before the fragment redraws.
					List<String> selectDepIds = (List<String>) data.getSerializableExtra("deleteOrgIds");//机构，部门
					List<String> selectUserIds = (List<String>) data.getSerializableExtra("deleteUserIds");//人
					organizationFragment.getUserExtra().getSelectIds().removeAll(selectUserIds);
					organizationFragment.getOrgExtra().getSelectIds().removeAll(selectDepIds);
					organizationFragment.refresh();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(organizationFragment !=null){
			// The fragment handles back first; the activity closes only when the fragment does not
			// consume the press.
			if(!organizationFragment.onBackPressed()){
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		CustomTheme theme = null;
		// The default is 100 for the search screen; the OK button switches it to 888 when a
		// jumpIntent must be forwarded.
		int requestCode = 100;
		if(v == okButton){
			intent = organizationFragment.buildResult(jumpIntent);
			// A null result from the fragment leaves the screen open and ignores the tap.
			if(intent ==null){
				return;
			}
			if(jumpIntent == null) {
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
				return;
			} else {
				theme = getCustomTheme();
				requestCode = 888;
			}
		}else if(v == searchView){
			intent = ContactsIntents.createSearchIntent(mContext, organizationFragment.isSelectMode());
			intent.putExtra("showTeam", false);
			intent.putExtra("singleChoose", !organizationFragment.isMultiSelect());
			intent.putExtra("maxCount", organizationFragment.getUserExtra().getMaxSelectCount());
			intent.putExtra("hideSelf", organizationFragment.getUserExtra().isHideSelf());
			intent.putStringArrayListExtra("hideIds", organizationFragment.getUserExtra().getHideIds());
			intent.putStringArrayListExtra("selectIds", organizationFragment.getUserExtra().getSelectIds());
			theme = getCustomTheme();
			requestCode = 100;
		}else if(v == selectInfoText){
			intent = new Intent(mContext, OrganizationSelectedActicity.class);
			intent.putExtra("selectUserIds", organizationFragment.getUserExtra().getSelectIds());//已选中人的id列表
			intent.putExtra("keepUserIds", organizationFragment.getUserExtra().getKeepIds());
			intent.putExtra("selectOrgs", organizationFragment.getSelectedOrgs());
			intent.putExtra("keepOrgIds", organizationFragment.getOrgExtra().getKeepIds());
			intent.putExtra("childMap",organizationFragment.getUserIdsMap());
			intent.putExtra("userPathMap",organizationFragment.getUserPathMap());
			// Launched without a custom theme; its result comes back under 101 as the lists of
			// deleted ids.
			jumpToActivityForResult(intent, 101);
			return ;
		}else{
			return;
		}
		jumpToActivityForResult(intent, theme, requestCode);
	}
	
	/**
	 * Each row position indexes the fragment's select id list, and the item count comes from
	 * getSelectedUserCount.
	 */
	private class SelectedUserAdapter extends RecyclerView.Adapter<UserViewHolder>{

		public SelectedUserAdapter() {
		}
		
		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateUserHolder(parent, viewType);
		}
		
		private void removeUser(String userId) {
			// Keep ids are locked selections, so removing one is refused with a toast.
			if(organizationFragment.getUserExtra().getKeepIds().contains(userId)){
				ToastUtil.show("此用户不可删除");
			}else{
				// Removes the id, then refreshes the OK button and summary, then redraws the
				// fragment's list.
				organizationFragment.removeSelectId(userId);
				updateSelectInfo();
				organizationFragment.refresh();
			}
		}

		public UserViewHolder inflateUserHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.organization_item_select_user_layout, null);
			return new UserViewHolder(view); 
		}
		
		public void bindUserHolder(UserViewHolder holder, int position) {
			// Users are looked up by id in the local database. When no record is found, the slot
			// becomes an invisible placeholder and its listeners are cleared, so a recycled view
			// cannot remove the user it showed before.
			final UserEntry user = UserDBHelper.getInstance().getUser(organizationFragment.getSelectIds().get(position));
			if (user != null) {
				holder.itemView.setTag(user);
				holder.userHead.setVisibility(View.VISIBLE);
				holder.userHead.showUser(user.Id, user.Head, user.Name);
				// The delete icon and the avatar both remove the user.
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeUser(user.Id);
					}
				});
				holder.userHead.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v){
						removeUser(user.Id);
					}
				});
				
			} else {
				holder.itemView.setTag(null);
				holder.userHead.setVisibility(View.INVISIBLE);
				holder.deleteButton.setOnClickListener(null);
				holder.userHead.setOnClickListener(null);
			}
		}
		
		@Override
		public int getItemCount() {
			return organizationFragment.getSelectedUserCount();
		}

		@Override
		public void onBindViewHolder(UserViewHolder holder, int position) {
			bindUserHolder(holder, position);
		}

	}
	
	private class UserViewHolder extends RecyclerView.ViewHolder{
		private UserHeadView userHead;
		private View deleteButton;
		public UserViewHolder(View itemView) {
			super(itemView);
			deleteButton = itemView.findViewById(R.id.delView);
			userHead = (UserHeadView) itemView.findViewById(R.id.userHeadView);
		}
	}
}

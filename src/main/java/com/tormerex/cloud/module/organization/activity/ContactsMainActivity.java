/*
 * Lets the user build a selection of contacts, organizations, position organizations and roles,
 * then returns that selection to the calling screen. onCreate reads an ExtraGroup from the
 * launching intent and keeps only the sub-extras it allows. It preloads earlier selections, and
 * each entry row opens a picker screen under its own request code. onActivityResult merges what
 * each picker returns into the shared selection lists. SelectedItemAdapter draws those lists, and
 * buildResultIntent packs them into the result, either from the confirm button or on back
 * navigation when confirm is hidden.
 */
package com.tormerex.cloud.module.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.organization.ExtraGroup;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.organization.PositionExtra;
import com.tormerex.cloud.bean.organization.RoleExtra;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.organization.fragment.OrgPickerFragment;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选人
 */
public class ContactsMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entry rows that each open a picker screen; onClick tells them apart by reference.
     */
    private View orgLayout, positionLayout, teamLayout, recentLayout, roleLayout;
    private View selectLayout;
    private ListView listView;

    private SelectedItemAdapter adapter;

    /**
     * Each extra stays null unless extraGroup allows that kind of selection, so code that reads
     * one must expect null.
     */
    private UserExtra userExtra;
    private OrgExtra orgExtra;
    private ExtraGroup extraGroup;
    private PositionExtra positionExtra;
    private RoleExtra roleExtra;

    /**
     * These initial values are replaced in onCreate by intent extras, which default to true when
     * absent.
     */
    private boolean showTeam, showRecent, showRole = true, showPosition = true;

    private ArrayList<SUser> selectedUsers = new ArrayList<>();     // 已选联系人
    private ArrayList<OrgNode> selectedOrgs = new ArrayList<>();    // 已选按组织
    private ArrayList<PositionOrgNode> selectedPositionOrgs = new ArrayList<>();     //已选按岗位
    /**
     * Lets onActivityResult skip users already selected in constant time. It must stay in step
     * with selectedUsers and userExtra's select ids, which every add and remove path updates
     * together.
     */
    private HashMap<String, SUser> selectedUserMap = new HashMap<>();   //选择的用户id-Entity映射表

    /**
     * State is read before setContentView because initViews uses these flags and extras to decide
     * which rows are visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTeam = getIntent().getBooleanExtra("showTeam", true);// 默认显示按群组
        showRecent = getIntent().getBooleanExtra("showRecent", true);// 默认显示
        showRole = getIntent().getBooleanExtra("showRole", true);// 默认显示
        showPosition = getIntent().getBooleanExtra("showPosition", true);// 默认显示

        extraGroup = (ExtraGroup) getIntent().getSerializableExtra("extraGroup");
        // With no ExtraGroup supplied, the screen falls back to a plain user-choose configuration.
        if (extraGroup == null)// 为空时默认为选人
            extraGroup = ExtraGroup.newUserChooseExtra(null, null);
        if (extraGroup.canSelectOrg()) {
            orgExtra = extraGroup.getOrgExtra();
        }
        if (extraGroup.canSelectUser()) {// 选人相关属性
            userExtra = extraGroup.getUserExtra();
        }
        if (extraGroup.canSelectPosition()) {//岗位相关属性
            positionExtra = extraGroup.getPositionExtra();
        }
        if (extraGroup.canSelectRole()) {
            roleExtra = extraGroup.getRoleExtra();
        }
        // Preselected ids are resolved through the local user database. The explicit Iterator lets
        // missing ids be removed from userExtra's own list during the loop, so that list only
        // holds ids that have a matching entry in selectedUsers.
        if (userExtra != null && userExtra.getSelectIds().size() > 0) {
            for (Iterator<String> iterator = userExtra.getSelectIds().iterator(); iterator.hasNext(); ) {
                String uid = iterator.next();
                UserEntry user = UserDBHelper.getInstance().getUser(uid);
                if (user != null) {
                    selectedUsers.add(user);
                    selectedUserMap.put(uid, user);
                } else {// 调用方传进来的选择名单找不到了，从选择名单中移除
                    iterator.remove();
                    LogManager.debug("ContactsMainActivity:miss user " + uid);
                }
            }
        }

        // In mix mode, preselected organizations and position organizations arrive as separate
        // serialized lists. They replace any current state, and the org ids are copied into
        // orgExtra's select ids.
        if (extraGroup.isMixSelect()) { // 混合类型时，单独获取列表
            List<OrgNode> orgList = (ArrayList<OrgNode>) getIntent().getSerializableExtra("selectOrgs");
            ArrayList<PositionOrgNode> positionList = (ArrayList<PositionOrgNode>) getIntent().getSerializableExtra("selectPositionOrgs");

            selectedOrgs.clear();
            orgExtra.getSelectIds().clear();
            if (orgList != null) {
                selectedOrgs.addAll(orgList);
                for (OrgNode node : orgList) {
                    orgExtra.getSelectIds().add(node.Id);
                }
            }

            selectedPositionOrgs.clear();
            if (positionList != null) {
                selectedPositionOrgs.addAll(positionList);
            }
        }

        setContentView(R.layout.activity_contacts_main_layout);
        initViews();
    }

    /**
     * Set again from the intent in setupLeftListener; when false, there is no confirm button and
     * leaving the screen submits the selection instead.
     */
    boolean showRightSubmit = true; // 右上角已确定 是否显示

    /**
     * The title falls back to a mix-mode or contact default when the ExtraGroup gives none. The
     * confirm button starts disabled until refreshSelectionViews evaluates the minimum count.
     */
    private void initViews() {
        getHeadBar().applyInvertedTheme(getCustomTheme());
        getHeadBar().setTitleText(TextUtils.isEmpty(extraGroup.getTitle()) ? (extraGroup.isMixSelect() ? "选择发布范围" : "选择联系人") : extraGroup.getTitle());
        getHeadBar().setRightEnable(false);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightVisible(extraGroup.isMultiSelect());
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildResultIntent();
                destroyCurrentActivity();
            }
        });

        // Runs after setRightVisible above and sets right-button visibility again, so the result
        // of setupLeftListener is what takes effect.
        setupLeftListener();

        orgLayout = findViewById(R.id.orgLayout);

        positionLayout = findViewById(R.id.positionLayout);

        teamLayout = findViewById(R.id.teamLayout);
        recentLayout = findViewById(R.id.recentLayout);
        roleLayout = findViewById(R.id.roleLayout);
        selectLayout = findViewById(R.id.selectLayout);
        listView = (ListView) findViewById(R.id.listView);

        orgLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);

        recentLayout.setVisibility(showRecent ? View.VISIBLE : View.GONE);
        adapter = new SelectedItemAdapter(mContext);
        listView.setAdapter(adapter);

        // The group row appears only for multi-select user picking with no hidden bosses or staff
        // and no maximum count, and only when showTeam is set.
        if (userExtra != null && !userExtra.isSingleSelect()
                && !userExtra.isHideBoss() && !userExtra.isHideStaff() && !userExtra.hasMaxSelectCount() && showTeam) {
            teamLayout.setVisibility(View.VISIBLE);
        } else {
            teamLayout.setVisibility(View.GONE);
        }
        positionLayout.setVisibility(extraGroup.isMixSelect() && showPosition ? View.VISIBLE : View.GONE);
        roleLayout.setVisibility(extraGroup.isMixSelect() && showRole && roleExtra != null ? View.VISIBLE : View.GONE);

        // refreshSelectionViews sets the list's visibility; the adapter's own notifyDataSetChanged
        // then recomputes its row counts from the lists loaded in onCreate.
        refreshSelectionViews();
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加返回监听，不显示右上角确定时返回即提交数据
     */
    private void setupLeftListener() {
        // Confirm shows only when multi-select is allowed and showRightSubmit is true. Without it,
        // the head bar's back button both sets the result and closes, so the selection is not
        // lost.
        showRightSubmit = getIntent().getBooleanExtra("showRightSubmit", true);
        getHeadBar().setRightVisible(extraGroup.isMultiSelect() && showRightSubmit);
        if (!showRightSubmit) {
            getHeadBar().setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.warn("选人 setLeftListener()  返回时提交数据");
                    buildResultIntent();
                    destroyCurrentActivity();
                }
            });
        }
    }

    /**
     * 组装已选结果并设置返回值
     */
    private void buildResultIntent() {
        // selectIds carries the ids in the same order as the selectUsers list. Both are always
        // sent, even when empty.
        Intent resultIntent = new Intent();
        ArrayList<String> userIds = new ArrayList<>();
        for (SUser user : selectedUsers) {
            userIds.add(user.Id);
        }
        resultIntent.putExtra("selectIds", userIds);
        resultIntent.putExtra("selectUsers", selectedUsers);
        if (extraGroup.isMixSelect()) { // 混合类型
            resultIntent.putExtra("selectOrgs", selectedOrgs);
            // Mix mode also returns orgs, roles and position orgs. Roles are returned only when
            // the group has a role extra.
            if (roleExtra != null) {
                resultIntent.putExtra("selectRoles", roleExtra.getSelectRoles());
            }
            resultIntent.putExtra("selectPositionOrgs", selectedPositionOrgs);
        }
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * 刷新状态数据以及控件
     */
    private void refreshSelectionViews() {
        // Confirm is enabled by default and disabled only while fewer users are selected than
        // userExtra's minimum. For example, a minimum of 2 with 1 selected user keeps it disabled.
        getHeadBar().setRightEnable(true);
        if (userExtra != null && userExtra.getMinSelectCount() > selectedUsers.size()) {
            getHeadBar().setRightEnable(false);
        }
        // Roles are left out of this sum because they sit in roleExtra rather than in this
        // activity's lists, so they are checked separately below.
        if (selectedUsers.size() + selectedPositionOrgs.size() + selectedOrgs.size() == 0) {
            //list里没数据的情况下，仅在有已选角色时显示
            if (roleExtra != null && roleExtra.getSelectRoles().size() != 0) {
                selectLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            } else {
                selectLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request codes match the ones onClick uses: 101 organizations, 102 position organizations,
     * 103 groups, 104 recent contacts, 105 roles. Code 103 has no branch of its own, so returned
     * users are only added to the current selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // In single-select mode, the picker's result intent is passed back unchanged and this
            // screen closes straight away.
            if (!extraGroup.isMultiSelect()) { // 单选直接返回
                setResult(RESULT_OK, data);
                destroyCurrentActivity();
            } else { // 从上层拿回来的已选用户和组织
                if (requestCode == 101) { // 按组织树
                    // The organization picker receives the full current org selection, so its
                    // result replaces users and orgs rather than adding to them.
                    selectedUsers.clear(); // 按组织时清空
                    selectedUserMap.clear();
                    userExtra.getSelectIds().clear();
                    if (orgExtra != null) {
                        orgExtra.getSelectIds().clear();
                    }

                    selectedOrgs.clear();

                    List<OrgNode> orgList = (List<OrgNode>) data.getSerializableExtra("selectOrgs");
                    if (orgList != null) {
                        selectedOrgs.addAll(orgList);
                        if (orgExtra != null) {
                            for (OrgNode node : orgList) {
                                orgExtra.getSelectIds().add(node.Id);
                            }
                        }
                    }
                } else if (requestCode == 102) {//岗位组织
                    // Equal entries are removed and then added again, so returned position
                    // organizations are not duplicated and end up at the end of the list.
                    List<PositionOrgNode> orgList = (List<PositionOrgNode>) data.getSerializableExtra("selectOrgs");
                    if (orgList != null) {
                        selectedPositionOrgs.removeAll(orgList);
                        selectedPositionOrgs.addAll(orgList);
                    }
                } else if (requestCode == 104) { // 最近联系人
                    // The recent-contacts picker was given userExtra with the current selection,
                    // so its returned user list replaces the old one.
                    selectedUsers.clear();
                    selectedUserMap.clear();
                    userExtra.getSelectIds().clear();
                } else if (requestCode == 105) {
                    List<Role> roles = (List<Role>) data.getSerializableExtra("selectRoles");
                    roleExtra.getSelectRoles().clear();
                    roleExtra.getSelectRoles().addAll(roles);
                }

                // Shared merge for every request code. A returned user is added only if it is not
                // already selected and not in userExtra's hide ids. For example, with {a}
                // selected, {a,b} returned and b hidden, nothing is added.
                List<SUser> userList = (List<SUser>) data.getSerializableExtra("selectUsers");
                if (userList != null) {
                    for (SUser user : userList) {
                        // 已经存在的或被隐藏的不添加到selectedUsers里
                        if (!selectedUserMap.containsKey(user.Id) && !userExtra.getHideIds().contains(user.Id)) {
                            selectedUserMap.put(user.Id, user);
                            selectedUsers.add(user);
                            userExtra.getSelectIds().add(user.Id);
                        }
                    }
                }

                // The adapter recomputes its row counts before refreshSelectionViews updates the
                // confirm state and list visibility.
                adapter.notifyDataSetChanged();
                refreshSelectionViews();
            }
        }
    }

    /**
     * The result must be set before super.onBackPressed finishes the activity, or the caller would
     * not receive it.
     */
    @Override
    public void onBackPressed() {
        if (!showRightSubmit) {
            LogManager.warn("选人 onBackPressed()  按回退时提交数据");
            buildResultIntent();
        }
        super.onBackPressed();
    }

    /**
     * Only the organization picker is given the current org selection. The group picker gets no
     * selection state, and the position picker gets only chooseOrg and rootType.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == orgLayout) { // 按组织
            intent = new Intent(mContext, OrganizationActivity.class);
            intent.putExtra("userExtra", userExtra);
            intent.putExtra("orgExtra", orgExtra);
            intent.putExtra("selectOrgs", selectedOrgs);
            intent.putExtra("rootType", getIntent().getIntExtra("rootType", 0));
            jumpToActivityForResult(intent, getCustomTheme(), 101);

        } else if (v == positionLayout) {//岗位组织
            intent = new Intent(mContext, ContactsPositionActicity.class);
            intent.putExtra("chooseOrg", true);
            intent.putExtra("rootType", getIntent().getIntExtra("rootType", 0));
            jumpToActivityForResult(intent, getCustomTheme(), 102);

        } else if (v == teamLayout) { // 按群组
            intent = new Intent(mContext, ContactsTeamActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("title", "按群组");
            intent.putExtra("showSelectAllTeams", getIntent().getBooleanExtra("showSelectAllTeams", false));
            jumpToActivityForResult(intent, getCustomTheme(), 103);

        } else if (v == recentLayout) { // 最近联系人
            intent = new Intent(mContext, ContactsRecentActivity.class);
            intent.putExtra("userExtra", userExtra);
            intent.putExtra("showSelectAllContactsRecent", getIntent().getBooleanExtra("showSelectAllContactsRecent", false));
            jumpToActivityForResult(intent, getCustomTheme(), 104);

        } else if (v == roleLayout) {
            intent = new Intent(mContext, ContactsRoleActivity.class);
            intent.putExtra("roleExtra", roleExtra);
            intent.putExtra("showSelectAllRoles", getIntent().getBooleanExtra("showSelectAllRoles", false));
            jumpToActivityForResult(intent, getCustomTheme(), 105);

        }
    }

    /**
     * Shows each selected organization, position organization and role on its own row, followed by
     * rows of up to five selected users. getItem returns null for user rows, which getTypeFor maps
     * to type 1, the user-group layout.
     */
    private class SelectedItemAdapter extends BaseListAdapter<Object> {

        private int[] headViewIds = {
                R.id.headView1,
                R.id.headView2,
                R.id.headView3,
                R.id.headView4,
                R.id.headView5};

        private int[] nameViewIds = {
                R.id.nameView1,
                R.id.nameView2,
                R.id.nameView3,
                R.id.nameView4,
                R.id.nameView5};

        private int[] userLayoutIds = {
                R.id.userLayout1,
                R.id.userLayout2,
                R.id.userLayout3,
                R.id.userLayout4,
                R.id.userLayout5};

        /**
         * Both are cached in notifyDataSetChanged and read by bindData and getCount, so they are
         * only correct after that method has run since the last change to the lists.
         */
        private int selectedItemCount;
        private int rowCount;

        public SelectedItemAdapter(Context mContext) {
            super(mContext, null, new ViewTypeProvider<Object>() {
                @Override
                public int getTypeCount() {
                    return 2;
                }

                @Override
                public int getTypeAt(int position) {
                    return position == 1 ? R.layout.contact_item_select_user_group_layout : R.layout.contact_item_select_org_layout;
                }

                @Override
                public int getTypeFor(int position, Object item) {
                    return item == null ? 1 : 0;
                }
            });
        }

        /**
         * Users take one row per five, rounded up. For example, 2 orgs, 1 position org, no roles
         * and 7 users gives selectedItemCount 3 and rowCount 3 + 1 + 1 = 5.
         */
        @Override
        public void notifyDataSetChanged() {
            selectedItemCount = selectedOrgs.size() + selectedPositionOrgs.size() + (roleExtra == null ? 0 : roleExtra.getSelectRoles().size());
            rowCount = selectedItemCount + selectedUsers.size() / 5 + (selectedUsers.size() % 5 > 0 ? 1 : 0);
            super.notifyDataSetChanged();
        }

        /**
         * Rows below selectedItemCount hold a single item and get a delete button. Each delete
         * checks the matching extra's keep ids, refreshes the views, and then recounts the rows.
         */
        @Override
        public void bindData(ViewHolder holder, final Object item, final int position) {
            if (position < selectedItemCount) {
                final View imageView = holder.findView(R.id.imageView);
                final View deleteView = holder.findView(R.id.deleteView);
                final TextView nameView = (TextView) holder.findView(R.id.nameView);
                if (item instanceof OrgNode) {
                    final OrgNode orgNode = (OrgNode) item;
                    imageView.setBackgroundResource(orgNode.Catgory == OrgPickerFragment.ORGTYPE_SHOP ? R.drawable.organization_ic_store : R.drawable.organization_ic_org);
                    nameView.setText(orgNode.Name);

                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion goes through orgExtra, so any org row shown relies on
                            // orgExtra being set.
                            if (orgExtra.getKeepIds().contains(orgNode.Id)) {
                                ToastUtil.show(orgNode.Catgory == OrgPickerFragment.ORGTYPE_SHOP ? "此门店不可删除" : "此组织不可删除");
                            } else {
                                //移除时从id和对象两个地方一起移除
                                orgExtra.getSelectIds().remove(orgNode.Id);
                                selectedOrgs.remove(item);
                                refreshSelectionViews();
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else if (item instanceof PositionOrgNode) {
                    final PositionOrgNode positionOrgNode = (PositionOrgNode) item;
                    imageView.setBackgroundResource(R.drawable.organization_ic_position_org);
                    nameView.setText(positionOrgNode.OrgName + "-" + positionOrgNode.PositionName);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only selectedPositionOrgs is changed here; positionExtra supplies
                            // just the keep ids that block removal.
                            if (positionExtra.getKeepIds().contains(positionOrgNode.getId())) {
                                ToastUtil.show("此岗位组织不可删除");
                            } else {
                                selectedPositionOrgs.remove(item);
                                refreshSelectionViews();
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else if (item instanceof Role) {
                    final Role role = (Role) item;
                    imageView.setBackgroundResource(R.drawable.organization_ic_role);
                    nameView.setText(role.Name);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (roleExtra.getKeepIds().contains(role.getId())) {
                                ToastUtil.show("此角色不可删除");
                            } else {
                                // Removing from roleExtra's own list also changes what
                                // buildResultIntent returns as selectRoles.
                                roleExtra.getSelectRoles().remove(item);
                                refreshSelectionViews();
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                // 已选联系人每行显示5个
                for (int i = 0; i < 5; i++) {
                    final View userLayout = holder.findView(userLayoutIds[i]);
                    if (selectedUsers.size() > (position - selectedItemCount) * 5 + i) {
                        final UserHeadView headView = (UserHeadView) holder.findView(headViewIds[i]);
                        final UserNameView nameView = (UserNameView) holder.findView(nameViewIds[i]);
                        final SUser user = selectedUsers.get((position - selectedItemCount) * 5 + i);
                        nameView.setUser(user.Id, user.Name);
                        headView.setHeadImage(user.Id, user.Head, user.Name);
                        // Tapping a user's head image removes that user from the selection.
                        headView.setOnClickListener(new SelectedUserRemover(user));
                        userLayout.setVisibility(View.VISIBLE);
                    } else {
                        userLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * 移除选择按钮监听
         */
        private class SelectedUserRemover implements View.OnClickListener {

            /**
             * The user this listener removes; it is taken from selectedUsers when the row is
             * bound.
             */
            private SUser user;

            public SelectedUserRemover(SUser user) {
                this.user = user;
            }

            /**
             * Users in userExtra's keep ids cannot be removed. Otherwise the user is taken out of
             * all three structures that track the selection, so they stay consistent.
             */
            @Override
            public void onClick(View v) {
                if (userExtra.getKeepIds().contains(user.Id)) {
                    ToastUtil.show("此联系人不可删除");
                } else {
                    selectedUsers.remove(user);
                    selectedUserMap.remove(user.Id);
                    userExtra.getSelectIds().remove(user.Id);

                    refreshSelectionViews();
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Returns the count cached by notifyDataSetChanged, not one computed from the lists at
         * call time.
         */
        @Override
        public int getCount() {
            return rowCount;
        }

        /**
         * The order is orgs, then position orgs, then roles, matching the ranges bindData uses.
         * Every user row returns null, which selects the five-user layout.
         */
        @Override
        public Object getItem(int position) {
            if (position < selectedOrgs.size()) {
                return selectedOrgs.get(position);
            } else if (position < selectedOrgs.size() + selectedPositionOrgs.size()) {
                return selectedPositionOrgs.get(position - selectedOrgs.size());
            } else if (position < selectedItemCount) {
                return roleExtra.getSelectRoles().get(position - selectedOrgs.size() - selectedPositionOrgs.size());
            } else {
                return null;
            }
        }
    }

}

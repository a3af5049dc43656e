/*
 * Lists the user's recent contacts and lets the caller open a chat with one, pick one, or pick
 * several within minimum and maximum counts. onCreate reads the UserExtra options and preselected
 * IDs first, then builds the head bar, adapter and list, and loads the contacts. Only then does it
 * set up the select-all box, whose visibility depends on the contacts already loaded. Row taps,
 * the select-all box and the confirm button all share selectedIds and refresh the counter text in
 * the head bar. Recent IDs come from a stored string set and are checked against the user
 * database, which also drops IDs it no longer knows.
 */
package com.tormerex.cloud.module.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Function:常用联系人
 */
public class ContactsRecentActivity extends BaseActivity {

    private ListView contactListView;
    private SearchView searchView;
    private EmptyView recentEmptyView;
    /**
     * Built over recentUsers; search results are passed to it through refreshData.
     */
    private BaseListAdapter recentAdapter;
    private List<UserEntry> recentUsers = new ArrayList<>();
    private RecentUserFilter recentFilter;
    private UserExtra userExtra;
    /**
     * Holds only IDs, so the confirm button looks each one up in the database again to build SUser
     * objects.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();//单选不使用selectedIds

    private void initHeadBar() {
        getHeadBar().applyInvertedTheme(getCustomTheme());
        getHeadBar().setTitleText("常用联系人");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a minimum of 0 and nothing selected, the button closes the screen without
                // setting a result.
                if (selectedIds.size() < userExtra.getMinSelectCount()) {
                    ToastUtil.show("请至少选择" + userExtra.getMinSelectCount() + "个人");
                    return;
                }
                if (selectedIds.size() > 0) {
                    ArrayList<SUser> selectedUsers = new ArrayList<>();
                    // IDs missing from the database are left out of selectUsers but stay in
                    // selectIds, so the two extras can differ in length.
                    for (String userId : selectedIds) {
                        UserEntry tempUser = UserDBHelper.getInstance().getUser(userId);
                        if (tempUser != null) {
                            SUser suser = new SUser(tempUser.Id, tempUser.Name, tempUser.Head);
                            selectedUsers.add(suser);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("selectIds", selectedIds);
                    intent.putExtra("selectUsers", selectedUsers);
                    setResult(Activity.RESULT_OK, intent);
                }
                destroyCurrentActivity();
            }
        });
        // The counter is shown only when a real maximum is set, e.g. 2 selected of at most 5 shows
        // "确定(2/5)".
        if (userExtra.getMaxSelectCount() < Integer.MAX_VALUE) {
            getHeadBar().setRightText("确定(" + selectedIds.size() + "/" + userExtra.getMaxSelectCount() + ")");
        } else {
            getHeadBar().setRightText("确定");
        }
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("搜索联系人");
        contactListView = (ListView) findViewById(R.id.listView);
        recentFilter = new RecentUserFilter(recentUsers);
        recentEmptyView = (EmptyView) findViewById(R.id.emptyView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String content) {
                recentFilter.filter(content);
            }
        });
        // Kept hidden until loadRecentContacts finds at least one contact.
        searchView.setVisibility(View.GONE);
        recentAdapter = new BaseListAdapter(mContext, recentUsers, R.layout.item_contacts_user_layout) {

            public void bindUserItem(ViewHolder holder, final UserEntry user, int position) {
                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
                headView.setUser(user.Id, user.Head, user.Name);
                // The info line is hidden for users with no position text.
                if (TextUtils.isEmpty(user.Position)) {
                    holder.setVisibility2(R.id.infoView, View.GONE);
                } else {
                    holder.setVisibility2(R.id.infoView, View.VISIBLE);
                }
                holder.setText2(R.id.infoView, user.Position);
                holder.setText2(R.id.nameView, user.Name);
                View line = holder.findView(R.id.line);
                // The divider is hidden under the last row only.
                if (position == getCount() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                final CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
                View contentLayout = holder.findView(R.id.contentLayout);
                //是否多选
                checkView.setVisibility(userExtra.isMultiSelect() ? View.VISIBLE : View.GONE);
                if (userExtra.isMultiSelect()) {
                    // The checkbox state is taken from selectedIds on every bind, so toggles show
                    // up after notifyDataSetChanged.
                    checkView.setChecked(selectedIds.contains(user.Id));
                }
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userExtra.isSelectMode()) {
                            //单选模式:单选不验证大于的情况
                            if (userExtra.isSingleSelect()) {
                                Intent intent = new Intent();
                                intent.putExtra("selectId", user.Id);
                                intent.putExtra("selectUser", new SUser(user.Id, user.Name, user.Head));
                                setResult(Activity.RESULT_OK, intent);
                                destroyCurrentActivity();
                            } else {
                                // Unchecking is always allowed. Checking asks canSelectMore(1),
                                // which shows a toast and refuses once the maximum is reached.
                                boolean isChecked = selectedIds.contains(user.Id);
                                //选择的时候验证可选范围,反选不验证
                                if (isChecked || canSelectMore(1)) {
                                    if (isChecked) {
                                        //要移除的
                                        selectedIds.remove(user.Id);
                                    } else {
                                        //要选中的
                                        selectedIds.add(user.Id);
                                    }
                                    if (userExtra.getMaxSelectCount() < Integer.MAX_VALUE) {
                                        getHeadBar().setRightText("确定(" + selectedIds.size() + "/" + userExtra.getMaxSelectCount() + ")");
                                    } else {
                                        getHeadBar().setRightText("确定");
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            //正常聊天模式
                            NIMTool.startChat(ContactsRecentActivity.this, UserCache.normalizeId(user.Id));
                        }
                    }
                });
            }

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindUserItem(holder, (UserEntry) item, position);
            }
        };
        contactListView.setAdapter(recentAdapter);
        //加载常用联系人
        loadRecentContacts();
    }
    /**
     * Set from the intent in initSelectAll; the select-all row shows only when this is true and
     * contacts exist.
     */
    boolean showSelectAll = false;//全选

    LinearLayout selectAllLayout;
    CheckBox selectAllCheckBox;

    /**
     * 初始化全选
     *
     */
    private void initSelectAll() {
        // It reads recentUsers for visibility, so it must run after loadRecentContacts, which
        // initHeadBar calls.
        showSelectAll = getIntent().getBooleanExtra("showSelectAllContactsRecent", false);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_selectAll);

        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_selectAll);
        selectAllLayout.setVisibility(showSelectAll && recentUsers != null && recentUsers.size() > 0 ? View.VISIBLE : View.GONE);

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//全选
                    // Selecting all is refused when the list is larger than the maximum, e.g. 8
                    // contacts with a maximum of 5.
                    if (userExtra.hasMaxSelectCount() && recentUsers.size() > userExtra.getMaxSelectCount()) {
                        ToastUtil.show("最大选择人数为" + userExtra.getMaxSelectCount() + "人");
                        // The listener is detached while the box is unchecked again; otherwise the
                        // uncheck would fire this callback and clear the current selection.
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(false);
                        buttonView.setOnCheckedChangeListener(this);
                        return;
                    }
                    // Select-all replaces any earlier selection with every entry in recentUsers.
                    selectedIds.clear();
                    for (UserEntry userEntry : recentUsers) {
                        selectedIds.add(userEntry.Id);
                    }
                } else {//全取消
                    selectedIds.clear();
                }
                if (userExtra.getMaxSelectCount() < Integer.MAX_VALUE) {
                    getHeadBar().setRightText("确定(" + selectedIds.size() + "/" + userExtra.getMaxSelectCount() + ")");
                } else {
                    getHeadBar().setRightText("确定");
                }
                recentAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadRecentContacts() {
        recentEmptyView.setVisibility(View.GONE);
        //开始加载常用联系人
        List<UserEntry> finalUsers = new ArrayList<>();
        // A null set means nothing is stored, so the list stays empty and the empty view is shown.
        Set<String> recnetSet = BaseApplication.getInstance().getStringSet3(true, "recent", null);
        if (recnetSet != null) {
            //验证数据库
            boolean changed = false;
            Iterator<String> itSet = recnetSet.iterator();
            while (itSet.hasNext()) {
                String userId = itSet.next();
                UserEntry tempUser = UserDBHelper.getInstance().getUser(userId);
                // IDs no longer in the database are removed from the stored set through the
                // iterator. Users hidden by userExtra are skipped for display but stay in the set.
                if (tempUser == null) {
                    //数据库可能清理了
                    itSet.remove();
                    changed = true;
                } else if (!userExtra.isUserHide(tempUser.Id, tempUser.Type)) {
                    finalUsers.add(tempUser);
                }
            }
            // The set is written back only if something was removed, and the remaining IDs are
            // then passed to touchUsers.
            if (changed) {
                BaseApplication.getInstance().putStringSet(true, "recent", recnetSet);
                if (recnetSet.size() > 0) {
                    UserDBHelper.getInstance().touchUsers(recnetSet);
                }
            }
        }
        recentUsers.clear();
        recentUsers.addAll(finalUsers);
        recentAdapter.notifyDataSetChanged();
        // An empty result shows the empty view and keeps search hidden; otherwise search is made
        // visible.
        if (recentUsers.size() == 0) {
            recentEmptyView.setVisibility(View.VISIBLE);
            recentEmptyView.showEmptyResult();
        } else {
            searchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Description:验证是否能选择更多联系人
     *
     * @param selectCount 选择个数
     */
    public boolean canSelectMore(int selectCount) {
        boolean canSelect = true;
        // Without a maximum, selection is always allowed. With one, the remaining room must cover
        // selectCount, e.g. max 5 and 4 selected allows 1, but 5 selected gives 0 < 1 and is
        // refused.
        if (userExtra.hasMaxSelectCount() && (userExtra.getMaxSelectCount() - selectedIds.size() < selectCount)) {
            canSelect = false;
        }
        if (!canSelect) {
            ToastUtil.show("最大选择人数为" + userExtra.getMaxSelectCount() + "人");
        }
        return canSelect;
    }

    /**
     * Matches by case-sensitive substring of Name. Unlike the position filter, an empty query
     * returns the source list even when it is empty.
     */
    private class RecentUserFilter extends Filter {
        private List<UserEntry> users;

        public RecentUserFilter(List<UserEntry> sourceTaskUsers) {
            users = sourceTaskUsers;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<UserEntry> newValues = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    filterResults.values = users;
                }
            } else {
                synchronized (this) {
                    for (UserEntry u : users) {
                        if (u.Name.contains(constraint.toString())) {
                            newValues.add(u);
                        }
                    }
                    filterResults.values = newValues;
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            List<UserEntry> taskModels = (List<UserEntry>) filterResults.values;
            if (taskModels != null) {
                recentAdapter.refreshData(taskModels);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_recent_layout);
        // userExtra must be present, since it is dereferenced at once and by every later step.
        userExtra = (UserExtra) getIntent().getSerializableExtra("userExtra");
        if (userExtra.isMultiSelect()) {
            // Preselected IDs are taken over only in multi-select mode; single select never reads
            // selectedIds.
            selectedIds.addAll(userExtra.getSelectIds());
        }
        initHeadBar();
        initSelectAll();
    }
}

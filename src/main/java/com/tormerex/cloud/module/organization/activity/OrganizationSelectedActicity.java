/*
 * Shows the orgs and users picked on an earlier screen, lets the user remove entries, and returns
 * the removals as the activity result. onCreate reads the selection lists and maps from intent
 * extras, loads each selected user from UserDBHelper into userMap, and trims the childMap lists to
 * the selected user ids. It then calls buildItems before initViews, so items is filled when the
 * adapter is first set. Each delete tap is refused when the id is in keepOrgIds or keepUserIds.
 * Otherwise the id is recorded, the rows are refreshed, and the confirm button is enabled; confirm
 * returns deleteOrgIds, deleteUserIds and enableOrgIds.
 */
package com.tormerex.cloud.module.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.organization.fragment.OrgPickerFragment;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrganizationSelectedActicity extends BaseActivity {

    private ItemAdapter adapter;
    private ListView listView;
    private List<String> selectUserIds;
    private List<OrgNode> selectOrgs;
    private HashMap<String, String> userPathMap;
    private EmptyView emptyView;
    /**
     * Mixed OrgNode and UserEntry rows, passed to ItemAdapter in initViews; buildItems refills it,
     * and user deletes remove from it before calling notifyDataSetChanged.
     */
    private List<Object> items = new ArrayList<>();
    private Map<String, OrgNode> orgMap = new HashMap<>();
    private Map<String, UserEntry> userMap = new HashMap<>();
    private HashMap<String, ArrayList<String>> childMap;

    /**
     * Ids the user removed on this screen, appended in removal order and returned by the confirm
     * button.
     */
    private ArrayList<String> deleteOrgIds = new ArrayList<>();
    private ArrayList<String> deleteUserIds = new ArrayList<>();
    /**
     * Ids that may not be removed; the delete handlers call contains on them with no null check,
     * so the keepOrgIds and keepUserIds extras must be present.
     */
    private List<String> keepOrgIds;
    private List<String> keepUserIds;
    private ArrayList<String> enableOrgIds = new ArrayList<>();

    private void initViews() {
        getHeadBar().applyInvertedTheme(getCustomTheme());
        getHeadBar().setTitleText("已选择");
        getHeadBar().setRightText("确认");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightEnable(false);
        // Puts the three ArrayLists in as Serializable extras and closes; the button starts
        // disabled and is enabled only by a delete.
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("deleteOrgIds", deleteOrgIds);
                it.putExtra("deleteUserIds", deleteUserIds);
                it.putExtra("enableOrgIds", enableOrgIds);
                setResult(RESULT_OK, it);
                destroyCurrentActivity();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ItemAdapter(mContext, items);
        listView.setAdapter(adapter);

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // notifyDataSetChanged runs the adapter override below, so the empty result stays visible
        // only when items is empty; otherwise the list shows instead.
        emptyView.showEmptyResult();
        adapter.notifyDataSetChanged();
    }

    // Lists the selected orgs and users, skipping entries that lie under an already listed org path.
    private void buildItems() {
        items.clear();
        List<String> pathList = new ArrayList<>();
        // An org is tested only against prefixes from orgs kept before it, so the sort order
        // decides whether a nested org is hidden.
        Collections.sort(selectOrgs);
        for (OrgNode orgNode : selectOrgs) {
            boolean isChild = false;
            // An org with a null Path is never hidden, but it still adds a prefix.
            if (orgNode.Path != null) {
                for (String path : pathList) {
                    if (orgNode.Path.startsWith(path)) {
                        isChild = true;
                        break;
                    }
                }
            }
            if (isChild) {
                continue;
            }
            items.add(orgNode);
            // The prefix is the org's own path plus its Id and a slash. Path "/1/" with Id "5"
            // gives "/1/5/", which hides an org with Path "/1/5/8/" and any user whose mapped path
            // starts with "/1/5/". A null Path gives a prefix starting with "null".
            pathList.add(orgNode.Path + orgNode.Id + "/");
        }
        for (String userId : selectUserIds) {
            boolean isChild = false;
            // Users without a userPathMap entry are never hidden; users whose userMap value is
            // null are left out below.
            if (userPathMap.containsKey(userId)) {
                for (String path : pathList) {
                    if (userPathMap.get(userId).startsWith(path)) {
                        isChild = true;
                        break;
                    }
                }
            }
            if (isChild) {
                continue;
            }
            if (userMap.get(userId) != null) {
                items.add(userMap.get(userId));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organization_activity_organization_selected_layout);

        // The casts are unchecked. selectOrgs, selectUserIds and childMap are iterated here, and
        // userPathMap is read in buildItems, all without null checks, so these extras are
        // required.
        keepOrgIds = (List<String>) getIntent().getSerializableExtra("keepOrgIds");
        keepUserIds = (List<String>) getIntent().getSerializableExtra("keepUserIds");
        selectUserIds = (List<String>) getIntent().getSerializableExtra("selectUserIds");
        selectOrgs = (List<OrgNode>) getIntent().getSerializableExtra("selectOrgs");
        childMap = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("childMap");
        userPathMap = (HashMap<String, String>) getIntent().getSerializableExtra("userPathMap");

        List<String> ids = new ArrayList<>();
        for (OrgNode org : selectOrgs) {
            orgMap.put(org.Id, org);
        }

        for (String id : selectUserIds) {
            ids.add(id);
            // Every selected id gets a userMap entry, which is null when UserDBHelper returns no
            // user; buildItems skips such ids.
            userMap.put(id, UserDBHelper.getInstance().getUser(id));
        }
        for (ArrayList<String> list : childMap.values()) {
            // retainAll edits each deserialized list in place, leaving only ids of selected users.
            list.retainAll(ids);
        }
        // buildItems must run before initViews so the first adapter refresh and the empty-view
        // choice see the filled list.
        buildItems();
        initViews();
    }

    /**
     * Binds user rows and org rows from items and handles the delete taps for both kinds.
     */
    private class ItemAdapter extends BaseListAdapter<Object> {

        public ItemAdapter(Context mContext, List<Object> mItems) {
            super(mContext, mItems, new ViewTypeProvider<Object>() {

                @Override
                public int getTypeCount() {
                    // getTypeFor returns 0 for a UserEntry and 1 for anything else, and getTypeAt
                    // maps those two values to the user and org layouts, so the count has to stay
                    // 2.
                    return 2;
                }

                @Override
                public int getTypeAt(int pos) {
                    return pos == 0 ? R.layout.organization_item_user_layout : R.layout.organization_item_organization_layout;
                }

                @Override
                public int getTypeFor(int pos, Object obj) {
                    return obj instanceof UserEntry ? 0 : 1;
                }
            });
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            View delete;
            OnClickListener listener;
            if (item instanceof UserEntry) {
                final UserEntry userEntry = (UserEntry) item;
                holder.findView(R.id.topSpace).setVisibility(View.GONE);
                // Only the final row loses its divider.
                holder.findView(R.id.line).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
                holder.setText2(R.id.nameView, userEntry.Name);
                ((CheckBox) holder.findView(R.id.checkView)).setVisibility(View.GONE);
                if (userEntry != null) {
                    ((UserHeadView) holder.findView(R.id.headView)).setUser(userEntry.Id, userEntry.Head, userEntry.Name);
                    holder.setText2(R.id.infoView, userEntry.Position);
                }
                delete = holder.findView(R.id.deleteView);
                delete.setVisibility(View.VISIBLE);
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keepUserIds.contains(userEntry.Id)) {
                            ToastUtil.show("此联系人不可删除");
                        } else {
                            selectUserIds.remove(userEntry.Id);
                            deleteUserIds.add(userEntry.Id);
                            // Only this row is removed, because a user row never hides others.
                            // selectUserIds shrinks too, so a later buildItems after an org delete
                            // does not bring the user back.
                            items.remove(userEntry);
                            notifyDataSetChanged();
                            getHeadBar().setRightEnable(true);
                        }
                    }
                };
            } else {
                final OrgNode orgNode = (OrgNode) item;
                // An org row drops its divider when a user row follows and keeps it otherwise,
                // including when it is the last row.
                holder.findView(R.id.line).setVisibility(position < getCount() - 1 && getItem(position + 1) instanceof UserEntry ? View.GONE : View.VISIBLE);
                holder.setText2(R.id.nameView, orgNode.Name);
                ((CheckBox) holder.findView(R.id.checkView)).setVisibility(View.GONE);

                View imageView = holder.findView(R.id.imageView);
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(orgNode.Catgory == OrgPickerFragment.ORGTYPE_SHOP ? R.drawable.organization_ic_store : R.drawable.organization_ic_org);

                delete = holder.findView(R.id.deleteView);
                delete.setVisibility(View.VISIBLE);
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keepOrgIds.contains(orgNode.Id)) {
                            ToastUtil.show(orgNode.Catgory == OrgPickerFragment.ORGTYPE_SHOP ? "此门店不可取消选择" : "此组织不可取消选择");
                        } else {
                            // The org leaves selectOrgs before the rebuild, so its prefix is gone
                            // and orgs and users hidden under its path come back as rows of their
                            // own.
                            selectOrgs.remove(orgNode);
                            orgMap.remove(orgNode.Id);
                            enableOrgIds.remove(orgNode.Id);
                            deleteOrgIds.add(orgNode.Id);
                            buildItems();
                            notifyDataSetChanged();
                            getHeadBar().setRightEnable(true);
                        }
                    }
                };
            }
            delete.setOnClickListener(listener);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every refresh in this file goes through here, choosing the list or the empty view by
            // row count.
            listView.setVisibility(getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            emptyView.setVisibility(getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }
}

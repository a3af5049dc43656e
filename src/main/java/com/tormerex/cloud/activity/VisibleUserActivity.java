/*
 * Lists, in a grid, the users the server returns as permitted, and lets the user add or remove
 * them. onCreate builds an adapter over the shared users list that appends two control cells, add
 * and remove, and then loads the list from the server. The add cell opens a multi-user chooser
 * whose result comes back through onActivityResult to addUsers. The remove cell turns editMode on,
 * so each user cell shows a delete badge wired to removeUser. Both save calls post to the same
 * endpoint and change the local list only after the server reports success.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VisibleUserActivity extends BaseActivity {

    private GridView gridView;
    private BaseListAdapter<BaseUser> userAdapter;
    /**
     * Backs the adapter directly, and the network handlers change it, so every change here must be
     * followed by notifyDataSetChanged, as each handler does.
     */
    private List<BaseUser> users = new ArrayList<>();
    /**
     * When true, user cells show their delete badge. The remove cell sets it; the add cell and any
     * unconsumed touch on the activity clear it.
     */
    private boolean editMode;

    /**
     * Appends the server list to users rather than replacing it, so it gives a correct list only
     * when run once on an empty list, as onCreate does.
     */
    private void loadPermittedUsers() {
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(this, "mCommon/GetPermittedUsers", params, new ListResponseHandler<BaseUser>(BaseUser.class) {

            @Override
            protected void handStart() {
                // handStart and handFinish bracket the request with the progress dialog, so the
                // dialog closes whether or not the call succeeds.
                showMyDialog();
            }

            @Override
            public void onSuccess(List<BaseUser> list) {
                users.addAll(list);
                userAdapter.notifyDataSetChanged();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }

    /**
     * Sends a one-element JSON array of Ids under the remove key, with the logged-in user's Id as
     * targetUserId; additions use the same endpoint under the add key.
     */
    private void removeUser(final BaseUser user) {
        RequestParams params = new RequestParams(App.sessionParams);
        List<String> removeIds = new ArrayList<>();
        removeIds.add(user.Id);
        params.put("remove", JsonUtils.toJson(removeIds));
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        HttpUtil.request(this, "mCommon/SavePermittedUsersChange", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // Removes the instance the tapped cell was bound to, and only after the server
                // accepted the change, so the grid matches the server.
                users.remove(user);
                userAdapter.notifyDataSetChanged();
                // The server's reply text is shown to the user as it is.
                ToastUtil.show(result);
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

        });
    }

    /**
     * Builds the add list from the chooser's selection; for example, two picked users give a JSON
     * array holding their two Ids.
     */
    private void addUsers(final List<SUser> selectedUsers) {
        RequestParams params = new RequestParams(App.sessionParams);
        List<String> addIds = new ArrayList<>();
        for (int i = 0; i < selectedUsers.size(); i++) {
            addIds.add(selectedUsers.get(i).Id);
        }
        params.put("add", JsonUtils.toJson(addIds));
        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        HttpUtil.request(this, "mCommon/SavePermittedUsersChange", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                for (SUser sUser : selectedUsers) {
                    // Each chooser entry is turned into a BaseUser from its Id, Name and Head,
                    // because the grid holds only BaseUser items.
                    users.add(new BaseUser(sUser.Id, sUser.Name, sUser.Head));
                }
                userAdapter.notifyDataSetChanged();
                ToastUtil.show(result);
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code the add cell passes to the chooser; any other result is passed
        // over.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            List<SUser> selectedUsers = (List<SUser>) data.getSerializableExtra("selectUsers");
            // An empty selection sends no request.
            if (selectedUsers.size() > 0) {
                addUsers(selectedUsers);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_user_layout);
        getHeadBar().setTitleText("手机号对谁可见");
        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter is built over the same users list that the network handlers change.
        userAdapter = new BaseListAdapter<BaseUser>(mContext, users, R.layout.item_visible_user_layout) {

            @Override
            public void bindData(ViewHolder viewHolder, BaseUser item, int position) {
                fillItemView(viewHolder, item, position);
            }

            // two extra cells at the end: add and remove
            @Override
            public int getCount() {
                return users.size() + 2;
            }

            @Override
            public BaseUser getItem(int position) {
                return getUserAt(position);
            }

            public BaseUser getUserAt(int position) {
                // Positions past the last user map to null, so the two control cells bind with a
                // null item. For example, with 3 users getCount is 5: positions 0 to 2 are users,
                // 3 is add and 4 is remove.
                return position < getCount() - 2 ? super.getItem(position) : null;
            }

            public void fillItemView(ViewHolder viewHolder, final BaseUser user, int position) {
                TextView nameView = (TextView) viewHolder.findView(R.id.nameView);
                View delView = viewHolder.findView(R.id.delView);
                UserHeadView headView = (UserHeadView) viewHolder.findView(R.id.headView);
                if (position < getCount() - 2) {
                    headView.setUser(user.Id, user.UserHead, user.Name);
                    delView.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    nameView.setText(user.Name);

                    // Grid cells are recycled, so any listener left from a control cell is
                    // cleared; taps on a user go through the grid's item click instead.
                    headView.setOnClickListener(null);
                    headView.setClickable(false);

                    // The listener is set again on every bind and captures this cell's user, so a
                    // recycled cell deletes the user it now shows.
                    delView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeUser(user);
                        }
                    });
                } else {
                    View.OnClickListener listener = null;
                    if (position == getCount() - 2) {
                        headView.setImageResource(R.drawable.ic_add);
                        listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Leaves edit mode before opening the chooser and passes it the
                                // Ids of the users already listed.
                                editMode = false;
                                ArrayList<String> userIds = new ArrayList<>();
                                for (BaseUser user : users) {
                                    userIds.add(user.Id);
                                }
                                Intent intent = ContactsIntents.createMultiUserChooseIntent(mContext, "添加可见人员", false, false, false, userIds, null);
                                jumpToActivityForResult(intent, 101);
                            }
                        };

                    } else if (position == getCount() - 1) {
                        headView.setImageResource(R.drawable.ic_remove);
                        listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only switches edit mode on and rebinds the cells; each deletion
                                // then goes through a user's delete badge.
                                editMode = true;
                                notifyDataSetChanged();
                            }
                        };

                    } else {
                        return;
                    }
                    headView.setOnClickListener(listener);
                    // Replaces the name and badge left over from a recycled user cell: the cell reads
                    // what its tap does.
                    nameView.setText(position == getCount() - 2 ? "添加" : "删除");
                    delView.setVisibility(View.GONE);
                }

            }
        };
        gridView.setAdapter(userAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Control cells are left out, so only user positions open a profile.
                if (position < userAdapter.getCount() - 2) {
                    UserProfileLauncher.openUserInfo(mContext, userAdapter.getItem(position).Id);
                }
            }
        });
        loadPermittedUsers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity receives a touch here only when no view consumed it; the touch ends edit
        // mode and rebinds to hide every delete badge.
        editMode = false;
        userAdapter.notifyDataSetChanged();
        return super.onTouchEvent(event);
    }

}

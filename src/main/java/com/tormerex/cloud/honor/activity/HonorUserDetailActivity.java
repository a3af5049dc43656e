/*
 * Shows the users linked to one honor entry as a four-column grid of avatars and names, under a
 * header for the entry's creator. onCreate reads the creator details and honorId from the
 * launching Intent, binds the header views, then calls loadUsers. The server response flows
 * through showUsers into honorUsers, a list that UserAdapter reads directly. UserViewHolder caches
 * each cell's head and name views so that onBindViewHolder only rebinds them.
 */
package com.tormerex.cloud.honor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.HonorUser;
import com.tormerex.cloud.honor.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HonorUserDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private UserNameView nameView;
    private UserHeadView headView;
    /**
     * The adapter keeps this same list instance, so showUsers changes it in place and never
     * replaces it. Reassigning the field would leave the adapter showing the old list.
     */
    private List<HonorUser> honorUsers = new ArrayList<>();
    private UserAdapter adapter;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.ORANGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor_user_detail);
        getHeadBar().setTitleText("荣誉详情");
        getHeadBar().applyTheme(getCustomTheme());

        Intent intent = getIntent();
        String creatorHeadIcon = intent.getStringExtra("CreatorUrl");
        String creatorId = intent.getStringExtra("CreatorId");
        String creatorName = intent.getStringExtra("CreatorName");
        String honorId = intent.getStringExtra("honorId");
        // Without an honor id there is nothing to request. The activity is closed and onCreate
        // returns before any views are looked up or the request is sent.
        if (TextUtils.isEmpty(honorId)) {
            ToastUtil.show("该荣誉动态不见啦");
            destroyCurrentActivity();
            return;
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        headView = (UserHeadView) findViewById(R.id.userHead);
        nameView = (UserNameView) findViewById(R.id.userName);
        headView.bindUser(creatorId, creatorHeadIcon, creatorName, true);
        nameView.bindUser(creatorId, creatorName);

        // Four cells per row: 10 users fill three rows, with 4, 4 and 2 cells.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);

        loadUsers(honorId);
    }

    private void loadUsers(String honorId) {
        // Starts from the app-wide common parameters and adds honorId for the request.
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("honorId", honorId);
        // The progress dialog opens when the request starts and closes when it finishes. A null
        // list is ignored, so the grid keeps whatever it last showed.
        HttpHelper.request(this, "Honor/GetHonorUserRanges", params, new ListResponseHandler<HonorUser>(HonorUser.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onResult(List<HonorUser> list) {
                if (list != null) {
                    showUsers(list);
                }
            }
        });
    }

    /**
     * The first call creates the adapter over honorUsers and attaches it. Later calls only notify,
     * because the adapter already reads that list. For example, a first response of 5 users
     * creates the adapter with 5 items. A second response of 3 clears the list, refills it and
     * notifies, leaving 3 items.
     */
    private void showUsers(List<HonorUser> users) {
        honorUsers.clear();
        honorUsers.addAll(users);

        if (adapter == null) {
            adapter = new UserAdapter(honorUsers);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
        private final List<HonorUser> users;

        public UserAdapter(List<HonorUser> users) {
            this.users = users;
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(HonorUserDetailActivity.this).inflate(R.layout.item_head_and_name, null);
            return new UserViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            HonorUser user = users.get(position);
            holder.itemView.setTag(user);
            holder.headView.bindUser(user.Id, user.HeadIcon, user.Name, true);
            holder.nameView.bindUser(user.Id, user.Name);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        private final UserHeadView headView;
        private final UserNameView nameView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = (UserNameView) itemView.findViewById(R.id.tv_name);
            headView = (UserHeadView) itemView.findViewById(R.id.iv_head);
        }
    }
}

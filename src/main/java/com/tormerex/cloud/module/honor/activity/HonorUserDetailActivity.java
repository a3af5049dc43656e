/*
 * Shows the creator of an honor entry above a four-column grid of the users linked to that honor.
 * onCreate reads the creator details and the honor id from the launching intent, binds the
 * creator's head and name views, and then asks the server for the user list. Each successful
 * response refills the shared users list. The adapter is created on the first load and reads that
 * same list, so later loads only need a change notification.
 */
package com.tormerex.cloud.module.honor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.honor.HonorUser;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 荣誉详情页面
 */
public class HonorUserDetailActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private UserHeadView userHead;
    private UserNameView userName;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.ORANGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honor_activity_honor_user_detail);
        getHeadBar().setTitleText("荣誉详情");
        getHeadBar().applyCustomTheme(getCustomTheme());

        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra; the creator values are passed to the
        // bind calls without any check.
        String userUrl = intent.getStringExtra("CreatorUrl");
        String createUserId = intent.getStringExtra("CreatorId");
        String createUserName = intent.getStringExtra("CreatorName");
        String honorId = intent.getStringExtra("honorId");
        // Only the honor id is required; TextUtils.isEmpty treats both null and an empty string as
        // missing, and the early return skips all view binding and the request.
        if (TextUtils.isEmpty(honorId)) {
            ToastUtil.showToast("该荣誉动态不见啦");
            destroyCurrentActivity();
            return;
        }

        recyclerView = findViewById(R.id.recyclerView);

        userHead = findViewById(R.id.userHead);
        userName = findViewById(R.id.userName);

        userHead.bindUser(createUserId, userUrl, createUserName, true);

        userName.bindUser(createUserId, createUserName);

        // With a span count of 4 and single-span items, ten users fill three rows of 4, 4 and 2.
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        recyclerView.setLayoutManager(manager);
        loadHonorUsers(honorId);

    }

    /**
     * The adapter keeps a reference to this list rather than a copy, so it must be changed in
     * place.
     */
    private List<HonorUser> users = new ArrayList<>();
    private UserAdapter adapter;

    private void loadHonorUsers(String honorId) {
        RequestParams p = new RequestParams(App.sessionParams);
        p.put("honorId", honorId);
        // The handler shows the progress dialog when the request starts and closes it when the
        // request finishes.
        HttpUtil.request(this, "Honor/GetHonorUserRanges", p, new ListResponseHandler<HonorUser>(HonorUser.class) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(List<HonorUser> l) {
                // A null result leaves the grid as it was.
                if (l != null) {
                    showUsers(l);
                }

            }
        });
    }

    private void showUsers(List<HonorUser> users) {
        // Clearing and refilling the same list keeps the adapter's reference valid; assigning a
        // new list here would leave the adapter showing the old data.
        this.users.clear();
        this.users.addAll(users);

        // The adapter is attached on the first successful load; later loads only notify it.
        if (adapter == null) {
            adapter = new UserAdapter(this.users);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        private final UserNameView nameView;
        private final UserHeadView headView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            headView = itemView.findViewById(R.id.iv_head);
        }
    }

    private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {

        private final List<HonorUser> users;

        public UserAdapter(List<HonorUser> users) {
            this.users = users;
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Inflating with a null parent means the item root's layout params are not applied
            // from the RecyclerView.
            View v = LayoutInflater.from(HonorUserDetailActivity.this).inflate(R.layout.item_head_and_name, null);
            return new UserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, final int position) {
            // The position comes from RecyclerView and stays within the range reported by
            // getItemCount.
            HonorUser item = users.get(position);
            holder.itemView.setTag(item);
            holder.headView.bindUser(item.Id, item.HeadIcon, item.Name, true);
            holder.nameView.bindUser(item.Id, item.Name);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

}

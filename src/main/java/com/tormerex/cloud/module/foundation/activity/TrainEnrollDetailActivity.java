/*
 * Shows how many people registered for and signed in to one training notice, with one list row per
 * brand and tenant, loaded by the refresh list built in createTrainEnrollList and requested with
 * the trainId read from the launching intent. Each row can expand a five-column grid of its users,
 * and the expanded rows are tracked in checkedTenantIds, which is filled when data loads, toggled
 * by row taps and read on every bind. When the reward extra is true, a header button opens the
 * contact picker with request code 100, and onActivityResult sends a train-enroll message to each
 * chosen contact.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.foundation.TrainEnroll;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrainEnrollDetailActivity extends RefreshListActivity {

    private String trainId, trainName, trainCase;
    private boolean rewardEnabled;

    /**
     * Tenant ids whose user grid is currently expanded; a row is shown open exactly when its
     * tenantId is in this set.
     */
    private Set<String> checkedTenantIds = new HashSet<>();

    protected ListPage<TrainEnroll> createTrainEnrollList() {
        return new ListPage<TrainEnroll>(this) {
            @Override
            protected RefreshListConfig initRefreshConfig() {
                return new RefreshListConfig(RefreshMode.TOP, null, TrainEnroll.class, R.layout.view_include_empty_layout);
            }

            @Override
            protected ViewTypeProvider<TrainEnroll> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<TrainEnroll>(R.layout.foundation_item_train_enroll_layout);
            }

            @Override
            protected void bindItemData(ViewHolder holder, final TrainEnroll item, int position) {
                // The ll layout is the tap target that expands or collapses this row's user grid.
                final LinearLayout ll = (LinearLayout) holder.findView(R.id.ll);
                final ImageView imageView = (ImageView) holder.findView(R.id.iv_show);
                final TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
                final TextView tvNum = (TextView) holder.findView(R.id.tv_num);
                RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);

                tvTitle.setText(item.brandName + " - " + item.tenantName);
                tvNum.setText(item.registered + "人报名 , " + item.signed + "人签到");

                // Users are laid out five per row, so twelve users take three grid rows.
                recyclerView.setLayoutManager(new GridLayoutManager(TrainEnrollDetailActivity.this, 5));

                // Only rows that have users get the toggle icon, the grid and a click listener.
                if (item.users != null && item.users.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);

                    // The adapter gets its own list holding the item's users, built fresh on each
                    // bind.
                    List<TrainEnroll.TrainUser> users = new ArrayList<>();
                    users.addAll(item.users);
                    TrainUserAdapter adapter = new TrainUserAdapter(users);
                    recyclerView.setAdapter(adapter);
                    // The grid and the icon both follow set membership, so they always agree after
                    // a rebind.
                    recyclerView.setVisibility(checkedTenantIds.contains(item.tenantId) ? View.VISIBLE : View.GONE);

                    imageView.setImageResource(checkedTenantIds.contains(item.tenantId) ? R.drawable.ic_is_showing : R.drawable.ic_no_showing);

                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkedTenantIds.contains(item.tenantId)) {
                                checkedTenantIds.remove(item.tenantId);
                            } else {
                                checkedTenantIds.add(item.tenantId);
                            }
                            // Rebinding every row is what redraws the toggled row with its new
                            // grid visibility and icon.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    // Clearing the listener stops a recycled row view from still toggling the
                    // tenant it was last bound to.
                    ll.setOnClickListener(null);
                }
            }

            @Override
            protected PageRequest2<TrainEnroll> initRefreshRequest() {
                return new ListRequest<TrainEnroll>(this, "TrainNotice/GetTrainingNoticeStatuById", TrainEnroll.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // trainId is read in initViews, which calls startRefreshing only
                        // afterwards, so the request carries it.
                        params.put("tNoticeId", trainId);
                    }
                };
            }

            @Override
            protected boolean onLoadResult(int loadType, ArrayList<TrainEnroll> oldDatas, ArrayList<TrainEnroll> newDatas) {
                // Every loaded tenant is added, so groups start expanded, and a refresh re-expands
                // any group the user had collapsed.
                for (TrainEnroll trainEnroll : newDatas) {
                    checkedTenantIds.add(trainEnroll.tenantId);
                }

                return super.onLoadResult(loadType, oldDatas, newDatas);
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createTrainEnrollList();
    }

    @Override
    protected void initViews() {
        super.initViews();

        Intent intent = getIntent();
        trainId = intent.getStringExtra("trainId");
        trainName = intent.getStringExtra("trainName");
        trainCase = intent.getStringExtra("trainCase");
        // The field is still false here, so a missing reward extra leaves the share button hidden.
        rewardEnabled = intent.getBooleanExtra("reward", rewardEnabled);

        getHeadBar().setTitleText("报名签到情况");
        getHeadBar().setRightText("发送给");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult checks for before sending messages.
                ShareToContactsActivity.share(TrainEnrollDetailActivity.this, 100, ShareConfig.build("分享给"));
            }
        });
        getHeadBar().setRightVisible(rewardEnabled);

        listView.setDivider(null);
        // Loading starts only after the extras are read, because the request parameters need
        // trainId.
        startRefreshing();
    }

    /**
     * Adapter for one row's user grid; the RecyclerView callbacks delegate to inflateHolder and
     * bindHolder, which cast to TrainUserHolder.
     */
    private class TrainUserAdapter extends RecyclerView.Adapter {

        private final List<TrainEnroll.TrainUser> users;

        public TrainUserAdapter(List<TrainEnroll.TrainUser> users) {
            this.users = users;
        }

        public TrainUserHolder inflateHolder(ViewGroup parent, int type) {
            // Each cell uses the head-and-name layout, whose views TrainUserHolder looks up by id.
            View view = LayoutInflater.from(TrainEnrollDetailActivity.this).inflate(R.layout.foundation_item_head_and_name_tip_layout, null);
            return new TrainUserHolder(view);
        }

        public void bindHolder(TrainUserHolder holder, int position) {
            TrainEnroll.TrainUser user = users.get(position);
            // The user is stored as the cell view's tag.
            holder.itemView.setTag(user);

            holder.headView.setUser(user.userId, user.userIco, user.userName, true);
            holder.nameView.setUser(user.userId, user.userName);

            // The sign marker is shown only when sign equals 1; any other value hides it.
            holder.iv_sign.setVisibility(user.sign == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((TrainUserHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateHolder(viewGroup, i);
        }
    }

    private class TrainUserHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_sign;
        private final UserNameView nameView;
        private final UserHeadView headView;

        public TrainUserHolder(View itemView) {
            super(itemView);
            // The sign marker, name and head views come from ids in the cell layout inflated by
            // inflateHolder.
            iv_sign = (ImageView) itemView.findViewById(R.id.iv_yes);
            nameView = (UserNameView) itemView.findViewById(R.id.tv_name);
            headView = (UserHeadView) itemView.findViewById(R.id.iv_head);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the share request started with code 100 is handled.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<ShareRecent> recents = (List) data.getSerializableExtra("recents");
            // Each selected recent contact gets its own message carrying the train id, name and
            // case text, and a single toast follows the loop.
            for (ShareRecent recent : recents) {
                NIMTool.sendTrainEnrollMessage(recent.account, recent.sessionType, trainId, trainName, trainCase);
            }
            ToastUtil.show("消息已发送");
        }
    }

}

/*
 * Shows a paged four-column grid of users for one report code, date and type, loaded from the
 * daily check status endpoint. The RecyclerRefreshPage returned by createPresenter owns the
 * refresh mode, the paging and the empty layout. Its createAdapter callback stores the UserAdapter
 * in this fragment, and initView then gives it a click listener and attaches it. The request
 * parameters are read from fields that initView fills from the arguments, so they must be set
 * before the first refresh. lazyLoad starts the first refresh at most once, and tapping a user's
 * head opens that user's profile.
 */
package com.tormerex.cloud.module.report.compare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.report.ReportUser;
import com.tormerex.cloud.fragment.BasePresenterFragment;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RecyclerRefreshPage;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshPage;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportUserListFragment extends BasePresenterFragment {

    /**
     * This field is assigned inside the presenter's createAdapter callback, not in this class's
     * own setup.
     */
    private UserAdapter adapter;
    private RecyclerView recyclerView;

    private int type;
    private String targetDate, code;
    private boolean dataLoaded, isExperience;

    @Override
    protected RefreshProxy createPresenter() {
        return createListHelper();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // These fields are read again each time the request builds its parameters, so they have to
        // be set before refreshData runs.
        type = getArguments().getInt("type");
        code = getArguments().getString("code");
        targetDate = getArguments().getString("targetDate");
        isExperience = getArguments().getBoolean("isExperience", false);
        int numColumn = 4;
        GridLayoutManager manager = new GridLayoutManager(getContext(), numColumn);
        // The cast holds because createPresenter always returns the page built by
        // createListHelper.
        recyclerView = ((RecyclerRefreshPage) getPresenter()).getRecyclerView();
        recyclerView.setLayoutManager(manager);
        // This relies on createAdapter having already set the adapter field by the time initView
        // runs.
        adapter.setOnUserClickListener(new OnUserClickListener() {
            @Override
            public void onUserClick(View view, ReportUser user) {
                UserProfileLauncher.openUserInfo(getContext(), user.UserId);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * dataLoaded is set after refreshData is called, so later calls never refresh again.
     */
    public void lazyLoad() {
        if (!dataLoaded) {
            refreshData();
            dataLoaded = true;
        }
    }

    protected RecyclerRefreshPage<ReportUser, UserViewHolder> createListHelper() {
        return new RecyclerRefreshPage<ReportUser, UserViewHolder>(baseActivity) {

            @Override
            protected RecyclerView.Adapter createAdapter(Context context, ArrayList users) {
                // The adapter keeps the list it is given rather than a copy, so it reads whatever
                // the page puts into that list.
                ReportUserListFragment.this.adapter = new UserAdapter(users, new ViewTypeProvider.FixedViewTypeProvider<ReportUser>(R.layout.report_item_user_layout));
                return ReportUserListFragment.this.adapter;
            }

            protected RefreshListConfig buildRefreshConfig() {
                // The page refreshes in both directions and uses the users layout, its refresh
                // layout, and a view stub that is filled with the shared empty layout.
                return new RefreshListConfig(RefreshMode.BOTH, null, ReportUser.class,
                        R.layout.report_fragment_users_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            @Override
            protected RefreshPage initPageParams() {
                // Paging starts at page 1 with 32 users per page, which is eight full rows of four
                // columns.
                return new RefreshPage(1, 32);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return buildRefreshConfig();
            }

            @Override
            protected PageRequest2<ReportUser> initRefreshRequest() {
                return new ListRequest<ReportUser>(this, "mDailyReport/GetDailyCheckStatus", ReportUser.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // The base parameters are kept first, then code, type and date are added
                        // as strings; for example, type 1 is sent as "1".
                        super.initRequestParams(params);
                        params.put("code", code);
                        params.put("type", String.valueOf(type));
                        params.put("targetDate", targetDate);
                        if (isExperience) {
                            params.put("IsDemo", "1");
                        }
                    }
                };
            }
        };
    }

    private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {

        private ViewTypeProvider<ReportUser> itemLayoutProvider;
        private List<ReportUser> users;
        private OnUserClickListener clickListener;
        /**
         * The long-click listener has no setter here, so it stays null and long presses are only
         * consumed.
         */
        private OnUserLongClickListener longClickListener;

        public UserAdapter(List<ReportUser> users, ViewTypeProvider<ReportUser> itemLayoutProvider) {
            this.users = users;
            this.itemLayoutProvider = itemLayoutProvider;
        }

        private void setOnUserClickListener(OnUserClickListener listener) {
            // A null listener is ignored and any listener already set is kept.
            if (listener != null) {
                this.clickListener = listener;
            }
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public UserViewHolder createHolder(ViewGroup parent, int viewType) {
            // The viewType selects the layout through the provider; the fixed provider used here
            // gives the single user item layout.
            View view = LayoutInflater.from(baseActivity).inflate(itemLayoutProvider.getTypeAt(viewType), null);
            UserViewHolder holder = new UserViewHolder(view);
            return holder;
        }

        public void bindHolder(UserViewHolder holder, int position) {
            final ReportUser user = users.get(position);
            // A null entry leaves the recycled holder showing whatever it was last bound to.
            if (user == null) return;
            holder.itemView.setTag(user);
            holder.headView.bindUser(user.UserId, user.ImgUrl, user.UserName, false);
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up at click time, so one set after binding still
                    // takes effect.
                    if (clickListener != null) {
                        clickListener.onUserClick(view, user);
                    }
                }
            });
            holder.headView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        longClickListener.onUserLongClick(view, user);
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });
            // Concatenating with "" turns a null name into the text "null" instead of throwing.
            holder.nameView.setText("" + user.UserName);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

    }

    interface OnUserLongClickListener {
        void onUserLongClick(View view, ReportUser user);
    }

    interface OnUserClickListener {
        void onUserClick(View view, ReportUser user);
    }

    /**
     * Looks up the name and head views once per inflated item so each bind can reuse them.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private UserHeadView headView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            headView = (UserHeadView) itemView.findViewById(R.id.headView);
        }

    }

}

/*
 * Lets the user gather share targets from four pickers (organization users, positions, teams,
 * recent chats) and hands them back to the caller as a list of ShareRecent. onClick launches each
 * picker with its own request code. onActivityResult merges the picker's answer either into
 * shareRecents, shown as a five-column grid by SelectAdapter, or into selectPositionOrgs, shown as
 * a list by SelectAdapterPosit. On confirm, loadDataByPost asks the server which users hold the
 * chosen positions and adds them as one-to-one recents. It then finishes with RESULT_OK, carrying
 * 'recents' and the incoming 'fileId'.
 */
package com.tormerex.cloud.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.listviews.UnScrollListView;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

public class ShareToContactsActivity extends BaseActivity implements View.OnClickListener {
    private View selectView;
    private View userLayout;
    private View positionLayout;
    private View teamLayout;
    private View recentLayout;
    private RecyclerView recyclerView;
    private SelectAdapter adapter;
    /**
     * Holds non-P2P entries while the organization picker runs, because that picker only returns
     * users. On request 101 they are put back ahead of the returned users.
     */
    private List<ShareRecent> teamRecents = new ArrayList<>();//选择框暂存群组
    /**
     * The current selection: SelectAdapter reads it directly, the recent pickers receive it, and
     * it is the 'recents' result.
     */
    private ArrayList<ShareRecent> shareRecents = new ArrayList<>();//选择框最终群组
    private ShareConfig shareConfig;
    private boolean isShowPosition = false;
    private UnScrollListView listView;
    private SelectAdapterPosit selectAdaptePosit;
    /**
     * Shared by reference with SelectAdapterPosit, so its delete buttons and onActivityResult
     * change the same list that confirm sends to the server.
     */
    private ArrayList<PositionOrgNode> selectPositionOrgs = new ArrayList<>();

    /**
     * The adapter wraps selectPositionOrgs itself rather than a copy, so later changes appear
     * after a notify.
     */
    private void initListViewPost() {
        listView = (UnScrollListView) findViewById(R.id.listView);
        selectAdaptePosit = new SelectAdapterPosit(mContext, selectPositionOrgs);
        listView.setAdapter(selectAdaptePosit);
    }

    /**
     * Runs on every confirm, including when no position is chosen; then an empty id list is sent.
     * The activity only finishes from onSuccess. On error the dialog closes and the screen stays
     * open with the selection intact.
     */
    private void loadDataByPost(List<PositionOrgNode> selectPositionOrgs) {
        showMyDialog();
        RequestParams params = new RequestParams(App.sessionParams);
        List<String> positionIds = new ArrayList();
        if (selectPositionOrgs.size() > 0) {
            for (PositionOrgNode node:selectPositionOrgs){
                positionIds.add(node.getId());
            }
        }
        params.put("positions", JsonUtils.toJson(positionIds));
        HttpUtil.request(mContext, "Foundation/GetUserInfoByNodePostIds", params, new ListResponseHandler<String>(String.class) {
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                closeMyDialog();
            }
            @Override
            public void onSuccess(List<String> strings) {
                closeMyDialog();
                // List.remove(Object) drops the first copy of the logged-in user's Id, so the
                // sender is not added as a target of their own share.
                if (strings != null) strings.remove(App.getInstance().getLoginInfo().Id);
                if(strings!=null&&strings.size()>0){
                    for (String userUUID:strings) {
                        // Ids are normalized through UserCache the same way as users picked on
                        // request 101, so equal users can match; the name is left null.
                        ShareRecent recent = new ShareRecent(null, UserCache.normalizeId(userUUID), SessionTypeEnum.P2P);
                        // Removing any equal entry before adding keeps one entry per recent, as
                        // far as ShareRecent.equals matches them, and moves it to the end.
                        shareRecents.remove(recent);
                        shareRecents.add(recent);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("recents", shareRecents);
                intent.putExtra("fileId", getIntent().getStringExtra("fileId"));
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
    }

    /**
     * Starts the picker for a result under requestCode. This overload sets no 'isShowPosition'
     * extra, so the position entry stays hidden.
     */
    public static void share(BaseActivity activity, int requestCode, ShareConfig config){
        Intent intent = new Intent(activity, ShareToContactsActivity.class);
        intent.putExtra("shareConfig", config);
        activity.jumpToActivityForResult(intent, activity.getCustomTheme(),requestCode);
    }

    public static void share(BaseActivity activity, int requestCode, ShareConfig config, boolean isShowPosition){
        Intent intent = new Intent(activity, ShareToContactsActivity.class);
        intent.putExtra("shareConfig", config);
        intent.putExtra("isShowPosition", isShowPosition);
        activity.jumpToActivityForResult(intent, activity.getCustomTheme(),requestCode);
    }

    /**
     * Re-reads the flag and shows the chosen positions only when the flag is on and the list is
     * non-empty. It then fits a fresh adapter over the same list and replaces the grid's manager
     * with one that refuses vertical scrolling. Once set, that manager is not reverted when
     * positions are later cleared.
     */
    private void showPostListView() {
        isShowPosition = getIntent().getBooleanExtra("isShowPosition",false);
        LogManager.warn("DEV:selectPositionOrgs="+ JsonUtils.toJson(selectPositionOrgs));
        if (isShowPosition&&selectPositionOrgs !=null&& selectPositionOrgs.size()>0){
            listView.setVisibility(View.VISIBLE);
            selectAdaptePosit = new SelectAdapterPosit(mContext,selectPositionOrgs);
            listView.setAdapter(selectAdaptePosit);
            //还要改掉recyclerView
            GridLayoutManager grid = new GridLayoutManager(mContext, 5) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(grid);
        }else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK&&data!=null) {
            // Request codes: 101 organization users, 100 the team list (type 1), 102 the recent
            // list (type 0), 2000 positions.
            if (requestCode == 101) {//通讯录
                List<SUser> sUsers = (List<SUser>) data.getSerializableExtra("selectUsers");
                // The organization picker returns the whole user selection, so the list is rebuilt
                // from the parked teams plus the returned users. Example: selection T, A, B; the
                // picker returns B, C; the result is T, B, C.
                shareRecents.clear();
                shareRecents.addAll(teamRecents);
                for (SUser sUser : sUsers) {
                    ShareRecent recent = new ShareRecent(sUser.Name, UserCache.normalizeId(sUser.Id), SessionTypeEnum.P2P);
                    shareRecents.remove(recent);
                    shareRecents.add(recent);
                }
            } else if (requestCode == 100 || requestCode == 102) {//最近联系人、群组
                // ShareRecentActivity was given the full selection, so its returned list replaces
                // shareRecents outright.
                List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
                shareRecents.clear();
                shareRecents.addAll(recents);
            }else if (requestCode == 2000){//岗位
                // Positions are kept apart from shareRecents and are turned into users only when
                // confirm is pressed.
                List<PositionOrgNode> orgNodes = (List<PositionOrgNode>) data.getSerializableExtra("selectOrgs");
                if (orgNodes != null) {
                    selectPositionOrgs.clear();
                    selectPositionOrgs.addAll(orgNodes);
                    showPostListView();
                }
            }
            // Only makes the strip visible. OnRecentClickListener hides it when the last chip is
            // removed.
            if (shareRecents.size() > 0) selectView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == userLayout) {
            Intent intent = new Intent(mContext, OrganizationActivity.class);
            ArrayList<String> ids = new ArrayList<>();
            teamRecents.clear();
            // Splits the selection: P2P accounts are converted back with formatUuid and passed as
            // preselected ids, and every other entry is parked in teamRecents.
            for (ShareRecent recent : shareRecents) {
                if (recent.sessionType == SessionTypeEnum.P2P)
                    ids.add(UserCache.formatUuid(recent.account));
                else
                    teamRecents.add(recent);
            }
            intent.putExtra("userExtra", UserExtra.newMultiChooseExtra(true, false, false, null, ids, null, 0, Integer.MAX_VALUE));
            jumpToActivityForResult(intent, getCustomTheme(),101);
        }else if (v == positionLayout){
            Intent intent = new Intent(mContext, ContactsPositionActicity.class);
            intent.putExtra("chooseOrg", true);
            // Forwards 'rootType' only if the starting Intent carries one; neither share overload
            // sets it, so it defaults to 0.
            intent.putExtra("rootType", getIntent().getIntExtra("rootType", 0));
            jumpToActivityForResult(intent, getCustomTheme(),2000);
        } else if (v == teamLayout) {
            Intent intent = new Intent(mContext, ShareRecentActivity.class);
            intent.putExtra("type", 1);
            // Passes the current selection as 'selectRecents'. The list that comes back replaces
            // the selection in onActivityResult.
            intent.putExtra("selectRecents", shareRecents);
            jumpToActivityForResult(intent, getCustomTheme(),100);
        } else if (v == recentLayout) {
            Intent intent = new Intent(mContext, ShareRecentActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("selectRecents", shareRecents);
            jumpToActivityForResult(intent, getCustomTheme(),102);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_contacts_layout);
        shareConfig = (ShareConfig) getIntent().getSerializableExtra("shareConfig");
        getHeadBar().applyCustomTheme(getCustomTheme());
        // Falls back to a fixed title when no ShareConfig was passed.
        getHeadBar().setTitleText(shareConfig == null ? "发送给" : shareConfig.getTitle());
        getHeadBar().setRightText("确定");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm always goes through the position request, so finishing needs a server
                // round trip even with no positions chosen.
                loadDataByPost(selectPositionOrgs);
            }
        });
        selectView = findViewById(R.id.selectView);
        userLayout = findViewById(R.id.userLayout);
        positionLayout = findViewById(R.id.positionLayout);
        isShowPosition = getIntent().getBooleanExtra("isShowPosition",false);
        // The position picker entry is reachable only when the caller used the share overload with
        // isShowPosition set to true.
        positionLayout.setVisibility(isShowPosition?View.VISIBLE:View.GONE);
        teamLayout = findViewById(R.id.teamLayout);
        recentLayout = findViewById(R.id.recentLayout);
        userLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager grid = new GridLayoutManager(mContext, 5);
        recyclerView.setLayoutManager(grid);
        adapter = new SelectAdapter();
        recyclerView.setAdapter(adapter);
        // listView must be bound here because showPostListView, run from onActivityResult, uses
        // it.
        initListViewPost();
    }

    /**
     * Shows each chosen position as 'OrgName-PositionName' with a delete button.
     */
    private class SelectAdapterPosit extends BaseListAdapter<PositionOrgNode>{

        public SelectAdapterPosit(Context context, List<PositionOrgNode> list) {
            super(context, list, R.layout.contact_item_select_org_layout);
        }

        @Override
        public void bindData(ViewHolder holder, PositionOrgNode item, int position) {
            View imageView = holder.findView(R.id.imageView);
            View deleteView = holder.findView(R.id.deleteView);
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            if (item instanceof PositionOrgNode) {
                imageView.setBackgroundResource(R.drawable.organization_ic_position_org);
                nameView.setText(item.OrgName + "-"+item.PositionName);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item from the list shared with the activity, so the next
                        // confirm request no longer includes that position.
                        selectPositionOrgs.remove(item);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }


    /**
     * Holds no list of its own. Every change to shareRecents must be followed by
     * notifyDataSetChanged.
     */
    private class SelectAdapter extends RecyclerView.Adapter<RecentHolder> {
        @Override
        public int getItemCount() {
            return shareRecents.size();
        }

        @NonNull
        @Override
        public RecentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_select_recent_layout, parent, false);
            return new RecentHolder(inflate);
        }

        private class OnRecentClickListener implements View.OnClickListener {
            private ShareRecent recent;

            public OnRecentClickListener(ShareRecent recent) {
                this.recent = recent;
            }

            @Override
            public void onClick(View v) {
                // Removes the chip's entry and hides the strip once the selection is empty.
                shareRecents.remove(recent);
                selectView.setVisibility(shareRecents.size() > 0 ? View.VISIBLE : View.GONE);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecentHolder holder, int position) {
            ShareRecent recent = shareRecents.get(position);
            LogManager.debug("----------------"+recent.name);
            if (recent.sessionType == SessionTypeEnum.P2P) {
                // P2P entries show a user head by account. A team head is drawn only when
                // TeamDataCache knows the team id.
                holder.headView.showUser(null, recent.account, null, null);
            } else if (recent.sessionType == SessionTypeEnum.Team) {
                Team team = TeamDataCache.getInstance().getTeamById(recent.account);
                if (team != null)
                    holder.headView.showTeam(team.getId());
            }
            holder.headView.setOnClickListener(null);
            holder.headView.setClickable(false);
            holder.nameView.setText(recent.name);
            // A new listener per bind captures this row's recent, so a recycled holder removes the
            // entry it currently shows.
            holder.headView.setOnClickListener(new OnRecentClickListener(recent));
        }
    }

    private class RecentHolder extends RecyclerView.ViewHolder {
        GroupHeadView headView;
        TextView nameView;

        public RecentHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            headView = (GroupHeadView) itemView.findViewById(R.id.headView);
        }
    }
}

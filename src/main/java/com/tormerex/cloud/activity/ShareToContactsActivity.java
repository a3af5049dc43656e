/*
 * Lets the user choose a share recipient from recent IM sessions, a team list, a contact list or a
 * contact search, and returns the choice to the caller. start() launches it for a result with a
 * ShareConfig that sets the title and optionally a confirm dialog. The recent list is fetched
 * through NIMTool and keeps only team sessions and 32-character contact ids. Every choice ends in
 * finishWithRecent, which either returns the ShareRecent at once under "recent" with RESULT_OK, or
 * shows a dialog whose send button also returns the typed "shareMessage". RecentFilter narrows the
 * same list by name and pushes the matches into the adapter.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.User;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.ProfileNavigator;
import com.tormerex.cloud.view.SearchView;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享给同事
 */

public class ShareToContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View teamLayout, userLayout;
    private SearchView searchView;
    private ListView listView;
    private CommonAdapter<ShareRecent> recentAdapter;
    private ShareConfig shareConfig;
    private AlertDialog shareDialog;
    /**
     * The recipient the dialog's send button returns; kept in a field because the dialog and its
     * listener are built once and reused for later recipients.
     */
    private ShareRecent dialogRecent;
    /**
     * Shared by the adapter and RecentFilter; loadRecentContacts appends to it.
     */
    private List<ShareRecent> recentList = new ArrayList<>();
    private RecentFilter recentFilter;

    private void initViews(){
        shareConfig = (ShareConfig) getIntent().getSerializableExtra("shareConfig");

        getHeadBar().applyTheme(getCustomTheme());
        // Without a config the title falls back to "发送给".
        getHeadBar().setTitleText(shareConfig == null ? "发送给" : shareConfig.getTitle());
        getHeadBar().setRightText("取消");
        getHeadBar().setLeftVisible(false);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyCurrentActivity();
            }
        });

        // The filter holds the same list reference, so recents appended later are visible to it.
        recentFilter = new RecentFilter(recentList);

        searchView = (SearchView) findViewById(R.id.searchView);
        // Typing is disabled here; a click opens ContactSearchActivity through onClick.
        searchView.setSearchMode(SearchView.SearchMode.DISABLE);
        searchView.setHint("搜索联系人");
        searchView.setOnClickListener(this);

        teamLayout = findViewById(R.id.teamLayout);
        userLayout = findViewById(R.id.userLayout);
        teamLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        recentAdapter = new CommonAdapter<ShareRecent>(mContext, recentList, R.layout.item_share_recent_layout) {
            @Override
            public void bindData(ViewHolder holder, Object m, int postion) {
                bindRecent(holder, (ShareRecent) m, postion);
            }

            public void bindRecent(ViewHolder holder, final ShareRecent item, int postion) {
                GroupHeadView headView = (GroupHeadView) holder.getView(R.id.headView);
                // Rows are recycled, so each bind sets or clears the avatar listener: a P2P avatar
                // opens the user's profile, a team avatar is made unclickable.
                if(item.sessionType == SessionTypeEnum.P2P){
                    headView.showUser(null, item.account, null, null);
                    headView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!TextUtils.isEmpty(item.account)){
                                ProfileNavigator.openProfile(ShareToContactsActivity.this, AccountUtil.getUserId(item.account));
                            }
                        }
                    });
                }else if(item.sessionType == SessionTypeEnum.Team){
                    headView.showTeam(item.account);
                    headView.setOnClickListener(null);
                    headView.setClickable(false);
                }
                holder.setText(R.id.nameView, item.name);
                // The divider is hidden on the last row only, e.g. position 2 of 3 items.
                holder.getView(R.id.lineView).setVisibility(postion == getCount() - 1 ? View.GONE : View.VISIBLE);
            }
        };
        listView.setOnItemClickListener(this);
        listView.setAdapter(recentAdapter);
        loadRecentContacts();
    }

    public static void start(BaseActivity activity, int requestCode, ShareConfig shareConfig){
        Intent intent = new Intent(activity, ShareToContactsActivity.class);
        intent.putExtra("shareConfig", shareConfig);
        // The caller receives the chosen recipient in its own onActivityResult under the given
        // request code.
        activity.jumpToActivityForResult(intent, activity.getCustomTheme(), requestCode);
    }

    private void finishWithRecent(ShareRecent recent){
        // With no dialog config the recipient is returned immediately; otherwise the user confirms
        // in the dialog first.
        if(shareConfig == null || shareConfig.getDialogConfig() == null){
            Intent intent = new Intent();
            intent.putExtra("recent", recent);
            setResult(RESULT_OK, intent);
            destroyCurrentActivity();
        }else {
            showShareDialog(recent);
        }
    }

    private void loadRecentContacts(){
        NIMTool.queryRecentContacts(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                handleRecents(code, (List<RecentContact>) result, exception);
            }

			public void handleRecents(int code, List<RecentContact> result, Throwable exception){
                // Only a 200 result with a list is used; matching sessions are appended, then the
                // adapter is told to redraw.
                if(code == 200 && result != null){
                    for(RecentContact recent : result){
                        // Keeps sessions with a non-empty id that are either teams or have a
                        // 32-character contact id.
                        if(!TextUtils.isEmpty(recent.getContactId()) && (recent.getSessionType() == SessionTypeEnum.Team
                                || recent.getContactId().length() == 32)){//只保留群组和32位账号的会话
                            // The display name is resolved from the contact id and session type
                            // through UserInfoHelper.
                            ShareRecent shareRecent = new ShareRecent(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()), recent.getContactId(), recent.getSessionType());
                            recentList.add(shareRecent);
                        }
                    }
                    recentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showShareDialog(final ShareRecent recent) {
        // The dialog is inflated and built on the first call only. Later calls update the title and
        // recipient and show it again.
        dialogRecent = recent;
        if(shareDialog == null){
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_share_dialog_layout, null);
            ImageView iconView = (ImageView) dialogView.findViewById(R.id.iconView);
            TextView infoView = (TextView) dialogView.findViewById(R.id.infoView);
            final EditText inputView = (EditText) dialogView.findViewById(R.id.inputView);
            // getDialogConfig() is non-null here because finishWithRecent calls this method only
            // when a dialog config exists.
            inputView.setHint(shareConfig.getDialogConfig().getHint());
            infoView.setText(shareConfig.getDialogConfig().getText());
            // A non-empty icon URL is loaded as an image; otherwise the icon resource id is used.
            if(TextUtils.isEmpty(shareConfig.getDialogConfig().getIconUrl())){
                iconView.setImageResource(shareConfig.getDialogConfig().getIcon());
            }else {
                ViewHolder.loadImage(iconView, shareConfig.getDialogConfig().getIconUrl());
            }

            shareDialog = DialogUtil.createDialogBuilder(mContext)
                    .setTitle(getHeadBar().getText(2) + " " + recent.name)
                    .setView(dialogView)
                    .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Reads dialogRecent rather than the captured recent, since this
                            // listener is created once and would otherwise always send the first
                            // recipient.
                            intent.putExtra("recent", dialogRecent);
                            intent.putExtra("shareMessage", inputView.getText().toString());
                            setResult(RESULT_OK, intent);
                            destroyCurrentActivity();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }else {
            // Later calls only change the title; hint, text, icon and any text typed earlier stay
            // as they were.
            shareDialog.setTitle(getHeadBar().getText(2) + " " + recent.name);
            shareDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100, 101 and 102 match the team list, contact list and search launches in
        // onClick.
        if(requestCode == 100 && resultCode == RESULT_OK && data != null){//select team
            Team team = (Team) data.getSerializableExtra("team");
            ShareRecent recent = new ShareRecent(team.getName(), team.getId(), SessionTypeEnum.Team);
            finishWithRecent(recent);
        }else if(requestCode == 101 && resultCode == RESULT_OK && data != null){//select user
            SimpleUser user = (SimpleUser) data.getSerializableExtra("selectUser");
            // A contact-list user is addressed by IMAccount, while a search result below uses
            // Mobile as the account.
            ShareRecent recent = new ShareRecent(user.UserName, user.IMAccount, SessionTypeEnum.P2P);
            finishWithRecent(recent);
        }else if(requestCode == 102 && resultCode == RESULT_OK && data != null){//selectQuery
            User user = (User) data.getSerializableExtra("user");
            // The search screen returns either a "user" or a "team"; if neither is present nothing
            // happens and the activity stays open.
            if(user != null){//选择联系人
                ShareRecent recent = new ShareRecent(user.UserName, user.Mobile, SessionTypeEnum.P2P);
                finishWithRecent(recent);
            }else {//选择群组
                Team team = (Team) data.getSerializableExtra("team");
                if(team != null){
                    ShareRecent recent = new ShareRecent(team.getName(), team.getId(), SessionTypeEnum.Team);
                    finishWithRecent(recent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == teamLayout){
            Intent intent = new Intent(mContext, TeamListActivity.class);
            intent.putExtra("choose", true);
            intent.putExtra("title", "选择群组");
            jumpToActivityForResult(intent, getCustomTheme(), 100);
        }else if(v == userLayout){
            Intent intent = new Intent(mContext, ContactsActivity.class);
            intent.putExtra("choose", true);
            intent.putExtra("hideSelf", true);
            intent.putExtra("singleSelect", true);
            jumpToActivityForResult(intent, getCustomTheme(), 101);
        }else if(v == searchView){
            Intent intent = new Intent(mContext, ContactSearchActivity.class);
            intent.putExtra("showTeam", true);
            intent.putExtra("choose", true);
            intent.putExtra("hideSelf", true);
            intent.putExtra("singleChoose", true);
            jumpToActivityForResult(intent, getCustomTheme(), 102);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_contacts_layout);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a recent row takes the same path as the other pickers.
        finishWithRecent(recentAdapter.getItem(position));
    }

    /**
     * Matches recents by a case-sensitive substring of name, e.g. "张" keeps "张三".
     */
    private class RecentFilter extends Filter {
        private List<ShareRecent> recents;

        public RecentFilter(List<ShareRecent> recents) {
            this.recents = recents;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ShareRecent> newValues = new ArrayList<>();
            FilterResults results = new FilterResults();
            // An empty constraint returns the whole source list; an empty or null source leaves
            // values null.
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    if (recents != null)
                        results.values = recents;
                }

            } else {
                synchronized (this) {
                    newValues.clear();
                    if (recents != null && !recents.isEmpty()) {
                        for (ShareRecent recent : recents) {
                            if (recent.name.contains(constraint.toString())) {
                                newValues.add(recent);
                            }
                        }
                        results.values = newValues;
                    }
                }
            }
            return results;
        }

		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<ShareRecent> result = (List<ShareRecent>) results.values;
            // Null values, from an empty source, leave the adapter unchanged.
            if (result != null) {
                recentAdapter.refreshData(result);
            }
        }
    }
}

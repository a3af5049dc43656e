/*
 * Paged mailbox list that can refresh and load more, driven by the type and isAll fragment
 * arguments. createRefreshList builds a ListPage whose request calls mMailsBox/GetMails with those
 * values. Each response passes its advice and complaint counts to the listener and stores them in
 * application storage, and they are replayed from there when the local cache loads. Rows show the
 * creator or an anonymous placeholder, a shortened time, the content and an unread dot. Tapping a
 * row opens the detail screen with request code 6, and an OK result marks that mail read.
 */
package com.tormerex.cloud.module.mailbox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.mailbox.Mailbox;
import com.tormerex.cloud.bean.mailbox.MailboxResult;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.mailbox.activity.MailboxDetailActivity;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 总经理信箱列表，按参数 type 加载
 */
public class MailboxListFragment extends BaseListFragment {
    /**
     * From the arguments, default 1; sent as type, used in the cache key and passed to the detail
     * screen.
     */
    private int listType;
    /**
     * Once set it is never cleared here, so every unread dot stays hidden from then on.
     */
    private boolean newMarksHidden = false;
    /**
     * The row last tapped, so the result handler knows which mail to mark read.
     */
    private Mailbox currentMailbox;
    private MailboxCountListener countListener;
    /**
     * Sent as isAll unchanged, null if the argument is missing.
     */
    private String allFlag;

    /**
     * Returns this for chaining; counts arrive only after the listener is set.
     */
    public MailboxListFragment setCountListener(MailboxCountListener countListener) {
        this.countListener = countListener;
        return this;
    }

    @Override
    protected RefreshProxy createPresenter() {
        // createRefreshList reads getArguments without a null check, so this fragment needs
        // arguments.
        return createRefreshList();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // Loads the first page as soon as the view is built.
        refreshData();
    }

    public void replaceItem(Mailbox mailbox, int position) {
        // Positions at or past the list size are ignored; with 5 items, position 5 changes
        // nothing.
        if (getList().size() > position) {
            getList().set(position, mailbox);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected ListPage<Mailbox> createRefreshList() {
        Bundle bundle = getArguments();
        listType = bundle.getInt("type", 1);
        allFlag = bundle.getString("isAll");
        return new ListPage(baseActivity) {
            public RefreshListConfig createRefreshConfig() {
                // The cache key includes the type, so each type keeps its own cache, for example
                // "Mailbox2".
                return new RefreshListConfig(RefreshMode.BOTH, "Mailbox" + listType, Mailbox.class, R.layout.view_include_empty_layout);
            }

            protected void convertItem(ViewHolder holder, final Mailbox mailbox, int position) {
                UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
                // An empty name and "匿名" are both treated as anonymous; the click handler repeats
                // this test so anonymous heads open no profile.
                if (TextUtils.isEmpty(mailbox.CreatorName) || TextUtils.equals("匿名", mailbox.CreatorName)) {
                    headView.setImageResource(R.drawable.mailbox_icon_anonymity);
                    holder.setText2(R.id.tv_name, "匿名");
                } else {
                    headView.setUserInfo(mailbox.CreatorId, mailbox.CreatorIcon, mailbox.CreatorName);
                    holder.setText2(R.id.tv_name, mailbox.CreatorName);
                }
                headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(mailbox.CreatorName) || TextUtils.equals("匿名", mailbox.CreatorName))
                            return;
                        UserProfileLauncher.openUserInfo(MailboxListFragment.this.getContext(), mailbox.CreatorId);
                    }
                });
                final TextView nameText = (TextView) holder.findView(R.id.tv_name);
                final TextView contentText = (TextView) holder.findView(R.id.tv_content);
                // An empty time is passed through unchanged; a full timestamp is shortened to
                // month-day and hour:minute.
                String time = TextUtils.isEmpty(mailbox.CreateTime) ? mailbox.CreateTime : DateUtil.convertDateFormat(mailbox.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
                holder.setText2(R.id.tv_time, time);
                holder.setText2(R.id.tv_content, mailbox.Content);
                final View newMessageMark = holder.findView(R.id.v_new_message);
                if (!newMarksHidden && !mailbox.isRead) {
                    newMessageMark.setVisibility(View.VISIBLE);
                } else {
                    newMessageMark.setVisibility(View.GONE);
                }
                // Fixed colours on every bind: opaque black for the name and black at about 40%
                // alpha for the content.
                nameText.setTextColor(0xFF000000);
                contentText.setTextColor(0x66000000);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the view's dot is hidden here; the mail's isRead changes only on an
                        // OK result, so a rebind before then shows the dot again.
                        newMessageMark.setVisibility(View.GONE);
                        currentMailbox = mailbox;
                        Intent intent = new Intent(MailboxListFragment.this.getContext(), MailboxDetailActivity.class);
                        intent.putExtra("type", listType);
                        intent.putExtra("mail", mailbox);
                        // Request code 6 is the one onActivityResult checks.
                        MailboxListFragment.this.jumpToActivityForResult(intent, 6);
                    }
                });
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                convertItem(holder, (Mailbox) item, position);
            }

            @Override
            protected ViewTypeProvider<Mailbox> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<Mailbox>(R.layout.mailbox_manager_mailbox_item);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<Mailbox> initRefreshRequest() {
                return new ConvertRequest<MailboxResult, Mailbox>(this, "mMailsBox/GetMails", MailboxResult.class) {
                    @Override
                    protected ArrayList<Mailbox> parseResult(MailboxResult mailboxResult) {
                        if (countListener != null) {
                            countListener.onCountsChanged(mailboxResult.adviceCount, mailboxResult.complaintCount);
                        }
                        // Stored so that onLoadLocalCache can replay the counts before the network
                        // answers.
                        BaseApplication.getInstance().putInt3(true, "adviceCount", mailboxResult.adviceCount);
                        BaseApplication.getInstance().putInt3(true, "complaintCount", mailboxResult.complaintCount);
                        return mailboxResult.Data;
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Added after the base parameters, so these values override any same-named
                        // keys set by super.
                        params.put("type", "" + listType);
                        params.put("isAll", allFlag);
                    }
                };
            }

            @Override
            protected void onLoadLocalCache(List data) {
                super.onLoadLocalCache(data);
                if (countListener != null) {
                    countListener.onCountsChanged(BaseApplication.getInstance().getInt3(true, "adviceCount", 0),
                            BaseApplication.getInstance().getInt3(true, "complaintCount", 0));
                }
            }
        };

    }

    public void hideNewMarks() {
        // Before the adapter exists the call does nothing, and the flag stays false.
        if (adapter != null) {
            newMarksHidden = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the mail unread.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            // A mail that is already read skips the refresh.
            if (currentMailbox != null && !currentMailbox.isRead) {
                currentMailbox.isRead = true;
                // The rebind reads isRead, so the dot stays hidden.
                notifyDataChanged();
            }
        }
    }

    /**
     * Receives the advice count first, then the complaint count, from each parsed response or from
     * storage.
     */
    public interface MailboxCountListener {
        void onCountsChanged(int advicesCount, int complaintCount);
    }
}

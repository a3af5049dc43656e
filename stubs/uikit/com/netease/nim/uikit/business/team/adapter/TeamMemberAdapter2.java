// Stand-in for the NetEase UIKit class: the list of a team's members to pick one from.
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;

import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolder2;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.io.Serializable;
import java.util.List;

public class TeamMemberAdapter2 extends TAdapter<TeamMemberAdapter2.TeamMemberItem> {

    public enum TeamMemberItemTag {
        NORMAL, DELETE
    }

    /** Handed back to the caller in an intent, so Serializable. */
    public static class TeamMemberItem implements Serializable {
        private final TeamMemberItemTag tag;
        private final String tid;
        private final String account;
        private final String desc;

        public TeamMemberItem(TeamMemberItemTag tag, String tid, String account, String desc) {
            this.tag = tag;
            this.tid = tid;
            this.account = account;
            this.desc = desc;
        }

        public String getTid() {
            return tid;
        }

        public String getAccount() {
            return account;
        }
    }

    private TeamMemberHolder2.TeamMemberHolderEventListener eventListener;
    private TeamMemberHolder2.TeamMemberItemOnClickListener itemOnClickListener;

    public TeamMemberAdapter2(Context context, List<TeamMemberItem> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }

    public void setEventListener(TeamMemberHolder2.TeamMemberHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public TeamMemberHolder2.TeamMemberHolderEventListener getEventListener() {
        return eventListener;
    }

    public void setTeamMemberItemOnClickListener(TeamMemberHolder2.TeamMemberItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    public TeamMemberHolder2.TeamMemberItemOnClickListener getTeamMemberItemOnClickListener() {
        return itemOnClickListener;
    }
}

// Stand-in for the NetEase UIKit class: the member grid of the team settings screen (members, then the add and
// remove tiles); in DELETE mode a member tile removes the member.
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;

import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolder;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

public class TeamMemberAdapter extends TAdapter<TeamMemberAdapter.TeamMemberItem> {

    public enum Mode {
        NORMAL, DELETE
    }

    public enum TeamMemberItemTag {
        NORMAL, ADD, DELETE
    }

    public interface AddMemberCallback {
        void onAddMember();
    }

    public interface RemoveMemberCallback {
        void onRemoveMember(String account);
    }

    public static class TeamMemberItem {
        private final TeamMemberItemTag tag;
        private final String tid;
        private final String account;
        /** "owner", "admin" or null. */
        private final String desc;

        public TeamMemberItem(TeamMemberItemTag tag, String tid, String account, String desc) {
            this.tag = tag;
            this.tid = tid;
            this.account = account;
            this.desc = desc;
        }

        public TeamMemberItemTag getTag() {
            return tag;
        }

        public String getTid() {
            return tid;
        }

        public String getAccount() {
            return account;
        }

        public String getDesc() {
            return desc;
        }
    }

    private Mode mode = Mode.NORMAL;
    private final RemoveMemberCallback removeMemberCallback;
    private final AddMemberCallback addMemberCallback;
    private TeamMemberHolder.TeamMemberHolderEventListener eventListener;

    public TeamMemberAdapter(Context context, List<TeamMemberItem> items, TAdapterDelegate delegate,
                             RemoveMemberCallback removeMemberCallback, AddMemberCallback addMemberCallback) {
        super(context, items, delegate);
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Leaves DELETE mode; true when it did. */
    public boolean switchMode() {
        if (mode == Mode.DELETE) {
            mode = Mode.NORMAL;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void setEventListener(TeamMemberHolder.TeamMemberHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public TeamMemberHolder.TeamMemberHolderEventListener getEventListener() {
        return eventListener;
    }

    public RemoveMemberCallback getRemoveMemberCallback() {
        return removeMemberCallback;
    }

    public AddMemberCallback getAddMemberCallback() {
        return addMemberCallback;
    }
}

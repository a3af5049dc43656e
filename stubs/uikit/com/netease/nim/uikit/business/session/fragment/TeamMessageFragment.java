// Stand-in for the NetEase UIKit class: the chat screen of a team conversation.
package com.netease.nim.uikit.business.session.fragment;

import com.netease.nimlib.sdk.team.model.Team;

public class TeamMessageFragment extends MessageFragment {
    private Team team;

    public void setTeam(Team team) {
        this.team = team;
    }

    /** Redraws the rows, e.g. after member names or positions changed. */
    public void refreshMessageList() {
        if (getMessageListPanel() != null) {
            getMessageListPanel().refresh();
        }
    }
}

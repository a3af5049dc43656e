// Stand-in for the NIM SDK class: team change events of the in-memory TeamService.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.local.NimState;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public class TeamServiceObserver {

    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        NimState.observe(NimState.TEAM_UPDATE, observer, register);
    }

    /** Fed when the logged-in account leaves a team, is removed from it, or the team is dismissed. */
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        NimState.observe(NimState.TEAM_REMOVE, observer, register);
    }
}

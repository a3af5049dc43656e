// Stand-in for the NetEase UIKit interface: where the kit gets teams and their members.
package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public interface TeamProvider {
    Team getTeamById(String teamId);

    void fetchTeamById(String teamId, SimpleCallback<Team> callback);

    List<TeamMember> getTeamMemberList(String teamId);
}

// Stand-in for the NetEase UIKit class: one row of the team member list; a tap picks the member.
package com.netease.nim.uikit.business.team.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter2;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.TextHeadView;

public class TeamMemberHolder2 extends TViewHolder {

    public interface TeamMemberHolderEventListener {
        void onHeadImageViewClick(String account);
    }

    public interface TeamMemberItemOnClickListener {
        void onMemberItemClick(TeamMemberAdapter2.TeamMemberItem item);
    }

    private TextHeadView head;
    private TextView name;

    @Override
    protected int getResId() {
        return R.layout.nim_team_member_item;
    }

    @Override
    protected void inflate() {
        head = view.findViewById(R.id.team_member_head);
        name = view.findViewById(R.id.team_member_name);
    }

    @Override
    protected void refresh(Object item) {
        final TeamMemberAdapter2 adapter = (TeamMemberAdapter2) getAdapter();
        final TeamMemberAdapter2.TeamMemberItem member = (TeamMemberAdapter2.TeamMemberItem) item;
        head.reset();
        if (member.getAccount() == null) {
            name.setText("");
            view.setOnClickListener(null);
            return;
        }
        head.showIMUser(member.getAccount());
        name.setText(TeamHelper.getTeamMemberDisplayName(member.getTid(), member.getAccount()));
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getEventListener() != null) {
                    adapter.getEventListener().onHeadImageViewClick(member.getAccount());
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getTeamMemberItemOnClickListener() != null) {
                    adapter.getTeamMemberItemOnClickListener().onMemberItemClick(member);
                }
            }
        });
    }
}

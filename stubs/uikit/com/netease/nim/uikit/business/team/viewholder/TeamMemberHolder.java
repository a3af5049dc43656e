// Stand-in for the NetEase UIKit class: one tile of the team member grid (a member, the add tile or the remove tile).
package com.netease.nim.uikit.business.team.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.TextHeadView;

public class TeamMemberHolder extends TViewHolder {

    public interface TeamMemberHolderEventListener {
        void onHeadImageViewClick(String account);
    }

    private TextHeadView head;
    private TextView name;
    private View deleteBadge;

    @Override
    protected int getResId() {
        return R.layout.nim_team_member_item;
    }

    @Override
    protected void inflate() {
        head = view.findViewById(R.id.team_member_head);
        name = view.findViewById(R.id.team_member_name);
        deleteBadge = view.findViewById(R.id.team_member_delete);
    }

    @Override
    protected void refresh(Object item) {
        final TeamMemberAdapter adapter = (TeamMemberAdapter) getAdapter();
        final TeamMemberAdapter.TeamMemberItem member = (TeamMemberAdapter.TeamMemberItem) item;
        head.reset();
        deleteBadge.setVisibility(View.GONE);
        switch (member.getTag()) {
            case ADD:
                head.setImageResource(R.drawable.nim_team_member_add);
                name.setText("添加");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.getAddMemberCallback().onAddMember();
                    }
                });
                break;
            case DELETE:
                head.setImageResource(R.drawable.nim_team_member_delete);
                name.setText("删除");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.setMode(TeamMemberAdapter.Mode.DELETE);
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            default:
                head.showIMUser(member.getAccount());
                name.setText(TeamHelper.getTeamMemberDisplayName(member.getTid(), member.getAccount()));
                final boolean removable = adapter.getMode() == TeamMemberAdapter.Mode.DELETE && member.getDesc() == null;
                deleteBadge.setVisibility(removable ? View.VISIBLE : View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (removable) {
                            adapter.getRemoveMemberCallback().onRemoveMember(member.getAccount());
                        } else if (adapter.getEventListener() != null) {
                            adapter.getEventListener().onHeadImageViewClick(member.getAccount());
                        }
                    }
                });
                break;
        }
    }
}

/*
 * Lists team members in a fragment, using a list the host passes in through arguments, and opens a
 * member's profile on tap. onCreateView reads the "users" list, builds an adapter over that same
 * list object, and attaches it to the ListView. The host can later change that list and call
 * notifyDataSetChanged to redraw the rows.
 */
package com.tormerex.cloud.im;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.imageview.TextHeadView;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class MessageAckFragment extends BaseFragment {

    private ListView listView;
    private UserAdapter userAdapter;
    private List<TeamMember> teamMembers;

    /**
     * This does nothing until onCreateView has built the adapter.
     */
    public void notifyDataSetChanged() {
        if (userAdapter != null) {
            userAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_message_ack_layout, container, false);
        // The fragment requires a Serializable "users" argument of TeamMember objects. The adapter
        // is given this same reference, so changes made to it show up after notifyDataSetChanged.
        teamMembers = (List<TeamMember>) getArguments().getSerializable("users");
        userAdapter = new UserAdapter(baseActivity, teamMembers);
        listView = contentView.findViewById(R.id.listView);
        listView.setAdapter(userAdapter);
        return contentView;
    }

    private class UserAdapter extends BaseListAdapter<TeamMember> {
        public UserAdapter(Context context, List<TeamMember> list) {
            super(context, list, R.layout.item_message_ack_layout);
        }

        @Override
        public void bindData(ViewHolder holder, TeamMember item, int position) {
            TextHeadView textHeadView = holder.findView(R.id.headView);
            textHeadView.showIMUser(item.getAccount());
            // The head view and the name view share one listener, so tapping either opens the same
            // profile.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The account is passed through UserCache.formatUuid before it reaches the
                    // profile launcher.
                    UserProfileLauncher.openUserInfo(getContext(), UserCache.formatUuid(item.getAccount()));
                }
            };
            textHeadView.setOnClickListener(listener);
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            // The shown name comes from TeamHelper for this team id and account, not from the raw
            // account string.
            nameView.setText(TeamHelper.getTeamMemberDisplayName(item.getTid(), item.getAccount()));
            nameView.setOnClickListener(listener);
        }
    }

}

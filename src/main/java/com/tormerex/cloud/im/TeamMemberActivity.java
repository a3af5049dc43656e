/*
 * Lists a team's members, minus the logged-in user, so one can be picked as the target of an @
 * mention, and returns the choice to the caller. requestMembers loads the members for the 'teamId'
 * extra through NIMTool and wraps each one in SortTeamMember. updateMember then filters them by
 * name, sorts them with pinyinComparator and refills MemberAdapter; the search box calls it again
 * with its text. Tapping a row returns 'all' false with the member, while the header button
 * returns 'all' true. The alphabet bar jumps to the first row with the touched key and shows the
 * letter in a popup that a delayed Handler message closes.
 */
package com.tormerex.cloud.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.SortTeamMember;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.view.AlphabetListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamMemberActivity extends BaseActivity {
    private SearchView mSearchView;
    private ListView mListView;
    private AlphabetListView mAlphabetListView;
    private MemberAdapter mMemberAdapter;
    private RelativeLayout mToastLayout;
    private TextView mToastText;
    private PopupWindow mPopupWindow;
    private String mTeamId;
    /**
     * The message code for closing the popup, not a time; the one-second delay is given when the
     * message is sent.
     */
    private static final int HANDLER_DELAY = 1;
    /**
     * The unfiltered members. Each filter builds a new list from it, so searches never shrink it.
     */
    private List<SortTeamMember> mTeamMembers = new ArrayList<>();
    //排序(实现了中英文混排)
    private Comparator<SortTeamMember> pinyinComparator = new Comparator<SortTeamMember>() {
        @Override
        public int compare(SortTeamMember lhs, SortTeamMember rhs) {
            if (lhs.sortKey.contains("#") && rhs.sortKey.contains("#")) {
                return 0;
            } else if (lhs.sortKey.contains("#") && !rhs.sortKey.contains("#")) {
                return 1;
            } else if (!lhs.sortKey.contains("#") && rhs.sortKey.contains("#")) {
                return -1;
            } else {
                return lhs.sortKey.toLowerCase().compareTo(rhs.sortKey.toLowerCase());
            }
        }
    };
    /**
     * Created with the activity, so it runs on the UI thread. It closes the letter popup if it is
     * still showing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPopupWindow != null && mPopupWindow.isShowing())
                mPopupWindow.dismiss();
        }
    };

    /**
     * Linear scan for an exact key match, ignoring case and outer spaces, over the adapter's
     * current list, so the index lines up with ListView rows. It returns -1 when no key matches,
     * e.g. touching a letter that no member starts with.
     */
    private int getFirstPositon(List<SortTeamMember> mUsers, String s) {
        if (mUsers != null) {
            for (int i = 0; i < mUsers.size(); i++) {
                if (TextUtils.equals(mUsers.get(i).sortKey.toLowerCase().trim(), s.toLowerCase().trim()))
                    return i;
            }
        }
        return -1;
    }

    private class MemberAdapter extends BaseAdapter<SortTeamMember> {

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        protected void bindView(View v, int position, SortTeamMember item) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            // Rebinding the view's single listener on each bind makes a recycled row return the
            // member it now shows.
            viewHolder.clickListener.bind(item);
            viewHolder.headView.showIMUser((item).teamMember.getAccount());
            viewHolder.nameView.setText(item.name);
            // A letter header appears on row 0 and wherever the key differs from the row above,
            // ignoring case. This relies on the comparator keeping equal keys adjacent. Example:
            // keys A, a, B give headers on rows 0 and 2.
            if (position == 0 || !TextUtils.equals(item.sortKey.toLowerCase(), mList.get(position - 1).sortKey.toLowerCase())) {
                viewHolder.keyView.setText(item.sortKey.toUpperCase());
                viewHolder.keyLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.keyLayout.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            ItemClickListener clickListener;
            UserHeadView headView;
            TextView nameView;
            View keyLayout;
            TextView keyView;
            View contentLayout;
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_team_member_layout, null);
            viewHolder.headView = (UserHeadView) v.findViewById(R.id.headView);
            viewHolder.nameView = (TextView) v.findViewById(R.id.nameView);
            viewHolder.keyLayout = v.findViewById(R.id.keyLayout);
            viewHolder.keyView = (TextView) v.findViewById(R.id.keyView);
            viewHolder.contentLayout = v.findViewById(R.id.contentLayout);
            // One listener is made per row view and reused for its lifetime; bindView only swaps
            // its member.
            viewHolder.clickListener = new ItemClickListener();
            viewHolder.contentLayout.setOnClickListener(viewHolder.clickListener);
            v.setTag(viewHolder);
            return v;
        }

        class ItemClickListener implements View.OnClickListener {
            SortTeamMember bindMember;

            public void bind(SortTeamMember member) {
                bindMember = member;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("all", false);
                intent.putExtra("member", bindMember);
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        }
    }

    private void initViews() {
        getHeadBar().setTitleText("选择要@的人");
        getHeadBar().setRightText("全部");
        getHeadBar().setRightVisible(true);
        // The 'all' result carries no member extra.
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("all", true);
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
        mTeamId = getIntent().getStringExtra("teamId");
        mSearchView = (SearchView) findViewById(R.id.searchView);
        mListView = (ListView) findViewById(R.id.listView);
        mMemberAdapter = new MemberAdapter(mContext);
        mListView.setAdapter(mMemberAdapter);
        mAlphabetListView = (AlphabetListView) findViewById(R.id.alphabetListView);
        mToastLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.section_toast, null);
        mToastText = (TextView) mToastLayout.findViewById(R.id.section_toast_text);
        // A 64dp square popup is built once and reused for every letter.
        final int W = DensityUtil.dpToPx(64.0F, mContext);
        mPopupWindow = new PopupWindow(mToastLayout, W, W);
        mPopupWindow.setContentView(mToastLayout);
        requestMembers();
        mSearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                updateMember(text);
            }
        });
        mAlphabetListView.setOnTouchingLetterChangedListener(new AlphabetListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Dropping the pending close restarts the one-second timer, so touching B and then
                // C keeps the popup until one second after C.
                mHandler.removeMessages(HANDLER_DELAY);
                mToastText.setText(s);
                mPopupWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
                Message message = Message.obtain();
                message.what = HANDLER_DELAY;
                mHandler.sendMessageDelayed(message, 1000L);
                // During a search only the filtered members are found, since the lookup uses the
                // adapter's list.
                int position = getFirstPositon(mMemberAdapter.mList, s);
                if (position != -1)
                    mListView.setSelection(position);
            }
        });
    }

    private void requestMembers() {
        NIMTool.queryMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                if (success) {
                    // On an empty team the list stays empty and no sort runs.
                    if (result == null || result.isEmpty()) {
                        ToastUtil.show("群组成员为空");
                        return;
                    }
                    for (TeamMember member : result) {
                        // Members whose account equals the login Code are skipped, so the user
                        // cannot @ themselves.
                        if (App.getInstance().getLoginInfo().Code.equals(member.getAccount()))
                            continue;
                        mTeamMembers.add(new SortTeamMember(member));
                    }
                    // The first fill uses an empty keyword, which keeps every member.
                    updateMember("");
                } else {
                    ToastUtil.show("获取群组成员失败：" + NIMTool.getMsgByCode(code));
                }
            }
        });
    }

    /**
     * Matching is a case-sensitive substring test on name. An empty or null keyword keeps all
     * members. Sorting a fresh list leaves mTeamMembers in load order.
     */
    private void updateMember(String keyword) {
        List<SortTeamMember> members = new ArrayList<>();
        for (SortTeamMember member : mTeamMembers) {
            if (TextUtils.isEmpty(keyword) || member.name.contains(keyword))
                members.add(member);
        }
        Collections.sort(members, pinyinComparator);
        mMemberAdapter.clear();
        mMemberAdapter.addCollection(members);
        mMemberAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes any queued close message and closes a showing popup before the window goes away,
        // so neither outlives the activity.
        mHandler.removeMessages(HANDLER_DELAY);
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        super.onDestroy();
    }
}

package com.tormerex.cloud.module.notice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.notice.NoticeUser;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.notice.activity.NoticeReadOrUnReadActivity;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已读人员: the receivers of the host's notice who have read it (Notice/GetRecieveUsers with
 * readStatus 1); the count goes into the host's tab.
 */
public class ReadUserFragment extends BaseFragment {

    protected int readStatus = 1;
    private final List<NoticeUser> users = new ArrayList<>();
    private BaseListAdapter<NoticeUser> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.notice_fragment_notice_users, container, false);
        adapter = new BaseListAdapter<NoticeUser>(getActivity(), users, R.layout.notice_item_notice_user) {
            @Override
            public void bindData(ViewHolder holder, NoticeUser user, int position) {
                UserHeadView head = holder.findView(R.id.iv_head);
                head.setUserInfo(user.Id, user.HeadIcon, user.Name, true);
                holder.setText2(R.id.tv_name, user.Name);
            }
        };
        listView.setAdapter(adapter);
        loadUsers();
        return listView;
    }

    private void loadUsers() {
        final NoticeReadOrUnReadActivity host = (NoticeReadOrUnReadActivity) getActivity();
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("noticeId", host.noticeId);
        params.put("readStatus", readStatus);
        HttpUtil.request(host, "Notice/GetRecieveUsers", params, new ListResponseHandler<NoticeUser>(NoticeUser.class) {
            @Override
            public void onSuccess(List<NoticeUser> list) {
                users.clear();
                users.addAll(list);
                adapter.notifyDataSetChanged();
                if (readStatus == 1) {
                    host.readTab.setText("已读人员(" + list.size() + ")");
                } else {
                    host.unreadTab.setText("未读人员(" + list.size() + ")");
                }
            }
        });
    }
}

/*
 * Shows a two-level list of complaint reasons for a chat and opens a form for the chosen one. An
 * anonymous ExpandableListPage serves as the refresh proxy. It loads ChatComplaint records, uses
 * each record as a group, and uses that record's Behavior list as the group's children. onCreate
 * styles the list, attaches the child-click handler, and then starts the first load. A child click
 * forwards the picked group and child, together with this activity's own id, name and type extras,
 * to AddChatComplaintActivity under request code 100. A successful result for that code closes
 * this screen as well.
 */
package com.tormerex.cloud.im;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.ChatComplaint;
import com.tormerex.cloud.refresh.ExpandableListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshExpandableListContainer;

import java.util.List;

public class ChatComplaintActivity extends RefreshActivity<RefreshExpandableListContainer, RefreshListConfig, ExpandableListPage<ChatComplaint, ChatComplaint>> {

    @Override
    protected ExpandableListPage<ChatComplaint, ChatComplaint> createRefreshProxy() {
        return new ExpandableListPage<ChatComplaint, ChatComplaint>(this) {

            @Override
            protected RefreshListConfig initRefreshConfig() {
                // RefreshMode.NONE and a null second argument go to RefreshListConfig, along with
                // the ChatComplaint item class, the page layout, the refresh container id, the
                // view stub id and the empty-state layout.
                return new RefreshListConfig(RefreshMode.NONE, null, ChatComplaint.class, R.layout.activity_base_expandable_refresh_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            @Override
            protected PageRequest2<ChatComplaint> initRefreshRequest() {
                // Every top-level row comes from this one request; the child rows come from the
                // Behavior field of each returned item, not from a separate call.
                return new ListRequest<ChatComplaint>(this, "mCommon/GetComplaintBehavior", ChatComplaint.class);
            }

            @Override
            protected int initGroupLayout() {
                return R.layout.item_chat_complaint_layout;
            }

            @Override
            protected int initChildLayout() {
                // Groups and children share one row layout, so the two bind methods tell them
                // apart only by whether spaceView is shown.
                return R.layout.item_chat_complaint_layout;
            }

            @Override
            protected void bindChildData(ViewHolder viewHolder, ChatComplaint item, int groupPosition, int childPosition) {
                viewHolder.setText2(R.id.nameView, item.Name);
                // Child rows show spaceView and group rows hide it, which makes the two levels
                // look different in the shared layout.
                viewHolder.setVisibility2(R.id.spaceView, View.VISIBLE);
            }

            @Override
            protected void bindGroupData(ViewHolder viewHolder, ChatComplaint item, int groupPosition, boolean isExpanded) {
                viewHolder.setText2(R.id.nameView, item.Name);
                viewHolder.setVisibility2(R.id.spaceView, View.GONE);
            }

            @Override
            protected List<ChatComplaint> getChilds(ChatComplaint group) {
                // The list page asks for a group's children through this method, and the click
                // handler below reads the same Behavior list by index. Both must therefore see the
                // same order.
                return group.Behavior;
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 100 closes this screen. A cancelled form leaves the reason
        // list open for another choice.
        if(requestCode == 100 && RESULT_OK == resultCode) {
            destroyActivity(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("选择投诉原因");
        getRefreshProxy().getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.defaultLine)));
        getRefreshProxy().getListView().setDividerHeight(1);

        getRefreshProxy().getListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long packPosition) {
                // groupPosition and childPosition index straight into the loaded list and its
                // Behavior sublist, the same data the adapter bound.
                ChatComplaint group = getRefreshProxy().getList().get(groupPosition);
                ChatComplaint child = group.Behavior.get(childPosition);
                Intent intent = new Intent(mContext, AddChatComplaintActivity.class);
                intent.putExtra("parentComplaint", group);
                intent.putExtra("childComplaint", child);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                intent.putExtra("name", getIntent().getStringExtra("name"));
                // If the launching intent has no "type" extra, 1 is forwarded.
                intent.putExtra("type", getIntent().getIntExtra("type", 1));
                // The code 100 here must match the requestCode check in onActivityResult, or a
                // successful submission will not close this screen.
                jumpToActivityForResult(intent, 100);
                return true;
            }
        });
        // The load starts only after the list view and its listener are set up.
        startRefreshing();
    }
}

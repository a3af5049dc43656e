/*
 * Shows the worklog users passed in the "users" intent extra as a grid under a head bar titled
 * with the "title" extra. Each cell shows the user's avatar and name, and tapping a cell opens
 * that user's profile by UserId.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.WorklogUser;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

public class WorklogUsersActivity extends BaseActivity {
    
    private GridView gridView;
    private View detailLayout;
    private List<WorklogUser> users;
    private BaseListAdapter<WorklogUser> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_activity_worklog_attentions_layout);
        // Without the extra the list becomes empty, so the adapter always gets a list and the grid
        // just shows no cells.
        users = (ArrayList<WorklogUser>) this.getIntent().getSerializableExtra("users");
        if(users == null){
            users = new ArrayList<>();
        }
        // The hint view is hidden and the detail section shown for this screen.
        findViewById(R.id.hintView).setVisibility(View.GONE);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(getIntent().getStringExtra("title"));
        detailLayout = findViewById(R.id.detailLayout);
        detailLayout.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter is created raw, so bindData receives Object and bindUser does the cast to
        // WorklogUser.
        adapter = new BaseListAdapter(mContext, users, R.layout.worklog_item_worklog_attentions_layout) {
            public void bindUser(ViewHolder holder, WorklogUser user, int position) {
                TextView nameText = (TextView) holder.findView(R.id.nameView);
                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
                // The avatar view gets the id, portrait address and name together.
                headView.setUserInfo(user.UserId, user.HeadPortraitAddr, user.UserName);
                nameText.setText(user.UserName);
            }

            @Override
            public void bindData(ViewHolder holder, Object user, int position) {
                bindUser(holder, (WorklogUser)user, position);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a non-null item opens a profile, looked up by its UserId.
                WorklogUser user = adapter.getItem(position);
                if (user != null) {
                    UserProfileLauncher.openUserInfo(mContext, user.UserId);
                }
            }
        });
    }
}

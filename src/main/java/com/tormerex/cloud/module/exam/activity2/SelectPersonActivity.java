/*
 * Shows a list of candidate users passed in by the caller, lets the user tick any of them, and
 * returns the ticked ones as the activity result. onCreate reads the candidate list from the
 * intent and then builds the list view and the submit button. Each row's checkbox updates a shared
 * selection: a set of ids and a map from id to user. After each change the adapter re-binds all
 * rows and the submit button is refreshed. Tapping submit with at least one user selected puts the
 * selected users into the result intent with RESULT_OK and closes the screen.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.util.MapUtils;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 选择人员
 */
public class SelectPersonActivity extends BaseActivity {

    RefreshListContainer candidateUsers;

    /**
     * Filled from the calcUserList intent extra in loadIntentData and used as the adapter's data,
     * so it must be set before initViews builds the adapter.
     */
    ArrayList<CommentUser> candidateUsers2; //点评候选人员
    BaseListAdapter selectAdapter;
    /**
     * Selection state keyed by UserId. The set and the map are added to and removed from together
     * on every tap, so an id is in one exactly when it is in the other. Two candidates that share
     * a UserId share one selection, and the map keeps whichever of them was tapped last.
     */
    private HashMap<String, CommentUser> selectedUserMap = new HashMap<String, CommentUser>();
    private HashSet<String> selectedUserIds = new HashSet<String>();

    ListViewEx listView;
    TextView submitButton;// 提交按钮

    private void loadIntentData() {
        candidateUsers2 = (ArrayList<CommentUser>) getIntent().getSerializableExtra("calcUserList");
    }

    private void initViews() {
        candidateUsers = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = candidateUsers.getRefreshableView();
        selectAdapter = new SelectPersonAdapter(mContext, candidateUsers2, R.layout.exam_item_select_person_layout);
        listView.setAdapter(selectAdapter);
        candidateUsers.setMode(RefreshMode.NONE);

        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the tap does nothing and the screen stays open. Otherwise
                // the result of MapUtils.toList over the selection map and a fresh list is sent
                // back under resultList.
                if (selectedUserMap != null && selectedUserMap.size() > 0) {
                    Intent intent = new Intent();
                    ArrayList<CommentUser> arrayList = new ArrayList<CommentUser>();
                    intent.putExtra("resultList", MapUtils.toList(selectedUserMap, arrayList));
                    setResult(Activity.RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });

    }

    //刷新提交按钮
    private void refreshSubmitButton() {
        // While something is selected, the button is shown as a clickable blue button. With an
        // empty selection it is greyed, made unclickable and hidden. This runs only after a
        // checkbox tap, not at startup.
        if (selectedUserIds != null && selectedUserIds.size() > 0 && !selectedUserMap.isEmpty() && selectedUserMap.size() > 0) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.mission_btn_corner_blue);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.mission_btn_corner_gray);
            submitButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_select_person);
        getHeadBar().setTitleText("选择对象");
        // The candidate list must be loaded before initViews, which hands it to the adapter.
        loadIntentData();
        initViews();
    }

    class SelectPersonAdapter extends BaseListAdapter {
        public SelectPersonAdapter(Context context, List<CommentUser> datas, int itemLayoutResId) {
            super(context, datas, itemLayoutResId);
        }

        /**
         * Fills one row for position resId. The row number is resId + 1, so position 0 shows "1".
         * Score and time get unit suffixes, and the head and name are clickable only when UserId
         * is non-empty. The checkbox state is recomputed from selectedUserIds on every bind
         * because row views are reused.
         */
        public void bindItem(final ViewHolder holder, final CommentUser item, final int resId) {
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_select);
            TextView no = (TextView) holder.findView(R.id.tv_noNum);
            UserHeadView iv_head = (UserHeadView) holder.findView(R.id.iv_head);
            UserNameView tv_name = (UserNameView) holder.findView(R.id.tv_name);
            TextView tv_storeAndPost = (TextView) holder.findView(R.id.tv_storeAndPost);
            TextView tv_score = (TextView) holder.findView(R.id.tv_score);
            TextView tv_time = (TextView) holder.findView(R.id.tv_time);


            iv_head.showHeadClickable(item.UserId, item.UserIco, item.UserName, !TextUtils.isEmpty(item.UserId));
            tv_name.showNameClickable(item.UserId, item.UserIco, !TextUtils.isEmpty(item.UserId));
            no.setText((resId + 1) + "");
            tv_storeAndPost.setText(item.OrgName + "-" + item.PositionName);
            tv_score.setText(item.Score + "分");
            tv_time.setText(item.UserTime + "分钟");

            // A disabled checkbox is always shown unchecked, even when its id is selected.
            if (selectedUserIds.contains(item.UserId) && checkBox.isEnabled()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {// 切换选中状态
                @Override
                public void onClick(View v) {
                    if (selectedUserIds.contains(item.UserId)) {
                        checkBox.setChecked(false);
                        selectedUserIds.remove(item.UserId);
                        if (selectedUserMap.containsKey(item.UserId)) {
                            selectedUserMap.remove(item.UserId);
                        }
                    } else {
                        checkBox.setChecked(true);
                        selectedUserIds.add(item.UserId);
                        selectedUserMap.put(item.UserId, item);
                    }
                    // Re-binding all rows keeps any other row with the same UserId in step, and
                    // the button state then follows the new selection size.
                    selectAdapter.notifyDataSetChanged();
                    refreshSubmitButton();
                }
            });

        }


        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindItem(holder, (CommentUser) item, position);
        }
    }

}

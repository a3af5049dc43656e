/*
 * Shows a grid of users, four to a row, each with a head image and a name, taken from the static
 * list in BaseUserDataHolder that the caller fills before opening the screen. onCreate reads that
 * list, applies the custom theme only when the qsc extra is 1, and gives the list to UserAdapter.
 * onDestroy clears the holder once the screen is finishing. UserAdapter passes RecyclerView's
 * create and bind calls to typed helpers that work on UserViewHolder.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.inspection.BaseUserDataHolder;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.List;

public class ShowBaseUserActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_show_base_user_inspection);
        // The users come from the static holder, not the intent, so the holder must be filled
        // before launch; the adapter keeps this same list reference.
        List<BaseUser> userList = BaseUserDataHolder.getUserList();
        if (getIntent().getIntExtra("qsc",0) == 1){
            getHeadBar().applyCustomTheme(getCustomTheme());
        }
        getHeadBar().setTitleText("巡检人");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext,4));
        recyclerView.setAdapter(new UserAdapter(userList));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared list only when this screen is finished, so the holder keeps no users
        // once it is gone, while a screen recreated on rotation still reads them.
        if (isFinishing()) {
            BaseUserDataHolder.setUserList(null);
        }
    }
    private class UserAdapter extends RecyclerView.Adapter {
        private final List<BaseUser> users;

        public UserAdapter(List<BaseUser> items) {
            users = items;
        }

        public UserViewHolder createUserHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with a null parent means the layout params of the item's root view are not
            // applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_head_and_name, null);
            return new UserViewHolder(view);
        }

        public void bindUserHolder(UserViewHolder holder, int position) {
            BaseUser item = users.get(position);
            // The tag holds the user bound to this row.
            holder.itemView.setTag(item);
            holder.headView.setUserHead(item.Id, item.UserHead, item.Name, true);
            holder.nameView.setUserName(item.Id, item.Name);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUserHolder((UserViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createUserHolder(viewGroup, viewType);
        }
    }
    private class UserViewHolder extends RecyclerView.ViewHolder {
        private final UserNameView nameView;
        private final UserHeadView headView;

        public UserViewHolder(View view) {
            super(view);
            nameView = (UserNameView) view.findViewById(R.id.tv_name);
            headView = (UserHeadView) view.findViewById(R.id.iv_head);
        }
    }
}

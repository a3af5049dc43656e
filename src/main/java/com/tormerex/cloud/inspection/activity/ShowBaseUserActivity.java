/*
 * Shows the users placed in BaseUserDataHolder in a four-column grid, each cell with a head image
 * and a name. The list is read once in onCreate and the adapter keeps that reference, so the
 * caller must fill the holder before starting this screen.
 */
package com.tormerex.cloud.inspection.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.BaseUser;
import com.tormerex.cloud.bean.BaseUserDataHolder;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.List;

public class ShowBaseUserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_base_user_inspection);
		List<BaseUser> users = BaseUserDataHolder.getUserList();
		// qsc is read here as an int, and only the value 1 applies the custom header theme.
		if (getIntent().getIntExtra("qsc", 0) == 1) {
			getHeadBar().setCustomTheme(getCustomTheme());
		}
		getHeadBar().setTitleText("巡检人");
		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(mContext,4));
		recyclerView.setAdapter(new UserAdapter(users));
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

	/**
	 * This adapter is declared without a type parameter, so onCreateViewHolder and
	 * onBindViewHolder pass through to the typed createHolder and bindHolder and cast the holder.
	 */
	private class UserAdapter extends RecyclerView.Adapter {

		private final List<BaseUser> users;

		public UserAdapter(List<BaseUser> users) {
			this.users = users;
		}

		public UserViewHolder createHolder(ViewGroup parent, int viewType) {
			// Inflated without a parent; the RecyclerView attaches the returned view itself.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_head_and_name, null);
			return new UserViewHolder(view);
		}

		public void bindHolder(UserViewHolder holder, int position) {
			BaseUser item = users.get(position);
			// The cell's view carries its BaseUser as a tag.
			holder.itemView.setTag(item);
			holder.headView.setData(item.Id, item.UserHead, item.Name, true);
			holder.nameView.setData(item.Id, item.Name);

		}

		@Override
		public int getItemCount() {
			return users.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((UserViewHolder)holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list only when this screen is finished, so it is not kept after the
		// screen closes, while a screen recreated on rotation still reads it.
		if (isFinishing()) {
			BaseUserDataHolder.setUserList(null);
		}
	}
	
}

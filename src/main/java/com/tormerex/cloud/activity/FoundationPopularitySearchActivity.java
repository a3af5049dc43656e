/*
 * Filters the reader list passed in by the popularity screen, matching the typed keyword against
 * names and positions. The base class calls onSearch with a keyword, and searchUsers scans
 * allUsers in an async operation. onFinish drops any result that a newer search has overtaken,
 * then copies the matches into shownUsers through showUsers. refreshList draws shownUsers and
 * toggles the empty view. clearSearch empties the list and hides the empty view.
 */
package com.tormerex.cloud.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.FoundationItemInfo.FoundationItemInfoUser;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

public class FoundationPopularitySearchActivity extends SearchBaseActivity{
	
	private SearchUserAdapter adapter;
	
	private ArrayList<FoundationItemInfoUser> allUsers;
	private List<FoundationItemInfoUser> matchedUsers = new ArrayList<FoundationItemInfoUser>();
	
	private List<FoundationItemInfoUser> shownUsers = new ArrayList<FoundationItemInfoUser>();
	
	/**
	 * Counts searches started. Each search records its own number so results that finish late can
	 * be recognised and dropped.
	 */
	private int searchSeq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra becomes an empty list, so the scan never has to check for null.
		allUsers = getIntent().getParcelableArrayListExtra("allUsers");
		if (allUsers == null) {
			allUsers = new ArrayList<FoundationItemInfoUser>();
		}
		searchInput.setHint("搜索姓名");
	}
	
	/**
	 * shownUsers is refilled in place because the adapter holds that same list object. Passing
	 * null leaves the list empty.
	 */
	private void showUsers(List<FoundationItemInfoUser> users){
		shownUsers.clear();
		if (null != users) {
			shownUsers.addAll(users);
		}
		refreshList();
	}
	
	private void searchUsers(final String keyword) {
		// If the keyword changes quickly, for example two searches numbered 1 and 2, the first to
		// finish sees searchSeq at 2 and is dropped.
		final int seq = ++searchSeq;
		// Each search gets a fresh list, so a scan still running from an earlier search cannot add
		// to this one's results.
		final List<FoundationItemInfoUser> found = new ArrayList<FoundationItemInfoUser>();
		asyOperation(new AsyncOperation() {
			@Override
			public void onPrepare() {
				// The previous matches are cleared; the background scan collects into its own list.
				matchedUsers.clear();
			}
			
			@Override
			public void doInBackground() {
				for (FoundationItemInfoUser user : allUsers) {
					// String.contains is case-sensitive, so an empty keyword matches every user.
					// Position is checked only when it is not null.
					if (user.UserName.contains(keyword) || (user.PostionName != null && user.PostionName.contains(keyword))){
						found.add(user);
					}
				}
			}
			
			@Override
			public void onFinish() {
				if (seq != searchSeq) {
					return;
				}
				// matchedUsers now points at this search's own list. showUsers copies it into
				// shownUsers, so the next onPrepare clearing matchedUsers does not change what is
				// on screen.
				matchedUsers = found;
				LogUtil.print("tobeShowFile          " + matchedUsers.size());
				// The list background turns opaque white once results are shown. clearSearch makes
				// it transparent again.
				recyclerView.setBackgroundColor(Color.parseColor("#ffffffff"));
				showUsers(matchedUsers);
			}
        });
	}
	
	private void refreshList(){
        // The adapter is created on the first display and only notified after that, because it
        // draws shownUsers directly.
        if (adapter == null){
            adapter = new SearchUserAdapter(shownUsers);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view follows shownUsers, so a search with no match shows the no-results
        // message.
        emptyView.show(shownUsers.isEmpty(), 0, "暂无搜索结果", null);
	}

	@Override
	protected void onBack() {
		// resetSearch does nothing here, so going back just closes the screen.
		resetSearch();
		destroyActivity(false);
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected void onSearch(String keyword) {
		searchUsers(keyword);
	}

	@Override
	protected void resetSearch() {
	}

	@Override
	protected void clearSearch() {
		// This empties shownUsers through showUsers, which also refreshes the adapter. The empty
		// view is then hidden, because a cleared search is not a search with no results.
		showUsers(null);
		recyclerView.setBackgroundColor(Color.parseColor("#00000000"));
		emptyView.setVisibility(View.GONE);
	}

	private class SearchUserAdapter extends RecyclerView.Adapter<SearchUserViewHolder> implements View.OnClickListener {

		private final List<FoundationItemInfoUser> users;
		private SearchOnItemClickListener itemClickListener;

		public SearchUserAdapter(List<FoundationItemInfoUser> users) {
			super();
			this.users = users;
		}

		@Override
		public SearchUserViewHolder onCreateViewHolder(ViewGroup parentView, int position) {
			// The rows use the same layout and binding as the popularity screen, so each match
			// looks like its row there.
			View view = LayoutInflater.from(FoundationPopularitySearchActivity.this).inflate(R.layout.item_activity_foundation_popular, null);
			view.setOnClickListener(this);
			return new SearchUserViewHolder(view);
		}

		@Override
		public void onBindViewHolder(SearchUserViewHolder holder, int position) {
			bindHolder(holder, position);
		}

		protected void bindHolder(SearchUserViewHolder holder, int position) {
			FoundationItemInfoUser user = users.get(position);
			// The tag holds the user for this row, so onClick can hand the tapped user to
			// itemClickListener when one is set.
			holder.itemView.setTag(user);

			holder.headView.setUser(user.UserId, user.HeadUrl, user.UserName);
			UserHonor honor = HonorCache.get(user.UserId);
			// The badge is shown only for a cached honor with a picture and hidden otherwise, so a
			// recycled row does not keep a badge.
			if (honor != null && !TextUtils.isEmpty(honor.HonorPic)){
				holder.honorImageView.setHonorImage(honor.HonorPic);
				holder.honorImageView.setDynamic(honor.HasDynomic);
				holder.honorImageView.setVisibility(View.VISIBLE);
			} else {
				holder.honorImageView.setVisibility(View.GONE);
			}
			holder.nameView.setText("" + user.UserName);
			if(TextUtils.isEmpty(user.PostionName)){
				holder.positionView.setText(user.TenantName);
			}else{
				holder.positionView.setText(user.TenantName+"-"+user.PostionName);
			}
			holder.countView.setText(user.ReadCount + "次");
			// The time is shortened to month, day, hours and minutes, and cleared when empty.
			if(!TextUtils.isEmpty(user.LastReadTime)){
				holder.timeView.setText(""+ DateUtils.format(user.LastReadTime+"", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
			} else {
				holder.timeView.setText("");
			}
		}

		@Override
		public int getItemCount() {
			return users.size();
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null){
				itemClickListener.onItemClick(v, (FoundationItemInfoUser) v.getTag());
			}
		}
	}

	private class SearchUserViewHolder extends RecyclerView.ViewHolder {
		private final UserHeadView headView;
		private final TextView nameView;
		private final TextView countView;
		private final TextView positionView;
		private final TextView timeView;
		private final HonorImageView honorImageView;

		public SearchUserViewHolder(View convertView) {
			super(convertView);
			this.headView = (UserHeadView) convertView.findViewById(R.id.headView);
			this.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			this.countView = (TextView) convertView.findViewById(R.id.tv_count);
			this.positionView = (TextView) convertView.findViewById(R.id.tv_depart_position);
			this.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			this.honorImageView = (HonorImageView) convertView.findViewById(R.id.honorImage);
		}
	}

	interface SearchOnItemClickListener {
		public void onItemClick(View view, FoundationItemInfoUser item);
	}

}

/*
 * Searches, on the device, the reader list that the popularity screen passes in the "allUsers"
 * extra. onCreate stores that list, falling back to an empty one, and sets the search hint and
 * hides list dividers. The search proxy shows every match with the same row layout and binding as
 * the popularity list. Its page request filters allUsers by the current keyword and returns all
 * matches in a single load.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.foundation.FoundationItemInfoUser;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.refresh.AsyncPageRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

public class FoundationPopularitySearchActivity extends SearchActivity2<FoundationItemInfoUser> {
	/**
	 * Set once in onCreate and never null after that; every search filters this whole list.
	 */
	List<FoundationItemInfoUser> allUsers;
	
	@Override
	protected SearchProxy<FoundationItemInfoUser> createSearchProxy() {
		return new SearchProxy<FoundationItemInfoUser>(this) {

			@Override
			protected Class<FoundationItemInfoUser> getItemClass() {
				return FoundationItemInfoUser.class;
			}

			// Fills one row the same way as the popularity screen's adapter, including tagging the
			// row's root view with its user and hiding the honor badge when the cache has no
			// picture.
			protected void bindUser(ViewHolder holder, FoundationItemInfoUser user, int position) {
				UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
				TextView name = (TextView) holder.findView(R.id.tv_name);
				TextView countView = (TextView) holder.findView(R.id.tv_count);
				TextView positionView = (TextView) holder.findView(R.id.tv_depart_position);
				TextView timeView = (TextView) holder.findView(R.id.tv_time);
				HonorImageView honorView = (HonorImageView) holder.findView(R.id.honorImage);

				holder.getRootView().setTag(user);
				headView.setUserInfo(user.UserId, user.HeadUrl, user.UserName);
				UserHonor honor = UserHonorCache.getHonor(user.UserId);
				if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
					honorView.setHonorImage(honor.HonorPic);
					honorView.setStarAnimating(honor.HasDynomic);
					honorView.setVisibility(View.VISIBLE);
				} else {
					honorView.setVisibility(View.GONE);
				}
				name.setText(user.UserName + "");
				if (TextUtils.isEmpty(user.PostionName)) {
					positionView.setText(user.TenantName);
				} else {
					positionView.setText(user.TenantName + "-" + user.PostionName);
				}
				countView.setText(user.ReadCount + "次");
				if (!TextUtils.isEmpty(user.LastReadTime)) {
					timeView.setText(DateUtil.convertDateFormat(user.LastReadTime + "", "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") + "");
				} else {
					timeView.setText("");
				}
				
			}
			

			@Override
			protected void bindItemData(ViewHolder holder, Object item, int position) {
				// Every item comes from loadData below, so the cast to FoundationItemInfoUser
				// holds.
				bindUser(holder, (FoundationItemInfoUser) item, position);
			}
			@Override
			protected ViewTypeProvider<FoundationItemInfoUser> initItemLayoutProvider() {
				// All rows use one layout, the same one the popularity list inflates, so the view
				// ids looked up in bindUser exist.
				return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.foundation_item_foundation_popular_layout);
			}
			
			@Override
			protected PageRequest2 initRefreshRequest() {
				return new AsyncPageRequest<FoundationItemInfoUser>(this) {
					@Override
					protected ArrayList<FoundationItemInfoUser> loadData(Context context, int pageIndex, int pageSize) {
						// pageIndex and pageSize are ignored, and all matches are returned at
						// once. Each call fills and returns its own list, so a later search never
						// touches a list that is still being shown.
						ArrayList<FoundationItemInfoUser> matchedUsers = new ArrayList<>();
						// A user matches when the keyword is a substring of UserName or of a
						// non-null PostionName; String.contains is case-sensitive, so "an" matches
						// "Dan" but not "DAN".
						for (FoundationItemInfoUser user : allUsers) {
							if (user.UserName.contains(searchKeyword)
									|| (user.PostionName != null && user.PostionName.contains(searchKeyword))) {
								matchedUsers.add(user);
							}
						}
						return matchedUsers;
					}
				};
			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list arrives as parcelables under the same "allUsers" key the popularity screen
		// writes.
		allUsers = getIntent().getParcelableArrayListExtra("allUsers");
		if (allUsers == null) {
			allUsers = new ArrayList<>();
		}
		searchView.setHint("搜索姓名");
		listView.setDivider(null);
	}
	
}

/*
 * Lets the user pick chat targets to share to: recent contacts when type is 0, or all advanced
 * teams otherwise. Tapping a row's content toggles it in selectRecents, which starts from the
 * "selectRecents" extra. The head bar's confirm button saves each selected P2P account to the
 * local user database and returns the whole selection under "recents". A list item click returns
 * that single entry under "recent". Search text goes through MyFilter, which filters shareRecents
 * by name and pushes the matches into the adapter.
 */
package com.tormerex.cloud.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

public class ShareRecentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ShareRecentAdapter adapter;
	private ListView listView;
	private SearchView searchView;
	private MyFilter filter;
	/**
	 * Only 0 is checked, so any other value takes the team branch.
	 */
	private int type;//0-最近联系人，1-全部群组
	private List<ShareRecent> shareRecents = new ArrayList<>();
	/**
	 * Membership checks use List.contains and remove, which compare entries with
	 * ShareRecent.equals.
	 */
	private ArrayList<ShareRecent> selectRecents = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_choose_layout);
		
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("recents", selectRecents);
				//将选中的单聊人员加入到联系圈
				for(ShareRecent sp: selectRecents){
					if(sp.sessionType == SessionTypeEnum.P2P){
						// Each P2P account is converted with UserCache.formatUuid and stored with
						// its display name only if absent; team entries are skipped.
						String uuid = UserCache.formatUuid(sp.account);
						UserDBHelper.getInstance().addUserIfAbsent(uuid, sp.name, null);
					}
				}
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
		
		type = getIntent().getIntExtra("type", 0);
		// A missing extra leaves the selection empty; a present list is copied into selectRecents
		// rather than shared.
		List<ShareRecent> list = (List<ShareRecent>) getIntent().getSerializableExtra("selectRecents");
		if(list != null){selectRecents.addAll(list);}
		getHeadBar().setTitleText(type == 0 ? "最近聊天" : "群组");
		adapter = new ShareRecentAdapter(mContext, shareRecents);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// The filter keeps a reference to shareRecents itself, so contacts added later by the
		// asynchronous query are searchable too.
		filter = new MyFilter(shareRecents);
		
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setHint("搜索");
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			
			@Override
			public void onSearch(String keyword) {
				filter.filter(keyword);
			}
		});
		
		
		if(type == 0){
			// Recent contacts arrive asynchronously; the team branch fills the list synchronously
			// from the local team cache.
			NIMTool.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {
				
				@Override
				public void onResult(int code, List<RecentContact> result, Throwable exception) {
		            if (code == ResponseCode.RES_SUCCESS && result != null) {
		            	for(RecentContact recentContact : result){
		            		// Team sessions are always kept, while any other contact is kept only
		            		// if its id has exactly 32 characters; empty ids are dropped.
		            		if(!TextUtils.isEmpty(recentContact.getContactId()) && (recentContact.getSessionType()==SessionTypeEnum.Team||recentContact.getContactId().length()==32)){
		            			ShareRecent shareRecent = new ShareRecent(UserInfoHelper.getUserTitleName(recentContact.getContactId(), recentContact.getSessionType()),
		            					recentContact.getContactId(), recentContact.getSessionType());
		            			shareRecents.add(shareRecent);
		            		}
		            	}
		            	// The adapter is notified only on success with a non-null result; on
		            	// failure the list stays empty.
		            	adapter.notifyDataSetChanged();
		            }
				}
			});
		}else{

			List<Team> teams = TeamDataCache.getInstance().getAllAdvancedTeams();
			for(Team team : teams){
				ShareRecent shareRecent = new ShareRecent(team.getName(), team.getId(),	SessionTypeEnum.Team);
				shareRecents.add(shareRecent);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The tapped entry alone is returned, and the current multi-selection is ignored.
		intent.putExtra("recent", adapter.getItem(position));
		setResult(RESULT_OK, intent);
		destroyCurrentActivity();
	}
	
	public class ShareRecentAdapter extends BaseListAdapter<ShareRecent> {

		public ShareRecentAdapter(Context context, List<ShareRecent> list) {
			super(context, list, R.layout.item_share_recent_layout);
		}

		@Override
		public void bindData(ViewHolder holder, final ShareRecent item, int i) {
			GroupHeadView headView = (GroupHeadView) holder.findView(R.id.headView);
			if(item.sessionType == SessionTypeEnum.P2P){
				// P2P rows show the user's head, and tapping it opens the profile by formatted
				// uuid when the account is non-empty.
				headView.showUser(null, item.account, null, null);
				headView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(item.account)){
							UserProfileLauncher.openUserInfo(v.getContext(), UserCache.formatUuid(item.account));
						}
					}
				});
			}else if(item.sessionType == SessionTypeEnum.Team){
				Team team = TeamDataCache.getInstance().getTeamById(item.account);
				if (team != null) {
		        	headView.showTeam(team.getId());
		        }
				// The listener is cleared explicitly so that a reused row view that last showed a
				// P2P contact does not keep its profile click.
				headView.setOnClickListener(null);
				headView.setClickable(false);
			}
			holder.setText2(R.id.nameView, item.name);
			// The divider is hidden on the last row only.
			holder.findView(R.id.lineView).setVisibility(i == getCount()-1 ? View.GONE : View.VISIBLE);
			CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
			View contentLayout = holder.findView(R.id.contentLayout);
			// The checkbox is recomputed from selectRecents on every bind; a content tap toggles
			// the entry and redraws all rows.
			checkBox.setChecked(selectRecents.contains(item));
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectRecents.contains(item)){
						selectRecents.remove(item);
					}else{
						selectRecents.add(item);
					}
					notifyDataSetChanged();
				}
			});
		}
	}
	
	private class MyFilter extends Filter{
		private List<ShareRecent> list;

		public MyFilter(List<ShareRecent> list) {
			this.list = list;
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<ShareRecent> newValues = new ArrayList<ShareRecent>();
			FilterResults filterResults = new FilterResults();
			if (TextUtils.isEmpty(constraint)) {// 当过滤的关键字为空的时候，我们则显示所有的数据
				synchronized (this) {
					if (list != null) {
						filterResults.values = list;
					}
				}
			} else {// 否则把符合条件的数据对象添加到集合中
				synchronized (this) {
					newValues.clear();
					// An empty source returns null values, which publishResults ignores, so the
					// current list stays on screen.
					if (list == null || list.isEmpty()){
						return filterResults;
					}
					for(ShareRecent appMessage : list){
						// Matching is a case-sensitive substring test on the name, e.g. "Li"
						// matches "Lina" but not "lina".
						if(appMessage.name.contains(constraint.toString())){
							newValues.add(appMessage);
						}
					}
					filterResults.values = newValues;
				}
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			List<ShareRecent> resultValues = (List<ShareRecent>) results.values;
			// Null results leave the adapter unchanged; otherwise the adapter's data is replaced
			// with the matches.
			if(resultValues != null){
				adapter.refreshData(resultValues);
			}
		}
	}
}

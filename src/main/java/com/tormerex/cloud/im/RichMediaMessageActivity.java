/*
 * Lists the rich-media messages from one chat account as a pull-to-refresh page and opens a tapped
 * item in RichMediaDetailActivity. start lower-cases the account and passes it as "session".
 * onCreate shows the account's display name in the head bar, or a placeholder while a remote
 * lookup runs, and a user-info observer updates the title once that account's info changes. While
 * the screen is resumed, the account is set as the current P2P chatting account and its
 * notification is cleared; onPause resets this. The list page requests pages from the recommend
 * endpoint with the account as "duduname" and binds the first RichMediaItem of each entry to a
 * row.
 */
package com.tormerex.cloud.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.RichMedia;
import com.tormerex.cloud.im.attachment.RichMediaItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class RichMediaMessageActivity extends RefreshListActivity<RichMedia> {
	private String session;
	private boolean mFirstLoad = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = getIntent().getStringExtra("session");
		LogManager.debug("session = " + session);
		// The observer is registered before the remote fetch below, so a name that arrives from
		// that fetch can retitle the screen.
		registerObservers(true);
		String name = UserInfoHelper.getUserDisplayName(session);
		// A display name equal to the raw account is treated as unknown, so a placeholder title is
		// shown and the account's info is requested from the server.
		if(TextUtils.equals(session, name)){
			getHeadBar().setTitleText("正在获取用户名");
			NimUserInfoCache.getInstance().getUserInfoFromRemote(session, null);
		}else{
			getHeadBar().setTitleText(name);
		}
		getRefreshProxy().getListView().setDivider(null);
		getRefreshProxy().getListView().setSelector(R.color.transparent);
		startRefreshing();
	}
	
	public static void start(BaseActivity activity, String session){
		Intent intent = new Intent(activity, RichMediaMessageActivity.class);
		// The account is lower-cased here, and that form is what the observer, the notification id
		// and the request parameter all use.
		intent.putExtra("session", session.toLowerCase());
		activity.jumpToActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		registerObservers(false);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Resetting to MSG_CHATTING_ACCOUNT_NONE means the account counts as the active chat only
		// between onResume and onPause.
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The notification id is the account's hashCode, so only notifications posted under that
		// same id are cancelled.
		NotificationHelper.cancel(session.hashCode());
		NIMClient.getService(MsgService.class).setChattingAccount(session, SessionTypeEnum.P2P);
	}

	@Override
	protected ListPage<RichMedia> createRefreshProxy() {
		return new ListPage<RichMedia>(this) {
			@Override
			protected void bindItemData(ViewHolder holder, RichMedia item, int position) {
				View messageLayout = holder.findView(R.id.message_item_richmedia_click_layout);
				TextView titleView = (TextView) holder.findView(R.id.message_item_richmedia_title);
				TextView hintView = (TextView) holder.findView(R.id.message_item_richmedia_time);
				ImageView imageView = (ImageView) holder.findView(R.id.message_item_richmedia_image);
				TextView summaryView = (TextView) holder.findView(R.id.message_item_richmedia_content);
				TextView readAllView = (TextView) holder.findView(R.id.message_item_richmedia_click);
				
				RichMediaItem richMediaItem = new RichMediaItem();
				// An entry with no data list, an empty list or a null first element falls back to
				// an empty RichMediaItem, so the row shows that object's default fields; only
				// element 0 is ever shown.
				if(item.data!=null && item.data.data!=null && !item.data.data.isEmpty() && item.data.data.get(0)!=null){
					richMediaItem = item.data.data.get(0);
				}
				
				titleView.setText(richMediaItem.Title);
				hintView.setText(richMediaItem.SendTime);
				summaryView.setText(richMediaItem.Introduction);
				
				RichMediaClickListener clickListener = null;
				// A tag already on the read-all view is reused as the listener; otherwise a new
				// listener is attached to both the read-all text and the image.
				if(readAllView.getTag() != null){
					clickListener = (RichMediaClickListener) readAllView.getTag();
				}else{
					clickListener = new RichMediaClickListener();
					readAllView.setOnClickListener(clickListener);
					imageView.setOnClickListener(clickListener);
				}
				// The click area is hidden when Url is empty, and the listener also ignores clicks
				// in that case.
				messageLayout.setVisibility(TextUtils.isEmpty(richMediaItem.Url) ? View.GONE : View.VISIBLE);
				// Binding on every call keeps the listener pointed at the item this row currently
				// shows.
				clickListener.bind(richMediaItem);

				ImageLoader.getInstance().displayImage(richMediaItem.Pic, imageView, BitmapUtils.coverOptions());
			}

			@Override
			protected ViewTypeProvider<RichMedia> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<RichMedia>(R.layout.item_richmedia_layout);
			}
			
			@Override
			public RefreshListConfig initRefreshConfig() {
				// Refresh is from the top only, items are parsed as RichMedia, and the empty-state
				// layout is shown when there is nothing to list.
				return new RefreshListConfig(RefreshMode.TOP, null, RichMedia.class, R.layout.view_include_empty_layout);
			}
			

			@Override
			protected boolean isResultOrder() {
				return false;
			}
			
			@Override
			protected PageRequest2<RichMedia> initRefreshRequest() {
				return new ListRequest<RichMedia>(this, "mDuduRecommend/GetRecommendToPager", RichMedia.class) {
					
					@Override
					protected void initRequestParams(Map<String, String> param) {
						// The server filters by the lower-cased account passed to start.
						param.put("duduname", session);
					}
				};
			}
			
			@Override
			protected void onRequestFinish(ErrorInfo error, int total) {
				super.onRequestFinish(error, total);
				// mFirstLoad becomes false after the first request finishes, whether or not it
				// failed.
				if(mFirstLoad){mFirstLoad = false;}
			}
		};
	}
	
	/**
	 * Holds the last item bound by bindItemData and opens RichMediaDetailActivity with it only
	 * when the item is set and its Url is non-empty.
	 */
	class RichMediaClickListener implements View.OnClickListener {
		RichMediaItem richMediaItem;

		public void bind(RichMediaItem richMediaItem) {
			this.richMediaItem = richMediaItem;
		}

		@Override
		public void onClick(View v) {
			if (richMediaItem != null && !TextUtils.isEmpty(richMediaItem.Url)) {
				Intent intent = new Intent(mContext, RichMediaDetailActivity.class);
				intent.putExtra("richMediaItem", richMediaItem);
				jumpToActivity(intent);
			}
		}
	}

	private UserInfoObserver mUserInfoObserver;

	/**
	 * With true, the observer is created once, on first use, and then registered; with false, it
	 * is unregistered only if it was ever created. The observer retitles the screen only when the
	 * changed accounts include this session.
	 */
	private void registerObservers(boolean register) {
		if (register) {
			if(mUserInfoObserver == null){
				mUserInfoObserver = new UserInfoObserver() {
					@Override
					public void onUserInfoChanged(List<String> accounts) {
						if (accounts.contains(session)) {
							getHeadBar().setTitleText(UserInfoHelper.getUserDisplayName(session));
						}
					}
				};
			}
			NimUIKitImpl.getUserInfoObservable().registerObserver(mUserInfoObserver, true);
		} else {
			if(mUserInfoObserver == null){return;}
			NimUIKitImpl.getUserInfoObservable().registerObserver(mUserInfoObserver, false);
		}
	}
}

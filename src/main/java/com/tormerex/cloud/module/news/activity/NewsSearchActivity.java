/*
 * Runs the news search screen on top of SearchActivity2. While the search box is empty it shows up
 * to 10 recent keywords in a two-column grid. That history is loaded from app storage in initViews
 * and saved again after every change. Results come from a paged request filtered by the keyword,
 * and each row picks one of five layouts from its ListType. A video row's player can be handed to
 * NewsVideoActivity (request code 100), and onActivityResult puts it back into its row along with
 * the returned favorite flag. Tapping a result opens a detail screen chosen by ContentType.
 */
package com.tormerex.cloud.module.news.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.MediaPlayerController;
import com.tormerex.core.app.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NewsSearchActivity extends SearchActivity2<DuduNews> implements GridView.OnItemClickListener {

	private GridView gridView;
	private List<String> searchHistory;
	private View historyLayout;
	private SearchHistoryAdapter historyAdapter;

	/**
	 * Sends the news id, together with the session parameters, to the page-log endpoint. The reply
	 * is only logged. Video rows call this once for each PREPARED state change.
	 */
	final void recordPageView(String newId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("NewId", newId);
		HttpUtil.request(mContext, "mDuduNews/AddDuduNewsPageLogs", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String result) {
				LogManager.debug(result + "");
			}
		});
	}

	@Override
	protected void onSearchTextChanged(String keyword) {
		// The history panel shows only when the box is empty and at least one keyword is stored,
		// so typing any text hides it.
		historyLayout.setVisibility((TextUtils.isEmpty(keyword) && searchHistory.size() > 0) ? View.VISIBLE : View.GONE);

		if (!TextUtils.isEmpty(keyword)) {
			// Removing before inserting at index 0 moves a repeated keyword to the front instead
			// of storing it twice, e.g. ["a","b"] plus "b" becomes ["b","a"]. Once the list grows
			// to 11 entries, index 10 (the oldest) is dropped, which keeps at most 10. This needs
			// initViews to have run first, so that searchHistory is not null.
			searchHistory.remove(keyword);
			searchHistory.add(0, keyword);
			if (searchHistory.size() > 10)
				searchHistory.remove(10);
			// Saved as JSON under the same key that initViews reads and the clear button rewrites.
			BaseApplication.getInstance().putString(true, "news_search_history", JsonUtils.toJson(searchHistory));

			historyAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected SearchProxy<DuduNews> createSearchProxy() {
		return new SearchProxy<DuduNews>(this) {

			@Override
			protected Class<DuduNews> getItemClass() {
				return DuduNews.class;
			}

			@Override
			public int getLayoutId() {
				return R.layout.news_acticity_search_layout;
			}

			@Override
			protected void bindItemData(ViewHolder f1, Object object, int position) {
				bindNewsItem(f1, (DuduNews) object, position);
			}

			@Override
			protected ViewTypeProvider<DuduNews> initItemLayoutProvider() {
				return new ViewTypeProvider<DuduNews>() {

					@Override
					public int getTypeCount() {
						// Five types, matching the five layouts that getTypeAt returns for the
						// values 0 to 4 that getTypeFor produces.
						return 5;
					}

					@Override
					public int getTypeAt(int position) {
						// Values 1 to 4 match getTypeFor's results. Any other value, including 0,
						// gets the text-only layout.
						if (position == 1) {
							return R.layout.news_item_consult_left_pic;
						} else if (position == 2) {
							return R.layout.news_item_consult_top_pic;
						} else if (position == 3) {
							return R.layout.news_item_consult_three_pic;
						} else if (position == 4) {
							return R.layout.news_item_consult_video;
						} else {
							return R.layout.news_item_consult_no_pic;
						}
					}

					@Override
					public int getTypeFor(int position, DuduNews info) {
						// ListType 1, 2, 5 and 6 map to 1, 2, 3 and 4. Every other ListType, such
						// as 3 or 4, maps to 0. For example, ListType 5 gives 3, which selects the
						// three-picture layout.
						if (info.ListType == 1) { // 左边
							return 1;
						} else if (info.ListType == 2) { // 顶部
							return 2;
						} else if (info.ListType == 5) { // 三图
							return 3;
						} else if (info.ListType == 6) { // 视频
							return 4;
						} else { // 文字
							return 0;
						}
					}
				};
			}

			@Override
			protected PageRequest2<DuduNews> initRefreshRequest() {
				return new ListRequest<DuduNews>(this, "mDuduNews/GetNewDuduNewsListByType", DuduNews.class) {
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						// searchKeyword is the base class's current keyword. It is sent with every
						// page request, so paging stays within one search.
						params.put("keywords", searchKeyword);
						// 0 不随机,1随机
						params.put("isRandom", "0");
					}
				};
			}

			@SuppressWarnings("deprecation")
			protected void bindNewsItem(ViewHolder f1, final DuduNews news, final int index) {
				// Switches on the raw ListType, not the type index. Every case fills the source
				// label with MessageSource and falls back to NewsClassName when MessageSource is
				// empty.
				switch (news.ListType) {
				case 1: { // 左边图案
					f1.setText2(R.id.title, news.Title);
					f1.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? news.NewsClassName : news.MessageSource);
					f1.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					f1.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					ImageView imageView = (ImageView) f1.findView(R.id.imageView);
					// The image options depend on whether the recycled ImageView already holds a
					// drawable: coverOptions when it is empty, coverFailImageOptions otherwise.
					ImageLoader.getInstance().displayImage(news.ImgSrc, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
					break;
				}
				case 2: {// 顶部图案
					f1.setText2(R.id.title, news.Title);
					f1.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? news.NewsClassName : news.MessageSource);
					f1.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					f1.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					ImageView imageView = (ImageView) f1.findView(R.id.imageView);
					ImageLoader.getInstance().displayImage(news.ImgSrc, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
					break;
				}
				case 3:
				case 4: {
					f1.setText2(R.id.title, news.Title);
					f1.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? news.NewsClassName : news.MessageSource);
					f1.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					f1.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					break;
				}
				case 5: {// 三图模式
					f1.setText2(R.id.title, news.Title);
					String imageSources = news.ImgSrc;
					final List<String> images = new ArrayList<>();
					if (imageSources != null) {
						// ImgSrc holds comma-separated image addresses here. For example,
						// "a,b,c,d" gives four entries, of which getCount shows three. A null
						// ImgSrc leaves the list empty, so the grid has no cells.
						String[] ims = imageSources.split(",");
						if (ims != null) {
							images.addAll(Arrays.asList(ims));
						}
					}
					f1.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? news.NewsClassName : news.MessageSource);
					f1.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					f1.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					GridView gv = (GridView) f1.findView(R.id.gv_pic);
					gv.setEnabled(false);
					// The grid belongs to a reused row view, so its old adapter is cleared and the
					// three-column layout set again before this item's adapter is attached.
					gv.setAdapter(null);
					gv.setLayout(3, 10, 10, 0);
					gv.setAdapter(new BaseListAdapter(mContext, images, R.layout.news_item_consult_three_pic_item) {
						public void bindImage(ViewHolder f1, String image, int index) {
							ImageView imageView = (ImageView) f1.findView(R.id.iv);
							ImageLoader.getInstance().displayImage(image, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
						}

						@Override
						public void bindData(ViewHolder f1, Object object, int position) {
							bindImage(f1, (String) object, position);
						}

						@Override
						public int getCount() {
							// Caps the cells at three, e.g. 4 images give 3 cells and 2 images
							// give 2.
							return Math.min(images.size(), 3);
						}
					});
					break;
				}
				case 6: {// 视频
					final DefaultVideoView playerView = (DefaultVideoView) f1.findView(R.id.videoView);
					final RelativeLayout layout = (RelativeLayout) f1.findView(R.id.videoLayout);
					final TextView titleView = (TextView) f1.findView(R.id.title);
					f1.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? news.NewsClassName : news.MessageSource);
					titleView.setVisibility(View.VISIBLE);

					// Each row's player reports its state here. On STARTED, a different player
					// that was tracked before has resume() called, and this one becomes
					// currentVideoView. PREPARED adds 1 to the local ReadCount, shows it and logs
					// a page view. STOPED, PAUSED and COMPLETED bring the title back.
					playerView.setVideoStateListener(new DefaultVideoView.OnStateChangeListener() {

						@Override
						public void onStateChanged(DefaultVideoView player, MediaPlayerController.PlayState state) {
							if (state == MediaPlayerController.PlayState.STARTED) {
								titleView.setVisibility(View.INVISIBLE);
								if (currentVideoView != null && currentVideoView != player)
									currentVideoView.resume();
								currentVideoView = player;
							} else if (state == MediaPlayerController.PlayState.PREPARED) {
								news.ReadCount += 1;
								f1.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
								recordPageView(news.Id);
							} else if (state == MediaPlayerController.PlayState.STOPED || state == MediaPlayerController.PlayState.PAUSED || state == MediaPlayerController.PlayState.COMPLETED) {
								titleView.setVisibility(View.VISIBLE);
							}
						}
					});
					playerView.setVideoSource(news.ImgSrc, news.Content, 0);
					titleView.setText(news.Title);
					playerView.setZoomInClickListener(new DefaultVideoView.OnZoomInListener() {

						// Zoom-in saves the item, player and container in the activity fields that
						// onActivityResult uses to put the view back. Auto-pause and auto-release
						// are switched off while the player lives in the other screen, and
						// onActivityResult switches them on again.
						@Override
						public boolean onZoomIn() {
							selectedNews = news;
							videoView = playerView;
							videoContainer = layout;
							playerView.setAutoPause(false);
							playerView.setAutoRelease(false);
							NewsVideoActivity.launch(mContext, news, playerView, 100);
							return true;
						}
					});
					f1.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					f1.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					break;
				}
				}
			}
		};
	}

	/**
	 * selectedNews, videoView and videoContainer are set only by a video row's zoom-in listener.
	 * They are read when request 100 returns.
	 */
	DuduNews selectedNews;
	DefaultVideoView videoView;
	RelativeLayout videoContainer;
	/**
	 * The player that most recently reported STARTED.
	 */
	DefaultVideoView currentVideoView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// Request 100 is the code that zoom-in passes to NewsVideoActivity.launch. The player
			// is detached from the full-screen layout before being re-added to the row container
			// at full size, because a view can have only one parent.
			if (requestCode == 100) {
				if (data != null) {
					((ViewGroup) videoView.getParent()).removeView(videoView);
					videoContainer.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					videoView.setAutoPause(true);
					videoView.setAutoRelease(true);
					if (videoView.isPlaying()) {
						videoView.showControl();
					}
					// A missing extra counts as not favorited.
					selectedNews.IsFavorite = data.getBooleanExtra("favorite", false);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews() {
		super.initViews();

		// An empty or missing stored string, or a parse result of null, both leave an empty
		// history list.
		String historyJson = BaseApplication.getInstance().getString4(true, "news_search_history", null);
		if (!TextUtils.isEmpty(historyJson)) {
			searchHistory = JsonUtils.toArray(historyJson, String.class);
		}
		if (searchHistory == null) {
			searchHistory = new ArrayList<String>();
		}
		gridView = (GridView) findViewById(R.id.gridView);
		historyAdapter = new SearchHistoryAdapter(mContext, searchHistory);
		// The gap is 2 dp in pixels, e.g. a density of 3.0 gives 6 px between the two columns.
		int space = (int) (App.getInstance().getScreenDensity() * 2);
		gridView.setLayout(2, space, space, 0);
		gridView.setAdapter(historyAdapter);
		gridView.setOnItemClickListener(this);
		historyLayout = findViewById(R.id.historyLayout);
		historyLayout.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ContentType 1, 2 or 3 picks the web, morning-report or picture detail screen.
				// Any other value opens nothing.
				DuduNews item = (DuduNews) getList().get(position);
				if (item != null) {
					Intent intent = null;
					if (item.ContentType == 1) {
						intent = new Intent(mContext, NewsDetailByWebModeActivity.class);// 网页模式
					} else if (item.ContentType == 2) {
						intent = new Intent(mContext, DuduMorningActivity.class);// 早报模式
					} else if (item.ContentType == 3) {
						intent = new Intent(mContext, NewsDetailByPicModeActivity.class);// 图片模式
					}
					if (intent != null) {
						// Before the item is passed on, NewsMainActivity's static maps override
						// its flags. IsAgree can only be set to true this way, while IsFavorite
						// takes whatever value the map holds.
						if (NewsMainActivity.classCheckMap.containsKey(item.Id)) {
							if (NewsMainActivity.classCheckMap.get(item.Id)) {
								item.IsAgree = true;
							}
						}
						if (NewsMainActivity.classStateMap.containsKey(item.Id)) {
							item.IsFavorite = NewsMainActivity.classStateMap.get(item.Id);
						}
						intent.putExtra("information", item);
						intent.putExtra("where", "list");
						startActivityForResult(intent, 999);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(GridView parent, View view, int position) {
		// Tapping a history entry puts it in the box, hides the panel and runs the search at once.
		searchKeyword = (String) historyAdapter.getItem(position);
		searchView.setText(searchKeyword);
		historyLayout.setVisibility(View.GONE);
		search();
	}

	/**
	 * Wraps the same searchHistory list object the activity edits, so notifyDataSetChanged is
	 * enough to show changes.
	 */
	private class SearchHistoryAdapter extends BaseListAdapter {

		public SearchHistoryAdapter(Context context, List<String> list) {
			super(context, list, R.layout.news_item_search_history_layout);
		}

		@Override
		public void bindData(ViewHolder f1, Object data, int position) {
			fillHistoryItem(f1, (String) data, position);
		}

		public void fillHistoryItem(ViewHolder f1, final String keyword, final int position) {
			((TextView) f1.findView(R.id.textView)).setText(keyword);
			// rightView is shown only at even positions 0, 2, 4 and so on.
			f1.findView(R.id.rightView).setVisibility(position % 2 == 0 ?  View.VISIBLE: View.GONE);
			f1.findView(R.id.clearView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes the keyword captured when the cell was bound, saves the list and
					// hides the panel once the last entry is gone.
					searchHistory.remove(keyword);
					BaseApplication.getInstance().putString(true, "news_search_history", JsonUtils.toJson(searchHistory));
					historyAdapter.notifyDataSetChanged();
					historyLayout.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
}

/*
 * Shows a pull-to-refresh list of news items for the category passed in the "type" argument, with
 * a favorites mode and a recommended mode; both add a header of up to three morning items shown by
 * a child MorningFragment. initListRefreshConfig sets the endpoint, cache file, row layouts and
 * the isFavorite/isRecommend flags, and initView reads those flags, so it relies on that method
 * having run first. Opening an item starts a detail screen with request code 999 and stores its
 * index in skipPos, so onActivityResult can update read, praise and favorite state on that row.
 * Read ids are loaded from preferences at setup and merged back into them in onDestroy.
 */
package com.tormerex.cloud.news.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ItemTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.news.R;
import com.tormerex.cloud.news.activity.DuduMorningActivity;
import com.tormerex.cloud.news.activity.NewsDetailByPicModeActivity;
import com.tormerex.cloud.news.activity.NewsDetailByWebModeActivity;
import com.tormerex.cloud.news.activity.NewsMainActivity;
import com.tormerex.cloud.list.EmptyViewController;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.NumberFormatUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.NetErrorView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseListFragment<DuduNews> implements SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener{
	
	/**
	 * Category id from the arguments, or the literal "favorite" for the favorites list; for other
	 * lists it is sent to the server as NewClassId.
	 */
	private String type;
	private boolean isFavorite;
	/**
	 * Child fragment that shows the morning items in mornLayout; it is created once in
	 * initDuDuMorning and only refreshed after that.
	 */
	private MorningFragment mornFragment;
	private View morningHeadView;
	private View mornLayout;
	/**
	 * True while the last morning list given to initDuDuMorning was non-empty; only the favorites
	 * branch of the empty view controller reads it, to hide both the empty and the error views.
	 */
	private boolean hasFavorMorn;
	/**
	 * Ids of news the user has opened, used to set the selected state of row titles; seeded from
	 * the NewReadIds preference on non-favorite lists only, so favorites start with an empty set.
	 */
	private List<String> readIds = new ArrayList<String>();
	/**
	 * Same list object is handed to the child fragment once, so initDuDuMorning clears and refills
	 * it in place instead of replacing it.
	 */
	private List<DuduMorning> morns = new ArrayList<DuduMorning>();
	/**
	 * 空视图布局
	 */
	private View emptyLayout;
	private boolean isRecommend;//是否为推荐列表
	private NetErrorView netErrorView;
	/**
	 * Index into getList(), with header rows already subtracted, of the last opened item;
	 * onActivityResult uses it to find the row to update.
	 */
	private int skipPos;
	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		type = getArguments().getString("type");
		// Cache file name is "news" plus the type, so each category keeps its own cache.
		String cacheFilePath = "news"+type;
		String url = null;
		isFavorite = TextUtils.equals("favorite",type);
		// The recommended list is recognised by one fixed category id; its rows show the top-level
		// class name.
		isRecommend = TextUtils.equals("00000000-0000-0000-0000-000000000000", type);
		if(isFavorite){
			url = "mDuduNews/GetFavoriteList";
		}else{
			url = "mDuduNews/GetDuduNewsListByVersion";
			// Stored as a JSON array string; a missing or unparsable value leaves readIds empty.
			String NewsIds = PrefUtil.getString(getContext(), "NewReadIds");
			if(NewsIds != null){
				ArrayList<String> ids = JsonUtil.parseList(NewsIds, String.class);
				if(ids != null){
					readIds.addAll(ids);
				}
			}
		}
		return new ListRefreshConfig<>(RefreshMode.BOTH, url, cacheFilePath, DuduNews.class, R.layout.news_fragment_news,
				R.id.refreshLayout, R.id.rl_no_data, new ItemTypeProvider<DuduNews>() {

					@Override
					public int getViewTypeCount() {
						//类型的数量大于实际使用的类型数量是可以的
						return 4;
					}

					@Override
					public int getItemViewType(int position, DuduNews t) {
						// Maps ListType to a view type: 1 to 1, 2 to 2, 5 to 3, and anything else,
						// including 3 and 4, to 0, which getItemLayout turns into the no-picture
						// layout; e.g. ListType 4 gives 0.
						return t.ListType != 1 ? (t.ListType == 2 ? 2 : (t.ListType == 5 ? 3 : 0)) : 1;
					}

					@Override
					public int getItemLayout(int viewType) {
						return viewType == 1 ? R.layout.news_item_consult_left_pic :
							   viewType == 2 ? R.layout.news_item_consult_top_pic :
								   viewType == 3 ? R.layout.news_item_consult_three_pic : R.layout.news_item_consult_no_pic;
					}
				});
	}

	@Override
	protected void initRequestParams(Map<String, String> params) {
		super.initRequestParams(params);
		if(!isFavorite){
			// Favorites are fetched without a category filter, so only other lists send
			// NewClassId.
			params.put("NewClassId", type);
		}
	}
	
	@Override
	protected void bindItemData(ViewHolder holder, DuduNews t, int position) {
		// Cases follow the view types from getItemViewType, so each touches only views its layout
		// has: 3 and 4 set no image because both get the no-picture layout, and any other ListType
		// binds nothing.
		switch (t.ListType) {
		case 1:
			holder.setText(R.id.title, t.Title);
			TextView label01 = (TextView) holder.getView(R.id.title);
			// Both branches are needed because rows are recycled and would otherwise keep the
			// selected state of a previous item.
			if(readIds.contains(t.Id)){
				label01.setSelected(true);
			}else{
				label01.setSelected(false);
			}
			// Mixed lists (recommended, favorites) show the top-level class name; a single
			// category shows its subclass name.
			if(isRecommend || isFavorite){
				holder.setText(R.id.tv_dudu, t.NewsClassName);
			}else{
				holder.setText(R.id.tv_dudu, t.NewsSubClassName);
			}
			holder.setText(R.id.tv_see, NumberFormatUtil.formatCount(t.ReadCount));
			holder.setText(R.id.tv_praise, NumberFormatUtil.formatCount(t.AgreeCount));
			holder.setImage(R.id.imageView, t.ImgSrc);
			break;
		case 2:
			holder.setText(R.id.title, t.Title);
			TextView label02 = (TextView) holder.getView(R.id.title);
			if(readIds.contains(t.Id)){
				label02.setSelected(true);
			}else{
				label02.setSelected(false);
			}
			if(isRecommend || isFavorite){
				holder.setText(R.id.tv_dudu, t.NewsClassName);
			}else{
				holder.setText(R.id.tv_dudu, t.NewsSubClassName);
			}
			holder.setText(R.id.tv_see, NumberFormatUtil.formatCount(t.ReadCount));
			holder.setText(R.id.tv_praise, NumberFormatUtil.formatCount(t.AgreeCount));
			holder.setImage(R.id.imageView, t.ImgSrc);
			break;
		case 3:
		case 4:
			holder.setText(R.id.title, t.Title);
			TextView label03 = (TextView) holder.getView(R.id.title);
			if(readIds.contains(t.Id)){
				label03.setSelected(true);
			}else{
				label03.setSelected(false);
			}
			if(isRecommend || isFavorite){
				holder.setText(R.id.tv_dudu, t.NewsClassName);
			}else{
				holder.setText(R.id.tv_dudu, t.NewsSubClassName);
			}
			holder.setText(R.id.tv_see, NumberFormatUtil.formatCount(t.ReadCount));
			holder.setText(R.id.tv_praise, NumberFormatUtil.formatCount(t.AgreeCount));
			break;
		case 5:
			holder.setText(R.id.title, t.Title);
			TextView label05 = (TextView) holder.getView(R.id.title);
			String imgSrc = t.ImgSrc;
			String[] ids =null;
			final List<String> picUrls = new ArrayList<String>();
			// ImgSrc holds comma-separated URLs; e.g. "a,b,c,d" yields four URLs, of which the
			// grid shows only the first three.
			if(imgSrc != null){
				ids = imgSrc.split(",");
				if(ids != null){
					picUrls.addAll(Arrays.asList(ids));
				}
			}
			if(readIds.contains(t.Id)){
				label05.setSelected(true);
			}else{
				label05.setSelected(false);
			}
			if(isRecommend || isFavorite){
				holder.setText(R.id.tv_dudu, t.NewsClassName);
			}else{
				holder.setText(R.id.tv_dudu, t.NewsSubClassName);
			}
			holder.setText(R.id.tv_see, NumberFormatUtil.formatCount(t.ReadCount));
			holder.setText(R.id.tv_praise, NumberFormatUtil.formatCount(t.AgreeCount));
			GridView gv = (GridView) holder.getView(R.id.gv_pic);
			gv.setEnabled(false);
			gv.setAdapter(3, 10, 10, new CommonAdapter(getContext(), picUrls, R.layout.news_item_consult_three_pic_item) {

				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					bindPic(holder, (String) item, position);
				}

				@Override
				public int getCount() {
					// Caps the grid at three cells however many URLs were split out.
					return Math.min(picUrls.size(), 3);
				}

				public void bindPic(ViewHolder holder, String item, int position) {
					holder.setImage(R.id.iv, item);
				}
			});
			break;
		default:
			break;
		}
	}
	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		// Inflated with no parent because it is attached through addHeaderView, and kept hidden
		// until morning items arrive.
		morningHeadView = LayoutInflater.from(getContext()).inflate(R.layout.news_fragment_news_dudu_morning,null);
		mornLayout = morningHeadView.findViewById(R.id.mornLayout);
		mornLayout.setVisibility(View.GONE);
		// Only recommended and favorites lists get the header; cached morning items are shown at
		// once and later replaced by the result of loadDuDuMorning.
		if(isRecommend){
			ArrayList<DuduMorning> morn = DataCache.load(DataCache.CacheKey.DUDUMORNING_NEWS, DuduMorning.class);
			listView.addHeaderView(morningHeadView);
			initDuDuMorning(morn);
		}else if(isFavorite){
			ArrayList<DuduMorning> favorMorn = DataCache.load(DataCache.CacheKey.DUDUMORNING_FAVORITE, DuduMorning.class);
			listView.addHeaderView(morningHeadView);
			initDuDuMorning(favorMorn);
		}
		netErrorView = (NetErrorView) contentView.findViewById(R.id.netErrorView);
		refreshLayout.setInterceptHorizontal(true);
		
		setEmptyViewController(new EmptyViewController() {
			@Override
			public void updateEmptyView(View emptyView, boolean hasNetError, boolean cannotRefresh) {
				// Keeps the first empty view given, so loadDuDuMorning can toggle it later.
				if(emptyLayout == null){
					emptyLayout = emptyView;
				}
				// On a network error, favorites with morning items hide both views; otherwise,
				// when refresh is not possible, favorites show the empty view and other lists show
				// neither, and in the remaining case the reload view appears.
				if(hasNetError){
					if(isFavorite && hasFavorMorn){
						emptyLayout.setVisibility(View.GONE);
						netErrorView.setVisibility(View.GONE);
					}else{
						if (cannotRefresh){
							netErrorView.setVisibility(View.GONE);
							emptyLayout.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
						}else{
							emptyLayout.setVisibility(View.GONE);
							netErrorView.setVisibility(View.VISIBLE);
						}
					}
					
				}else {
					netErrorView.setVisibility(View.GONE);
				}
			}		
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts header rows, so with one header, tapping the header gives -1 and
				// is ignored, and position 3 maps to item 2.
				int listPos = position - listView.getHeaderViewsCount();
				if(listPos < 0){
					return;
				}
				skipPos = listPos;
				DuduNews item = getList().get(skipPos);
				LogUtil.log("item.Title     "+item.Title +"  item.IsFavorite   "+item.IsFavorite+"  item.IsAgree   "+item.IsAgree);
				Intent intent = null;
				if(item != null){
					// ContentType picks the detail screen: 1 web mode, 2 morning, 3 picture mode.
					if(item.ContentType == 1){
						intent = new Intent(getContext() , NewsDetailByWebModeActivity.class);
					}else if(item.ContentType == 2){
						intent = new Intent(getContext() , DuduMorningActivity.class);
					}else if(item.ContentType == 3){
						intent = new Intent(getContext() , NewsDetailByPicModeActivity.class);
					}
					// Praise and favorite changes made elsewhere live in static maps on
					// NewsMainActivity and are copied onto the item before it is passed on; the
					// favorite flag is not copied on the favorites list.
					if(NewsMainActivity.visibleClassFlags.containsKey(item.Id) && NewsMainActivity.visibleClassFlags.get(item.Id)){
						item.IsAgree = true;
					}
					if(NewsMainActivity.visitedClassFlags.containsKey(item.Id) && !TextUtils.equals(type, "favorite")){
						item.IsFavorite = NewsMainActivity.visitedClassFlags.get(item.Id);
					}
					intent.putExtra("information", item);
					intent.putExtra("where", "list");
					// Request code 999 is the one onActivityResult checks.
					startActivityForResult(intent, 999);
				}
				if(!isFavorite){
					readIds.add(item.Id);
				}
			}
		});
		if(isFavorite){//收藏的时候就可以左滑删除
			listView.setMenuCreator(this);
			listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
			listView.setOnMenuItemClickListener(this);
			listView.setCloseInterpolator(new BounceInterpolator());
		}
		netErrorView.setReloadListener(new NetErrorView.ReloadListener(){
			@Override
			public void onReload() {
				netErrorView.setVisibility(View.GONE);
				autoRefresh(false, false);
				if(isFavorite || isRecommend){
					loadDuDuMorning();
				}
			}
		});
		autoRefresh(false, false);
		if(isFavorite || isRecommend){
			loadDuDuMorning();
		}
	}
	   
	public void loadDuDuMorning() {
		if(NetworkUtil.isNetworkAvailable(getContext())){
			RequestParams params = new RequestParams(AppContext.serverUrl);
			// Only three morning items are requested for the header.
			params.put("rows", 3);//只取3条
			String url = null;
			if(isFavorite){
				url = "mDuduNews/GetDuduMorningFavoriteNewsList";
			}else{
				url = "mDuduNews/GetDuduMorningNewsList";
			}
			HttpHelper.post(getContext(), url, params, new ListResponseHandler<DuduMorning>(DuduMorning.class, false, false) {
				@Override
				public void onSuccess(List<DuduMorning> list) {
					// Result is shown and cached under this list's key, so the next initView can
					// show it before the network answers.
					initDuDuMorning(list);
					if(isFavorite){
						DataCache.save(DataCache.CacheKey.DUDUMORNING_FAVORITE, list);
					}
					if(isRecommend){
						DataCache.save(DataCache.CacheKey.DUDUMORNING_NEWS, list);
					}
					// On favorites the empty view follows both lists: hidden when there are
					// morning items, shown only when the news list is also empty.
					if(list != null && list.size()>0){
						if(isFavorite && emptyLayout != null){
							emptyLayout.setVisibility(View.GONE);
						}
					}else{
						if(isFavorite && emptyLayout != null && getList().size() ==0){
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				protected void handFinish() {
				}

				@Override
				protected void handStart() {
				}
			});
		}
	}
	
	private void initDuDuMorning(List<DuduMorning> morn) {
		// Guard avoids touching views or adding the child fragment while the host activity is
		// finishing.
		if (!baseActivity.isFinishing()) {
			if(morn != null && morn.size() > 0){
				mornLayout.setVisibility(View.VISIBLE);
				hasFavorMorn = true;
				morns.clear();
				morns.addAll(morn);
				// The fragment is added to mornLayout only once; later calls refresh it over the
				// refilled morns list.
				if (mornFragment == null) {// 如果 mornFragment 为空就加载数据
					mornFragment = new MorningFragment();
					mornFragment.setType(type);
					mornFragment.setData(morns);
					baseActivity.addFragment(R.id.mornLayout, mornFragment);
				} else { //否则,刷新数据
					mornFragment.refresh();
					LogUtil.log("notifyBannerChanged");
				}
			}else {
				mornLayout.setVisibility(View.GONE);
				hasFavorMorn = false;
			}
		}
	}
	
	@Override
	public void notifyMessage(int tag) {
		super.notifyMessage(tag);
		// Tag 0 reloads the morning items after the base class has handled the message.
		if(tag == 0){
			loadDuDuMorning();
			LogUtil.log("notifyMessage----------loadDuDuMorning");
		}
	}
	
	@Override
	protected void onRefresh() {
		// Morning items reload alongside the list on each pull-to-refresh.
		if(isFavorite || isRecommend){
			loadDuDuMorning();
		}
		super.onRefresh();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode){
			if(requestCode == 999){
				if(data != null ){
					boolean isRead = data.getBooleanExtra("isRead", false);
					boolean isPraise = data.getBooleanExtra("isPraise", false);
					String isFavor = data.getStringExtra("isFavor");
					LogUtil.log("isRead       "+isRead);
					LogUtil.log("isPraise       "+isPraise);
					LogUtil.log("isFavor       "+isFavor);
					// The list is only touched when the detail screen reports a change; skipPos
					// points at the row that was opened.
					if(isRead || isPraise || !TextUtils.isEmpty(isFavor)){
						DuduNews item = getList().get(skipPos);
						LogUtil.log("news。title       "+item.Title);
						if(isRead){
							// Counts are bumped locally instead of reloading, e.g. ReadCount 41
							// becomes 42.
							item.ReadCount = item.ReadCount + 1;
							if(!readIds.contains(item.Id)){
								readIds.add(item.Id);
							}
						}
						if(isPraise){
							item.AgreeCount = item.AgreeCount + 1;
							item.IsAgree = true;
							// Recorded in the shared map so other lists show the praise when they
							// open this item.
							NewsMainActivity.visibleClassFlags.put(item.Id, true);
						}
						// isFavor "1" clears the favorite and "2" sets it; on the favorites list a
						// cleared item is also removed from the rows.
						if(TextUtils.equals(isFavor, "1")){
							item.IsFavorite = false;
							LogUtil.log("news-----"+item.IsFavorite);
							DuduNews.delFavorate(item);
							if(TextUtils.equals(type, "favorite")){//如果在收藏目录下
								getList().remove(skipPos);
								NewsMainActivity.visitedClassFlags.put(item.Id, false);
							}
						}else if(TextUtils.equals(isFavor, "2")){
							item.IsFavorite = true;
							DuduNews.addFavorate(item);
							if(TextUtils.equals(type, "favorite")){//如果在收藏目录下
								NewsMainActivity.visitedClassFlags.put(item.Id, true);
							}
						}
						// One redraw covers every change made above.
						notifyDataSetChanged();
					}
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		// Merges with what is stored rather than overwriting, skipping duplicates; e.g. stored
		// [a,b] and readIds [b,c] give [a,b,c].
		List<String> mergedIds = new ArrayList<String>();
		String savedIds = PrefUtil.getString(getContext(), "NewReadIds");
		if(savedIds != null){
			ArrayList<String> ids = JsonUtil.parseList(savedIds, String.class);
			if(ids != null){
				mergedIds.addAll(ids);
			}
		}
		for(String id : readIds){
			if(!mergedIds.contains(id)){
				mergedIds.add(id);
			}
		}
		PrefUtil.putString(getContext(), "NewReadIds", JsonUtil.toJson(mergedIds));
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// position from the swipe menu is used directly as an index into getList(), and the item
		// is captured now for the dialog callback.
		final DuduNews news = getList().get(position);
		DialogUtil.createBuilder(getContext())
				  	.setMessage("删除收藏？")
				  	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// The row is removed locally at once; remove only updates the shared
							// favorite state when the server call succeeds.
							remove(news);
							getList().remove(position);
	        			notifyDataSetChanged();
						}
					}).setNegativeButton("取消", null).create().show();
		return true;
	}
	
	private void remove(final DuduNews news) {
		RequestParams params = new RequestParams(AppContext.serverUrl);
		params.put("NewId", news.Id);
		HttpHelper.post(getContext(), "mDuduNews/CancelFavorite", params, new RequestCallback2() {

			@Override
			protected void handStart() {
			}

			@Override
			public void onSuccess(String response) {
				LogUtil.log(response + "");
				DuduNews.delFavorate(news);//从收藏列表里移除
				// Marks the item unfavorited in the shared map so other lists show the change.
				NewsMainActivity.visitedClassFlags.put(news.Id, false);
			}

			@Override
			protected void handFinish() {
			}
		});
	}
	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem item = new SwipeMenuItem(baseActivity);
		// red delete button, 75dp wide
		item.a(0);
		item.a(new ColorDrawable(Color.RED));
		// 75 is scaled by the screen density, e.g. density 2.0 gives 150.
		item.d((int) (75 * AppContext.getInstance().getDensity()));
		item.setTitle("删除");
		item.b(15);
		item.c(Color.WHITE);
		menu.a(item);
	}
	public NewsFragment() {
		// never runs; only keeps a reference to Predicate
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

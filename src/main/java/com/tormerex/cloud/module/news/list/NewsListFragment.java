/*
 * Shows a paged list of news items whose mode comes from the fragment's "type" argument: a regular
 * list by type and class, or, for type -1, a favorites list with swipe-to-delete. The ListPage
 * built in createRefreshHelper supplies the request, page size, item layouts and per-type row
 * binding. The fragment keeps the state those parts share: the read-id list, the clicked row
 * index, and the video that is playing or was sent full screen. A header holding morning items
 * sits above the rows and is filled by loadMorning or, in favorites mode, from cache. Detail and
 * full-screen video screens are started for a result, and onActivityResult writes their changes
 * back into the clicked row or moves the video view back into its row.
 */
package com.tormerex.cloud.module.news.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.news.activity.DuduMorningActivity;
import com.tormerex.cloud.module.news.activity.InformationShareActivity;
import com.tormerex.cloud.module.news.activity.NewsDetailByPicModeActivity;
import com.tormerex.cloud.module.news.activity.NewsDetailByWebModeActivity;
import com.tormerex.cloud.module.news.activity.NewsMainActivity;
import com.tormerex.cloud.module.news.activity.NewsVideoActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshPage;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.MediaPlayerController.PlayState;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own swipe-menu creator and menu click listener; both are registered on the list
 * only in favorites mode.
 */
public class NewsListFragment extends BaseListFragment implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator { 
	//-------------------common
	private String classId;//分类id
	private int newsType;//资讯类型：-1:收藏
	/**
	 * Server path for list requests, set in createListConfig: the favorites path when newsType is
	 * -1, the by-type path otherwise.
	 */
	private String requestPath;
	/**
	 * Ids of items the user opened; a row whose id is here binds with its title selected. Outside
	 * favorites mode it is filled from the stored "NewReadIds" string and written back in
	 * onDestroy.
	 */
	private List<String> readIds = new ArrayList<String>();
	private boolean isFavoriteMode;                 //是否为收藏模式：只要资讯类型为收藏，均为true，无论请求的是普通列表还是晨报收藏列表
	private boolean isDefaultClass; //是否默认分类
	
	//-------------------[晨报]
	private NewsMorningFragment morningFragment;
	/**
	 * Header inflated in initListViewBeforeSetAdapter; morningLayout inside it stays GONE until
	 * showMorning gets a non-empty list.
	 */
	private View morningHeaderView;
	private View morningLayout;
	/**
	 * The same list instance is handed to morningFragment once, so showMorning updates that
	 * fragment by clearing and refilling this list rather than replacing it.
	 */
	private List<DuduMorning> morningList = new ArrayList<DuduMorning>();
	
	//----------------[视频]
	/** 视频播放控件 */
	private DefaultVideoView playingVideo, zoomedVideo;
	/**
	 * zoomedVideo and zoomedLayout record the video view sent full screen and the row container it
	 * came from, so onActivityResult with request code 100 can put it back; playingVideo is the
	 * last player that reached STARTED.
	 */
	private RelativeLayout zoomedLayout;
	/** 全屏播放前的所处的videoNews */
	private DuduNews videoNews;

	//-------------------事件监听器--------------
	/** 列表点击位置 */
	private int clickedIndex;
	
	/**
	 * The presenter is the ListPage from createRefreshHelper, whose createListConfig also parses
	 * the fragment arguments into this fragment's fields.
	 */
	@Override
	protected RefreshProxy createPresenter() {
		return createRefreshHelper();
	}
	
	@Override
	protected void initView(View view) {
		// isFavoriteMode and newsType, read below, keep their default values until
		// createListConfig has run.
		super.initView(view);
		//首次创建页面的时候，从缓存加载晨报数据
		if(isFavoriteMode)
			showMorning(CacheStore.getList(CacheStore.CacheKey.DUDUMORNING_FAVORITE, DuduMorning.class));
		//设置拦截横向滑动
		((RefreshListContainer)refreshLayout).setInterceptHorizontal(true);
		//缺省页布局
		setEmptyViewController(newsType == 4 ? new EmptyView.EmptyViewStateAdapter() {
			@Override
			public void onEmptyViewStateChanged(EmptyView emptyView, ErrorInfo errorInfo) {
				// For newsType 4, no error means an empty result and shows a fixed notice;
				// retryable errors offer a retry that refreshes, server errors show the server's
				// message, and any other error shows the generic server-error state.
				if (emptyView instanceof EmptyView) {
					if (errorInfo == null) {
						emptyView.showErrorDetail(0, "此频道正在建设中");
					} else if (errorInfo.isRetryable()) {
						emptyView.showNetError(true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								refreshData();
							}
						});
					} else if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, errorInfo.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
			}
		} : new EmptyView.EmptyViewStateHandler(true, new View.OnClickListener() {
			// For other types the stock handler's retry refreshes the list and, in favorites mode,
			// also reloads the morning header.
			@Override
			public void onClick(View v) {
				refreshData();
				//如果是收藏列表，那么重新加载晨报
				if(isFavoriteMode)
					loadMorning();
			}
		}));
		//-------set listener
		//列表项点击监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//以下是在不同页面详情跳转
				clickedIndex = position - listView.getHeaderViewsCount();
			    // Subtracting the header count gives a negative index for header rows; e.g. with
			    // the one morning header, position 0 gives -1 and is ignored, while position 3
			    // maps to list item 2.
			    if (clickedIndex < 0) return;
				final DuduNews information = (DuduNews) getList().get(clickedIndex);
				if (information == null) return;
				Intent intent = null;
				// ContentType picks the detail screen: 1 web, 2 morning, 3 picture set; any other
				// value opens nothing and leaves the item unmarked.
				if (information.ContentType == 1){
			      intent = new Intent(getContext(), NewsDetailByWebModeActivity.class);           //以web模式跳转到详情页面
				}else if (information.ContentType == 2){
					intent = new Intent(getContext(), DuduMorningActivity.class);				//以都都晨报模式跳转到详情页面
				}else if (information.ContentType == 3){
					intent = new Intent(getContext(), NewsDetailByPicModeActivity.class); 		//以图集模式展示跳转到详情页面
				}
				if (intent == null) return;
				// Agree and favorite changes made in other screens are kept in NewsMainActivity's
				// static maps keyed by item id; they are copied into the item before it is passed
				// on, the favorite state only when newsType is -1.
				if (NewsMainActivity.classCheckMap.containsKey(information.Id) && NewsMainActivity.classCheckMap.get(information.Id) == true)
					information.IsAgree = true;
				if (NewsMainActivity.classStateMap.containsKey(information.Id) && newsType == -1)
					information.IsFavorite = NewsMainActivity.classStateMap.get(information.Id).booleanValue(); //如果点击新闻后，进入到详情界面进行了收藏操作，则返回到列表的时候，列表的IsFavorite做对应的更新	
				intent.putExtra("information", information);
		        intent.putExtra("where", "list");                                              //跳转页面的判断
				// Request code 999 is what onActivityResult matches to apply read, praise and
				// favorite changes to the item at clickedIndex.
				startActivityForResult(intent, 999);
				// Marking happens at click time, so the title shows as read on the next bind even
				// if the detail screen returns no result.
				if (isFavoriteMode == false)//非收藏列表进行已读标注
					readIds.add(information.Id);
			}
		});
		//如果是收藏列表，增加侧滑删除菜单
		if(isFavoriteMode) {
			// The menu opens only on left swipes, uses the delete item built in create, and closes
			// with a bounce.
			listView.setMenuCreator(this);
			listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
			listView.setOnMenuItemClickListener(this);
			listView.setCloseInterpolator(new BounceInterpolator());
		}
		//------------首次加载数据
		if(getArguments().getBoolean("autoLoad", true))
			refreshData();
	};	
	
	/** 侧滑菜单 */
	@Override
	public void create(SwipeMenu menu) {
	    // create "删除" item
		SwipeMenuItem deleteItem = new SwipeMenuItem(baseActivity);
	    // set item background
		deleteItem.setId(0);
		// Width and title size scale with the device: at density 2.0 the item is 75 × 2.0 = 150 px
		// wide, and a font scale of 1.15 gives a title size of (int) 17.25 = 17.
		deleteItem.setBackground(new ColorDrawable(0xFFFF0000));
		// set item width
		deleteItem.setWidth((int)(75*App.getInstance().getScreenDensity()));
		// set item title
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize((int) (15 * DensityUtil.getFontScale()));
		// set item title fontcolor
		deleteItem.setTitleColor(0xFFFFFFFF);
		// add to menu
		menu.addMenuItem(deleteItem);
	}
	
	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// The row is removed from the local list in the same confirm handler that calls
		// cancelFavorite; the server reply only updates stored favorites and classStateMap.
		final DuduNews news = (DuduNews) getList().get(position);		
		DialogBuilderFactory.createBuilder(getContext())
		.setMessage("删除收藏？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelFavorite(news);
				getList().remove(position);
				notifyDataChanged();
			}
		}).setNegativeButton("取消", null).create().show();	
		return true;
	}
	
	@Override
	protected boolean shouldShowEmptyView() {
		return false;
	}
	
	
	
	protected ListPage<DuduNews> createRefreshHelper() {
		return new ListPage<DuduNews>(baseActivity) {
			@Override
			protected void bindItemData(final ViewHolder holder, final DuduNews news, int position) {
				// Each case sets the title, its selected state from readIds, the source label and
				// formatted read and praise counts; ListType values without a case bind nothing.
				// The selected state is set both ways because list rows are reused.
				switch (news.ListType) {//列表项类型：1.左图 2.上图 3、4.无图 5.三图 6.视频
				case 1:
					holder.setText2(R.id.title, news.Title);
					TextView title = (TextView) holder.findView(R.id.title);
					if (readIds.contains(news.Id)) {
						title.setSelected(true);
					} else {
						title.setSelected(false);
					}
					// The source label is MessageSource when non-empty; otherwise it is the
					// top-level class name for the default class or the favorites list, and the
					// sub class name in any other list.
					holder.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? (isDefaultClass || isFavoriteMode ? news.NewsClassName : news.NewsSubClassName) : news.MessageSource);
					holder.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					holder.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
						ImageView imageView = (ImageView) holder.findView(R.id.imageView);
						// Image options depend on whether the reused ImageView already shows a
						// drawable: coverOptions when it is empty, coverFailImageOptions when it
						// already has one.
						ImageLoader.getInstance().displayImage(news.ImgSrc, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions(): BitmapUtils.coverFailImageOptions());
					break;
				case 2:
					holder.setText2(R.id.title, news.Title);
					TextView PT = (TextView) holder.findView(R.id.title);
					if (readIds.contains(news.Id)) {
						PT.setSelected(true);
					} else {
						PT.setSelected(false);
					}
					holder.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? (isDefaultClass || isFavoriteMode ? news.NewsClassName : news.NewsSubClassName) : news.MessageSource);
					holder.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					holder.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));				
						ImageView imageView2 = (ImageView) holder.findView(R.id.imageView);
						ImageLoader.getInstance().displayImage(news.ImgSrc, imageView2,imageView2.getDrawable() == null ?  BitmapUtils.coverOptions(): BitmapUtils.coverFailImageOptions());
					break;
				case 3:
				case 4:                        //无图
					holder.setText2(R.id.title, news.Title);
					TextView noPicTitle = (TextView) holder.findView(R.id.title);
					if (readIds.contains(news.Id)) {
						noPicTitle.setSelected(true);
					} else {
						noPicTitle.setSelected(false);
					}
					holder.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? (isDefaultClass || isFavoriteMode ? news.NewsClassName : news.NewsSubClassName) : news.MessageSource);
					holder.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					holder.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					break;
				case 5:                        //3图						
					holder.setText2(R.id.title, news.Title);
					TextView pics = (TextView) holder.findView(R.id.title);
					// ImgSrc holds comma-separated image URLs here; e.g. "a,b,c,d" gives four
					// entries, of which getCount shows only the first three, while a null ImgSrc
					// gives an empty grid.
					String imgSrc = news.ImgSrc;
					final List<String> list = new ArrayList<String>();
					if (imgSrc != null) {
						String[] split = imgSrc.split(",");
						if (split != null) {
							list.addAll(Arrays.asList(split));
						}
					}
					if (readIds.contains(news.Id)) {
						pics.setSelected(true);
					} else {
						pics.setSelected(false);
					}
					holder.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? (isDefaultClass || isFavoriteMode ? news.NewsClassName : news.NewsSubClassName) : news.MessageSource);
					holder.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					holder.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					GridView gv = (GridView) holder.findView(R.id.gv_pic);
					gv.setEnabled(false);
					// The old adapter is cleared before the layout is set and a fresh adapter
					// bound, since the grid can come from a reused row.
					gv.setAdapter(null);
					gv.setLayout(3, 10, 10,0);
					gv.setAdapter(new BaseListAdapter<String>(getContext(), list, R.layout.news_item_consult_three_pic_item) {
						@Override
						public void bindData(ViewHolder holder, String item, int position) {
							ImageView iv = holder.findView(R.id.iv);
								ImageLoader.getInstance().displayImage(item, iv, iv.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
						}
						@Override
						public int getCount() {
							return Math.min(list.size(), 3);
						}
					});
					break;
				case 6:// 视频
					final DefaultVideoView videoView = holder.findView(R.id.videoView);
					final RelativeLayout videoLayout = holder.findView(R.id.videoLayout);
					final TextView titleView = holder.findView(R.id.title);
					holder.setText2(R.id.tv_dudu, TextUtils.isEmpty(news.MessageSource) ? (isDefaultClass || isFavoriteMode ? news.NewsClassName : news.NewsSubClassName) : news.MessageSource);
 					titleView.setVisibility(View.VISIBLE);
					// The listener coordinates players across rows. STARTED hides the title, calls
					// resume() on any other recorded player and records this one. PREPARED counts
					// a read and sends a page log. STOPED, PAUSED or COMPLETED show the title
					// again.
					videoView.setVideoStateListener(new DefaultVideoView.OnStateChangeListener() {
						@Override
						public void onStateChanged(DefaultVideoView player, PlayState newState) {
							if(newState == PlayState.STARTED){
								titleView.setVisibility(View.INVISIBLE);
								// 暂停之前播放的视频
								if (playingVideo != null && playingVideo != player){
									playingVideo.resume();
								}
								playingVideo = player;
							} else if(newState == PlayState.PREPARED){
								// 开始播放后累计阅读数
								news.ReadCount++;
								holder.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
								addPageLog(news.Id);
							} else if(newState == PlayState.STOPED || newState == PlayState.PAUSED || newState ==PlayState.COMPLETED){
								titleView.setVisibility(View.VISIBLE);
							}
						}
					});
					videoView.setVideoSource(news.ImgSrc, news.Content, 0);
					titleView.setText(news.Title);
					videoView.setZoomInClickListener(new DefaultVideoView.OnZoomInListener() {
						@Override
						public boolean onZoomIn() {
							// Records the item, view and container so onActivityResult (request
							// code 100) can reattach the view; auto pause and release are turned
							// off here and back on when it returns.
							videoNews = news;
							zoomedVideo = videoView;
							zoomedLayout = videoLayout;
							videoView.setAutoPause(false);
							videoView.setAutoRelease(false);
							NewsVideoActivity.launch(NewsListFragment.this, news, videoView, 100);
							return true;
						}
					});
					holder.setText2(R.id.tv_see, NumberUtils.formatWan(news.ReadCount));
					holder.setText2(R.id.tv_praise, NumberUtils.formatWan(news.AgreeCount));
					holder.setOnClickListener(R.id.tv_praise, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A repeated praise only shows a toast; IsAgree is set by agree's
							// success or by a praise result from the detail screen.
							if (news.IsAgree) {
								ToastUtil.show("已经点过赞了");
							} else {
								agree(news);
							}
						}
					});
					holder.setOnClickListener(R.id.iv_share, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(baseActivity, InformationShareActivity.class);
							intent.putExtra("informationId", news.Id);
							// The share screen gets content type 4 for these video rows, plus the
							// item's id, page URL, title, description and icon.
							intent.putExtra("informationContentType", 4);
							intent.putExtra("PageUrl", news.PageUrl);
							intent.putExtra("informationTitle", news.Title);
							intent.putExtra("informationDesc", news.Descrption);
							intent.putExtra("ShareIconImage", news.ShareIconImage);
							jumpToActivity(intent);
						}
					});
					break;
				default:
					break;
				}
				

			}
			
			@Override
			protected ViewTypeProvider<DuduNews> initItemLayoutProvider() {
				return new ViewTypeProvider<DuduNews>(){
					@Override
					public int getTypeCount() {
						// Must cover every index getTypeFor returns, 0 to 4.
						return 5;
					}

					@Override
					public int getTypeAt(int type) {
						// Index 0, and any index not listed, falls back to the no-picture layout.
						if(type==1){
							return R.layout.news_item_consult_left_pic;
						}else if(type==2){
							return R.layout.news_item_consult_top_pic;
						}else if(type==3){
							return R.layout.news_item_consult_three_pic;
						}else if(type==4){
							return R.layout.news_item_consult_video;
						}else{
							return R.layout.news_item_consult_no_pic;
						}
					}

					@Override
					public int getTypeFor(int position, DuduNews item) {
						// Maps ListType to a layout index: 1→1, 2→2, 5→3, 6→4, anything else→0;
						// e.g. ListType 4 gets the no-picture layout.
						if(item.ListType == 1){
							return 1;
						}else if(item.ListType == 2){
							return 2;
						}else if(item.ListType == 5){
							return 3;
						}else if(item.ListType == 6){
							return 4;
						}else{
							return 0;
						}

					}
				};
			}
			
			
			
			
			@Override
			protected void initListViewBeforeSetAdapter(ListViewEx listViewEx) {
				super.initListViewBeforeSetAdapter(listViewEx);
				//头部添加晨报
				morningHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.news_fragment_news_dudu_morning, null);
				listViewEx.addHeaderView(morningHeaderView);
				morningLayout = morningHeaderView.findViewById(R.id.mornLayout);
				morningLayout.setVisibility(View.GONE);
			}
			@Override
			protected RefreshPage initPageParams() {
				//资讯类型为0时以100个为一页数据，其他10个
				return new RefreshPage(1, newsType==0?100:10);
			}
			@Override
			public RefreshConfig initRefreshConfig() {
				return createListConfig();
			}
			@Override
			protected PageRequest2<DuduNews> initRefreshRequest() {
				return new ListRequest<DuduNews>(this, requestPath, DuduNews.class){
					// Counts requests made by this request object, for types 2 and 3 only.
					private int requestCount;
					@Override
					protected void doRequest(Context context, String url, RequestParams params, int pageIndex, boolean loadingSilent) {
						// For newsType 2 or 3 the first request sends isRandom 0 and any later
						// page-1 request sends 1, while later pages send 0; e.g. initial load → 0,
						// load page 2 → 0, pull to refresh page 1 → 1. Other types always send 0.
						int isRandom = 0;
						if(newsType==2 || newsType==3){
							//首次请求isRandom=0，之后请求第一页时为1
							if(pageIndex == 1 && requestCount != 0){
								isRandom = 1; 
							}
							requestCount ++;
						}
						params.putInt("isRandom", isRandom);
						super.doRequest(context, url, params, pageIndex, loadingSilent);
					}
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						// Favorites requests carry only the base parameters; other lists add type
						// and class id, and for type 0 the "ids" argument list is sent as a JSON
						// array in "newids".
						if(!isFavoriteMode){
							params.put("type", String.valueOf(newsType));
							params.put("newsClassId",classId);
							//附带传入的资讯ids列表
							if(newsType==0){
								List<String> ids = (List<String>) getArguments().getSerializable("ids");
								if(ids!=null){
									String idsStr = JsonUtils.toJson(ids);
									params.put("newids",idsStr);
								}
							}
						}
					}
				};
			}
			
			public RefreshListConfig createListConfig() {
				// Fills the fields that initView, the row binding and the request code read.
				newsType = getArguments().getInt("type");//NewType: -1:收藏列表
				classId = getArguments().getString("classId");
				// The cache name is per type, e.g. "news-1" for favorites and "news2" for type 2.
				String cacheName = "news" + newsType;
				isFavoriteMode = (newsType==-1);//是否为收藏模式：只要资讯类型为收藏，均为true，无论请求的是普通列表还是晨报收藏列表
				isDefaultClass = TextUtils.equals("00000000-0000-0000-0000-000000000000", classId); //是否默认分类
				if(isFavoriteMode) {
					requestPath = "mDuduNews/GetFavoriteList"; // 请求路径
				}else {
					requestPath = "mDuduNews/GetNewDuduNewsListByType"; // 请求路径
					//首次创建页面的时候，加载已读文章
					String cachedIdsStr = BaseApplication.getInstance().getString4(true, "NewReadIds", null);
					if(cachedIdsStr !=null){
						List<String> cachedIds = JsonUtils.toArray(cachedIdsStr, String.class);
						if(cachedIds!=null){
							readIds.addAll(cachedIds);
						}
					}
				}
				return new RefreshListConfig(RefreshMode.BOTH, cacheName, DuduNews.class, R.layout.news_fragment_news, R.id.refreshLayout, R.id.viewStub, 0);
			}
			
			@Override
			public void doRefresh() {
				super.doRefresh();
				//如果是收藏列表，那么每次刷新也都重新加载晨报
				if(isFavoriteMode)
					loadMorning();
			}
		};
	}
	/*取消收藏*/
	private void cancelFavorite(final DuduNews news){
		// On success the local favorite record is removed and classStateMap marks the id as not
		// favorite, which item clicks copy into IsFavorite when newsType is -1.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("NewId", news.Id);
		HttpUtil.request(getContext(),"mDuduNews/CancelFavorite", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String err) {
				LogManager.debug(""+err);
				DuduNews.delFavorate(news);
				NewsMainActivity.classStateMap.put(news.Id, false);
			}
		});
	}
	/*页面日志*/
	private void addPageLog(String newsId){
		// Sent when a video reaches PREPARED; the response is only written to the debug log.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("NewId", newsId);
		HttpUtil.request(baseActivity,"mDuduNews/AddDuduNewsPageLogs", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String err) {
				LogManager.debug(""+err);
			}
		});
	}
	//----------------------------晨报相关方法
	
	private void showMorning(List<DuduMorning> result){
		// Skips updating views once the activity is finishing.
		if (baseActivity.isFinishing())
			return;
		// Null or empty results hide the header section; otherwise morningList is refilled, and
		// the first time a NewsMorningFragment is added to mornLayout, later the existing one is
		// refreshed.
		if(result !=null && result.size()>0){
			morningLayout.setVisibility(View.VISIBLE);
			morningList.clear();
			morningList.addAll(result);
			//刷新或添加晨报
			if(morningFragment==null)
			{
				morningFragment = new NewsMorningFragment();
				morningFragment.setType(newsType);
				morningFragment.setMornings(morningList);
				baseActivity.addFragment(R.id.mornLayout, morningFragment);
			}else{
				morningFragment.refresh();
				LogManager.debug("notifyBannerChanged");
			}
		}else{
			morningLayout.setVisibility(View.GONE);
		}
	}
	
	public void loadMorning(){
		// Without network nothing is requested and the header keeps its current state. Up to three
		// rows are requested, from the favorites or regular morning path depending on mode.
		if(SystemUtil.isNetworkAvailable(getContext())){
			RequestParams params = new RequestParams(App.sessionParams);
			params.putInt("rows", 3);
			String requestUrl;
			if(isFavoriteMode){
				requestUrl="mDuduNews/GetDuduMorningFavoriteNewsList";
			}else{
				requestUrl = "mDuduNews/GetDuduMorningNewsList";
			}
			HttpUtil.request(getContext(), requestUrl, params, new ListResponseHandler<DuduMorning>(DuduMorning.class,false,false) {
				@Override
				public void onSuccess(List<DuduMorning> result) {
					// The header is shown before caching; in favorites mode the cached copy is
					// what initView shows the next time the page is created.
					showMorning(result);
					//收藏列表需要将晨报存入缓存
					if(isFavoriteMode){
						CacheStore.put(CacheStore.CacheKey.DUDUMORNING_FAVORITE, result);
					}
				}
			});
		}
	}
	
	//点赞
	private void agree(final DuduNews news){
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("NewId", news.Id);
		// handStart and handFinish show and close the progress dialog around the request; only on
		// success are IsAgree and AgreeCount updated and the list redrawn.
		HttpUtil.request(baseActivity,"mDuduNews/AddDuduPageAgree", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String err) {
				ToastUtil.show("已点赞");
				news.IsAgree = true;
				news.AgreeCount ++;
				notifyDataChanged();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}
	
	//---------视频-(暂停播放)
	/**外层暂停视频播放*/
	public void pauseVideo(){
		// Calls resume() on the last started player, the same call onStateChanged makes on a
		// previous player when another starts; does nothing if no video has started.
		if(playingVideo!=null){
			playingVideo.resume();
		}
	}
	
	/** 消息为0时，刷新顶部晨报 */
	@Override
	public void notifyMessage(int message) {
		super.notifyMessage(message);
		// Message 0 reloads the morning header; other messages reach only the base class.
		switch (message) {
		case 0:
			loadMorning();//刷新顶部晨报
			LogManager.debug("notifyMessage----------loadDuDuMorning");
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the list untouched.
		if(Activity.RESULT_OK == resultCode){
			//从详情页面返回时更新列表数据
			if(requestCode==999 && data!=null){
				//阅读和点赞，就是刷新一下列表就好了
				boolean isRead = data.getBooleanExtra("isRead", false);			//是否阅读
				boolean isPraise = data.getBooleanExtra("isPraise", false);			//是否点赞
				String isFavor = data.getStringExtra("isFavor");				//收藏变化("1":取消收藏  "2":收藏)
				
			    LogManager.debug("isRead       "+isRead);	
			    LogManager.debug("isPraise       "+isPraise);
			    LogManager.debug("isFavor       "+isFavor);
							
				// Changes are applied to the row at clickedIndex recorded by the item click, so
				// the list must still hold that row at that index when the result arrives.
				if(isRead || isPraise || !TextUtils.isEmpty(isFavor)){
					List<DuduNews> news2 =getList();
					DuduNews news = news2.get(clickedIndex);
					LogManager.debug("news。title       "+news.Title);
					// A read increments ReadCount and adds the id only if it is not yet present.
					if (isRead) {
						news.ReadCount ++;
						if (!readIds.contains(news.Id)) readIds.add(news.Id);
					}
					if (isPraise) {
						news.AgreeCount ++;
						news.IsAgree = true;
						NewsMainActivity.classCheckMap.put(news.Id, true);
					}
					if (TextUtils.equals(isFavor, "1")) {//取消收藏
						news.IsFavorite = false;
						LogManager.debug("news-----"+news.IsFavorite);
						DuduNews.delFavorate(news);
						// In favorites mode a cancel removes the row and updates classStateMap;
						// elsewhere only the item's flag and the stored favorites change.
						if(isFavoriteMode){
							news2.remove(clickedIndex);
							NewsMainActivity.classStateMap.put(news.Id, Boolean.valueOf(false));
						}
					} else if (TextUtils.equals(isFavor, "2")){//收藏
						news.IsFavorite = true;
						DuduNews.addFavorate(news);
						if(isFavoriteMode)
						NewsMainActivity.classStateMap.put(news.Id, Boolean.valueOf(true));
					}
					notifyDataChanged();
				}
			}else if(requestCode == 100 && data != null && zoomedVideo != null){
				((ViewGroup)zoomedVideo.getParent()).removeView(zoomedVideo);
				// Re-added to the row container it came from, filling it; the line before detaches
				// it from its current parent, since a view can have only one parent.
				zoomedLayout.addView(zoomedVideo, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				zoomedVideo.setAutoPause(true);
				zoomedVideo.setAutoRelease(true);
				if(zoomedVideo.isPlaying()){
					zoomedVideo.showControl();
				}
				// The favorite state returned by the full-screen screen, false when absent, is
				// copied to the item stored in onZoomIn.
				videoNews.IsFavorite = data.getBooleanExtra("favorite", false);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if (!isFavoriteMode) {
			// Ids saved by other lists since this one loaded are kept.
			String cachedIdsStr = BaseApplication.getInstance().getString4(true, "NewReadIds", null);
			List<String> cachedIds = cachedIdsStr == null ? null : JsonUtils.toArray(cachedIdsStr, String.class);
			if (cachedIds != null) {
				for (String id : cachedIds) {
					if (!readIds.contains(id)) readIds.add(id);
				}
			}
			// Saved as a JSON array under "NewReadIds", the same key createListConfig reads.
			BaseApplication.getInstance().putString(true, "NewReadIds", JsonUtils.toJson(readIds));
		}
		super.onDestroy();
	}
	
}

/*
 * Shows a swipeable gallery of morning images fetched ten at a time, from the general list or,
 * when the intent's "type" is "favorite", from the user's favorites. onCreate reads the intent,
 * builds the views and starts loadData. Each loaded page is appended to items and the pager
 * returns to currentPosition. onPageSelected keeps currentItem, the title and the bottom bar in
 * sync and prefetches near the end. Tapping an image toggles the bottom bar between the info row
 * and a save button, while the favorite and like buttons call the server and update currentItem in
 * place.
 */
package com.tormerex.cloud.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.config.PathConfig;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.news.R;
import com.tormerex.cloud.util.FileSizeFormatter;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ImageOptions;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.NumberFormatUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.NetErrorView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 嘟嘟晨语
 */
public class DuduMorningActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Intent extra; "favorite" switches loadData to the favorites endpoint and lets un-favoriting
	 * set favoriteChanged.
	 */
	private String type;
	private List<DuduMorning> items = new ArrayList<>();
	private MorningPagerAdapter adapter;
	private ViewPager viewPager;
	private RelativeLayout bottomLayout;	
	private RelativeLayout zanLayout;
	private TextView downloadView;
	private TextView readCountView;
	private TextView favoriteView;
	private TextView zanView;
	
	private NetErrorView netErrorView;
	private HeadBar headBar;
	
	private DuduMorning currentItem;
	/**
	 * Page the pager is moved to after each load; starts as initialPosition and then follows
	 * onPageSelected.
	 */
	private int currentPosition = 0;
	/**
	 * True while the bottom bar shows the info row (reads, like, favorite) rather than the
	 * download button; refreshBottomBar resets it and image taps flip it.
	 */
	private boolean showInfo = true;
	/**
	 * Position passed in the intent, 0 when absent; initViews copies it into currentPosition.
	 */
	private int initialPosition;
	/**
	 * Only the first request shows the blocking progress dialog; later pages load without it.
	 */
	private boolean firstLoad = true;
	/**
	 * Set only when a favorite is removed in favorite mode; onBackPressed turns it into RESULT_OK.
	 */
	private boolean favoriteChanged;
	/**
	 * Set when a page brings fewer than ten items or none, which stops further prefetching.
	 */
	private boolean noMoreData;
	/**
	 * Keeps onPageSelected from starting a second request while one is in flight.
	 */
	private boolean isLoading;

	public DuduMorningActivity() {
		// Never runs; only keeps a reference to Predicate
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity_dudu_morning);
		
		headBar = (HeadBar) findViewById(R.id.headBar);
		// From API 19 on, the head bar is padded down by the status bar height so its content is
		// not drawn under the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			headBar.setPadding(0, AppContext.getInstance().getStatusBarHeight(), 0, 0);
		}
		headBar.attachActivity(this);
		headBar.setTitleText("嘟嘟晨语");
		// The 0x7f alpha makes the bar a semi-transparent black over the image.
		headBar.setStyle(Color.parseColor("#7f000000"), -1, -1, -1, false);
		headBar.setRightIcon(R.drawable.icon_headbar_share, -1);
		// Hidden until the first page loads; refreshBottomBar later shows it only for items with a
		// PageUrl.
		headBar.setRightVisible(false);
		headBar.setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				//分享
				Intent intent = new Intent(DuduMorningActivity.this,InformationShareActivity.class);
				// Hands the current item's id, page URL, title, description and icon, with content
				// type 2, to the share screen.
				intent.putExtra("informationId",currentItem.Id);
				intent.putExtra("PageUrl",currentItem.PageUrl);
				intent.putExtra("informationContentType",2);
				intent.putExtra("informationTitle",currentItem.NewTitle);
				intent.putExtra("informationDesc",currentItem.NewDesc);
				intent.putExtra("ShareIconImage",currentItem.ShareIconImage);
				LogUtil.debug("informationDesc---"+currentItem.NewDesc);
				jumpToActivity(intent);
			}
		});
		
		headBar.setLeftListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Extras must be read before initViews, because initViews copies initialPosition into
		// currentPosition.
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			initialPosition = intent.getIntExtra("position", 0);
		}
		
		// initViews runs first because loadData's callbacks use the adapter, pager, bottom bar and
		// error view that it creates.
		initViews();
		loadData();
	}
	
	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	@Override
	protected boolean showStatusBar() {
		return false;
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller only after a favorite was removed in favorite mode;
		// otherwise the result is left unset.
		if (favoriteChanged) {
			setResult(RESULT_OK, null);
		}
		super.onBackPressed();
	}
	
	/**
	 * Requests the next page of up to ten items, sending the DataTime of the last loaded item as
	 * DateTime so the server can continue after it. With no network it shows the error view
	 * instead, and that view's reload button calls back here.
	 */
	private void loadData() {
		if (NetworkUtil.isConnected(mContext)) {
			RequestParams params = new RequestParams(AppContext.commonParams);
			// On the first call items is empty, so no DateTime is sent and the first page is
			// requested.
			if (items.size() > 0) {
				params.put("DateTime", items.get(items.size()-1).DataTime);
			}
			String action = "mDuduNews/GetDuduMorningNewsList";
			if (TextUtils.equals(type, "favorite")) {
				action = "mDuduNews/GetDuduMorningFavoriteNewsList";
			}
			params.put("rows", 10);
			// Set before the request and cleared in handFinish; onPageSelected checks it before
			// prefetching.
			isLoading = true;
			HttpHelper.request(mContext, action, params, new ListResponseHandler<DuduMorning>(DuduMorning.class) {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}
				
				@Override
				protected void handStart() {
					if (firstLoad) {
						showMyDialog();
					}
				}
				
				@Override
				protected void handFinish() {
					if (firstLoad) {
						closeMyDialog();
					}
					// After the first finished request, later pages load without the dialog.
					firstLoad = false;
					isLoading = false;
					netErrorView.setVisibility(View.GONE);
				}
				
				@Override
				public void onListLoaded(List<DuduMorning> array) {
					if (array != null && array.size() > 0) {
						// A full page of ten leaves paging open; for example, a page of 7 sets
						// noMoreData so onPageSelected stops prefetching.
						noMoreData = array.size() != 10;
						items.addAll(array);
						adapter.notifyDataSetChanged();
						// Re-selects currentPosition after every append; on the first load this
						// moves to the position from the intent, so 4 opens the fifth image.
						viewPager.setCurrentItem(currentPosition);
						currentItem = items.get(currentPosition);
						headBar.setTitleText(currentItem.NewTitle+"");
						headBar.setRightVisible(true);
						bottomLayout.setVisibility(View.VISIBLE);
						refreshBottomBar();
					} else {
						// An empty or null page ends paging.
						noMoreData = true;
					}
				}
			});
		} else {
			netErrorView.setVisibility(View.VISIBLE);
			LogUtil.debug("--------------------------------------------------------------------------");
		}
	}
	
	/**
	 * Finds the views, connects the pager to the adapter and to this activity, and installs click
	 * handlers for the tip overlay, error reload, save, favorite and like buttons.
	 */
	private void initViews() {
		final RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		// The tip overlay stays until it is tapped once; the tap stores false under
		// isDuduMorningFirst so later visits hide it at once.
		if (PrefUtil.getBoolean(mContext, true, "isDuduMorningFirst", true)) {
			tipLayout.setOnClickListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				public void onClick(View v) {
					PrefUtil.putBoolean(mContext, true, "isDuduMorningFirst", false);
					tipLayout.setVisibility(View.GONE);
				}
			});
		} else {
			tipLayout.setVisibility(View.GONE);
		}
		netErrorView = (NetErrorView) findViewById(R.id.netErrorView);
		netErrorView.setReloadListener(new NetErrorView.ReloadListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onReload() {
				netErrorView.setVisibility(View.GONE);
				loadData();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
		// Stays hidden until the first page arrives, since refreshBottomBar needs a currentItem.
		bottomLayout.setVisibility(View.GONE);
		zanLayout = (RelativeLayout) findViewById(R.id.rl_zan);
		downloadView = (TextView) findViewById(R.id.tv_xiazai);
		readCountView = (TextView) findViewById(R.id.tv_readCount);
		favoriteView = (TextView) findViewById(R.id.tv_favorite);
		zanView = (TextView) findViewById(R.id.tv_zan);
		
		viewPager.addOnPageChangeListener(this);
		adapter = new MorningPagerAdapter();
		viewPager.setAdapter(adapter);
		
		currentPosition = initialPosition;
		LogUtil.debug("position--------" + initialPosition);
		
		downloadView.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Saving works only from the image loader's disk cache; if the current image is
				// not cached yet, the user is told to try again later.
				File imgFile = DiskCacheUtils.findInCache(currentItem.ImageUrl, ImageLoader.getInstance().getDiskCache());
				if (imgFile == null) {
					ToastUtil.show("图片正在加载 请稍后再试");
				} else {
					File file = new File(PathConfig.downloadDir);
					LogUtil.debug(file.getAbsolutePath()+"  "+file.exists());
					if (!file.exists()) {
						file.mkdirs();
					}
					// The file name is the current time in milliseconds, then a random nine-digit
					// number (nextInt gives 0 to 899999999, and adding 100000000 gives 100000000
					// to 999999999), then the extension taken from the image URL.
					String targetFilePath = file.getAbsolutePath() + "/" 
											+ System.currentTimeMillis() 
											+ (100000000 + new Random().nextInt(900000000)) 
											+ FileSizeFormatter.getExtension(currentItem.ImageUrl);
					boolean success = FileSizeFormatter.copyFile(imgFile, targetFilePath);
					ToastUtil.show(success ? "图片已保存到 SampleApp/download 目录" : "图片保存失败");
					if (success) {
						// The media scanner broadcast makes the copied file show up in gallery
						// apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
								Uri.parse("file://" + targetFilePath)));
					}
				}
			}
		});
		
		favoriteView.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Chooses the action from the cached IsFavorite flag; the flag and label change
				// only after the server call succeeds.
				if (currentItem != null) {
					if (!currentItem.IsFavorite) {
						addFavorite();
					} else {
						cancelFavorite();
					}
				}
			}
		});

		zanView.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				if (currentItem != null) {
					// A like cannot be undone; a second tap only shows a toast.
					if (!currentItem.IsAgree) {
						addZan();
					} else {
						ToastUtil.show("已经点过赞了");
					}
				}
			}
		});
	}

	/** 点赞 */
	private void addZan() {
		// Sends the current item's id; on success the count and state are updated locally instead
		// of reloading the item.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("NewId", currentItem.Id);
		HttpHelper.request(mContext, "mDuduNews/AddDuduPageAgree", params, new RequestCallback2() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.debug(""+result);
				zanView.setSelected(true);
				// The count is raised locally, so 12 becomes 13, and is then formatted by
				// NumberFormatUtil.
				currentItem.AgreeCount++;
				zanView.setText(NumberFormatUtil.format(currentItem.AgreeCount));
				currentItem.IsAgree = true;
			}
		});
	}

	/** 取消收藏 */
	private void cancelFavorite() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("NewId", currentItem.Id);
		HttpHelper.request(mContext, "mDuduNews/CancelFavorite", params, new RequestCallback2() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.debug(""+result);
				favoriteView.setSelected(false);
				favoriteView.setText("收藏");
				currentItem.IsFavorite = false;
				// Only in favorite mode does a removal set favoriteChanged, so the caller gets
				// RESULT_OK on back.
				if (TextUtils.equals("favorite", type)) {
					favoriteChanged = true;
				}
				// Passes the change to DuduMorning.delFavorite after the flag is cleared;
				// addFavorite calls DuduMorning.addFavorite when an item is added.
				DuduMorning.delFavorite(currentItem);
			}
		});
	}

	/** 添加收藏 */
	private void addFavorite() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("NewId", currentItem.Id);
		HttpHelper.request(mContext, "mDuduNews/AddFavorite", params, new RequestCallback2() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.debug(""+result);
				favoriteView.setSelected(true);
				favoriteView.setText("已收藏");
				currentItem.IsFavorite = true;
				DuduMorning.addFavorite(currentItem);
			}
		});
	}

	/**
	 * Redraws the bottom bar and share icon from currentItem, so currentItem must be set. It
	 * always returns to the info row, so changing page undoes an image tap's switch to the
	 * download button.
	 */
	private void refreshBottomBar() {
		downloadView.setVisibility(View.GONE);
		zanLayout.setVisibility(View.VISIBLE);
		favoriteView.setSelected(currentItem.IsFavorite);
		favoriteView.setText(currentItem.IsFavorite ? "已收藏" : "收藏");
		zanView.setSelected(currentItem.IsAgree);
		readCountView.setText("阅读量 " + NumberFormatUtil.format(currentItem.ReadCount));
		zanView.setText(NumberFormatUtil.format(currentItem.AgreeCount));
		showInfo = true;
		// Sharing needs a page URL, so the share icon shows only when PageUrl is non-empty.
		if(TextUtils.isEmpty(currentItem.PageUrl)){
			headBar.setRightVisible(false);
		}else {
			headBar.setRightVisible(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentItem = items.get(position);
		currentPosition = position;
		headBar.setTitleText(currentItem.NewTitle+"");
		refreshBottomBar();
		// Prefetches when the selected page is exactly third from the end: with 10 items,
		// selecting position 7 loads the next page, unless paging has ended or a request is
		// running.
		if (items.size() - position == 3 && !noMoreData && !isLoading) {
			loadData();
		}
	}
	
	/**
	 * Recycles page views: destroyItem moves a view from activeViews to recycledViews, and
	 * instantiateItem reuses a recycled view before creating a new one.
	 */
	private class MorningPagerAdapter extends PagerAdapter {

		private List<MorningImageView> activeViews = new ArrayList<>();
		private List<MorningImageView> recycledViews = new ArrayList<>();

		private MorningPagerAdapter() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			MorningImageView view = (MorningImageView) object;
			container.removeView(view);
			activeViews.remove(view);
			recycledViews.add(view);
		}
		
		@Override
		public int getCount() {
			// Evaluates to items.size() whenever items is non-null, and to 0 when it is null or
			// empty.
			return items == null || items.size() == 0 ? 0 : (items.size() == 1 ? 1 : items.size());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DuduMorning morning = items.get(position);
			
			MorningImageView view;
			if (recycledViews.isEmpty()) {
				view = new MorningImageView(mContext);
			} else {
				view = recycledViews.remove(0);
			}
			// The view keeps its position so notifyDataSetChanged can rebind it to the same index
			// later.
			view.bind(position, morning);
			container.addView(view, 0);
			
			activeViews.add(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (items.size() > 0) {
				for (int i = 0; i < activeViews.size(); i++) {
					int index = activeViews.get(i).position;
					DuduMorning item = items.get(index);
					activeViews.get(i).bind(index, item);
				}
			}
		}
	}

	/**
	 * Full-screen page image that remembers its item and position; a tap on it toggles the
	 * activity's bottom bar.
	 */
	private class MorningImageView extends ImageView implements View.OnClickListener {

		private DuduMorning morning;
		private int position;
		
		public MorningImageView(Context context) {
			super(context);
			setScaleType(ScaleType.FIT_XY);
			setClickable(true);
			setFocusable(true);
			setOnClickListener(this);
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		public void bind(int index, DuduMorning morning) {
			this.position = index;
			// position always updates, but the image is reloaded only for a different, non-null
			// item, so rebinding the same item after a page load does not restart the image load.
			if (morning == null || this.morning == morning) {
				return;
			}
			this.morning = morning;
			ImageLoader.getInstance().displayImage(morning.ImageUrl, this, ImageOptions.getDisplayOptions());
		}
		
		@Override
		public void onClick(View v) {
			// Taps toggle the bar only for items with an image URL; each tap flips showInfo
			// between the info row and the download button.
			if (!TextUtils.isEmpty(morning.ImageUrl)) {
				LogUtil.debug("onClick");
				if (showInfo) {
					downloadView.setVisibility(View.VISIBLE);
					zanLayout.setVisibility(View.GONE);
					showInfo = false;
				} else {
					downloadView.setVisibility(View.GONE);
					zanLayout.setVisibility(View.VISIBLE);
					showInfo = true;
				}
			}
		}
	}
	
}

/*
 * Shows a picture-gallery news item. It reads an id from the launching intent, fetches that item's
 * pictures and related galleries from the server, and pages through them in a swipeable pager.
 * When related galleries exist, the last page is a grid of them. loadDetail feeds bindDetail,
 * which fills picList and relationPics; the inner pager adapter and onPageSelected both read these
 * lists, and imageUrl follows the current page so the save button can copy that picture from the
 * image loader's disk cache. Tapping a photo switches between a reading mode (header, description
 * panel, like/favourite bar) and a viewing mode with a save bar, while favourite and like taps
 * post to the server through submitAction and record outcomes as extras on resultIntent.
 */
package com.tormerex.cloud.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppConfig;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.bean.NewsDetailByPic;
import com.tormerex.cloud.bean.NewsDetailByPic.Pic;
import com.tormerex.cloud.bean.NewsPush;
import com.tormerex.cloud.constants.FilePaths;
import com.tormerex.cloud.http.HttpError.ErrorType;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.news.R;
import com.tormerex.cloud.news.view.slidinguppanel.SlidingUpPanelLayout;
import com.tormerex.cloud.utils.FileSizeFormatter;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ImageOptions;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.utils.NumberFormatUtil;
import com.tormerex.cloud.utils.DensityUtils;
import com.tormerex.cloud.utils.PrefUtil;
import com.tormerex.cloud.view.HackyViewPager;
import com.tormerex.cloud.view.NetErrorView;
import com.tormerex.cloud.view.TintedIconDrawable;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图文详情
 **/
public class NewsDetailByPicModeActivity extends com.tormerex.cloud.activity.BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * URL of the picture on the current page. It is empty on the recommendation page or when there
	 * are no pictures, and the save button treats empty as nothing to save.
	 */
	private String imageUrl = "";
	private RelativeLayout bottomLayout;
	private TextView rightText;
	private TextView leftText;
	private TextView readNumText;
	/**
	 * Id of the news item being shown. It is sent as NewId when loading the detail and passed on
	 * to the share screen.
	 */
	private String informationId = "";
	/**
	 * Registered with setResult in onCreate and onNewIntent. Later steps only add extras (isRead,
	 * isFavor, isPraise) to this same object.
	 */
	private Intent resultIntent = new Intent();
	private HackyViewPager viewPager;
	private TextView currentText, titleText, contentText, downCurrentText;
	private SlidingUpPanelLayout slidingLayout;
	private LinearLayout headLayout, downBottomLayout;
	/**
	 * Pictures of the current item, refilled by bindDetail. The pager adapter holds this same
	 * list, and onPageSelected indexes it by page position.
	 */
	private List<Pic> picList = new ArrayList<Pic>();
	/**
	 * Related galleries. When this is non-empty the pager gets one extra page after the pictures,
	 * which shows these galleries in a grid.
	 */
	private List<Pic> relationPics = new ArrayList<Pic>();
	// 点赞 收藏
	private TextView praiseText, collectText;
	/**
	 * Loaded once in initViews and swapped onto the favourite and like buttons as their state
	 * changes.
	 */
	private Drawable favoredIcon, favoriteIcon, agreedIcon, agreeIcon;
	private LinearLayout readBottomLayout;
	/**
	 * Created when the activity is constructed, so it posts to the activity's main thread;
	 * onPageSelected uses it for a delayed panel reset.
	 */
	private Handler handler = new Handler();
	private NetErrorView netErrorView;
	/**
	 * Server path picked by onClick just before submitAction. submitAction's success handler
	 * compares against it to decide which button and flag to update.
	 */
	private String requestAction;
	/**
	 * Null until the first load succeeds; onClick checks it before sharing, favouriting or liking.
	 */
	private NewsDetailByPic newsDetail;
	private TextView downButton;
	private TextView centerText;

	/**
	 * Looks up views, attaches listeners and puts the screen into reading mode. It also registers
	 * shareReceiver, which onDestroy unregisters, so it has to run exactly once per activity
	 * instance.
	 */
	private void initViews() {
		registerReceiver(shareReceiver, new IntentFilter("com.tormerex.dudu.action.AddInstant"));
		favoredIcon = getResources().getDrawable(R.drawable.icon_have_shoucang);
		favoriteIcon = getResources().getDrawable(R.drawable.icon_shoucang);
		agreedIcon = getResources().getDrawable(R.drawable.news_information_have_zan);
		agreeIcon = getResources().getDrawable(R.drawable.news_information_zan);

		final RelativeLayout rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		// The tip overlay keeps showing until the user taps it once; that tap stores false under
		// the same key, so later visits skip the tip.
		if (PrefUtil.getBoolean(this, true, "isInformationDetailByPicModeFirst", true)) {
			rl_tip.setVisibility(View.VISIBLE);
			rl_tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrefUtil.putBoolean(NewsDetailByPicModeActivity.this, true, "isInformationDetailByPicModeFirst", false);
					rl_tip.setVisibility(View.GONE);
				}
			});
		} else {
			rl_tip.setVisibility(View.GONE);
		}

		headLayout = (LinearLayout) findViewById(R.id.ll_head);
		rightText = (TextView) findViewById(R.id.tv_right);
		centerText = (TextView) findViewById(R.id.tv_center);
		leftText = (TextView) findViewById(R.id.tv_left);
		TintedIconDrawable drawable = new TintedIconDrawable(mContext, R.drawable.icon_headbar_back);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// intrinsic size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.setTintColor(getResources().getColor(R.color.white));
		leftText.setCompoundDrawables(drawable, null, null, null);

		slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// 120dp is the collapsed height of the description panel. The same value is restored in
		// bindDetail, togglePanel and onPageSelected whenever the panel is shown again.
		slidingLayout.setPanelHeight(DensityUtils.dip2px(this, 120.0F));
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);

		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
		readBottomLayout = (LinearLayout) findViewById(R.id.ll_read_bottom);
		// 点赞 收藏
		praiseText = (TextView) findViewById(R.id.tv_praise_and_num);
		collectText = (TextView) findViewById(R.id.tv_collec);

		readNumText = (TextView) findViewById(R.id.tv_read_num);
		downBottomLayout = (LinearLayout) findViewById(R.id.ll_down_bottom);
		downCurrentText = (TextView) findViewById(R.id.tv_down_current);
		downButton = (TextView) findViewById(R.id.tv_down);
		contentText = (TextView) findViewById(R.id.tv_content);
		currentText = (TextView) findViewById(R.id.tv_current);
		titleText = (TextView) findViewById(R.id.tv_title);
		netErrorView = (NetErrorView) findViewById(R.id.netErrorView);
		netErrorView.setHeadVisible(true);
		// Retry re-runs the same request with the current informationId.
		netErrorView.setReloadListener(new NetErrorView.ReloadListener() {
			@Override
			public void onReload() {
				loadDetail();
			}
		});
		rightText.setOnClickListener(this);
		leftText.setOnClickListener(this);
		collectText.setOnClickListener(this);
		praiseText.setOnClickListener(this);
		downButton.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);

		// Start in reading mode: header and like/favourite bar visible, save bar hidden.
		headLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		readBottomLayout.setVisibility(View.VISIBLE);
		downBottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows a toast when the action registered in initViews is broadcast; the intent's contents
	 * are not read.
	 */
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			LogUtil.log("---onReceive---NewsDetailByWebModeActivity---              ");
			ToastUtil.show("分享成功");
		};
	};

	@Override
	protected boolean showHeadBar() {
		return false;
	};

	/**
	 * Opens a related gallery by starting this same activity with the picked item's id. The
	 * visibility resets first put the current screen back into reading mode. If the launch is
	 * delivered to this instance, onNewIntent reloads with the new id.
	 */
	private void openPicDetail(Pic pic) {
		centerText.setText("");
		rightText.setVisibility(View.VISIBLE);
		headLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		readBottomLayout.setVisibility(View.VISIBLE);
		downBottomLayout.setVisibility(View.GONE);
		Intent intent = new Intent(NewsDetailByPicModeActivity.this, NewsDetailByPicModeActivity.class);
		intent.putExtra("informationId", pic.Id);
		jumpToActivity(intent);
	}

	/**
	 * Fetches the detail for informationId, showing the loading dialog from handStart to
	 * handFinish. A non-null result is stored, marks isRead and is bound. A null result closes the
	 * screen. On error, the error view covers the screen, share is hidden, and the panel is shrunk
	 * to zero height and locked.
	 */
	private void loadDetail() {
		RequestParams params = new RequestParams(AppConfig.baseUrl);
		params.put("NewId", informationId);
		HttpHelper.request(this, "mDuduNews/GetDuduPicList", params, new JsonCallback<NewsDetailByPic>(NewsDetailByPic.class) {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(NewsDetailByPic newsDetail) {
				netErrorView.setVisibility(View.GONE);
				if (newsDetail != null) {
					NewsDetailByPicModeActivity.this.newsDetail = newsDetail;
					resultIntent.putExtra("isRead", true);
					bindDetail();
				} else {
					ToastUtil.show("此新闻无效");
					destroyCurrentActivity();
				}
			}

			@Override
			public void onError(ErrorType errorType, String errorMsg) {
				super.onError(errorType, errorMsg);
				netErrorView.setVisibility(View.VISIBLE);
				rightText.setVisibility(View.INVISIBLE);
				slidingLayout.setTouchEnabled(false);
				slidingLayout.setPanelHeight(0);
			}
		});
	}

	/**
	 * Copies the server lists into picList and relationPics, fills the texts for the first
	 * picture, and sets a fresh adapter at page 0.
	 */
	private void bindDetail() {
		rightText.setVisibility(View.VISIBLE);
		slidingLayout.setTouchEnabled(true);
		slidingLayout.setPanelHeight(DensityUtils.dip2px(this, 120.0F));
		List<Pic> picsClone = newsDetail.Modelist;
		List<Pic> relationPics = newsDetail.RelationModelList;
		// Both lists are cleared before refilling, so a reload or onNewIntent does not append to
		// the previous item's data. A null list from the server leaves the matching list empty.
		NewsDetailByPicModeActivity.this.relationPics.clear();
		if (relationPics != null) {
			NewsDetailByPicModeActivity.this.relationPics.addAll(relationPics);
		}
		picList.clear();
		if (picsClone != null) {
			picList.addAll(picsClone);
		}
		// With no pictures, the bottom bar and panel drag are switched off. The adapter is still
		// set below, so a non-empty relation list yields a single grid page.
		if (picsClone == null || picsClone.isEmpty()) {
			slidingLayout.setTouchEnabled(false);
			bottomLayout.setVisibility(View.GONE);
		} else {
			slidingLayout.setTouchEnabled(true);
			slidingLayout.setPanelHeight(DensityUtils.dip2px(this, 120.0F));
			bottomLayout.setVisibility(View.VISIBLE);
			// Counter text such as "1/12". The span covers only the first character and enlarges
			// it to 18dp.
			SpannableStringBuilder ssb = new SpannableStringBuilder("1/" + picList.size());
			ssb.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(this, 18.0F)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			currentText.setText(ssb);
			downCurrentText.setText(ssb);
			// Appending "" always yields a String, even when the field is null.
			titleText.setText(newsDetail.NewTitle + "");
			contentText.setText(picList.get(0).NewDesc + "");
			readNumText.setText("阅读量" + NumberFormatUtil.format(newsDetail.ReadCount));

			// The favourite and like buttons start from the flags the server returned.
			if (newsDetail.IsFavorite) {
				collectText.setText("已收藏");
				collectText.setCompoundDrawablesWithIntrinsicBounds(favoredIcon, null, null, null);
			} else {
				collectText.setCompoundDrawablesWithIntrinsicBounds(favoriteIcon, null, null, null);
				collectText.setText("收藏");
			}

			if (newsDetail.IsAgree) {
				praiseText.setCompoundDrawablesWithIntrinsicBounds(agreedIcon, null, null, null);
			} else {
				praiseText.setCompoundDrawablesWithIntrinsicBounds(agreeIcon, null, null, null);
			}
			praiseText.setText(NumberFormatUtil.format(newsDetail.AgreeCount) + "");
			readNumText.setText("阅读量" + NumberFormatUtil.format(newsDetail.ReadCount));
		}

		PhotoPagerAdapter adapter = new PhotoPagerAdapter(picList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Set here for page 0 so the save button works before any page change.
		imageUrl = picList.isEmpty() ? "" : picList.get(0).ImageUrl;
	}

	/**
	 * Runs when a photo is tapped. It first collapses an open description panel. From viewing mode
	 * (header gone) it restores reading mode. Otherwise it hides the header and like bar, shows
	 * the save bar with its own counter, and shrinks and locks the panel so only the picture
	 * remains.
	 */
	private void togglePanel() {
		if ((slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
			LogUtil.log("clickItemPhoto");
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
		if (headLayout.getVisibility() == View.GONE) {
			headLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			readBottomLayout.setVisibility(View.VISIBLE);
			downBottomLayout.setVisibility(View.GONE);
			slidingLayout.setTouchEnabled(true);
			slidingLayout.setPanelHeight(DensityUtils.dip2px(this, 120.0F));
		} else {
			headLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			readBottomLayout.setVisibility(View.GONE);
			downBottomLayout.setVisibility(View.VISIBLE);
			slidingLayout.setTouchEnabled(false);
			slidingLayout.setPanelHeight(0);
		}
	}

	/**
	 * Posts NewId to the path in requestAction and needs a non-null newsDetail, which onClick
	 * checks. On success, the branch matching requestAction updates the local flag, the button and
	 * the result extras: isFavor becomes "1" after cancelling and "2" after adding.
	 */
	private void submitAction() {
		RequestParams params = new RequestParams(AppConfig.baseUrl);
		params.put("NewId", newsDetail.Id + "");
		HttpHelper.request(this, requestAction, params, new RequestCallback2() {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				if (TextUtils.equals("mDuduNews/CancelFavorite", requestAction)) {
					newsDetail.IsFavorite = false;
					collectText.setCompoundDrawablesWithIntrinsicBounds(favoriteIcon, null, null, null);
					collectText.setText("收藏");
					resultIntent.putExtra("isFavor", "1");
				} else if (TextUtils.equals("mDuduNews/AddFavorite", requestAction)) {
					newsDetail.IsFavorite = true;
					collectText.setCompoundDrawablesWithIntrinsicBounds(favoredIcon, null, null, null);
					collectText.setText("已收藏");
					resultIntent.putExtra("isFavor", "2");
				} else if (TextUtils.equals("mDuduNews/AddDuduPageAgree", requestAction)) {
					newsDetail.IsAgree = true;
					// The shown count is AgreeCount + 1, while AgreeCount itself is left as it
					// was. For example, 41 from the server displays as 42.
					praiseText.setText(NumberFormatUtil.format(newsDetail.AgreeCount + 1) + "");
					praiseText.setCompoundDrawablesWithIntrinsicBounds(agreedIcon, null, null, null);
				}
				// isPraise is written after every successful action, favourites included.
				resultIntent.putExtra("isPraise", newsDetail.IsAgree);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches header, bar and save-bar taps by view id.
		if (v.getId() == R.id.tv_left) {
			destroyCurrentActivity();
		} else if (v.getId() == R.id.tv_right) {
			// Sharing needs both an id and a loaded detail. The title, description, page URL and
			// share icon come from the loaded detail.
			if (TextUtils.isEmpty(informationId)) {
				ToastUtil.show("网页已损坏");
			} else if (newsDetail != null) {
				Intent intent = new Intent(this, InformationShareActivity.class);
				intent.putExtra("informationId", informationId);
				intent.putExtra("PageUrl", newsDetail.PageUrl);
				intent.putExtra("informationContentType", 3);
				intent.putExtra("informationTitle", newsDetail.NewTitle);
				intent.putExtra("informationDesc", newsDetail.ImgDesc);
				intent.putExtra("ShareIconImage", newsDetail.ShareIconImage);
				LogUtil.log("informationDesc---" + newsDetail.ImgDesc);
				LogUtil.log("ShareIconImage---" + newsDetail.ShareIconImage);
				jumpToActivity(intent);
			} else {
				ToastUtil.show("正在加载,请稍后重试");
			}
		} else if (v.getId() == R.id.tv_collec) {
			LogUtil.log("tv_collec");
			// The request path depends on the current flag, and the flag flips only in
			// submitAction's success handler. A failed request leaves the button unchanged.
			if (newsDetail != null) {
				if (newsDetail.IsFavorite) {
					requestAction = "mDuduNews/CancelFavorite";
				} else {
					requestAction = "mDuduNews/AddFavorite";
				}
				submitAction();
			}
		} else if (v.getId() == R.id.tv_praise_and_num) {
			if (newsDetail != null) {
				// A like cannot be undone here; a second tap only shows a toast.
				if (newsDetail.IsAgree) {
					ToastUtil.show("已经点过赞了");
				} else {
					requestAction = "mDuduNews/AddDuduPageAgree";
					submitAction();
				}
			}
		} else if (v.getId() == R.id.tv_down) {
			LogUtil.log("down");
			// Saving copies the file the image loader already cached instead of downloading again.
			// It therefore only works once the current picture is in the disk cache.
			if (TextUtils.isEmpty(imageUrl)) {
				ToastUtil.show("该图片未找到, 请稍后再试");
			} else {
				File cacheFile = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
				if (cacheFile == null) {
					ToastUtil.show("图片正在加载 请稍后再试");
				} else {
					File downloadDir = new File(FilePaths.downloadDir);
					LogUtil.log(downloadDir.getAbsolutePath() + "  " + downloadDir.exists());
					if (!downloadDir.exists()) {
						downloadDir.mkdirs();
					}
					// The name is the current time in milliseconds followed by a nine-digit random
					// number (100000000 plus 0 to 899999999), then the extension taken from the
					// URL. For example, time 1234 and random 5 give 1234100000005 before the
					// extension.
					String filePath = downloadDir.getAbsolutePath() + "/" + System.currentTimeMillis() + (100000000 + new Random().nextInt(900000000)) + FileSizeFormatter.getExtension(imageUrl);
					boolean success = FileSizeFormatter.copyFile(cacheFile, filePath);
					ToastUtil.show(success ? "图片已保存到 KeDuDuDu/download 目录" : "图片保存失败");
					if (success) {
						// Asks the media scanner to index the saved file so gallery apps can see
						// it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_acticity_information_detail_pic);
		// Set before loading so the caller receives resultIntent even if the screen closes early.
		// Extras added later land in the same object.
		setResult(RESULT_OK, resultIntent);
		initViews();
		Intent intent = getIntent();
		String where = intent.getStringExtra("where");
		// From a list, the id comes from a serialized DuduNews. Otherwise it comes from the
		// "informationId" string extra, replaced by a NewsPush's NewsId when one is present. A
		// missing or empty id closes the screen with a toast.
		if (TextUtils.equals("list", where)) {
			DuduNews information = (DuduNews) intent.getSerializableExtra("information");
			if (information != null) {
				informationId = information.Id;
				loadDetail();
			} else {
				ToastUtil.show("该新闻无效");
				destroyCurrentActivity();
			}
		} else {
			informationId = intent.getStringExtra("informationId");
			NewsPush news = (NewsPush) intent.getSerializableExtra("serializable");
			if (news != null) {
				informationId = news.NewsId;
			}
			if (!TextUtils.isEmpty(informationId)) {
				loadDetail();
			} else {
				ToastUtil.show("该新闻无效");
				destroyCurrentActivity();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initViews.
		unregisterReceiver(shareReceiver);
		super.onDestroy();
	}

	/**
	 * Reuses this instance for another item: resultIntent is registered again and the detail
	 * reloaded. bindDetail then clears the old lists.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			setResult(RESULT_OK, resultIntent);
			// Here the id is taken only from the "informationId" extra.
			informationId = intent.getStringExtra("informationId");
			LogUtil.log("onNewIntent" + informationId);
			loadDetail();
		} else {
			destroyCurrentActivity();
		}
	}

	/**
	 * Any change in scroll state collapses an expanded or anchored description panel before the
	 * next page shows.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.log("onPageScrollStateChanged");
		if ((slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
			LogUtil.log("setPanelState");
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	/**
	 * Only logs; it does not change any state.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		LogUtil.log("onPageScrolled");
		if ((slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
			LogUtil.log("111111");
		} else {
			LogUtil.log("222222");
		}
	}

	/**
	 * position == picList.size() is the grid page, which exists only when relationPics is
	 * non-empty (see getCount). On the grid page, imageUrl is cleared so save reports nothing
	 * found, share is hidden, and the bottom bar and panel are hidden. Otherwise reading mode is
	 * restored and the counter, description and imageUrl follow that picture. For example, with 8
	 * pictures, position 8 is the grid and position 3 shows "4/8".
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == picList.size()) {
			centerText.setText("图集推荐");
			imageUrl = "";
			currentText.setText("");
			contentText.setText("");
			headLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.GONE);
			slidingLayout.setTouchEnabled(false);
			slidingLayout.setPanelHeight(0);
			// 延迟
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							slidingLayout.setPanelHeight(0);
						}
					});
				}
			}, 200);
		} else {
			imageUrl = picList.get(position).ImageUrl;
			centerText.setText("");
			SpannableStringBuilder ssb = new SpannableStringBuilder((position + 1) + "/" + picList.size());
			ssb.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(this, 18.0F)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			currentText.setText(ssb);
			contentText.setText(picList.get(position).NewDesc + "");
			headLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			downCurrentText.setText(ssb);
			bottomLayout.setVisibility(View.VISIBLE);
			readBottomLayout.setVisibility(View.VISIBLE);
			downBottomLayout.setVisibility(View.GONE);
			slidingLayout.setTouchEnabled(true);
			slidingLayout.setPanelHeight(DensityUtils.dip2px(this, 120.0F));
		}
	}

	/**
	 * Builds one zoomable PhotoView page per picture, plus a trailing grid page of related
	 * galleries when relationPics is non-empty. It keeps the list passed in, which is the
	 * activity's picList, but reads relationPics straight from the activity.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private final List<Pic> pics;

		public PhotoPagerAdapter(List<Pic> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			// For example, 5 pictures plus some related galleries give 6 pages, the last being the
			// grid.
			return relationPics.isEmpty() ? pics.size() : pics.size() + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (position < pics.size()) {
				PhotoView photoView = new PhotoView(container.getContext());
				// A tap on any photo switches between reading and viewing mode.
				photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						togglePanel();
					}
				});
				container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// All four loading callbacks are empty.
				ImageLoader.getInstance().displayImage(pics.get(position).ImageUrl, photoView, ImageOptions.getDefaultOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				view = photoView;
			} else {
				view = LayoutInflater.from(container.getContext()).inflate(R.layout.news_acticity_information_gridview, null);
				GridView gridView = (GridView) view.findViewById(R.id.gridView);
				container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				// Each grid cell reads relationPics by position for its cover and title; the item
				// argument is only cast.
				gridView.setAdapter(new CommonAdapter(container.getContext(), relationPics, R.layout.news_item_acticity_information_gridview) {
					@Override
					public void bindData(ViewHolder holder, Object item, int position) {
						bindPic(holder, (Pic) item, position);
					}

					private void bindPic(ViewHolder holder, Pic pic, int position) {
						ImageView coverView = (ImageView) holder.getView(R.id.iv_cover);
						ImageLoader.getInstance().displayImage(relationPics.get(position).ImageUrl, coverView, ImageOptions.getDefaultOptions(), null);
						holder.setText(R.id.tv_title, relationPics.get(position).NewTitle + "");
					}
				});
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Picking a related gallery reopens this activity for that item.
						Pic pic = (Pic) parent.getItemAtPosition(position);
						if (pic != null) {
							openPicDetail(pic);
						}
					}
				});
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison
			// matches it. destroyItem relies on the same thing when it casts the key to a View.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

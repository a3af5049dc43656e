/*
 * Shows one news article in a web view fragment, with a bottom bar for favoriting, liking and the
 * read count, and a header share button. The article either arrives serialized from a list screen
 * or is fetched by id from the server, and refreshNewsView renders it once the news field is set.
 * A tap on a bottom-bar view sets apiPath, and submitFavorOrAgree posts to it and updates the bar.
 * resultIntent is given to setResult in onCreate and filled with isRead, isFavor and isPraise
 * extras later. Links with the kddudu prefix are parsed and routed to other screens, and the back
 * key steps through web history before leaving.
 */
package com.tormerex.cloud.module.news.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.bean.NewsPush;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;

//新闻详情：用WebView
public class NewsDetailByWebModeActivity extends BaseActivity implements OnClickListener {

	private LinearLayout bottomLayout;	//底部布局
	private TextView praiseView;		//“赞”
	private TextView collectView;		//“收藏”
	private TextView readCountView;		//“阅读量”
	private String newsId;
	private Drawable favoritedIcon, unfavoritedIcon;
	private Drawable agreedIcon, unagreedIcon;
	private DuduNews news;
	private WebViewFragment webFragment;
	/**
	 * Set in onClick just before submitFavorOrAgree runs, and read again in its success callback
	 * to pick which views to update.
	 */
	private String apiPath = "";		//请求接口：添加收藏/取消收藏/添加点赞
	/**
	 * The same object is passed to setResult in onCreate, so extras added later are carried by
	 * that result.
	 */
	private Intent resultIntent = new Intent();

	private EmptyView emptyView;

	private LinearLayout detailLayout;

	/**
	 * Registered in initViews and unregistered in onDestroy; it shows a toast for every broadcast
	 * with the registered action.
	 */
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogManager.debug("---onReceive---NewsDetailByWebModeActivity---              ");

			ToastUtil.show("分享成功");

		}
	};

	/**
	 * Needs news to be non-null and initViews to have run, since it reads the views and icons
	 * assigned there. The title uses NewsClassName when it is non-empty and falls back to Title.
	 */
	private void refreshNewsView(){
		getHeadBar().setRightVisible(true);
		resultIntent.putExtra("isRead", true);
		titleView.setText(TextUtils.isEmpty(news.NewsClassName) ? "" + news.Title : news.NewsClassName + "");
		// Click listeners are attached only here, so onClick never runs before news is set.
		praiseView.setOnClickListener(this);
		collectView.setOnClickListener(this);
		webFragment.loadUrl(news.PageUrl + "");
		if (news.IsFavorite) {
			collectView.setCompoundDrawablesWithIntrinsicBounds(favoritedIcon, null, null, null);
			collectView.setText("已收藏");
			collectView.setTextColor(Color.parseColor("#ffb359"));
		} else {
			collectView.setCompoundDrawablesWithIntrinsicBounds(unfavoritedIcon, null, null, null);
			collectView.setText("收藏");
			collectView.setTextColor(Color.parseColor("#666666"));
		}
		if (news.IsAgree) {
			praiseView.setCompoundDrawablesWithIntrinsicBounds(agreedIcon, null, null, null);
			praiseView.setText("" + NumberUtils.formatWan(news.AgreeCount));
			praiseView.setTextColor(Color.parseColor("#2eb3e8"));
		} else {
			praiseView.setCompoundDrawablesWithIntrinsicBounds(unagreedIcon, null, null, null);
			praiseView.setText("" + NumberUtils.formatWan(news.AgreeCount));
			praiseView.setTextColor(Color.parseColor("#666666"));
		}
		// Counts the current view: a ReadCount of 9 is shown as formatWan(10).
		readCountView.setText("阅读量" + NumberUtils.formatWan(news.ReadCount + 1));

		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the session parameters plus NewId; on success it stores the result as news and renders
	 * it.
	 */
	private void loadNewsDetail() {

		RequestParams params = new RequestParams(App.sessionParams);
		params.put("NewId", newsId);
		HttpUtil.request(NewsDetailByWebModeActivity.this, "mDuduNews/GetDuduInfoByNewId", params, new ObjectResponseHandler<DuduNews>(DuduNews.class) {

			@Override
			public void onSuccess(DuduNews result) {

				LogManager.debug("result        " + result.Title);

				news = result;

				detailLayout.setVisibility(View.VISIBLE);
				refreshNewsView();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {

				super.onError(error, msg);

				// A retryable error offers a retry button that hides the empty view and calls this
				// method again, while other errors show a server error without retry; in both
				// cases the detail layout is hidden.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {

						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadNewsDetail();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);

				detailLayout.setVisibility(View.INVISIBLE);
			}

		});

	}

	private TextView titleView;

	/**
	 * Must run before refreshNewsView. The receiver is registered first, so it is already
	 * registered when onCreate returns early for an invalid news item, and onDestroy can
	 * unregister it.
	 */
	private void initViews() {

		IntentFilter shareIntentFilter = new IntentFilter("com.tormerex.dudu.action.AddInstant");
		registerReceiver(shareReceiver, shareIntentFilter);

		getHeadBar().setRightText("");
		titleView = getHeadBar().getTitleView();

		getHeadBar().setLeft2Visible(true);
		getHeadBar().setLeft2Text("关闭");
		getHeadBar().setLeft2Listener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.finishActivity(NewsDetailByWebModeActivity.class);
			}
		});

		getHeadBar().setRightIcon(R.drawable.icon_headbar_share);
		getHeadBar().setRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty id reports a damaged page, while a null news with an id means the
				// detail request has not finished yet.
				if (TextUtils.isEmpty(newsId) || news == null) {
					ToastUtil.show(TextUtils.isEmpty(newsId) ? "网页已损坏" : "网页正在加载,请稍后重试");
					return;
				}
				Intent intent = new Intent(NewsDetailByWebModeActivity.this,InformationShareActivity.class);
				intent.putExtra("informationId", newsId);
				intent.putExtra("informationContentType", 1);
				intent.putExtra("PageUrl",news.PageUrl);
				intent.putExtra("informationTitle",news.Title);
				intent.putExtra("informationDesc",news.Descrption);

				intent.putExtra("ShareIconImage",news.ShareIconImage);

				LogManager.debug("informationDesc---"+news.Descrption);

				jumpToActivity(intent);
			}
		});

		praiseView = (TextView) findViewById(R.id.tv_praise_and_num);
		collectView = (TextView) findViewById(R.id.tv_collec);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		readCountView = (TextView) findViewById(R.id.tv_read_num);
		webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);

		emptyView = (EmptyView) findViewById(R.id.emptyView);

		detailLayout = (LinearLayout)findViewById(R.id.detailLayout);

		// Returns true for every URL, including empty ones and kddudu links without a query or an
		// ampersand.
		webFragment.setWebClientListener(new WebViewFragment.WebClientListener() {

			@Override
			public boolean shouldOverrideUrlLoading(String url) {

				LogManager.debug("url     "+url);

				// kddudu 链接：解析新闻id和内容类型，打开对应页面
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith("kddudu") && url.contains("?")) {
						String query = url.split("\\?", -1)[1];
						LogManager.debug("params     "+query);
						if (query.contains("&")) {
							String newsIdKeyAndValue = query.split("&", -1)[0];;
							String ContentTypeKeyAndValue = query.split("&", -1)[1];
							LogManager.debug("newsIdKeyAndValue     "+newsIdKeyAndValue);
							LogManager.debug("ContentTypeKeyAndValue     "+ContentTypeKeyAndValue);
							if(!TextUtils.isEmpty(newsIdKeyAndValue) && newsIdKeyAndValue.contains("=") && !TextUtils.isEmpty(ContentTypeKeyAndValue) && ContentTypeKeyAndValue.contains("=")){
								// This local newsId shadows the field, so the article id of this
								// screen stays unchanged.
								String newsId = newsIdKeyAndValue.split("=", -1)[1];
								String ContentType = ContentTypeKeyAndValue.split("=", -1)[1];
								LogManager.debug("newsId-----   "+newsId);
								LogManager.debug("ContentType-----   "+ContentType);
								Intent intent = new Intent();
								intent.putExtra("informationId", newsId+"");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								// Types 1, 3 and 4 reopen this activity through its action, type 2
								// opens the morning screen, and any other type returns without
								// navigating.
								if(TextUtils.equals("1",ContentType) ||TextUtils.equals("4",ContentType)){
									intent.setAction(mContext.getPackageName() + ".action.NewsDetailByWebModeActivity");
								}else if(TextUtils.equals("2",ContentType)){
									intent.setAction(mContext.getPackageName() + ".action.DuduMorningActivity");
								}else if(TextUtils.equals("3",ContentType)){
									intent.setAction(mContext.getPackageName() + ".action.NewsDetailByWebModeActivity");
								}else{
									return true;
								}
								jumpToActivity(intent);
							}
						}
					}else{
						// Links without the kddudu prefix are loaded in the same fragment.
						webFragment.loadUrl(url);
					}
				}

				return true;
			}

			@Override
			public void onReceivedError(int errorCode, String description, String failingUrl) {
				LogManager.debug("onReceivedError");
				// Every error is logged, including the ones hidden below.
				App.getInstance().logException("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl, "NewsWeb");

				// 未知协议触发的错误，不需要显示给用户
				if (!TextUtils.equals("ERR_UNKNOWN_URL_SCHEME", description)) {
					// The retry button reloads news.PageUrl and shows the detail layout again.
					emptyView.showNetError(false, new OnClickListener() {

						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							detailLayout.setVisibility(View.VISIBLE);
							webFragment.loadUrl(news.PageUrl + "");
						}
					});
					emptyView.setVisibility(View.VISIBLE);

					detailLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Wraps the existing agent with the login id: for id 7 the result is ";webkit_dudu_7;"
		// followed by the old agent and a trailing ";".
		String UserAgent =";webkit_dudu_" + App.getInstance().getLoginInfo().Id + ";" + webFragment.getUserAgent() + ";";
		webFragment.setUserAgent(UserAgent);

		favoritedIcon = getResources().getDrawable(R.drawable.icon_have_shoucang);
		unfavoritedIcon = getResources().getDrawable(R.drawable.news_information_shoucang_gray);
		agreedIcon = getResources().getDrawable(R.drawable.news_information_have_zan);
		unagreedIcon = getResources().getDrawable(R.drawable.news_information_zan_gray);
	}

	/**
	 * Needs news to be non-null; handStart and handFinish show and close a dialog around the
	 * request.
	 */
	private void submitFavorOrAgree(){
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("NewId", news.Id+"");
		HttpUtil.request(NewsDetailByWebModeActivity.this, apiPath, params, new HttpResultHandler() {

			@Override
			public void onSuccess(String result) {

				if (TextUtils.equals("mDuduNews/CancelFavorite", apiPath)) {
					news.IsFavorite = false;
					collectView.setCompoundDrawablesWithIntrinsicBounds(unfavoritedIcon, null, null, null);
					collectView.setText("收藏");
					collectView.setTextColor(Color.parseColor("#666666"));
					// isFavor is "1" after a cancel and "2" after an add.
					resultIntent.putExtra("isFavor", "1");
				} else if (TextUtils.equals("mDuduNews/AddFavorite", apiPath)) {
					news.IsFavorite = true;
					collectView.setCompoundDrawablesWithIntrinsicBounds(favoritedIcon, null, null, null);
					collectView.setText("已收藏");
					collectView.setTextColor(Color.parseColor("#ffb359"));
					resultIntent.putExtra("isFavor", "2");
				} else if (TextUtils.equals("mDuduNews/AddDuduPageAgree", apiPath)) {
					
					news.IsAgree = true;
					// Only the shown number gets the extra like; for an AgreeCount of 5 it shows
					// 6, while news.AgreeCount itself keeps 5.
					praiseView.setText("" + NumberUtils.formatWan(news.AgreeCount + 1));
					praiseView.setCompoundDrawablesWithIntrinsicBounds(agreedIcon, null, null, null);
					praiseView.setTextColor(Color.parseColor("#2eb3e8"));
				}
				// Written after every successful request, favorite ones included, so the caller
				// always sees the current like state.
				resultIntent.putExtra("isPraise", news.IsAgree);
			}
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_collec) {
			LogManager.debug("tv_collec");
			// Favoriting toggles: the endpoint depends on the current IsFavorite.
			apiPath = news.IsFavorite ? "mDuduNews/CancelFavorite" : "mDuduNews/AddFavorite";
		} else if (v.getId() == R.id.tv_praise_and_num) {
			// Likes are one-way, so a second tap only shows a toast.
			if (news.IsAgree) {
				ToastUtil.show("已经点过赞了");
				return;
			}
			apiPath = "mDuduNews/AddDuduPageAgree";
		} else {
			return;
		}

		submitFavorOrAgree();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_acticity_information_detail_web);

		// Set before any early return, so the caller gets RESULT_OK with this intent even if the
		// user leaves at once.
		setResult(Activity.RESULT_OK, resultIntent);

		initViews();

		Intent intent = getIntent();
		// The "list" entry renders the passed object directly with no request; any other entry
		// needs an id and fetches the detail.
		if (TextUtils.equals("list", intent.getStringExtra("where"))) {
			news = (DuduNews) intent.getSerializableExtra("information");
			if (news != null) {
				newsId = news.Id;
				refreshNewsView();
				detailLayout.setVisibility(View.VISIBLE);
				resultIntent.putExtra("informationId", news.Id);
			}else{
				ToastUtil.show("该新闻无效");
				destroyCurrentActivity();
				return;
			}
		} else {
			newsId = intent.getStringExtra("informationId");

			// A pushed NewsPush id, when present, replaces the informationId extra.
			NewsPush newsPush = (NewsPush) intent.getSerializableExtra("serializable");
			if (newsPush != null) {
				newsId = newsPush.NewsId;
			}

			if (TextUtils.isEmpty(newsId)) {
				ToastUtil.show("该新闻无效");
				destroyCurrentActivity();
				return;
			}

			loadNewsDetail();
		}
	}





	@Override
	protected void onDestroy() {

		unregisterReceiver(shareReceiver);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the web history; only when there is nothing to go back to does the
		// activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webFragment.canGoBack()) { //表示按返回键
			webFragment.goBack(); //后退  
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		// The fragment's pause and resume are only forwarded on Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webFragment.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webFragment.onResume();
		}
		super.onResume();
	}

}

/*
 * Shows one news article in a WebViewFragment, with a header bar for close and share and a bottom
 * bar for favorite, praise and read count. The article comes either as a serialized DuduNews when
 * the "where" extra is "list", or is fetched by id from "informationId" or a NewsPush through
 * loadNewsDetail; both paths end in bindNewsData. Favorite and praise clicks store an endpoint in
 * actionUrl and call submitAction, whose success callback branches on that same field to update
 * the news object and the bar. resultIntent is set as the activity result in onCreate and later
 * collects isRead, informationId, isFavor and isPraise for the caller. Links in the page that
 * start with "kddudu" are turned into intents for in-app detail screens.
 */
package com.tormerex.cloud.news.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.ActivityStack;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.bean.NewsPush;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.news.R;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.NumberFormatUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.NetErrorView;
import com.loopj.android.http.RequestParams;

//新闻 详情 (图文   )webView加载
public class NewsDetailByWebModeActivity extends BaseActivity implements View.OnClickListener {

	private TextView readCountView;
	private TextView collectView;
	private TextView praiseView;
	/**
	 * Shared between onClick and submitAction's callback; the callback reads it when the reply
	 * arrives, so it has to still name the endpoint of the request in flight.
	 */
	private String actionUrl = "";
	private Drawable collectedDrawable;
	private Drawable uncollectedDrawable;
	private Drawable praisedDrawable;
	private Drawable unpraisedDrawable;
	private String newsId;
	private DuduNews news;
	private LinearLayout bottomLayout;
	private TextView titleView;
	private WebViewFragment webViewFragment;
	/**
	 * Handed to setResult in onCreate while still empty; extras are put on this same object
	 * afterwards.
	 */
	private Intent resultIntent = new Intent();
	private NetErrorView netErrorView;

	/**
	 * Registered in initViews for the AddInstant action and unregistered in onDestroy; on each
	 * broadcast it only logs and shows a success toast.
	 */
	private BroadcastReceiver addInstantReceiver = new BroadcastReceiver() {
		{
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.log("---onReceive---NewsDetailByWebModeActivity---              ");
			ToastUtil.show("分享成功");
		}
	};

	public NewsDetailByWebModeActivity() {
		// 永不执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * 绑定数据
	 */
	private void bindNewsData() {
		getHeadBar().setRightVisible(true);
		resultIntent.putExtra("isRead", true);
		// The header shows the category name when there is one, and falls back to the article
		// title otherwise.
		if (TextUtils.isEmpty(news.NewsClassName)) {
			titleView.setText("" + news.Title);
		} else {
			titleView.setText("" + news.NewsClassName);
		}
		praiseView.setOnClickListener(this);
		collectView.setOnClickListener(this);
		webViewFragment.loadUrl(""+news.PageUrl);
		
		if (news.IsFavorite) {
			collectView.setCompoundDrawablesWithIntrinsicBounds(collectedDrawable, null, null, null);
			collectView.setText("已收藏");
			collectView.setTextColor(Color.parseColor("#ffb359"));
		} else {
			collectView.setCompoundDrawablesWithIntrinsicBounds(uncollectedDrawable, null, null, null);
			collectView.setText("收藏");
			collectView.setTextColor(Color.parseColor("#666666"));
		}
		if (news.IsAgree) {
			praiseView.setCompoundDrawablesWithIntrinsicBounds(praisedDrawable, null, null, null);
			praiseView.setText("" + NumberFormatUtil.format(news.AgreeCount));
			praiseView.setTextColor(Color.parseColor("#2eb3e8"));
		} else {
			praiseView.setCompoundDrawablesWithIntrinsicBounds(unpraisedDrawable, null, null, null);
			praiseView.setText("" + NumberFormatUtil.format(news.AgreeCount));
			praiseView.setTextColor(Color.parseColor("#666666"));
		}
		// Counts the current view, e.g. a ReadCount of 99 is shown as format(100).
		readCountView.setText("阅读量" + NumberFormatUtil.format(news.ReadCount + 1));
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载新闻详情
	 */
	private void loadNewsDetail() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("NewId", newsId);
		HttpHelper.request(this, "mDuduNews/GetDuduInfoByNewId", params, new JsonCallback<DuduNews>(DuduNews.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart() {}
			@Override
			protected void handFinish() {}

			@Override
			public void onSuccess(DuduNews result) {
				netErrorView.setVisibility(View.GONE);
				LogUtil.log("result        "+(result == null ? null : result.Title));
				news = result;
				if (news != null) {
					bindNewsData();
				} else {
					destroyCurrentActivity();
				}
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType type, String error) {
				super.onError(type, error);
				netErrorView.setVisibility(View.VISIBLE);
				getHeadBar().setRightVisible(false);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_acticity_information_detail_web);
		// Set before any data loads, so the caller receives RESULT_OK even when the user leaves
		// before the article appears.
		setResult(RESULT_OK, resultIntent);
		initViews();
		Intent intent = getIntent();
		if(TextUtils.equals("list", intent.getStringExtra("where"))){
			// 获取新闻详情
			news = (DuduNews)intent.getSerializableExtra("information");
			if(news != null){
				newsId = news.Id;
				bindNewsData();
				// informationId is added to the result only on the list path.
				resultIntent.putExtra("informationId", news.Id);
			}else{
				ToastUtil.show("该新闻无效");
				destroyCurrentActivity();
			}
		}else{
			// 获取新闻ID
			newsId = intent.getStringExtra("informationId");
			// An id from a push payload takes precedence over the plain "informationId" extra.
			NewsPush push = (NewsPush) intent.getSerializableExtra("serializable");
			if(push != null)
				newsId =push.NewsId;
			// 判断新闻ID
			if (!TextUtils.isEmpty(newsId)) {
				loadNewsDetail();
			} else {
				ToastUtil.show("该新闻无效");
				destroyCurrentActivity();
			}
		}
	}

	private void initViews() {
		// Registered before anything else, matching the unregister in onDestroy.
		registerReceiver(addInstantReceiver, new IntentFilter("com.tormerex.dudu.action.AddInstant"));
		getHeadBar().setRightText("");
		titleView = getHeadBar().getTitleView();
		getHeadBar().setLeft2Visible(true);
		getHeadBar().setLeft2Text("关闭");
		getHeadBar().setLeft2Listener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Unlike back, this skips the web history and passes this class to
				// ActivityStack.finishActivity.
				ActivityStack.finishActivity(NewsDetailByWebModeActivity.class);
			}
		});
		getHeadBar().setRightIcon(R.drawable.icon_headbar_share);
		getHeadBar().setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Needs both an id and a loaded article. Content type 1 is always sent, so the
				// share panel takes its news path (request 177, action type 1).
				if(TextUtils.isEmpty(newsId)){
					ToastUtil.show("网页已损坏");
					return;
				}
				if (news != null) {
					Intent intent = new Intent(NewsDetailByWebModeActivity.this, InformationShareActivity.class);
					intent.putExtra("informationId", newsId);
					intent.putExtra("informationContentType",1);
					intent.putExtra("PageUrl", news.PageUrl);
					intent.putExtra("informationTitle",news.Title);
					intent.putExtra("informationDesc", news.Descrption);
					intent.putExtra("ShareIconImage", news.ShareIconImage);
					LogUtil.log("informationDesc---"+news.Descrption);
					jumpToActivity(intent);
				} else {
					ToastUtil.show("网页正在加载,请稍后重试");
				}
			}
		});

		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		praiseView = (TextView) findViewById(R.id.tv_praise_and_num);
		collectView = (TextView) findViewById(R.id.tv_collec);
		readCountView = (TextView) findViewById(R.id.tv_read_num);
		webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);
		netErrorView = (NetErrorView) findViewById(R.id.netErrorView);
		netErrorView.setReloadListener(new NetErrorView.NetErrorReloadListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onReload() {
				loadNewsDetail();
			}
		});
		webViewFragment.setWebViewCallback(new WebViewFragment.WebViewCallback() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(String url) {
				LogUtil.log("url     "+url);
				if(!TextUtils.isEmpty(url)){
					if(url.startsWith("kddudu") && url.contains("?")){
						String params = url.split("\\?", -1)[1];
						LogUtil.log("params     "+params);
						if(params.contains("&")){
							String newsIdKeyAndValue = params.split("&", -1)[0];
							String ContentTypeKeyAndValue = params.split("&", -1)[1];
							LogUtil.log("newsIdKeyAndValue     "+newsIdKeyAndValue);
							LogUtil.log("ContentTypeKeyAndValue     "+ContentTypeKeyAndValue);
							if(!TextUtils.isEmpty(newsIdKeyAndValue) && newsIdKeyAndValue.contains("=") && !TextUtils.isEmpty(ContentTypeKeyAndValue) && ContentTypeKeyAndValue.contains("=")){
								String linkNewsId = newsIdKeyAndValue.split("=", -1)[1];
								String ContentType = ContentTypeKeyAndValue.split("=", -1)[1];
								LogUtil.log("newsId-----   "+linkNewsId);
								LogUtil.log("ContentType-----   "+ContentType);
								Intent intent = new Intent();
								intent.putExtra("informationId", ""+linkNewsId);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								if(TextUtils.equals("1", ContentType)){//图文 链接
									intent.setAction(mContext.getPackageName() + ".action.NewsDetailByWebModeActivity");//日知录(图文)
									jumpToActivity(intent);
								}else if(TextUtils.equals("2", ContentType)){//rs晨报链接
									intent.setAction(mContext.getPackageName() + ".action.DuduMorningActivity");
									jumpToActivity(intent);
								}else if(TextUtils.equals("3", ContentType)){
									intent.setAction(mContext.getPackageName() + ".action.NewsDetailByWebModeActivity");
									jumpToActivity(intent);
								}
							}
						}
						return true;
					}else{
						webViewFragment.loadUrl(url);
						return true;
					}
				}
				return true;
			}
			@Override
			public void onReceivedError(int errorCode, String description,String failingUrl) {
				LogUtil.log("onReceivedError");
				AppContext.getInstance().saveLog("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl,"NewsWeb");
				// This error is ignored so that custom-scheme links do not bring up the error
				// view.
				if (TextUtils.equals("ERR_UNKNOWN_URL_SCHEME",description)) {
					return;
				}
				netErrorView.setVisibility(View.VISIBLE);
				getHeadBar().setRightVisible(false);
			}
		});
		webViewFragment.setPageListener(new WebViewFragment.WebViewPageListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onPageLoaded(String url) {}
			@Override
			public void onProgress(int current, int total) {}
		});
		// The current user's id is placed in front of the existing agent, e.g.
		// ";webkit_dudu_7;<agent>;".
		webViewFragment.setUserAgent(";webkit_dudu_" + AppContext.getInstance().getUser().Id + ";" + webViewFragment.getUserAgent() +";");//加上 header 
		
		collectedDrawable = getResources().getDrawable(R.drawable.icon_have_shoucang);
		uncollectedDrawable = getResources().getDrawable(R.drawable.news_information_shoucang_gray);
		praisedDrawable = getResources().getDrawable(R.drawable.news_information_have_zan);
		unpraisedDrawable = getResources().getDrawable(R.drawable.news_information_zan_gray);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(addInstantReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page's history first, and leaves the screen only when there is
		// none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webViewFragment.canGoBack()) { 
			webViewFragment.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wraps the request in the progress dialog. On success, cancel stores isFavor "1" and add
	 * stores "2"; praise shows AgreeCount + 1 while the stored count stays as it was; isPraise is
	 * refreshed after every success.
	 */
	private void submitAction() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("NewId", "" + news.Id);

		HttpHelper.request(this, actionUrl, params, new RequestCallback2() {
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
				if (TextUtils.equals("mDuduNews/CancelFavorite", actionUrl)) {
					news.IsFavorite = false;
					collectView.setCompoundDrawablesWithIntrinsicBounds(uncollectedDrawable, null, null, null);
					collectView.setText("收藏");
					collectView.setTextColor(Color.parseColor("#666666"));
					resultIntent.putExtra("isFavor", "1");
				} else if (TextUtils.equals("mDuduNews/AddFavorite", actionUrl)){
					news.IsFavorite = true;
					collectView.setCompoundDrawablesWithIntrinsicBounds(collectedDrawable, null, null, null);
					collectView.setText("已收藏");
					collectView.setTextColor(Color.parseColor("#ffb359"));
					resultIntent.putExtra("isFavor", "2");
				}else if (TextUtils.equals("mDuduNews/AddDuduPageAgree", actionUrl)){
					news.IsAgree = true;
					praiseView.setText(""+NumberFormatUtil.format(news.AgreeCount + 1) );
					praiseView.setCompoundDrawablesWithIntrinsicBounds(praisedDrawable, null, null, null);
					praiseView.setTextColor(Color.parseColor("#2eb3e8"));
				}
				resultIntent.putExtra("isPraise", news.IsAgree);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_collec) {
			LogUtil.log("tv_collec");
			if (news.IsFavorite) {
				actionUrl = "mDuduNews/CancelFavorite";
			} else {
				actionUrl = "mDuduNews/AddFavorite";
			}
			submitAction();
		} else if (v.getId() == R.id.tv_praise_and_num) {
			// Praise is one-way here; a second tap only shows a toast and sends no request.
			if (news.IsAgree) {
				ToastUtil.show("已经点过赞了");
			}else {
				actionUrl = "mDuduNews/AddDuduPageAgree";
				submitAction();
			}
		}
	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded to the fragment only on API level 11 and above.
		if (Build.VERSION.SDK_INT >= 11) {
			webViewFragment.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (Build.VERSION.SDK_INT >= 11) {
			webViewFragment.onResume();
		}
		super.onResume();
	}
}

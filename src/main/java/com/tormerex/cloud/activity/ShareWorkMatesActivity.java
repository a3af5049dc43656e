/*
 * Shows the invite-colleagues page: it fetches the tenant share URL for the session, loads it in
 * an embedded web fragment, and once a URL arrives turns on a head-bar button that shares it
 * through the chosen share type. The fragment is set up before the request so the success callback
 * can load into it, and back presses walk the fragment's history before leaving the screen.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.WeChatShare;
import com.tormerex.core.app.DialogBuilderFactory;

/**
 * 邀请同事加入
 */
public class ShareWorkMatesActivity extends BaseActivity {
	private WebViewFragment webFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_workmates);
		
		getHeadBar().setTitleText("邀请同事加入");
		getHeadBar().setRightText("分享");
		
		// initWebView must precede loadShareUrl, since the request's callback loads into
		// webFragment.
		initWebView();
		loadShareUrl();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first and falls through to normal handling when there is
		// none.
		if (KeyEvent.KEYCODE_BACK == keyCode && webFragment.canGoBack()) {
			webFragment.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 获取分享URL */
	private void loadShareUrl() {
		HttpUtil.request(ShareWorkMatesActivity.this, "UserReg/GetTenantShareUrl", new RequestParams(App.sessionParams), new HttpResultHandler() {
			@Override
			public void onSuccess(final String url) {
				// The server returns this exact text instead of a URL when the store has no
				// invitation code; then only an acknowledgement dialog appears and the share
				// button is never enabled.
				if (TextUtils.equals("您的门店没有邀请码", url)) {
					DialogBuilderFactory.createBuilder(ShareWorkMatesActivity.this).setMessage("您的门店没有邀请码哟").setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}else{
					getHeadBar().setRightVisible(true);
					getHeadBar().setRightListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WeChatShare.showShareTypeDialog(ShareWorkMatesActivity.this, new WeChatShare.ShareTypeListener() {
								@Override
								public void onShareTypeChoose(ShareType type) {
									// The share captures the fetched url, so it always points at
									// the page loaded below.
									WeChatShare.getInstance(ShareWorkMatesActivity.this).shareWithUrl(type, "同事们,快点加入噜噜吧!"
											, "第一步:下载噜噜;\n第二步:输入邀请码,完成注册."
											, null, url);
								}
							});
						}
					});
					webFragment.loadUrl(url);
				}
			}
		});
	}
	
	/** 初始化webview */
	private void initWebView() {
		webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);
		
		webFragment.setWebClientListener(new WebViewFragment.WebClientListener() {
			@Override
			public boolean shouldOverrideUrlLoading(String url) {
				// Every link opens inside the fragment; returning true stops the default handling.
				webFragment.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(int errorCode, String description, String failingUrl) {
			}
		});
		// The login user's Id is embedded in the user agent, wrapped around the fragment's
		// existing agent string.
		webFragment.setUserAgent(";webkit_dudu_" + App.getInstance().getLoginInfo().Id + ";" + webFragment.getUserAgent() + ";");
	}
}

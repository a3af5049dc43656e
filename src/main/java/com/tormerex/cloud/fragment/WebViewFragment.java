package com.tormerex.cloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WebViewFragment extends BaseFragment {

	private ProgressBar progressBar;
	private WebView webView;
	private WebSettings webSettings;
	private String url;
	/**
	 * Callback from the latest image chooser request; it receives Uris on success or null on
	 * cancel or failure.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * True when the chooser mode is 1, the open-multiple mode of FileChooserParams, which selects
	 * the multi-image picker.
	 */
	private boolean allowMultiple;
	/**
	 * Latest page load progress (0 to 100) shared by both Runnables; the bar value animates toward
	 * it.
	 */
	private int progress;
	private OnWebViewReadyListener readyListener;
	private WebClientListener clientListener;
	private ProgressListener progressListener;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not applied.
		View view = inflater.inflate(R.layout.fragment_webview_layout, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		webView = (WebView) view.findViewById(R.id.webView);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// General file access is allowed, but pages loaded from file URLs get no access to other
		// file URLs or to other origins (next lines).
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);// 设置音视频是否允许自动播放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    webSettings.setMixedContentMode(2);
		}
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);// 支持插件
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		// Pages are always loaded from the network rather than the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
		// Fires only if a listener was set before the view existed; setOnWebViewReadyListener
		// covers the opposite order.
		if (readyListener != null) {
			readyListener.onWebViewReady(webView);
		}
		return view;
	}
	
	public void setOnWebViewReadyListener(OnWebViewReadyListener listener) {
		this.readyListener = listener;
		// Whichever order the listener and the view are set up in, the listener receives the
		// WebView once both exist.
		if (listener != null && webView != null) {
			listener.onWebViewReady(webView);
		}
	}

	public void loadUrl(String url) {
		this.url = url;
		LogManager.debug("loadUrl " + url);
		// The URL is stored even when empty, but only a non-empty one is loaded.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	public void goBack() {
		webView.goBack();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void setUserAgent(String userAgent) {
		webView.getSettings().setUserAgentString(userAgent);
	}

	public String getUserAgent() {
		return webView.getSettings().getUserAgentString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null on cancel or an unknown request code, and null is still delivered so the
		// page's chooser request completes.
		Uri[] values = null;
		if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
	        // Camera (100) and single crop (102) both return one file in the "path" extra.
	        case 100:
			case 102:
				String path = data.getStringExtra("path");
				values = new Uri[1];
				values[0] = Uri.fromFile(new File(path));
				break;
			case 101:
				// The multi-picker (101) returns its files in the "paths" extra, and each becomes
				// one Uri in the same order.
				List<String> images = data.getStringArrayListExtra("paths");
				values = new Uri[images.size()];
				for (int i = 0; i < images.size(); i++) {
				    values[i] = Uri.fromFile(new File(images.get(i)));
                }
	            break;
	        }
		}
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(values);
		}
	}

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
		// Replaces any earlier chrome client; without this call there is no progress animation,
		// title forwarding or custom chooser.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView,
                    final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
				LogManager.debug("onShowFileChooser " + fileChooserParams.getTitle() + " " + fileChooserParams.getMode() + " "
						+ fileChooserParams.getFilenameHint() + " " + Arrays.asList(fileChooserParams.getAcceptTypes()));
				String[] types = fileChooserParams.getAcceptTypes();
				if (types != null && types[0].equals("image/*")) {
					WebViewFragment.this.filePathCallback = filePathCallback;
					allowMultiple = 1 == fileChooserParams.getMode();
					DialogBuilderFactory.createBuilder(getActivity()).setItems(new String[] { "拍照", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										// Camera capture returns on request 100 with a single
										// path.
										MediaProvideActivity.startEditImage(WebViewFragment.this, 100,
												false, false, true, false, BitmapUtils.defaultFormat);
										break;
									case 1:
										if (allowMultiple) {
											// Multiple selection is capped at 9 images and returns
											// on request 101.
											MediaProvideActivity.startMultiImageFromFragmentPlain(
													WebViewFragment.this, 101, true, 9, null,
													baseActivity != null ? baseActivity.getCustomTheme() : null);
										} else {
											// Single selection goes through the crop screen and
											// returns on request 102.
											MediaProvideActivity.startImageCropFromFragment(WebViewFragment.this, 102, false,
													true, baseActivity != null ? baseActivity.getCustomTheme() : null);
										}
										break;
									}
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog still answers the callback, with null.
									WebViewFragment.this.filePathCallback.onReceiveValue(null);
								}
							} ).show();
					// Returning true tells the WebView this code will answer filePathCallback.
					return true;
				}
				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Repeated values are ignored; a new value cancels any pending animation step and
				// runs one at once.
				if (progress != newProgress) {
					progress = newProgress;
					removeCallbacks(progressUpdater);
					progressUpdater.run();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				progressListener.onReceivedTitle(title);
			}

		});
	}

	// 每50ms前进5，逐步把进度条推进到当前进度
	Runnable progressUpdater = new Runnable() {
		// shown is the value on the bar; lastTarget is the progress seen on the previous run.
		int shown, lastTarget;

		@Override
		public void run() {
			if (shown != progress || lastTarget != progress) {
				// A target lower than the last one means a new load began, so the bar restarts
				// from 0.
				if (lastTarget > progress) {
					shown = 0;
				}
				if (shown < progress) {
					// Steps by 5 every 50 ms until within 5 of the target. Example: target 30 from
					// 0 gives 5, 10, 15, 20, 25, then 25 + 5 is not below 30, so the bar snaps to
					// 30.
					if (shown + 5 < progress) {
						shown += 5;
						post(progressUpdater, 50);
					} else {
						shown = progress;
					}
				} else if (shown == 100) {
					shown = progress;
				}
				lastTarget = progress;
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(shown);
				// Cancels any earlier pending hide, so only the latest one can run; reaching 100
				// schedules a hide 500 ms later.
				removeCallbacks(hideProgressRunnable);
				if (shown == 100) {
					post(hideProgressRunnable, 500);
				}
				progressListener.onProgressChanged(progress, shown);
			}
		}
	};

	Runnable hideProgressRunnable = new Runnable() {

		@Override
		public void run() {
			// Rechecks progress so a load that started during the 500 ms delay keeps the bar
			// visible.
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onDestroy() {
		// The WebView is destroyed before the fragment's own teardown.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		webView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		webView.onPause();
		super.onPause();
	}
	
	public void setWebClientListener(WebClientListener listener) {
		this.clientListener = listener;
		// Replaces any earlier WebView client; the listener must be non-null because each callback
		// calls it directly.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			    super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The listener's return value decides whether the WebView skips loading the URL
				// itself.
				return clientListener.shouldOverrideUrlLoading(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The progress bar is hidden before the error is forwarded, since the animation
				// may stop short of 100.
				progressBar.setVisibility(View.GONE);
				clientListener.onReceivedError(errorCode, description, failingUrl);
			}
		});
	}
	
	public void setWebVisibility(int visibility) {
		webView.setVisibility(visibility);
	}
	
	public void setWebAlpha(float alpha) {
		webView.setAlpha(alpha);
	}
	
	public static interface ProgressListener {

		/**
		 * target is the page's real progress; shown is the animated value on the bar.
		 */
		void onProgressChanged(int target, int shown);

		public void onReceivedTitle(String title);

	}
	
	public static interface WebClientListener {
		
		void onReceivedError(int errorCode, String description, String failingUrl);
		
		boolean shouldOverrideUrlLoading(String url);
		
	}
	
	public static interface OnWebViewReadyListener {
		
		void onWebViewReady(WebView webView);
		
	}

}

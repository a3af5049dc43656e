/*
 * Shows a rich-media item passed in the intent inside an embedded web view fragment and lets the
 * user share it. onCreate reads the serialized item and sets the head bar's title and share
 * button. It then calls initView, which wires the fragment's progress and navigation listeners and
 * prefixes the user agent, and only after that loads the item's URL. The back key walks the web
 * history before leaving the screen. share opens a share-type dialog and builds the title,
 * description, image and link from the URL's query parameters, falling back to the item's own
 * fields.
 */
package com.tormerex.cloud.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.im.attachment.RichMediaItem;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WeChatShare;

import java.net.URLDecoder;

public class RichMediaDetailActivity extends BaseActivity {
	private RichMediaItem richMediaItem;
	private WebViewFragment webViewFragment;
	
	private void initView(){
		// The fragment comes from the layout, so this lookup only works after setContentView,
		// which onCreate runs first.
		webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);
		webViewFragment.setProgressListener(new WebViewFragment.ProgressListener() {
			
			@Override
			public void onReceivedTitle(String title) {}
			
			@Override
			public void onProgressChanged(int progress, int maxProgress) {
				// Only a progress of exactly 100 calls closeMyDialog; lower values and maxProgress
				// are ignored.
				if(progress == 100){
					closeMyDialog();
				}
			}
		});
		
		webViewFragment.setWebClientListener(new WebViewFragment.WebClientListener() {
			
			@Override
			public void onReceivedError(int errorCode, String description, String failingUrl) {}
			
			// Both overloads behave the same way: a URL with the snssdk143: prefix is consumed
			// without loading, and any other URL is loaded into the same view, so both branches
			// return true.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogManager.warn("url=="+url);
				if(url.startsWith("snssdk143:")){return true;}
				else{view.loadUrl(url);}
				return true;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(String url) {
				LogManager.warn("url=="+url);
				if(url.startsWith("snssdk143:")){return true;}
				else{webViewFragment.loadUrl(url);}
				return true;
			}
		});
		
		//在原有UserAgent前加上当前用户标识
		webViewFragment.setUserAgent(";webkit_dudu_"+App.getInstance().getLoginInfo().Id+";"+webViewFragment.getUserAgent()+";");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_richmedia_detail_layout);
		Intent intent = getIntent();
		if(intent!=null){
			// The item arrives as a Serializable extra under "richMediaItem", which is how
			// RichMediaMessageActivity's click listener sends it.
			richMediaItem = (RichMediaItem) intent.getSerializableExtra("richMediaItem");
			getHeadBar().setTitleText(richMediaItem.Title);
			// The share button is shown only when HideShare is 0; any other value hides it.
			getHeadBar().setRightVisible(richMediaItem.HideShare == 0);
			getHeadBar().setRightText("分享");
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
			// initView runs before loadUrl so the listeners and the user agent are already in
			// place for the first page.
			initView();
			LogManager.warn("Url="+richMediaItem.Url);
			webViewFragment.loadUrl(richMediaItem.Url);
		}else{
			// Without an intent the activity closes itself and loads nothing.
			destroyCurrentActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the web view has history, back moves one page back; only on the first page does
		// the key fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webViewFragment.canGoBack()) {
			webViewFragment.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	private void share(){
		WeChatShare.showShareDialog(mContext, new WeChatShare.ShareTypeListener() {
			
			@Override
			public void onShareTypeChoose(ShareType shareType) {
				
				String shareDesc = null;
				String shareTitle = null;
				String shareImage = null;
				// The link defaults to the full URL and is stripped of its query only when parsing
				// succeeds. For example, "a?title=Hi%20there&img=p.png" gives link "a", title "Hi
				// there", and the upload base plus "p.png" as the image.
				String shareUrl = richMediaItem.Url;
				//从链接参数中读取分享的标题、描述和图片
				if(richMediaItem.Url.contains("?")){
					String[] split = richMediaItem.Url.split("\\?");
					// Only a URL with a single "?" is parsed; with more, the split yields over two
					// parts and nothing is read.
					if(split.length == 2){
						shareUrl = split[0];
						String str = split[1];
						if(str.length() > 0){
							try {
								String[] datas = str.split("&");
								if(datas.length > 0){
									for(int i=0;i<datas.length;i++){
										String[] split2 = datas[i].split("=");
										// Values are decoded as UTF-8, and pairs without "=" or
										// with an empty value are skipped.
										if(split2.length > 1){
											split2[1] = URLDecoder.decode(split2[1], "utf-8");
										}
										if(split2.length > 1 && split2[1].length() > 0){
											switch(split2[0]){
												case "title":
													shareTitle = split2[1];
													break;
												case "desc":
													shareDesc = split2[1];
													break;
												case "img":
													// Values that already start with "http" are kept as
													// is; any other value is appended to the fixed
													// upload base.
													shareImage = split2[1].startsWith("http") ? split2[1] : "https://www.files-host.example/upload/" + split2[1];
													break;
												case "Id":
													// A non-empty Id parameter restores the full URL,
													// query included, as the shared link.
													shareUrl = richMediaItem.Url;
													break;
												default:break;
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				LogManager.debug(richMediaItem.Url + "-------shareUrl = " + shareUrl + " shareTitle = " + shareTitle + "  shareDesc = "+shareDesc+"  shareImage = "+shareImage);
				// An empty title or description falls back to the item's Title or Introduction,
				// while the image may stay null.
				WeChatShare.getInstance(mContext).shareWithUrl(shareType, 
						TextUtils.isEmpty(shareTitle) ? richMediaItem.Title : shareTitle, 
								TextUtils.isEmpty(shareDesc) ? richMediaItem.Introduction : shareDesc, shareImage, shareUrl);
			}
		});
	}
}

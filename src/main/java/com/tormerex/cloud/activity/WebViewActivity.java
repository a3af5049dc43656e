/*
 * Hosts a web page in a WebViewFragment under a head bar that carries a title and a share button.
 * onCreate reads the url, title and right extras, sets up the views and listeners in initViews,
 * and then loads the url. initViews must run before the load because it looks up webFragment.
 * Links tapped in the page go through shouldOverrideUrlLoading, which turns custom-prefix links
 * into in-app screen intents and loads http or https links in the same fragment. Sharing reads
 * optional title, desc and img query parameters from the starting url, and a load error swaps the
 * page for a retry view.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WeChatShare;
import com.tormerex.cloud.view.EmptyView;

import java.net.URLDecoder;

public class WebViewActivity extends BaseActivity {

    private WebViewFragment webFragment;
    private String url;
    private String title;
    private EmptyView emptyView;
    /**
     * Taken from the right extra. It decides whether the share button appears after a load and
     * whether the user-agent marker is set.
     */
    private boolean showShareButton = true;

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
        // Stays hidden until a load reaches 100 percent, and is hidden again on a load error.
        getHeadBar().setRightVisible(false);
        getHeadBar().setRightText("分享");
        getHeadBar().setTitleText(title);

        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);

        webFragment.setWebClientListener(new WebViewFragment.WebClientListener() {

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                // The retry handler reloads the activity's starting url, not failingUrl.
                hideFragment(webFragment);
                getHeadBar().setRightVisible(false);
                emptyView.showNetError(false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        emptyView.setVisibility(View.GONE);
                        showFragment(webFragment);
                        webFragment.loadUrl(url);
                    }
                });

                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url){
                if(!TextUtils.isEmpty(url)){
                    if(url!=null && url.startsWith("kddudu") && url.contains("?")){
                        LogManager.debug("url-1---"+url);
                        // A limit of -1 keeps trailing empty pieces, and the URL is known to
                        // contain '?', so index 1 always exists.
                        String[] strings1 = url.split("\\?", -1);
                        String  params = strings1[1];
                        LogManager.debug("params     "+params);
                        if(params.contains("&")){

                            String[] params1 = params.split("&", -1);
                            String newsIdKeyAndValue = params1[0];
                            String contentTypeKeyAndValue = params1[1];

                            LogManager.debug("newsIdKeyAndValue     "+newsIdKeyAndValue);
                            LogManager.debug("ContentTypeKeyAndValue     "+contentTypeKeyAndValue);

                            if(!TextUtils.isEmpty(newsIdKeyAndValue) && newsIdKeyAndValue.contains("=") && !TextUtils.isEmpty(contentTypeKeyAndValue) && contentTypeKeyAndValue.contains("=")){
                                String[] key1 = newsIdKeyAndValue.split("=", -1);
                                String[] key2 = contentTypeKeyAndValue.split("=", -1);

                                // Only the text after the first '=' is taken, so a value that
                                // holds another '=' is cut at that point.
                                String newsId = key1[1];
                                String contentType = key2[1];

                                LogManager.debug("newsId-----   "+newsId);
                                LogManager.debug("ContentType-----   "+contentType);

                                Intent intent = new Intent();
                                intent.putExtra("informationId", "" + newsId);
                                intent.addCategory(intent.CATEGORY_DEFAULT);

                                // the content type selects the target screen
                                if(TextUtils.equals("1",contentType)){
                                    intent.setAction(mContext.getPackageName() + ".action.NewsDetailByWebModeActivity");
                                    jumpToActivity(intent);

                                }else if(TextUtils.equals("2",contentType)){
                                    intent.setAction(mContext.getPackageName() + ".action.DuduMorningActivity");
                                    jumpToActivity(intent);

                                }else if(TextUtils.equals("3",contentType)){
                                    intent.setAction(mContext.getPackageName() + ".action.NewsDetailByWebModeActivity");
                                    jumpToActivity(intent);
                                }

                            }
                        }
                    }

                    else if (url.startsWith("http:") || url.startsWith("https:")) {
                        webFragment.loadUrl(url);
                        LogManager.debug("url-2---"+url);
                        return true;
                    }
                    LogManager.debug("url-3---"+url);
                }
                return true;
            }

        });
        webFragment.setProgressListener(new WebViewFragment.ProgressListener() {

            @Override
            public void onProgressChanged(int view, int progress) {
                // The share button appears only at full progress, and only if the right extra
                // allowed it.
                if (progress == 100) {
                    getHeadBar().setRightVisible(showShareButton);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
                // The page's own title is used only when the intent supplied none.
                if (TextUtils.isEmpty(WebViewActivity.this.title)) {
                    getHeadBar().setTitleText(title + "");
                }
            }
        });

        if (showShareButton) {
            // Appends a marker with the logged-in user's Id to the user agent, only when sharing
            // is enabled.
            webFragment.setUserAgent(";webkit_dudu_" + App.getInstance().getLoginInfo().Id + ";");
        }

    }

    private void share() {
        WeChatShare.chooseShareType(mContext, new WeChatShare.ShareTypeListener() {

            @Override
            public void onShareTypeChoose(ShareType type) {
                // The share link defaults to the full starting url; the query parsing below may
                // narrow it.
                String shareUrl = url;
                String shareTitle = null;
                String shareDesc = null;
                String shareImage = null;

                if (url.contains("?")) {
                    //eg: https://www.app.example?title=分享title&desc=分享描述&img=分享图片
                    String[] params = url.split("\\?");
                    // A url with more than one '?' splits into more than two pieces and is shared
                    // unchanged, with no title, description or image.
                    if (params.length == 2) {
                        shareUrl = params[0];
                        if (params[1].length() > 0) {
                            try {
                                // The whole query is decoded before it is split on '&', so an
                                // encoded '&' inside a value also splits it; for example,
                                // title=A%26B yields the title A only.
                                String[] items = URLDecoder.decode(params[1], "utf-8").split("&");
                                if (items.length > 0) {
                                    for (int i = 0; i < items.length; i++) {
                                        String[] item = items[i].split("=");
                                        // Pairs with an empty or missing value are skipped, and
                                        // unknown keys are ignored.
                                        if (item.length > 1 && item[1].length() > 0) {
                                            switch (item[0]) {
                                                case "title":
                                                    shareTitle = item[1];
                                                    break;
                                                case "desc":
                                                    shareDesc = item[1];
                                                    break;
                                                case "img":
                                                    // The img value is a path appended to a fixed upload
                                                    // base.
                                                    shareImage = "https://www.app.example/upload/" + item[1];
                                                    break;
                                                case "Id":
                                                    // An Id key restores the full url, query included,
                                                    // as the shared link.
                                                    shareUrl = WebViewActivity.this.url;
                                                    break;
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
                LogManager.debug(url + "-------shareUrl = " + shareUrl + " shareTitle = " + shareTitle + "  shareDesc = " + shareDesc + "  shareImage = " + shareImage);
                // Falls back to the intent's title when the query gave none.
                WeChatShare.getInstance(mContext).shareWithUrl(type,
                        TextUtils.isEmpty(shareTitle) ? title : shareTitle,
                        shareDesc,
                        shareImage,
                        shareUrl);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_layout);
        Intent intent = getIntent();
        if (intent != null) {
            this.url = intent.getStringExtra("url");
            this.title = intent.getStringExtra("title");
            showShareButton = intent.getBooleanExtra("right", true);
            // A missing or empty url falls back to a fixed default address.
            if(TextUtils.isEmpty(url)){
                url = "https://www.app.example";
            }
        }

        initViews();
        LogManager.debug("url-0---"+url);
        webFragment.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page's history; the activity handles it only when there is no page
        // to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.canGoBack()) {
            webFragment.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}

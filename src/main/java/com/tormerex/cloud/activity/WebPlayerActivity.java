/*
 * Plays the video at the intent's url extra inside a WebView by loading a small inline HTML page
 * that holds one HTML5 video element, on a black background and with no head bar.
 */
package com.tormerex.cloud.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormerex.cloud.R;

/**
 * 类描述：webView打开视频
 */

public class WebPlayerActivity extends BaseActivity {
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_layout);
        getContentView().setBackgroundColor(Color.BLACK);

        // The URL is HTML-escaped so that characters such as quotes cannot end the src attribute
        // early.
        String videoUrl = TextUtils.htmlEncode(String.valueOf(getIntent().getStringExtra("url")));
        String html ="<!DOCTYPE HTML>\n<html>\n<body>\n<video width=\"100%\" height=\"100%\" controls=\"autoplay\">\n<source src=\""+ videoUrl +"\" type=\"video/mp4\">Your browser does not support the video tag.\n</video>\n</body>\n</html>";

        webView = (WebView) findViewById(R.id.webView);
        webView.loadData(html, "text/html", "UTF-8");
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

}

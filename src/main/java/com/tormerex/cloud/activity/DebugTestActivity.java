/*
 * Debug screen whose one button opens WebViewActivity on a fixed external article link, passing
 * that same link as both the "url" and the "title" extra.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;

public class DebugTestActivity extends BaseActivity {

	String openIdConfigUrl = "http://192.168.8.46:5000/.well-known/openid-configuration";
	String weatherUrl = "http://192.168.8.46:5001/WeatherForecast/get";
	String extraUrl = "";
	String extraTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.debug_test_activity);
		getHeadBar().setTitleText("调试专用");

		// The button is looked up by id in debug_test_activity, so that layout must contain
		// btn_ok.
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The web view reads its address from "url" and its header text from "title"; here
				// both carry the same long link.
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", "https://www.toutiao.com/a6763544585789522435/?tt_from=weixin&utm_campaign=client_share&wxshare_count=1&timestamp=1577408796&app=news_article&utm_source=weixin&utm_medium=toutiao_android&req_id=2019122709063601012904803518AFFA2B&group_id=6763544585789522435");
				intent.putExtra("title", "https://www.toutiao.com/a6763544585789522435/?tt_from=weixin&utm_campaign=client_share&wxshare_count=1&timestamp=1577408796&app=news_article&utm_source=weixin&utm_medium=toutiao_android&req_id=2019122709063601012904803518AFFA2B&group_id=6763544585789522435");
				jumpToActivity(intent);
			}
		});

	}

}

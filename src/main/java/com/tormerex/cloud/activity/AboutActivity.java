/*
 * Shows the about screen: it sets the title and a fixed version label, then makes three rows
 * clickable. Each row opens WebViewActivity with its own page address and title. This activity is
 * its own click listener.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.R;

/**
 * 关于我们界面
 */
public class AboutActivity extends BaseActivity implements OnClickListener{
	private TextView versionView;
	private View appLayout, serviceLayout, secrecyLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		
		getHeadBar().setTitleText("关于我们");
		versionView = (TextView) findViewById(R.id.versionView);
		versionView.setText("for Android V3.5.9.2");
		
		appLayout = findViewById(R.id.appLayout);
		serviceLayout = findViewById(R.id.serviceLayout);
		secrecyLayout = findViewById(R.id.secrecyLayout);
		
		appLayout.setOnClickListener(AboutActivity.this);
		serviceLayout.setOnClickListener(AboutActivity.this);
		secrecyLayout.setOnClickListener(AboutActivity.this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The clicked view is compared by reference with the three stored rows, so a click from
		// any other view opens nothing. Each branch sets the same three extras, "right" is always
		// false, and only the url and title differ.
		if(v==appLayout){
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", "https://www.company.example/mobilehtml/introduce.html");
			intent.putExtra("title", "软件介绍");
			intent.putExtra("right", false);
			jumpToActivity(intent);
		}else if(v==serviceLayout){
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", "https://www.company.example/mobilehtml/service_provision.html");
			intent.putExtra("title", "服务条款");
			intent.putExtra("right", false);
			jumpToActivity(intent);
		}else if(v==secrecyLayout){
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", "https://www.company.example/mobilehtml/confidentiality.html");
			intent.putExtra("title", "保密协议");
			intent.putExtra("right", false);
			jumpToActivity(intent);
		}
	}
}

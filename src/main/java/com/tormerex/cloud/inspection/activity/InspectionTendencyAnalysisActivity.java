/*
 * Shows a trend-analysis page in a WebViewFragment and lets the user share its address. With no
 * "type" extra, the URL is built from the base URL and the current user's CompanyId, TenantId and
 * Id, or taken from a passed attachment, and a share button is offered. With a "type" extra, the
 * "url" extra is loaded and sharing is hidden. A load error hides the fragment and shows
 * NetErrorView, and onReload restores it and loads the same address again. Sharing either opens a
 * post editor or picks a chat contact, and the contact result, under request code 131, sends the
 * address as an IM message.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.im.attachment.InspectionTendencyAnalysisAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.NetErrorView;

import java.util.HashMap;

/**
 * 巡检趋势分析界面
 */
public class InspectionTendencyAnalysisActivity extends BaseActivity implements NetErrorView.ReloadListener {
	private String url;
	private String title;
	private NetErrorView netErrorView;
	private WebViewFragment webFragment;
	private InspectionTendencyAnalysisAttachment analysisAttachment;
	private String analysisType;
	/**
	 * Ends in "?" so the query parameters can be appended directly.
	 */
	private String analysisUrlBase = "Statistics/ViewQSCMonth?";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_layout);
		Intent intent = getIntent();
		analysisType = intent.getStringExtra("type");
		if(TextUtils.isEmpty(analysisType)){
			url = HttpHelper.getBaseUrl()+analysisUrlBase+"CompanyId="+AppContext.getInstance().getUser().CompanyId+"&TenantId="+AppContext.getInstance().getUser().TenantId+"&UserId="+AppContext.getInstance().getUser().Id;
			analysisAttachment = (InspectionTendencyAnalysisAttachment) intent.getSerializableExtra("attachment");
			// An attachment's own URL takes precedence over the one built for the current user.
			if(analysisAttachment!=null) url = analysisAttachment.getTendencyAnalysisUrl();
		}else{
			url = intent.getStringExtra("url");
		}
		// Because title is set to a non-empty value before initViews, the check in onReceivedTitle
		// always fails and the page's own title never replaces it.
		title = "趋势分析";
		LogUtil.log("url------"+url);
		getHeadBar().applyTheme(CustomTheme.PURPLE);
		// Must run before loadUrl, since initViews is where webFragment is assigned.
		initViews();
		webFragment.loadUrl(url);
	}
	
	private void initViews() {
		netErrorView = (NetErrorView) findViewById(R.id.netErrorView);
		netErrorView.setReloadListener(this);
		
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享
				showShareDialog();
			}
		});
		if(TextUtils.isEmpty(analysisType)){
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightText("分享");
		}else{
			getHeadBar().setRightVisible(false);
		}
		getHeadBar().setTitleText(title);
		webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);
		webFragment.setWebViewCallback(new WebViewFragment.WebViewCallback() {

			@Override
			public boolean shouldOverrideUrlLoading(String url) {
				// Every link is loaded back into the same fragment, so navigation stays inside it
				// and the back key can step through its history.
				webFragment.loadUrl(url);
				return false;
			}

			@Override
			public void onReceivedError(int errorCode, String description, String failingUrl) {
				onWebLoadError();
			}
		});
		webFragment.setPageListener(new WebViewFragment.WebViewPageListener() {

			@Override
			public void onReceivedTitle(String title) {
				if (TextUtils.isEmpty(InspectionTendencyAnalysisActivity.this.title))
					getHeadBar().setTitleText("" + title);
			}

			@Override
			public void onProgressChanged(int newProgress, int currentIndex) {
				
			}
		});
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	private void onWebLoadError() {
		hideFragment(webFragment);
		// The share button is hidden too, so the error page cannot be shared; onReload shows it
		// again.
		getHeadBar().setRightVisible(false);
		netErrorView.setVisibility(View.VISIBLE);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode && 131 == requestCode) {
			//获取分享的地址
			InspectionTendencyAnalysisAttachment attachment = new InspectionTendencyAnalysisAttachment(url);
			ShareRecent recent = (ShareRecent) data.getSerializableExtra("recent");
			String shareMessage = data.getStringExtra("shareMessage");
			NIMTool.sendInspectionTendencyAnalysisMessage(recent.account ,recent.sessionType, attachment);//发送地址条目
			if(!TextUtils.isEmpty(shareMessage)){
				// The optional note is sent as a separate text after the address message, and only
				// when it is non-empty.
				NIMTool.sendTextMessage(recent.account ,recent.sessionType, shareMessage);//发送分享留言
			}
			ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showShareDialog() {
		String[] items = { "公示栏", "交流"};
		DialogUtil.createBuilder(InspectionTendencyAnalysisActivity.this)
				.setTitle("分享到")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// The post editor gets the address inside a JSON "params" extra, along
						// with the "from", "qsc" and "type" values it expects.
						case 0: //公式栏
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("url", url);
							Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
							intent.putExtra("params", JsonUtil.toJson(params));
							intent.putExtra("from", "TendencyAnalysis");
							intent.putExtra("qsc", "1");
							intent.putExtra("type", 8);
							jumpToActivity(intent);
							dialog.dismiss();
							break;
							
						case 1://交流分享
							Intent intents = new Intent(InspectionTendencyAnalysisActivity.this, ShareToContactsActivity.class);
							intents.putExtra("shareConfig", ShareConfig.build("发送给"));
							// The chosen contact returns through onActivityResult under code 131.
							jumpToActivityForResult(intents, getCustomTheme(), 131);
							dialog.dismiss();
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first and leaves the screen only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.canGoBack()) {
			webFragment.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReload() {
		netErrorView.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().show(webFragment).commit();
		// The share button comes back only in the mode that offered it at start.
		if(TextUtils.isEmpty(analysisType)) getHeadBar().setRightVisible(true);
		webFragment.loadUrl(url);
	}
}

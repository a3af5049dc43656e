/*
 * A bottom-sheet share panel for one news item. It reads the item's id, title, description, page
 * URL, icon and content type from the launching intent, slides the panel up, and waits for a tap.
 * The weixin session and timeline choices tag the page URL, pass it to ShareUtil, report the share
 * to the server and close the panel. The contact choice opens ShareToContactsActivity for a
 * result, and onActivityResult sends the chat card plus an optional note through NIMTool. Every
 * exit goes through destroyActivity(false), and onDestroy plays the slide-out animation.
 */
package com.tormerex.cloud.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.news.R;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.IntentFactory;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.sortkey.ShareUtil;
import com.loopj.android.http.RequestParams;

//资讯分享页面
public class InformationShareActivity extends BaseActivity implements View.OnClickListener {

	private View maskView;
	private LinearLayout contentLayout;
	private TextView weixinView;
	private TextView weixinCircleView;
	private TextView duduContactView;
	private TextView duduInstantView;
	private TextView cancelView;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private String informationId;
	private String informationTitle;//标题
	private String pageUrl;
	private String informationDesc;//描述
	/**
	 * Read with a default of 0. The value 2 selects the morning-report path (request code 176,
	 * reported action type 2); any other value takes the news path (request code 177, action type
	 * 1).
	 */
	private int contentType;
	private String shareIconImage;

	public InformationShareActivity() {
		// 永不执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	/**
	 * Must run after setContentView, because it looks up the layout's views; it stores the intent
	 * extras in fields that every click handler later reads.
	 */
	private void initViews() {
		Intent intent = getIntent();
		shareIconImage = intent.getStringExtra("ShareIconImage");
		LogUtil.log("shareIconImage--------------------"+shareIconImage);
		informationId = intent.getStringExtra("informationId");
		informationTitle = intent.getStringExtra("informationTitle");
		pageUrl = intent.getStringExtra("PageUrl");
		informationDesc = intent.getStringExtra("informationDesc");
		contentType = intent.getIntExtra("informationContentType",0);
		maskView = findViewById(R.id.v);
		contentLayout = (LinearLayout) findViewById(R.id.ll);
		weixinView = (TextView) findViewById(R.id.tv_weixin);
		weixinCircleView = (TextView) findViewById(R.id.tv_weixinquan);
		duduContactView = (TextView) findViewById(R.id.tv_dudu_contact);
		duduInstantView = (TextView) findViewById(R.id.tv_dudu_instant);
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		contentLayout.startAnimation(slideInAnimation);
		maskView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		weixinCircleView.setOnClickListener(this);
		duduContactView.setOnClickListener(this);
		duduInstantView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity_share_information);
		initViews();
	}

	//点击 分享 后 上传 服务器的 数据
	public void reportShareAction(int actionType,int shareType) {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("NewId", informationId);
		params.put("ActionType", actionType);
		params.put("ShareType", shareType);
		HttpHelper.request(mContext, "mDuduNews/DuduNewsLog", params, new RequestCallback2(false,false) {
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
			public void onSuccess(String result) {
				LogUtil.log("result-----"+result);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_weixin) {
			// Appends with "&", so the URL is expected to carry a query already, e.g. "...?id=5"
			// becomes "...?id=5&share=weixin"; an empty URL is left empty.
			if(!TextUtils.isEmpty(pageUrl)){
				pageUrl = pageUrl + "&share=weixin";
			}
			// With no icon URL from the caller, the bundled logo drawable is used as the thumbnail
			// instead.
			if(TextUtils.isEmpty(shareIconImage)){
				ShareUtil.getInstance(this).share(ShareType.WX_SESSION, informationTitle, informationDesc, R.drawable.logo_information, "" + pageUrl);
			}else {
				ShareUtil.getInstance(this).share(ShareType.WX_SESSION, informationTitle, informationDesc, shareIconImage, "" + pageUrl);
			}
			// The second argument is the share target, 1 for session here and 2 for timeline
			// below; the first comes from contentType.
			if (contentType == 2) {
				reportShareAction(2, 1);
			} else {
				reportShareAction(1, 1);
			}
			// Closes at once without waiting for the share outcome, so the field edit to pageUrl
			// is applied only once per panel.
			destroyActivity(false);
		} else if (v.getId() == R.id.tv_weixinquan) {
			if(!TextUtils.isEmpty(pageUrl)){
				pageUrl = pageUrl + "&share=friends";
			}
			if(TextUtils.isEmpty(shareIconImage)){
				ShareUtil.getInstance(this).share(ShareType.WX_TIMELINE, informationTitle, informationDesc, R.drawable.logo_information, "" + pageUrl);
			}else {
				ShareUtil.getInstance(this).share(ShareType.WX_TIMELINE, informationTitle, informationDesc, shareIconImage, "" + pageUrl);
			}
			if (contentType == 2) {
				reportShareAction(2, 2);
			} else {
				reportShareAction(1, 2);
			}
			destroyActivity(false);
		} else if (v.getId() == R.id.tv_dudu_contact) {
			// Both branches build the same dialog config; only the request code differs, and
			// onActivityResult uses it to decide whether a morning card or a news card is sent.
			// The panel stays open until that result arrives.
			if (contentType == 2) {
				Intent intent = new Intent(this, ShareToContactsActivity.class);
				ShareConfig shareConfig = ShareConfig.build("分享给").dialogConfig(shareIconImage, R.drawable.ic_news_55, informationTitle,"评论一番吧");
				intent.putExtra("shareConfig", shareConfig);
				jumpToActivityForResult(intent, getCustomTheme(), 176);
			} else {
				Intent intent = new Intent(this, ShareToContactsActivity.class);
				ShareConfig shareConfig = ShareConfig.build("分享给").dialogConfig(shareIconImage, R.drawable.ic_news_55, informationTitle,"评论一番吧");
				intent.putExtra("shareConfig", shareConfig);
				jumpToActivityForResult(intent, getCustomTheme(), 177);
			}
		} else if (v.getId() == R.id.tv_dudu_instant) {
			// Forwards all item metadata to the screen created by name, then closes this panel
			// right away.
			Intent intent = IntentFactory.create("AddInstantActivity");
			intent.putExtra("informationId", informationId);
			intent.putExtra("informationContentType",contentType);
			intent.putExtra("informationTitle",informationTitle);
			intent.putExtra("informationDesc",informationDesc);
			intent.putExtra("shareIconImage",shareIconImage);
			jumpToActivity(intent);
			destroyActivity(false);
		} else if (v.getId() == R.id.v || v.getId() == R.id.tv_cancle) {
			destroyActivity(false);
		}
	}

	@Override
	public void onBackPressed() {
		destroyActivity(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("share-----"+requestCode);
		if (resultCode == RESULT_OK) {
			if(requestCode == 176){
				// The morning card carries no content type, unlike the news card built for request
				// 177.
				DuduMorning duduMorning = new DuduMorning();
				duduMorning.Id = informationId;
				duduMorning.NewTitle =informationTitle;
				duduMorning.NewDesc = informationDesc;
				duduMorning.ShareIconImage = shareIconImage;
				ShareRecent shareRecent = (ShareRecent) data.getSerializableExtra("recent");	// 获取分享联系人信息
				String shareMessage = data.getStringExtra("shareMessage");
				NIMTool.sendMorningMessage(shareRecent.account, shareRecent.sessionType, duduMorning);// 发送分享信息
				// The note goes out as a separate text message after the card, and only when it is
				// non-empty.
				if (!TextUtils.isEmpty(shareMessage)) {
					NIMTool.sendTextMessage(shareRecent.account, shareRecent.sessionType, shareMessage);// 发送备注
				}
				LogUtil.log("share---176--"+shareMessage);
				ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
			}else if(requestCode == 177){
				DuduNews dudusNew = new DuduNews();
				dudusNew.Id = informationId;
				dudusNew.Title = informationTitle;
				dudusNew.ContentType = contentType;
				dudusNew.Descrption = informationDesc;
				dudusNew.ShareIconImage = shareIconImage;
				ShareRecent shareRecent = (ShareRecent) data.getSerializableExtra("recent");	// 获取分享联系人信息
				String shareMessage = data.getStringExtra("shareMessage");
				NIMTool.sendNewsMessage(shareRecent.account, shareRecent.sessionType,dudusNew);// 发送分享信息
				if (!TextUtils.isEmpty(shareMessage)) {
					NIMTool.sendTextMessage(shareRecent.account, shareRecent.sessionType, shareMessage);// 发送备注
				}
				LogUtil.log("share----177---"+shareMessage);
				ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, including cancel, so returning from the contact picker always
		// dismisses the panel.
		destroyActivity(false);
	}
	@Override
	protected void onDestroy() {
		// The slide-out is started from onDestroy, after the close has already been requested.
		contentLayout.startAnimation(slideOutAnimation);
		super.onDestroy();
	}
}

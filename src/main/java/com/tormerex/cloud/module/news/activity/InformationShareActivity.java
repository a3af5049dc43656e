/*
 * Shows a slide-up sharing sheet for one news or morning item whose id, title, description, page
 * URL, icon and content type arrive as intent extras. The WeChat buttons share at once and log the
 * share to the server. The contacts button opens a recipient picker, and onActivityResult sends
 * the item as an IM message to each chosen recipient. The instant button opens an instant-post
 * screen. Each action, cancel, or a tap on the backdrop closes the sheet, except the contacts
 * path, which closes only once the picker returns.
 */
package com.tormerex.cloud.module.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WeChatShare;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;

public class InformationShareActivity extends BaseActivity implements View.OnClickListener {
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    private View rootView;
    private LinearLayout container;
    private TextView weixinButton;
    private TextView weixinMomentsButton;
    private TextView contactButton;
    private TextView instantButton;
    private TextView cancelButton;
    private String informationId;
    private String informationTitle;
    private String informationDesc;
    private int contentType;
    private String pageUrl;
    private String shareIconImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_share_information);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        shareIconImage = intent.getStringExtra("ShareIconImage");
        LogManager.debug("shareIconImage--------------------" + shareIconImage);
        informationId = intent.getStringExtra("informationId");
        informationTitle = intent.getStringExtra("informationTitle");
        pageUrl = intent.getStringExtra("PageUrl");
        informationDesc = intent.getStringExtra("informationDesc");
        // Content type 2 marks a morning item; it changes the log action type and the message
        // built after picking contacts.
        contentType = intent.getIntExtra("informationContentType", 0);
        rootView = findViewById(R.id.v);
        container = (LinearLayout) findViewById(R.id.ll);
        weixinButton = (TextView) findViewById(R.id.tv_weixin);
        weixinMomentsButton = (TextView) findViewById(R.id.tv_weixinquan);
        contactButton = (TextView) findViewById(R.id.tv_dudu_contact);
        instantButton = (TextView) findViewById(R.id.tv_dudu_instant);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        // The sheet slides up from the bottom while the surrounding backdrop view stays in place
        // as a tap-to-close area.
        container.startAnimation(slideInAnimation);
        rootView.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weixinMomentsButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        instantButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected boolean showStatusBar() {
        return false;
    }

    /**
     * Back goes through the same destroyActivity call used by the buttons.
     */
    @Override
    public void onBackPressed() {
        destroyActivity(false);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_weixin) {
            // The channel marker is added only when a URL exists; the "" + prefix below turns the
            // URL into a string before it is passed on.
            if (!TextUtils.isEmpty(pageUrl)) {
                pageUrl = pageUrl + "&share=weixin";
            }
            // Without an icon URL a bundled logo drawable is used as the thumbnail; otherwise the
            // remote icon is passed.
            if(TextUtils.isEmpty(shareIconImage)){
                WeChatShare.getInstance(this).share(ShareType.WX_SESSION, informationTitle, informationDesc, R.drawable.logo_information, "" + pageUrl);
            }else{
                WeChatShare.getInstance(this).shareWithUrl(ShareType.WX_SESSION, informationTitle, informationDesc, shareIconImage, "" + pageUrl);
            }
            // ActionType is 2 for morning items and 1 for others; ShareType is 1 for a WeChat
            // session and 2 for moments.
            if(contentType == 2){
                logShare(2, 1);
            }else{
                logShare(1, 1);
            }

        } else if (v.getId() == R.id.tv_weixinquan) {
            if (!TextUtils.isEmpty(pageUrl)) {
                pageUrl = pageUrl + "&share=friends";
            }
            if(TextUtils.isEmpty(shareIconImage)){
                WeChatShare.getInstance(this).share(ShareType.WX_TIMELINE, informationTitle, informationDesc, R.drawable.logo_information, "" + pageUrl);
            }else{
                WeChatShare.getInstance(this).shareWithUrl(ShareType.WX_TIMELINE, informationTitle, informationDesc, shareIconImage, "" + pageUrl);
            }
            if (contentType == 2) {
                logShare(2, 2);
            } else {
                logShare(1, 2);
            }
        } else if (v.getId() == R.id.tv_dudu_contact) {
            // Both branches open the same picker, and only the request code differs (176 for
            // morning items, 177 for others), so onActivityResult knows which message type to
            // build.
            if (contentType == 2) {
                Intent intent = new Intent(InformationShareActivity.this, ShareToContactsActivity.class);
                intent.putExtra("shareConfig", ShareConfig.build("分享给"));
                jumpToActivityForResult(intent, getCustomTheme(), 176);
            } else {
                Intent intent = new Intent(InformationShareActivity.this, ShareToContactsActivity.class);
                intent.putExtra("shareConfig", ShareConfig.build("分享给"));
                jumpToActivityForResult(intent, getCustomTheme(), 177);
            }
            // Returns early so the sheet stays open until the picker's result arrives;
            // onActivityResult then closes it.
            return;
        } else if (v.getId() == R.id.tv_dudu_instant) {
            Intent intent = AppIntents.createActionIntent("AddInstantActivity");
            intent.putExtra("bType", 3);
            intent.putExtra("bId", informationId);
            intent.putExtra("bTitle", informationTitle);
            intent.putExtra("bInfo", informationDesc);
            intent.putExtra("bIcon", shareIconImage);
            jumpToActivity(intent);
        }else if (v.getId() != R.id.tv_cancle && v.getId() != R.id.v) {
            return;
        }
        destroyActivity(false);
    }

    @Override
    protected void onDestroy() {
        // The slide-out animation is started as the activity is destroyed.
        container.startAnimation(slideOutAnimation);
        super.onDestroy();
    }

    /**
     * Results are handled only with RESULT_OK; the item is rebuilt from the stored extras and sent
     * to each picked recent, and the sheet closes whatever the result was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogManager.debug("share-----" + requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 176) {
                DuduMorning morning = new DuduMorning();
                morning.Id = informationId;
                morning.NewTitle = informationTitle;
                morning.NewDesc = informationDesc;
                morning.ShareIconImage = shareIconImage;
                @SuppressWarnings("unchecked")
                List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
                for (ShareRecent recent : recents) {
                    NIMTool.sendMorningMessage(recent.account, recent.sessionType, morning);
                }
                ToastUtil.show("消息已发送");
            } else if (requestCode == 177) {
                DuduNews news = new DuduNews();
                news.Id = informationId;
                news.Title = informationTitle;
                news.ContentType = contentType;
                news.Descrption = informationDesc;
                news.ShareIconImage = shareIconImage;
                @SuppressWarnings("unchecked")
                List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
                for (ShareRecent recent : recents) {
                    NIMTool.sendNewsMessage(recent.account, recent.sessionType, news);
                }
                ToastUtil.show("消息已发送");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        destroyActivity(false);
    }



    /**
     * Sends the share log with empty start and finish hooks, so no dialog appears and the result
     * is only written to the debug log.
     */
    public void logShare(int contentType, int shareType) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("NewId", informationId);
        params.putInt("ActionType", contentType);
        params.putInt("ShareType", shareType);
        HttpUtil.request(mContext, "mDuduNews/DuduNewsLog", params, new HttpResultHandler(false, false) {
            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String result) {

                LogManager.debug("result-----" + result);
            }
        });
    }

}

/*
 * Shows the trend-analysis web page in a WebViewFragment and lets the user share it. onCreate
 * picks the URL. Without a "type" extra it builds the statistics URL from the static base and the
 * logged-in company, tenant and user ids, or uses the URL of an "attachment" extra; with a type it
 * uses the "url" extra and hides sharing. Sharing either opens the posting screen with the URL, or
 * picks contacts and sends an IM attachment to each one when the result returns. Back first steps
 * back through web history.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.InspectionTendencyAnalysisAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 趋势分析
 */
public class InspectionTendencyAnalysisActivity extends BaseActivity {
    private String url;
    private String title;
    private WebViewFragment webFragment;
    private EmptyView emptyView;
    private String type;
    private InspectionTendencyAnalysisAttachment attachment;

    /**
     * The path already ends with "?", so onCreate appends the query parameters directly.
     */
    private String tendencyUrlPath = "Statistics/ViewQSCMonth?";

    /**
     * Must run after setContentView: it looks up the empty view and the web fragment by id, and
     * onCreate loads the URL into that fragment afterwards.
     */
    private void setupViews() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);

        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });
        // Sharing is offered only for the built-in or attachment URL, that is, when no type extra
        // was given.
        if(TextUtils.isEmpty(type)){
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightText("分享");
        }else {
            getHeadBar().setRightVisible(false);
        }
        getHeadBar().setTitleText(title);
        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);
        webFragment.setWebClientListener(new WebViewFragment.WebClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Followed links load inside the same fragment.
                webFragment.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                hideFragment(webFragment);
                // Sharing is hidden after a load error and shown again on retry.
                getHeadBar().setRightVisible(false);
                // Retry reloads the activity's url, not failingUrl, so after a failed link inside
                // the page the user returns to the start page.
                emptyView.showNetError(false,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyView.setVisibility(View.GONE);
                        showFragment(webFragment);
                        if (TextUtils.isEmpty(type)) getHeadBar().setRightVisible(true);
                        webFragment.loadUrl(url);
                    }
                });
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        webFragment.setProgressListener(new WebViewFragment.ProgressListener() {
            @Override
            public void onReceivedTitle(String title) {
                // The page's own title is used only when the activity title is empty.
                if(TextUtils.isEmpty(InspectionTendencyAnalysisActivity.this.title)) {
                    getHeadBar().setTitleText(title + "");
                }

            }

            @Override
            public void onProgressChanged(int newProgress, int oldProgress) {
            }
        });
    }

    private void showShareDialog() {
        final String[] items = {"公示栏", "交流"};
        DialogBuilderFactory.createBuilder(this).setTitle("分享到").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 posts the URL to the notice board as JSON params; item 1 picks contacts
                // with request code 131. The default case returns without dismissing the dialog.
                switch (which) {
                    case 0:
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("url", url);
                        Intent intent1=new Intent(mContext, CreateInspectionPostsActivity.class);
                        intent1.putExtra("params",JsonUtils.toJson(map));
                        intent1.putExtra("from","TendencyAnalysis");
                        intent1.putExtra("qsc","1");
                        intent1.putExtra("type",8);
                        jumpToActivity(intent1);
                        break;
                    case 1:
                        Intent intent2 = new Intent(InspectionTendencyAnalysisActivity.this, ShareToContactsActivity.class);
                        intent2.putExtra("shareConfig", ShareConfig.build("发送给"));
                        intent2.putExtra("isShowPosition", true);
                        jumpToActivityForResult(intent2, getCustomTheme(), 131);
                        break;
                    default:
                        return;
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && requestCode == 131) {
            // One attachment built from the current url is sent to every selected recent contact,
            // followed by a single toast.
            InspectionTendencyAnalysisAttachment att = new InspectionTendencyAnalysisAttachment(url);
            List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
            for (ShareRecent share : recents) {
                NIMTool.sendInspectionTendencyAnalysisMessage(share.account, share.sessionType, att);
            }
            ToastUtil.show("消息已发送");
        }
        // super runs after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_layout);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if(TextUtils.isEmpty(type)){
            // Each id is read again from the login info and concatenated without encoding. A
            // serialized attachment extra overrides this URL.
            url=HttpUtil.getStaticBaseUrl()+tendencyUrlPath+"CompanyId="+ App.getInstance().getLoginInfo().CompanyId+"&TenantId="+App.getInstance().getLoginInfo().TenantId+"&UserId="+App.getInstance().getLoginInfo().Id;
            attachment = (InspectionTendencyAnalysisAttachment) intent.getSerializableExtra("attachment");
            if(attachment!=null){
                url=attachment.getTendencyAnalysisUrl();
            }
        }else {
            url=intent.getStringExtra("url");
        }
        // Set before setupViews, so the head bar shows this fixed title.
        title = "趋势分析";
        LogManager.debug("url------"+url);
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        setupViews();
        webFragment.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while the fragment has history; only then does the
        // default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.canGoBack()) {
            webFragment.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}

/*
 * Displays one regulation, taken from the "regulation" Intent extra or fetched by "id" from
 * mRegulation/GetRegulation. showRegulation then sets up the header, with a forward menu and, for
 * web-viewable formats, a rotate button. It loads the source file into a WebViewFragment that
 * stays transparent until loading reaches 100%. The use button confirms, posts to
 * mRegulation/TenantUseRegulations and sets the used flag. On back, that flag is returned to the
 * caller as the "use" extra. Sharing can go to an instant post, to contacts (request 100, answered
 * by sending IM messages) or to the user's cloud disk.
 */
package com.tormerex.cloud.regulation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.IntentFactory;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.regulation.R;
import com.loopj.android.http.RequestParams;

/**
 * 制度
 */
public class RegulationShowActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Set either from the Intent or by loadRegulation. showRegulation and the share and use
     * methods dereference it without a null check, so they depend on it being set first.
     */
    private Regulation regulation;
    private FileFormat fileFormat;

    private WebViewFragment webView;
    private TextView fileTextView;
    private TextView fileHintView;
    private TextView useView;
    private boolean landscape;//是否正在横屏显示
    private boolean loadFailed;//加载文件是否失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regulation_activity_regulation_show_layout);
        regulation = (Regulation) getIntent().getSerializableExtra("regulation");
        // Lookup order: the serialized object first, then the id. If neither is present, the
        // screen shows a message and closes.
        if (regulation == null) {
            String regulationId = getIntent().getStringExtra("id");
            if (TextUtils.isEmpty(regulationId)) {
                ToastUtil.show("获取制度信息失败");
                destroyCurrentActivity();
            } else {
                loadRegulation(regulationId);
            }
        } else {
            showRegulation();
        }
    }

    /** 加载制度详情 */
    private void loadRegulation(String regulationId) {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("regulationId", regulationId);
        HttpHelper.request(mContext, "mRegulation/GetRegulation", params, new JsonCallback(Regulation.class) {

            public void onRegulationLoaded(Regulation regulation) {
                // A null server response is handled like a missing id: the screen shows a message
                // and closes.
                if (regulation == null) {
                    ToastUtil.show("获取制度信息失败");
                    destroyCurrentActivity();
                } else {
                    RegulationShowActivity.this.regulation = regulation;
                    showRegulation();
                }
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object data) {
                onRegulationLoaded((Regulation) data);
            }
        });
    }

    private void showRegulation() {
        // An empty PdfFilePath closes the screen before any view is set up. The icon and the web
        // URL below come from SourceFilePath instead.
        if (TextUtils.isEmpty(regulation.PdfFilePath)) {
            ToastUtil.show("获取文件地址失败");
            destroyCurrentActivity();
        } else {
            fileFormat = regulation.getFileFormat();
            getHeadBar().setTitleText(regulation.Title);
            getHeadBar().setRightText("转发");
            getHeadBar().setRightVisible(true);
            // Menu clicks are routed to onMenuItemClick on this activity.
            getHeadBar().setRightMenu(R.menu.regulation_menu_regulation, false, this);
            getHeadBar().setLeftListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            webView = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);
            // The web content starts at alpha 0 and is raised to 1 only by showUseViewTask after
            // loading finishes.
            webView.setDisplayMode(2);
            webView.setWebAlpha(0.f);
            fileTextView = (TextView) findViewById(R.id.fileTextView);
            fileHintView = (TextView) findViewById(R.id.fileHintView);
            useView = (TextView) findViewById(R.id.useView);
            useView.setOnClickListener(this);
            fileTextView.setText(regulation.Title);
            Drawable icon = mContext.getResources().getDrawable(FileIconUtil.getIconRes(regulation.SourceFilePath));
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            fileTextView.setCompoundDrawables(null, icon, null, null);
            updateUseView();

            boolean networkAvailable = NetworkUtil.isNetworkAvailable(mContext);
            // The rotate button and web loading are offered only for formats that fileFormat says
            // can open on the web. Otherwise, only a hint text is shown.
            if (fileFormat != null && fileFormat.supportOpenByWeb()) {
                getHeadBar().setRight2Text("旋转");
                getHeadBar().setRight2Visible(true);
                getHeadBar().setRight2Listener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOrientation();
                    }
                });
                if (networkAvailable) {
                    webView.setWebAlpha(0.f);
                    webView.setWebViewCallback(new WebViewFragment.WebViewCallback() {
                        @Override
                        public boolean onOverrideUrlLoading(String url) {
                            webView.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onReceivedError(int errorCode, String description, String failingUrl) {
                            // After an error the page stays hidden, and loadFailed stops the later
                            // progress-100 report from revealing it.
                            webView.setWebAlpha(0.f);
                            fileHintView.setText("文件查看失败");
                            loadFailed = true;
                        }
                    });
                    webView.setPageListener(new WebViewFragment.WebViewPageListener() {
                        // lastProgress filters repeated reports. Progress 80, 100, 100 posts the
                        // reveal task once, one second after the first 100.
                        int lastProgress;

                        Runnable showUseViewTask = new Runnable() {
                            @Override
                            public void run() {
                                webView.setWebAlpha(1.f);
                                // The same UserType 4 rule as in updateUseView decides whether the
                                // use button appears.
                                if (AppContext.getInstance().getCurrentUser().UserType != 4) {
                                    useView.setVisibility(View.VISIBLE);
                                }
                            }
                        };

                        @Override
                        public void onProgress(int progress, int total) {
                            if (lastProgress != progress) {
                                lastProgress = progress;
                                if (progress == 100 && !loadFailed) {
                                    post(showUseViewTask, 1000);
                                }
                            }
                        }

                        @Override
                        public void onException(String exception) {
                        }
                    });
                    webView.loadUrl(HttpHelper.getFullUrl(regulation.SourceFilePath));
                } else {
                    fileHintView.setText("未连接网络 文件无法查看");
                }
            } else {
                fileHintView.setText("文件不支持查看");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 100 matches the request code passed to ShareToContactsActivity.start. It sends the
        // regulation to the chosen recent session, then the optional extra text as a second
        // message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    ShareRecent recent = (ShareRecent) data.getSerializableExtra("recent");
                    String appendMessage = data.getStringExtra("shareMessage");
                    NIMTool.sendRegulationMessage(recent.account, recent.sessionType, regulation);
                    if (!TextUtils.isEmpty(appendMessage)) {
                        NIMTool.sendTextMessage(recent.account, recent.sessionType, appendMessage);
                    }
                    ToastUtil.show("制度已转发成功");
                } break;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share_instant) {
            Intent addInstant = IntentFactory.create("AddInstantActivity");
            addInstant.putExtra("regulationId", regulation.Id);
            addInstant.putExtra("regulationTitle", regulation.Title);
            addInstant.putExtra("regulationProfile", regulation.Profile);
            jumpToActivity(addInstant);
        } else if (id == R.id.action_share_contacts) {
            ShareToContactsActivity.start(mContext, 100, ShareConfig.build("分享给")
                            .dialogConfig("", R.drawable.file_ic_word, regulation.Title, "评论一番吧"));
        } else if (id == R.id.action_share_myfile) {
            shareToCloudDisk();
        }
        return true;
    }

    /** 转发到云盘 */
    private void shareToCloudDisk() {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("regulationId", regulation.Id);
        HttpHelper.request(mContext, "mRegulation/ShareToMyCloudDisk", params, new RequestCallback2() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.show("转发成功");
            }
        });
    }

    private void updateUseView() {
        // updateUseView runs on setup and after a successful use. Its label depends only on IsUse,
        // and the button is hidden only for UserType 4.
        useView.setVisibility(AppContext.getInstance().getCurrentUser().UserType == 4 ? View.GONE : View.VISIBLE);
        useView.setText(regulation.IsUse == 1 ? "已使用" : "使用\n该制度");
    }

    private boolean used;//是否有使用过制度，返回时如果使用了制度，那么回传给之前的页面(更新是否使用状态)

    private void useRegulation() {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("regulationId", regulation.Id);
        HttpHelper.request(mContext, "mRegulation/TenantUseRegulations", params, new RequestCallback2() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String t) {
                ToastUtil.show("使用成功");
                // Marking IsUse locally changes the button label. The used flag makes
                // onBackPressed report the use to the caller, and a "useRegulation" preference is
                // also stored as true.
                regulation.IsUse = 1;
                used = true;
                PrefUtil.putBoolean(mContext, "useRegulation", true);
                updateUseView();
            }
        });
    }

    /** 切换横竖屏 */
    public void toggleOrientation() {
        // landscape records the orientation last requested here and starts false, so the first
        // toggle always asks for landscape.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        landscape = !landscape;
    }

    @Override
    public void onBackPressed() {
        // Only after a use is a RESULT_OK with "use" true returned. Otherwise, default back
        // handling runs and no result is set here.
        if (used) {
            Intent intent = new Intent();
            intent.putExtra("use", used);
            setResult(RESULT_OK, intent);
            destroyCurrentActivity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Using an already used regulation only shows a message. Otherwise, the server call runs
        // only after the user confirms the dialog.
        if (v == useView && regulation != null) {
            if (regulation.IsUse == 1) {
                ToastUtil.show("当前已使用该制度");
            } else {
                DialogUtil.createBuilder(mContext).setMessage("确认使用该制度？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        useRegulation();
                    }
                }).setNegativeButton("取消", null).show();
            }
        }
    }

}

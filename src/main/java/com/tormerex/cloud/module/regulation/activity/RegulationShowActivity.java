/*
 * Shows a single regulation document and lets the user share it or mark it as used by the tenant.
 * The regulation comes either serialized in the launching intent or fetched by id from the server,
 * and showRegulation then binds the header bar, file card and viewer. A supported file is shown
 * either in a web fragment through a proxy URL or, after a download, in a TbsReaderView; when X5
 * is not initialised only the web path exists. Sharing to contacts is a round trip through request
 * code 100 and onActivityResult, and a successful "use" request sets a flag that onBackPressed
 * returns to the caller.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.cache.DownloadHelper;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.List;

/**
 * Acts as the click listener for the use view and as the menu listener for the header's share
 * popup, which showRegulation wires to this activity.
 */
public class RegulationShowActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Only shown when X5 is initialised; each offers one of the two viewers and both hide after
     * the first click.
     */
    private Button onlineButton, localButton;
    private TextView fileTextView, fileHintView;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;

    /**
     * Created only by showLocalReader, so it stays null on the web path; onDestroy checks for
     * that.
     */
    private TbsReaderView readerView;
    /**
     * Created by showWebView; all of its configuration waits for its ready callback.
     */
    private WebViewFragment webFragment;

    private Regulation regulation;//制度
    private FileFormat fileFormat; //文件类型
    /**
     * Starts false, so the first toggle requests landscape.
     */
    private boolean isLandscape;//是否切换成横屏
    /**
     * Set by a web load error or a download error; once set, reaching 100% progress no longer
     * reveals the web content.
     */
    private boolean loadError;//文件是否加载错误
    private TextView useView;

    /**
     * True only after a successful use request; onBackPressed reads it to decide the result sent
     * back to the caller.
     */
    private boolean used;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regulation_activity_regulation_show_layout);
        // A serialized regulation takes priority; the "id" extra is read only when it is absent.
        regulation = (Regulation) getIntent().getSerializableExtra("regulation");
        if (regulation == null) {
            String id = getIntent().getStringExtra("id");
            if (TextUtils.isEmpty(id)) {
                ToastUtil.show("获取制度信息失败");
                destroyCurrentActivity();
            } else {
                loadRegulation(id);
            }
        } else {
            showRegulation();
        }
    }

    /**
     * Fetches the regulation by id with a blocking dialog shown between handStart and handFinish;
     * a null result is treated like a failure and closes the screen.
     */
    private void loadRegulation(String id) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("regulationId", id);
        HttpUtil.request(mContext, "mRegulation/GetRegulation", params, new ObjectResponseHandler<Regulation>(Regulation.class) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(Regulation result) {
                if (result == null) {
                    ToastUtil.show("获取制度信息失败");
                    destroyCurrentActivity();
                } else {
                    regulation = result;
                    showRegulation();
                }
            }
        });
    }

    /**
     * Requires regulation to be non-null. Views are looked up here rather than in onCreate, so
     * they are bound only once a regulation is available, either directly or after the server
     * reply.
     */
    private void showRegulation() {
        // An empty PdfFilePath ends the activity before any view is bound.
        if (TextUtils.isEmpty(regulation.PdfFilePath)) {
            ToastUtil.show("获取文件地址失败");
            destroyCurrentActivity();
            return;
        }
        // May be null; the check below treats null the same as a format the web viewer cannot
        // open.
        fileFormat = regulation.getFileFormat();
        getHeadBar().setTitleText(regulation.Title);
        getHeadBar().setRightText("转发");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightPopup(R.menu.regulation_menu_regulation, false, RegulationShowActivity.this);
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        onlineButton = (Button) findViewById(R.id.openView1);
        localButton = (Button) findViewById(R.id.openView2);

        fileTextView = (TextView) findViewById(R.id.fileTextView);
        fileHintView = (TextView) findViewById(R.id.fileHintView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        useView = (TextView) findViewById(R.id.useView);
        useView.setOnClickListener(this);
        fileTextView.setText(regulation.Title);
        // The icon is chosen from SourceFilePath, the same path both viewers load.
        Drawable drawable = mContext.getResources().getDrawable(FileIcons.getLargeIcon(regulation.SourceFilePath));
        // setCompoundDrawables draws a drawable only within the bounds already set on it, so they
        // are set to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        fileTextView.setCompoundDrawables(null, drawable, null, null);

        // Runs before the format check, so the use button is correct even for files that cannot be
        // viewed.
        refreshUseState();

        // Unsupported files get only the hint text: no rotate button and no viewer.
        if (fileFormat == null || !fileFormat.supportOpenByWeb()) {
            fileHintView.setText("文件不支持查看");
            return;
        }

        getHeadBar().setRight2Text("旋转");
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });

        // With X5 ready the user chooses between the two viewers; otherwise the web view opens at
        // once.
        if (App.x5ViewInited) {
            onlineButton.setText("在线浏览文档");
            localButton.setText("本地浏览文档");
            fileHintView.setVisibility(View.GONE);
            onlineButton.setVisibility(View.VISIBLE);
            localButton.setVisibility(View.VISIBLE);
            // One listener serves both buttons; after either click both buttons hide and the hint
            // returns to show load or error text.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == onlineButton) {
                        showWebView();
                    } else if (v == localButton) {
                        showLocalReader();
                    }
                    onlineButton.setVisibility(View.GONE);
                    localButton.setVisibility(View.GONE);
                    fileHintView.setVisibility(View.VISIBLE);
                }
            };
            onlineButton.setOnClickListener(listener);
            localButton.setOnClickListener(listener);
        } else {
            showWebView();
        }
    }

    /**
     * Adds the fragment and defers setup to its ready callback. The page starts fully transparent
     * so a half-loaded page is never shown.
     */
    private void showWebView() {
        webFragment = new WebViewFragment();
        addFragment(R.id.frameLayout, webFragment);
        webFragment.setOnWebViewReadyListener(new WebViewFragment.OnWebViewReadyListener() {
            @Override
            public void onWebViewReady(WebView webView) {
                webFragment.setWebAlpha(0);
                webFragment.setWebClientListener(new WebViewFragment.WebClientListener() {
                    @Override
                    public void onReceivedError(int errorCode, String description, String failingUrl) {
                        // Hides the page again and sets loadError so a later 100% progress report
                        // does not make it visible.
                        webFragment.setWebAlpha(0);
                        fileHintView.setText("文件查看失败");
                        loadError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(String url) {
                        // Loads every navigated URL inside the same fragment; returning true stops
                        // the default handling.
                        webFragment.loadUrl(url);
                        return true;
                    }
                });

                webFragment.setProgressListener(new WebViewFragment.ProgressListener() {
                    // One shared runnable, posted with a 1000 ms delay, makes the page opaque once
                    // loading finishes.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            webFragment.setWebAlpha(1);
                            getHeadBar().setRightVisible(true);
                        }
                    };
                    // Remembers the last value so repeated reports of the same progress are
                    // ignored; for example, two reports of 100 in a row post the runnable once.
                    int progress;

                    @Override
                    public void onReceivedTitle(String title) {

                    }

                    @Override
                    public void onProgressChanged(int newProgress, int lastProgress) {
                        if (progress != newProgress) {
                            progress = newProgress;
                            if (newProgress == 100 && !loadError) {
                                post(r, 1000);
                            }
                        }
                    }
                });

                // The page loads SourceFilePath wrapped by HttpUtil's proxy URL.
                webFragment.loadUrl(HttpUtil.wrapWithProxyUrl(regulation.SourceFilePath));
            }
        });
    }

    /**
     * Downloads the file keyed by regulation id and opens it in a TbsReaderView that fills
     * frameLayout. This is only reachable after the format check, so fileFormat is non-null here.
     */
    private void showLocalReader() {
        readerView = new TbsReaderView(mContext, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {

            }
        });

        // The reader stays invisible until the downloaded file
        // is actually opened.
        frameLayout.addView(readerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        readerView.setVisibility(View.INVISIBLE);
        DownloadHelper.download(mContext, regulation.Id, regulation.SourceFilePath, new DownloadHelper.DownloadListener() {
            // Both live for one download listener: the animator drives the bar, and progress holds
            // the largest byte count seen so far.
            ValueAnimator animator = new ValueAnimator();
            long progress;

            @Override
            public void onStateChanged(DownloadState state, File file) {
                LogManager.debug("---------------------" + state);
                if (state == DownloadState.RUN) {
                    fileHintView.setText("文件加载中");
                } else if (state == DownloadState.ERROR) {
                    fileHintView.setText("文件加载失败");
                    loadError = true;
                } else if (state == DownloadState.END) {
                    Bundle bundle = new Bundle();
                    // The reader gets the downloaded file path and the external storage directory
                    // as its temp path.
                    bundle.putString("filePath", file.getPath());
                    bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
                    // preOpen receives the suffix without its first character; if the reader
                    // rejects it, the hint reports the file as unsupported and the reader stays
                    // invisible.
                    if (readerView.preOpen(fileFormat.getSuffix().substring(1), false)) {
                        readerView.openFile(bundle);
                        readerView.setVisibility(View.VISIBLE);
                        getHeadBar().setRightVisible(true);
                    } else {
                        fileHintView.setText("文件不支持查看");
                    }
                }
            }

            @Override
            public void onProgress(long cur, long total) {
                // Only forward progress is drawn; a report of 400 after 500 changes nothing.
                if (cur > 0) {
                    if (cur > progress) {
                        progress = cur;
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax((int) total);
                        // A running animation is cancelled and a new one starts from the bar's
                        // displayed value. For example, with the bar at 200 and cur at 500, it
                        // animates 200 to 500 over 600 ms.
                        if (animator.isRunning()) {
                            animator.cancel();
                        }
                        animator.setIntValues(progressBar.getProgress(), (int) cur);
                        animator.setDuration(600);
                        // Only the final report, where cur equals total, attaches the listener
                        // that hides the bar when its animation ends.
                        if (cur == total) {
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        // Clears earlier update listeners so a single listener moves the bar on
                        // each run.
                        animator.removeAllUpdateListeners();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                progressBar.setProgress((int) animation.getAnimatedValue());
                            }
                        });
                        animator.start();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to copy this regulation into the user's cloud disk, showing the dialog while
     * the request runs; only success is reported to the user.
     */
    private void shareToMyCloudDisk() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("regulationId", regulation.Id);
        HttpUtil.request(mContext, "mRegulation/ShareToMyCloudDisk", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.show("转发成功");
            }
        });
    }

    private void refreshUseState() {
        // Users with UserType 4 never see the use button.
        useView.setVisibility(App.getInstance().getLoginInfo().UserType == 4 ? View.GONE : View.VISIBLE);
        // IsUse of 1 means already used; any other value shows the two-line prompt.
        useView.setText(regulation.IsUse == 1 ? "已使用" : "使用\n该制度");
    }

    /**
     * Marks the regulation as used for the tenant. On success it updates the local copy, sets the
     * result flag, stores the "useRegulation" preference and refreshes the button.
     */
    private void tenantUseRegulation() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("regulationId", regulation.Id);
        HttpUtil.request(mContext, "mRegulation/TenantUseRegulations", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.show("使用成功");
                regulation.IsUse = 1;
                used = true;
                BaseApplication.getInstance().putBoolean(true, "useRegulation", true);
                refreshUseState();
            }
        });
    }

    /**
     * 切换横竖屏
     */
    public void toggleOrientation() {
        // Requests the orientation opposite to the tracked one, then flips the flag so the next
        // toggle reverses it.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        isLandscape = !isLandscape;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_share_instant) {
            // The instant page receives the regulation as business type 1 with its id, title and
            // profile.
            Intent intent = AppIntents.createActionIntent("AddInstantActivity");
            intent.putExtra("bType", 1);
            intent.putExtra("bId", regulation.Id);
            intent.putExtra("bTitle", regulation.Title);
            intent.putExtra("bInfo", regulation.Profile);
            jumpToActivity(intent);
        } else if (itemId == R.id.action_share_contacts) {
            // Request code 100 must match the check in onActivityResult.
            ShareToContactsActivity.share(mContext, 100, ShareConfig.build("分享给"));
        } else if (itemId == R.id.action_share_myfile) {
            shareToMyCloudDisk();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the returned intent is expected to carry the "recents" list.
        if (resultCode == RESULT_OK && requestCode == 100) {
            List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
            for (ShareRecent recent : recents) {
                NIMTool.sendRegulationMessage(recent.account, recent.sessionType, regulation);
            }
            ToastUtil.show("制度已转发");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the reader only if the local viewer was opened.
        if (readerView != null) {
            readerView.onStop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (used) {
            Intent data = new Intent();
            data.putExtra("use", used);
            setResult(RESULT_OK, data);
            destroyCurrentActivity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == useView && regulation != null) {
            if (regulation.IsUse == 1) {
                ToastUtil.show("当前已使用该制度");
            } else {
                DialogBuilderFactory.createBuilder(mContext)
                        .setMessage("确认使用该制度？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tenantUseRegulation();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        }
    }
}

/*
 * Shows one cloud file, or a swipeable set of images, and picks the viewer from the file format
 * derived from its source path. Web-openable documents load through a proxy URL in a
 * WebViewFragment, with an option to download the file and open it in a TbsReaderView instead.
 * Images go to a ViewPager of PhotoViews, videos open VideoShowActivity on tap, and any other
 * format only shows its name and a hint. A Handler timer adds one second per tick from onCreate
 * until reportReadingLog stops it and queues one reading-log task. For FOUNDATION files, each web
 * or image view also stores a read-record JSON in a persisted string set, which is uploaded as one
 * batch and cleared only after the server accepts it.
 */
package com.tormerex.cloud.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.AddRecoder;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.cache.DownloadHelper;
import com.tormerex.cloud.cache.DownloadHelper.DownloadListener;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.foundation.activity.FoundationPopularityActivity;
import com.tormerex.cloud.module.foundation.task.ReadingLogTask;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.TbsReaderView.ReaderCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

public class CloudFileShowActivity extends BaseActivity implements OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Set in showFile by a case-insensitive endsWith check; when false, showFileName appends the
     * extension to the displayed name.
     */
    private boolean nameIncludesExtension;//文件名是否含有扩展名
	private FileFormat fileFormat;//文件类型
	private FrameLayout frameLayout;
	private TbsReaderView tbsReaderView;
	private com.tormerex.cloud.view.MaterialProgressView materialProgressView;
	private ProgressBar progressBar;//下载进度
	private boolean canForward;//是否能转发
    private ViewPager imagePager;//查看图片
    private TextView localView;//本地查看
    private TextView forwardView;//转发或收藏（如果有）按钮
    private TextView fileTextView;//显示名称
    private TextView fileHintView;//显示状态
    private CloudFile cloudFile;//文件
    private List<CloudFile> imageFiles;//查看多张图片
    private PhotoPagerAdapter pagerAdapter;//图片适配器
    /**
     * Keyed by pager position. A missing or false entry means the spinner shows for that page;
     * true is stored on success, failure or cancel.
     */
    private SparseArray<Boolean> loadedStates=new SparseArray<>();//图片保存是否加载完成状态
    private WebViewFragment webViewFragment;//查看其他文件
    private int currentPosition;//当前页数
    /**
     * Set by a web error or a download error; once set, reaching 100 percent web progress no
     * longer reveals the WebView.
     */
    private boolean loadFailed;//是否加载失败
    /**
     * Set first in onDestroy so that image-loader callbacks arriving later leave loadedStates and
     * the spinner alone.
     */
    private boolean destroyed;//页面是否销毁
    /**
     * Starts false, so the first toggleOrientation call requests landscape.
     */
    private boolean landscape;//是否切换横屏显示
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity and the
     * timer runs there.
     */
    private Handler handler=new Handler();//计时器使用到的handler
    /**
     * Not changed anywhere in this class, so every reading log reports a count of 1.
     */
    private int readingCount=1;//数量
    /**
     * Milliseconds, raised by tickInterval on each tick; 65 ticks give 65000, which
     * reportReadingLog sends as 65 seconds.
     */
    private int studyTime=0;//计时
    /**
     * Preference key for the set of read-record JSON strings written by recordReading and read and
     * cleared by uploadReadRecords.
     */
    private final String recordKey = "readRecoder";
    private CloudFileType cloudFileType;//文件夹类型
    /**
     * The first run is posted with no delay, so one second is counted at once; after about t
     * seconds of viewing, studyTime is roughly (t+1)*1000.
     */
    private Runnable studyTimer=new Runnable() {
        @Override
        public void run() {
            // The reported check stops rescheduling even if a tick was already pending when
            // removeCallbacks ran.
            if (!reported) {
                studyTime+=tickInterval;
                LogManager.warn("数据="+ DateUtil.formatMinuteSecond(studyTime)+" s"+" studyTimeLong="+studyTime);
                handler.postDelayed(studyTimer, tickInterval);
            }
        }
    };
    /**
     * Used both as the amount added and as the repost delay, so studyTime tracks elapsed time in
     * whole seconds.
     */
    int tickInterval=1000;
    /**
     * Guards reportReadingLog. Back, head-bar back and onDestroy all call it, but only the first
     * call sends a log.
     */
    boolean reported=false;
    /**
     * 带返回码跳转到云文件浏览
     * @param mContext
     * @param file
     * @param cloudFileType 业务类型
     */
    public static void startForResult(BaseActivity mContext, int requestCode, CloudFile file, CloudFileType cloudFileType) {
        Intent intent = new Intent(mContext, CloudFileShowActivity.class);
        // The Parcelable cast picks the Parcelable putExtra overload, which matches
        // getParcelableExtra in onCreate; cloudFileType is read back with getSerializableExtra.
        intent.putExtra("cloudFile", (Parcelable)file);
        intent.putExtra("cloudFileType", cloudFileType);
        mContext.jumpToActivityForResult(intent, requestCode);
    }
    /**
     * 不带返回码跳转到云文件显示
     * @param mContext
     * @param file
     * @param cloudFileType 业务类型
     */
    public static void start(BaseActivity mContext, CloudFile file, CloudFileType cloudFileType) {
        Intent intent = new Intent(mContext, CloudFileShowActivity.class);
        intent.putExtra("cloudFile", (Parcelable)file);
        intent.putExtra("cloudFileType", cloudFileType);
        mContext.jumpToActivity(intent);
    }

    /**
     * 收藏接口
     * @param file
     */
    private void addAttention(CloudFile file) {
        RequestParams params = new RequestParams(App.sessionParams);
        // A request is sent only when the file has a non-empty Id; otherwise only a toast appears.
        // The folder name sent is fixed.
        if (file != null && !TextUtils.isEmpty(file.Id)) {
            params.put("fileId", file.Id);
            params.put("folderName", "企业内刊");
            HttpUtil.request(mContext, "mCloudDisk/AddFoundationStudieFileAttention", params, new HttpResultHandler() {
                @Override
                public void onSuccess(String info) {
                    // Shows the server's info string on success; errors fall to
                    // HttpResultHandler's default handling.
                    ToastUtil.show(""+info);
                }
            });
        } else {
            ToastUtil.show("该文件链接地址不存在");
        }
    }
    /**
     * 上传记录接口
     */
    private void uploadReadRecords( final boolean openDetail) {
        // Reads the stored record set, with an empty set as the default. A null or empty result
        // goes to the else branch, which still opens the detail screen if asked.
        Set<String>temps=BaseApplication.getInstance().getStringSet3(true,recordKey, new HashSet<String>());
        if(temps!=null && !temps.isEmpty()){
            List<AddRecoder> recodes=new ArrayList<>();
            Iterator iterator=temps.iterator();
            while (iterator.hasNext()){
                // Each stored string is turned back into an AddRecoder, and the whole list is
                // serialized again as one JSON array in ReadUsers.
                recodes.add(JsonUtils.toObject((String)iterator.next(), AddRecoder.class));
            }
            String result=JsonUtils.toJson(recodes);
            RequestParams params=new RequestParams(App.sessionParams);
            params.put("ReadUsers",result);
            HttpUtil.request(this, "mCloudDiskByTenant/AddRead", params, new HttpResultHandler(false,false) {
                // The empty handStart and handFinish overrides replace the base start and finish
                // handling with nothing for this background upload.
                @Override
                protected void handStart() {
                }
                @Override
                protected void handFinish() {
                }
                @Override
                public void onError(ErrorInfo errorInfo, String msg) {
                    // On error the stored set is kept, so these records go out with the next
                    // upload. The detail screen still opens when openDetail is set.
                    super.onError(errorInfo, msg);
                    LogManager.debug(msg);
                    if (openDetail) {
                        Intent intent = new Intent(CloudFileShowActivity.this, FoundationPopularityActivity.class);
                        intent.putExtra("cloudFileId", cloudFile.Id);
                        jumpToActivity(intent);
                    }
                }
                @Override
                public void onSuccess(String json) {
                    LogManager.debug(json);
                    if (openDetail) {
                        Intent intent = new Intent(CloudFileShowActivity.this, FoundationPopularityActivity.class);
                        intent.putExtra("cloudFileId", cloudFile.Id);
                        jumpToActivity(intent);
                    }
                    // The key is cleared only after success, so every record in the set stays
                    // queued until a batch is accepted.
                    BaseApplication.getInstance().remove(true,recordKey);
                }
            });
        }
        else {
            if (openDetail){
                Intent intent = new Intent(this, FoundationPopularityActivity.class);
                intent.putExtra("cloudFileId", cloudFile.Id);
                jumpToActivity(intent);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudfile_show_layout);
        // Neither start helper puts "forward" or "position", so through them canForward is true
        // and position is 0.
        canForward=getIntent().getBooleanExtra("forward", true);
        currentPosition=getIntent().getIntExtra("position", 0);
        cloudFile = (CloudFile)getIntent().getParcelableExtra("cloudFile");
        imageFiles = (List<CloudFile>)getIntent().getSerializableExtra("imageFiles");
        cloudFileType=(CloudFileType)getIntent().getSerializableExtra("cloudFileType");
        // A single cloudFile takes precedence: imageFiles is dropped, so the pager later shows
        // just this file.
        if(cloudFile!=null) {
            imageFiles=null;
            showFile();
        }else if(imageFiles!=null&&imageFiles.size()>0) {
            // An out-of-range position falls back to the first image; for example, position 5 with
            // 3 images shows image 0.
            if(currentPosition<0||currentPosition>=imageFiles.size())
                currentPosition=0;
            cloudFile=imageFiles.get(currentPosition);
            showFile();
        }else {
            ToastUtil.show("获取文件信息失败");
            // With neither a file nor images, the activity shows a toast and closes.
            destroyCurrentActivity();
        }
        // Starts the viewing timer; with delay 0 the first tick runs as soon as the main thread is
        // free.
        handler.postDelayed(studyTimer, 0);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setLeftListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports before closing. onDestroy calls it again, but the reported flag turns
                // that call into a no-op.
                reportReadingLog();
                destroyCurrentActivity();
            }
        });
    }
    /**
     * 显示云文件
     */
    private void showFile() {
        // Runs once from onCreate, after cloudFile has been chosen.
        LogManager.debug("show file "+cloudFile.Id+" "+cloudFileType);
        // For example, name "Plan.PDF" with extension ".pdf" gives true; name "Plan" gives false,
        // and "Plan.pdf" is displayed.
        nameIncludesExtension = cloudFile.name.toLowerCase().endsWith(cloudFile.extension.toLowerCase());
        // The format comes from sourcePath, not the name, and picks the first matching branch
        // below in this order: web, image, video, other.
        fileFormat = FileFormat.getFileFormat(cloudFile.sourcePath);
        getHeadBar().setTitleText(cloudFile.name);
        // For FOUNDATION files, the popularity button uploads pending read records first and then
        // opens FoundationPopularityActivity.
        if(cloudFileType==CloudFileType.FOUNDATION){
            getHeadBar().setRight2Text("人气");
            getHeadBar().setRight2Icon(R.drawable.hot_blue);
            getHeadBar().setViewDrawablePadding(5, (int)(App.getInstance().getScreenDensity() *5));
            getHeadBar().setRight2Visible(true);
            getHeadBar().setRight2Listener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadReadRecords(true);
                }
            });
        }
        fileTextView = (TextView)findViewById(R.id.fileTextView);
        fileHintView = (TextView)findViewById(R.id.fileHintView);
        localView = (TextView) findViewById(R.id.localView);
        forwardView = (TextView)findViewById(R.id.forwardView);
        forwardView.setOnClickListener(this);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
        imagePager = (ViewPager)findViewById(R.id.imagePager);
        materialProgressView=(MaterialProgressView)findViewById(R.id.materialProgressView);
        if(getCustomTheme() != null){
            materialProgressView.setColorSchemeColors(getResources().getColor(getCustomTheme().getColorId()));
        }
        // Forwarding shows the button as-is. Otherwise it appears only for collectable files,
        // relabelled as collect; else it keeps its layout visibility.
        if (canForward) {
            forwardView.setVisibility(View.VISIBLE);
        }else {
            if (cloudFile != null && cloudFile.canCollect) {
                forwardView.setVisibility(View.VISIBLE);
                forwardView.setText("收藏");
            }
        }
        // The rotate action is registered here, but it is made visible only once web content is
        // revealed or the reader opens the file.
        if (fileFormat != null && fileFormat.supportOpenByWeb()) {
            getHeadBar().setRightText("旋转");
            getHeadBar().setRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOrientation();
                }
            });
            // The local-view option is offered only when App.x5ViewInited is true.
            localView.setVisibility(App.x5ViewInited ? View.VISIBLE : View.GONE);
            localView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching hides the web fragment and starts a download that opens the file
                    // in a TbsReaderView inside the same frame.
                    hideFragment(webViewFragment);
                    localView.setVisibility(View.GONE);
                    setupTbsReader();
                }
            });
            showFileName();
            setupWebView();
        }
        else if (fileFormat != null && fileFormat.supportOpenByImage()) {
            // A single image is wrapped in a one-item list, so the pager and onPageSelected handle
            // both cases the same way.
            if (imageFiles == null) {
                imageFiles = new ArrayList<CloudFile>();
                imageFiles.add(cloudFile);
                currentPosition = 0;
            }
            pagerAdapter = new PhotoPagerAdapter(imageFiles);
            imagePager.setAdapter(pagerAdapter);
            // The page is set before the listener is added, so onPageSelected does not fire for
            // the starting page; the title was already set above.
            imagePager.setCurrentItem(currentPosition);
            imagePager.addOnPageChangeListener(this);
            imagePager.setVisibility(View.VISIBLE);
        } else if (fileFormat != null && fileFormat.supportOpenByVideo()) {
            showFileName();
            fileHintView.setText("点击播放视频");
            OnClickListener playClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoShowActivity.start(mContext, null, cloudFile.sourcePath, true);
                }
            };
            fileTextView.setOnClickListener(playClickListener);
            fileHintView.setOnClickListener(playClickListener);
            // The video and unsupported branches return before recordReading, so only web and
            // image views record a FOUNDATION read.
            return;
        } else {
            showFileName();
            fileHintView.setText("文件不支持查看");
            return;
        }
        recordReading();
    }
    /**
     * 显示文件名和图标
     */
    private void showFileName() {
        fileTextView.setText(nameIncludesExtension?cloudFile.name:cloudFile.name+cloudFile.extension);
        // The icon is chosen from sourcePath. Bounds must be set because setCompoundDrawables
        // draws with the drawable's own bounds, unlike the WithIntrinsicBounds variant.
        Drawable drawable=mContext.getResources().getDrawable(FileIcons.getLargeIcon(cloudFile.sourcePath));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        fileTextView.setCompoundDrawables(null,drawable, null, null);
    }
    /**
     * 更新页面加载，显示进度条
     */
    private void updatePageLoading() {
        // A missing entry returns null, which is not Boolean.TRUE, so unreported pages show the
        // spinner. The identity test works because autoboxed true is the cached Boolean.TRUE.
        Boolean loaded=loadedStates.get(imagePager.getCurrentItem());
        materialProgressView.setVisibility(loaded==Boolean.TRUE?View.GONE:View.VISIBLE);
    }
    /**
     * 加载WebView
     */
    private void setupWebView() {
        // The fragment is added to frameLayout, and all web setup waits until it reports that its
        // WebView is ready.
        webViewFragment = new WebViewFragment();
        addFragment(R.id.frameLayout, webViewFragment);
        webViewFragment.setOnWebViewReadyListener(new WebViewFragment.OnWebViewReadyListener() {
            @Override
            public void onWebViewReady(WebView webView) {
                // Alpha 0 hides the page while it loads; after an error it stays hidden, and only
                // the hint text changes.
                webViewFragment.setWebAlpha(0);
                webViewFragment.setWebClientListener(new WebViewFragment.WebClientListener() {
                    @Override
                    public void onReceivedError(int errorCode, String description, String failingUrl) {
                        webViewFragment.setWebAlpha(0);
                        fileHintView.setText("文件查看失败");
                        loadFailed = true;
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(String url) {
                        // Returning false lets the WebView load every navigated URL itself.
                        return false;
                    }
                });
                webViewFragment.setProgressListener(new WebViewFragment.ProgressListener() {
                    int lastProgress;
                    @Override
                    public void onProgressChanged(int webProgress, int jsProgress) {
                        // Acts only when progress changes. At 100 percent with no failure,
                        // hideProgressRunnable is posted with a delay of 1000, which is what
                        // finally reveals the page.
                        if (lastProgress != webProgress) {
                            lastProgress = webProgress;
                            if (webProgress == 100) {
                                if (!loadFailed)
                                    post(hideProgressRunnable, 1000);
                            }
                        }
                    }
                    @Override
                    public void onReceivedTitle(String title) {
                    }
                    // Makes the WebView opaque and shows the rotate action in the head bar.
                    Runnable hideProgressRunnable=new Runnable() {
                        @Override
                        public void run() {
                            webViewFragment.setWebAlpha(1);
                            getHeadBar().setRightVisible(true);
                        }
                    };
                });
                webViewFragment.loadUrl(HttpUtil.wrapWithProxyUrl(cloudFile.sourcePath));
            }
        });
    }
    /**
     * 加载第三服务：腾讯的TbsReaderView
     */
    private void setupTbsReader() {
        // The reader callback ignores every action.
        tbsReaderView = new TbsReaderView(mContext, new ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
            }
        });
        // The reader fills the frame but stays invisible until openFile succeeds, so the hint text
        // stays readable during the download.
        frameLayout.addView(tbsReaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tbsReaderView.setVisibility(View.INVISIBLE);
        DownloadHelper.download(mContext, cloudFile.Id, cloudFile.sourcePath, new DownloadListener() {
            long lastValue;
            @Override
            public void onProgress(long current, long total) {
                // Zero and non-increasing reports are skipped; for example, 0, 200, 200, 150, 500
                // animate only at 200 and 500.
                if (current > 0 && current > lastValue) {
                    lastValue = current;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax((int)total);
                    // One animator is reused: a running animation is cancelled and the next one
                    // starts from the bar's current value. Update listeners are replaced so only
                    // one sets the bar.
                    if (progressAnimator.isRunning())
                        progressAnimator.cancel();
                    progressAnimator.setIntValues(progressBar.getProgress(), (int) current);
                    progressAnimator.setDuration(600);
                    progressAnimator.removeAllUpdateListeners();
                    progressAnimator.addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            progressBar.setProgress((Integer) animation.getAnimatedValue());
                        }
                    });
                    // When current equals total, an end listener hides the bar once the last
                    // animation finishes.
                    if (current == total) {
                        progressAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                    progressAnimator.start();
                }
            }
            // Field initializers run when the listener is built, so the animator exists before any
            // onProgress call even though it is declared later.
            ValueAnimator progressAnimator = new ValueAnimator();
            @Override
            public void onStateChanged(DownloadState state, File file) {
                LogManager.debug("---------------------" + state);
                if (state == DownloadState.RUN) {
                    fileHintView.setText("文件加载中");
                } else if (state == DownloadState.ERROR) {
                    fileHintView.setText("文件加载失败");
                    loadFailed = true;
                } else if (state == DownloadState.END) {
                    // filePath is the downloaded file, and tempPath is the external storage root
                    // given to the reader.
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", file.getPath());
                    bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
                    // The first character of the extension is dropped before preOpen; for example,
                    // ".docx" becomes "docx".
                    boolean isSupport = tbsReaderView.preOpen(cloudFile.extension.substring(1), false);
                    LogManager.debug("---------------------" + file.getAbsolutePath() + "  " + cloudFile.extension + "  " + isSupport);
                    // Only a supported type is opened and revealed together with the rotate
                    // action; otherwise the hint reports that viewing is unsupported.
                    if (isSupport) {
                        tbsReaderView.openFile(bundle);
                        tbsReaderView.setVisibility(View.VISIBLE);
                        getHeadBar().setRightVisible(true);
                    } else {
                        fileHintView.setText("文件不支持查看");
                    }
                }
            }
        });
    }
    /**
     * 记录阅读记录、上传记录
     */
    private void recordReading(){
        // Only FOUNDATION files record reads. Each record holds the user Id, the file Id and the
        // local time to the second.
        if(cloudFileType==CloudFileType.FOUNDATION){
            AddRecoder recoder=new AddRecoder();
            recoder.UserId= App.getInstance().getLoginInfo().Id;
            recoder.HeadId=cloudFile.Id;
            recoder.CreateTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String recordJson= com.tormerex.cloud.util.JsonUtils.toJson(recoder);
            LogManager.debug("toJson  "+recordJson);
            // Records are stored as a string set, so a reopen within the same second produces an
            // identical JSON string that is stored once.
            BaseApplication.getInstance().addToStringSet(true,recordKey,recordJson);
            // Uploads at once when online; otherwise the record waits for the next upload from the
            // popularity button or a later view.
            if(SystemUtil.isNetworkAvailable(this)){
                uploadReadRecords(false);
            }
        }
    }
    /**
     * 上传阅读日志
     */
    private void reportReadingLog() {
        // Removes the pending tick first, so studyTime stops growing before it is read.
        removeCallbacks(studyTimer);
        if(!reported && cloudFile != null) {
            Map<String, String> params = new HashMap<>();
            params.put("sourceId", cloudFile.Id);
            params.put("sourceType", "0");
            params.put("readingCount", "" + readingCount);
            // Integer division gives whole seconds; for example, 65999 ms is sent as 65. The same
            // value is sent as readingTime and lastProgress.
            params.put("readingTime", "" + Integer.parseInt(""+studyTime/1000));
            params.put("lastProgress", "" + Integer.parseInt(""+studyTime/1000));
            params.put("lastLogonDevice", "Android");
            params.put("lastTime", DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss"));
            // The log is handed to BackgroundTaskManager as a ReadingLogTask, not sent from this
            // activity.
            BackgroundTaskManager.addTask(new ReadingLogTask("mVideo/SetReadingLog", params));
            reported = true;
        }
    }

    /**
     * Each call requests the opposite fixed orientation and then flips landscape, so calls
     * alternate landscape, portrait, and so on.
     */
    public void toggleOrientation() {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        landscape = !landscape;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one given to ShareToContactsActivity.share in onClick. Each
        // chosen recent contact gets one disk-file message named name plus extension.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<ShareRecent> recents = (List<ShareRecent>)data.getSerializableExtra("recents");
            for (ShareRecent shareRecent : recents) {
                NIMTool.sendDiskFileMessage(shareRecent.account, shareRecent.sessionType, cloudFile.Id, cloudFile.name + cloudFile.extension, cloudFile.sourcePath, cloudFile.extension, cloudFile.size);
            }
            ToastUtil.show("消息已发送");
        }
    }
    @Override
    public void onBackPressed() {
        // Reports before the default back handling finishes the activity.
        reportReadingLog();
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        if (v == forwardView) {
            if (canForward) {
                // Forwarding opens contact selection; the result returns through onActivityResult
                // with request code 100.
                ShareToContactsActivity.share(mContext, 100, ShareConfig.build("转发给"), true);
            }else {
                if (cloudFile.canCollect) {
                    addAttention(cloudFile);
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Marked destroyed first. The reader is stopped if it was created, and the log is reported
        // unless back handling already did it.
        destroyed = true;
        if (tbsReaderView != null)
            tbsReaderView.onStop();
        reportReadingLog();
        super.onDestroy();
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int pos) {
        // cloudFile follows the selected page, so the title, the collect button and later forward
        // or collect actions refer to the visible image.
        cloudFile = imageFiles.get(pos);
        getHeadBar().setTitleText(cloudFile.name);
        // When forwarding is allowed, the button stays as it is; otherwise it is shown as collect
        // or hidden for each page.
        if (!canForward) {
            if (cloudFile != null && cloudFile.canCollect) {
                forwardView.setVisibility(View.VISIBLE);
                forwardView.setText("收藏");
            }else {
                forwardView.setVisibility(View.INVISIBLE);
            }
        }
        // The spinner follows the new page's load state, as recorded in loadedStates.
        updatePageLoading();
    }
    /**
     * Builds a PhotoView for each page on demand and removes it on destroy. The view itself is the
     * page key, hence the identity test in isViewFromObject.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private List<CloudFile> files;
        public PhotoPagerAdapter(List<CloudFile> files) {
            this.files = files;
        }
        @Override
        public int getCount() {
            return files.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View )object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }
        public View createPage(ViewGroup container, int position) {
            PhotoView view = new PhotoView(container.getContext());
            // The view is attached to the container before loading starts, so the loader's
            // callbacks can reach it.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String url = files.get(position).sourcePath;
            loadImage(position, view, url);
            return view;
        }
        private void loadImage(final int position, ImageView imageView, String url) {
            // Every callback stores the page's state and then refreshes the spinner for the
            // current item. Failure and cancel count as finished, so the spinner does not stay on.
            ImageLoader.getInstance().displayImage(url, imageView, BitmapUtils.coverFailImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (!destroyed) {
                        loadedStates.put(position, false);
                        updatePageLoading();
                    }
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (!destroyed) {
                        loadedStates.put(position, true);
                        updatePageLoading();
                    }
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!destroyed) {
                        loadedStates.put(position, true);
                        updatePageLoading();
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (!destroyed) {
                        loadedStates.put(position, true);
                        updatePageLoading();
                    }
                }
            });
        }
    }
}

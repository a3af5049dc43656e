package com.tormerex.cloud.view.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormerex.cloud.activity.VideoPlayActivity;
import com.tormerex.cloud.bean.BaseVideo;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.util.VideoCacheUtil;
import com.tormerex.cloud.view.WordImageView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

/**
 * 视频播放器的标准UI
 * 相当于一个短视频播放器
 */

public class JCVideoPlayerStandard2 extends VideoPlayerBase {

    /**
     * The thumbnail shows the image from the video's picUrl; the cover stays up in the idle,
     * preparing and error layouts, where no frame is playing yet.
     */
    public ImageView thumbImageView, coverImageView;
    public ImageView backButton;// 返回键
    public TextView titleTextView;// 视频的标题
    public ProgressBar loadingProgressBar;
    /**
     * Set only by setUp; in network mode clickStart shows a toast and returns while it is null.
     */
    private BaseVideo video;
    private Context context;
    /**
     * Read only when a download finishes, to check whether this row is still on screen; setUp must
     * have supplied it before then.
     */
    private ListView listView;

    /**
     * Set by setLocalInfo and never cleared here, so a view switched to local mode keeps skipping
     * the cache and network logic.
     */
    private boolean localMode = false;//显示本地视频标志

    public JCVideoPlayerStandard2(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        //初始化组件引用
        this.context = context;

        // These ids must exist in the layout from getLayoutId; thumb and back are dereferenced
        // just below, so a missing one fails here.
        titleTextView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        thumbImageView = (ImageView) findViewById(R.id.thumb);
        coverImageView = (ImageView) findViewById(R.id.cover);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading);

        //初始化事件的监听
        thumbImageView.setOnClickListener(this);
        // Both taps arrive in onClick; a thumbnail tap is handled exactly like the start button.
        backButton.setOnClickListener(this);
    }

    /**
     * Binds a network video and the list containing this row, then resets to idle; calling it
     * again rebinds a recycled row to another video.
     */
    public void setUp(ListView listView, final BaseVideo video) {
        this.video = video;
        this.listView = listView;

        // The image loads asynchronously into the thumbnail, which the idle layout keeps visible.
        ImageLoader.getInstance().displayImage(video.picUrl, thumbImageView);
        //设置state,设置并展示Ui
        currentState = 0;
        setStateAndUi(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jc_layout_standard;
    }

    @Override
    public void onClick(View v) {
        LogManager.debug("mCurrentState    " + currentState);
        // Dispatch is by view id; the back button is registered but has no branch, so its taps do
        // nothing here.
        int i = v.getId();
        if (i == R.id.start) {
            clickStart();
        } else if (i == R.id.thumb) {
            clickStart();
        } else if (i == R.id.surface_container) {
            // Surface taps are ignored until videoPath is set, which happens only once a cached or
            // downloaded file or a local path is ready.
            if (!TextUtils.isEmpty(videoPath)) {
                // Only playing, paused and complete open full screen; preparing, buffering, idle
                // and error ignore the tap.
                switch (currentState) {
                    case 6:
                    case 5:
                    case 2:
                        //保存当前的播放位置
                        PlayerManager.getInstance().mediaPlayer.pause();
                        // Only the playing state needs its UI switched to paused; paused and
                        // complete keep their current layout.
                        if (currentState == 2) {
                            setStateAndUi(5);
                        }
                        // Read after pausing so the full-screen activity can resume at the same
                        // point, in milliseconds as MediaPlayer reports it.
                        int position = PlayerManager.getInstance().mediaPlayer.getCurrentPosition();
                        //创建全屏视频播放的Activity
                        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra("position", position);
                        // Uses the context stored in initViews.
                        context.startActivity(intent);
                        break;
                }
            }
        }
    }

    /**
     * Idle or error starts playback, playing pauses, paused resumes, and complete restarts. In
     * network mode, starting first depends on the cache state, and the video must be present with
     * a non-empty url.
     */
    private void clickStart() {
        //封装播放逻辑
        if (localMode) {
            // In local mode no checks are needed, since videoPath already holds the path from
            // setLocalInfo.
            if (currentState == 0 || currentState == 7) {
                setStateAndUi(1);
                startPlayback();
            } else if (currentState == 2) {
                // Pauses in place so that resuming in state 5 continues from the same position.
                PlayerManager.getInstance().mediaPlayer.pause();
                setStateAndUi(5);
            } else if (currentState == 5) {
                PlayerManager.getInstance().mediaPlayer.start();
                setStateAndUi(2);
            } else if (currentState == 6) {
                //播放完成之后
                setStateAndUi(1);
                startPlayback();
            }
        } else {
            // Both guards show a toast and return without changing state.
            if (video == null) {
                ToastUtil.show("\u89c6\u9891\u5730\u5740\u65e0\u6548");
                return;
            } else if (TextUtils.isEmpty(video.url)) {
                ToastUtil.show("\u89c6\u9891\u5730\u5740\u5931\u6548,\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5");
                return;
            }
            //未播放或出错时
            if (currentState == 0 || currentState == 7) {
                // Three outcomes are handled: CACHED, NOT_CACHED and DOWNLOADING. Any other code
                // leaves the view unchanged.
                final int code = VideoCacheUtil.getCacheState(getContext(), video);
                if (code == VideoCacheUtil.CACHED) {
                    //已缓存,直接播放本地文件
                    videoPath = "file://" + VideoCacheUtil.getCachePath(video.id);

                    // Preparing state is entered before startPlayback so the spinner shows while
                    // the player prepares.
                    setStateAndUi(1);
                    startPlayback();
                } else if (code == VideoCacheUtil.NOT_CACHED) {
                    //判断当前是否可以下载(网络状况)
                    if (!SystemUtil.isNetworkAvailable(getContext())) {
                        // With no network, nothing is downloaded and the state stays idle or
                        // error.
                        ToastUtil.show("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
                    } else if (!SystemUtil.isWifiConnected(getContext())) {
                        //当前处于移动网络情况,询问用户是否继续
                        DialogBuilderFactory.createBuilder(getContext()).setMessage("\u76ee\u524d\u6b63\u5728\u4f7f\u7528\u79fb\u52a8\u7f51\u7edc,\u662f\u5426\u7ee7\u7eed\u52a0\u8f7d\u5c0f\u89c6\u9891,\u5982\u679c\u7ee7\u7eed,\u5c06\u6d88\u8017\u5c11\u91cf\u6d41\u91cf").setNegativeButton("\u53d6\u6d88", null).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download starts only from the positive button; the negative
                                // button has no listener, so cancelling just closes the dialog.
                                VideoCacheUtil.download(getContext(), video, new VideoCacheUtil.DownloadListener() {
                                    @Override
                                    public void onFinish(String url, boolean isFinish) {
                                        LogManager.debug("isFinish                      " + isFinish);
                                        if (isFinish) {
                                            LogManager.debug("baseVideoInfo.url     " + video.url);
                                            LogManager.debug(".url     " + url);
                                            // The callback is dropped if the row now holds a
                                            // different video url (for example, a recycled row) or
                                            // is hidden, so a late download does not start the
                                            // wrong video.
                                            if (TextUtils.equals(video.url, url) && getVisibility() == VISIBLE) {
                                                int[] position = new int[2];
                                                getLocationInWindow(position);
                                                int[] listViewPosition = new int[2];
                                                listView.getLocationInWindow(listViewPosition);
                                                //对于listView可离开父视图的情况
                                                int minHeight = listViewPosition[1] - getHeight();
                                                int maxHeight = listViewPosition[1] + listView.getHeight();
                                                int y = position[1];
                                                LogManager.debug("-------------y---------------" + y);
                                                LogManager.debug("-------------minHeight---------------" + minHeight);
                                                LogManager.debug("-------------maxHeight---------------" + maxHeight);
                                                // Plays only if this view's top y lies strictly
                                                // between listTop - viewHeight and listTop +
                                                // listHeight, meaning some part overlaps the list
                                                // vertically. Example: list top 200, list height
                                                // 1000, view height 300 gives the range -100 to
                                                // 1200, so y = 500 plays and y = 1250 does not.
                                                if (y > minHeight && y < maxHeight) {
                                                    videoPath = "file://" + VideoCacheUtil.getCachePath(video.id);
                                                    setStateAndUi(1);
                                                    startPlayback();
                                                }
                                            }
                                        } else {
                                            // On failure the spinner is removed and the start
                                            // button returns, so the user can tap again.
                                            loadingProgressBar.setVisibility(GONE);
                                            startButton.setVisibility(VISIBLE);
                                            ToastUtil.show("\u8be5\u89c6\u9891\u627e\u4e0d\u5230\u5566");
                                        }
                                    }

                                    @Override
                                    public void onProgress(String url, long total, long loaded) {
                                        LogManager.debug("total          current            " + total + "            " + loaded);
                                        // Converts bytes to a whole percent: 512 of 2048 loaded
                                        // gives 0.25 * 100 = 25.
                                        loadingProgressBar.setProgress((int) (loaded * 1f / total * 100));
                                        loadingProgressBar.setVisibility(VISIBLE);
                                        startButton.setVisibility(GONE);
                                    }
                                });
                            }
                        }).show();
                    } else {
                        //可以下载,开启下载线程
                        VideoCacheUtil.download(getContext(), video, new VideoCacheUtil.DownloadListener() {
                            // Same handling as the listener in the mobile-network dialog, but
                            // started at once because Wi-Fi is connected.
                            @Override
                            public void onFinish(String url, boolean isFinish) {
                                LogManager.debug("isFinish                      " + isFinish);
                                if (isFinish) {
                                    LogManager.debug("baseVideoInfo.url     " + video.url);
                                    LogManager.debug(".url     " + url);
                                    // The url and visibility checks match the dialog path,
                                    // guarding against a recycled or hidden row.
                                    if (TextUtils.equals(video.url, url) && getVisibility() == VISIBLE) {
                                        int[] position = new int[2];
                                        getLocationInWindow(position);
                                        int[] listViewPosition = new int[2];
                                        listView.getLocationInWindow(listViewPosition);
                                        //对于listView可离开父视图的情况
                                        int minHeight = listViewPosition[1] - getHeight();
                                        int maxHeight = listViewPosition[1] + listView.getHeight();
                                        int y = position[1];
                                        LogManager.debug("-------------y---------------" + y);
                                        LogManager.debug("-------------minHeight---------------" + minHeight);
                                        LogManager.debug("-------------maxHeight---------------" + maxHeight);
                                        // Same on-screen range test as in the dialog path, using
                                        // the list's position in the window.
                                        if (y > minHeight && y < maxHeight) {
                                            videoPath = "file://" + VideoCacheUtil.getCachePath(video.id);
                                            setStateAndUi(1);
                                            startPlayback();
                                        }
                                    }
                                } else {
                                    // A failed download brings the start button back for another
                                    // attempt.
                                    loadingProgressBar.setVisibility(GONE);
                                    startButton.setVisibility(VISIBLE);
                                    ToastUtil.show("\u8be5\u89c6\u9891\u627e\u4e0d\u5230\u5566");
                                }
                            }

                            @Override
                            public void onProgress(String url, long total, long loaded) {
                                LogManager.debug("total          current            " + total + "            " + loaded);
                                // The spinner doubles as the download progress indicator while the
                                // start button is hidden.
                                loadingProgressBar.setProgress((int) (loaded * 1f / total * 100));
                                loadingProgressBar.setVisibility(VISIBLE);
                                startButton.setVisibility(GONE);
                            }
                        });
                    }
                } else if (code == VideoCacheUtil.DOWNLOADING) {
                    //正在下载中
                    ToastUtil.show("\u89c6\u9891\u6b63\u5728\u52a0\u8f7d,\u8bf7\u7a0d\u7a0d\u7b49\u5f85...");
                    // This tap attaches no listener; only the spinner and the hidden start button
                    // change.
                    loadingProgressBar.setVisibility(VISIBLE);
                    startButton.setVisibility(GONE);
                }
            } else if (currentState == 2) {
                // Paused in place; state 5 below resumes from here.
                PlayerManager.getInstance().mediaPlayer.pause();
                //播放暂停,处于暂停状态
                setStateAndUi(5);
            } else if (currentState == 5) {
                // Resumes without preparing again, since the player still holds the paused media.
                PlayerManager.getInstance().mediaPlayer.start();
                setStateAndUi(2);
            } else if (currentState == 6) {
                //播放完成之后
                startPlayback();
            }
        }
    }

    /**
     * Idle: the thumbnail and cover sit over the surface, the start button is visible and the
     * spinner hidden. The container values set in each show method are overridden when
     * setStateAndUi hides both containers afterwards.
     */
    private void showIdleUi() {
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(INVISIBLE);
        thumbImageView.setVisibility(VISIBLE);
        coverImageView.setVisibility(VISIBLE);
        updateStartImage();
    }

    /**
     * Preparing: the spinner replaces the start button, and the thumbnail is hidden while the
     * cover stays up.
     */
    private void showPreparingUi() {
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        startButton.setVisibility(INVISIBLE);
        loadingProgressBar.setVisibility(VISIBLE);
        thumbImageView.setVisibility(INVISIBLE);
        coverImageView.setVisibility(VISIBLE);
    }

    /**
     * Playing and paused share one layout; only the icon from updateStartImage tells them apart.
     */
    private void showPlayingUi() {
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(INVISIBLE);
        thumbImageView.setVisibility(INVISIBLE);
        coverImageView.setVisibility(INVISIBLE);
        updateStartImage();
    }

    private void showPausedUi() {
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(INVISIBLE);
        thumbImageView.setVisibility(INVISIBLE);
        coverImageView.setVisibility(INVISIBLE);
        updateStartImage();
    }

    /**
     * Buffering hides the start button, so its icon is not refreshed.
     */
    private void showBufferingUi() {
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        startButton.setVisibility(INVISIBLE);
        loadingProgressBar.setVisibility(VISIBLE);
        thumbImageView.setVisibility(INVISIBLE);
        coverImageView.setVisibility(INVISIBLE);
    }

    /**
     * Complete brings the thumbnail back without the cover, with a play icon for restarting.
     */
    private void showCompleteUi() {
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(INVISIBLE);
        thumbImageView.setVisibility(VISIBLE);
        coverImageView.setVisibility(INVISIBLE);
        updateStartImage();
    }

    /**
     * Error keeps the cover and shows the start button with the retry icon.
     */
    private void showErrorUi() {
        topContainer.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(INVISIBLE);
        thumbImageView.setVisibility(INVISIBLE);
        coverImageView.setVisibility(VISIBLE);
        updateStartImage();
    }

    /**
     * Pause icon while playing, error icon in state 7, play icon in every other state, each with
     * the word of what its tap does.
     */
    private void updateStartImage() {
        if (currentState == 2) {
            startButton.setImageResource(R.drawable.jc_click_pause_selector);
            ((WordImageView) startButton).setText("暂停");
        } else if (currentState == 7) {
            startButton.setImageResource(R.drawable.jc_click_error_selector);
            ((WordImageView) startButton).setText("重试");
        } else {
            startButton.setImageResource(R.drawable.jc_click_play_selector);
            ((WordImageView) startButton).setText("播放");
        }
    }

    /**
     * @param path 设置播放本地视频的路径
     */
    public void setLocalInfo(String path) {
        localMode = true;
        currentState = 0;
        videoPath = path;
        setStateAndUi(0);
    }

    /**
     * 播放状态的处理
     *
     * @param state
     */
    @Override
    protected void setStateAndUi(int state) {
        // The switch below reads currentState rather than state, so it relies on this base call to
        // store the new value first.
        super.setStateAndUi(state);
        switch (currentState) {
            // State 4 has no case, so it changes only the two containers hidden after the switch.
            case 0://未播放
                showIdleUi();
                break;
            case 1://准备中
                showPreparingUi();
                break;
            case 2://播放中
                showPlayingUi();
                break;
            case 3://缓冲中
                showBufferingUi();
                break;
            case 5://暂停
                showPausedUi();
                break;
            case 6://播放完成
                showCompleteUi();
                break;
            case 7://出错
                showErrorUi();
                break;
        }
        // Runs after every state, so both containers end up GONE whatever the show method set.
        topContainer.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
    }
}

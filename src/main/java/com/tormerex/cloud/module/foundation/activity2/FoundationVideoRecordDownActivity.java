/*
 * Shows a swipe-to-delete list of videos: unfinished downloads (VideoFile) come first and finished
 * ones (VideoFileDownInfo) follow. A header line shows used and free storage. reloadList rebuilds
 * the shared items list and holderMap, and bindData fills each row. For unfinished rows, bindData
 * also registers the row's holder so that refreshTask can poll DownloadManager and update progress
 * in place. Polling runs only between onResume and onPause. It stops once every tracked row
 * reaches success, cancelled or failure, and it restarts on a StartDownload broadcast or a retry.
 * The first SUCCESS seen for a URL posts a reload, which moves that video into the finished
 * section.
 */
package com.tormerex.cloud.module.foundation.activity2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.BiMap;
import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.bean.foundation.VideoFileDownInfo;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util2.FloatFormatter;
import com.tormerex.cloud.util2.StorageInfo;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.core.app.DialogBuilderFactory;
import com.lidroid.xutils.http.HttpHandler.State;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FoundationVideoRecordDownActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {
    String title;
    String fragmentType;
    LinearLayout parentLayout;
    private ListViewEx listView;
    private BaseListAdapter<Object> adapter;
    private EmptyView emptyView;
    /**
     * Backing list that the adapter reads directly, holding VideoFile and VideoFileDownInfo
     * objects; every change here is followed by notifyDataSetChanged in reloadList.
     */
    private List<Object> items = new ArrayList<>();
    TextView storeMsgView;
    /**
     * Filled by bindData for each unfinished row and cleared by reloadList, so refreshTask only
     * touches holders bound since the last rebuild.
     */
    private BiMap<VideoFile, ViewHolder> holderMap = new BiMap<>();
    /**
     * URLs already reported as finished, so that getStateText posts reloadList once per finished
     * download instead of on every poll.
     */
    private List<String> finishedUrls = new ArrayList<>();
    /**
     * 利用Handler延迟刷新进度条
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Starts true, so an empty holderMap ends polling after this pass.
            boolean finished = true;
            if (holderMap.size() > 0) {
                for (Map.Entry<VideoFile, ViewHolder> entry : holderMap.entrySet()) {
                    if (!updateDownloadItem(entry.getValue(), entry.getKey())) {
                        finished = false;
                    }
                }
            }

            // Drops any queued copy before rescheduling, which keeps a single polling chain even
            // when onResume, retries and broadcasts each post this task.
            removeCallbacks(refreshTask);
            if (!finished) {
                post(this, 500);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.tormerex.dudu.action.StartDownload".equals(intent.getAction())) {
                // Sets sizeReported. From then on bindData stops logging the total.
                sizeReported = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // A download may have just been added, so polling is restarted from a clean
                    // state.
                    removeCallbacks(refreshTask);
                    post(refreshTask, 500);
                }
            }
        }
    };

    /**
     * Maps the download State to a status label; unknown states fall through to the last label.
     */
    private String getStateText(DownloadInfo info) {
        if (info.getState() == State.CANCELLED) {
            return "已暂停";
        } else if (info.getState() == State.SUCCESS) {
            if (!finishedUrls.contains(info.getDownloadUrl())) {
                finishedUrls.add(info.getDownloadUrl());
                // Posted instead of called directly, because this runs during a bind or refresh
                // pass and reloadList clears items and holderMap.
                post(new Runnable() {

                    @Override
                    public void run() {
                        reloadList();
                    }
                });
            }

            return "已完成";
        } else if (info.getState() == State.FAILURE) {
            return "下载失败";
        } else if (info.getState() == State.WAITING) {
            return "等待中";
        } else if (info.getState() == State.STARTED) {
            return "已开始";
        } else if (info.getState() == State.LOADING) {
            return "下载中";
        }

        return "未知";
    }

    /**
     * Only cancelled or failed downloads are restarted; the 200 delay lets the row show its new
     * state sooner than the normal 500 poll.
     */
    private void retryDownload(final DownloadInfo info, final VideoFile file) {
        if (info.getState() == State.CANCELLED || info.getState() == State.FAILURE) {
            VideoDownloadManager.download(this, file, null);
            post(refreshTask, 200);
        }
    }

    /**
     * Writes the size, progress bar, pause overlay and state label for one row. It returns true
     * when the download is in a resting state (success, cancelled or failure), which refreshTask
     * reads as "no more polling needed for this row".
     */
    private boolean updateDownloadItem(ViewHolder holder, final VideoFile file) {
        boolean success = false;
        final DownloadInfo info = DownloadManager.getInstance(this).findByUrl(file.Url);
        holder.setText2(R.id.sizeView, FileUtils.formatFileSize((int) info.getProgress()) + "/" + FileUtils.formatFileSize((int) info.getFileLength()));
        if (!sizeReported) {
            LogManager.debug("useStoreSize3=已用" + FileUtils.formatFileSize((int) usedSize));
        }
        ProgressBar progressBar = (ProgressBar) holder.findView(R.id.progressBar);
        progressBar.setMax((int) info.getFileLength());
        progressBar.setProgress((int) info.getProgress());
        holder.findView(R.id.pauseView).setVisibility(info.getState() == State.CANCELLED || info.getState() == State.FAILURE ? View.VISIBLE : View.GONE);
        // Listeners are rebound on every update so that they close over the latest DownloadInfo;
        // tapping the cover pauses only while LOADING.
        holder.findView(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (info.getState() == State.LOADING) {
                    pauseDownload(info, file);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The pause overlay doubles as the retry button and is visible exactly in the states that
        // retryDownload accepts.
        holder.findView(R.id.pauseView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (info.getState() == State.CANCELLED || info.getState() == State.FAILURE) {
                    retryDownload(info, file);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        holder.setText2(R.id.stateView, getStateText(info));
        // For example, a WAITING or LOADING download returns false and keeps refreshTask
        // scheduling itself.
        if (info.getState() == State.SUCCESS || info.getState() == State.CANCELLED || info.getState() == State.FAILURE) {
            success = true;
        }

        return success;
    }

    private void initViews() {
        listView = (ListViewEx) findViewById(R.id.listView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // set creator
        listView.setMenuCreator(this);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        listView.setOnMenuItemClickListener(this);
        listView.setCloseInterpolator(new BounceInterpolator());
        // Three row types. getTypeFor maps an item to an index, and getTypeAt maps that index to a
        // layout. For example, a VideoFileDownInfo gives 1 and the finished-video layout, a
        // VideoFile gives 2 and the downloading layout, and anything else gives 0 and the head
        // layout.
        adapter = new BaseListAdapter<Object>(this, items, new ViewTypeProvider<Object>() {

            @Override
            public int getTypeCount() {
                return 3;
            }

            @Override
            public int getTypeAt(int i) {
                if (i == 1) {
                    return R.layout.item_foundation_upgrade_download_video_layout;
                }
                if (i == 2) {
                    return R.layout.item_foundation_upgrade_downloading_video_layout;
                }

                return R.layout.item_foundation_upgrade_download_head_layout;
            }

            @Override
            public int getTypeFor(int i, Object t) {
                if (t instanceof VideoFileDownInfo) {
                    return 1;
                } else if (t instanceof VideoFile) {
                    return 2;
                }

                return 0;
            }

        }) {

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                if (item instanceof VideoFileDownInfo) {
                    VideoFileDownInfo info = (VideoFileDownInfo) item;
                    ImageView imageView = (ImageView) holder.findView(R.id.imageView);
                    // The display options depend on whether the recycled view already holds a
                    // drawable.
                    ImageLoader.getInstance().displayImage(info.videoFile.VideoImg, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
                    holder.setText2(R.id.nameView, info.videoFile.Name);
                    // FileSize is scaled by 1024 before formatting, the same scaling reloadList
                    // uses when it sums usedSize.
                    holder.setText2(R.id.sizeView, FileUtils.formatFileSize((long) (info.videoFile.FileSize * 1024)));
                    holder.findView(R.id.newView).setVisibility(info.look ? View.GONE : View.VISIBLE);
                    // reloadList sums the total of finished rows before the rebind.
                    LogManager.debug("useStoreSize=已用" + FileUtils.formatFileSize((int) usedSize));
                } else if (item instanceof VideoFile) {
                    VideoFile file = (VideoFile) item;
                    // Registers the holder so that later polls update this row without a full
                    // rebind.
                    holderMap.put(file, holder);
                    ImageView imageView = (ImageView) holder.findView(R.id.imageView);
                    ImageLoader.getInstance().displayImage(file.VideoImg, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
                    holder.setText2(R.id.nameView, file.Name);
                    updateDownloadItem(holder, file);
                    if (!sizeReported) {
                        LogManager.debug("useStoreSize4=已用" + FileUtils.formatFileSize((int) usedSize));
                    }

                } else {
                    holder.setText2(R.id.typeView, item.toString());
                }
                // Every bind rewrites the storage line, so storeMsgView must be assigned before
                // initViews creates this adapter.
                storeMsgView.setText("已用" + FileUtils.formatFileSize((long) usedSize) + " 可用" + availableGb + "GB");
            }
        };
        listView.setAdapter(adapter);
        // Must follow setAdapter, because reloadList calls adapter.notifyDataSetChanged.
        reloadList();
        // Registration here is paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.tormerex.dudu.action.StartDownload"));
    }

    /**
     * Stays false until the first StartDownload broadcast, and gates the used-size logging in
     * bindData.
     */
    private boolean sizeReported = false;

    /**
     * Only active states are cancelled. The resulting CANCELLED state then shows the pause
     * overlay, which offers retry.
     */
    private void pauseDownload(DownloadInfo info, VideoFile file) {
        if (info.getState() == State.LOADING || info.getState() == State.WAITING || info.getState() == State.STARTED) {
            VideoDownloadManager.cancelDownload(this, file);
        }
    }

    /**
     * Rebuilds the list with in-progress items first and finished items after. holderMap is
     * cleared because its holders may belong to removed rows. usedSize is summed again from the
     * finished items before notify.
     */
    public void reloadList() {
        items.clear();

        // Holders from the previous layout may now belong to other rows, so they are dropped and
        // re-registered as rows rebind.
        holderMap.clear();
        List<VideoFileDownInfo> downloadInfos = VideoDownloadManager.getDownloadInfos();
        List<VideoFile> downloadingVideos = VideoDownloadManager.getDownloadingVideos();
        if (downloadInfos.size() > 0 || downloadingVideos.size() > 0) {
            // Unfinished videos are added before finished ones, which sets the on-screen order.
            items.addAll(downloadingVideos);
            items.addAll(downloadInfos);
        }
        // Only finished downloads count toward used space. For example, finished FileSize values
        // of 2048 and 1024 give (2048 + 1024) × 1024 = 3,145,728.
        usedSize = 0;
        for (VideoFileDownInfo downInfo : downloadInfos) {
            usedSize += downInfo.videoFile.FileSize * 1024;
        }
        adapter.notifyDataSetChanged();
        // The empty view is shown only when neither source returned anything.
        if (items.isEmpty())
            emptyView.showEmptyResult();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops progress polling while the activity is not in the foreground; onResume starts it
        // again.
        removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        post(refreshTask, 500);
    }

    /**
     * Recomputed by reloadList and read by bindData for the storage line.
     */
    float usedSize = 0;
    /**
     * Free space text, read once in onCreate and reused by every later bind.
     */
    String availableGb = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.foundation_video_record_down_activity);
        this.parentLayout = (LinearLayout) this.findViewById(R.id.ll_parent);
        Intent tv_storeMsg = this.getIntent();
        this.title = tv_storeMsg.getStringExtra("ComeTitle");
        this.fragmentType = tv_storeMsg.getStringExtra("fragment");
        this.getHeadBar().setTitleText(this.title);
        this.storeMsgView = (TextView) this.findViewById(R.id.tv_storeMsg);
        // Set before initViews, because the adapter's bindData writes storeMsgView using this
        // value.
        availableGb = FloatFormatter.formatFloat(StorageInfo.getStorageSize("Available_GB"));
        this.storeMsgView.setText("可用" + availableGb + "GB");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void create(SwipeMenu menu) {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setId(1);
        deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
        // The width is 75 density-independent units converted to pixels; for example, a screen
        // density of 2.0 gives 150.
        deleteItem.setWidth((int) (75 * App.getInstance().getScreenDensity()));
        // set item title
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(15);
        deleteItem.setTitleColor(0xFFFFFFFF);
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        Object item = items.get(position);
        if (item instanceof VideoFileDownInfo) {
            VideoFileDownInfo downInfo = (VideoFileDownInfo) item;
            File videoFile = VideoDownloadManager.getVideoFile(downInfo.videoFile.Id);
            if (videoFile.exists()) {
                videoFile.delete();
            }
            VideoDownloadManager.removeDownloadInfo(downInfo);
        } else if (item instanceof VideoFile) {
            VideoFile videoFile = (VideoFile) item;
            DownloadManager.getInstance(this).removeDownloadByUrl(videoFile.Url);
            VideoDownloadManager.removeDownloading(videoFile);
        }
        reloadList();
        // Closed after the reload so that the open menu does not stay on a row that may now show a
        // different video.
        listView.smoothCloseMenu();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Only finished rows respond. The first open marks the video as seen, saves the record and
        // hides the badge on the tapped view without a reload, then starts playback with autoplay.
        Object item = adapter.getItem(position);
        if (item instanceof VideoFileDownInfo) {
            VideoFileDownInfo downInfo = (VideoFileDownInfo) item;
            if (!downInfo.look) {
                downInfo.look = true;
                VideoDownloadManager.saveDownloadInfo(downInfo);
                view.findViewById(R.id.newView).setVisibility(View.GONE);
            }
            PlayVideoActivity.startWithAutoPlay(this, downInfo.videoFile, true);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        DialogBuilderFactory.createBuilder(this)
                .setMessage("确定要删除此条内容吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Object item = parent.getItemAtPosition(position);
                        if (item instanceof VideoFileDownInfo) {
                            VideoFileDownInfo downInfo = (VideoFileDownInfo) item;
                            File videoFile = VideoDownloadManager.getVideoFile(downInfo.videoFile.Id);
                            if (videoFile.exists())
                                videoFile.delete();

                            VideoDownloadManager.removeDownloadInfo(downInfo);
                        } else if (item instanceof VideoFile) {
                            VideoFile videoFile = (VideoFile) item;
                            DownloadManager.getInstance(mContext).removeDownloadByUrl(videoFile.Url);
                            VideoDownloadManager.removeDownloading(videoFile);
                        }
                        reloadList();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return true;
    }
}

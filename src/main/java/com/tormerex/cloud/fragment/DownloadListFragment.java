/*
 * Shows a list of tutorial videos, with active downloads above finished ones under one header row,
 * live progress for the active ones, and deletion by long-press dialog or swipe menu. reloadList
 * rebuilds the rows from VideoDownloadManager. The adapter picks a layout per row type, and each
 * active VideoFile row's holder is recorded in holderMap so refreshTask can rebind it every 500 ms
 * until every recorded download reports a stopped state. onResume and the start-download broadcast
 * restart that polling, and onPause stops it. The first time a download is seen as finished, a
 * reload is posted so its row moves to the finished section.
 */
package com.tormerex.cloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.BiMap;
import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.bean.foundation.VideoFileDownInfo;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.module.foundation.activity2.PlayVideoActivity;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.core.app.DialogBuilderFactory;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 下载列表的fragment
 */

public class DownloadListFragment extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,SwipeMenuListView.OnMenuItemClickListener,SwipeMenuCreator {

    private ListViewEx listView;
    private EmptyView emptyView;
    private List<Object> items = new ArrayList<>();
    private BaseListAdapter<Object> adapter;
    /**
     * Maps each active download to the holder that last bound it; bindData fills it, reloadList
     * clears it, and refreshTask walks it.
     */
    private BiMap<VideoFile,ViewHolder> holderMap = new BiMap<>();
    /**
     * URLs already seen in the SUCCESS state, so each finished download triggers exactly one
     * reload.
     */
    private List<String> finishedUrls = new ArrayList<>();

    /**
     * 定时刷新下载中视频的状态，全部停止后不再刷新
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Starts true so an empty map counts as "all stopped" and polling ends.
            boolean flag = true;
            if(holderMap.size() > 0){
                for (Map.Entry<VideoFile, ViewHolder> entry : holderMap.entrySet()) {
                    // The bind call comes before "&& flag" so every entry is rebound even after
                    // one row reports it is still running; the reverse order would short-circuit
                    // and skip rows.
                    flag = bindDownloadState(entry.getValue(),entry.getKey()) && flag;
                }
            }
            // Drops any pending copy so at most one refresh is queued at a time.
            removeCallbacks(refreshTask);
            if(!flag){
                // Reposts only while at least one download is still waiting, started or loading.
                post(this, 500);
            }
        }
    };

    /**
     * 下载视频的广播接受者
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A newly started download needs its row drawn and the polling restarted, because
            // polling may have ended when everything was stopped.
            if ("com.tormerex.dudu.action.StartDownload".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    removeCallbacks(refreshTask);
                    post(refreshTask, 500);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_view_for_listview_with_empty,null);
        initViews(view);
        return view;
    }

    /**
     * @desc 初始化组件
     * @param view
     */
    private void initViews(View view){
    	listView = (ListViewEx) view.findViewById(R.id.listView);
    	emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setMenuCreator(this);
        listView.setSwipeDirection(1);
        listView.setOnMenuItemClickListener(this);
        listView.setCloseInterpolator(new BounceInterpolator());
        // Three row types: the header string, finished records (VideoFileDownInfo) and active
        // downloads (VideoFile). getTypeFor picks the type index and getTypeAt maps that index to
        // a layout.
        adapter = new BaseListAdapter<Object>(baseActivity, items, new ViewTypeProvider<Object>() {
            @Override
            public int getTypeCount() {
                return 3;
            }

            @Override
            public int getTypeAt(int position) {
                if(position == 1){
                    return R.layout.item_foundation_upgrade_download_video_layout;
                }else if(position == 2){
                    return R.layout.item_foundation_upgrade_downloading_video_layout;
                }
                return R.layout.item_foundation_upgrade_download_head_layout;
            }

            @Override
            public int getTypeFor(int index, Object t) {
                if(t instanceof VideoFileDownInfo){
                    return 1;
                }else if(t instanceof VideoFile){
                    return 2;
                }
                return 0;
            }
        }) {
            @Override
            public void bindData(ViewHolder h, final Object item, int position) {
                if(item instanceof VideoFileDownInfo){
                    VideoFileDownInfo vfd = (VideoFileDownInfo) item;
                    ImageView imageView = (ImageView) h.findView(R.id.imageView);
                    // Uses coverOptions while the ImageView has no drawable yet, and
                    // coverFailImageOptions once it has one.
                    ImageLoader.getInstance().displayImage(vfd.videoFile.VideoImg,imageView,imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
                    h.setText2(R.id.nameView,vfd.videoFile.Name);
                    // FileSize is multiplied by 1024 before formatting, so a value of 2.5 becomes
                    // 2560.
                    h.setText2(R.id.sizeView, FileUtils.formatFileSize((long)(vfd.videoFile.FileSize * 1024.0f)));
                    // The "new" badge stays until onItemClick sets look and saves the record.
                    h.findView(R.id.newView).setVisibility(vfd.look ? View.GONE : View.VISIBLE);
                }else if(item instanceof VideoFile){
                    VideoFile vf = (VideoFile)item;
                    // Registers the holder so refreshTask keeps this row's progress current.
                    holderMap.put(vf,h);
                    ImageView imageView = (ImageView) h.findView(R.id.imageView);
                    ImageLoader.getInstance().displayImage(vf.VideoImg,imageView,imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
                    h.setText2(R.id.nameView,vf.Name);
                    bindDownloadState(h,vf);
                }else{
                    h.setText2(R.id.typeView, item.toString());
                }
            }
        };
        listView.setAdapter(adapter);
        reloadList();
        baseActivity.registerReceiver(downloadReceiver, new IntentFilter("com.tormerex.dudu.action.StartDownload"));
    }

    /**
     * Rebuilds the rows as header, active downloads, then finished records. If both lists are
     * empty, no header is added and the empty view is shown instead. holderMap is cleared because
     * bindData re-registers the holders as rows are redrawn.
     */
    public void reloadList(){
        items.clear();
        holderMap.clear();
        List<VideoFileDownInfo> downloadInfos = VideoDownloadManager.getDownloadInfos();
        List<VideoFile> videoFiles = VideoDownloadManager.getDownloadingVideos();
        if(downloadInfos.size() > 0 || videoFiles.size() > 0){
            items.add("视频教学");
            items.addAll(videoFiles);
            items.addAll(downloadInfos);
        }
        adapter.notifyDataSetChanged();
        if(items.isEmpty()){
            emptyView.showEmptyResult();
        }
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Restarts a download only when it is cancelled or failed. refreshTask is posted after 200 ms
     * because polling may already have stopped.
     */
    private void retryDownload(DownloadInfo info,VideoFile videoFile) {
        if (info.getState() == HttpHandler.State.CANCELLED || info.getState() == HttpHandler.State.FAILURE) {
            VideoDownloadManager.download(baseActivity,videoFile,null);
            post(refreshTask, 200);
        }
    }

    /**
     * Looks up the download by the video's URL and redraws the size text ("progress/length"), the
     * progress bar, the retry icon, the click handlers and the state text. Returns true when the
     * state is SUCCESS, CANCELLED or FAILURE, meaning this row needs no further polling.
     */
    private boolean bindDownloadState(ViewHolder holder,final VideoFile videoFile) {
        final DownloadInfo info = DownloadManager.getInstance(baseActivity).findByUrl(videoFile.Url);
        holder.setText2(R.id.sizeView, FileUtils.formatFileSize((int) info.getProgress()) + "/" + FileUtils.formatFileSize((int) info.getFileLength()));
        ProgressBar progressBar = (ProgressBar) holder.findView(R.id.progressBar);
        // Length and progress are cast to int for the bar and the size text.
        progressBar.setMax((int) info.getFileLength());
        progressBar.setProgress((int) info.getProgress());
        holder.findView(R.id.pauseView).setVisibility(info.getState() == HttpHandler.State.CANCELLED || info.getState() == HttpHandler.State.FAILURE ? View.VISIBLE : View.GONE);
        // The handlers capture the info from this bind and are replaced on every refresh. Tapping
        // the cover pauses the download only while it is LOADING.
        holder.findView(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info.getState() == HttpHandler.State.LOADING){
                    pauseDownload(info,videoFile);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The retry icon is shown for cancelled or failed downloads, and tapping it restarts the
        // download.
        holder.findView(R.id.pauseView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getState() == HttpHandler.State.CANCELLED || info.getState() == HttpHandler.State.FAILURE) {
                    retryDownload(info,videoFile);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        holder.setText2(R.id.stateView,getStateText(info));
        return info.getState() == HttpHandler.State.SUCCESS || info.getState() == HttpHandler.State.CANCELLED || info.getState() == HttpHandler.State.FAILURE;
    }

    /**
     * Cancels only downloads that are loading, waiting or started; other states are left
     * untouched.
     */
    private void pauseDownload(DownloadInfo info,VideoFile videoFile) {
        if (info.getState() == HttpHandler.State.LOADING || info.getState() == HttpHandler.State.WAITING || info.getState() == HttpHandler.State.STARTED) {
            VideoDownloadManager.cancelDownload(baseActivity,videoFile);
        }
    }

    private String getStateText(DownloadInfo info) {
        if (info.getState() == HttpHandler.State.CANCELLED) {
            return "已暂停";
        } else if (info.getState() == HttpHandler.State.SUCCESS) {
            // The reload is posted so it runs after the current bind rather than during it.
            if(!finishedUrls.contains(info.getDownloadUrl())){
                finishedUrls.add(info.getDownloadUrl());
                post(new Runnable() {
                    @Override
                    public void run() {
                        reloadList();
                    }
                });
            }
            return "已完成";
        } else if (info.getState() == HttpHandler.State.FAILURE) {
            return "下载失败";
        } else if (info.getState() == HttpHandler.State.WAITING) {
            return "等待中";
        } else if (info.getState() == HttpHandler.State.STARTED) {
            return "已开始";
        } else if (info.getState() == HttpHandler.State.LOADING) {
            return "下载中";
        } else {
            return "未知";
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver call in initViews, which runs from onCreateView.
        baseActivity.unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }

    //------------------------Listener-------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only finished rows respond to a tap. The first tap marks the record as seen, saves it,
        // and hides the badge directly before playback starts.
        Object item = adapter.getItem(position);
        if(item instanceof VideoFileDownInfo){
            VideoFileDownInfo vfd = (VideoFileDownInfo) item;
            if(!vfd.look){
                vfd.look = true;
                VideoDownloadManager.saveDownloadInfo(vfd);
                view.findViewById(R.id.newView).setVisibility(View.GONE);
            }
            PlayVideoActivity.startWithAutoPlay(baseActivity, vfd.videoFile, true);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Asks for confirmation, then resolves the row by position when OK is pressed. A finished
        // row loses its local file and its record; an active row is removed from both download
        // managers. Returning true consumes the long press, so onItemClick does not also fire.
        DialogBuilderFactory
                .createBuilder(getContext()).setMessage("确定要删除此条内容吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Object item = parent.getItemAtPosition(position);
                        if(item instanceof VideoFileDownInfo){
                            VideoFileDownInfo vfd = (VideoFileDownInfo) item;
                            File file = VideoDownloadManager.getVideoFile(vfd.videoFile.Id);
                            if(file.exists()){
                                file.delete();
                            }
                            VideoDownloadManager.removeDownloadInfo(vfd);
                        }else if(item instanceof VideoFile){
                            VideoFile vf = (VideoFile) item;
                            DownloadManager.getInstance(baseActivity).removeDownloadByUrl(vf.Url);
                            VideoDownloadManager.removeDownloading(vf);
                        }
                        reloadList();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return true;
    }

    @Override
    public void create(SwipeMenu menu) {
        // Builds a single red delete action with id 1, 75 dp wide (scaled by screen density).
        SwipeMenuItem deleteItem = new SwipeMenuItem(baseActivity);
        deleteItem.setId(1);
        deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
        deleteItem.setWidth((int) (App.getInstance().getScreenDensity() * 75.0f));
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(15);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Deletes the same way as the long-press dialog but with no confirmation, then closes the
        // open swipe menu after the reload.
        Object item = items.get(position);
        if(item instanceof VideoFileDownInfo){
            VideoFileDownInfo vfd = (VideoFileDownInfo) item;
            File file = VideoDownloadManager.getVideoFile(vfd.videoFile.Id);
            if(file.exists()){
                file.delete();
            }
            VideoDownloadManager.removeDownloadInfo(vfd);
        }else if(item instanceof VideoFile){
            VideoFile vf = (VideoFile) item;
            DownloadManager.getInstance(baseActivity).removeDownloadByUrl(vf.Url);
            VideoDownloadManager.removeDownloading(vf);
        }
        reloadList();
        listView.closeMenu();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not visible.
        removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling; if nothing is in progress, the first run simply ends it.
        post(refreshTask, 500);
    }
}

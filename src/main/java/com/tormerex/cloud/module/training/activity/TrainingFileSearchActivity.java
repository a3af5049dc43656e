/*
 * Searches the file list handed over by the file tabs, in memory, and shows matches either as
 * document rows or as inline video players, chosen by the "type" extra. No network request is
 * made: loadData filters the passed files by whether the name contains the keyword. Video rows
 * share playingView so that only one plays at a time, and zooming launches TrainingVideoActivity
 * with request code 100, after which onActivityResult moves the same view back into the row
 * container it came from.
 */
package com.tormerex.cloud.module.training.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.refresh.AsyncPageRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.view.MediaPlayerController;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainingFileSearchActivity extends SearchActivity2<CloudFile> {

    /**
     * Reused across searches: loadData clears and refills it each time and returns this same list
     * object.
     */
    ArrayList<CloudFile> matchedFiles = new ArrayList<CloudFile>();
    /**
     * 0 selects the document row layout and any other value the video layout; it is read from the
     * Intent in createSearchProxy.
     */
    int fileType;
    List<CloudFile> files;
    /**
     * The player that most recently reported STARTED; pausing the previous one when another starts
     * leaves one active player.
     */
    DefaultVideoView playingView;
    /**
     * The view and row container captured at zoom time, kept so that onActivityResult can reattach
     * the player where it was.
     */
    DefaultVideoView zoomedVideoView;
    RelativeLayout zoomContainer;

    @Override
    protected com.tormerex.cloud.activity.SearchActivity2<CloudFile>.SearchProxy<CloudFile> createSearchProxy() {
        // These fields are filled before the proxy is built because its binding and loading
        // callbacks read them.
        fileType = getIntent().getIntExtra("type", 0);
        files = (List<CloudFile>)getIntent().getSerializableExtra("files");
        LogManager.debug("------------2"+files);
        Object value = getIntent().getSerializableExtra("file");
        LogManager.debug("------------2"+value);
        return new SearchProxy<CloudFile>(this) {

            @Override
            protected Class<CloudFile> getItemClass() {
                return CloudFile.class;
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object value, int index) {
                bindFile(holder, (CloudFile) value, index);
            }

            protected void bindFile(ViewHolder holder, final CloudFile file, int position) {
                // Type 1 binds the video layout's views; other types bind the document layout's
                // cover, name and size views.
                if (fileType == 1) {
                    final DefaultVideoView view = (DefaultVideoView) holder.findView(R.id.videoView);
                    final RelativeLayout layout = (RelativeLayout) holder.findView(R.id.videoLayout);
                    final TextView title = (TextView) holder.findView(R.id.title);
                    title.setVisibility(View.VISIBLE);
                    view.setVideoStateListener(new DefaultVideoView.OnStateChangeListener() {

                        @Override
                        public void onStateChanged(DefaultVideoView player, MediaPlayerController.PlayState state) {
                            if (state == MediaPlayerController.PlayState.STARTED) {
                                // The title overlay hides while playing and shows again on stop,
                                // pause or completion.
                                title.setVisibility(View.INVISIBLE);

                                // 不同的播放器同时只有一个在播放
                                if (playingView != null && playingView != player) {
                                    playingView.pause();
                                }

                                playingView = player;
                            } else if (state == MediaPlayerController.PlayState.STOPED || state == MediaPlayerController.PlayState.PAUSED || state == MediaPlayerController.PlayState.COMPLETED) {
                                title.setVisibility(View.VISIBLE);
                            }
                        }

                    });
                    view.setVideoSource(file.FilePreview, file.sourcePath, 0);
                    title.setText(file.name);
                    view.setZoomInClickListener(new DefaultVideoView.OnZoomInListener() {

                        @Override
                        public boolean onZoomIn() {
                            zoomedVideoView = view;
                            zoomContainer = layout;
                            // Auto pause and auto release are turned off for the full-screen
                            // handoff, and onActivityResult turns both back on.
                            view.setAutoPause(false);
                            view.setAutoRelease(false);
                            // Request code 100 is the one matched in onActivityResult to restore
                            // the player.
                            TrainingVideoActivity.launch(mContext, file, view, 100);
                            return true;
                        }
                    });
                } else {
                    ImageView coverView = (ImageView) holder.findView(R.id.coverView);
                    TextView nameView = (TextView) holder.findView(R.id.nameView);
                    TextView sizeView = (TextView) holder.findView(R.id.sizeView);
                    // The icon is looked up from name plus extension, the same string shown as the
                    // file name.
                    coverView.setImageResource(FileIcons.getIcon(file.name + file.extension));
                    // size is multiplied by 1024 before formatting, so it is treated as kilobytes:
                    // 2048 is passed as 2,097,152 bytes.
                    sizeView.setText("" + FileUtil.formatFileSize(file.size * 1024L));
                    nameView.setText(file.name + file.extension);
                }
            }

            @Override
            protected ViewTypeProvider<CloudFile> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<CloudFile>(fileType == 0 ? R.layout.training_item_normal_file_layout : R.layout.training_item_video_file_layout);
            }

            @Override
            protected PageRequest2<CloudFile> initRefreshRequest() {
                return new AsyncPageRequest<CloudFile>(this) {

                    @Override
                    protected ArrayList<CloudFile> loadData(Context context, int pageIndex, int from) {
                        // Each search starts from the full files list, so results never narrow
                        // from a previous search.
                        matchedFiles.clear();
                        for (CloudFile cf: files) {
                            // Matching is a case-sensitive substring test on the name only, and
                            // files with an empty name are skipped; the keyword "plan" matches
                            // "planning" but not "Plan".
                            if (!TextUtils.isEmpty(cf.name) && cf.name.contains(searchKeyword))
                                matchedFiles.add(cf);
                        }
                        return matchedFiles;
                    }

                };
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reattaches the player; any other result code skips this step.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case 100:
                if (zoomedVideoView != null) {
                    // A view can have only one parent, so it is removed from its current parent
                    // before being added back.
                    ViewGroup parent = (ViewGroup) zoomedVideoView.getParent();
                    parent.removeView(zoomedVideoView);
                    zoomContainer.addView(zoomedVideoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    zoomedVideoView.setAutoPause(true);
                    zoomedVideoView.setAutoRelease(true);
                    // If playback continued during the full-screen view, the control bar is shown
                    // on the restored player.
                    if (zoomedVideoView.isPlaying())
                        zoomedVideoView.showControl();
                }
                break;
            }
        }
    }

}

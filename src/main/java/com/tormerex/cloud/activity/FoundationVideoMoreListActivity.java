/*
 * Shows a paged two-column grid of videos for the class id passed in the launching intent, and
 * lets the user upload a new video to that class. loadVideoList requests one page at a time, and
 * the callback uses the shared pageIndex and videoList to decide between replacing the list,
 * appending to it, or stopping bottom loading. appendVideos creates the adapter once over the same
 * videoList and only notifies it on later pages. Tapping a locked video goes through
 * showPasswordDialog and checkPassword before opening the detail screen, and the upload button
 * leads through MediaProvideActivity and onActivityResult to EditVideoInfoActivity.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.VideoFile;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ImageOptions;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshRecyclerContainer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FoundationVideoMoreListActivity extends BaseActivity {
    /**
     * Comes from the "id" intent extra; it is sent as ClassId when loading and passed on when
     * uploading, so the screen closes if it is empty.
     */
    private String classId;
    private RefreshRecyclerContainer refreshContainer;
    private RecyclerView recyclerView;
    private SimpleNoDataView noDataView;
    private VideoAdapter adapter;

    /**
     * This one list is shared by reference with the adapter, so clearing or appending here is what
     * the grid shows after a notify.
     */
    private List<VideoFile> videoList = new ArrayList<>();

    /**
     * The next page to request, starting at 1; each successful non-null response advances it, and
     * pull-to-refresh sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * A page shorter than this is taken as the last page.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation_more_list);
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        refreshContainer = (RefreshRecyclerContainer) findViewById(R.id.recyclerView);
        refreshContainer.setMode(RefreshMode.BOTTOM);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                // No loading view on refresh, because the container shows its own progress.
                loadVideoList(false);
            }
        });
        refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {
            @Override
            public void onLoad() {
                // Uses the current pageIndex, which the previous successful response already
                // advanced.
                loadVideoList(false);
            }
        });

        recyclerView = (RecyclerView) refreshContainer.getRefreshableView();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        classId = intent.getStringExtra("id");

        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "\u89c6\u9891\u6587\u4ef6" : title);

        // 上传
        getHeadBar().setRightText("\u4e0a\u4f20");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10 * 60 * 1000 = 600000 is passed as the duration argument, together with
                // request code 120, which onActivityResult checks for.
                int duration = 10 * 60 * 1000;
                MediaProvideActivity.launch(mContext, duration, 120);
            }
        });
        // The header is set up first so it is in place even though the activity is closed here and
        // no request is sent.
        if (TextUtils.isEmpty(classId)) {
            ToastUtil.show("\u89c6\u9891\u5217\u8868\u4e0d\u5b58\u5728");
            destroyCurrentActivity();
            return;
        }

        loadVideoList(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 120 matches the one given to MediaProvideActivity.launch; the picked path
        // and duration are forwarded with classId to the edit screen.
        if (requestCode == 120 && resultCode == RESULT_OK) {// 选择视频上传
            String path = data.getStringExtra("path");
            long duration = data.getLongExtra("duration", 0);
            Intent i = new Intent(mContext, EditVideoInfoActivity.class);
            i.putExtra("path", path);
            i.putExtra("classId", classId);
            i.putExtra("duration", duration);
            jumpToActivity(i);
        }
    }

    /**
     * Sends ClassId, page and rows on top of the shared common params; showLoading only controls
     * whether the no-data view shows its loading state when the request starts.
     */
    private void loadVideoList(final boolean showLoading) {
        RequestParams params = new RequestParams(BaseApp.commonParams);
        params.put("ClassId", classId);
        params.put("page", pageIndex);
        params.put("rows", pageSize);
        HttpHelper.request(this, "mVideo/GetVideoListByClassId", params, new ListResponseHandler<VideoFile>(
                VideoFile.class) {
            @Override
            protected void handFinish() {
                // Runs for both success and error, so the refresh or load-more spinner always
                // stops.
                refreshContainer.finishRefresh();
            }

            @Override
            protected void handStart() {
                if (showLoading) {
                    noDataView.showLoading();
                }
            }

            @Override
            public void onListResult(List<VideoFile> data) {// 成功返回调用
                // A null list stops bottom loading and leaves pageIndex and the list unchanged.
                if (data == null) {// 为空 不允许加载更多
                    refreshContainer.setMode(RefreshMode.NONE);
                } else if (data != null) {
                    // A first-page response replaces the old items, so a refresh does not
                    // duplicate them.
                    if (pageIndex == 1) {
                        videoList.clear();
                    }
                    // With pageSize 10, a page of 10 keeps bottom loading on and moves pageIndex
                    // from 1 to 2; a following page of 4 turns it off and moves pageIndex to 3.
                    if (data.size() < pageSize) {// 返回数据小于pageSize 没有更多
                        refreshContainer.setMode(RefreshMode.NONE);
                    } else {// 否则 加载更多
                        refreshContainer.setMode(RefreshMode.BOTTOM);
                    }
                    pageIndex++;
                    appendVideos(data);
                }
                // The empty image and retry are shown only when the accumulated list is empty
                // after this response.
                noDataView.showIf(videoList.isEmpty(), R.drawable.video_empty, "\u6682\u65e0\u89c6\u9891\u6559\u5b66", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVideoList(true);
                    }
                });
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
                super.onError(errorType, msg);
                // With nothing loaded, paging is turned off and the retry goes back to page 1;
                // with items already shown, they stay and bottom loading is kept on, so the next
                // load asks for the same pageIndex again.
                if (videoList.isEmpty()) {
                    refreshContainer.setMode(RefreshMode.NONE);
                    noDataView.showErrorRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pageIndex = 1;
                            loadVideoList(true);
                        }
                    });
                } else {
                    noDataView.setVisibility(View.GONE);
                    refreshContainer.setMode(RefreshMode.BOTTOM);
                }
            }
        });
    }

    /**
     * Only the first call creates the adapter and attaches it; later calls rely on the adapter
     * holding the same list and redraw it with notifyDataSetChanged.
     */
    private void appendVideos(List<VideoFile> data) {
        videoList.addAll(data);
        if (adapter == null) {
            adapter = new VideoAdapter(videoList);
            adapter.setClickListener(new OnVideoClickListener() {
                @Override
                public void onItemClick(View itemView, VideoFile videoFile) {
                    LogUtil.log("videoFile   " + videoFile);
                    // PwdStatus "1" asks for a password first; any other value opens the detail
                    // screen directly.
                    if (TextUtils.equals(videoFile.PwdStatus, "1")) {
                        showPasswordDialog(videoFile);
                    } else {
                        InstructionalVideoInfoActivity.launch(FoundationVideoMoreListActivity.this, videoFile);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 密码输入框
    private void showPasswordDialog(final VideoFile file) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_share_dialog_layout, null);
        final ImageView iconView = (ImageView) view.findViewById(R.id.iconView);
        final TextView infoView = (TextView) view.findViewById(R.id.infoView);
        final EditText inputView = (EditText) view.findViewById(R.id.inputView);
        infoView.setText(file.Name);
        //icon
        ImageLoader.getInstance().displayImage(file.VideoImg, iconView, ImageOptions.getVideoOptions());
        inputView.setHint("\u8bf7\u8f93\u5165\u5bc6\u7801");
        DialogUtil.newBuilder(this)
                .setTitle("\u5bc6\u7801\u8f93\u5165")
                .setView(view)
                .setNegativeButton("\u53d6\u6d88", null)
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry shows a toast and sends no request.
                        if (!TextUtils.isEmpty(inputView.getText().toString())) {
                            checkPassword(inputView.getText().toString(), file);
                        } else {
                            ToastUtil.show("\u8bf7\u8f93\u5165\u5bc6\u7801");
                        }
                    }
                }).show();
    }

    // 验证密码
    private void checkPassword(String password, final VideoFile file) {
        RequestParams params = new RequestParams(BaseApp.commonParams);
        params.put("VideoId", file.Id);
        params.put("Pwd", password);
        HttpHelper.request(this, "mVideo/IsRgithPwd", params, new RequestCallback2() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String responseStr) {
                // Marking the file as verified locally changes its icon to the open one and lets
                // later taps skip the dialog for the rest of this screen's life.
                file.PwdStatus = "2";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                InstructionalVideoInfoActivity.launch(FoundationVideoMoreListActivity.this, file);
            }
        });
    }

    /**
     * Has a single view type and reads items from the list it was built with, which is the
     * activity's videoList.
     */
    private class VideoAdapter extends RecyclerView.Adapter {
        private List<VideoFile> videos;

        public OnVideoClickListener clickListener;

        private VideoAdapter(List<VideoFile> videos) {
            this.videos = videos;
        }

        public VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The listener is attached once per created view and reads the VideoFile from the view
            // tag, which bindItemViewHolder refreshes every time the recycled view is bound.
            final View itemView = LayoutInflater.from(FoundationVideoMoreListActivity.this).inflate(R.layout.item_item_fragment_file_foundation, parent, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(itemView, (VideoFile) itemView.getTag());
                    }
                }
            });
            return new VideoViewHolder(itemView);
        }

        /**
         * The key icon follows PwdStatus: hidden for "0" and for unknown values, the key image for
         * "1", the open image for "2"; each branch sets visibility so a recycled view keeps no
         * state from its previous item.
         */
        public void bindItemViewHolder(VideoViewHolder holder, int position) {
            VideoFile video = videos.get(position);
            holder.itemView.setTag(video);
            ViewHolder.displayImage(holder.videoImage, video.VideoImg);
            if (TextUtils.equals(video.PwdStatus, "0")) { // 无密码
                holder.keyIcon.setVisibility(View.GONE);
            } else if (TextUtils.equals(video.PwdStatus, "1")) { // 有密码 未验证
                holder.keyIcon.setBackgroundResource(R.drawable.file9_key);
                holder.keyIcon.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(video.PwdStatus, "2")) { // 有密码 已验证
                holder.keyIcon.setBackgroundResource(R.drawable.file9_open);
                holder.keyIcon.setVisibility(View.VISIBLE);
            } else {
                holder.keyIcon.setVisibility(View.GONE);
            }
            // The Size field is what fills the time text.
            holder.timeText.setText(video.Size);
            holder.nameText.setText(video.Name);
        }

        private void setClickListener(OnVideoClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((VideoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * Looks up its four child views once at creation so binding does not search the layout again.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView videoImage;
        private final ImageView keyIcon;
        private final TextView timeText;
        private final TextView nameText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoImage = (ImageView) itemView.findViewById(R.id.iv_video);
            keyIcon = (ImageView) itemView.findViewById(R.id.iv_cover_key);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Gives the clicked item view and the VideoFile read from its tag to the activity.
     */
    private interface OnVideoClickListener {
        void onItemClick(View itemView, VideoFile videoFile);
    }
}

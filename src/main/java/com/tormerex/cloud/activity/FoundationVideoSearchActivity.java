/*
 * Provides a keyword search screen for instructional videos. A submitted keyword is sent to a
 * paged list endpoint, the results fill a two-column grid, and scrolling to the bottom requests
 * the next page. The fields pageNo, keyword and videoFiles are shared state: each successful
 * response advances pageNo and appends to videoFiles, which the adapter reads directly, while a
 * page-1 response clears the list first. Tapping an item either opens the video details or, for a
 * password-protected item, asks for a password, verifies it with the server, marks the item
 * unlocked and then opens it.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ImageOptions;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshRecyclerContainer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业视频搜索界面
 */
public class FoundationVideoSearchActivity extends BaseActivity {
    private SearchView searchView;
    private SimpleNoDataView noDataView;
    private RefreshRecyclerContainer refreshContainer;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter by reference, so it is changed in place with clear and
     * addAll and never reassigned, and the adapter is then notified.
     */
    private List<VideoFile> videoFiles = new ArrayList<>();
    private VideoAdapter adapter;
    /**
     * Next page to request, starting at 1. A new search or a retry resets it to 1, and only a
     * successful non-null response advances it.
     */
    private int pageNo = 1;
    /**
     * Sent as rows. A response shorter than this is treated as the last page.
     */
    private int pageSize = 10;
    private String keyword = "";
    /**
     * Only the first search shows the full loading view. Later searches replace the list without
     * it.
     */
    private boolean firstSearch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation_video_search);


        searchView = findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String text) {
                LogUtil.log("text" + text);
                // The field is assigned only after the blank check, so a later load-more sends
                // the last non-blank text that was submitted.
                hideKeyboard();
                // Whitespace-only input sends no request, and the shown results and page stay as
                // they were.
                if (!TextUtils.isEmpty(text.trim())) {
                    keyword = text;
                    // Resetting to page 1 makes the response handler clear the previous search's
                    // results before appending the new ones.
                    pageNo = 1;
                    if (firstSearch) {
                        loadVideos(true, "" + keyword);
                        firstSearch = false;
                    } else {
                        loadVideos(false, "" + keyword);
                    }
                }
            }
        });

        noDataView = findViewById(R.id.simpleNoData);

        refreshContainer = findViewById(R.id.recyclerView);
        // Only bottom load-more pulls are enabled at first. The response handler switches to NONE
        // when no further pages exist.
        refreshContainer.setMode(RefreshMode.BOTTOM);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more uses the stored keyword and the current pageNo, without the loading
                // view.
                loadVideos(false,keyword);
            }
        });

        recyclerView = ((RecyclerView) refreshContainer.getRefreshableView());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.log("newState      " + newState);
                // Any scroll state change dismisses the keyboard.
                hideKeyboard();
            }

        });
        getHeadBar().setTitleText("视频教学搜索");

        // Prompt shown before any search has been made.
        noDataView.showContent(R.drawable.search_empty,"输入关键字搜索哦");
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Hides the keyboard using the search view's window token, then clears the search view's
        // focus.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        searchView.clearFocus();
    }

    /**
     * 显示密码输入对话框
     */
    private void showPasswordDialog(final VideoFile videoFile) {
        // Reuses the share dialog layout, filling its icon with the video thumbnail and its text
        // with the video name.
        View view = LayoutInflater.from(this).inflate(R.layout.view_share_dialog_layout, null);
        ImageView iconView = view.findViewById(R.id.iconView);
        TextView infoView = view.findViewById(R.id.infoView);
        final EditText inputView = view.findViewById(R.id.inputView);
        infoView.setText(videoFile.Name);
        ImageLoader.getInstance().displayImage(videoFile.VideoImg, iconView, ImageOptions.getDefaultOptions());
        inputView.setHint("请输入密码");

        DialogUtil.createBuilder(this)
                .setTitle("密码输入")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry shows a toast and sends no verification request.
                        if (!TextUtils.isEmpty(inputView.getText().toString())) {
                            verifyPassword(inputView.getText().toString(), videoFile);
                        } else {
                            ToastUtil.show("请输入密码");
                        }

                    }
                })
                .show();
    }

    /**
     * 校验密码
     */
    private void verifyPassword(String text, final VideoFile videoFile) {

        // Built from the app's base parameters plus the video id and the entered password.
        RequestParams params = new RequestParams(BaseApp.baseParams);
        params.put("VideoId", videoFile.Id);
        params.put("Pwd", text);
        HttpHelper.request(FoundationVideoSearchActivity.this, "mVideo/IsRgithPwd", params, new RequestCallback2() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // On success the item is marked unlocked ("2") in the shared list. The grid then
                // swaps the key icon for the open icon, and later taps on it skip the password
                // dialog.
                videoFile.PwdStatus = "2";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                InstructionalVideoInfoActivity.start(FoundationVideoSearchActivity.this, videoFile);
            }
        });
    }


    /**
     * 向适配器中添加视频
     */
    private void appendVideos(List<VideoFile> files) {
        // The adapter and its click listener are created on the first non-null response. Later
        // responses only notify it.
        videoFiles.addAll(files);
        if (adapter == null) {
            adapter = new VideoAdapter(videoFiles);
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, VideoFile videoFile) {
                    LogUtil.log("videoFile   " + videoFile.toString());
                    if (TextUtils.equals(videoFile.PwdStatus, "1")) {// 此视频设置密码，需要输入密码
                        showPasswordDialog(videoFile);
                    } else {
                        InstructionalVideoInfoActivity.start(FoundationVideoSearchActivity.this, videoFile);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载视频列表数据
     */
    private void loadVideos(final boolean isVisibleLoading, final String keyword) {
        // The keyword parameter shadows the field, so retries from the empty or error views
        // request the keyword this call was made with.
        RequestParams params = new RequestParams(BaseApp.baseParams);
        // pageNo is read when the request is built, so callers set it before calling.
        params.put("page", pageNo);
        params.put("KeyWord", keyword);
        params.put("rows", pageSize);
        HttpHelper.request(this, "mVideo/GetVideoListByClassId", params, new ListResponseHandler<VideoFile>(VideoFile.class) {
            @Override
            public void onListResult(List<VideoFile> files) {
                // A null list turns off further loading and keeps the current items. The empty
                // view then appears only if nothing was loaded before.
                if (files == null) {
                    refreshContainer.setMode(RefreshMode.NONE);
                } else {
                    if (files != null) {
                        // Page 1 replaces the results of the previous search or retry.
                        if (pageNo == 1) {
                            videoFiles.clear();
                        }
                        // Example: with pageSize 10, a page of 10 items keeps load-more enabled
                        // and moves pageNo from 1 to 2. A page of 7 items turns load-more off.
                        if (files.size() < pageSize) {
                            refreshContainer.setMode(RefreshMode.NONE);
                        } else {
                            refreshContainer.setMode(RefreshMode.BOTTOM);
                        }
                        // Advanced before appending and only for a non-null list, so an error
                        // response leaves the same page to be requested again.
                        pageNo++;
                        appendVideos(files);
                    }
                }
                // 列表为空时显示空视图
                noDataView.showIf(videoFiles.isEmpty(), R.drawable.video_empty, "暂无视频教学", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry from the empty view reloads from page 1 and shows the
                        // loading view.
                        pageNo = 1;
                        loadVideos(true, keyword);
                    }
                });
            }

            @Override
            protected void handFinish() {
                // Ends the refresh or load-more indicator when the request finishes.
                refreshContainer.refreshComplete();
            }

            @Override
            protected void handStart() {
                // The loading view appears only when requested, so load-more and later searches
                // keep the current grid visible.
                if (isVisibleLoading) {
                    noDataView.showLoading();
                }
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String errorInfo) {
                super.onError(errorType, errorInfo);
                // With no items to show, the error view replaces the grid and load-more is turned
                // off. Its retry starts again from page 1.
                if (videoFiles.isEmpty()) {
                    refreshContainer.setMode(RefreshMode.NONE);
                    noDataView.showErrorRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pageNo = 1;
                            loadVideos(true, keyword);
                        }
                    });
                } else {
                    // When items are already shown, the no-data view is hidden and load-more is
                    // re-enabled. Because pageNo was not advanced, pulling again requests the
                    // failed page.
                    noDataView.setVisibility(View.GONE);
                    refreshContainer.setMode(RefreshMode.BOTTOM);
                }
            }
        });
    }


    /**
     * 视频适配器
     */
    private class VideoAdapter extends RecyclerView.Adapter {
        /**
         * The same list instance as the activity's videoFiles.
         */
        private List<VideoFile> files;
        public OnItemClickListener listener;

        private VideoAdapter(List<VideoFile> files) {
            this.files = files;
        }

        private void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public VideoViewHolder createItemView(ViewGroup parent, int viewType) {
            // The click handler is attached once per created view. It reads the current item from
            // the view's tag, which bindItemView updates on every rebind.
            final View itemView = LayoutInflater.from(FoundationVideoSearchActivity.this).inflate(R.layout.item_item_fragment_file_foundation, parent, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, (VideoFile) itemView.getTag());
                    }
                }
            });
            return new VideoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((VideoViewHolder) holder, position);
        }

        public void bindItemView(VideoViewHolder holder, int position) {

            VideoFile file = files.get(position);
            holder.itemView.setTag(file);
            ViewHolder.loadImage(holder.videoImage, file.VideoImg);


            // PwdStatus "0" shows no icon. "1" shows the key icon, and tapping the item opens the
            // password dialog. "2" shows the open icon. Any other value hides the icon.
            if (TextUtils.equals(file.PwdStatus, "0")) {
                holder.coverKeyImage.setVisibility(View.GONE);
            } else if (TextUtils.equals(file.PwdStatus, "1")) {
                holder.coverKeyImage.setBackgroundResource(R.drawable.file9_key);
                holder.coverKeyImage.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(file.PwdStatus, "2")) {
                holder.coverKeyImage.setBackgroundResource(R.drawable.file9_open);
                holder.coverKeyImage.setVisibility(View.VISIBLE);
            } else {
                holder.coverKeyImage.setVisibility(View.GONE);
            }

            holder.timeText.setText(file.Size);
            holder.nameText.setText(file.Name);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

    }

    /**
     * Receives the clicked item view and the VideoFile bound to it through the view's tag.
     */
    private interface OnItemClickListener {
        void onItemClick(View view, VideoFile videoFile);
    }

    /**
     * Looks up the four child views of an item layout once, so binding does not repeat the
     * lookups.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView videoImage;
        private final ImageView coverKeyImage;
        private final TextView timeText;
        private final TextView nameText;

        public VideoViewHolder(View view) {
            super(view);
            videoImage = view.findViewById(R.id.iv_video);
            coverKeyImage = view.findViewById(R.id.iv_cover_key);
            timeText = view.findViewById(R.id.tv_time);
            nameText = view.findViewById(R.id.tv_name);
        }
    }

}

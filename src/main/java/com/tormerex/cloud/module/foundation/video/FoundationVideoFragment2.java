package com.tormerex.cloud.module.foundation.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.foundation.activity.FoundationVideoListActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationVideoSearchActivity;
import com.tormerex.cloud.module.foundation.activity2.FoundationVideoRecordActivity;
import com.tormerex.cloud.module.foundation.activity2.FoundationVideoRecordDownActivity;
import com.tormerex.cloud.module.foundation.activity2.PlayVideoActivity;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.module.foundation.tool.FileGroupHelper;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FoundationVideoFragment2 extends BaseFragment {

    private String parentPath;
    private String parentId;
    ArrayList<VideoFile> files = new ArrayList<>();
    RefreshListContainer refreshContainer;
    ListViewEx listView;
    VideoFileAdapter adapter;
    ArrayList<VideoFile> videoList;
    ArrayList<VideoFile> groupedList;
    private SearchView searchView;
    private BroadcastReceiver addVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.tormerex.dudu.action.AddInstructionalVideo".equals(intent.getAction())) {
                refresh();
            }
        }
    };
    private VideoFile selectedVideo;


    private void initView(View view) {
        refreshContainer = view.findViewById(R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();
        if (videoList != null) {
            adapter = new VideoFileAdapter(getContext(), videoList, R.layout.foundation_item_foundation_upgrade_list_layout);
            listView.setAdapter(adapter);

        }

        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideoList();
            }
        });
        refreshContainer.startRefresh(true);
    }


    private void showPasswordDialog(final VideoFile videoFile) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_share_dialog_layout, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.iconView);
        TextView infoView = (TextView) view.findViewById(R.id.infoView);
        final EditText input = (EditText) view.findViewById(R.id.inputView);
        infoView.setText(videoFile.Name);
        ImageLoader.getInstance().displayImage(videoFile.VideoImg, iconView, BitmapUtils.failImageOptions());
        input.setHint("请输入密码");
        DialogBuilderFactory.create(getContext())
                .setTitle("密码输入").setView(view).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(input.getText().toString())) {

                            verifyPassword(input.getText().toString(), videoFile);
                        } else {
                            ToastUtil.show("请输入密码");
                        }

                    }

                })
                .show();
    }

    private void bindVideoItem(VideoFile videoFile, View view) {
        if (videoFile.unread == null || videoFile.Type == 1) {
            if (!"其他".equals(videoFile.Name)) {
                videoFile.unread = UnreadTracker.hasUnread(TextUtils.isEmpty(parentPath) ? videoFile.Id : parentPath + "/" + videoFile.Id, videoFile.Type);
            }
        }
        if (videoFile.Type == 1) {
            view.findViewById(R.id.fileLayout).setVisibility(View.GONE);
            view.findViewById(R.id.folderLayout).setVisibility(View.VISIBLE);
            TextView folderNameView = (TextView) view.findViewById(R.id.folderNameView);
            folderNameView.setText(videoFile.Name);
            TextView folderCountView = (TextView) view.findViewById(R.id.folderCountView);
            folderCountView.setText(videoFile.SubCount + "个");
            if (!"其他".equals(videoFile.Name)) {
                view.findViewById(R.id.v_new_message).setVisibility(videoFile.unread ? View.VISIBLE : View.INVISIBLE);
            }
            view.findViewById(R.id.newView).setVisibility(View.INVISIBLE);
            ImageView iv = (ImageView) view.findViewById(R.id.folderIconView);
            if (TextUtils.equals(videoFile.PwdStatus, "1")) {
                iv.setImageResource(R.drawable.foundation_key_file_ic_folder);
            } else if (TextUtils.equals(videoFile.PwdStatus, "2")) {
                iv.setImageResource(R.drawable.foundation_open_file_ic_folder);
            } else {
                iv.setImageResource(R.drawable.file_ic_folder_small);
            }
        } else {
            view.findViewById(R.id.fileLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.folderLayout).setVisibility(View.GONE);
            ImageView fileImageView = (ImageView) view.findViewById(R.id.fileImageView);
            ImageLoader.getInstance().displayImage(videoFile.VideoImg, fileImageView, (fileImageView.getDrawable() == null) ? BitmapUtils.failImageOptions() : BitmapUtils.coverFailImageOptions());
            TextView fileNameView = (TextView) view.findViewById(R.id.fileNameView);
            fileNameView.setText(videoFile.Name);
            TextView fileSizeView = (TextView) view.findViewById(R.id.fileSizeView);
            fileSizeView.setText("时长" + videoFile.Size);
            View fileCoverView = view.findViewById(R.id.fileCoverView);
            if (!TextUtils.equals(videoFile.PwdStatus, "0")) {
                if (TextUtils.equals(videoFile.PwdStatus, "1")) {
                    fileCoverView.setBackgroundResource(R.drawable.foundation_file_key);
                    fileCoverView.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(videoFile.PwdStatus, "2")) {
                    fileCoverView.setBackgroundResource(R.drawable.foundation_file_open);
                    fileCoverView.setVisibility(View.VISIBLE);
                } else {
                    fileCoverView.setVisibility(View.GONE);
                }
            } else {
                fileCoverView.setVisibility(View.GONE);
            }
            view.findViewById(R.id.v_new_message).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.newView).setVisibility(videoFile.unread ? View.VISIBLE : View.INVISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClicked(videoFile);
            }
        });
    }


    private void verifyPassword(String str, final VideoFile videoFile) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("VideoId", videoFile.Id);
        params.put("Pwd", str);
        params.putInt("FileType", videoFile.Type);
        HttpUtil.request(getContext(), "mVideo/IsRgithPwd", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String msg) {
                videoFile.PwdStatus = "2";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (videoFile.Type == 1) {
                    Intent it = new Intent(baseActivity, FoundationVideoListActivity.class);
                    it.putExtra("file", videoFile);
                    it.putExtra("filePath", (TextUtils.isEmpty(parentPath) ? videoFile.Id : parentPath + "/" + videoFile.Id));
                    jumpToActivity(it);
                } else {
                    videoFile.unread = false;
                    UnreadTracker.markVideoRead(TextUtils.isEmpty(parentPath) ? videoFile.Id : parentPath + "/" + videoFile.Id);
                    baseActivity.notifySometingChanged(100, null);
                    adapter.notifyDataSetChanged();
                    PlayVideoActivity.start(baseActivity, videoFile);
                }
            }
        });
    }


    private void loadVideoList() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("parentId", parentId);
        HttpUtil.request(getContext(), "mVideo/GetVideoListById", params, new ListResponseHandler<VideoFile>(VideoFile.class) {
            @Override
            public void onSuccess(List<VideoFile> list) {
                refreshContainer.refreshComplete();
                videoList = (ArrayList<VideoFile>) list;
                groupedList = FileGroupHelper.groupVideos(videoList);
                adapter = new VideoFileAdapter(getContext(), groupedList, R.layout.foundation_item_video_file_layout_v2);
                listView.setAdapter(adapter);
            }
        });
    }

    // 绑定记录动作
    private void bindRecordButtons(View view) {
        TextView tvRecord = view.findViewById(R.id.tv_record);
        TextView tvLike = view.findViewById(R.id.tv_like);
        TextView tvDowned = view.findViewById(R.id.tv_downLoaded);
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FoundationVideoRecordActivity.class);
                intent.putExtra("ComeTitle", "观看记录");
                intent.putExtra("fragment", "record");
                jumpToActivity(intent);
            }
        });
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FoundationVideoRecordActivity.class);
                intent.putExtra("ComeTitle", "已收藏");
                intent.putExtra("fragment", "like");
                jumpToActivity(intent);
            }
        });
        tvDowned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FoundationVideoRecordDownActivity.class);
                intent.putExtra("ComeTitle", "已下载");
                intent.putExtra("fragment", "down");
                jumpToActivity(intent);
            }
        });
    }

    // 加密的弹出密码框，文件夹进入列表，其余直接播放
    private void onVideoClicked(VideoFile videoFile) {
        if (TextUtils.equals(videoFile.PwdStatus, "1")) {
            videoFile.unread = false;
            UnreadTracker.markRead(TextUtils.isEmpty(parentPath) ? videoFile.Id : parentPath + "/" + videoFile.Id);
            baseActivity.notifySometingChanged(100, null);
            adapter.notifyDataSetChanged();
            showPasswordDialog(videoFile);
        } else if (videoFile.Type == 1) {
            selectedVideo = videoFile;
            Intent it = new Intent(baseActivity, FoundationVideoListActivity.class);
            it.putExtra("file", videoFile);
            it.putExtra("filePath", (TextUtils.isEmpty(parentPath) ? videoFile.Id : parentPath + "/" + videoFile.Id));
            jumpToActivityForResult(it, 200);
        } else {
            videoFile.unread = false;
            UnreadTracker.markVideoRead(TextUtils.isEmpty(parentPath) ? videoFile.Id : parentPath + "/" + videoFile.Id);
            baseActivity.notifySometingChanged(100, null);
            adapter.notifyDataSetChanged();
            PlayVideoActivity.start(baseActivity, videoFile);
        }
        baseActivity.notifySometingChanged(100, null);
    }


    public void refresh() {
        if (refreshContainer != null) {
            refreshContainer.startRefresh(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            //如果是返回的，就本地更新获得红点
            if (selectedVideo != null && !"其他".equals(selectedVideo.Name)) {
                selectedVideo.unread = UnreadTracker.hasUnread(TextUtils.isEmpty(parentPath) ? selectedVideo.Id : parentPath + "/" + selectedVideo.Id, selectedVideo.Type);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.foundation_fragment_foundation_videofile_layout_v2, container, false);

        if (getArguments() != null) {
            parentPath = getArguments().getString("filePath");
            parentId = getArguments().getString("parentId");
        }
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.DISABLE);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(FoundationVideoSearchActivity.class);
            }
        });

        bindRecordButtons(view);
        initView(view);
        listView.setDivider(null);
        baseActivity.registerReceiver(addVideoReceiver, new IntentFilter("com.tormerex.dudu.action.AddInstructionalVideo"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoFile videoFile = (VideoFile) adapter.getItem(position);
                onVideoClicked(videoFile);
            }
        });
        if (getArguments() == null || getArguments().getBoolean("autoLoad", true)) {
            refresh();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        baseActivity.unregisterReceiver(addVideoReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加适配器
     */


    class VideoFileAdapter extends BaseListAdapter {

        public VideoFileAdapter(Context context, List<VideoFile> data, int layoutId) {
            super(context, data, layoutId);
            LogManager.warn("list=" + (data != null ? data.toString() : "null"));
        }

        @Override
        public void bindData(ViewHolder holder, Object t, int position) {
            bindGroupItem(holder, (VideoFile) t, position);
        }


        public void bindGroupItem(ViewHolder holder, final VideoFile video, int position) {
            LogManager.warn("data=" + (video != null ? video.toString() : "null"));
            // 获取控件
            ImageView ivOpenClose = (ImageView) holder.findView(R.id.iv_openClose);
            LinearLayout llSub = (LinearLayout) holder.findView(R.id.ll_sub);
            ImageView ivLock = (ImageView) holder.findView(R.id.iv_lock);
            TextView tvGroupName = (TextView) holder.findView(R.id.tv_groupName);
            LinearLayout ll1 = (LinearLayout) holder.findView(R.id.ll_1);
            LinearLayout ll2 = (LinearLayout) holder.findView(R.id.ll_2);
            TextView tvMore = (TextView) holder.findView(R.id.tv_more);
            tvGroupName.setText(video.Name);
            // 1. 设置子布局里的数据内容
            List<VideoFile> children = video.Children;
            if (children != null) {
                // 查看是否有值
                ll1.setVisibility(children.size() > 0 ? View.VISIBLE : View.GONE);
                ll2.setVisibility(children.size() > 1 ? View.VISIBLE : View.GONE);
                tvMore.setVisibility(children.size() > 2 ? View.VISIBLE : View.GONE);

                // 开始绑定
                if (children.size() > 0) {
                    final VideoFile file1 = children.get(0);
                    bindVideoItem(file1, ll1);
                }
                if (children.size() > 1) {
                    final VideoFile file1 = children.get(1);
                    bindVideoItem(file1, ll2);
                }
                tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVideoClicked(video);
                    }
                });
            }
            // 2.设置是否加密
            if ("1".equals(video.PwdStatus)) {
                ivLock.setVisibility(View.VISIBLE);
                llSub.setVisibility(View.GONE);
            } else {
                ivLock.setVisibility(View.GONE);
                llSub.setVisibility(View.VISIBLE);
            }
            ivOpenClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivOpenClose.setImageResource(llSub.getVisibility() == View.VISIBLE ? R.drawable.arrow_top : R.drawable.arrow_bottom);
                    llSub.setVisibility(llSub.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }

    }
}

/*
 * Shows playback log entries fetched page by page in a refreshable list and reopens an entry when
 * its row is tapped. Pull-down refresh clears the list, resets pageIndex to 1 and clears the
 * adapter's date-header cache before calling loadRecords; load-more increments pageIndex and calls
 * it again. Each non-empty page is appended to playRecords, which the adapter renders under
 * date-group labels shown only on the first entry bound for each label. A tap turns the entry into
 * a VideoFile and either asks for a password, which the server checks, or plays the video from its
 * saved progress.
 */
package com.tormerex.cloud.module.foundation.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.foundation.activity.FoundationVideoListActivity;
import com.tormerex.cloud.module.foundation.activity2.PlayVideoActivity;
import com.tormerex.cloud.module.foundation.bean.VideoPlayLogEntry;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoPlayLogFragment extends BaseFragment {

    EmptyView emptyView;
    RefreshListContainer refreshContainer;
    ListViewEx listView;
    PlayRecordAdapter adapter;
    /**
     * playRecords is the list the adapter renders and is created on the first non-empty page;
     * records only holds the most recent page as returned.
     */
    List<VideoPlayLogEntry> playRecords;
    List<VideoPlayLogEntry> records;

    /**
     * pageIndex is 1-based and sent as page; pageSize is sent as rows and also decides whether
     * more pages are expected.
     */
    int pageIndex = 1;
    int pageSize = 10;

    /**
     * Both the error and the success callbacks close the progress dialog and end the refresh
     * animation, so the container can start another load.
     */
    private void loadRecords(){
        showMyDialog();
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("page", pageIndex);
        params.putInt("rows", pageSize);
        HttpUtil.request(baseActivity, "mVideo/GetReadingLogByUserId", params, new ListResponseHandler<VideoPlayLogEntry>(VideoPlayLogEntry.class) {

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                closeMyDialog();
                refreshContainer.refreshComplete();
            }

            @Override
            public void onSuccess(List<VideoPlayLogEntry> t) {

                closeMyDialog();
                refreshContainer.refreshComplete();
                records = t;

                // A null or empty page shows the empty view only when the list holds no rows; rows
                // already in the list and the has-more flag are left as they were.
                if(records != null && records.size() > 0){
                    emptyView.setVisibility(View.GONE);
                    if(playRecords == null) playRecords = new ArrayList<>();
                    // Entries equal to ones in the new page are removed first, so the page is
                    // appended once rather than duplicated.
                    playRecords.removeAll(t);
                    // The adapter is built on the first non-empty page and wraps playRecords
                    // itself, so later pages need only addAll plus notifyDataSetChanged.
                    if(adapter == null){
                        playRecords.addAll(t);
                        adapter = new PlayRecordAdapter(getContext(), playRecords, R.layout.foundation_item_foundation_video_play_record);
                        listView.setAdapter(adapter);
                    }else{
                        playRecords.addAll(t);
                        adapter.notifyDataSetChanged();
                    }
                    // A full page means more may follow: with pageSize 10, a 10-row page keeps
                    // load-more on and a 7-row page turns it off.
                    refreshContainer.setHasMore(t != null && t.size() >= pageSize);
                }else if(playRecords == null || playRecords.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initViews(View rootView){
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
        refreshContainer = (RefreshListContainer) rootView.findViewById(R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();


        //下拉刷新
        refreshContainer.setMode(RefreshMode.BOTH);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified before reloading, and the header
                // cache is cleared so the first entry of each date group gets its label again when
                // rows are rebound.
                if(playRecords != null)playRecords.clear();
                if(adapter != null)adapter.notifyDataSetChanged();
                pageIndex = 1;
                if(adapter != null)adapter.clearDateCache(true);
                loadRecords();
            }
        });
        refreshContainer.setAutoLoadMore(true);
        refreshContainer.setOnLoadListener(new RefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // pageIndex is raised before the request so the load asks for the next page; the
                // callbacks do not change it.
                pageIndex++;
                loadRecords();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.foundation_fragment_foundation_upgrade_collect_layout, null);
        initViews(rootView);
        // initViews runs first so the refresh and load listeners are in place before the
        // container's initial refresh starts.
        refreshContainer.startRefresh(true);
        return rootView;
    }

    class PlayRecordAdapter extends BaseListAdapter{

        /**
         * Maps each date-group label to the first entry bound with it; that entry's row is the
         * only one that shows the label.
         */
        HashMap<String, VideoPlayLogEntry> dateHeaders = new HashMap<>();

        public PlayRecordAdapter(Context context, List<VideoPlayLogEntry> dataSource, int layoutId) {
            super(context, dataSource, layoutId);
        }

        public void convert(ViewHolder vh, final VideoPlayLogEntry item, final int position) {

            LogManager.warn("item=" + JsonUtils.toJson(item));

            ImageView imageView = (ImageView) vh.findView(R.id.imageView);

            // The display options depend on whether the ImageView already holds a drawable, so a
            // view that has shown an image before uses the other option set.
            ImageLoader.getInstance().displayImage(item.Img, imageView, imageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
            vh.setText2(R.id.nameView, item.Name);
            // The time text prefers the LastTime string and falls back to LogCreateTime formatted
            // as a full date and time.
            vh.setText2(R.id.timeView, TextUtils.isEmpty(item.LastTime) ? DateUtil.formatTime(item.LogCreateTime, "yyyy-MM-dd HH:mm:ss") : item.LastTime);
            vh.findView(R.id.lineView).setVisibility(View.GONE);
            vh.setText2(R.id.tv_videoLength, item.Size);
            TextView tvDateHeader = (TextView) vh.findView(R.id.tv_groupName);
            formatDateGroup(item.LogCreateTime);

            String dateString = "";
            // The group label comes from LastTime reformatted to year and month when present,
            // otherwise from formatDateGroup on LogCreateTime, so entries with LastTime are
            // grouped by year and month, never by day or week.
            if(TextUtils.isEmpty(item.LastTime)){
                dateString = formatDateGroup(item.LogCreateTime);
            }else{
                dateString = DateUtil.convertDateFormat(item.LastTime, "yyyy-MM-dd HH:mm:ss", "yyyy年MM");
            }
            // Example: two entries share today's label. The first one bound adds itself to
            // dateHeaders and shows the label; the second finds a different owner and hides it,
            // while rebinding the first shows the label again.
            if(!dateHeaders.containsKey(dateString)){
                tvDateHeader.setVisibility(View.VISIBLE);
                tvDateHeader.setText(dateString);
                dateHeaders.put(dateString, item);
            }else if(dateHeaders.get(dateString).equals(item)){
                tvDateHeader.setVisibility(View.VISIBLE);
                tvDateHeader.setText(dateString);
            }else{
                tvDateHeader.setVisibility(View.GONE);
            }

            vh.findView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecord(item);
                }
            });

        }

        public void clearDateCache(boolean clear){
            if(clear && dateHeaders != null){
                dateHeaders.clear();
            }
        }

        @Override
        public void bindData(ViewHolder vh, Object item, int position) {
            convert(vh, (VideoPlayLogEntry) item, position);
        }
    }

    /**
     * Compares the timestamp with the current time in the default time zone, checking from the
     * narrowest period outward: same day, then same week, month and year, each also requiring the
     * same year. Anything older is formatted as year and month.
     */
    public static String formatDateGroup(long timestamp){

        String result = "";

        Calendar now = Calendar.getInstance();
        Date curDate = new Date();
        now.setTime(curDate);

        Calendar newsDate = Calendar.getInstance();
        newsDate.setTimeInMillis(timestamp);

        // Week boundaries follow Calendar's default locale: an entry from Saturday viewed the
        // following Monday fails the week test whether weeks start on Sunday or Monday, and falls
        // through to the month or year label.
        if(now.get(Calendar.DAY_OF_YEAR) == newsDate.get(Calendar.DAY_OF_YEAR) && now.get(Calendar.YEAR) == newsDate.get(Calendar.YEAR)){
            //同一天
            result = "今天";
        }else if(now.get(Calendar.WEEK_OF_YEAR) == newsDate.get(Calendar.WEEK_OF_YEAR) && now.get(Calendar.YEAR) == newsDate.get(Calendar.YEAR)){
            //同一周
            result = "本周";
        }else  if(now.get(Calendar.MONTH) == newsDate.get(Calendar.MONTH) && now.get(Calendar.YEAR) == newsDate.get(Calendar.YEAR)){
            //同一月
            result = "本月";
        }else  if(now.get(Calendar.YEAR) == newsDate.get(Calendar.YEAR)){
            //今年
            result = "今年";
        }else{
            Date newsDateTime = new Date(timestamp);
            SimpleDateFormat formatter_Date = new SimpleDateFormat("yyyy年MM");
            result = formatter_Date.format(newsDateTime);
        }

        return result;

    }

    /**
     * Builds a dialog around a custom layout showing the item's name and cover; only a non-empty
     * input is sent to verifyPassword, and an empty one shows a hint toast instead.
     */
    private void showPasswordDialog(final VideoFile item){
        View passwordDialog = LayoutInflater.from(getContext()).inflate(R.layout.view_share_dialog_layout, null);
        ImageView iconView = (ImageView) passwordDialog.findViewById(R.id.iconView);
        TextView infoView = (TextView) passwordDialog.findViewById(R.id.infoView);
        final EditText inputEdit = (EditText) passwordDialog.findViewById(R.id.inputView);

        infoView.setText(item.Name);
        ImageLoader.getInstance().displayImage(item.VideoImg, iconView, BitmapUtils.coverOptions());
        inputEdit.setHint("请输入密码");

        DialogBuilderFactory.createBuilder(getContext())
                .setTitle("密码输入")
                .setView(passwordDialog)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if(!TextUtils.isEmpty(inputEdit.getText().toString())){
                            verifyPassword(inputEdit.getText().toString(), item);
                        }else{
                            ToastUtil.show("请输入密码");
                        }
                    }
                }).show();
    }

    /**
     * A PwdStatus of "1" routes through the password dialog; otherwise Type 1 opens the folder
     * list with request code 200 and any other Type plays the video from lastProgress.
     */
    private void openFile(VideoFile item, int lastProgress){

        // 显示输入密码对话框
        if(TextUtils.equals(item.PwdStatus, "1")){
            item.unread = false;
            showPasswordDialog(item);
        }else{

            if (item.Type == 1) { //文件夹

                Intent intent = new Intent(baseActivity, FoundationVideoListActivity.class);
                intent.putExtra("file", item);
                jumpToActivityForResult(intent, 200);

            } else { //视频

                item.unread = false;
                PlayVideoActivity.startAtProgress(baseActivity, item, true, lastProgress);
            }
        }
    }

    /**
     * Copies the log entry's fields into a new VideoFile with Type 0, so openFile takes the video
     * branch unless PwdStatus is "1".
     */
    private void openRecord(VideoPlayLogEntry record){
        VideoFile item = new VideoFile();
        item.Id = record.Id;
        item.Name = record.Name;
        item.Url = record.Url;
        item.FileSize = record.FileSize;
        item.unread = false;
        item.Type = 0;
        // UploadPath is copied from item.Url, which the lines above have already set to the
        // record's URL.
        item.UploadPath = item.Url;
        openFile(item, record.LastProgress);
    }

    /**
     * Sends the video id, the typed password and the file type; on success PwdStatus becomes "2",
     * so a later openFile on this same VideoFile skips the dialog.
     */
    private void verifyPassword(String password, final VideoFile videoFile){

        RequestParams params = new RequestParams(App.sessionParams);
        params.put("VideoId", videoFile.Id);
        params.put("Pwd", password);
        params.putInt("FileType", videoFile.Type);
        HttpUtil.request(getContext(), "mVideo/IsRgithPwd", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String json) {
                videoFile.PwdStatus = "2";

                // Unlike openFile, the folder list is opened without a request code, and the video
                // starts through PlayVideoActivity.start, which receives no saved progress.
                if (videoFile.Type == 1) { //文件夹

                    Intent intent = new Intent(baseActivity, FoundationVideoListActivity.class);
                    intent.putExtra("file", videoFile);
                    jumpToActivity(intent);

                }else { //视频
                    videoFile.unread = false;
                    PlayVideoActivity.start(baseActivity, videoFile);
                }
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
        });
    }
}

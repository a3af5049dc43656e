/*
 * Shows a pull-to-refresh, load-more list of task records fetched from
 * "Honor/GetUserTaskComments", filtered by task id, day, task type and target user taken from the
 * intent. Each row shows the author, the time, and, only when present, the text, an image grid and
 * the first voice clip. Tapping the comment view opens PublishRecordActivity with request code
 * 1000. A record it returns is inserted at the top of the list, and the running number of such
 * additions is reported back through this screen's own result.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.module.medalTask.bean.PublishRecordShowItem;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishRecordShowActivity extends RefreshListActivity<PublishRecordShowItem> implements View.OnClickListener {
    private View commentView;

    private String taskId;
    private String currentYMD;
    private String taskType;
    private String targetUserId;

    // 本地新增的数量
    private int addCount;
    /**
     * Created and set as the result on the first addition only; later additions put the updated
     * count on this same intent.
     */
    private Intent resultIntent;

    @Override
    protected ListPage<PublishRecordShowItem> createRefreshProxy() {
        return new MyRefreshListViewProxy(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The extras must be read before startRefreshing, because the list request reads them as
        // parameters.
        initIntent();

        getHeadBar().setTitleText("任务记录");
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        commentView = findViewById(R.id.commentView);
        commentView.setOnClickListener(this);


        // Starts the first page load as soon as the views exist.
        startRefreshing();
    }

    private void initIntent() {
        taskId = getIntent().getStringExtra("taskId");
        currentYMD = getIntent().getStringExtra("currentYMD");
        taskType = getIntent().getStringExtra("taskType");
        targetUserId = getIntent().getStringExtra("targetUserId");

        LogManager.warn("initIntent LYF:" + "taskId=" + taskId + " ,day=" + currentYMD + ",taskType=" + taskType);
    }

    /**
     * 任务记录列表的数据加载与展示
     */

    class MyRefreshListViewProxy extends ListPage<PublishRecordShowItem> {
        public MyRefreshListViewProxy(BaseActivity context) {
            super(context);
        }

        @Override
        public RefreshListConfig initRefreshConfig() {
            // Enables both refreshing and loading more, with the given layout, refresh view and
            // stub ids.
            return new RefreshListConfig(RefreshMode.BOTH, null, InspectionComment.class, R.layout.mission_publish_record_show_activity_layout, R.id.refreshLayout, R.id.viewStub, 0);
        }

        @Override
        protected ViewTypeProvider<PublishRecordShowItem> initItemLayoutProvider() {
            return new ViewTypeProvider.FixedViewTypeProvider<PublishRecordShowItem>(R.layout.mission_item_publish_record_show_activity_layout);
        }

        @Override
        protected PageRequest2<PublishRecordShowItem> initRefreshRequest() {
            return new ListRequest<PublishRecordShowItem>(this, "Honor/GetUserTaskComments", PublishRecordShowItem.class) {
                @Override
                protected void initRequestParams(Map<String, String> params) {
                    super.initRequestParams(params);
                    params.put("taskId", taskId);
                    params.put("day", currentYMD);
                    params.put("taskType", taskType);
                    // Sends the target user so the server returns that user's records rather than
                    // the viewer's.
                    params.put("targetUserId", targetUserId);//为了拿到相应用户的数据
                }
            };
        }


        @Override
        protected void bindItemData(ViewHolder holder, PublishRecordShowItem item, int position) {
            holder.setText2(R.id.nameView, item.Name);
            holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(item.CreateTime));
            // 头像
            final UserHeadView headView = holder.findView(R.id.headView);
            headView.bindUser(item.UserId, item.UserHead, item.Name);

            // 文字内容
            if (TextUtils.isEmpty(item.Content)) {
                holder.setVisibility2(R.id.contentView, View.GONE);
            } else {
                holder.setVisibility2(R.id.contentView, View.VISIBLE);
                holder.setText2(R.id.contentView, item.Content);
            }

            // 图片列表
            ImageGridView gridView = holder.findView(R.id.gridView);
            if (item.Imgs != null && item.Imgs.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                gridView.setPictures(item.Imgs);
            } else {
                gridView.setVisibility(View.GONE);
            }

            AudioView audioLayout = holder.findView(R.id.audioLayout);
            if (item.Sounds != null && !item.Sounds.isEmpty()) {
                audioLayout.setVisibility(View.VISIBLE);
                // Only the first clip in Sounds is shown, even when several exist.
                audioLayout.setAudio(item.Sounds.get(0).Url, item.Sounds.get(0).Size);
            } else {
                audioLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean onLoadResult(int type, ArrayList<PublishRecordShowItem> list, ArrayList<PublishRecordShowItem> result) {
            // For load type 1 the fetched records go to addLocalCache first, then to the default
            // handling.
            if (type == 1) {
                addLocalCache(result);
            }

            return super.onLoadResult(type, list, result);
        }

        @Override
        protected void onLoadLocalCache(List<PublishRecordShowItem> list) {
            super.onLoadLocalCache(list);
            addLocalCache(list);
        }
    }

    /**
     * 本地缓存合并到列表的预留入口，目前为空实现
     */
    private void addLocalCache(List<PublishRecordShowItem> list) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the launch in onClick; results without data or without an item
        // are ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null) {
                PublishRecordShowItem comment = (PublishRecordShowItem) data.getSerializableExtra("result");

                LogManager.debug("----add comment " + comment);
                if (comment != null) {
                    // New records go to position 0 and the list scrolls there, matching the
                    // top-first order of the list.
                    getList().add(0, comment);
                    notifyDataSetChanged();
                    listView.setSelection(0);
                    addCount++;
                    if (resultIntent == null) {
                        resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                    }
                    LogManager.debug("addCount----" + addCount);
                    // Rewritten each time, e.g. after two returned records the caller receives
                    // count 2.
                    resultIntent.putExtra("count", addCount);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == commentView) {
            Intent intent = new Intent(mContext, PublishRecordActivity.class);

            intent.putExtra("taskId", taskId);
            intent.putExtra("currentYMD", currentYMD);
            // Concatenating an empty string turns a null taskType into the text "null".
            intent.putExtra("taskType", taskType + "");
            // These extras are forwarded straight from this activity's own intent rather than from
            // the fields read in initIntent.
            intent.putExtra("item", getIntent().getSerializableExtra("item"));
            intent.putExtra("targetUserId", getIntent().getStringExtra("targetUserId"));
            intent.putExtra("targetTenantId", getIntent().getStringExtra("targetTenantId"));

            jumpToActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any clip started from a row's audio view when the screen leaves the foreground.
        AudioPlayer.stop();
    }
}

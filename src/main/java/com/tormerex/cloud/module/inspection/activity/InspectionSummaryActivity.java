/*
 * Shows the summaries written for one inspection and store. Pages are loaded from
 * "Inspection/GetSummary", and summaries still held in local background upload tasks are placed at
 * the front. onCreate reads the launch extras and registers a receiver that restarts the refresh
 * whenever the completion broadcast arrives. The ListPage from createSummaryRefreshHelper builds
 * the request and binds each row. Adding and editing both open AddInspectionSummaryActivity with
 * request code 100, and onActivityResult puts the returned summary at the top. Deleting asks for
 * confirmation and then calls "Inspection/DelSummary".
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionSummary;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 巡店总结
 */
public class InspectionSummaryActivity extends RefreshListActivity implements View.OnClickListener {

    /**
     * Copied from the launch intent in onCreate and sent with every list, delete and edit request.
     * frequency "1" makes isSameTimePeriod compare days; any other value compares months. qsc == 1
     * selects the purple theme.
     */
    public String inspectionId, inspectionName, storeId, frequency;
    public int qsc;

    /**
     * The add button, also clicked programmatically by onLoadResult when the first page comes back
     * empty.
     */
    private View commentView;

    /**
     * Any broadcast with the summary-complete action reloads the list, so summaries finished in
     * the background replace the local copies shown at the top.
     */
    private BroadcastReceiver summaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startRefreshing();
        }
    };

    /**
     * Registration happens in onCreate and the matching unregistration in onDestroy. Android
     * throws IllegalArgumentException when unregistering a receiver that was never registered, so
     * the two calls must stay paired.
     */
    private void setSummaryReceiverRegistered(boolean registered) {
        if (registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tormerex.dudu.action.InspectionSummaryComplete");
            registerReceiver(summaryReceiver, filter);
        } else {
            unregisterReceiver(summaryReceiver);
        }
    }

    /**
     * Formats both the current time and CreateTime (parsed as "yyyy-MM-dd HH:mm:ss") with the same
     * pattern and compares the strings. With frequency "1" only a summary from today matches.
     * Otherwise any summary from the current calendar month matches, even one from an earlier day.
     */
    private boolean isSameTimePeriod(InspectionSummary summary) {
        if (TextUtils.equals(frequency, "1")) {
            return TextUtils.equals(DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"), DateUtil.convertDateFormat(summary.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }
        return TextUtils.equals(DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM"), DateUtil.convertDateFormat(summary.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM"));
    }

    /**
     * 删除巡查总结
     */
    private void deleteSummary(final InspectionSummary summary) {
        // Starts from the shared session parameters and adds the inspection, store, qsc and
        // summary ids. qsc is sent as text.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("InspectionId", inspectionId);
        params.put("targetTenantId", storeId);
        params.put("qsc", qsc + "");
        params.put("SummaryId", summary.Id);
        HttpUtil.request(mContext, "Inspection/DelSummary", params, new HttpResultHandler() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                // A progress dialog is shown when the request starts and closed in handFinish.
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // 删除数据成功
                ToastUtil.show(result);
                // Removes by object equality, which works because summary is the same instance
                // that was bound to the clicked row; no reload is needed.
                getList().remove(summary);
                notifyDataSetChanged();
            }

        });
    }

    protected ListPage<InspectionSummary> createSummaryRefreshHelper() {
        return new ListPage<InspectionSummary>(this) {

            @Override
            protected PageRequest2<InspectionSummary> initRefreshRequest() {
                return new ListRequest<InspectionSummary>(this, "Inspection/GetSummary", InspectionSummary.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("inspectionId", inspectionId);
                        params.put("targetTenantId", storeId);
                        params.put("qsc", qsc + "");
                    }

                };
            }

            @Override
            protected ViewTypeProvider<InspectionSummary> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<InspectionSummary>(R.layout.inspection_item_inspection_comment_layout);
            }

            @Override
            protected void bindItemData(ViewHolder vh, InspectionSummary item, int type) {
                // The position comes from a linear indexOf over the list and is -1 if the item is
                // absent. It is later returned by the edit screen so onActivityResult can drop the
                // old row.
                bindSummary(vh, item, InspectionSummaryActivity.this.getList().indexOf(item));
            }

            protected void bindSummary(ViewHolder holder, final InspectionSummary summary, final int postion) {
                holder.setText2(R.id.nameView, summary.Name);
                holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(summary.CreateTime));
                UserHeadView head = (UserHeadView) holder.findView(R.id.headView);
                head.bindUser(summary.UserId, summary.UserHead, summary.Name, true);
                ImageView delete = (ImageView) holder.findView(R.id.btn_delete);
                ImageView update = (ImageView) holder.findView(R.id.btn_update);
                // Edit and delete are offered only to the creator, only for a summary that has an
                // Id, and only within the current day or month. Every branch sets both buttons, so
                // a row that is bound again never keeps the visibility left by a previous item.
                if (TextUtils.equals(App.getInstance().getLoginInfo().Id, summary.CreatorId) && summary.Id != null) {
                    if (isSameTimePeriod(summary)) {
                        delete.setVisibility(View.VISIBLE);
                        update.setVisibility(View.VISIBLE);
                    } else {
                        delete.setVisibility(View.GONE);
                        update.setVisibility(View.GONE);
                    }
                } else {
                    delete.setVisibility(View.GONE);
                    update.setVisibility(View.GONE);
                }
                // Listeners are attached even when the buttons are hidden; a GONE view cannot
                // receive clicks.
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogBuilderFactory.createBuilder(InspectionSummaryActivity.this).setTitle("提示").setMessage("确定删除当前总结吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteSummary(summary);
                                        dialog.dismiss();
                                    }

                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                }).create().show();
                    }
                });
                update.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Carries the summary and its row position. Request code 100 routes the
                        // result to onActivityResult, which replaces that row.
                        Intent intent = new Intent(mContext, AddInspectionSummaryActivity.class);
                        intent.putExtra("qsc", qsc);
                        intent.putExtra("inspectionSummary", summary);
                        intent.putExtra("inspectionId", inspectionId);
                        intent.putExtra("postion", postion);
                        intent.putExtra("storeId", storeId);
                        jumpToActivityForResult(intent, 100);
                    }
                });
                if(TextUtils.isEmpty(summary.Content)){
                    holder.setVisibility2(R.id.contentView, View.GONE);
                }else{
                    holder.setVisibility2(R.id.contentView, View.VISIBLE);
                    holder.setText2(R.id.contentView, summary.Content);
                }
                ImageGridView gridview = (ImageGridView) holder.findView(R.id.gridView);
                if (summary.Imgs != null && summary.Imgs.size() > 0) {
                    gridview.setVisibility(View.VISIBLE);
                    gridview.setPictures(summary.Imgs);
                } else {
                    gridview.setVisibility(View.GONE);
                }
                // Only the first attached sound is played; any further entries are ignored.
                AudioView audio = (AudioView) holder.findView(R.id.audioLayout);
                List<Sound> sounds = summary.Sounds;
                if(sounds != null && !sounds.isEmpty()) {
                    audio.setVisibility(View.VISIBLE);
                    audio.setAudio(sounds.get(0).Url, sounds.get(0).Size);
                } else {
                    audio.setVisibility(View.GONE);
                }
            }

            // When page 1 arrives and currentList is null or empty, the add screen opens straight
            // away. The result is still passed to the default handling.
            @Override
            protected boolean onLoadResult(int page, ArrayList<InspectionSummary> resultList, ArrayList<InspectionSummary> currentList) {
                // 首次加载没有总结时直接打开新增页面
                if (page == 1 && (currentList == null || currentList.size() == 0)) {
                    InspectionSummaryActivity.this.onClick(commentView);
                }
                return super.onLoadResult(page, resultList, currentList);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                // Pull-from-top refresh on the summary layout, using refreshLayout as the refresh
                // container and viewStub as the stub.
                return new RefreshListConfig(RefreshMode.TOP, null, InspectionSummary.class, R.layout.inspection_activity_inspection_comment_layout, R.id.refreshLayout, R.id.viewStub, 0);
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createSummaryRefreshHelper();
    }

    @Override
    public CustomTheme initCustomTheme() {
        // qsc == 1 gives the purple theme; every other value, including the default 0, gives blue.
        if (qsc == 1) {
            return CustomTheme.PURPLE;
        }
        return CustomTheme.BLUE;
    }

    @Override
    protected void initViews() {
        // The purple head bar is applied only for qsc == 1, matching initCustomTheme.
        super.initViews();
        if (qsc == 1) {
            getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        }
        getHeadBar().setTitleText("总结列表");

        commentView = findViewById(R.id.commentView);
        commentView.setOnClickListener(this);

        // 把尚未上传完成的本地总结放到列表前面
        List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(InspectionTaskType.INSPECTION_SUMMARY.name());
        if(tasks != null && tasks.size() > 0) {
            for(BackgroundTask task : tasks) {
                
                String id = task.getValue("InspectionId");
                String StoreId = task.getValue("targetTenantId");
                LogManager.debug("id----"+id +"---- StoreId----"+StoreId);
                LogManager.debug("inspectionId----"+inspectionId +"---- storeId----"+storeId);
                if(TextUtils.equals(id, inspectionId) && TextUtils.equals(StoreId, storeId)) {
                    InspectionSummary summary = JsonUtils.toObject(task.getValue("localObject"), InspectionSummary.class);
                    if(summary != null) {
                        getList().add(0, summary);
                    }
                }
            }
        }
        // The server list is fetched 200 ms later.
        startRefreshingDelay(200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Ignores cancelled results and results without data. A summary of null changes
                // nothing.
                if (resultCode == RESULT_OK && data != null) {
                    InspectionSummary summary = (InspectionSummary) data.getSerializableExtra("result");
                    // Defaults to -1 when the add screen returns no position. A non-negative value
                    // means an edit: for example, editing row 3 removes index 3 and inserts the
                    // new version at 0, so the edited summary moves to the top, and the list
                    // scrolls there.
                    int postion = data.getIntExtra("postion", -1);
                    LogManager.debug("----add InspectionSummary " + summary);
                    if (summary != null) {
                        if (postion >= 0) {
                            getList().remove(postion);
                        }
                        getList().add(0, summary);
                        notifyDataSetChanged();
                        listView.setSelection(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == commentView) {
            // New summaries carry no position, so onActivityResult only inserts. The theme passed
            // along follows qsc like initCustomTheme.
            Intent intent = new Intent(mContext, AddInspectionSummaryActivity.class);
            intent.putExtra("storeId", storeId);
            intent.putExtra("qsc", qsc);
            intent.putExtra("inspectionId", inspectionId);
            jumpToActivityForResult(intent, qsc == 1 ? CustomTheme.PURPLE : CustomTheme.BLUE, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // qsc is the only extra read before super.onCreate; the theme and the head bar both branch
        // on it.
        qsc = intent.getIntExtra("qsc", 0);
        super.onCreate(savedInstanceState);
        inspectionId = intent.getStringExtra("inspectionId");
        inspectionName = intent.getStringExtra("inspectionName");
        storeId = intent.getStringExtra("storeId");
        frequency = intent.getStringExtra("frequency");
        // A missing or empty frequency falls back to "1", the daily comparison.
        if(TextUtils.isEmpty(frequency)){
            frequency = "1";
        }
        setSummaryReceiverRegistered(true);
    }
    
    @Override
    protected void onDestroy() {
        setSummaryReceiverRegistered(false);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops any summary audio when the screen is no longer visible.
        AudioPlayer.stop();
        super.onStop();
    }

}

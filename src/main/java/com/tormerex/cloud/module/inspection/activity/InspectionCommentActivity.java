/*
 * Lists the records for one inspection item at one store. Server pages come from
 * Inspection/GetItemComment, and not-yet-uploaded comments, kept as INSPECTION_COMMENT background
 * tasks whose ItemId and targetTenantId match itemId and storeId, are inserted at the top. Tapping
 * commentView opens the add screen for request code 100. A returned comment is prepended, and the
 * running total is sent back to the caller as "count". When the caller passes count 0 the add
 * screen opens at once, and cancelling it closes this screen if nothing was added. An add-comment
 * broadcast triggers a refresh; its receiver is registered in initViews and unregistered in
 * onDestroy.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectionCommentActivity extends RefreshListActivity implements View.OnClickListener{

    private View commentView;
    private String itemId;
    private String storeId;
    private String pointId;
    private String userId;
    
    
	/**
	 * From the "qsc" extra, default 1; 1 selects the purple theme here and for the add screen, any
	 * other value the blue one.
	 */
	private int qsc;
    private boolean isOk;
    private int status;
    
    
    /** 已添加的回复数*/
    private int addedCount;
    /**
     * Record count passed in by the caller; 0 makes initViews open the add screen immediately
     * instead of refreshing.
     */
    private int count;
    
    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshPresenter();
    }
    @Override
    protected void initViews() {
        super.initViews();

        count = getIntent().getIntExtra("count", 0);

        status = getIntent().getIntExtra("status", 0);
        isOk = getIntent().getBooleanExtra("IsOk",false);
        storeId = getIntent().getStringExtra("storeId");

        itemId = getIntent().getStringExtra("itemId");
        userId = getIntent().getStringExtra("userId");
        pointId = getIntent().getStringExtra("pointId");
        qsc = getIntent().getIntExtra("qsc", 1);
        inspectionDataTypeCache = getIntent().getIntExtra("inspectionDataTypeCache", 0);
        if(qsc==1){
        	getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        }
        getHeadBar().setTitleText("检查记录");
        getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        commentView = findViewById(R.id.commentView);
        commentView.setOnClickListener(this);
        //增加本地的未完成检查
        List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(InspectionTaskType.INSPECTION_COMMENT.name());
        // A task matches only when both ItemId equals itemId and targetTenantId equals storeId.
        // Each match is inserted at index 0, so tasks appear in reverse of the order they are
        // returned.
        if(tasks != null && tasks.size() > 0){
            for(BackgroundTask task : tasks){
                String id = task.getValue("ItemId");
                String StoreId = task.getValue("targetTenantId");
                LogManager.debug("id----"+id +"---- StoreId----"+StoreId);
                LogManager.debug("itemId----"+itemId +"---- storeId----"+storeId);
                if(TextUtils.equals(id, itemId) && TextUtils.equals(StoreId, storeId)) {
                    InspectionComment comment = JsonUtils.toObject(task.getValue("localObject"), InspectionComment.class);
                    if (comment != null) {
                        getList().add(0, comment);
                    }
                }
            }
        }
        setAddCommentListening(true);

        // With no existing records the add screen opens directly; otherwise the list refreshes
        // after 200 ms.
        if(count == 0){
            onClick(commentView);
        }else{
            startRefreshingDelay(200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:{
                // A missing intent or non-OK result falls to the else branch, as does a null
                // comment, although a null comment leaves the list untouched.
                if(resultCode == RESULT_OK && data != null){
                    InspectionComment comment = (InspectionComment)data.getSerializableExtra("result");
                    LogManager.debug("----add InspectionComment " + comment);
                    if(comment != null){
                        //添加
                        getList().add(0, comment);
                        notifyDataSetChanged();
                        listView.setSelection(0);
                        //回复加1次
                        addedCount++;
                        // The result intent is created and set only once, on the first added
                        // comment; later additions just update its "count".
                        if(resultIntent == null){
                            resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                        }
                        LogManager.debug("addCount----" + addedCount);
                        //告诉上页当前添加了几条
                        resultIntent.putExtra("count", addedCount);
                    }
                }else {
                    // If the add screen was opened automatically because there were no comments,
                    // cancelling it closes this screen too, unless a comment has been added here.
                    if (count == 0 && addedCount == 0) {
                        destroyCurrentActivity();
                    }
                }
                break;
            }
        }
    }

    private Intent resultIntent;

    @Override
    public void onClick(View v) {
        if(v == commentView){//添加评论
            Intent intent = new Intent(mContext, AddInspectionCommentActivity.class);
            intent.putExtra("storeId", storeId);
            intent.putExtra("pointId", pointId);
            intent.putExtra("itemId", itemId);
            intent.putExtra("userId", userId);
            intent.putExtra("status", status);
            intent.putExtra("IsOk", isOk);
            intent.putExtra("qsc", qsc);
            intent.putExtra("itemName", getIntent().getStringExtra("itemName"));
            intent.putExtra("inspectionId", getIntent().getStringExtra("inspectionId"));
            intent.putExtra("inspectionName", getIntent().getStringExtra("inspectionName"));
            intent.putExtra("inspectionDataTypeCache", inspectionDataTypeCache);
            intent.putExtra("TenantName", getIntent().getStringExtra("TenantName"));
            jumpToActivityForResult(intent, qsc==1 ? CustomTheme.PURPLE : CustomTheme.BLUE, 100);
        }
    }

    protected ListPage<InspectionComment> createRefreshPresenter() {
        return new ListPage<InspectionComment>(this) {
            public RefreshListConfig createListConfig() {
                RefreshListConfig config = new RefreshListConfig(RefreshMode.TOP, null, InspectionComment.class,R.layout.inspection_activity_inspection_comment_layout,
                        R.id.refreshLayout,R.id.viewStub,0);
                return config;
            };

			@Override
			protected PageRequest2<InspectionComment> initRefreshRequest() {
				
				// Page request scoped by ItemId and PointId, with qsc sent as a string and storeId
				// sent as targetTenantId.
				return new ListRequest<InspectionComment>(this,"Inspection/GetItemComment",InspectionComment.class) {
					@Override
				    protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						params.put("ItemId", itemId);
						params.put("qsc", qsc+"");
						params.put("PointId", pointId);
                        params.put("targetTenantId", storeId);
					}
				};
			}

            @Override
            protected void onLoadLocalCache(List items) {
                super.onLoadLocalCache(items);
                loadLocalComments(items);
            }

            @Override
            protected boolean onLoadResult(int page, ArrayList items, ArrayList localItems) {
                // For page 1, pending local comments are prepended to localItems before
                // the base class handles the result.
                if(page == 1) {
                    //增加本地的未完成检查
                    loadLocalComments(localItems);
                }
                return super.onLoadResult(page, items, localItems);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createListConfig();
            }
            @Override
            protected void bindItemData(ViewHolder holder, InspectionComment bean, int position) {
                bindComment(holder, bean, position);
            }
            @Override
            protected ViewTypeProvider<InspectionComment> initItemLayoutProvider() {
                ViewTypeProvider fixedViewTypeProvider = new ViewTypeProvider.FixedViewTypeProvider<InspectionComment>(R.layout.inspection_item_inspection_comment_layout);
                return fixedViewTypeProvider;
            }
            protected void bindComment(ViewHolder holder, final InspectionComment item, int index) {
                holder.setText2(R.id.nameView, item.Name);
                holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(item.CreateTime));
                UserHeadView userHeadView = (UserHeadView)holder.findView(R.id.headView);
                userHeadView.bindUser(item.UserId, item.UserHead, item.Name);
                /** 分享按钮*/
                holder.setVisibility2(R.id.btn_share, TextUtils.equals(item.Id, "create") ? View.GONE : View.VISIBLE);
                holder.setOnClickListener(R.id.btn_share, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The share intent carries bType 2 and the comment Id. The user is
                        // attached only when both the userId and userName extras are non-empty.
                        // Content is "巡检-" plus the inspection, point and item names, followed by
                        // ":\n" and the comment text when there is one. Only the first sound is
                        // attached.
                        Intent intent = AppIntents.createActionIntent("AddInstructionActivity");
                        intent.putExtra("bType", 2);
                        intent.putExtra("bId", item.Id);
                        intent.putExtra("bTitle", "");
                        String userId = getIntent().getStringExtra("userId");
                        String userName = getIntent().getStringExtra("userName");
                        if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                            intent.putExtra("user", new SUser(userId, userName, null));
                        }
                        intent.putExtra("content", "巡检-" + getIntent().getStringExtra("inspectionName")
                                + "-" + getIntent().getStringExtra("pointName")
                                + "-" + getIntent().getStringExtra("itemName")
                                + (TextUtils.isEmpty(item.Content) ? "" : "：\n" + item.Content));
                        intent.putExtra("pictures", item.Imgs);
                        if (item.Sounds != null && item.Sounds.size() > 0) {
                            intent.putExtra("sound", item.Sounds.get(0));
                        }
                        jumpToActivity(intent);
                    }
                });
                /** 内容*/
                if(TextUtils.isEmpty(item.Content)){
                    holder.setVisibility2(R.id.contentView, View.GONE);
                }else{
                    holder.setVisibility2(R.id.contentView, View.VISIBLE);
                    holder.setText2(R.id.contentView, item.Content);
                }
                /** 图片*/
                ImageGridView imageGridView = (ImageGridView) holder.findView(R.id.gridView);
                if(item.Imgs != null && item.Imgs.size() > 0){
                    imageGridView.setVisibility(View.VISIBLE);
                    imageGridView.setPictures(item.Imgs);
                }else{
                    imageGridView.setVisibility(View.GONE);
                }
                /** 声音*/
                AudioView audioView = (AudioView)holder.findView(R.id.audioLayout);
                ArrayList<Sound> sounds = item.Sounds;
                if(sounds != null && !sounds.isEmpty()){
                    audioView.setVisibility(View.VISIBLE);
                    audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
                }else{
                    audioView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Same matching as in initViews, but it prepends into the list passed in; the local storeId is
     * the task's value, and this.storeId is the screen's store.
     */
    private void loadLocalComments(List<InspectionComment> comments){
        List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(InspectionTaskType.INSPECTION_COMMENT.name());
        if(tasks != null && tasks.size() > 0){
            for(BackgroundTask task : tasks){
                String id = task.getValue("ItemId");
                String storeId = task.getValue("targetTenantId");
                if(TextUtils.equals(id, itemId) && TextUtils.equals(storeId, this.storeId)) {
                    InspectionComment comment = JsonUtils.toObject(task.getValue("localObject"), InspectionComment.class);
                    if (comment != null) {
                        comments.add(0, comment);
                    }
                }
            }
        }
    }

    /**
     * true registers the receiver and false unregisters it; unregisterReceiver throws if the
     * receiver is not registered, so false must follow a true.
     */
    private void setAddCommentListening(boolean listened){
        if(listened){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tormerex.dudu.action.AddInspectionComment");
            registerReceiver(addCommentReceiver, filter);
        }else{
            unregisterReceiver(addCommentReceiver);
        }
    }
    private int inspectionDataTypeCache = 0;
    /** 监听添加评论*/
    private BroadcastReceiver addCommentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any add-comment broadcast reloads the list from the server.
            startRefreshing();
        }
    };
    @Override
    protected void onDestroy() {
        setAddCommentListening(false);
        super.onDestroy();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops any audio started from a row once the screen is no longer visible.
        AudioPlayer.stop();
    }
}

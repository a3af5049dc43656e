package com.tormerex.cloud.module.notice.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.notice.NoticeDetail;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.TimeObject;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.R;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏列表
 *
 */
public class NoticeListActivity extends BaseActivity {

    private ListView listView;
    private BaseListAdapter<NoticeDetail> noticeAdapter;

    //服务器数据缓存key
    private String noticeCacheKey;

    private TextView clearRedDotButton;

    /**
     * 通知列表
     */
    private List<NoticeDetail> noticeList = new ArrayList<>();
    private EmptyView noDataView;
    private int pageIndex = 1;
    private int pageSize = 10;
    private RefreshListContainer listContainer;
    private View searchView;

    @Override
    protected boolean isModuleMain() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if(requestCode == 168){//通知创建完成后添加通知到列表第一条
                if (data != null) {
                    NoticeDetail detail = (NoticeDetail) data.getSerializableExtra("NoticeDetail");
                    if (noticeList != null) {
                        noticeList.add(0, detail);     
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                    }
                    pageIndex = 1;//加载第一页
                    loadNotices(false);
                }
            }else if(requestCode == 6){
                if (data != null) {
                    int update = data.getIntExtra("update", 0);
                    int position = data.getIntExtra("position",-1);
                    int cReplyCount = data.getIntExtra("replyCount", 0);
                    LogManager.debug("update     "+update);
                    LogManager.debug("position   "+position);
                    LogManager.debug("replyCount   "+cReplyCount);
                    if((position != -1) && (noticeList.size()>position)){
                        if(update == 7){//删除
                            noticeList.remove(position);
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                        }else if(update == 8){//修改
                            boolean isHaveCloudDiskFile = data.getBooleanExtra("IsHaveCloudDiskFile", false);
                            String content = data.getStringExtra("Content");
                            String title = data.getStringExtra("Title");
                            String sendTime = data.getStringExtra("SendTime");
                            LogManager.debug("isHaveCloudDiskFile   "+isHaveCloudDiskFile);
                            LogManager.debug("content   "+content);
                            LogManager.debug("sendTime   "+sendTime);
                            noticeList.get(position).IsHaveCloudDiskFile = isHaveCloudDiskFile;
                            noticeList.get(position).Content = content;
                            noticeList.get(position).Title = title;
                            noticeList.get(position).SendTime = sendTime;
                            noticeList.get(position).IsReaded = "1";
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                        }
                        else if(update == 9){//更新回复数
                            noticeList.get(position).IsReaded = "1";
                            noticeList.get(position).ReplyCount = cReplyCount;
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                        }
                    }   
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity_notice_list);
        this.noticeCacheKey = CacheStore.CacheKey.NOTICE.getKey();
        initHeadBar();
        initViews();

        final List<NoticeDetail> caches = CacheStore.getList(noticeCacheKey, NoticeDetail.class);
        if (caches != null) {
            LogManager.debug("caches    "+caches.size());
            showNotices(caches);
        }

        loadNotices(true);

    }

    @Override
    protected void onRedDotChanged(String moduleCode, int operate, int count) {
        super.onRedDotChanged(moduleCode, operate, count);
        if (TextUtils.equals("P100020000", moduleCode)) {
            if (operate == 1) {
                if (count == 1 || count == 2 || count == 3) {
                    if (noticeAdapter != null) {
                        noticeAdapter.notifyDataSetChanged();
                    }
                } else if (count == 0) {
                    ToastUtil.show("所有红点不见啦");
                    if (noticeAdapter != null) {
                        noticeAdapter.notifyDataSetChanged();
                    }
                }
            } else if (operate == -1) {
                if (noticeAdapter != null) {
                    noticeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initViews() {
        /*搜索*/
        searchView = findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity("NoticeSearchActivity");       //启动一个intent到另外Activity，不带回传值
            }
        });

        listContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listContainer.setMode(RefreshMode.TOP);
        listView = (ListView) listContainer.getRefreshableView();   
        noDataView = (EmptyView) findViewById(R.id.simpleNoData);
        listContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadNotices(false);
            }
        });
        listContainer.setOnLoadListener(new RefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadNotices(false);
            }
        });
        clearRedDotButton = (TextView) findViewById(R.id.tv_clear);
        clearRedDotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilderFactory.createBuilder(NoticeListActivity.this).setMessage("确定要清除所有的红点吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAllRedDots();
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * 删除通知
     */
    private void deleteNotice(final NoticeDetail notice) {
        DialogBuilderFactory.createBuilder(this).setMessage("确定删除该通知吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RequestParams params = new RequestParams(App.sessionParams);
                params.put("noticeId", notice.Id);
                HttpUtil.request(NoticeListActivity.this, "Notice/DeleteNotice", params, new HttpResultHandler() {

                    @Override
                    protected void handStart() {

                    }

                    @Override
                    protected void handFinish() {

                    }

                    @Override
                    public void onSuccess(String message) {
                        noticeList.remove(notice);
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 展示通知
     */
    private void showNotices(List<NoticeDetail> notices) {
        noticeList.addAll(notices);
        clearRedDotButton.setVisibility(noticeList.isEmpty() ? View.GONE : View.VISIBLE);
        if (noticeAdapter == null) {
            noticeAdapter = new BaseListAdapter<NoticeDetail>(this, noticeList, R.layout.notice_item_activity_notice_list) {
                @Override
                public void bindData(ViewHolder holder, final NoticeDetail notice, int position) {
                    View new_image = holder.findView(R.id.v_new);
                    TextView new_reply = (TextView) holder.findView(R.id.tv_new_reply);
                    RedDotResult redDot = RedDotDBHelper.getInstance().getResult("P100020000", 1, notice.Id);
                    if (redDot != null) {
                        int unreadChildCount = redDot.getUnreadChildCount();
                        if (unreadChildCount > 0) {
                            new_reply.setVisibility(View.VISIBLE);
                            new_image.setVisibility(View.INVISIBLE);
                            new_reply.setText(unreadChildCount > 99 ? "99" : ("" + unreadChildCount));
                        } else {
                            new_reply.setVisibility(View.INVISIBLE);
                            new_image.setVisibility(redDot.isRead() ? View.INVISIBLE : View.VISIBLE);
                        }
                    } else {
                        new_reply.setVisibility(View.INVISIBLE);
                        new_image.setVisibility(View.INVISIBLE);
                    }
                    TextView titleText = (TextView) holder.findView(R.id.tv_title);
                    TextView contentText = (TextView) holder.findView(R.id.tv_content);
                    HonorImageView honorImage = (HonorImageView) holder.findView(R.id.honorImage);//勋章
                    TextView nameText = (TextView) holder.findView(R.id.tv_name);
                    TextView timeText = (TextView) holder.findView(R.id.tv_time);
                    TextView replyText = (TextView) holder.findView(R.id.tv_reply);
                    ImageView iv_file = (ImageView) holder.findView(R.id.iv_file);//是否有附件
                    UserHonor honor = UserHonorCache.getHonor(notice.AimedUserId);
                    if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
                        honorImage.setHonorImage(honor.HonorPic);
                        honorImage.setStarAnimating(honor.HasDynomic);
                        honorImage.setVisibility(View.VISIBLE);
                    } else {
                        honorImage.setVisibility(View.GONE);
                    }
                    titleText.setText(TextUtils.isEmpty(notice.Title) ? "通知：" : notice.Title);//名称
                    contentText.setText((notice.IsResolution==1?Html.fromHtml(notice.Content).toString() : notice.Content));//内容
                    nameText.setText(notice.CreatorName);
                    nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserProfileLauncher.openUserInfo(NoticeListActivity.this, notice.AimedUserId);
                        }
                    });
                    if (TextUtils.isEmpty(notice.SendTime)) {
                        timeText.setText("");
                    } else {
                        holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(notice.SendTime));
                    }
                    replyText.setText("回复(" + notice.ReplyCount + ")");
                    //IsHaveCloudDiskFile 判断是否有附件，控制iv_file的visible
                    if(notice.IsHaveCloudDiskFile){
                        iv_file.setVisibility(View.VISIBLE);
                    }else{
                        iv_file.setVisibility(View.INVISIBLE);
                    }
                }
            };
            
            listView.setAdapter(noticeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NoticeDetail detail = (NoticeDetail) parent.getItemAtPosition(position);
                    if (TextUtils.isEmpty(detail.Id)) {
                        ToastUtil.show("此条通知正在发布,请稍等...");
                    } else {
                        Intent intent = new Intent(getPackageName() + ".action.NoticeDetailActivity");
                        intent.putExtra("notice", detail);
                        intent.putExtra("from", "list");
                        intent.putExtra("position",position);
                        jumpToActivityForResult(intent,6);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    NoticeDetail detail = (NoticeDetail) parent.getItemAtPosition(position);
                    if (TextUtils.isEmpty(detail.Id)) {
                        ToastUtil.show("此条通知正在发布,请稍等...");
                    } else {
                        final NoticeDetail notice = detail;
                        if (notice != null && notice.IsDelete) {
                            DialogBuilderFactory.createBuilder(NoticeListActivity.this).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0://删除项
                                            deleteNotice(notice);
                                            break;

                                    }
                                }
                            }).show();
                        }
                    }
                    return true;
                }
            });
        } else {
            noticeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载通知列表
     */
    private void loadNotices(final boolean refresh) {

        RequestParams params = new RequestParams(App.sessionParams);
        if (pageIndex > 1 && noticeList.size() > 0) {
            params.put("dataTime", ((TimeObject) noticeList.get(noticeList.size() - 1)).DataTime);
        }
        params.put("page", pageIndex);
        params.put("rows", pageSize);
        HttpUtil.request(this, "Notice/GetNotices", params, new ListResponseHandler<NoticeDetail>(NoticeDetail.class) {

            @Override
            public void onSuccess(List<NoticeDetail> object) {
                if (object == null) {
                    listContainer.setMode(RefreshMode.TOP);
                } else {
                    if (object.size() < pageSize) {
                        listContainer.setMode(RefreshMode.TOP);
                    } else {
                        listContainer.setMode(RefreshMode.BOTH);
                    }

                    if (pageIndex == 1) {
                        noticeList.clear();
                        if (!object.isEmpty()) {
                            CacheStore.put(noticeCacheKey, object);     //只缓存第一页数据
                        }
                    }
                    pageIndex++;
                    showNotices(object);
                }
                noDataView.setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
                noDataView.showEmpty("暂无通知数据");
                noDataView.setButtons(null, null, "重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNotices(true);
                    }
                });
            }

            @Override
            protected void handStart() {
                if (refresh) {
                    listContainer.startRefresh(false);
                } 
            }

            @Override
            protected void handFinish() {
                listContainer.refreshComplete(1_000);
            }

            @Override
            public void onError(ErrorInfo errorInfo, String message) {
                super.onError(errorInfo, message);
                //出错,但是没有数据就显示错误没数据，但是可以下拉刷新
                if (noticeList.isEmpty()) {
                    listContainer.setMode(RefreshMode.TOP);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.showError(R.drawable.ic_server_error_empty, "数据加载失败,请下拉刷新");
                    noDataView.setButtons(null, null, "重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadNotices(true);
                        }
                    });
                } else {
                    noDataView.setVisibility(View.GONE);
                    
                }
            }

        });
    }


    /**
     * 清除所有红点
     */
    private void clearAllRedDots() {
        RedDotDBHelper.getInstance().readType("P100020000", 1);
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("通知栏列表");
        getHeadBar().setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null) listView.setSelection(0);
            }
        });
        if (App.getInstance().getLoginInfo().UserType != 4) {
            getHeadBar().setRightText("创建");
            getHeadBar().setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToActivityForResult(NoticeCreateActivity.class,168);
                }
            });
            getHeadBar().setRightVisible(true);
        } else {
            getHeadBar().setRightVisible(false);
        }
    }

}

/*
 * Shows one work log in a detail screen, either alone or as one page inside WorklogPagerActivity,
 * and lets the user comment on it, withdraw it, share it and open its files. onCreateView inflates
 * the layout once, and initViews reads the arguments. A passed Worklog flagged "updated" is shown
 * at once, and a pager page that is not selected defers its fetch until setSelected(true). In
 * every other case loadDetail fetches the log and showWorklog fills the views. The worklog field
 * is the shared state read by every handler and adapter. Adding and deleting replies both change
 * worklog.MyLogReplyList and then call refreshReplies, while head-bar buttons are switched by
 * creator and same-day checks.
 */
package com.tormerex.cloud.module.worklog.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CommentActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.WorklogComment;
import com.tormerex.cloud.bean.WorklogReply;
import com.tormerex.cloud.bean.WorklogUser;
import com.tormerex.cloud.bean.worklog.WorklogDraft;
import com.tormerex.cloud.bean.worklog.WorklogPlan;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogPagerActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogUsersActivity;
import com.tormerex.cloud.module.worklog.db.WorklogDBHelper;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.CircleProgressView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class WorklogDetailFragment extends BaseFragment implements View.OnClickListener, GridView.OnItemClickListener{
    private ImageGridView contentPicView, summaryPicView, planPicView;
    /**
     * Holds the data returned by CommentActivity, so that the success callback in sendReply can
     * later pass it to handleChatIntent.
     */
    private Intent resultIntent = null;
    private TextView reviewUserView,contentLogView, summaryLogView, planLogView, contentTypeView, summaryTypeView, planTypeView, dateView;
    private View reviewLayout,fileLayout, taskLayout,replyLayout, copyLayout, dateLayout, userLayout, topLayout;
    private GridView taskListView,replyView,fileListView;
    private FileAdapter fileAdapter;
    private TextView copyUserView,replyCountView;
    private EmptyView emptyView;
    private View sendView, detailLayout;
    private TaskAdapter taskAdapter;
    /**
     * Id used by loadDetail; it comes from the passed Worklog or from the "workLogId" argument,
     * and reloadWorklog replaces it.
     */
    private String workLogId;
    private Worklog worklog;
    /**
     * isPager is true when the host is WorklogPagerActivity; in that case only the selected page
     * touches the shared head bar and marks red dots read.
     */
    private boolean isPager, myself;
    private boolean selected;
    /**
     * Index of this page in the pager; after a withdraw it is passed to removeWorklog, so the host
     * must keep it current through setPosition.
     */
    private int pagerPosition;
    /**
     * Set when an unselected pager page skips its fetch; setSelected(true) then runs loadDetail
     * and clears the flag.
     */
    private boolean pendingRefresh;
    /**
     * Cached so that repeated onCreateView calls reuse the same view tree and initViews runs only
     * once per fragment instance.
     */
    private View rootView;
    /**
     * Backing list for fileAdapter; showWorklog clears and refills this same instance instead of
     * replacing it, so the adapter keeps seeing the current files.
     */
    private ArrayList<CloudFile> files = new ArrayList<>();

    /**
     * Joins at most the first three names, adding a total suffix when there are more. For example,
     * five users A to E: i=0 and i=1 append a name and ",", i=2 appends C and then "等5人" because 2
     * < 4, and later indexes are skipped. With exactly three users, i=2 fails i < size-1 and gets
     * no suffix. Null or empty gives "".
     */
    private String getUserNames(List<WorklogUser> users) {
        StringBuffer sb = new StringBuffer();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                if (i <= 2) {
                    sb.append(users.get(i).UserName);
                    if (i < users.size() - 1) {
                        sb.append(i < 2 ? "," : "等" + users.size() + "人");
                    }
                }
            }
        }
        return sb.toString();
    }

    //全局控制显示时间的方法
    private void showDate(int type, String date) {
        // The date must be yyyy-MM-dd. Type 0 shows year-month-day, type 1 shows the year plus a
        // week number, and type 2 shows year-month; any other type leaves dateView unchanged.
        if (type == 0) {
            String dateTime = date;

            dateView.setText(DateUtil.convertDateFormat(dateTime, "yyyy-MM-dd", "yyyy年MM月dd日"));
        } else if (type == 1) {
            String dateTime = date;
            // The week number comes from DateUtil.getWeekOfYear on the parsed milliseconds, so the
            // week numbering rules live in DateUtil.
            long millis4 = DateUtil.parseToMillis(dateTime, "yyyy-MM-dd");
            dateView.setText(DateUtil.convertDateFormat(dateTime, "yyyy-MM-dd", "yyyy") + "年第" + DateUtil.getWeekOfYear(millis4) + "周");

        } else if (type == 2) {
            String dateTime = date;
            dateView.setText(DateUtil.convertDateFormat(dateTime, "yyyy-MM-dd", "yyyy年MM月"));
        }

    }


    /**
     * Acts only when the comment screen returned isStartChatUI equal to "toChatUI" and CreatorId
     * is non-empty and not the logged-in user. It then opens a P2P chat with the creator and sends
     * a comment card built from the current worklog plus the comment text. It reads worklog, so
     * that must already be loaded.
     */
    private void handleChatIntent(Intent resultIntent) {
        Intent intent = resultIntent;
        if (intent != null) {//评论是否带发信息
            String CreatorId = intent.getStringExtra("CreatorId");
            if (TextUtils.equals("toChatUI", intent.getStringExtra("isStartChatUI")) && !TextUtils.isEmpty(CreatorId) && !TextUtils.equals(CreatorId, App.getInstance().getLoginInfo().Id)) {
                // The id is normalized once, so startChat and sendWorkLogCommentMessage both
                // receive the same form.
                CreatorId = UserCache.normalizeId(CreatorId);
                NIMTool.startChat(baseActivity, CreatorId);
                WorklogComment myLog = new WorklogComment();
                myLog.Id = worklog.Id;
                myLog.Type = worklog.Type;
                myLog.CreatorName = worklog.CreatorName;
                myLog.WorkContent = worklog.WorkContent;
                myLog.DateTimeNow = worklog.DateTimeNow;
                myLog.worklogCommentContent = intent.getStringExtra("content");
                NIMTool.sendWorkLogCommentMessage(CreatorId, SessionTypeEnum.P2P, myLog);
            }
        }
    }

    private void initViews(View root) {
        // Must be decided before the arguments are handled, because the deferral at the pager
        // branch below depends on it.
        isPager = baseActivity instanceof WorklogPagerActivity;

        emptyView = (EmptyView) root.findViewById(R.id.emptyView);
        detailLayout = root.findViewById(R.id.detailLayout);

        dateView = (TextView) root.findViewById(R.id.dateView);
        contentTypeView = (TextView) root.findViewById(R.id.contentTypeView);
        summaryTypeView = (TextView) root.findViewById(R.id.summaryTypeView);
        planTypeView = (TextView) root.findViewById(R.id.planTypeView);
        contentLogView = (TextView) root.findViewById(R.id.contentLogView);
        summaryLogView = (TextView) root.findViewById(R.id.summaryLogView);
        planLogView = (TextView) root.findViewById(R.id.planLogView);
        contentPicView = (ImageGridView) root.findViewById(R.id.contentPicView);
        summaryPicView = (ImageGridView) root.findViewById(R.id.summaryPicView);
        planPicView = (ImageGridView) root.findViewById(R.id.planPicView);
        reviewUserView = (TextView) root.findViewById(R.id.reviewUserView);
        copyUserView = (TextView) root.findViewById(R.id.copyUserView);
        sendView = root.findViewById(R.id.sendView);

        topLayout = root.findViewById(R.id.topLayout);
        fileLayout = root.findViewById(R.id.fileLayout);
        replyLayout = root.findViewById(R.id.replyLayout);
        reviewLayout = root.findViewById(R.id.reviewLayout);
        copyLayout = root.findViewById(R.id.copyLayout);
        dateLayout = root.findViewById(R.id.dateLayout);
        userLayout = root.findViewById(R.id.userLayout);
        taskLayout = root.findViewById(R.id.taskLayout);
        taskListView = (GridView) root.findViewById(R.id.taskListView);
        replyCountView = (TextView) root.findViewById(R.id.replyCountView);
        replyView = (GridView) root.findViewById(R.id.replyView);
        fileListView = (GridView) root.findViewById(R.id.fileListView);

        // The adapter wraps the shared files list, and this fragment handles item clicks through
        // onItemClick.
        fileAdapter = new FileAdapter(getContext(), files);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(this);

        sendView.setOnClickListener(this);
        reviewLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        // Arguments must be set before the view is created, since every setting below is read from
        // them.
        selected = getArguments().getBoolean("selected");
        worklog = (Worklog) getArguments().getSerializable("workLog");
        boolean showDate = getArguments().getBoolean("showDate");
        myself = getArguments().getBoolean("myself");
        topLayout.setVisibility(showDate ? View.VISIBLE : View.GONE);
        // Without a Worklog object, a non-empty "workLogId" is required; if it is missing, the
        // host is closed and nothing is loaded.
        if (worklog == null) {
            workLogId = getArguments().getString("workLogId");
            if (TextUtils.isEmpty(workLogId)) {
                ToastUtil.show("获取日志信息失败");
                baseActivity.destroyCurrentActivity();
                return;
            }
        } else {
            workLogId = worklog.Id;
            if (showDate) {
                // The "date" argument is shown first, and showWorklog later overwrites it from
                // DateTimeNow when that is present.
                showDate(worklog.Type, getArguments().getString("date"));
            }
            // An "updated" log is displayed as passed, with no network request.
            if (getArguments().getBoolean("updated")) {
                showWorklog(worklog);
                return;
            } else if (isPager && !selected) {
                pendingRefresh = true;
                return;
            }
        }

        loadDetail();
    }


    /**
     * Sends the delete request without a progress dialog. On success it removes the same reply
     * object taken from the adapter from MyLogReplyList and rebuilds the reply section; other
     * results fall to the handler's default behaviour.
     */
    private void deleteReply(final WorklogReply reply) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ReplyId", reply.Id);
        HttpUtil.request(baseActivity, "mWorkLog/DeleteMyLogReply", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(String result) {
                worklog.MyLogReplyList.remove(reply);
                refreshReplies();
            }
        });
    }



    /**
     * Posts the comment text for the given log, with a progress dialog shown between handStart and
     * handFinish. Success is routed through handleReply.
     */
    private void sendReply(String worklogId, String content) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("myLogId", worklogId);
        params.put("content", content);
        HttpUtil.request(baseActivity, "mWorkLog/ReplyMyWorkLog", params, new ObjectResponseHandler(WorklogReply.class) {
            // Runs the chat follow-up first, then fills the reply's author and display fields from
            // the logged-in user's profile so the new row can render name, avatar, position and
            // tenant. It then appends the reply and redraws the section.
            public void handleReply(WorklogReply obj) {
                handleChatIntent(resultIntent);
                ToastUtil.show("评论成功");
                obj.ReplyUserName = App.getInstance().getLoginInfo().UserName;
                obj.CreatorId = App.getInstance().getLoginInfo().Id;
                obj.HeadPortraitAddr = App.getInstance().getLoginInfo().HeadIco;
                obj.PositionsName = App.getInstance().getLoginInfo().UserPosition;
                obj.TenantName = App.getInstance().getLoginInfo().TenantName;
                obj.OrgName = App.getInstance().getLoginInfo().UserOrganization;
                worklog.MyLogReplyList.add(obj);
                refreshReplies();
                // In pager mode the host refreshes its own entry for this log, so the list behind
                // the pager reflects the new reply.
                if (baseActivity instanceof WorklogPagerActivity) {//回复成功后对应列表改动
                    ((WorklogPagerActivity) baseActivity).refreshWorklog(worklog.Id);
                }
                // Clears the input cache under key 1017, the same cacheType passed to
                // CommentActivity in onClick, so the sent text is not offered again.
                InputCache.putInput(1017, "");
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object obj) {
                handleReply((WorklogReply) obj);
            }
        });
    }

    /**
     * Creates ReplyAdapter the first time there are replies and reuses it after that. The delete
     * handler in ReplyAdapter reads items through this field. An empty or null list hides the
     * whole reply section, including the count.
     */
    private void refreshReplies() {
        if (worklog.MyLogReplyList != null && worklog.MyLogReplyList.size() > 0) {
            if (replyAdapter == null) {
                replyAdapter = new ReplyAdapter(baseActivity, worklog.MyLogReplyList);
                replyView.setAdapter(replyAdapter);
            } else {
                replyAdapter.refreshData(worklog.MyLogReplyList);
            }
            replyCountView.setText("点评 " + worklog.MyLogReplyList.size());
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            replyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Matches the logged-in user's Id against each UserId; a null list counts as not contained.
     */
    private boolean containsCurrentUser(List<WorklogUser> users) {
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                if (TextUtils.equals(App.getInstance().getLoginInfo().Id, users.get(i).UserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载详情
     */
    private void loadDetail() {
        // Requests the full log by workLogId. Success caches and displays it, and failure swaps
        // the detail for an error state.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("myLogId", workLogId);
        HttpUtil.request(baseActivity, "mWorkLog/GetMyWorkLog", params, new ObjectResponseHandler(Worklog.class, false, false) {

            public void handleWorklog(final Worklog obj) {

                //加载完成自动保存到缓存
                if (TextUtils.equals(obj.CreatorId, App.getInstance().getLoginInfo().Id)) {
                    WorklogDBHelper.getInstance().addPlan(new WorklogPlan(obj));
                }
                showWorklog(obj);
            }

            @Override
            public void onError(ErrorInfo ex, String msg) {
                // The handler's default error handling runs first, and then the empty view is
                // chosen here.
                super.onError(ex, msg);
                // Retryable errors show a retry action that hides the empty view and calls
                // loadDetail again. Server errors show the server's message, and all others show a
                // generic server error. Every branch ends by hiding detailLayout.
                if (ex.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadDetail();
                        }
                    });
                } else {
                    if (ex.getErrorType() == ErrorType.SERVER_ERROR) {
                        emptyView.showError(0, ex.getMessage());
                    } else {
                        emptyView.showServerError();
                    }
                }
                emptyView.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object obj) {
                handleWorklog((Worklog) obj);

            }
        });

    }

    /**
     * 是否是相关人
     */
    private boolean isInvolved() {
        // True when the current user created the log, is one of its receivers or is one of its
        // copy recipients; false while no log is loaded.
        return worklog != null && (TextUtils.equals(App.getInstance().getLoginInfo().Id, worklog.CreatorId) || containsCurrentUser(worklog.ReceiveMyLogUserList)
                || containsCurrentUser(worklog.CopyMyLogUserList));
    }

    /**
     * 是否是创建者
     */
    private boolean isCreator() {
        // Compares the logged-in Id with CreatorId; false when worklog is null.
        return worklog != null ? TextUtils.equals(App.getInstance().getLoginInfo().Id, worklog.CreatorId) : false;
    }

    /**
     * 撤回日志
     */
    private void withdrawLog() {
        // Requires a loaded log with a non-empty Id. Receiver and copy user ids are sent as JSON
        // arrays, each only when its list is non-empty.
        if (worklog != null && !TextUtils.isEmpty(worklog.Id)) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("myLogId", worklog.Id);
            if (worklog.ReceiveMyLogUserList != null && worklog.ReceiveMyLogUserList.size() > 0) {
                List<String> ids = new ArrayList<>();
                for (WorklogUser user : worklog.ReceiveMyLogUserList) {
                    ids.add(user.UserId);
                }
                params.put("replyUsers", JsonUtils.toJson(ids));
            }
            if (worklog.CopyMyLogUserList != null && worklog.CopyMyLogUserList.size() > 0) {
                List<String> ids = new ArrayList<>();
                for (WorklogUser user : worklog.CopyMyLogUserList) {
                    ids.add(user.UserId);
                }
                params.put("copyToUsers", JsonUtils.toJson(ids));
            }

            HttpUtil.request(baseActivity, "mWorkLog/MyWorkLogWithdrawal", params, new HttpResultHandler() {

                @Override
                protected void handStart() {
                    showMyDialog();
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                }

                @Override
                public void onSuccess(String result) {
                    // The broadcast and the red-dot removal use worklog.Id before the
                    // save-as-draft branch below clears it.
                    baseActivity.sendBroadcast(new Intent("com.tormerex.dudu.action.DelWorkLog"));
                    ToastUtil.show("日志已撤回");

                    //红点
                    RedDotDBHelper.getInstance().delRedDot("P100170000", worklog.Id);

                    // Both buttons end the same way: the page at pagerPosition is removed in the
                    // pager, or the activity is closed otherwise. Only the positive button first
                    // stores a draft.
                    DialogBuilderFactory.createBuilder(baseActivity).setMessage("您的日志已撤回，是否将撤回的日志保存为草稿？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Id is cleared before the WorklogDraft is built, so the draft
                            // does not carry the withdrawn server id. SendStatus and isCancel mark
                            // it as coming from a withdrawal, and the plan for the same date and
                            // type is deleted.
                            worklog.Id = null;
                            worklog.SendStatus = 1;
                            worklog.isCancel = true;
                            WorklogDBHelper.getInstance().addDraft(new WorklogDraft(worklog));
                            //同时清除对应的 WorklogPlan 中的草稿
                            WorklogDBHelper.getInstance().deletePlan(WorklogPlan.getDate(worklog.DateTimeNow, worklog.Type));

                            baseActivity.sendBroadcast(new Intent("com.tormerex.dudu.action.CancelToDraftWorkLog"));
                            if (baseActivity instanceof WorklogPagerActivity) {
                                ((WorklogPagerActivity) baseActivity).removeWorklog(pagerPosition);
                            } else {
                                baseActivity.destroyCurrentActivity();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (baseActivity instanceof WorklogPagerActivity) {
                                ((WorklogPagerActivity) baseActivity).removeWorklog(pagerPosition);
                            } else {
                                baseActivity.destroyCurrentActivity();
                            }
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Needs a loaded worklog, because it reads the field directly.
     */
    public String getDateTimeNow() {
        return worklog.DateTimeNow;
    }

    /**
     * Called by the pager host to keep pagerPosition in step with this page's index.
     */
    public void setPosition(int position) {
        pagerPosition = position;
    }

    /**
     * Stores the log as the shared state and then fills every section; sections with no data are
     * hidden rather than left empty. It is also public, so a host can push an updated log in
     * directly.
     */
    public void showWorklog(Worklog obj) {
        worklog = obj;

        // The send button starts hidden and is shown again below only after the involvement check.
        sendView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);

        // Only a standalone screen or the selected pager page resets the head bar and marks the
        // red dot read, so hidden pages cannot change the shared bar.
        if (!isPager || selected) {
            baseActivity.getHeadBar().setRightVisible(false);
            baseActivity.getHeadBar().setRight2Visible(false);

            //阅读自动消除查看红点
            RedDotDBHelper.getInstance().readItem("P100170000", obj.Id);
        }
        // The matching notification is cancelled every time, whether or not the page is selected.
        NotificationHelper.cancelByKey(worklog.Id);

        //根据相应的类型转化 item
        if (worklog.Type == 1) {
            //周
            contentTypeView.setText("本周工作");
            // Type 1 uses week labels and type 2 uses month labels; any other Type, including 0,
            // falls to the daily labels.
            summaryTypeView.setText("本周总结");
            planTypeView.setText("下周计划");
            contentLogView.setHint("没有写本周工作");
            summaryLogView.setHint("没有写本周总结");
            planLogView.setHint("没有写下周计划");
        } else if (worklog.Type == 2) {
            //月
            contentTypeView.setText("本月工作");
            summaryTypeView.setText("本月总结");
            planTypeView.setText("下月计划");
            contentLogView.setHint("没有写本月工作");
            summaryLogView.setHint("没有写本月总结");
            planLogView.setHint("没有写下月计划");

        } else {
            //日
            contentTypeView.setText("今日工作");
            summaryTypeView.setText("今日总结");
            planTypeView.setText("明日计划");
            contentLogView.setHint("没有写今日工作");
            summaryLogView.setHint("没有写今日总结");
            planLogView.setHint("没有写明日计划");
        }

        // DateTimeNow carries a time part, so it is cut to yyyy-MM-dd before showDate formats it
        // by type.
        if (!TextUtils.isEmpty(obj.DateTimeNow)) {
            //显示在前面头部的日期栏
            showDate(obj.Type, DateUtil.convertDateFormat(obj.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }


        contentLogView.setText(worklog.WorkContent);
        summaryLogView.setText(worklog.SummarizeContent);
        planLogView.setText(worklog.PlanContent);

        if (worklog.WorkContentPictureList != null && worklog.WorkContentPictureList.size() > 0) {
            contentPicView.setVisibility(View.VISIBLE);
            contentPicView.setImages(worklog.WorkContentPictureList);
        } else {
            contentPicView.setVisibility(View.GONE);
        }

        if (worklog.SummarizeContentPictureList != null && worklog.SummarizeContentPictureList.size() > 0) {
            summaryPicView.setVisibility(View.VISIBLE);
            summaryPicView.setImages(worklog.SummarizeContentPictureList);
        } else {
            summaryPicView.setVisibility(View.GONE);
        }

        if (worklog.PlanContentPictureList != null && worklog.PlanContentPictureList.size() > 0) {
            planPicView.setVisibility(View.VISIBLE);
            planPicView.setImages(worklog.PlanContentPictureList);
        } else {
            planPicView.setVisibility(View.GONE);
        }

        // Files are copied into the shared list, and the adapter is notified only when something
        // was added; when the list is empty the whole layout is hidden, so no stale rows show.
        boolean hasFile = worklog.Files != null && worklog.Files.size() > 0;
        files.clear();
        if (hasFile) {
            files.addAll(worklog.Files);
            fileLayout.setVisibility(View.VISIBLE);
            fileAdapter.notifyDataSetChanged();
        } else {
            fileLayout.setVisibility(View.GONE);
        }

        // The user row appears if either the receiver list or the copy list has someone; an empty
        // list clears its text view.
        boolean hasUser = false;
        if (worklog.ReceiveMyLogUserList != null && worklog.ReceiveMyLogUserList.size() > 0) {
            reviewUserView.setText(getUserNames(worklog.ReceiveMyLogUserList));
            hasUser = true;
        } else {
            reviewUserView.setText("");
        }
        if (worklog.CopyMyLogUserList != null && worklog.CopyMyLogUserList.size() > 0) {
            copyUserView.setText(getUserNames(worklog.CopyMyLogUserList));
            hasUser = true;
        } else {
            copyUserView.setText("");
        }
        userLayout.setVisibility(hasUser ? View.VISIBLE : View.GONE);


        refreshReplies();
        // A log whose Id is "0" skips the send button and head-bar changes, so sendView stays
        // hidden from the reset above.
        boolean isPlaceholder = TextUtils.equals(worklog.Id, "0");
        if (!isPlaceholder) {
            boolean canOperate = isInvolved();
            sendView.setVisibility(canOperate && !isPlaceholder ? View.VISIBLE : View.GONE);

            LogManager.debug("canOperate  "+canOperate +" "+isCreator()+" "+worklog.CreateTime);
            //如果是当前日期为当天创建
            if (isCreator() && TextUtils.equals(DateUtil.convertDateFormat(worklog.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"),
                    DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"))) {

                // The creator, viewing on the same calendar day as CreateTime measured by server
                // time, gets the first right button. If CreateTime is on a previous day, the
                // creator is still involved and falls to the second button below.
                if (!isPager || selected) {
                    baseActivity.getHeadBar().setRightVisible(true);
                    baseActivity.getHeadBar().setRight2Visible(false);
                }
            } else if (canOperate && (!isPager || selected)) {
                baseActivity.getHeadBar().setRightVisible(false);
                baseActivity.getHeadBar().setRight2Visible(true);
            }
        }

        // The task adapter is created once and then refreshed with each new Tasks list.
        if (worklog.Tasks != null && worklog.Tasks.size() > 0) {
            taskLayout.setVisibility(View.VISIBLE);
            if (taskAdapter == null) {
                taskAdapter = new TaskAdapter(baseActivity, worklog.Tasks);
                taskListView.setAdapter(taskAdapter);
            } else {
                taskAdapter.refreshData(worklog.Tasks);
            }
        } else {
            taskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the current log, hides all content and clears the head-bar buttons before fetching, so
     * nothing from the previous log stays visible while the new one loads. The date header is
     * shown early when time_visibility is non-empty.
     */
    public void reloadWorklog(String workLogId, int time_type, String time_visibility) {
        worklog = null;
        this.workLogId = workLogId;
        sendView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(time_visibility)) {
            showDate(time_type, time_visibility);
        }
        if (!isPager || selected) {
            baseActivity.getHeadBar().setRightVisible(false);
            baseActivity.getHeadBar().setRight2Visible(false);
        }

        loadDetail();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Marks the log read and runs any deferred fetch, but only once a log object exists; a
        // page deferred without one waits until it has a log.
        if (selected && worklog != null) {
            //阅读自动消除查看红点
            RedDotDBHelper.getInstance().readItem("P100170000", worklog.Id);

            if (pendingRefresh) {
                loadDetail();
                pendingRefresh = false;
            }
        }

        // A non-null sendView means initViews has run. isCreator returns false when worklog is
        // null, so CreateTime is read only for a loaded log.
        if (sendView != null && selected) {

            boolean canOperate = isInvolved();
            sendView.setVisibility(canOperate ? View.VISIBLE : View.GONE);

            //当天创建的日志显示撤回
            if (isCreator() && TextUtils.equals(DateUtil.convertDateFormat(worklog.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"),
                    DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"))) {
                // Head-bar buttons change only in pager mode, and deselecting a page leaves them
                // untouched.
                if (isPager) {
                    baseActivity.getHeadBar().setRightVisible(true);
                    baseActivity.getHeadBar().setRight2Visible(false);
                }
            } else {
                if (isPager) {
                    baseActivity.getHeadBar().setRightVisible(false);
                    baseActivity.getHeadBar().setRight2Visible(canOperate);
                }
            }

        }
    }

    /**
     * Withdraw is confirmed by a dialog before withdrawLog runs. Share opens the contact picker
     * with request code 101 and only when a log is loaded. The method always returns false.
     */
    public boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {//撤回

            DialogBuilderFactory.createBuilder(baseActivity).setMessage("是否撤回当前日志？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    withdrawLog();
                }
            }).setNegativeButton("取消", null).show();
        }
        if (item.getItemId() == R.id.action_share) {//发送给
            if (worklog != null) {
                Intent intent = new Intent(baseActivity, ShareToContactsActivity.class);
                intent.putExtra("shareConfig", ShareConfig.build("发送给"));
                jumpToActivityForResult(intent, baseActivity != null ? baseActivity.getCustomTheme() : null, 101);
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the comment screen. Its data is stored before sendReply so the success
        // callback can look at the chat extras.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {//发表评论
            resultIntent = data;
            sendReply(worklog.Id, data.getStringExtra("content"));
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {//发送给
            // Request 101 is the share picker; the same log message is sent to each chosen recent
            // contact in its own session type.
            List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
            for (ShareRecent recent : recents) {
                NIMTool.sendWorkLogMessage(recent.account, recent.sessionType, worklog);
            }
            ToastUtil.show("日志已发送");
        }
    }

    private ReplyAdapter replyAdapter;

    @Override
    public void onClick(View v) {
        // Opens the comment editor with cacheType 1017. For logs created by someone else it adds a
        // start-chat option and CreatorId, which handleChatIntent later reads from the returned
        // data.
        if (v == sendView) {//评论
            Intent intent = new Intent(baseActivity, CommentActivity.class);
            intent.putExtra("cacheType", 1017);
            if (!TextUtils.equals(worklog.CreatorId, App.getInstance().getLoginInfo().Id)) {//判断下如果不是同一个人，就给聊天界面的入口
                intent.putExtra("isShowStartChat", "show");
                intent.putExtra("CreatorId", worklog.CreatorId);
            }
            jumpToActivityForResult(intent, CustomTheme.GREEN, 100);
        }else if(v == reviewLayout){
            // Only the first receiver's profile is opened, even when there are several.
            if (worklog != null && worklog.ReceiveMyLogUserList != null && worklog.ReceiveMyLogUserList.size() > 0) {
                UserProfileLauncher.openUserInfo(getContext(), worklog.ReceiveMyLogUserList.get(0).UserId);
            }
        }else if(v == copyLayout){
            // The full copy list opens in a user list screen, while the row itself shows only a
            // shortened summary from getUserNames.
            if (worklog.CopyMyLogUserList != null && worklog.CopyMyLogUserList.size() > 0) {
                Intent intent = new Intent(baseActivity, WorklogUsersActivity.class);
                intent.putExtra("users", worklog.CopyMyLogUserList);
                intent.putExtra("title", "抄送人");
                jumpToActivity(intent, CustomTheme.GREEN);
            }
        }else if(v == dateLayout){
            // The calendar toggle is forwarded to whichever host type contains this fragment; any
            // other host ignores the tap.
            if (baseActivity instanceof WorklogActivity) {
                ((WorklogActivity) baseActivity).toggleCalendar();
            } else if (baseActivity instanceof WorklogPagerActivity) {
                ((WorklogPagerActivity) baseActivity).toggleCalendar();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initViews happen only on the first call; later calls return the cached
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.worklog_fragment_worklog_detail_layout, null);
            initViews(rootView);
        }
        return rootView;
    }


    /**
     * 附件列表
     */
    class FileAdapter extends BaseListAdapter {
        /**
         * Read-only attachment rows backed by the fragment's files list.
         */
        public FileAdapter(Context context, List<CloudFile> data) {
            super(context, data, R.layout.worklog_item_worklog_file_layout);
        }


        public void fillFileItem(ViewHolder vh, CloudFile cloudFile, int position) {
            vh.setText2(R.id.tv_file_name, cloudFile.name + cloudFile.extension);
            // The stored size is multiplied by 1024 before formatting; for example, a size of 3 is
            // passed as 3072.
            vh.setText2(R.id.tv_file_size, "" + FileUtil.formatFileSize(cloudFile.size * 1024L));
            int icon = FileIcons.getIcon(cloudFile.name + cloudFile.extension);
            vh.findView(R.id.iv_file_pic).setBackgroundResource(icon);
            // The delete icon is hidden because attachments cannot be removed from this screen.
            vh.findView(R.id.iv_delete).setVisibility(View.GONE);
        }

        @Override
        public void bindData(ViewHolder vh, Object data, int position) {
            fillFileItem(vh, (CloudFile) data, position);
        }
    }

    /**
     * Shows the log's tasks, each with a progress ring, original and adjusted progress, weight and
     * responsible users; the edit control is hidden.
     */
    class TaskAdapter extends BaseListAdapter {

        public TaskAdapter(Context context, List<WorklogTask> data) {
            super(context, data, R.layout.worklog_item_subtask_layout);
        }

        public void fillTaskItem(ViewHolder vh, WorklogTask task, int position) {
            TextView contentView = (TextView) vh.findView(R.id.contentView);
            CircleProgressView progressView = (CircleProgressView) vh.findView(R.id.progressView);
            TextView progressTextView = (TextView) vh.findView(R.id.progressTextView);
            TextView weightView = (TextView) vh.findView(R.id.weightView);
            TextView dutyView = (TextView) vh.findView(R.id.dutyView);
            View editView = vh.findView(R.id.editView);

            // Rows are numbered from 1, so position 0 shows "1、" followed by the task content.
            contentView.setText((position + 1) + "、" + task.Content);

            int color = getResources().getColor(task.getProgressColorRes());
            // The ring uses the task's progress color plus the same hue at alpha 60 out of 255.
            progressView.setColors(color, Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
            // A stroke of 2.5 density-independent pixels, converted to pixels with the screen
            // density.
            progressView.setStrokeWidth(getResources().getDisplayMetrics().density * 2.5f);
            // Progress is truncated for the ring; for example, 37.9 is drawn as 37, while the text
            // below keeps the formatted decimal.
            progressView.setProgress((int) task.Progress);

            progressTextView.setText(NumberUtils.formatDouble(task.Original) + "% 调整为 " + NumberUtils.formatDouble(task.Progress) + "%");
            weightView.setText(NumberUtils.formatDouble(task.Rate) + "%");
            dutyView.setText("责任人：" + WorklogTaskUser.getUsersName(task.DutyList));
            editView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void bindData(ViewHolder vh, Object data, int position) {
            fillTaskItem(vh, (WorklogTask) data, position);
        }
    }


    /**
     * Reply rows with author, honor badge, review marker and a delete action for the user's own
     * replies.
     */
    public class ReplyAdapter extends BaseListAdapter {

        public ReplyAdapter(Context context, List<WorklogReply> data) {
            super(context, data, R.layout.worklog_item_worklog_reply_layout);
        }

        public void fillReplyItem(ViewHolder vh, final WorklogReply reply, final int position) {
            vh.setText2(R.id.nameView, reply.ReplyUserName);
            vh.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(reply.CreateTime));

            UserHeadView headView = (UserHeadView) vh.findView(R.id.headView);
            headView.setUser(reply.CreatorId, reply.HeadId, reply.ReplyUserName);

            // The honor image is hidden when no honor is cached for the author or its picture is
            // empty.
            UserHonor h = UserHonorCache.getHonor(reply.CreatorId);
            // 荣誉图片
            HonorImageView honorImg = (HonorImageView) vh.findView(R.id.honorImage);
            if (h == null || TextUtils.isEmpty(h.HonorPic)) {
                honorImg.setVisibility(View.GONE);
            } else {
                honorImg.setHonorImage(h.HonorPic);
                honorImg.setStarAnimating(h.HasDynomic);
                honorImg.setVisibility(View.VISIBLE);
            }


            vh.setText2(R.id.positionView, reply.PositionsName);
            vh.setText2(R.id.storeView, reply.TenantName);
            vh.setText2(R.id.contentView, reply.ReplyContent);

            // A reply gets the review marker only when its author is the first user in the
            // receiver list.
            boolean review = false;
            if (worklog != null) {
                if (worklog.ReceiveMyLogUserList != null && worklog.ReceiveMyLogUserList.size() > 0) {
                    if (TextUtils.equals(reply.CreatorId, worklog.ReceiveMyLogUserList.get(0).UserId)) {
                        review = true;
                    }
                }
            }

            vh.findView(R.id.reviewView).setVisibility(review ? View.VISIBLE : View.GONE);

            View deleteView = vh.findView(R.id.deleteView);
            // Only replies written by the logged-in user show the delete control; others hide it,
            // because recycled rows would otherwise keep an old listener.
            if (TextUtils.equals(reply.CreatorId, App.getInstance().getLoginInfo().Id)) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read again through replyAdapter at click time, and
                        // deleteReply removes that object from MyLogReplyList after confirmation.
                        final WorklogReply item = (WorklogReply) replyAdapter.getItem(position);
                        DialogBuilderFactory.createBuilder(baseActivity).setMessage("您确定要删除此条评论吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteReply(item);
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                });
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindData(ViewHolder vh, Object data, int position) {
            fillReplyItem(vh, (WorklogReply) data, position);
        }
    }

    @Override
    public void onItemClick(GridView parent, View view, int position) {
        // Indexes worklog.Files directly, which has the same order as the files list shown in
        // fileAdapter. The file is passed as a Parcelable together with the WORKLOG type.
        if (worklog != null && worklog.Files != null && worklog.Files.size() >= position) {

            Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
            intent.putExtra("cloudFile", (Parcelable) worklog.Files.get(position));
            intent.putExtra("cloudFileType", CloudFileType.WORKLOG);
            baseActivity.jumpToActivity(intent, CustomTheme.GREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the log's notification again when the screen returns, covering notifications that
        // arrived while it was in the background.
        if(worklog !=null) {
            NotificationHelper.cancelByKey(worklog.Id);
        }
    }
}

package com.tormerex.cloud.module.worklog.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskResult;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskDetailActivity;
import com.tormerex.cloud.module.worklog.activity.WorklogTaskEditActivity;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.Map;

/**
 * 工作任务列表 (mDailyReport/MainTasksList): arguments taskType, fromType and reviewType; the host sets the progress,
 * type and review-status filters and the date range. The host gets the tapped task and the summary line; task
 * detail (169) and subtask edit (100) are started from the host, which handles their results.
 */
public class WorklogTaskListFragment extends BaseListFragment<WorklogTask> {

    private int taskType, fromType, reviewType;
    private int progress, type, status;
    private String startTime, endTime;
    private TaskClickListener taskClickListener;
    private SummaryListener summaryListener;

    public void setTaskClickListener(TaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    public void setSummaryListener(SummaryListener summaryListener) {
        this.summaryListener = summaryListener;
    }

    public void setQueryParams(int progress, int type, int status) {
        setQueryParamsWithTime(progress, type, status, startTime, endTime);
    }

    public void setQueryParamsWithTime(int progress, int type, int status, String startTime, String endTime) {
        this.progress = progress;
        this.type = type;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        refreshData();
    }

    @Override
    protected ListPage<WorklogTask> createPresenter() {
        Bundle args = getArguments();
        taskType = args.getInt("taskType");
        fromType = args.getInt("fromType");
        reviewType = args.getInt("reviewType");
        return new ListPage<WorklogTask>(baseActivity) {
            @Override
            public RefreshConfig initRefreshConfig() {
                return new RefreshListConfig(RefreshMode.BOTH, CacheStore.CacheKey.MY_WORKLOG_TASK.getKey() + taskType, WorklogTask.class, R.layout.view_include_empty_layout);
            }

            @Override
            protected void bindItemData(ViewHolder holder, WorklogTask task, int position) {
                bindTaskItem(baseActivity, holder, task, position, taskClickListener);
            }

            @Override
            protected ViewTypeProvider<WorklogTask> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.worklog_item_task_layout);
            }

            @Override
            protected PageRequest2<WorklogTask> initRefreshRequest() {
                return new ConvertRequest<WorklogTaskResult, WorklogTask>(this, "mDailyReport/MainTasksList", WorklogTaskResult.class) {
                    @Override
                    protected ArrayList<WorklogTask> parseResult(WorklogTaskResult resp) {
                        if (summaryListener != null && resp.pageInfo != null) {
                            summaryListener.onSummaryChanged("共" + resp.pageInfo.TotalCount + "项，进行中" + resp.pageInfo.DoingCount
                                    + "项，待审核" + resp.pageInfo.ReviewCount + "项", hasUnread(resp.datas));
                        }
                        return resp.datas;
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("taskType", taskType + "");
                        params.put("reviewType", reviewType + "");
                        params.put("fromType", fromType + "");
                        params.put("progress", progress + "");
                        params.put("type", type + "");
                        params.put("status", status + "");
                        params.put("startTime", startTime);
                        params.put("endTime", endTime);
                    }
                };
            }
        };
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorklogTask task = adapter.getItem(position);
                if (taskClickListener != null) {
                    taskClickListener.onTaskClick(task);
                }
                Intent intent = new Intent(baseActivity, WorklogTaskDetailActivity.class);
                intent.putExtra("task", task);
                baseActivity.jumpToActivityForResult(intent, 169);
            }
        });
        refreshData();
    }

    private static boolean hasUnread(ArrayList<WorklogTask> tasks) {
        if (tasks != null) {
            for (WorklogTask task : tasks) {
                RedDotResult dot = RedDotDBHelper.getInstance().getResult("P100170000", 3, task.Id);
                if (dot != null && dot.getUnreadChildCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One task row (worklog_item_task_layout), shared with the task search screen. Tapping the subtask count opens
     * the subtask editor (request 100) after telling the listener which task it is.
     */
    public static void bindTaskItem(final Context context, ViewHolder holder, final WorklogTask task, int position, final TaskClickListener listener) {
        holder.setText2(R.id.contentView, task.Content);
        holder.setText2(R.id.progressTextView, NumberUtils.formatDouble(task.Progress) + "%");
        holder.setText2(R.id.commentCountView, task.CommentNum + "");
        holder.setText2(R.id.dutyView, "责任人：" + WorklogTaskUser.getUsersName(task.DutyList));
        holder.setText2(R.id.timeView, "时间：" + DateUtil.convertDateFormat(task.BeginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                + "~" + DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        TextView stateView = (TextView) holder.findView(R.id.stateView);
        String statusText = task.getStatusTag();
        stateView.setVisibility(statusText == null ? View.INVISIBLE : View.VISIBLE);
        stateView.setText(statusText);
        int color = context.getResources().getColor(task.getStatusTagColor());
        stateView.setTextColor(color);
        stateView.setBackgroundColor(Color.argb(25, Color.red(color), Color.green(color), Color.blue(color)));
        TextView countView = (TextView) holder.findView(R.id.tv_im_count);
        RedDotResult dot = RedDotDBHelper.getInstance().getResult("P100170000", 3, task.Id);
        countView.setVisibility(dot != null && dot.getUnreadChildCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        TextView subtaskView = (TextView) holder.findView(R.id.subtaskView);
        subtaskView.setText("子任务 " + (task.Sub == null ? 0 : task.Sub.size()));
        subtaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(task);
                }
                Intent intent = new Intent(context, WorklogTaskEditActivity.class);
                intent.putExtra("task", task);
                ((BaseActivity) context).jumpToActivityForResult(intent, 100);
            }
        });
    }

    public interface TaskClickListener {
        void onTaskClick(WorklogTask task);
    }

    public interface SummaryListener {
        void onSummaryChanged(String summaryString, boolean hasFileChanged);
    }
}

/*
 * Shows the worklog for one period (day, week or month, picked by the "type" argument) as a card
 * with a status icon, content, replies and images. bindViews reads the arguments, shows the
 * matching date header, and derives currentKey and previousKey from server time. It then passes
 * any MyWorkLog argument to setWorklog, which takes that period's log or falls back to
 * loadWorklog. loadWorklog reads local drafts or builds a new unsent log prefilled from the
 * previous period's plan, and showWorklog renders the result. Tapping the card opens
 * WorklogActivity with request code 100, and onActivityResult reloads from local storage when the
 * log is editable.
 */
package com.tormerex.cloud.module.worklog.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.WorklogReply;
import com.tormerex.cloud.bean.worklog.MyWorkLog;
import com.tormerex.cloud.bean.worklog.WorklogDraft;
import com.tormerex.cloud.bean.worklog.WorklogPlan;
import com.tormerex.cloud.bean.worklog.WorklogTaskType;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.worklog.activity.WorklogActivity;
import com.tormerex.cloud.module.worklog.db.WorklogDBHelper;
import com.tormerex.cloud.module.worklog.task.WorklogTask2;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public class WorklogFragment extends BaseFragment {
    //0 日志 1周志 2月志
    private int type;
    /**
     * Log currently on screen, null until setWorklog runs; the click handler and onActivityResult
     * both read it, and showWorklog may change its SendStatus and local picture list.
     */
    private Worklog worklog;

    private TextView operateView;

    private View statusView;
    private TextView contentView;
    private ImageGridView imagesView;
    private TextView commentView;

    /**
     * Period key: "yyyy-MM-dd" for a day, "start+end" dates joined by "+" for a week, "yyyy-MM"
     * for a month; loadWorklog uses it only for day drafts.
     */
    private String currentKey;
    /**
     * Same format as currentKey but for the period before; loadWorklog uses it to look up a plan
     * to prefill a new log.
     */
    private String previousKey;

    private View contentLayout;
    private View dayLayout;
    private TextView dayMonthView;
    private TextView dayWeekView;
    private TextView dayDayView;
    private View weekLayout;
    private TextView weekStartDayView;
    private TextView weekStartMonthView;
    private TextView weekEndDayView;
    private TextView weekEndMonthView;
    private View monthLayout;
    private TextView monthYearView;
    private TextView monthMonthView;

    private void bindViews(View view) {
        // getInt returns 0 when "type" is absent, so a missing argument shows the day layout.
        this.type = getArguments().getInt("type");
        MyWorkLog mUserWorkLog = (MyWorkLog) getArguments().getSerializable("worklog");

        statusView = view.findViewById(R.id.statuView);
        operateView = (TextView) view.findViewById(R.id.operateView);
        contentView = (TextView) view.findViewById(R.id.contentView);
        imagesView = (ImageGridView) view.findViewById(R.id.imagesView);
        commentView = (TextView) view.findViewById(R.id.commentView);

        contentLayout = view.findViewById(R.id.contentLayout);

        dayLayout = view.findViewById(R.id.dayLayout);
        weekLayout = view.findViewById(R.id.weekLayout);
        monthLayout = view.findViewById(R.id.monthLayout);

        dayMonthView = (TextView) view.findViewById(R.id.dayMonthView);
        dayWeekView = (TextView) view.findViewById(R.id.dayWeekView);
        dayDayView = (TextView) view.findViewById(R.id.dayDayView);

        weekStartDayView = (TextView) view.findViewById(R.id.weekStartDayView);
        weekStartMonthView = (TextView) view.findViewById(R.id.weekStartMonthView);
        weekEndDayView = (TextView) view.findViewById(R.id.weekEndDayView);
        weekEndMonthView = (TextView) view.findViewById(R.id.weekEndMonthView);

        monthYearView = (TextView) view.findViewById(R.id.monthYearView);
        monthMonthView = (TextView) view.findViewById(R.id.monthMonthView);

        // Only the matching layout is made visible; a type outside 0..2 leaves all three as the
        // layout file set them and computes no keys.
        if (type == 0) {
            dayLayout.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            weekLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            monthLayout.setVisibility(View.VISIBLE);
        }

        // Keys and header dates come from TimeManager's server time rather than the device clock.
        long time = TimeManager.getInstance().getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        if (type == 0) {

            dayMonthView.setText(DateUtil.formatTime(time, "yyyy/MM"));
            dayWeekView.setText(DateUtil.getWeekdayName(time));
            dayDayView.setText(DateUtil.formatTime(time, "dd"));

            currentKey = DateUtil.formatTime(time, "yyyy-MM-dd");
            // One day back is 24 * 3600 * 1000 = 86,400,000 ms; this int product fits before it is
            // subtracted from the long time.
            previousKey = DateUtil.formatTime(time - 24 * 3600 * 1000, "yyyy-MM-dd");
        } else if (type == 1) {

            long timeRange[] = DateUtil.getWeekRange(calendar);

            long start = timeRange[0];
            long end = timeRange[1];

            weekStartDayView.setText(DateUtil.formatTime(start, "dd"));
            weekStartMonthView.setText(DateUtil.formatTime(start, "yyyy/MM"));

            weekEndDayView.setText(DateUtil.formatTime(end, "dd"));
            weekEndMonthView.setText(DateUtil.formatTime(end, "yyyy/MM"));


            // For example a week running from a start day S to an end day E gives the key "S+E",
            // each day in "yyyy-MM-dd" form.
            currentKey = DateUtil.formatTime(start, "yyyy-MM-dd") + "+" + DateUtil.formatTime(end, "yyyy-MM-dd");
            // 7 * 24 * 3600 * 1000 = 604,800,000 ms still fits in an int, so both ends shift back
            // exactly one week.
            previousKey = DateUtil.formatTime(start - 7 * 24 * 3600 * 1000, "yyyy-MM-dd") + "+" + DateUtil.formatTime(end - 7 * 24 * 3600 * 1000, "yyyy-MM-dd");

        } else if (type == 2) {

            monthYearView.setText(DateUtil.formatTime(time, "yyyy"));
            monthMonthView.setText(DateUtil.formatTime(time, "MM"));

            currentKey = DateUtil.formatTime(time, "yyyy-MM");
            // Calendar.add rolls the year over, so a January time yields the previous year's "-12"
            // key.
            calendar.add(Calendar.MONTH, -1);
            previousKey = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
        }


        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (worklog != null) {
                    // SendStatus 2 means sending; the editor is opened only for a loaded log not
                    // in that state.
                    if (worklog.SendStatus != 2) {
                        Intent intent = new Intent(baseActivity, WorklogActivity.class);
                        intent.putExtra("workLog", worklog);
                        // Request code 100 is the one onActivityResult reacts to.
                        startActivityForResult(intent, 100);
                    } else {
                        ToastUtil.show("日志正在发送中，请稍后查看");
                    }
                } else {
                    ToastUtil.show("日志未加载 无法查看");
                }
            }
        });


        // Runs after the keys are set, because loadWorklog needs currentKey and previousKey when
        // the argument holds no log for this period.
        if (mUserWorkLog != null)
            setWorklog(mUserWorkLog);
    }

    private void showWorklog(Worklog worklog) {
        if (type == 0) {
            contentView.setHint("今天还未写日志");
        } else if (type == 1) {
            contentView.setHint("本周还未写周志");
        } else if (type == 2) {
            contentView.setHint("本月还未写月志");
        }

        //状态异常 解决 状态为正在发送的恢复为待发送
        if (!TextUtils.isEmpty(worklog.WorkContent)) {
            // Only local or id-less logs with content are checked; a log left at SendStatus 2 with
            // no WORKLOG background task of the same type is reset to 3. Types are compared as
            // strings, so Type 1 matches a task log type "1".
            if (worklog.isLocal() || TextUtils.isEmpty(worklog.Id)) {
                if (worklog.SendStatus == 2) {
                    List uploadTaskList = BackgroundTaskManager.getTasksByType(WorklogTaskType.WORKLOG.name());

                    boolean isUploading = false;
                    if (uploadTaskList != null && uploadTaskList.size() > 0) {
                        for (int i = 0; i < uploadTaskList.size(); i++) {
                            WorklogTask2 worklogTask = (WorklogTask2) uploadTaskList.get(i);
                            if (worklogTask.getLogType().equals("" + worklog.Type)) {
                                isUploading = true;
                            }
                        }
                    }
                    if (!isUploading)
                        worklog.SendStatus = 3;
                }
            }
        }

        //状态
        if (worklog.SendStatus == 0) {
            // Status 0 shows a selected "查看" action, 1 and 3 show "编辑" with an unwritten or draft
            // icon, and 2 hides the action; any other value leaves these views unchanged.
            statusView.setBackgroundResource(R.drawable.worklog_ic_statu_send);
            operateView.setSelected(true);
            operateView.setText("查看");
            operateView.setVisibility(View.VISIBLE);
        } else if (worklog.SendStatus == 1 || worklog.SendStatus == 3) {
            statusView.setBackgroundResource(worklog.isLocalEmpty() ?
                    R.drawable.worklog_ic_statu_unwrite : R.drawable.worklog_ic_draft);
            operateView.setSelected(false);
            operateView.setText("编辑");
            operateView.setVisibility(View.VISIBLE);
        } else if (worklog.SendStatus == 2) {
            statusView.setBackgroundResource(R.drawable.worklog_ic_statu_sending);
            operateView.setVisibility(View.GONE);
        }

        //日志内容
        contentView.setText(worklog.WorkContent);


        //评论内容
        StringBuffer contentBuffer = new StringBuffer();
        // Replies are joined as "name：content", one per line, with null entries skipped and no
        // trailing newline.
        if (worklog.MyLogReplyList != null && worklog.MyLogReplyList.size() > 0) {
            for (int i = 0; i < worklog.MyLogReplyList.size(); i++) {
                WorklogReply worklogReply = worklog.MyLogReplyList.get(i);
                if (worklogReply != null) {
                    if (contentBuffer.length() > 0)
                        contentBuffer.append("\n");
                    contentBuffer.append(worklogReply.ReplyUserName + "：" + worklogReply.ReplyContent);
                }
            }
        }
        commentView.setText(contentBuffer.toString());


        //图片
        List<String> imagePaths = new ArrayList<>();

        // Server picture URLs come first, then local pictures, in list order.
        if (worklog.WorkContentPictureList != null && worklog.WorkContentPictureList.size() > 0) {
            for (Image image : worklog.WorkContentPictureList) {
                imagePaths.add(image.Url);
            }
        }

        if (worklog.WorkContentPictureLocalList != null && worklog.WorkContentPictureLocalList.size() > 0) {
            Iterator<SelectImage> iterator = worklog.WorkContentPictureLocalList.iterator();
            while (iterator.hasNext()) {
                SelectImage selectImage = iterator.next();
                // A local picture whose file is gone is removed from the log's own list, unless it
                // is marked SERVER.
                if (selectImage.type == SelectImage.Type.SERVER || new File(selectImage.path).exists()) {
                    imagePaths.add(selectImage.path);
                } else {
                    iterator.remove();
                }
            }
        }

        // The grid is hidden when neither list yields a path.
        if (imagePaths.size() > 0) {
            imagesView.setVisibility(View.VISIBLE);
            imagesView.setImagePaths(imagePaths);
        } else {
            imagesView.setVisibility(View.GONE);
        }
    }

    public TextView getOperateView() {
        return operateView;
    }

    /**
     * Needs type set and the views bound, so it is only valid after bindViews; a null period log
     * falls back to local drafts or a fresh log.
     */
    public void setWorklog(MyWorkLog mWorklog) {
        if (type == 0)
            worklog = mWorklog.dateLog;
        else if (type == 1)
            worklog = mWorklog.weekLog;
        else if (type == 2)
            worklog = mWorklog.monthLog;

        if (worklog == null)
            worklog = loadWorklog(type);

        showWorklog(worklog);
    }


    /**
     * Day logs try the draft stored under currentKey, then the generic DAY draft if that is
     * missing or empty; week and month use only their generic draft. With no draft a new log is
     * built, so the result is never null.
     */
    private Worklog loadWorklog(int type) {
        //不存在日志或日志无效时
        Worklog worklog = null;

        if (type == 0) {
            worklog = WorklogDBHelper.getInstance().getDraft(currentKey);

            if (worklog == null || worklog.isLocalEmpty()) {
                worklog = WorklogDBHelper.getInstance().getDraft(WorklogDraft.DraftType.DAY.name());
            }
        } else if (type == 1) {
            worklog = WorklogDBHelper.getInstance().getDraft(WorklogDraft.DraftType.WEEK.name());

            if (worklog != null) {
                LogManager.debug("loadLocalWeekWorkLog from last");
            }
        } else if (type == 2) {
            worklog = WorklogDBHelper.getInstance().getDraft(WorklogDraft.DraftType.MONTH.name());

            if (worklog != null) {
                LogManager.debug("loadLocalMonthWorkLog from last");
            }
        }

        if (worklog == null) {
            worklog = new Worklog();
            worklog.CreatorId = App.getInstance().getLoginInfo().Id;
            worklog.CreatorName = App.getInstance().getLoginInfo().UserName;

            worklog.Type = type;
            // A new log starts with SendStatus 1, which showWorklog treats as editable.
            worklog.SendStatus = 1;

            // For example a day log looks up the plan saved under the previous day's "yyyy-MM-dd"
            // key, and copies its text and pictures as the starting content.
            WorklogPlan plan = WorklogDBHelper.getInstance().getPlan(previousKey);
            if (plan != null) {
                LogManager.debug("loadLocalWorkLog from plan " + plan.type);
                worklog.WorkContent = plan.planContent;
                worklog.WorkContentPictureList = plan.planContentPictureList();
                worklog.WorkContentPictureLocalList = plan.planContentPictureLocalList();
            }
        }

        return worklog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // The display is rebuilt from local storage only when the current log can still be
                // edited; otherwise the shown log is kept.
                if (worklog != null && worklog.canEdit()) {
                    worklog = loadWorklog(type);
                    showWorklog(worklog);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.worklog_fragment_worklog_layout, null);
        // bindViews runs before the view is returned, so every field and key is set by the time
        // the fragment is shown.
        bindViews(view);
        return view;
    }

}

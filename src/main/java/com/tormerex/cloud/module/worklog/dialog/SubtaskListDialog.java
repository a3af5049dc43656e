/*
 * Bottom sheet listing subtasks in a list view whose height is capped by a caller-supplied value.
 * The adapter is built in onContentReady over an initially empty list, and showData swaps in the
 * tasks through refreshData, so showData relies on onContentReady having run. Each row shows
 * numbered content, a colored progress ring with its percentage, the weight, the comment count,
 * the responsible users, the date range and an optional status tag.
 */
package com.tormerex.cloud.module.worklog.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.view.CircleProgressView;
import com.tormerex.cloud.view.MaxHeightListView;
import com.tormerex.core.dialog.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class SubtaskListDialog extends BottomDialog<List<WorklogTask>> {

    private MaxHeightListView listView;
    private BaseListAdapter<WorklogTask> adapter;
    private List<WorklogTask> tasks = new ArrayList<>();
    /**
     * Cap handed to the list view's setMaxHeight in onContentReady; it is stored because the list
     * view isn't looked up until then.
     */
    private int maxHeight;


    public SubtaskListDialog(@NonNull Context context, int listMaxHeight) {
        super(context, R.layout.worklog_dialog_subtasks_layout);
        this.maxHeight = listMaxHeight;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        listView = (MaxHeightListView) findViewById(R.id.listView);

        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setMaxHeight(maxHeight);

        // Raw adapter type, so bindData receives Object and casts each item to WorklogTask before
        // delegating to bindTask.
        adapter = new BaseListAdapter(getContext(), tasks, R.layout.worklog_item_task_subtask_layout) {

            public void bindTask(ViewHolder holder, WorklogTask task, int position) {
                TextView contentView = (TextView) holder.findView(R.id.contentView);
                CircleProgressView progressView = (CircleProgressView) holder.findView(R.id.progressView);
                TextView progressTextView = (TextView) holder.findView(R.id.progressTextView);
                TextView weightView = (TextView) holder.findView(R.id.weightView);
                TextView commentCountView = (TextView) holder.findView(R.id.commentCountView);
                TextView stateView = (TextView) holder.findView(R.id.stateView);
                TextView dutyView = (TextView) holder.findView(R.id.dutyView);
                TextView timeView = (TextView) holder.findView(R.id.timeView);

                // Numbering starts at 1: position 0 shows "1、" before the content.
                contentView.setText((position + 1) + "、" + task.Content);
                int color = getContext().getResources().getColor(task.getProgressColorRes());
                // The ring's second color is the progress color at alpha 60 of 255, a faint
                // version of the fill.
                progressView.setColors(color, Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
                // A 2.5dp stroke, which is 7.5 px at density 3.
                progressView.setStrokeWidth(2.5f * getContext().getResources().getDisplayMetrics().density);
                progressView.setProgress((int) task.Progress);
                progressTextView.setText(NumberUtils.formatDouble(task.Progress) + "%");
                weightView.setText(NumberUtils.formatDouble(task.Rate) + "%");
                commentCountView.setText(task.CommentNum + "");

                dutyView.setText("责任人：" + WorklogTaskUser.getUsersName(task.DutyList));
                timeView.setText("时间：" + DateUtil.convertDateFormat(task.BeginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "~" + DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));

                String statusText = task.getStatusTag();
                // INVISIBLE rather than GONE keeps the tag's space reserved when a task has no
                // status text.
                stateView.setVisibility(statusText == null ? View.INVISIBLE : View.VISIBLE);
                stateView.setText(statusText);
                // Despite its name, colorRes holds a resolved color value; the background reuses
                // it at alpha 25 of 255 for a light tint behind the text.
                int colorRes = getContext().getResources().getColor(task.getStatusTagColor());
                stateView.setTextColor(colorRes);
                stateView.setBackgroundColor(Color.argb(25, Color.red(colorRes), Color.green(colorRes), Color.blue(colorRes)));
            }

            @Override
            public void bindData(ViewHolder holder, Object data, int position) {
                bindTask(holder, (WorklogTask) data, position);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void showData(List<WorklogTask> list) {
        // Replaces the rows with the given list through the adapter built in onContentReady.
        adapter.refreshData(list);
    }

}

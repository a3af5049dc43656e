/*
 * Bottom sheet that shows one subtask's content, weight, responsible users and date range, and
 * lets the user set its progress as a percentage with a seek bar. Views are looked up in
 * onContentReady, and showData writes to them, so it needs those lookups done first. A percentage
 * label floats above the seek bar and is repositioned on each progress change and whenever the
 * bar's width changes. Submitting hands the current progress to the listener, if one is set, and
 * then closes the dialog.
 */
package com.tormerex.cloud.module.worklog.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.core.dialog.BottomDialog;

public class SubtaskEditDialog extends BottomDialog<WorklogTask> implements View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener {

    private TextView contentView;
    private TextView weightView;
    private TextView dutyView;
    private TextView timeView;

    private TextView curProgressView;
    private SeekBar seekBar;
    private View submitView;
    private OnSubmitListener submitListener;

    public SubtaskEditDialog(@NonNull Context context) {
        super(context, R.layout.worklog_dialog_subtask_edit_layout);
    }

    // Centers the percentage label over the seek bar's current position
    private void updateProgressLabel() {
        // The label's travel range is inset by half the bar height at each end of the bar.
        int start = seekBar.getLeft() + seekBar.getHeight() / 2;
        int end = seekBar.getRight() - seekBar.getHeight() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curProgressView.getLayoutParams();
        curProgressView.setText(seekBar.getProgress() + "%");
        // Measured after setText so centering uses the new text; "100%" is wider than "5%".
        int width = (int) curProgressView.getPaint().measureText(curProgressView.getText().toString());
        // Multiplies before dividing so integer division keeps precision. Example: left 0, right
        // 400, height 40 give start 20 and end 380; at 50% a 30 px label gets 20 + 360*50/100 - 15
        // = 185.
        params.leftMargin = start + (end - start) * seekBar.getProgress() / 100 - width / 2;
        curProgressView.setLayoutParams(params);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        contentView = (TextView) findViewById(R.id.contentView);
        weightView = (TextView) findViewById(R.id.weightView);
        dutyView = (TextView) findViewById(R.id.dutyView);
        timeView = (TextView) findViewById(R.id.timeView);
        curProgressView = (TextView) findViewById(R.id.curProgressView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        submitView = findViewById(R.id.submitView);

        seekBar.setOnSeekBarChangeListener(this);
        seekBar.addOnLayoutChangeListener(this);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whether or not a listener is set.
                if (submitListener != null)
                    submitListener.onSubmit(seekBar.getProgress());
                dismiss();
            }
        });
    }

    @Override
    protected void showData(WorklogTask task) {
        contentView.setText(task.Content);
        weightView.setText(NumberUtils.formatDouble(task.Rate) + "%");
        dutyView.setText("责任人：" + WorklogTaskUser.getUsersName(task.DutyList));

        StringBuilder builder = new StringBuilder();
        builder.append("任务时间：");
        builder.append(DateUtil.convertDateFormat(task.BeginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        builder.append("~");
        builder.append(DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        long curMillis = TimeManager.getInstance().getServerTime();
        long millis = DateUtil.parseToMillis(task.EndTime, "yyyy-MM-dd HH:mm:ss");

        // end marks where a due-soon suffix would start; a changed length later means one was
        // appended, and only that tail is colored red.
        int end = builder.length();
        if (millis > curMillis) {
            // Days left are counted down and then increased by one: 30 hours left gives 30/24 = 1,
            // plus 1 = 2; anything under a day shows 1. Tasks whose end time has passed get no
            // suffix.
            int day = (int) ((millis - curMillis) / (24 * 60 * 60 * 1000)) + 1;
            if (day <= 3) {
                builder.append("(还有").append(day).append("天到期）");
            }
        }

        if (end != builder.length()) {
            SpannableStringBuilder sp = new SpannableStringBuilder(builder);
            sp.setSpan(new ForegroundColorSpan(Color.RED), end, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeView.setText(sp);
        } else timeView.setText(builder);

        // The cast truncates fractional progress, so 45.8 becomes 45.
        seekBar.setProgress((int) task.Progress);
    }

    public void setSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs only when the right edge moved and the bar has a width, so the label is placed
        // after the bar's first layout and after resizes, not on every layout pass.
        if (right != oldRight && right > left) updateProgressLabel();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateProgressLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface OnSubmitListener {
        void onSubmit(int progress);
    }
}

/*
 * Bottom dialog for refusing a subtask. onDataReady fills the task's text, weight, owners and
 * dates into the views bound in onContentReady, and sets the seek bar to the task's progress.
 * Submitting needs a progress below 100 and a non-empty reason; it then passes both to
 * RefuseListener.onRefuse and dismisses. A percentage label follows the thumb and is repositioned
 * on each progress change and whenever the bar's right edge moves.
 */
package com.tormerex.cloud.module.worklog.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskUser;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.core.dialog.BottomDialog;
import com.tormerex.core.toast.ToastUtil;

public class SubtaskRefuseDialog extends BottomDialog<WorklogTask> implements View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener {

    private TextView contentText;
    private TextView weightText;
    private TextView dutyText;
    private TextView timeText;
    private TextView progressText;
    private SeekBar seekBar;
    private EditText inputText;
    private View submitView;

    /**
     * May be null; a valid submit then still dismisses the dialog.
     */
    private RefuseListener listener;

    public SubtaskRefuseDialog(@NonNull Context context) {
        super(context, R.layout.worklog_dialog_subtask_refuse_layout);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        contentText = (TextView) findViewById(R.id.contentView);
        weightText = (TextView) findViewById(R.id.weightView);
        dutyText = (TextView) findViewById(R.id.dutyView);
        timeText = (TextView) findViewById(R.id.timeView);
        progressText = (TextView) findViewById(R.id.curProgressView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        inputText = (EditText) findViewById(R.id.inputView);
        submitView = findViewById(R.id.submitView);

        seekBar.setOnSeekBarChangeListener(this);
        seekBar.addOnLayoutChangeListener(this);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = null;
                int progress = seekBar.getProgress();
                String content = inputText.getText().toString();
                // Progress is checked before the reason; on either failure a toast is shown and
                // the dialog stays open.
                if (progress == 100) {
                    message = "审核拒绝必须把进度调整到100以下";
                } else if (TextUtils.isEmpty(content)) {
                    message = "请输入拒绝原因";
                } else {
                    if (listener != null) {
                        listener.onRefuse(progress, content);
                    }
                    dismiss();
                }
                if (message != null) {
                    ToastUtil.show(message);
                }
            }
        });
    }

    @Override
    protected void onDataReady(WorklogTask data) {
        contentText.setText(data.Content);
        weightText.setText(NumberUtils.formatDouble(data.Rate) + "%");
        dutyText.setText("责任人：" + WorklogTaskUser.getUsersName(data.DutyList));
        timeText.setText("任务时间：" + DateUtil.convertDateFormat(data.BeginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "~" +
                DateUtil.convertDateFormat(data.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        // The cast truncates, so a progress of 45.7 starts the bar at 45.
        seekBar.setProgress((int) data.Progress);
        // Clears any reason typed when the dialog was last filled.
        inputText.setText(null);
    }

    public void setRefuseListener(RefuseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs when the bar's right edge moves and its width is positive, which is when its left
        // and right positions are usable for placing the label.
        if (right != oldRight && right > left) {
            updateProgressLabel();
        }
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

    // Places the percentage label above the seek bar thumb
    private void updateProgressLabel() {

        // Thumb travel is inset by half the bar's height at each end. For example left 0, right
        // 500, height 40 gives startX 20 and endX 480, and at 50% the label centre is 20 + 460 *
        // 50 / 100 = 250.
        int startX = seekBar.getLeft() + seekBar.getHeight() / 2;
        int endX = seekBar.getRight() - seekBar.getHeight() / 2;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressText.getLayoutParams();

        progressText.setText(seekBar.getProgress() + "%");
        int width = (int) progressText.getPaint().measureText(progressText.getText().toString());
        // Integer arithmetic: the product is divided by 100 before half the text width is taken
        // off to centre the label.
        params.leftMargin = startX + (endX - startX) * seekBar.getProgress() / 100 - width / 2;
        progressText.setLayoutParams(params);
    }

    public interface RefuseListener {

        void onRefuse(int progress, String opinion);

    }

}

/*
 * Wraps an AlertDialog holding a weekday picker and an hour picker, plus a two-value week picker
 * on the left when showWeekOption is set. buildPickers fills the layout before the dialog is
 * created, since the dialog takes it as its view. Confirming passes the week index (0 when the
 * week picker is absent), the weekday index and the hour label to the listener; cancelling passes
 * nothing.
 */
package com.tormerex.cloud.module.worklog.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.tormerex.cloud.view.NumberPicker;

public class WeekHourPickerDialog {

    /**
     * Monday comes first, so the weekday picker's values 0 to 6 map to these labels in order and 0
     * means Monday. The array is used directly as the picker's displayed values.
     */
    public static String[] WEEKDAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private androidx.appcompat.app.AlertDialog dialog;
    private NumberPicker weekOptionPicker;
    private NumberPicker weekdayPicker;
    private NumberPicker hourPicker;
    private LinearLayout layout;
    private boolean showWeekOption;
    private OnWeekHourSelectedListener listener;

    public WeekHourPickerDialog(@NonNull Context context, boolean showWeekOption, OnWeekHourSelectedListener listener) {
        this.showWeekOption = showWeekOption;
        this.listener = listener;
        buildPickers(context);
        dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Week is 0 for this week and 1 for next, or 0 when hidden; weekday is an
                        // index from 0 (Monday) to 6; hour is a label such as "08:00" for value 8.
                        if (WeekHourPickerDialog.this.listener != null)
                            listener.onSelected(WeekHourPickerDialog.this.weekOptionPicker == null ? 0 : WeekHourPickerDialog.this.weekOptionPicker.getValue(),
                                    WeekHourPickerDialog.this.weekdayPicker.getValue(),
                                    hourPicker.getDisplayedValues()[hourPicker.getValue()]);
                    }
                }).setNegativeButton("取消", null)
                .create();
    }

    public androidx.appcompat.app.AlertDialog show() {
        dialog.show();
        return dialog;
    }

    protected void buildPickers(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        if (showWeekOption) {
            weekOptionPicker = new NumberPicker(context);
            weekOptionPicker.setMinValue(0);
            weekOptionPicker.setMaxValue(1);
            weekOptionPicker.setDisplayedValues(new String[]{"本周", "下周"});
            weekOptionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            layout.addView(weekOptionPicker);
        }

        weekdayPicker = new NumberPicker(context);
        // Values 0 to 6 match the seven labels one for one.
        weekdayPicker.setMinValue(0);
        weekdayPicker.setMaxValue(6);
        weekdayPicker.setDisplayedValues(WEEKDAY_NAMES);
        weekdayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is added only when a week picker sits to the left of the weekday picker.
        if (showWeekOption)
            params.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        layout.addView(weekdayPicker, params);

        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            // Labels run from "00:00" to "23:00"; with minValue 0 each label's index equals its
            // value, which the confirm handler relies on.
            hours[i] = String.format("%02d:00", i);
        }
        hourPicker.setDisplayedValues(hours);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A fresh params object, so this margin doesn't change the weekday picker's params.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Always set, because the weekday picker always precedes the hour picker.
        params.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        layout.addView(hourPicker, params);
    }

    public interface OnWeekHourSelectedListener {
        void onSelected(int week, int weekday, String hour);
    }
}

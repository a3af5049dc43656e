/*
 * Wraps an AlertDialog holding an hour picker and, when showDayOption is set, a two-value day
 * picker to its left. The pickers are built before the dialog because the dialog takes their
 * layout as its view. Confirming reports the day index (0 or 1, or 0 when the day picker is
 * absent) and the hour label to the listener; cancelling reports nothing.
 */
package com.tormerex.cloud.module.worklog.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.tormerex.cloud.view.NumberPicker;

public class DayHourPickerDialog {

    private androidx.appcompat.app.AlertDialog dialog;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private LinearLayout layout;
    private boolean showDayOption;
    private OnDayHourSelectedListener listener;

    public DayHourPickerDialog(@NonNull Context context, boolean showDayOption, OnDayHourSelectedListener listener) {
        this.showDayOption = showDayOption;
        this.listener = listener;
        buildPickers(context);
        dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the hour as its label, not its index: value 9 gives "09:00". With
                        // a null listener, confirming only closes the dialog.
                        if (DayHourPickerDialog.this.listener != null)
                            listener.onSelected(DayHourPickerDialog.this.dayPicker == null ? 0 : DayHourPickerDialog.this.dayPicker.getValue(),
                                    hourPicker.getDisplayedValues()[hourPicker.getValue()]);
                    }
                }).setNegativeButton("取消", null)
                .create();
    }

    /**
     * Returns the same dialog on every call; it is created once in the constructor.
     */
    public androidx.appcompat.app.AlertDialog show() {
        dialog.show();
        return dialog;
    }

    protected void buildPickers(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        if (showDayOption) {
            dayPicker = new NumberPicker(context);
            // Values 0 and 1 line up with the two labels, so getValue yields 0 or 1.
            dayPicker.setMinValue(0);
            dayPicker.setMaxValue(1);
            dayPicker.setDisplayedValues(new String[]{"当日", "次日"});
            // Keeps the picker's child views from taking focus.
            dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            layout.addView(dayPicker);
        }
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // Labels run from "00:00" to "23:00"; since minValue is 0, each label's index equals its
        // value, which the confirm handler relies on.
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format("%02d:00", i);
        }
        hourPicker.setDisplayedValues(hours);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin only separates the hour picker from a preceding day picker; 6dp becomes 12 px
        // at density 2, truncated to int.
        if (showDayOption)
            params.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        layout.addView(hourPicker, params);
    }

    public interface OnDayHourSelectedListener {
        void onSelected(int day, String hour);
    }
}

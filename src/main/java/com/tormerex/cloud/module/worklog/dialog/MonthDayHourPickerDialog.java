/*
 * Wraps an AlertDialog holding a day picker and an hour picker, plus a two-value month picker on
 * the left when showMonthOption is set. buildPickers fills the layout first because the dialog is
 * created with that layout as its view. Confirming passes the month index (0 when the month picker
 * is absent), the day number and the hour label to the listener. Cancelling closes the dialog
 * without a callback.
 */
package com.tormerex.cloud.module.worklog.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.tormerex.cloud.view.NumberPicker;

public class MonthDayHourPickerDialog {

    private androidx.appcompat.app.AlertDialog dialog;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private LinearLayout layout;
    private boolean showMonthOption;
    private OnMonthDayHourSelectedListener listener;

    public MonthDayHourPickerDialog(@NonNull Context context, boolean showMonthOption, OnMonthDayHourSelectedListener listener) {
        this.showMonthOption = showMonthOption;
        this.listener = listener;
        buildPickers(context);
        dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Month is 0 or 1, or 0 when hidden; day is the raw picker value from 1 to
                        // 31; hour is a label such as "17:00" for value 17.
                        if (MonthDayHourPickerDialog.this.listener != null)
                            listener.onSelected(MonthDayHourPickerDialog.this.monthPicker == null ? 0 : MonthDayHourPickerDialog.this.monthPicker.getValue(),
                                    MonthDayHourPickerDialog.this.dayPicker.getValue(),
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
        if (showMonthOption) {
            monthPicker = new NumberPicker(context);
            // Values 0 and 1 match the two month labels in order.
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(1);
            monthPicker.setDisplayedValues(new String[]{"本月", "次月"});
            monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            layout.addView(monthPicker);
        }

        dayPicker = new NumberPicker(context);
        // The day range is fixed at 1 to 31 for every month, and getValue returns the day number
        // itself.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        String[] days = new String[31];
        // Slot i holds the label for day i + 1, so the 31 labels cover values 1 to 31 in order,
        // "01日" first.
        for (int i = 0; i < days.length; i++) {
            days[i] = String.format("%02d日", i + 1);
        }
        dayPicker.setDisplayedValues(days);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is added only when a month picker sits to the left of the day picker.
        if (showMonthOption)
            params.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        layout.addView(dayPicker, params);

        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format("%02d:00", i);
        }
        hourPicker.setDisplayedValues(hours);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A fresh params object, so setting this margin leaves the day picker's params untouched.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Always set, because the day picker always precedes the hour picker.
        params.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        layout.addView(hourPicker, params);
    }

    public interface OnMonthDayHourSelectedListener {
        void onSelected(int month, int day, String hour);
    }
}

/*
 * Lets the user pick a date, and optionally a time, with five NumberPickers over one Calendar that
 * holds the current value. The pickers add their changes to that calendar, and the listener then
 * gets the new time in milliseconds. initWithMode copies fields from a given calendar, resets the
 * fields its mode hides, updates all pickers and shows only those the mode needs. Saved state
 * stores the five calendar fields, and restoring rebuilds both the calendar and the pickers from
 * them.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tormerex.cloud.R;

import java.util.Calendar;

/**
 * A view for selecting a year, month, day, hour, minute
 */
public class DayTimePicker extends FrameLayout {

    /**
     * The value the getters, the listener and saved state read. The pickers only mirror it.
     */
    private Calendar calendar;
    private OnDateChangedListener listener;
    private View split1View;
    private View split2View;
    private View split3View;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    /**
     * Tracks the enabled state here so setEnabled can skip repeated calls and isEnabled can report
     * it.
     */
    private boolean enabled = true;
    /**
     * Only read by the constructor. True makes the first initialisation use mode 3, with hour and
     * minute shown.
     */
    private boolean includeTime = true;

    public @interface Mode {
    }

    /**
     * The callback used to indicate the user changes the date.
     */
    public interface OnDateChangedListener {
        /**
         * Called upon a date change.
         *
         * @param timeInMillis new value for calendar in millis
         */
        void onDateChanged(long timeInMillis);
    }

    public DayTimePicker(Context context) {
        this(context, null);
    }

    public DayTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initialization based on locale
        calendar = Calendar.getInstance();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_date_picker_layout, this, true);

        NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each change is applied as newVal minus oldVal, not as an absolute set. If a
                // picker wraps, for example hour 23 to 0, the difference is -23, so the calendar
                // goes back to hour 0 of the same day and does not roll into the next day.
                if (picker == yearPicker) {
                    calendar.add(Calendar.YEAR, newVal - oldVal);
                    // A leap day moved to a non-leap year becomes the 28th; the day picker follows.
                    dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
                } else if (picker == monthPicker) {
                    // Calendar.add on MONTH keeps the day within the new month. For example, Jan
                    // 31 plus one month gives Feb 28 in a non-leap year. The day picker's upper
                    // bound then follows the new month's length.
                    calendar.add(Calendar.MONTH, newVal - oldVal);
                    int roll = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    dayPicker.setMaxValue(roll);
                } else if (picker == dayPicker) {
                    calendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                } else if (picker == hourPicker) {
                    calendar.add(Calendar.HOUR_OF_DAY, newVal - oldVal);
                } else if (picker == minutePicker) {
                    calendar.add(Calendar.MINUTE, newVal - oldVal);
                } else {
                    // Reached only if this listener is attached to a picker other than the five
                    // below.
                    throw new IllegalArgumentException();
                }
                notifyDateChanged();
            }
        };

        split1View = findViewById(R.id.split1);
        split2View = findViewById(R.id.split2);
        split3View = findViewById(R.id.split3);

        yearPicker = (NumberPicker) findViewById(R.id.year);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setOnValueChangedListener(onChangeListener);
        yearPicker.setOnLongPressUpdateInterval(100);
        // Keeps focus from reaching the picker's child views. The same setting is repeated on each
        // picker.
        yearPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        monthPicker = (NumberPicker) findViewById(R.id.month);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        monthPicker.setOnValueChangedListener(onChangeListener);
        monthPicker.setOnLongPressUpdateInterval(100);
        monthPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        dayPicker = (NumberPicker) findViewById(R.id.day);
        // The day picker's maximum is left unset here. initWithFlag, called at the end of the
        // constructor, sets it from the month's real length.
        dayPicker.setMinValue(1);
        dayPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        dayPicker.setOnLongPressUpdateInterval(100);
        dayPicker.setOnValueChangedListener(onChangeListener);
        dayPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        hourPicker = (NumberPicker) findViewById(R.id.hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        hourPicker.setOnLongPressUpdateInterval(100);
        hourPicker.setOnValueChangedListener(onChangeListener);
        hourPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        minutePicker = (NumberPicker) findViewById(R.id.minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setOnLongPressUpdateInterval(100);
        minutePicker.setOnValueChangedListener(onChangeListener);
        minutePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // set the current date
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Passes this view's own calendar as the source. That works because initWithMode reads
        // every field before setCalendarFields overwrites them.
        initWithFlag(calendar, includeTime, null);
    }

    private void notifyDateChanged() {
        if (listener != null) {
            listener.onDateChanged(calendar.getTimeInMillis());
        }
    }

    /**
     * Sets all the params in one go including optional callback to notify the user that the date
     * has changed.
     *
     * @param mode 0 shows only the year, 1 adds the month, 2 the day, 3 the hour and minute
     * @param listener How user is notified date is changed by user, can be null.
     */
    public void initWithMode(Calendar calendar, @Mode int mode, OnDateChangedListener listener) {
        // All fields are read before setCalendarFields runs, because the argument may be
        // this.calendar itself.
        int year = calendar.get(Calendar.YEAR);
        // Fields the mode hides are reset. Mode 2 with 2024-02-15 14:30 gives 2024-02-15
        // 00:00:00.000, and mode 0 gives January 1 of that year.
        int month = mode >= 1 ? calendar.get(Calendar.MONTH) : 0;
        int dayOfMonth = mode >= 2 ? calendar.get(Calendar.DAY_OF_MONTH) : 1;
        int hourOfDay = mode >= 3 ? calendar.get(Calendar.HOUR_OF_DAY) : 0;
        int minute = mode >= 3 ? calendar.get(Calendar.MINUTE) : 0;

        setCalendarFields(year, month, dayOfMonth, hourOfDay, minute);
        // Read after the calendar is set, so it is the length of the chosen month: 29 for February
        // 2024.
        int maxDay = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Hidden pickers still get values, so showing them later displays the calendar's reset
        // fields.
        yearPicker.setValue(year);

        monthPicker.setValue(month + 1);
        if (mode >= 1) {
            monthPicker.setVisibility(View.VISIBLE);
            split1View.setVisibility(View.VISIBLE);
        } else {
            monthPicker.setVisibility(View.GONE);
            split1View.setVisibility(View.GONE);
        }

        // The maximum is set before the value, so a day such as 31 fits the picker's range.
        dayPicker.setMaxValue(maxDay);
        dayPicker.setValue(dayOfMonth);
        if (mode >= 2) {
            dayPicker.setVisibility(View.VISIBLE);
            split2View.setVisibility(View.VISIBLE);
        } else {
            dayPicker.setVisibility(View.GONE);
            split2View.setVisibility(View.GONE);
        }

        hourPicker.setValue(hourOfDay);
        minutePicker.setValue(minute);
        if (mode >= 3) {
            hourPicker.setVisibility(View.VISIBLE);
            minutePicker.setVisibility(View.VISIBLE);
            split3View.setVisibility(View.VISIBLE);
        } else {
            hourPicker.setVisibility(View.GONE);
            minutePicker.setVisibility(View.GONE);
            split3View.setVisibility(View.GONE);
        }

        // The listener is replaced only after the pickers are set up. Passing null removes any
        // earlier listener.
        this.listener = listener;
    }

    public void initWithFlag(Calendar calendar, boolean includeTime, OnDateChangedListener listener) {
        // mode 3 also shows hour and minute, mode 2 only the date
        initWithMode(calendar, includeTime ? 3 : 2, listener);
    }

    /**
     * Set the calendar fields, with seconds and milliseconds cleared.
     *
     * @param year the current calendar year
     * @param monthOfYear the current calendar month
     * @param dayOfMonth the current calendar day of the month
     * @param hourOfDay the current calendar hour of the day
     * @param minute the current calendar minute of the hour
     */
    private void setCalendarFields(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        // monthOfYear is 0-based, as Calendar.set expects, while monthPicker shows it plus one.
        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores state for this view only. The child pickers do not restore their own saved
        // values; onRestoreInstanceState sets them from the calendar instead.
        dispatchThawSelfOnly(container);
    }

    /**
     * @return the full year eg. 2010
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @return The month between 0 and 11
     */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    /**
     * @return The day in month between 1 and 31
     */
    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return The hour of day between 0 and 23
     */
    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return The minute between 0 and 59
     */
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Return the current calendar.
     */
    public Calendar getCalendar() {
        // Returns the same Calendar object this view uses. Changing it affects the getters and the
        // listener's next value, but not what the pickers show.
        return calendar;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the object built by onSaveInstanceState. Any other Parcelable type throws
        // ClassCastException here.
        DayTimePickerState ss = (DayTimePickerState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The calendar is restored and the pickers show it. The saved month comes from getMonth, so
        // it is 0-based, as setCalendarFields expects.
        setCalendarFields(ss.year, ss.month, ss.day, ss.hour, ss.minute);
        yearPicker.setValue(ss.year);
        monthPicker.setValue(ss.month + 1);
        // The day bound is updated before setValue, so a saved 29 to 31 fits the restored month.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(ss.day);
        hourPicker.setValue(ss.hour);
        minutePicker.setValue(ss.minute);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new DayTimePickerState(super.onSaveInstanceState(), getYear(), getMonth(), getDayOfMonth(),
                getHourOfDay(), getMinute());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skips repeated calls, so the five pickers are only touched when the state really
        // changes.
        if (this.enabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        yearPicker.setEnabled(enabled);
        monthPicker.setEnabled(enabled);
        dayPicker.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        this.enabled = enabled;
    }

    /**
     * Class for managing state storing/restoring.
     */
    private static class DayTimePickerState extends BaseSavedState {

        private final int year;
        private final int month;
        private final int day;
        private final int hour;
        private final int minute;

        private DayTimePickerState(Parcelable superState, int year, int month, int day, int hour, int minute) {
            super(superState);
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
        }

        private DayTimePickerState(Parcel in) {
            // Fields are read in the same order writeToParcel writes them. Changing one order
            // without the other mixes up the values.
            super(in);
            year = in.readInt();
            month = in.readInt();
            day = in.readInt();
            hour = in.readInt();
            minute = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(year);
            dest.writeInt(month);
            dest.writeInt(day);
            dest.writeInt(hour);
            dest.writeInt(minute);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<DayTimePickerState> CREATOR = new Creator<DayTimePickerState>() {

            @Override
            public DayTimePickerState createFromParcel(Parcel source) {
                return new DayTimePickerState(source);
            }

            @Override
            public DayTimePickerState[] newArray(int size) {
                return new DayTimePickerState[size];
            }
        };
    }
}

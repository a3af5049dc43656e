/*
 * Builds a calendar picker for a start and an end date, shown either as its own dialog through
 * show() or as a view the caller embeds through createView(). Each day tap goes through
 * onDayClick, which rejects days outside the RangeLimit relative to today and keeps at most the
 * two latest picks in selectedDates. It orders those picks into startDate and endDate. onDayDraw
 * paints the end day, the start day, today and out-of-month days differently, and the submit
 * button passes the sorted pair to DateRangeListener. initViews must run before any drawing or
 * click, because it sets the density, the paints and the view references.
 */
package com.tormerex.cloud.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Size;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 日期区间选择
 */
public class DateRangeDialog implements View.OnClickListener, CalendarView.CalendarListener, CalendarView.DrawListener {

    /**
     * Limits which days onDayClick accepts, compared with the day captured in todayText; with
     * BEFORE, isBefore(todayText, today) is false, so today itself is also accepted.
     */
    public enum RangeLimit {
        BEFORE,
        BEFORE_AND_TODAY,     // 只能选今天和以前
        AFTER,
        AFTER_AND_TODAY,      // 只能选今天和以后
        DEFAULT               // 不限制
    }

    /**
     * The zero-padded yyyy-MM-dd form makes plain string order match date order, which the
     * compareTo in onDayClick and Collections.sort in onClick depend on.
     */
    private static final String DATE_FMT = "yyyy-MM-dd";

	private View contentView;
	private View prevView;
	private View nextView;
    private TextView startView;
    private TextView endView;
	private TextView submitView;
	private TextView monthView;
	private com.tormerex.cloud.view.CalendarView calendarView;
	/**
	 * 已选择日期列表
	 */
	private List<String> selectedDates = new ArrayList<String>();
	/**
	 * 选中日期颜色
	 */
	private int selectedColor;
	/**
	 * startDate and endDate always hold the earlier and the later of the two picks; after the
	 * first tap only startDate is set, and both stay null until chosen.
	 */
	private String startDate;
	private String endDate;
	/**今天的日期字符串*/
	private String todayText;
	/**
	 * Fills each day cell and the week header before text is drawn; initViews replaces this
	 * instance with a new white Paint.
	 */
	private Paint whitePaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint weekPaint = new Paint();
    private Paint circlePaint = new Paint();
    private int textColor = Color.parseColor("#333333");
    private int disabledTextColor = Color.parseColor("#999999");
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FMT);
    /**
     * Three density-independent pixels converted to pixels in initViews and subtracted from the
     * circle radius, so the start and end circles stay inside their cells.
     */
    private int circlePadding;
    private RangeLimit limit = RangeLimit.DEFAULT;
	private AlertDialog dialog;
	private BaseActivity activity;
	private DateRangeListener listener;
	/**
	 * Stays 0 until initViews runs, so getWeekHeight returns 0 before then.
	 */
	private float density;

	public static interface DateRangeListener {
		void onRangeSelected(String start, String end);
	}

	public DateRangeDialog(BaseActivity activity, DateRangeListener listener) {
		this(activity, listener, RangeLimit.DEFAULT);
	}

	/**
	 * A null limit keeps the DEFAULT value, which applies no restriction.
	 */
	public DateRangeDialog(BaseActivity activity, DateRangeListener listener, RangeLimit limit) {
		this.activity = activity;
		this.listener = listener;
		if (limit != null) {
			this.limit = limit;
		}
	}

	/**
	 * Requires contentView to be inflated already. Sizes scale with density, so at density 3 the
	 * circle padding is 9 px and the day text is 54 px. With hasSubmit false the submit button is
	 * hidden, so the embedding caller reads the range through getSelectedRange.
	 */
	private void initViews(boolean hasSubmit) {
        density = App.getInstance().getScreenDensity();
		circlePadding = (int) (3F * density);
		prevView = contentView.findViewById(R.id.preView);
		nextView = contentView.findViewById(R.id.nextView);
		startView = contentView.findViewById(R.id.startView);
		endView = contentView.findViewById(R.id.endView);
		submitView = contentView.findViewById(R.id.submitView);

		prevView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		submitView.setOnClickListener(this);

		submitView.setVisibility(hasSubmit ? View.VISIBLE : View.GONE);

		monthView = contentView.findViewById(R.id.monthView);
		selectedColor = activity.getResources().getColor(activity.getCustomTheme().getColorId());
		// Captured only once here, so every later limit check and the today highlight use the date
		// as it was at initialization.
		todayText = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
		calendarView = contentView.findViewById(R.id.calendarView);
		calendarView.setCalendarListener(this);
		calendarView.setDrawListener(this);
		textPaint.setTextSize(18 * density);
		textPaint.setAntiAlias(true);
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		weekPaint.setTextSize(17 * density);
		weekPaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(selectedColor);
        circlePaint.setStyle(Paint.Style.FILL);
		updateLabels();
	}

	private void updateLabels() {
        if (TextUtils.isEmpty(startDate)) {
            SpannableString span = new SpannableString("起始：未选择");
            // The grey span starts at index 3 to skip the three-character label prefix and colour
            // only the placeholder.
            span.setSpan(new ForegroundColorSpan(0xff999999), 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startView.setText(span);
        } else {
            startView.setText("起始：" + startDate);
        }
        if (TextUtils.isEmpty(endDate)) {
            SpannableString span = new SpannableString("结束：未选择");
            span.setSpan(new ForegroundColorSpan(0xff999999), 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            endView.setText(span);
        } else {
            endView.setText("结束：" + endDate);
        }
	}

	/**
	 * The first call inflates and initializes the view. Later calls only clear the selection,
	 * without updating the labels or redrawing the calendar, and they ignore hasSubmit.
	 */
	public View createView(boolean hasSubmit) {
		if (contentView == null) {
			contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_date_range_choose_layout, null);
			initViews(hasSubmit);
		} else {
			selectedDates.clear();
			startDate = null;
			endDate = null;
		}
		return contentView;
	}

	public void show() {
		if (dialog == null) {
			// Inflates a fresh view even if createView already built one, replacing contentView,
			// and always shows the submit button.
			contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_date_range_choose_layout, null);
			dialog = DialogBuilderFactory.createBuilder(activity).setView(contentView).show();
			initViews(true);
		} else {
			// Reopening resets the picks, labels and calendar, so each showing starts with an
			// empty range.
			selectedDates.clear();
			startDate = null;
			endDate = null;
			updateLabels();
			calendarView.refresh();
			dialog.show();
		}
	}

    /**
     * 设置选中的时间区间
     */
    public void setSelectedRange(String start, String end) {
        // Values are stored as given, without validation or ordering. Storing both in
        // selectedDates lets submit work at once. Labels update only once the views exist;
        // otherwise initViews shows these values later.
        startDate = start;
        endDate = end;
        selectedDates.clear();
        selectedDates.add(start);
        selectedDates.add(end);
        if (startView != null) {
            updateLabels();
        }
    }

    /**
     * Returns true only when day1 is strictly earlier than day2, so equal days give false. An
     * unparseable string also gives false, which lets that day pass the limit checks in
     * onDayClick.
     */
    public boolean isBefore(String day1, String day2) {
        try {
            Date date1 = dateFormat.parse(day1);
            Date date2 = dateFormat.parse(day2);
            return date1.before(date2);
        } catch (ParseException e) {
            return false;
        }
    }

	/**
	 * 获取选中的时间区间
	 */
	public @Size(2) String[] getSelectedRange() {
		// Returns null until both ends are chosen.
		if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
			return null;
		}
		return new String[] {startDate, endDate};
	}

	@Override
	public float getWeekHeight() {
		// The week header is 44 density-independent pixels tall.
		return 44 * density;
	}

	@Override
	public void onClick(View v) {
		// Submit acts only with exactly two picks and a listener present. Sorting puts the earlier
		// date first. The dialog is dismissed only when it was built by show().
		if (v == prevView) {
			calendarView.slidePrevious();
		} else if (v == nextView) {
			calendarView.slideNext();
		} else if (v == submitView && selectedDates.size() == 2) {
			if (listener != null) {
			    Collections.sort(selectedDates);
				listener.onRangeSelected(selectedDates.get(0), selectedDates.get(1));
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}

	@Override
	public boolean onDayClick(Calendar day, boolean enabled) {
        // Formatted with the same pattern as todayText, so the equality test and isBefore compare
        // like with like.
        String _day = DateUtil.formatTime(day.getTimeInMillis(), DATE_FMT);
        if (limit == RangeLimit.BEFORE) {
            if (isBefore(todayText, _day)) {
                ToastUtil.show("请选择今天以前的日期");
                return false;
            }
        } else if (limit == RangeLimit.AFTER) {
            if (isBefore(_day, todayText)) {
                ToastUtil.show("请选择今天以后的日期");
                return false;
            }
        } else if (limit == RangeLimit.BEFORE_AND_TODAY) {
            if (!TextUtils.equals(_day, todayText) && isBefore(todayText, _day)) {
                ToastUtil.show("请选择今天以前的日期");
                return false;
            }
        } else if (limit == RangeLimit.AFTER_AND_TODAY) {
            if (!TextUtils.equals(_day, todayText) && isBefore(_day, todayText)) {
                ToastUtil.show("请选择今天以后的日期");
                return false;
            }
        }
        selectedDates.add(_day);
        // Keeps only the two latest taps: picks A, B, C leave [B, C], so a third tap starts a new
        // range from the second pick.
        if (selectedDates.size() > 2) {
            selectedDates.remove(0);
        }
        if (selectedDates.size() == 1) {
            startDate = selectedDates.get(0);
        } else if (selectedDates.size() == 2) {
            // If the second pick is earlier than the first, the two are swapped, so startDate is
            // never after endDate.
            if (selectedDates.get(0).compareTo(selectedDates.get(1)) <= 0) {
                startDate = selectedDates.get(0);
                endDate = selectedDates.get(1);
            } else {
                startDate = selectedDates.get(1);
                endDate = selectedDates.get(0);
            }
        }
        updateLabels();
        // Redraws the calendar so the start and end circles move to the new days.
        calendarView.refresh();
        return true;
	}

	@Override
	public boolean onDayDraw(Canvas canvas, Calendar day, RectF dayRectF, boolean inMonth, boolean enabled) {
		canvas.drawRect(dayRectF, whitePaint);
		String _day = DateUtil.formatTime(day.getTimeInMillis(), DATE_FMT);
		String text = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        int rectTextColor = Color.WHITE;
        // The end date is checked first, so when start and end are the same day the cell shows the
        // end label.
        if (TextUtils.equals(endDate, _day)) {
            // 结束日期特殊绘制
            float size = Math.min(dayRectF.height(), dayRectF.width());
            // The radius fits the shorter side minus the padding: a 120×100 px cell at density 3
            // gives 100 / 2 − 9 = 41 px.
            float radius = size / 2F - circlePadding;
            canvas.drawCircle(dayRectF.centerX(), dayRectF.centerY(), radius, circlePaint);
            text = "结束";
        } else if (TextUtils.equals(startDate, _day)) {
            // 起始日期特殊绘制
            float size = Math.min(dayRectF.height(), dayRectF.width());
            float radius = size / 2F - circlePadding;
            canvas.drawCircle(dayRectF.centerX(), dayRectF.centerY(), radius, circlePaint);
            text = "起始";
            rectTextColor = Color.WHITE;
        } else {
            rectTextColor = textColor;
            // The theme colour marks today only when today is neither the start nor the end; other
            // days outside the shown month are greyed.
            if (TextUtils.equals(todayText, _day)) {
                rectTextColor = selectedColor;
            } else if (!inMonth) {
                rectTextColor = disabledTextColor;
            }
        }
        textPaint.setColor(rectTextColor);
		float textWidth = textPaint.measureText(text);
		FontMetrics metrics = textPaint.getFontMetrics();
		// Centres the glyph box vertically: with height 100, top −50 and bottom 14, textY = (100 −
		// 14 − 50) / 2 + 50 = 68 from the cell top.
		float textY = (dayRectF.height() - metrics.bottom + metrics.top) / 2 - metrics.top;
		canvas.drawText(text, dayRectF.left + (dayRectF.width() - textWidth) / 2, dayRectF.top + textY, textPaint);
		return true;
	}

	@Override
	public boolean onDayLongClick(Calendar day, boolean enabled) {
		// Long presses are left unhandled by returning false.
		return false;
	}

	@Override
	public void onMonthShow(Calendar month) {
		monthView.setText(DateUtil.formatTime(month.getTimeInMillis(), "yyyy年M月"));
	}

	@Override
	public boolean showLine() {
		return false;
	}

	@Override
	public boolean onWeekDraw(Canvas canvas, RectF weekRectF, String[] weeks) {
        canvas.drawRect(weekRectF, whitePaint);
        // Gives each weekday label an equal slot and centres the text horizontally in it.
        float offsetX = weekRectF.width() / weeks.length;
        for (int i = 0; i < weeks.length; i++) {
            float textX = i * offsetX + (offsetX - weekPaint.measureText(weeks[i])) / 2F;
            FontMetrics metrics = weekPaint.getFontMetrics();
            float textY = (weekRectF.height() - metrics.bottom + metrics.top) / 2 - metrics.top;
            weekPaint.setColor(disabledTextColor);
            canvas.drawText(weeks[i], weekRectF.left + textX, weekRectF.top + textY, weekPaint);
        }
        return true;
	}

}

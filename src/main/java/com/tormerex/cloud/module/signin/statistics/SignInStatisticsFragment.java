/*
 * Shows a month calendar of sign-in records, either for the logged-in user or for a target user
 * passed in the arguments, together with the selected day's count and record list. initView
 * resolves whose data to show, restores the cached map for the user's own view, wires the track
 * button and then calls initCalendar. The calendar's onMonthShow and onDayClick callbacks set
 * selectedDate and call loadMonthRecords, which fetches each month once and merges it into
 * signInMap, keyed by yyyy-MM-dd. onDayDraw and updateSignInInfo read signInMap, selectedDate and
 * todayString to paint cells and toggle the detail panel, and printReport asks the server for a
 * report starting at the shown month.
 */
package com.tormerex.cloud.module.signin.statistics;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.signin.MySignIn;
import com.tormerex.cloud.bean.signin.SignInRecord;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.CacheStore.CacheKey;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.signin.activity.SignInPointRecordActivity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.toast.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInStatisticsFragment extends BaseFragment implements View.OnClickListener, CalendarView.DrawListener {

    private String selectedDate;//选中的日期
    private String todayString;
    /**
     * Month shown by the calendar as "yyyy-MM", set in onMonthShow; it is the start of each fetch
     * and of printReport.
     */
    private String selectedMonth;
    /**
     * Last day of the shown month as yyyy-MM-dd, used as the default selection for months other
     * than the current one.
     */
    private String monthEndDate;
    /**
     * The day after the shown month's last day, sent as the endDate of the month request.
     */
    private String defaultEndDate;
    private String lastNote;
    /**
     * True when no targetUserId argument was given, meaning the user's own data: the cache is used
     * and no target ids are sent with the month request.
     */
    private boolean isSelf;
    private int primaryColor;
    private int padding;
    private float circleRadius;
    private TextView todayButton;
    private Paint selectedPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint weekTextPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Paint weekBackgroundPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint smallTextPaint = new Paint();
    private ImageView trackButton;
    private Paint dividerPaint;
    private TextView selectDayText;
    private TextView weekText;
    private FrameLayout signInLayout;
    private TextView amountText;
    private ImageView lastButton, nextButton;
    private Circle circle;
    private CalendarView calendarView;
    private GridView recordGrid;
    private BaseListAdapter<SignInRecord> recordAdapter;
    /**
     * Shared by isBeforeDate and by the defaultEndDate computation; a single instance is reused
     * for every parse and format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int textColorDark = Color.parseColor("#333333");
    private int textColorGray = Color.parseColor("#999999");
    private int accentColor = Color.parseColor("#ffb359");
    private int whiteColor = Color.parseColor("#ffffff");
    private int accentAlphaColor = Color.parseColor("#80ffb359");
    private int lightGrayColor = Color.parseColor("#cccccc");
    private String targetUserId;
    private String targetTenantId;
    /**
     * Months whose request succeeded; a month is added only in onSuccess, so a failed request is
     * sent again on the next call.
     */
    private List<String> loadedMonths = new ArrayList<>();
    /**
     * Sign-in summaries keyed by day (yyyy-MM-dd); entries from every fetched month accumulate
     * here, and for the user's own view the whole map is written to the cache.
     */
    private Map<String, MySignIn> signInMap = new HashMap<>();
    /**
     * Backing list handed to the adapter once; showRecords refills it in place so the adapter sees
     * new rows after notifyDataSetChanged.
     */
    private List<SignInRecord> records = new ArrayList<>();

    /**
     * Reads arguments, resolves the viewed user and today, binds views, then builds the calendar;
     * updateDateText runs last because it needs selectedDate already set.
     */
    private void initView(View view) {

        if (getArguments() != null) {
            selectedDate = getArguments().getString("endDate");
            targetUserId = getArguments().getString("targetUserId");
            targetTenantId = getArguments().getString("targetTenantId");
        }

        selectDayText = view.findViewById(R.id.tv_select_day);
        weekText = view.findViewById(R.id.tv_select_week);
        amountText = view.findViewById(R.id.tv_sign_in_amount);
        signInLayout = view.findViewById(R.id.framelayout_mysign_in);
        trackButton = view.findViewById(R.id.btn_sign_in_track);
        // Today comes from server time rather than the device clock, so future-day checks agree
        // with the server.
        long now = TimeManager.getInstance().getServerTime();
        todayString = DateUtil.formatTime(now, "yyyy-MM-dd");
        // With no target user the fragment shows the user's own data: any endDate argument is
        // replaced by today and the ids come from the login info.
        if (TextUtils.isEmpty(targetUserId)) {
            isSelf = true;
            selectedDate = todayString;
            targetUserId = App.getInstance().getLoginInfo().Id;
            targetTenantId = App.getInstance().getLoginInfo().TenantId;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // The weekday label starts at today, whatever date the endDate argument held.
        setWeekText(calendar);
        recordGrid = view.findViewById(R.id.recyclerView);//签到详情
        recordGrid.setFocusable(false);

        // The user's own view starts from the cached map so cells can show counts before any
        // request returns; with no cache the detail panel starts hidden.
        if (isSelf) {
            HashMap<String, MySignIn> map = (HashMap<String, MySignIn>) CacheStore.get(CacheKey.MySignInPoint, new JsonType<HashMap<String, MySignIn>>() {
            });
            if (map != null) {
                signInMap.clear();
                signInMap.putAll(map);
            } else {
                amountText.setText("");
                signInLayout.setVisibility(View.GONE);
                trackButton.setVisibility(View.INVISIBLE);
            }
        }

        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //签到轨迹
                Intent intent = new Intent(getContext(), SignInPointRecordActivity.class);
                // Builds a fresh list for the activity that holds the selected day's details, or
                // stays empty when that day has no entry or no details.
                ArrayList<SignInRecord> records = new ArrayList<>();
                intent.putExtra("date", selectedDate);
                intent.putExtra("showChoose", true);
                intent.putExtra("targetUserId", targetUserId);
                intent.putExtra("targetTenantId", targetTenantId);
                if (signInMap != null && signInMap.containsKey(selectedDate)) {
                    List<SignInRecord> signRecords = signInMap.get(selectedDate).details;
                    if (signRecords != null) {
                        records.addAll(signRecords);
                    }
                }
                intent.putParcelableArrayListExtra("SignInPointRecordList", records);
                jumpToActivity(intent);

            }
        });

        initCalendar(view);
        updateDateText();
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0..6; for example
     * a Wednesday is 4, index 3, and shows 星期三.
     */
    private void setWeekText(Calendar calendar) {
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index == 0) {
            weekText.setText("星期天");
        } else if (1 == index) {
            weekText.setText("星期一");
        } else if (2 == index) {
            weekText.setText("星期二");
        } else if (3 == index) {
            weekText.setText("星期三");
        } else if (4 == index) {
            weekText.setText("星期四");
        } else if (5 == index) {
            weekText.setText("星期五");
        } else if (6 == index) {
            weekText.setText("星期六");
        }
    }

    /**
     * A null list is ignored and the previous rows stay; otherwise the adapter is created on the
     * first call, bound to the records field, and simply notified on later calls.
     */
    private void showRecords(List<SignInRecord> list) {
        if (list != null) {
            records.clear();
            records.addAll(list);
            if (recordAdapter == null && records != null) {
                recordAdapter = new BaseListAdapter<SignInRecord>(getContext(), records, R.layout.signin_item_signin_record_layout) {

                    @Override
                    public void bindData(ViewHolder holder, SignInRecord item, int position) {
                        // Reads from the records field, which is the same list the adapter was
                        // built with, so it matches item.
                        SignInRecord record = records.get(position);

                        ImageGridView imageGridView = (ImageGridView) holder.findView(R.id.sgv_img);
                        TextView noteText = (TextView) holder.findView(R.id.tv_sign_in_note);
                        TextView addressText = (TextView) holder.findView(R.id.tv_sign_in_address);
                        TextView timeText = (TextView) holder.findView(R.id.tv_sign_in_time);
                        TextView numTv = (TextView) holder.findView(R.id.tv_num);
                        TextView numNextTv = (TextView) holder.findView(R.id.tv_num_next);
                        // Rows are numbered from one, so position 0 shows "1".
                        numTv.setText((position + 1) + "");
                        numNextTv.setVisibility(View.GONE);

                        // sTime must be yyyy-MM-dd HH:mm:ss and only hours and minutes are kept; a
                        // value ending in 08:05:12 shows as 08:05.
                        timeText.setText(DateUtil.convertDateFormat(record.sTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                        addressText.setText("  　" + record.address);
                        noteText.setText("备注: " + record.note);
                        // The note row is hidden when the note is empty so "备注: " is not shown
                        // alone.
                        if (TextUtils.isEmpty(record.note)) {
                            noteText.setVisibility(View.GONE);
                        } else {
                            noteText.setVisibility(View.VISIBLE);
                        }

                        if (record.pics == null || record.pics.isEmpty()) {
                            imageGridView.setVisibility(View.GONE);
                        } else {
                            imageGridView.setVisibility(View.VISIBLE);
                            // Pictures are only pushed to the grid when the record has an id;
                            // otherwise the grid is shown without new pictures being set.
                            if (!TextUtils.isEmpty(record.id)) {
                                List<Picture> pictures = new ArrayList<>();
                                for (SignInRecord.Pic p : record.pics) {
                                    pictures.add(new Picture(p.pic, p.minPic));
                                }
                                imageGridView.setPictures(pictures);
                            }
                        }
                    }

                };
                recordGrid.setAdapter(recordAdapter);
            } else {
                recordAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Returns true only when date1 is strictly earlier than date2; equal days give false, and so
     * does any text that cannot be parsed. isBeforeDate(today, tomorrow) is true, which callers
     * treat as "the selected day is in the future".
     */
    private boolean isBeforeDate(String date1, String date2) {
        try {
            Date dt1 = dateFormat.parse(date1);
            Date dt2 = dateFormat.parse(date2);
            if (dt1.before(dt2)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Expects selectedDate as yyyy-MM-dd and shows month and day with their leading zeros, so
     * "2024-03-07" becomes "03月07日".
     */
    private void updateDateText() {
        String[] array = selectedDate.split("-");
        for (int i = 0; i < array.length; i++) {
            String y = array[0];
            String m = array[1];
            String d = array[2];
            selectDayText.setText(m + "月" + d + "日");
        }
    }

    /**
     * Sets up sizes and paints before the calendar gets its listeners, because the draw callbacks
     * use these paints and circleRadius.
     */
    private void initCalendar(View view) {
        circle = new Circle();
        // Sizes scale with screen density: a 12dp radius, 3dp padding and text sizes of 18, 17 and
        // 10dp.
        circleRadius = App.getInstance().getScreenDensity() * 12;
        padding = (int) (App.getInstance().getScreenDensity() * 3);

        primaryColor = getResources().getColor(R.color.defaultBlue);

        textPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        textPaint.setAntiAlias(true);

        selectedPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(primaryColor);

        weekTextPaint.setTextSize(App.getInstance().getScreenDensity() * 17);
        weekTextPaint.setAntiAlias(true);
        weekTextPaint.setColor(Color.BLACK);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);

        weekBackgroundPaint = new Paint();
        weekBackgroundPaint.setColor(Color.parseColor("#fafafa"));

        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#dddddd"));
        dividerPaint.setStrokeWidth(2);
        dividerPaint.setStyle(Paint.Style.FILL);

        smallTextPaint.setTextSize(App.getInstance().getScreenDensity() * 10);
        smallTextPaint.setAntiAlias(true);

        lastButton = view.findViewById(R.id.lastView);
        todayButton = view.findViewById(R.id.todayView);
        nextButton = view.findViewById(R.id.nextView);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(primaryColor);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(App.getInstance().getScreenDensity() * 2);

        calendarView = view.findViewById(R.id.calendarView);
        calendarView.setDrawListener(this);
        calendarView.setCalendarListener(new CalendarView.CalendarListener() {
            @Override
            public boolean onDayClick(Calendar calendar, boolean isSelected) {
                if (isSelected) {
                    String dayString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                    LogManager.debug("mTodayString--------" + todayString + "---dayString-----" + dayString);
                    selectedDate = dayString;
                    setWeekText(calendar);
                    updateDateText();
                    // A day after today has no records, so the panel is hidden and nothing is
                    // fetched.
                    if (isBeforeDate(todayString, dayString)) {//是在今天之后
                        amountText.setText("");
                        signInLayout.setVisibility(View.GONE);
                        trackButton.setVisibility(View.INVISIBLE);
                    } else {
                        // Uses the month and end date from the last onMonthShow, not the clicked
                        // day's month; the call does nothing if that month is already loaded.
                        loadMonthRecords(selectedMonth, defaultEndDate);
                        // Shows whatever is already in signInMap right away; if a request is
                        // pending, its response refreshes the view later.
                        if (signInMap != null && signInMap.containsKey(selectedDate)) {
                            List<SignInRecord> records = signInMap.get(selectedDate).details;
                            if (records != null) {
                                showRecords(records);
                            }
                        } else {
                            amountText.setText("");
                            signInLayout.setVisibility(View.GONE);
                            trackButton.setVisibility(View.INVISIBLE);
                        }
                        updateSignInInfo();
                    }
                    // Redraws so the accent circle moves to the new selectedDate.
                    calendarView.refresh();
                }
                return isSelected;
            }

            @Override
            public boolean onDayLongClick(Calendar calendar, boolean isSelected) {
                return false;
            }

            @Override
            public void onMonthShow(Calendar calendar) {
                // Moves the supplied calendar to the last day of its month; the month and end-date
                // strings below are derived from that instant.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
                todayButton.setText(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy年M月"));
                selectedMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
                String currentMonth = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM");
                monthEndDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                // The current month selects today; any other month selects its last day, and the
                // calendar is left on that day for the weekday label.
                if (currentMonth.equals(selectedMonth)) {
                    calendar.setTimeInMillis(TimeManager.getInstance().getServerTime());
                    selectedDate = todayString;
                } else {
                    selectedDate = monthEndDate;
                }
                setWeekText(calendar);
                // Steps one day past the month end, so for a month of 30 days the end date is the
                // 1st of the following month.
                calendar.add(Calendar.DATE, 1);
                Date mons = calendar.getTime();
                defaultEndDate = dateFormat.format(mons);
                LogManager.debug("defaultEndDate--------------" + defaultEndDate);
                // If the chosen day is after today, as for the month-end of the current or a later
                // month, the panel is hidden and no request is made.
                if (isBeforeDate(todayString, selectedDate)) {//是在今天之后
                    amountText.setText("");
                    signInLayout.setVisibility(View.GONE);
                    trackButton.setVisibility(View.INVISIBLE);
                } else {
                    loadMonthRecords(selectedMonth, defaultEndDate);
                    if (signInMap != null && signInMap.containsKey(selectedDate)) {
                        List<SignInRecord> records = signInMap.get(selectedDate).details;
                        if (records != null) {
                            showRecords(records);
                        }
                    } else {
                        amountText.setText("");
                        signInLayout.setVisibility(View.GONE);
                        trackButton.setVisibility(View.INVISIBLE);
                    }
                    updateSignInInfo();
                }
                updateDateText();
            }
        });
    }

    /**
     * Requests the range from the month's 1st to endDate once per month; the target ids are added
     * only when viewing another user.
     */
    private void loadMonthRecords(final String month, final String endDate) {

        if (!loadedMonths.contains(month)) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("startDate", month + "-01");
            params.put("endDate", endDate);
            if (!isSelf) {
                params.put("targetTenantId", targetTenantId);
                params.put("targetUserId", targetUserId);
            }
            HttpUtil.request(getContext(), "Attendances/GetRecordsByUserToReport", params, new ListResponseHandler<MySignIn>(MySignIn.class) {

                @Override
                protected void handStart() {
                }

                @Override
                protected void handFinish() {
                }

                @Override
                public void onSuccess(List<MySignIn> list) {
                    // The month is marked loaded before its entries are processed, even when the
                    // list is null.
                    loadedMonths.add(month);
                    if (list != null) {
                        for (MySignIn m : list) {
                            // Server dates carry a time of day and are cut to yyyy-MM-dd so they
                            // match the keys used by onDayDraw and selectedDate.
                            String date = DateUtil.convertDateFormat(m.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                            signInMap.put(date, m);
                            if (isSelf) {
                                // The full map, including earlier months, is written to the cache,
                                // once per entry.
                                CacheStore.put(CacheKey.MySignInPoint, signInMap);
                            }
                        }
                        // The list is only replaced when the calendar's current month equals
                        // selectedMonth; in either case updateSignInInfo runs after the merge.
                        if (DateUtil.formatTime(calendarView.getCurCalendar().getTimeInMillis(), "yyyy-MM").equals(selectedMonth)) {
                            MySignIn selected = signInMap.get(selectedDate);
                            // A missing day yields null, which showRecords ignores, leaving the
                            // previous rows in place.
                            List<SignInRecord> records = selected != null ? selected.details : null;
                            calendarView.refresh();
                            showRecords(records);
                        }
                        updateSignInInfo();
                    }
                }
            });
        }

    }

    /**
     * Does nothing to the views when selectedDate has no entry; callers hide the panel themselves
     * in that case.
     */
    private void updateSignInInfo() {
        lastNote = "";
        //当前选中的日期
        if (selectedDate != null && signInMap.containsKey(selectedDate)) {
            trackButton.setVisibility(View.VISIBLE);
            MySignIn s = signInMap.get(selectedDate);

            //总次数
            String sum = s.sum;
            // The count comes from the server's sum string, for example "签到3次".
            amountText.setText("签到" + sum + "次");
            // A sum of "0" hides the panel and the track button even if details exist; lastNote
            // ends up holding the note of the last detail.
            if ("0".equals(sum)) {
                if (s.details != null) {
                    for (SignInRecord r : s.details) {
                        lastNote = r.note;
                    }
                }
                signInLayout.setVisibility(View.GONE);
                trackButton.setVisibility(View.INVISIBLE);
            } else {
                trackButton.setVisibility(View.VISIBLE);
                signInLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 打印报表
     */
    public void printReport() {
        // Reports from the 1st of the shown month up to today, whichever month is shown;
        // targetUserId is always sent, targetTenantId only for another user.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("startDate", selectedMonth + "-01");
        params.put("endDate", todayString);
        if (!isSelf) {
            params.put("targetTenantId", targetTenantId);
        }
        params.put("targetUserId", targetUserId);
        HttpUtil.request(getContext(), "Attendances/ReportRecordsByUser", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                // A dialog is shown for the duration of the request and closed in handFinish.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.showToast("报表打印成功,可到交流中进行查看");
            }
        });
    }

    @Override
    public float getWeekHeight() {
        // Weekday header height is 44dp.
        return App.getInstance().getScreenDensity() * 44;
    }

    @Override
    public void onClick(View v) {
        if (v == lastButton) {
            calendarView.animateToPrevious();
        } else if (v == nextButton) {
            calendarView.animateToNext();
        } else if (v == todayButton) {
            // Jumps the calendar to the month that contains the server's current time.
            long now = TimeManager.getInstance().getServerTime();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            calendarView.setMonth(c);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and then filled by initView before being returned.
        View view = inflater.inflate(R.layout.signin_fragment_statistics_user_layout, null);
        initView(view);
        return view;
    }

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rectF, boolean isSelectedMonth, boolean hasEvent) {
        canvas.drawRect(rectF, backgroundPaint);
        String time = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");//格式化日期
        boolean isSelect = false;
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int day = calendar.get(Calendar.DATE);

        // Puts the text baseline so the digits are centred in a box of height 2×circleRadius; with
        // a 24px radius, a font height of 30 and top -24, the offset is (48-30)/2+24 = 33.
        float yOffset = (circleRadius * 2 - (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top)) / 2 - textPaint.getFontMetrics().top;

        //画圆点
        if (time.equals(selectedDate)) {
            isSelect = true;
            circlePaint.setColor(accentColor);
            float cY = Math.min(rectF.height(), rectF.width()) / 2f;
            canvas.drawCircle(rectF.left + rectF.width() / 2f, rectF.top + cY, cY - App.getInstance().getScreenDensity(), circlePaint);
        } else if (todayString.equals(time)) {
            isSelect = true;
            selectedPaint.setColor(lightGrayColor);
            float cY = Math.min(rectF.height(), rectF.width()) / 2f;
            canvas.drawCircle(rectF.left + rectF.width() / 2f, rectF.top + cY, cY - App.getInstance().getScreenDensity(), selectedPaint);
        }
        String text = String.valueOf(day);
        //写日期
        if (isSelect || time.equals(selectedDate)) {
            textPaint.setColor(Color.WHITE);
        } else {
            if (week == Calendar.SUNDAY) {
                if (isSelectedMonth) {
                    textPaint.setColor(accentColor);
                } else {
                    textPaint.setColor(accentAlphaColor);
                }
            } else if (week == Calendar.SATURDAY) {
                if (isSelectedMonth) {
                    textPaint.setColor(accentColor);
                } else {
                    textPaint.setColor(accentAlphaColor);
                }
            } else {
                if (isSelectedMonth) {
                    textPaint.setColor(textColorDark);
                } else {
                    textPaint.setColor(textColorGray);
                }
            }
        }
        float textWidth = textPaint.measureText(text);
        canvas.drawText(text, rectF.left + (rectF.width() - textWidth) / 2, rectF.top + yOffset, textPaint);

        MySignIn s = signInMap.get(time);
        //签到轨迹存在
        if (s != null && s.details != null) {
            // Counts are only drawn for days not after today; s.date is parsed from its yyyy-MM-dd
            // start.
            if (!isBeforeDate(todayString, s.date)) {

                String sum = s.sum;
                //写次数
                if (isSelect || time.equals(selectedDate)) {
                    smallTextPaint.setColor(whiteColor);
                } else {
                    smallTextPaint.setColor(textColorGray);
                }
                String count = sum + "次";
                float countWidth = smallTextPaint.measureText(count);
                // The count sits below the circle area at top + 2×radius + 1.1×text size; the last
                // term is always zero.
                canvas.drawText(count, rectF.left + (rectF.width() - countWidth) / 2, (float) (rectF.top + circleRadius * 2 + smallTextPaint.getTextSize() * 1.1) + (rectF.top - rectF.top) / 2, smallTextPaint);
            }
        }
        return true;
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rectF, String[] weeks) {
        canvas.drawRect(rectF, weekBackgroundPaint);

        float itemWidth = rectF.width() / weeks.length;
        for (int i = 0; i < weeks.length; i++) {
            float x = i * itemWidth + (itemWidth - weekTextPaint.measureText(weeks[i])) / 2;
            float y = (rectF.height() + weekTextPaint.getTextSize()) / 2;
            // The first and last columns are painted in the accent colour, matching the weekend
            // colours in onDayDraw.
            weekTextPaint.setColor(i == 0 || i == 6 ? accentColor : textColorDark);
            canvas.drawText(weeks[i], x, y, weekTextPaint);
        }

        // Draws the divider along the bottom edge of the header.
        canvas.drawLine(0, rectF.height(), rectF.width(), rectF.height(), dividerPaint);

        return true;
    }

    @Override
    public boolean showLine() {
        return false;
    }

}

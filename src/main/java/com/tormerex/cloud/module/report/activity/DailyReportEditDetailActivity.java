/*
 * Lets the user view and fill in one day's values of a daily report template, attach images and
 * cloud files, and switch days from a calendar panel. onCreate takes the template id, name and
 * date from intent extras or a push payload, builds the header bar, the item grid and the
 * calendar, and then loads the day's detail into dailyReportItems, the picture fragment and
 * cloudFiles. Each month the calendar shows fetches its per-day fill status once into
 * monthStatusMap; that cache drives the day labels and the reportState set when a day is clicked.
 * Submitting checks the edited values, uploads any local images first, then posts the items, image
 * list and file ids in one request and finishes with RESULT_OK on success.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileListActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.FileListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DailyReportPush;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.report.DailyReportItem;
import com.tormerex.cloud.bean.report.DailyReportResult;
import com.tormerex.cloud.bean.report.MakeDailyReport;
import com.tormerex.cloud.bean.report.ReportStatusBean;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.core.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DailyReportEditDetailActivity extends BaseActivity implements OnClickListener{

    /**
     * Required: if it is empty after reading the extras, the activity closes. It is sent as the
     * template id in every request, and also as makeDailyReportId on submit.
     */
    private String templateId;
    /**
     * Day being edited, in "yyyy-MM-dd" form. It defaults to the server's today, and onDayClick
     * replaces it before reloading the detail.
     */
    private String selectedDate;
    private String reportName;
    private View detailLayout;
    private GridView itemGridView;
    private BaseListAdapter<DailyReportItem> itemAdapter;
    private EmptyView emptyView;

    private View calendarLayout;
    private TextView lastMonthView, todayView, nextMonthView;
    private CalendarView calendarView;

    private View picLayout, fileLayout;
    private SelectPicFragment picFragment;
    private GridView fileGridView;
    private FileListAdapter fileAdapter;
    
    /**
     * Passed unchanged as targetTenantId to the month-status, detail and submit requests, whatever
     * value the intent held.
     */
    private String targetTenantId;

    /**
     * Today's date from the server clock rather than the device clock, in "yyyy-MM-dd" form. It is
     * used to highlight today and to decide whether the calendar must jump to another month at
     * start.
     */
    private String todayDate;
    /**
     * Set from the cached month status on a day click, and overwritten by the detail load whenever
     * that load returns items. updateRightText reads it to label the right button, and submit
     * reads it to choose the "nothing changed" message.
     */
    private int reportState = 2;// 1已填报 2未填报 3未报完
    /**
     * Backs itemAdapter, so it is cleared and refilled in place rather than reassigned; a new list
     * would leave the adapter showing the old one.
     */
    private List<DailyReportItem> dailyReportItems = new ArrayList<DailyReportItem>();
    /**
     * Shared with fileAdapter and handed to the file picker as the current selection; its ids
     * become the cloudDiskId parameter on submit.
     */
    private ArrayList<CloudFile> cloudFiles = new ArrayList<CloudFile>();
    /**
     * Set when images are added or the file list is edited. Together with the changed item values,
     * they decide whether submit has anything to send.
     */
    private boolean imageChanged, fileChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_day_report_edit_detail);
        Intent intent = getIntent();
        selectedDate = intent.getStringExtra("selectDay");
        reportName = intent.getStringExtra("name");
        templateId = intent.getStringExtra("Id");
        targetTenantId = intent.getStringExtra("TenantId");
        // A push payload, when present, overrides the id, name and date read from the plain
        // extras.
        DailyReportPush push = (DailyReportPush) intent.getSerializableExtra("serializable");
        if (push != null) {
            templateId = push.id;
            reportName = push.name;
            selectedDate = push.date;
        }
        if (TextUtils.isEmpty(templateId)) {
            destroyCurrentActivity();
            return;
        }
        // Opening the template clears its pending fill-in red dot.
        RedDotCache.removeDot(DotType.DAILYREPORTFILL, templateId);
        
        todayDate = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
        // With no date given, the editor opens on the server's today.
        if (TextUtils.isEmpty(selectedDate))
            selectedDate = todayDate;
        // Order matters: initViews finds calendarLayout and creates the adapters before
        // initCalendar and loadReportDetail use them.
        initHeadBar();
        initViews();
        initCalendar();
        loadReportDetail();
    }
    
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    private void initHeadBar() {
        getHeadBar().applyInvertedTheme(CustomTheme.RED);
        getHeadBar().setTitleText(reportName);
        getHeadBar().setSecondTitleVisible(true);
        getHeadBar().setViewTextColor(3, getResources().getColor(R.color.defaultTextColor_66));
        // Shows the selected day in month-and-day form under the title; onDayClick updates the
        // same text later.
        getHeadBar().setSecondTitleText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
        getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_report);
        // Tapping the title opens or closes the calendar panel, not the report.
        getHeadBar().setTitleListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toggleCalendarPanel();
            }
        });
        getHeadBar().setLeftListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right button submits; updateRightText chooses its label and shows it once the detail
        // has loaded.
        getHeadBar().setRightListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    
    private void initViews() {
        detailLayout = findViewById(R.id.detailLayout);
        itemGridView = (GridView) findViewById(R.id.listView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        calendarLayout = findViewById(R.id.calendarLayout);
        // Two row layouts: numeric items get the number layout and all others get the text layout.
        itemAdapter = new BaseListAdapter<DailyReportItem>(mContext, dailyReportItems, new ViewTypeProvider<DailyReportItem>() {

            @Override
            public int getTypeCount() {
                return 2;
            }

            @Override
            public int getTypeAt(int type) {
                if (type == 1)
                    return R.layout.report_item_daily_report_edit_detail_number_layout;
                return R.layout.report_item_daily_report_edit_detail_text_layout;
            }

            @Override
            public int getTypeFor(int position, DailyReportItem t) {
                // Only ValueType 1 counts as numeric here; any other value falls back to the text
                // row.
                if (t.ValueType == 1)
                    return 1;
                return 0;
            }
        }) {
            
            // Rebinds a possibly recycled row to a new item. The item itself is attached as the
            // row's TextWatcher, so typing goes straight to that item.
            public void bindItem(ViewHolder holder, final DailyReportItem item, int position) {
                holder.setText2(R.id.tv_name, item.Name);
                androidx.appcompat.widget.AppCompatEditText valueTextView = (androidx.appcompat.widget.AppCompatEditText) holder.findView(R.id.tv_value);
                // Items with FillType 2 are shown but their input is disabled.
                valueTextView.setEnabled(item.FillType != 2);//填报类型 2为自动计算项，不可编辑
                // The tag holds the item that was last bound as the watcher. Removing it before
                // setText stops the new item's text from being written into the previous item when
                // a row is reused.
                TextWatcher textWatcher = (TextWatcher) valueTextView.getTag();
                if (textWatcher != null)
                    valueTextView.removeTextChangedListener(textWatcher);
                if (TextUtils.isEmpty(item.Value))
                    valueTextView.setText("");
                else valueTextView.setText(item.Value);
                // The length limit and its warning message come from the item's TextLength.
                valueTextView.setFilters(new InputFilter[]{new MaxLengthInputFilter(item.TextLength + 1, "只能在" + item.TextLength + "字以内哦！")});
                valueTextView.addTextChangedListener(item);
                // Stored so the next bind of this row can detach this item as its listener.
                valueTextView.setTag(item);
                if (item.ValueType == 1) {
                    // Auto-computed numeric items show a fixed hint in place of the item's
                    // MaskText.
                    valueTextView.setHint(item.FillType == 2 ? "自动计算项,不允许填报" : item.MaskText);
                    // Numeric rows check their range as soon as the input loses focus, as well as
                    // again on submit.
                    valueTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
                        
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            LogManager.debug("hasFocus----" + hasFocus);
                            if (!hasFocus) {//失去焦点，验证数字范围
                                checkNumberRange(item);
                            }
                        }
                    });
                } else {
                    valueTextView.setHint("" + item.MaskText);
                }
            }
            
            @Override
            public void bindData(ViewHolder holder, DailyReportItem o, int position) {
                bindItem(holder, o, position);
            }
        };
        itemGridView.setLayout(1, DensityUtil.dp2px(mContext, 10), 0, 0);
        itemGridView.setAdapter(itemAdapter);
        
        picLayout = findViewById(R.id.picLayout);
        fileLayout = findViewById(R.id.fileLayout);

        fileGridView = (GridView) findViewById(R.id.fileListView);
        fileAdapter = new FileListAdapter(mContext, cloudFiles, true);
        // Removing a file marks the file list as changed, so submit will send the new id list even
        // if no value changed.
        fileAdapter.setListener(new FileListAdapter.OnFileDeleteListener() {
            
            @Override
            public void onDelete(int position, CloudFile cloudFile) {
                fileChanged = true;
                fileLayout.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            }
        });
        fileGridView.setAdapter(fileAdapter);
        fileGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            
            @Override
            public void onItemClick(GridView parent, View v, int index) {
                if(cloudFiles.size()>=index){
                    Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
                    intent.putExtra("cloudFile", (Parcelable) cloudFiles.get(index));
                    intent.putExtra("cloudFileType", CloudFileType.MYFILE);
                    jumpToActivity(intent);
                }
            }
        });

        // The picture fragment is declared in the layout; its own add button is hidden and images
        // are added through the addImage and addCamera actions.
        picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.picFragment);
        picFragment.setShowAdd(false);
        picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int count, boolean isNewData) {
                // The picture section is shown only while at least one image is selected.
                picLayout.setVisibility(picFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);
                // Only counts that carry new data mark the images as changed, so loading images
                // from the server does not count as an edit.
                if (isNewData) {
                    imageChanged = true;
                }
            }
        });
    }

    /**
     * Cache of fill status keyed by month ("yyyy-MM"); each inner map is keyed by day
     * ("yyyy-MM-dd"). A month is stored only after a successful fetch, so a failed month is
     * requested again the next time it is shown.
     */
    private Map<String, HashMap<String, ReportStatusBean>> monthStatusMap = new HashMap<String, HashMap<String,ReportStatusBean>>();
    private void initCalendar() {
        LinearLayout ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);
        ll_calendar.setBackgroundDrawable(new BubbleDrawable2(mContext));
        lastMonthView = (TextView) findViewById(R.id.lastView);
        todayView = (TextView) findViewById(R.id.todayView);
        nextMonthView = (TextView) findViewById(R.id.nextView);

        // These three listeners are replaced by the anonymous listeners set below, which do the
        // same work as the matching onClick branches; calendarLayout keeps this activity as its
        // listener.
        lastMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);
        todayView.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        
        // Half of a day cell's number band in pixels; with a density of 3 it is 36, so the band is
        // 72 pixels tall.
        final float ITEM_HEIGHT = App.getInstance().getScreenDensity() * 12;
        final int sundayColor = getResources().getColor(R.color.defaultBlue);
        final Paint dayPaint = new Paint();// 画日期Paint
        dayPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        dayPaint.setAntiAlias(true);
        final Paint todayPaint = new Paint();// 画日期Paint
        todayPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(sundayColor);
        final Paint weekPaint = new Paint();// 画星期Paint
        weekPaint.setTextSize(App.getInstance().getScreenDensity() * 17);
        weekPaint.setAntiAlias(true);
        weekPaint.setColor(0xff000000);
        final Paint bgPaint = new Paint();// 画背景Paint
        bgPaint.setColor(0xffffffff);
        final Paint linePaint = new Paint();// 画线Paint
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(2f);
        linePaint.setStyle(Style.FILL);
        // Paint for the small status label drawn under the day number.
        final Paint finishPaint = new Paint();//填报状态
        finishPaint.setTextSize(App.getInstance().getScreenDensity() * 10);
        finishPaint.setAntiAlias(true);
        
        lastMonthView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarView.animateToPrevious();
            }
        });

        nextMonthView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarView.animateToNext();
            }
        });

        todayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps the calendar to the month that holds the server's today.
                long serverTime = TimeManager.getInstance().getServerTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(serverTime);
                calendarView.setMonth(calendar);
            }
        });

        final Paint selectPaint = new Paint();//选中日期
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(sundayColor);
        selectPaint.setStyle(Style.FILL);
        selectPaint.setStrokeWidth(App.getInstance().getScreenDensity() * 2);

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        // The calendar only has to move when the chosen day is not today; otherwise it is left on
        // the month it starts at.
        if (!TextUtils.equals(selectedDate, todayDate)) {
            Calendar selectCalendar = Calendar.getInstance();
            selectCalendar.setTimeInMillis(DateUtil.parseToMillis(selectedDate, "yyyy-MM-dd"));
            calendarView.setMonth(selectCalendar);
        }
        calendarView.setDrawListener(new CalendarView.DrawListener() {

            @Override
            public float getWeekHeight() {
                return App.getInstance().getScreenDensity() * 44;
            }

            @Override
            public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF area, boolean isCurMonth, boolean selected) {
                // Each cell is drawn in full here: background, day number, then the optional
                // status label. Returning true reports the cell as handled.
                canvas.drawRect(area, bgPaint);
                String dayString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                String month = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
                int dayNum = calendar.get(Calendar.DAY_OF_MONTH);
                
                Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
                //所有日期都居中对齐
                float baseLineY = (ITEM_HEIGHT * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                String text = String.valueOf(dayNum);// 日期
                // Today gets a highlight color only when it falls in the month being shown; days
                // from neighbouring months are greyed.
                if (isCurMonth) {
                    dayPaint.setColor(Color.parseColor(TextUtils.equals(todayDate, dayString) ? "#f96268" : "#333333"));
                } else {
                    dayPaint.setColor(Color.parseColor("#999999"));
                }
                float textWidth = dayPaint.measureText(text);
                //area矩形包含了当前天的信息
                canvas.drawText(text, area.left + (area.width() - textWidth) / 2, area.top + baseLineY,
                        dayPaint);
                // A label is drawn only when the month's status has been fetched and that day has
                // an entry.
                Map<String, ReportStatusBean> map = monthStatusMap.get(month);
                if (map != null) {
                    ReportStatusBean statusBean = map.get(dayString);
                    if (statusBean != null) {
                        String finishString = "";
                        int finishColor = Color.parseColor("#ffffff");
                        // Status 1 draws "filled" and status 3 draws "incomplete" in their colors.
                        // Status 2 and unknown values draw an empty string, which leaves no
                        // visible label.
                        switch (statusBean.Report) {
                        case 1: //已填报
                            finishString = "已填报";
                            finishColor = Color.parseColor("#36bc99");
                            break;
                        case 2: //无填报
                            finishColor = Color.parseColor("#ffffff");
                            break;
                        case 3: //未报完
                            finishString = "未报完";
                            finishColor = Color.parseColor("#ffb359");
                            break;

                        default:
                            break;
                        }
                        finishPaint.setColor(finishColor);
                        float textWidthFinish = finishPaint.measureText(finishString);
                        // The label baseline sits below the number band. For example, with a
                        // density of 3 the text size is 30, so the baseline is area.top + 72 + 33
                        // = area.top + 105.
                        canvas.drawText(finishString, area.left + (area.width() - textWidthFinish) / 2,  (float) (area.top + ITEM_HEIGHT * 2 + finishPaint.getTextSize() * 1.1) + (area.top - area.top) / 2, finishPaint);
                    }
                }
                return true;
            }

            @Override
            public boolean onWeekDraw(Canvas canvas, RectF area, String[] weeks) {
                
                // Splits the header evenly across the labels. For example, a width of 1050 with 7
                // labels gives 150 per label, each label centered in its slot.
                float itemWidth = area.width() / weeks.length;
                for (int i = 0; i < weeks.length; i++) {
                    String week = weeks[i];
                    float x = i * itemWidth + (itemWidth - weekPaint.measureText(week)) / 2;
                    // Puts the baseline half a text size below the middle of the header, which
                    // roughly centers the label vertically.
                    float y = (area.height() + weekPaint.getTextSize()) / 2;
                    weekPaint.setColor(Color.parseColor("#333333"));
                    canvas.drawText(week, x, y, weekPaint);
                }
                return true;
            }

            @Override
            public boolean showLine() {
                // Grid lines are turned off; cells are separated only by their own backgrounds.
                return false;
            }
        });
        calendarView.setCalendarListener(new CalendarView.CalendarListener() {

            @Override
            public void onMonthShow(Calendar month) {
                // Works on the Calendar it is given. It first moves to the month's last day,
                // formats the month to load its status, then steps back one month and forward two
                // to label the arrow buttons.
                month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
                String sMonth = DateUtil.formatTime(month.getTimeInMillis(), "yyyy-MM");
                //读取对应月的日期数据
                loadMonthStatus(sMonth);
                month.add(Calendar.MONTH, -1);
                // Calendar.MONTH counts from 0, hence the + 1. Showing March, the steps give Feb
                // (1 + 1 = 2) for the left label and Apr (3 + 1 = 4) for the right. Because of day
                // clamping, the date passes through the 28th or 29th of February on the way.
                lastMonthView.setText(month.get(Calendar.MONTH) + 1 + "月");
                month.add(Calendar.MONTH, 2);
                nextMonthView.setText(month.get(Calendar.MONTH) + 1 + "月");
            }

            @Override
            public boolean onDayClick(Calendar day, boolean isCurMonth) {
                // Only days of the month being shown are accepted; returning false leaves clicks
                // on neighbouring-month days to the calendar view.
                if (isCurMonth) {
                    long date = day.getTimeInMillis();
                    // Compares the clicked day's time with server time, so today stays selectable
                    // while any later day is refused with a toast.
                    if (date > TimeManager.getInstance().getServerTime()) {
                        ToastUtil.show("不能填写今天以后的每日一报");
                    } else {
                        getHeadBar().setSecondTitleText(DateUtil.formatTime(date, "MM月dd日"));
                        selectedDate = DateUtil.formatTime(date, "yyyy-MM-dd");
                        String sMonth = DateUtil.formatTime(date, "yyyy-MM");
                        Map<String, ReportStatusBean> map = monthStatusMap.get(sMonth);
                        // Uses the cached status to pick the button label state; a month not yet
                        // fetched, or a day without an entry, is treated as not filled (2).
                        if (map != null && map.size() > 0 && map.containsKey(selectedDate)) {
                            ReportStatusBean statusBean = map.get(selectedDate);
                            reportState = statusBean.Report;
                        } else {
                            reportState = 2;
                        }
                        // The submit button stays hidden until the new day's detail arrives and
                        // updateRightText shows it again, so the old day's items cannot be
                        // submitted for the new date.
                        getHeadBar().setRightVisible(false);
                        loadReportDetail();
                        toggleCalendarPanel();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onDayLongClick(Calendar day, boolean isCurMonth) {
                return false;
            }
        });
    }

    private void loadMonthStatus(final String month) {
        // Each month is requested once per activity, unless the earlier request failed and left no
        // cache entry.
        if (!monthStatusMap.containsKey(month)) {
            // 根据月份从后台取日期的信息
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("targetDate", month);
            params.put("templateId", templateId);
            params.put("targetTenantId", targetTenantId);
            HttpUtil.request(mContext, "mDailyReport/GetCurrentMonthDailyReportMakeRecordList", params, new ListResponseHandler<ReportStatusBean>(ReportStatusBean.class, false, false) {
                
                @Override
                public void onSuccess(List<ReportStatusBean> array) {
                    HashMap<String, ReportStatusBean> temp = new HashMap<String, ReportStatusBean>();
                    if (array != null && array.size() > 0) {
                        for (ReportStatusBean dailyReportItem : array) {
                            temp.put(dailyReportItem.Date, dailyReportItem);
                        }
                    }
                    // A month with no records still gets an empty map, so it is not fetched again.
                    monthStatusMap.put(month, temp);
                    String curContent = DateUtil.formatTime(calendarView.getCurCalendar().getTimeInMillis(), "yyyy-MM");
                    LogManager.debug("curMonth---" + curContent + "----mMonthString----" + month);
                    // Redraws only if the user is still looking at the month that was just
                    // fetched.
                    if (curContent.equals(month))
                        calendarView.refresh();
                }
            });
        }
    }
    
    /**
     * 切换日历栏
     */
    public void toggleCalendarPanel(){
        // Flips the title's selected state together with the panel's visibility, so the two stay
        // paired as long as both always change together.
        getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
        calendarLayout.setVisibility(calendarLayout.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
    }
    
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the item grid's window token to close the soft keyboard before the album, camera or
        // file picker opens.
        imm.hideSoftInputFromWindow(itemGridView.getWindowToken(), 0);
    }
    
    private void loadReportDetail() {
        LogManager.debug("day---" + selectedDate);
        // Clears and hides the previous day's items before the request, so they are neither shown
        // nor submitted while the new day loads.
        dailyReportItems.clear();
        itemAdapter.notifyDataSetChanged();
        detailLayout.setVisibility(View.GONE);
        final RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetDate", selectedDate);
        params.put("dailyReportTemplateId", templateId);
        params.put("targetTenantId", targetTenantId);
        // The progress dialog is shown in handStart and closed in handFinish, around the whole
        // request.
        HttpUtil.request(mContext, "mDailyReport/GetMakeDailyReportDetail", params, new ObjectResponseHandler<DailyReportResult>(DailyReportResult.class, false, false) {
            
            public void handleResult(DailyReportResult object) {
                dailyReportItems.clear();
                if (object.Items != null && object.Items.size() > 0) {
                    dailyReportItems.addAll(object.Items);
                }
                // Relies on DailyReportItem's own ordering to arrange the rows.
                Collections.sort(dailyReportItems);
                // Ends with 1 if any item has a value and 2 if every item is empty. With no items
                // the loop never runs and reportState keeps its earlier value. For example, values
                // ["", "3"] give 2 on the first pass, then 1 and stop.
                for (DailyReportItem dailyReportItem : dailyReportItems) {
                    if(!TextUtils.isEmpty(dailyReportItem.Value)){
                        reportState = 1;
                        break;
                    }
                    reportState = 2;
                }
                updateRightText();
                itemAdapter.notifyDataSetChanged();
                
                // With no items there is nothing to fill, so a message replaces the whole form and
                // the images and files are left as they were.
                if (dailyReportItems.isEmpty()) {
                    emptyView.showEmpty("该日报下暂时无填报项\n请联系管理员在后台添加");
                    emptyView.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);

                    // Images and files are replaced with the server's copy for this day rather
                    // than merged with the previous day's.
                    picFragment.clearImages();
                    if (object.Images != null) {
                        picFragment.addImages(object.Images);
                    }
                    picLayout.setVisibility(picFragment.getSelectedImages().size() > 0 ? View.VISIBLE : View.GONE);

                    cloudFiles.clear();
                    if (object.CloudDisk != null) {
                        cloudFiles.addAll(object.CloudDisk);
                    }
                    fileAdapter.notifyDataSetChanged();
                    fileLayout.setVisibility(cloudFiles.size() > 0 ? View.VISIBLE : View.GONE);
                }
            };

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String responseString) {
                // A retryable error offers a retry button that reloads the same day; any other
                // error shows the server-error state.
                super.onError(error, responseString);
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadReportDetail();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(DailyReportResult response) {
                 handleResult(response);
            }
            
        });
    }
    
    private void updateRightText() {
        getHeadBar().setRightVisible(true);
        // "Fill" is shown for an unfilled day and "modify" for any other state.
        getHeadBar().setRightText(reportState == 2 ? "填报" : "修改");
    }
    
    private void submit(){
        final List<MakeDailyReport> list = new ArrayList<MakeDailyReport>();
        LogManager.debug("dailyReportItem---" + JsonUtils.toJson(dailyReportItems));
        //可编辑项是否全部为空
        boolean allEmpty = true;
        // Only items the user can edit (FillType not 2) are considered. For example, A editable
        // with "5" and changed, B auto-computed, and C editable, empty and unchanged give a list
        // with only A, and allEmpty false.
        if (dailyReportItems != null && dailyReportItems.size() > 0) {
            for (DailyReportItem item : dailyReportItems) {
                if (item.FillType != 2) {//填报类型 2为自动计算项，不可编辑
                    MakeDailyReport report = new MakeDailyReport();
                    // allEmpty looks at every editable item's value, changed or not, so a day that
                    // already has saved values passes this check.
                    if (allEmpty && !TextUtils.isEmpty(item.Value)) {
                        allEmpty = false;
                    }
                    // Only items marked as changed are sent, paired by template item id with their
                    // current value.
                    if (item.isChangeValue) {
                        report.dailyReportTemplateItemId = item.Id;
                        report.makeDailyReportItemValue = item.Value;
                        list.add(report);
                        // A changed numeric item out of range, or one that is not a number, stops
                        // the whole submit; checkNumberRange has already shown the reason.
                        if(item.ValueType == 1) {
                            if(!checkNumberRange(item)){
                                list.clear();
                                return;
                            }
                        }
                    }
                }
            }
        }
        // The empty check runs before the "nothing changed" check, so a fully blank form always
        // gets this message.
        if (allEmpty) {
            ToastUtil.show("请填写至少一个汇报项");
            return;
        }
        // When nothing changed, every branch of this switch shows a message (except default) and
        // returns, so the request is never sent.
        if (list.isEmpty() && !imageChanged && !fileChanged)
            switch (reportState) {
            case 1:
                ToastUtil.show("你还没有做任何修改，请修改后再提交");
                return;
            case 2:
                ToastUtil.show("你还没有填写，请填写后再提交");
                return;
            case 3:
                ToastUtil.show("你还没有做任何修改，请修改后再提交");
                return;

            default:
                return;
            }
        // Checked last so that all validation messages appear even when offline.
        if (!SystemUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show("网络未连接 请检查网络设置");
            return;
        }
        prepareSubmit(list);
    }

    /**
     * Returns true for an empty value. Otherwise the trimmed value must parse as a float, or the
     * "must be a number" toast is shown and false is returned.
     */
    private boolean checkNumberRange(DailyReportItem item) {
        try {
            if (!TextUtils.isEmpty(item.Value)) {
                float temp = Float.parseFloat(item.Value.trim());
                // No limit applies when NumMax is 0 or less, or is below NumMin; for example
                // NumMax 0 lets any number through.
                if (item.NumMax <= 0 || item.NumMax < item.NumMin) {//不限制
                    
                } else {
                    // With NumMin 0 and NumMax 100, "150" fails with the range message, while
                    // "100" passes because both bounds are inclusive.
                    if (item.NumMin >= 0) {//下限非负，限制范围
                        if (temp < item.NumMin || temp > item.NumMax) {
                            ToastUtil.show(String.format("%s需要在%.0f~%.0f之间", item.Name, item.NumMin, item.NumMax));
                            return false;
                        }
                    } else {//下限为负，只限制上限
                        // A negative lower bound checks only the maximum: with NumMin -5 and
                        // NumMax 10, "-20" passes and "11" fails.
                        if (temp > item.NumMax) {
                            ToastUtil.show(String.format("%s不能超过%.0f", item.Name, item.NumMax));
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(item.Name + "需要填写数字");
        }
        return false;
    }

    private void prepareSubmit(final List<MakeDailyReport> list) {
        // 处理图片
        List<SelectImage> allImages = picFragment.getSelectedImages();
        // Drops local images whose file no longer exists on disk; server images are kept because
        // they have no local file to check.
        for (Iterator<SelectImage> itr = allImages.iterator(); itr.hasNext();) {
            SelectImage image = itr.next();
            if (image.type != SelectImage.Type.SERVER && !new File(image.path).exists()) {
                itr.remove();
            }
        }
        // The dialog stays up across the image upload and the report post. It is closed by
        // postDailyReport's handFinish or by an upload failure.
        showMyDialog();
        final RequestParams params = new RequestParams(App.sessionParams);
        // Only the changed items go in makeDailyReportData; images and file ids are sent whole
        // each time.
        params.put("makeDailyReportData", JsonUtils.toJson(list));
        params.put("makeDailyReportId", templateId);
        params.put("makeDate", selectedDate);
        params.put("dailyReportTemplateId", templateId);
        params.put("targetTenantId", targetTenantId);
        List<String> fileIds = new ArrayList<String>();
        for (CloudFile file : cloudFiles) {
            fileIds.add(file.Id);
        }
        // Sends the full current file id list as a JSON array, so removed files drop out and an
        // empty list sends "[]".
        params.put("cloudDiskId", "" + JsonUtils.toJson(fileIds));
        //先上传本地图片
        if (allImages.size() == 0)
            params.put("image", "[]");
        else {
            // Copies the list before removing server images, so allImages keeps the full order for
            // putUploadedImages.
            List<SelectImage> localImages = new ArrayList<SelectImage>();
            localImages.addAll(allImages);
            for (Iterator<SelectImage> itr = localImages.iterator(); itr.hasNext();) {
                if (itr.next().type == SelectImage.Type.SERVER)
                    itr.remove();
            }
            if (localImages.size() != 0) {
                // Posting happens in the upload callback, so this path must return here rather
                // than fall through to postDailyReport.
                uploadImages(allImages, localImages, params);
                return;
            } else {
                // With only server images, they are re-sent in their short form and nothing is
                // uploaded.
                putUploadedImages(null, allImages, "image", params);
            }
        }
        postDailyReport(params);
    }
    
    private void uploadImages(final List<SelectImage> allImages, List<SelectImage> uploadImages,
            final RequestParams params) {
        // Local images are uploaded as WEBP under the Report module; progress is ignored.
        ImageUploader.upload(UploadModule.Report, uploadImages, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

            @Override
            public void onProgress(int index, int sum) {
            }

            @Override
            public void onResult(Map<String, Image> map, List<Image> succeeds, List<String> fails, List<String> nonexists) {
                // If any image fails to upload, the submit is abandoned and nothing is posted.
                if (fails.size() > 0) {
                    closeMyDialog();
                    ToastUtil.show("您的每日一报填报失败");
                    return;
                }
                // The result map is keyed by local path, which putUploadedImages matches against
                // each SelectImage's path.
                putUploadedImages(map, allImages, "image", params);
                // The uploaded local paths are registered with FileUtils' temp-file list.
                FileUtils.addTempFiles(map.keySet());
                postDailyReport(params);
            }
        });
    }

    private void putUploadedImages(Map<String, Image> uploadedImages, List<SelectImage> allImages, String key, RequestParams params) {
        // Builds the image list in the selected order: uploaded images come from the map, server
        // images use their short form, and a local image missing from the map is dropped. The key
        // is set only when at least one image remains.
        int size = allImages.size();
        if (size > 0) {
            List<Image> total = new ArrayList<Image>();
            for (SelectImage image : allImages) {
                if (uploadedImages != null && uploadedImages.containsKey(image.path)) {
                    total.add(uploadedImages.get(image.path));
                } else if (image.type == SelectImage.Type.SERVER) {
                    total.add(image.shortServerImage());
                }
            }
            if (total.size() > 0)
                params.put(key, JsonUtils.toJson(total));
        }
    }
    
    private void postDailyReport(RequestParams params) {
        // Sends the report. On success it shows a toast, returns RESULT_OK to the caller and
        // closes; on error it shows a toast and stays open with the user's edits.
        HttpUtil.request(mContext, "mDailyReport/MakeDailyReport", params, new HttpResultHandler(false, false) {

            @Override
            public void onSuccess(String data) {
                ToastUtil.show("您的每日一报已填报");
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
            
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                ToastUtil.show("您的每日一报填报失败");
            }
            
            @Override
            protected void handFinish() {
                // Closes the dialog shown in prepareSubmit, whether the post succeeded or failed.
                super.handFinish();
                closeMyDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogManager.debug("requestCode" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Request code 7 matches the file picker launched from the addFile branch of onClick.
            if (requestCode == 7 && data != null) {
                ArrayList<CloudFile> selectedFiles = data.getParcelableArrayListExtra("selectedFiles");
                if (selectedFiles != null) {
                    // The picker returns the whole selection, so it replaces cloudFiles rather
                    // than adding to it.
                    cloudFiles.clear();
                    cloudFiles.addAll(selectedFiles);
                    fileAdapter.notifyDataSetChanged();
                    fileLayout.setVisibility(cloudFiles.size() > 0 ? View.VISIBLE : View.GONE);
                    fileChanged = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open calendar panel first and only leaves the screen when the panel is
        // hidden.
        if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE)
            toggleCalendarPanel();
        else destroyCurrentActivity();
    }

    @Override
    public void onClick(View v) {
        // Each attach action hides the keyboard first so the picker is not covered.
        if (v.getId() == R.id.addImage) {
            hideKeyboard();
            picFragment.openAlbum();
        } else if (v.getId() == R.id.addCamera) {
            hideKeyboard();
            picFragment.openCameraWithAlbum();
        } else if (v.getId() == R.id.addFile) {
            hideKeyboard();
            Intent intent = new Intent(mContext, CloudFileListActivity.class);
            intent.putExtra("multiSelect", true);
            // The picker receives a limit of 9 files and the current files as its starting
            // selection; the result returns to onActivityResult with request code 7.
            intent.putExtra("maxCount", 9);
            intent.putParcelableArrayListExtra("selectedFiles", cloudFiles);
            jumpToActivityForResult(intent, getCustomTheme(), 7);
        } else if (v == lastMonthView) {
            calendarView.animateToPrevious();
        } else if (v == nextMonthView) {
            calendarView.animateToNext();
        } else if (v == todayView) {
            long serverTime = TimeManager.getInstance().getServerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(serverTime);
            calendarView.setMonth(calendar);
        }else if(v == calendarLayout){
            // A tap on the panel hides it and flips the title state, matching what
            // toggleCalendarPanel does when the panel is visible.
            calendarLayout.setVisibility(View.GONE);
            getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
        }
    }
}

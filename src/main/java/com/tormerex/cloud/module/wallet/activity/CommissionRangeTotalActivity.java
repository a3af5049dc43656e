/*
 * Shows a month calendar of daily commission entries, lets the user pick a start day and an end
 * day, and then either loads the totals for that range or hands the two dates back to the calling
 * screen. onCreate picks a pair of server endpoints from the "type" extra and loads the current
 * month. loadMonthData caches each month's list in monthDataMap, and showCalendar builds a
 * CalendarAdapter2 over it. The arrows move monthOffset between one year back and the current
 * month, reusing cached lists. Grid taps alternate between start and end through isSelectingStart,
 * and mark the chosen MyCommission objects' Content field, which getView reads to highlight those
 * cells.
 */
package com.tormerex.cloud.module.wallet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ScheduleDateTag;
import com.tormerex.cloud.bean.wallet.DepartSearch;
import com.tormerex.cloud.bean.wallet.MyCommission;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.CalendarHelper;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.toast.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按时间段统计提成
 */
public class CommissionRangeTotalActivity extends BaseActivity implements View.OnClickListener {
    private static int sSelectedIndex = 0;
    private static int sBaseIndex = 0;
    private GridView calendarGrid;
    private CalendarAdapter2 adapter;
    /**
     * Number of cells the grid shows. showCalendar sets it to the adapter's last-day index plus
     * one, and CalendarAdapter2.getCount returns it. Cells after the month's last day are
     * therefore never rendered; with 3 leading blanks and 31 days it is 34.
     */
    private int gridItemCount;
    //格式化日期，只取年月日，没有时分秒
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Parses the yyyy-MM-dd strings compared in isBefore.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Produces the month keys used for monthDataMap, the header text, the arrow bounds and the
     * selectedMonth request parameter, so all of them must share this pattern.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private EmptyView monthEmptyView;
    private EmptyView totalEmptyView;
    private TextView dateText;
    /**
     * currentMonth is the upper bound for the right arrow and lastYearMonth the lower bound for
     * the left arrow. selectedMonth is the month being shown.
     */
    private String currentMonth, selectedMonth, lastYearMonth;
    /**
     * Range bounds copied from MyCommission.CurrentDate when the second day is tapped. They stay
     * empty until a range has been chosen.
     */
    private String startDate = "", endDate = "";
    private LinearLayout leftLayout, rightLayout, verifyLayout, showLayout, dataLayout;
    /**
     * Today's parts. The adapter uses them as the base for its month-offset arithmetic and to find
     * today's cell.
     */
    private int currentYear = 0, currentMonthNum = 0, currentDay = 0;
    private boolean isEnabled = true;
    private ImageView showImage;
    private TextView yesText, noText, allNoText, startDateText, endDateText;
    /**
     * Month lists keyed by the yyyy-MM string. An entry is added only when a load succeeds, so
     * returning to a month already seen skips the request. Nothing in the activity removes
     * entries.
     */
    private Map<String, List<MyCommission>> monthDataMap;
    private String urlType;
    private String monthDataUrl = "", totalDataUrl = "";//当月数据链接，统计数据链接
    /**
     * True while the next grid tap will set the start day; false after a start has been picked and
     * the next tap will close the range.
     */
    private boolean isSelectingStart = true;
    /**
     * References to entries inside the cached month lists. Writing to their Content field is how
     * the adapter learns which cells to draw as start and end.
     */
    private MyCommission startCommission, endCommission;
    /**
     * Months relative to today's month: 0 is the current month, and the left arrow stops at -12.
     * It is passed to the adapter as the index used to compute the displayed year and month.
     */
    private int monthOffset = 0;//相对当前月份的偏移量

    /**
     * 初始化布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_new_activity_department_commission_statue);
        getHeadBar().setTitleText("选择时间段查询");
        //获取页面的类型(urlType == 个人(my) / 部门)
        Intent in = getIntent();
        // Any value other than "my" or "selectTwoDate", including a missing extra, falls through
        // to the department endpoints below.
        urlType = in.getStringExtra("type");
        LogManager.debug("urlType=================" + urlType);
        dataLayout = (LinearLayout) findViewById(R.id.ll_comission_data);
        if (TextUtils.equals("my", urlType)) {
            monthDataUrl = "MyWallet/GetCutInfoByMonth";
            totalDataUrl = "MyWallet/GetCutSumInfoByRange";
        } else if (TextUtils.equals("selectTwoDate", urlType)) {
            monthDataUrl = "MyWallet/GetCutInfoByMonth";
            totalDataUrl = "MyWallet/GetCutSumInfoByRange";
            verifyLayout = (LinearLayout) findViewById(R.id.ll_verify);
            verifyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        } else {
            monthDataUrl = "MyWallet/GetOrgCutInfo";
            totalDataUrl = "MyWallet/GetOrgCutSumInfoByRange";
        }
        LogManager.debug("constantUrl_getMonthData" + monthDataUrl);
        LogManager.debug("constantUrl_getTotalData" + totalDataUrl);
        // The date is formatted and split on "-" so that year, month and day come out as separate
        // integers.
        String currentTime = dayFormat.format(new Date());
        //获取当前年月日
        currentYear = Integer.parseInt(currentTime.split("-")[0]);
        currentMonthNum = Integer.parseInt(currentTime.split("-")[1]);
        currentDay = Integer.parseInt(currentTime.split("-")[2]);
        monthDataMap = new HashMap<String, List<MyCommission>>();
        leftLayout = (LinearLayout) findViewById(R.id.ll_left);
        dateText = (TextView) findViewById(R.id.tv_date);
        dateText.setOnClickListener(this);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        // The calendar opens on the current month, and later months are not reachable, so the
        // right arrow starts hidden.
        rightLayout.setVisibility(View.INVISIBLE);
        //获取前一年
        lastYearMonth = getLastYearMonth();
        LogManager.debug("lastYear" + lastYearMonth);
        //格式化当前月信息
        currentMonth = monthFormat.format(new Date());
        selectedMonth = "" + currentMonth;
        //设置顶部标题信息
        dateText.setText("" + selectedMonth);
        monthEmptyView = (EmptyView) findViewById(R.id.emptyView1);
        totalEmptyView = (EmptyView) findViewById(R.id.emptyView2);
        showLayout = (LinearLayout) findViewById(R.id.ll_show);
        showImage = (ImageView) findViewById(R.id.iv_show);
        calendarGrid = (GridView) findViewById(R.id.sgv_class);
        //设置网格视图的格式化
        calendarGrid.setLayout(7,
                DensityUtil.dp2px(this, 1.0F),
                DensityUtil.dp2px(this, 1.0F), 0);
        yesText = (TextView) findViewById(R.id.tv_yes);
        startDateText = (TextView) findViewById(R.id.tv_start);
        endDateText = (TextView) findViewById(R.id.tv_end);
        noText = (TextView) findViewById(R.id.tv_no);
        allNoText = (TextView) findViewById(R.id.tv_all_no);
        calendarGrid.setOnItemClickListener(new GridView.OnItemClickListener() {//点击事件
            @Override
            public void onItemClick(GridView v, View view, int pos) {
                // Only cells holding a day of the displayed month react to taps. Previous-month
                // filler cells fall below the leading-blank count and are ignored.
                if ((pos - adapter.getLeadingBlanks()) >= 0 && pos <= adapter.getLastDayIndex()) {
                    // Returns null when the month's list has fewer entries than the tapped day
                    // number, and the tap is then dropped.
                    MyCommission item = (MyCommission) adapter.getItem(pos);
                    if (item == null) {
                        return;
                    }
                    LogManager.debug("点击了----" + item.CurrentDate);
                    if (TextUtils.equals("selectTwoDate", urlType)) {
                        // Picker mode refuses days whose parsed start-of-day is later than now.
                        // Today is still accepted because its midnight has already passed.
                        if (DateUtil.parseToMillis(item.CurrentDate, "yyyy-MM-dd") > System
                                .currentTimeMillis()) {
                            ToastUtil.show("请选择今天以前的日期");
                            return;
                        }
                    }
                    // First tap of a pair: shows the start day, clears the end text and marks the
                    // entry with the start label that getView draws. A pending start is kept
                    // across month navigation, so the end may be picked in another month.
                    if (isSelectingStart) {
                        adapter.notifyDataSetChanged();
                        startDateText.setText(item.CurrentDate);
                        endDateText.setText("");
                        isSelectingStart = false;
                        startCommission = item;
                        startCommission.Content = "开始";
                        LogManager.debug("点击了 -----------开始");
                        getHeadBar().setTitleText("选择时间段查询");
                        adapter.notifyDataSetChanged();
                    } else {
                        LogManager.debug("点击了 -----------结束");
                        endCommission = item;
                        endCommission.Content = "结束";
                        startDate = startCommission.CurrentDate;
                        endDate = endCommission.CurrentDate;
                        if (isBefore(endDate, startDate)) {
                            startCommission.Content = "结束";
                            endCommission.Content = "开始";
                            endDate = startCommission.CurrentDate;
                            startDate = endCommission.CurrentDate;
                        }
                        // Resets the toggle so the next tap begins a new range.
                        isSelectingStart = true;
                        adapter.notifyDataSetChanged();
                        // In picker mode the dates go back as StartDate and EndDate extras with
                        // RESULT_OK. The progress dialog stays up for 800 ms before the activity
                        // closes itself. Other modes request the range totals.
                        if (TextUtils.equals("selectTwoDate", urlType)) {
                            Intent intent = new Intent();
                            intent.putExtra("StartDate", startDate);
                            intent.putExtra("EndDate", endDate);
                            setResult(RESULT_OK, intent);
                            //显示对话框
                            showMyDialog();
                            // The no-argument Handler posts to the current thread's looper, which
                            // is the UI thread inside this click callback.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    CommissionRangeTotalActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            //关闭对话框
                                            closeMyDialog();
                                            destroyCurrentActivity();
                                        }
                                    });
                                }
                            }, 800);
                        } else
                            //加载统计数据
                            loadTotalSummary();
                    }
                }
            }
        });
        //加载信息
        loadMonthData(monthOffset, selectedMonth);
    }

    /**
     * 获取对应月份
     *
     * @param index
     * @return
     */
    private String getMonthByOffset(int index) {
        // Calendar.add rolls the year over when needed; offset -3 from January gives October of
        // the previous year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, index);
        return monthFormat.format(calendar.getTime());
    }

    /**
     * Requests checked and unchecked sums for startDate..endDate. It runs after a range is
     * completed and again from the retry button of totalEmptyView.
     */
    private void loadTotalSummary() {
        // Puts the dates in order before they are sent. Equal dates skip the check and form a
        // one-day range.
        if (!TextUtils.equals(startDate, endDate)) {
            boolean isBefore = isBefore(startDate, endDate);
            if (!isBefore) {
                String temp = startDate;
                startDate = endDate;
                endDate = temp;
            }
        }
        dataLayout.setVisibility(View.GONE);
        totalEmptyView.setVisibility(View.GONE);
        LogManager.debug("startDate:" + startDate);
        LogManager.debug("endDate:" + endDate);
        // The request carries the shared session parameters plus the two dates.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("startDate", "" + startDate);
        params.put("endDate", "" + endDate);
        LogManager.debug("startDate:" + startDate);
        LogManager.debug("endDate:" + endDate);
        startDateText.setText("" + startDate);
        endDateText.setText("" + endDate);
        LogManager.debug("constantUrl=================" + totalDataUrl);
        // The response is parsed into a DepartSearch. handStart and handFinish wrap the request
        // with the progress dialog.
        HttpUtil.request(this, totalDataUrl, params, new ObjectResponseHandler<DepartSearch>(DepartSearch.class, false, false) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error offers a retry that resends the current startDate and endDate.
                // Any other error shows the server-error state.
                if (error.isRetryable()) {
                    totalEmptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTotalSummary();
                        }
                    });
                } else {
                    totalEmptyView.showServerError();
                }
                totalEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(DepartSearch t) {
                dataLayout.setVisibility(View.VISIBLE);
                yesText.setText("合计:" + t.CheckedSum + "元");
                noText.setText("合计:" + t.UnCheckSum + "元");
                allNoText.setText("总计:" + (t.UnCheckSum + t.CheckedSum) + "元");
                // Clears the start and end labels on the entries; the highlight disappears the
                // next time the grid redraws those cells.
                if (startCommission != null)
                    startCommission.Content = "";
                if (endCommission != null)
                    endCommission.Content = "";
                getHeadBar().setTitleText("提成统计");
            }
        });
    }

    /**
     * 加载当前月提成数据
     *
     * @param index
     * @param month
     */
    private void loadMonthData(final int index, final String month) {
        // Hides the calendar, the summary and both empty views before the request, so a failed
        // load leaves only the error view visible. index and month are final because the callbacks
        // capture them.
        showImage.setVisibility(View.GONE);
        showLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        monthEmptyView.setVisibility(View.GONE);
        totalEmptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("selectedMonth", month);
        LogManager.debug("constantUrl_getMonthDatamonth" + month + monthDataUrl);
        HttpUtil.request(this, monthDataUrl, params, new ListResponseHandler<MyCommission>(MyCommission.class, false, false) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                if (error.isRetryable()) {
                    monthEmptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry passes the monthOffset field as it stands when clicked,
                            // together with the month captured for this request.
                            loadMonthData(monthOffset, month);
                        }
                    });
                } else {
                    monthEmptyView.showServerError();
                }
                monthEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MyCommission> list) {
                // A null list leaves the calendar hidden and adds nothing to the cache.
                if (list != null) {
                    showImage.setVisibility(View.VISIBLE);
                    showLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    LogManager.debug("list---------" + list.size());
                    //存入map集合
                    monthDataMap.put(month, list);
                    //展示日历
                    showCalendar(index, list);
                }
            }
        });
    }

    /**
     * gridItemCount is set from an adapter's last-day index before an adapter is attached, because
     * getCount returns that field rather than computing its own.
     */
    private void showCalendar(int index, List<MyCommission> list) {
        if (list != null && list.size() >= 0) {
            adapter = new CalendarAdapter2(this, getResources(), index, sBaseIndex, currentYear, currentMonthNum, currentDay, list);
            gridItemCount = adapter.getLastDayIndex() + 1;
            adapter = new CalendarAdapter2(this, getResources(), index, sBaseIndex, currentYear, currentMonthNum, currentDay, list);
            calendarGrid.setAdapter(adapter);
        }
    }

    /**
     * 获取一年前的月份
     *
     * @return
     */
    private String getLastYearMonth() {
        // The left arrow disappears on this month, so navigation covers the current month and the
        // twelve before it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        return monthFormat.format(calendar.getTime());
    }

    /**
     * Strict comparison: equal dates return false, and so does any string that fails to parse, so
     * callers treat unparseable input as not before.
     */
    public boolean isBefore(String sDate1, String sDate2) {
        try {
            return dateFormat.parse(sDate1).before(
                    dateFormat.parse(sDate2));
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // The left and right arrows change the offset, update the header and hide the arrow at the
        // bound just reached. They then either start a network load and return, or fall through to
        // the shared redraw at the end using the cached list. Tapping the header only toggles the
        // calendar's visibility.
        int id = view.getId();
        List<MyCommission> monthCommissionList;
        if (id == R.id.ll_left) {
            monthOffset--;
            selectedMonth = getMonthByOffset(monthOffset);
            rightLayout.setVisibility(View.VISIBLE);
            dateText.setText("" + selectedMonth);
            // Comparing strings works because both sides come from monthFormat.
            if (TextUtils.equals(lastYearMonth, selectedMonth)) {
                leftLayout.setVisibility(View.INVISIBLE);
            } else {
                leftLayout.setVisibility(View.VISIBLE);
            }
            monthCommissionList = monthDataMap.get(selectedMonth);
            LogManager.debug("i=======" + monthOffset);
            LogManager.debug("selectMonth=======" + selectedMonth);
            if (monthCommissionList == null) {
                loadMonthData(monthOffset, selectedMonth);
                LogManager.debug("联网获取");
                return;
            }
        } else if (id == R.id.ll_right) {
            monthOffset++;
            selectedMonth = getMonthByOffset(monthOffset);
            dateText.setText("" + selectedMonth);
            leftLayout.setVisibility(View.VISIBLE);
            // The right arrow hides when the offset reaches the current month again.
            if (TextUtils.equals(selectedMonth, currentMonth)) {
                rightLayout.setVisibility(View.INVISIBLE);
            } else {
                rightLayout.setVisibility(View.VISIBLE);
            }
            monthCommissionList = monthDataMap.get(selectedMonth);
            LogManager.debug("i=======" + monthOffset);
            LogManager.debug("selectMonth=======" + selectedMonth);
            if (monthCommissionList == null) {
                loadMonthData(monthOffset, selectedMonth);
                LogManager.debug("联网获取");
                return;
            }
        } else if (id == R.id.tv_date) {
            if (showLayout.getVisibility() == View.GONE) {
                showLayout.setVisibility(View.VISIBLE);
                showImage.setVisibility(View.VISIBLE);
                return;
            } else if (showLayout.getVisibility() == View.VISIBLE) {
                showLayout.setVisibility(View.GONE);
                showImage.setVisibility(View.GONE);
                return;
            }
            return;
        } else {
            return;
        }
        // Reached only for a cached month: clears any summary or error view and rebuilds the grid
        // from monthCommissionList without a request.
        monthEmptyView.setVisibility(View.GONE);
        totalEmptyView.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        showImage.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.VISIBLE);
        showCalendar(monthOffset, monthCommissionList);
        LogManager.debug("map获取");
    }

    /**
     * Adapter相关内容
     */
    @SuppressLint("SimpleDateFormat")
    private class CalendarAdapter2 extends BaseAdapter {

        /**
         * Holds CalendarHelper's leap-year result for the displayed year, which setMonth uses to
         * get the day counts.
         */
        private boolean isFlagSet = false; //是否为闰年
        private int dayCount = 0;          //天数
        private int leadingBlanks = 0;     //行首填充的天数
        private int prevMonthDays = 0;     //上月的天数
        //日历格子的日期文本
        private String[] dayLabels = new String[45];
        private CalendarHelper calendarHelper = null;          //日历辅助类
        private String yearStr = "";
        private String monthStr = "";
        private String dayStr = "";
        private SimpleDateFormat dayPattern = new SimpleDateFormat("yyyy-M-d");
        /**
         * Stored as cell index plus one; getView compares it with pos + 1. It stays -1 when today
         * is not in the displayed month.
         */
        private int todayIndex = -1;//今天的索引
        private int[] eventIndexes = null;//事件标记
        private String firstNote = "";//第一行备注
        private String secondNote = "";//第二行备注
        private Context context;
        private List<MyCommission> commissions;
        private String todayString = "";
        private String todayYear = "";
        private String todayMonth = "";
        private String todayDay = "";

        /**
         * Today's parts are kept as unpadded strings because fillDays compares them with
         * String.valueOf(year) and String.valueOf(month), which never have leading zeros.
         */
        public CalendarAdapter2() {
            todayString = dayPattern.format(new Date());//当前系统时间
            todayYear = todayString.split("-")[0];
            todayMonth = todayString.split("-")[1];
            todayDay = todayString.split("-")[2];
        }

        public CalendarAdapter2(Context context, Resources rs, int index, int baseIndex, int year, int month, int day,
                                List<MyCommission> list) {
            this();
            this.context = context;
            calendarHelper = new CalendarHelper();
            // Turns the base month plus offset into a year and month. For month 3 and offset -5,
            // stepMonth is -2, which gives October of the previous year. For offset -3, stepMonth
            // is 0, the modulo check turns it into 12, and the result is December of the previous
            // year. For month 12 and offset 1, stepMonth is 13, which gives January of the next
            // year.
            int stepMonth = month + index;
            if (stepMonth > 0) {//当计算的月份大于0时
                int remainder = stepMonth % 12;
                if (remainder == 0) {
                    yearStr = String.valueOf(year + stepMonth / 12 - 1);
                    monthStr = "12";
                } else {
                    yearStr = String.valueOf(year + stepMonth / 12);
                    monthStr = String.valueOf(remainder);
                }
            } else {//当计算的月份小于0时
                yearStr = String.valueOf(year - 1 + stepMonth / 12);
                monthStr = String.valueOf(12 + stepMonth % 12);
                int mod = Integer.parseInt(monthStr) % 12;
                if (mod == 0) {
                    monthStr = "12";
                }
            }
            dayStr = String.valueOf(day); //取当前的日期
            //计算日历内容
            setMonth(Integer.parseInt(yearStr), Integer.parseInt(monthStr));
            commissions = list;
        }

        /**
         * 复用ViewHolder时调用，当前为空实现
         *
         * @param viewHolder
         */
        @SuppressWarnings("unused")
        private void resetHolder(ViewHolder viewHolder) {
        }

        /**
         * 获取日期事件标记（当前为固定的示例数据，可以做成从接口获取）
         *
         * @param year
         * @param month
         * @return 日期事件标记
         */
        private ArrayList<ScheduleDateTag> getScheduleTags(int year, int month) {
            ArrayList<ScheduleDateTag> tags = new ArrayList<ScheduleDateTag>() {
            };
            // The tag list is built from constants, ignores the year and month arguments and is
            // never empty, so the null return below is not reached.
            for (int i = 0; i < 10; i++) {
                tags.add(new ScheduleDateTag(i, 2012, 11, 2 * i, i));
            }
            if (tags.size() > 0) {
                return tags;
            }
            return null;
        }

        /**
         * 计算每月每天的具体日期
         *
         * @param year
         * @param month
         */
        private void fillDays(int year, int month) {
            // Fills three zones: the previous month's last days before the first weekday, the
            // month's own days, then next month's days counted from 1. Each label ends in "." and
            // getView strips it. With 3 blanks after a 30-day month, cells 0–2 read 28, 29, 30 and
            // cell 3 reads 1.
            ArrayList<ScheduleDateTag> schedules = getScheduleTags(year, month);
            if (schedules != null && schedules.size() > 0)
                eventIndexes = new int[schedules.size()];
            int eventIndex = 0;
            int day = 1;
            for (int i = 0; i < dayLabels.length; i++) {
                if (i < leadingBlanks) {//重组日历提示文本
                    dayLabels[i] = String.valueOf(prevMonthDays - leadingBlanks + 1 + i) + ".";
                } else if (i < leadingBlanks + dayCount) {//获取某日
                    String mDay = String.valueOf(i - leadingBlanks + 1);
                    dayLabels[i] = String.valueOf(i - leadingBlanks + 1) + ".";
                    // 特定日期标志
                    if (todayYear.equals(String.valueOf(year)) &&
                            this.todayMonth.equals(String.valueOf(month)) && todayDay
                            .equals(mDay)) {
                        // Today's cell is found only when year, month and day all match as
                        // strings.
                        todayIndex = i + 1;
                    }
                    // 设置事件标记
                    if (schedules != null && schedules.size() > 0) {
                        for (int k = 0; k < schedules.size(); k++) {
                            ScheduleDateTag d = schedules.get(k);
                            int tagYear = d.year;
                            int tagMonth = d.month;
                            int tagDay = d.day;
                            if (tagYear == year && tagMonth == month && tagDay == Integer.parseInt(mDay)) {
                                // Records the cell index of each tag that falls on this day;
                                // eventIndex counts how many were found.
                                eventIndexes[eventIndex] = i;
                                eventIndex++;
                            }
                        }
                    }
                    setFirstNote(String.valueOf(year));
                    setSecondNote(String.valueOf(month));
                } else {//当改天为下个月日期时
                    dayLabels[i] = String.valueOf(day) + ".";
                    day++;
                }


            }

        }

        public int getLeadingBlanks() {
            return leadingBlanks;
        }

        /**
         * Order matters: the leap flag must exist before the day counts, and all four values must
         * be set before fillDays uses them. prevMonthDays uses the displayed year's leap flag.
         */
        public void setMonth(int year, int month) {
            isFlagSet = calendarHelper.isLeapYear(year);
            dayCount = calendarHelper.getDaysInMonth(isFlagSet, month);
            leadingBlanks = calendarHelper.getFirstWeekday(year, month);
            prevMonthDays = calendarHelper.getDaysInMonth(isFlagSet, month - 1);
            //特定日期操作
            fillDays(year, month);
        }

        public void setFirstNote(String str) {
            firstNote = str;
        }

        /**
         * 获取日历当月的结束位置
         *
         * @return 返回日历天数的索引位置
         */
        public int getLastDayIndex() {
            // With 3 leading blanks and 31 days the last day sits in cell 33.
            return (leadingBlanks + dayCount - 1);
        }

        public void setSecondNote(String str) {
            secondNote = str;
        }

        @Override
        public int getCount() {
            // Reads the activity's field, so showCalendar must set it before this adapter is
            // attached.
            return gridItemCount;
        }

        @Override
        public Object getItem(int pos) {
            // Reads the bounds through the activity's adapter field, which showCalendar points at
            // the grid's current adapter. A 31-day month with only 28 list entries returns null
            // for the cells of days 29–31.
            int leadingBlanks = adapter.getLeadingBlanks();
            if (((pos - leadingBlanks) >= 0) && (pos <= adapter.getLastDayIndex())
                    && (pos - leadingBlanks) < commissions.size())
                return commissions.get(pos - leadingBlanks);
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A fresh holder is created on every call, but for a recycled view it is replaced by
            // the one stored in the tag.
            ViewHolder mHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.wallet_item_calendar_layout, null);
                mHolder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
                mHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
                mHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                mHolder.statusNameText = (TextView) convertView.findViewById(R.id.tv_statu_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                resetHolder(mHolder);
            }
            // Strips the trailing "." and parses the day number. For filler cells this is a number
            // from a neighbouring month, and it is used only inside the in-month branch below.
            String daily = dayLabels[pos].split("\\.")[0];
            SpannableString sp = new SpannableString(daily);
            mHolder.dayText.setText("" + sp);
            int mDay = Integer.parseInt(sp.toString());
            // For cells of the displayed month the entry is taken as commissions[day - 1], which
            // assumes the list starts at day 1. Days past the end of the list keep their default
            // styling.
            if (pos < dayCount + leadingBlanks && pos >= leadingBlanks) {
                mHolder.mainLayout.setVisibility(View.VISIBLE);
                mHolder.dayText.setTextColor(context.getResources().getColor(R.color.chose));
                if (commissions.size() >= mDay) {
                    MyCommission myCommission = commissions.get(mDay - 1);
                    // A start or end label wins over the status styling: the cell gets the
                    // selection background, white text and the label, and the status dot is
                    // hidden.
                    if (TextUtils.equals("开始", myCommission.Content) || TextUtils.equals("结束", myCommission.Content)) {
                        if (TextUtils.equals("开始", myCommission.Content)) {
                            mHolder.mainLayout.setBackgroundColor(CommissionRangeTotalActivity.this.getResources().getColor(R.color.click_day));
                            mHolder.dayText.setTextColor(CommissionRangeTotalActivity.this.getResources().getColor(R.color.bg_white));
                            mHolder.statusNameText.setText("开始");
                            mHolder.statusNameText.setVisibility(View.VISIBLE);
                            mHolder.statusView.setVisibility(View.INVISIBLE);
                        }
                        if (TextUtils.equals("结束", myCommission.Content)) {
                            mHolder.mainLayout.setBackgroundColor(CommissionRangeTotalActivity.this.getResources().getColor(R.color.click_day));
                            mHolder.dayText.setTextColor(CommissionRangeTotalActivity.this.getResources().getColor(R.color.bg_white));
                            mHolder.statusNameText.setText("结束");
                            mHolder.statusNameText.setVisibility(View.VISIBLE);
                            mHolder.statusView.setVisibility(View.INVISIBLE);
                        }
                        mHolder.statusView.setVisibility(View.INVISIBLE);
                    } else {
                        mHolder.statusNameText.setVisibility(View.INVISIBLE);
                        // Personal mode: Statu 1 shows the reviewed dot and 2 the unreviewed dot;
                        // 3 to 5 hide the dot and clear the label; 0 and any other value change
                        // nothing here. Other modes use -1 for no commission, 0 for unreviewed and
                        // 1 for reviewed.
                        if (TextUtils.equals("my", urlType)) {
                            mHolder.mainLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                            mHolder.dayText.setTextColor(context.getResources().getColor(R.color.gray_text));
                            switch (myCommission.Statu) {
                                case 0:
                                    break;
                                case 1://1全部已审状态
                                    mHolder.statusView.setVisibility(View.VISIBLE);
                                    mHolder.statusView.setBackgroundResource(R.drawable.dot_d);
                                    mHolder.statusNameText.setText("已审");
                                    break;
                                case 2://2全部未审状态
                                    mHolder.statusView.setVisibility(View.VISIBLE);
                                    mHolder.statusView.setBackgroundResource(R.drawable.new_message);
                                    mHolder.statusNameText.setText("未审");
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    mHolder.statusView.setVisibility(View.INVISIBLE);
                                    mHolder.statusNameText.setText("");
                            }
                        } else {
                            if (-1 == myCommission.Statu) {//这一天没有提成
                                mHolder.statusView.setVisibility(View.INVISIBLE);
                            } else if (0 == myCommission.Statu) {//有提成未审核
                                mHolder.statusView.setVisibility(View.VISIBLE);
                                mHolder.statusView.setBackgroundResource(R.drawable.new_message);
                            } else if (1 == myCommission.Statu) {//有提成已审核
                                mHolder.statusView.setVisibility(View.VISIBLE);
                                mHolder.statusView.setBackgroundResource(R.drawable.dot_d);

                            }
                        }
                        // The status label is hidden for every cell without a start or end label,
                        // so only the dot conveys status there.
                        mHolder.statusNameText.setVisibility(View.INVISIBLE);

                        // Today's cell gets its own background and text colour, overriding the
                        // transparent default that the other cells get.
                        if (todayIndex == (pos + 1)) { //判断是否是今天
                            mHolder.mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_text));
                            mHolder.dayText.setTextColor(context.getResources().getColor(R.color.bg_white));
                        } else {
                            mHolder.mainLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                            mHolder.dayText.setTextColor(context.getResources().getColor(R.color.gray_text));
                        }
                    }


                }

            }
            // Filler cells from neighbouring months are removed from view, though they still take
            // up grid positions.
            if (pos < leadingBlanks || pos >= (dayCount + leadingBlanks)) {
                mHolder.mainLayout.setVisibility(View.GONE);
            }
            // Picker mode hides the status dots on every cell, whatever the entry's Statu.
            if (TextUtils.equals("selectTwoDate", urlType)) {
                mHolder.statusView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * 此为内部类
         */
        class ViewHolder {
            /**
             * Found once when a cell view is inflated and stored in its tag, so recycled views
             * skip findViewById.
             */
            LinearLayout mainLayout;
            TextView dayText;
            TextView statusView, statusNameText;

        }

    }
}

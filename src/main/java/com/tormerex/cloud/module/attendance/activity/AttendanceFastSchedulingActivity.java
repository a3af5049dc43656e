/*
 * Shows a weekly grid of shift names for the users passed in the intent, one row per user and one
 * column per weekday, limited to the month of the starting day. The month's shifts are fetched
 * once into shiftNamesByUser, and the list adapter draws each row's seven cells from it using
 * dayBase. Tapping a day header, a cell or a user name opens a shift picker; once the batch save
 * succeeds, the same map is patched and the list is redrawn. A horizontal drag on the header moves
 * the header and every bound row sideways, and releasing past a threshold switches to the previous
 * or next week inside the month.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable;
import com.tormerex.cloud.background.BubbleDrawable.ArrowPosition;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.attendance.GroupScheduling;
import com.tormerex.cloud.bean.attendance.ShiftGroup;
import com.tormerex.cloud.bean.attendance.UserScheduling;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.PopupUtils;
import com.tormerex.cloud.view.DragLayout;
import com.tormerex.cloud.view.DragLayout.DragListener;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 快速排班页面
 */
public class AttendanceFastSchedulingActivity extends BaseActivity implements OnClickListener {

    /**
     * Gets the display text of the shift just saved; each caller writes it into shiftNamesByUser
     * before chargeShift calls notifyDataSetChanged, so the redraw shows it.
     */
    interface ResultCallback {
        void onResult(String shiftName);
    }

    /**
     * Used by showShiftPicker to keep only the shifts whose GroupId matches this group.
     */
    private String groupId;
    /**
     * Rows of the list, in intent order; userIds holds the same users' ids in the same order.
     */
    private List<GroupScheduling.Item> items = new ArrayList<GroupScheduling.Item>();
    /**
     * Sent as targetUserIds when loading, and by a day-header click to apply one shift to every
     * user at once.
     */
    private List<String> userIds = new ArrayList<String>();
    private BaseListAdapter<GroupScheduling.Item> adapter;
    private ListView dataListView;
    private EmptyView emptyView;
    private DragLayout dragLayout;

    private static final String[] WEEK_NAMES = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * Key of the highlighted element: "column-MIN_VALUE" for a day header (column 0..6), "day-row"
     * for a cell, "MIN_VALUE-row" for a user name; rebinding compares against it so the highlight
     * survives view recycling and week changes.
     */
    private String selectedKey;
    /**
     * The view currently painted with UPDATE_COLOR, cleared before a new selection is painted.
     */
    private View selectedView;
    /**
     * Monday of the shown week, keeping the time of day of the start time; moves in 7-day steps.
     */
    private long weekStartTime;
    private long monthStart;// 当前时间的月初
    private long nextMonthStart;// 当前时间的下月初
    private View divider1, divider2, dataLayout, headLayout;
    private TextView preView, nextView;
    private int dragState; // -2左向右滑动最大距离,1右向左滑动初始状态,0默认状态,-1左向右滑动初始状态,2右向左滑动的最大距离
    /**
     * Half of the drag distance in pixels; used both as the width of the side label and as the
     * sideways translation of the header and rows.
     */
    private int dragOffset;
    /**
     * Day of month shown in the first column; may be zero or negative when the week starts in the
     * previous month, and those columns show "-".
     */
    private int dayBase;
    /**
     * Length of the starting month; cells whose day is above it show "-".
     */
    private int daysInMonth;
    private TextView weekViews[] = new TextView[7];
    /**
     * Every holder ever bound, so a drag can slide all visible rows together; the set ignores a
     * recycled holder that is added again.
     */
    private Set<ViewHolder> itemHolders = new HashSet<ViewHolder>();

    /**
     * Index in each array is day of month minus one; arrays created here are always 31 long, so
     * the month-fill loop can write up to index 30 regardless of month length.
     */
    private Map<String, String[]> shiftNamesByUser = new HashMap<String, String[]>();// 记录用户号到排班班次名称(数组最大为31个班次，没有班次记录为空)之间的关系

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    /**
     * The "users" extra is expected to be a serializable List of GroupScheduling.Item; nothing is
     * loaded when it is absent.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity_fast_scheduling_layout);
        // Must run before loadShifts because it computes monthStart, which the load request sends
        // as its month.
        setupViews();
        groupId = getIntent().getStringExtra("groupId");
        List<GroupScheduling.Item> newItems = (List<GroupScheduling.Item>) getIntent().getSerializableExtra("users");
        if (newItems != null) {
            items.addAll(newItems);
            for (GroupScheduling.Item item : newItems)
                userIds.add(item.UserId);
            // The adapter is built only after this request succeeds, so the grid stays hidden
            // until data arrives.
            loadShifts(userIds);
        }
    }

    /**
     * Sets up the head bar with a cancel button and a three-step guide, derives the week and month
     * bounds from the "dayTime" extra (server time by default), and binds the seven header views
     * to this activity's onClick.
     */
    private void setupViews() {
        getHeadBar().applyInvertedTheme(getCustomTheme());
        getHeadBar().setTitleText("点击表格修改排班");
        getHeadBar().setLeftVisible(false);
        getHeadBar().setLeft2Visible(true);
        getHeadBar().setLeft2Text("取消");
        getHeadBar().setLeft2Listener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getHeadBar().setRightText("如何快速排班？");
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // First guide step points at the second header column; each step's button
                // dismisses the shared popup and opens the next step.
                showGuide(weekViews[1], "快速排班", "点击日期表头可快速安排所有员工当天班次。", "下一步", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        guidePopup.dismiss();
                        dataListView.setSelection(0);
                        // The next step is handed to post with 300 instead of running at once, so
                        // getChildAt(0) is read only after setSelection(0) has had a chance to lay
                        // out the first row.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                showGuide(dataListView.getChildAt(0), "快速排班", "点击员工姓名可快速安排整月班次。", "下一步", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        guidePopup.dismiss();
                                        showGuide(weekViews[6], "切换日期", "左右滑动页面可切换日期。", "好", new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                guidePopup.dismiss();
                                            }
                                        }, 0, (int) (60 * App.getInstance().getScreenDensity()), ArrowPosition.RIGHT_CENTER, 0);
                                    }
                                }, (int) (8 * App.getInstance().getScreenDensity()), (int) (-5 * App.getInstance().getScreenDensity()), ArrowPosition.TOP_LEFT, weekViews[0].getWidth() / 2 - (int) (15 * App.getInstance().getScreenDensity()));
                            }
                        }, 300);
                    }
                }, (int) (8 * App.getInstance().getScreenDensity()), (int) (-5 * App.getInstance().getScreenDensity()), ArrowPosition.TOP_LEFT, weekViews[0].getWidth() / 2 - (int) (15 * App.getInstance().getScreenDensity()));
            }
        });
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getIntent().getLongExtra("dayTime", TimeManager.getInstance().getServerTime()));
        // Turns Calendar's Sunday=1..Saturday=7 into Monday=0..Sunday=6: Wednesday gives
        // (4+5)%7=2, Sunday gives (1+5)%7=6.
        int week = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Steps back that many whole days to reach Monday, e.g. from Wednesday the 15th to Monday
        // the 13th, keeping the time of day.
        weekStartTime = calendar.getTimeInMillis() - week * 86400000L;
        // First day of the month at the same time of day: the 15th minus 14 days.
        monthStart = calendar.getTimeInMillis() - (calendar.get(Calendar.DAY_OF_MONTH) - 1) * 86400000L;
        calendar.add(Calendar.MONTH, 1);
        // After adding one month the day of month may be clamped (31 January becomes 28 February),
        // so subtracting day-1 days still lands on the 1st of the next month.
        nextMonthStart = calendar.getTimeInMillis() - (calendar.get(Calendar.DAY_OF_MONTH) - 1) * 86400000L;
        headLayout = findViewById(R.id.headLayout);
        dragLayout = (DragLayout) findViewById(R.id.dragLayout);
        divider1 = findViewById(R.id.dividerView1);
        divider2 = findViewById(R.id.dividerView2);
        dataLayout = findViewById(R.id.dataLayout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        preView = (TextView) findViewById(R.id.preView);
        nextView = (TextView) findViewById(R.id.nextView);
        dataListView = (ListView) findViewById(R.id.dataListView);
        weekViews[0] = (TextView) findViewById(R.id.weekView1);
        weekViews[1] = (TextView) findViewById(R.id.weekView2);
        weekViews[2] = (TextView) findViewById(R.id.weekView3);
        weekViews[3] = (TextView) findViewById(R.id.weekView4);
        weekViews[4] = (TextView) findViewById(R.id.weekView5);
        weekViews[5] = (TextView) findViewById(R.id.weekView6);
        weekViews[6] = (TextView) findViewById(R.id.weekView7);
        // All seven headers use the activity's onClick, which finds the column by identity.
        for (int i = 0; i < weekViews.length; i++) {
            weekViews[i].setOnClickListener(this);
        }
    }

    /**
     * One popup reused by every guide step; showGuide creates it on first use.
     */
    private PopupWindow guidePopup;

    /**
     * Fills and shows the shared guide popup beside anchor; bubbleCx places the arrow of the
     * bubble background and position chooses its side.
     */
    private void showGuide(View anchor, String title, String content, String nextText, OnClickListener nextListener, int xoff, int yoff, ArrowPosition position, int bubbleCx) {
        // Built once, 200 dp wide; focusable and outside-touchable so a tap elsewhere closes it,
        // with a transparent background and no animation.
        if (guidePopup == null) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.attendance_view_statistics_guide_layout, null);
            guidePopup = new PopupWindow(contentView, (int) (App.getInstance().getScreenDensity() * 200), LayoutParams.WRAP_CONTENT);
            guidePopup.setFocusable(true);
            guidePopup.setTouchable(true);
            guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            guidePopup.setOutsideTouchable(true);
            guidePopup.setAnimationStyle(0);
        }
        float radius = 10 * App.getInstance().getScreenDensity();
        // The background is replaced on every call because arrow side and arrow x differ between
        // steps.
        guidePopup.getContentView().setBackgroundDrawable(new BubbleDrawable(radius, radius, bubbleCx, radius, 0, 0, getResources().getColor(R.color.defaultGreen), position));
        TextView titleView = (TextView) guidePopup.getContentView().findViewById(R.id.titleView);
        TextView contentView = (TextView) guidePopup.getContentView().findViewById(R.id.contentView);
        TextView nextButton = (TextView) guidePopup.getContentView().findViewById(R.id.button);
        titleView.setText(title);
        contentView.setText(content);
        nextButton.setText(nextText);
        nextButton.setOnClickListener(nextListener);
        PopupUtils.showPopupAt(guidePopup, anchor, xoff, yoff);
    }

    /**
     * Applies the current dragState and dragOffset to one row so it moves in step with the header;
     * unlike the header, a row shows its side label at any negative or positive state.
     */
    private void updateRowSlide(ViewHolder holder) {
        View dragLayout = holder.findView(R.id.dragLayout);
        View dividerView1 = holder.findView(R.id.dividerView1);
        View dividerView2 = holder.findView(R.id.dividerView2);
        TextView preView = (TextView) holder.findView(R.id.preView);
        TextView nextView = (TextView) holder.findView(R.id.nextView);
        float transX = 0;
        // Negative state means dragging toward the previous week: the left label widens to
        // dragOffset and the row shifts right by the same amount.
        if (dragState < 0) {
            dividerView1.setVisibility(View.VISIBLE);
            dividerView2.setVisibility(View.INVISIBLE);
            preView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.GONE);
            preView.getLayoutParams().width = dragOffset;
            preView.requestLayout();
            transX = dragOffset;
        } else if (dragState <= 0) {
            dividerView1.setVisibility(View.INVISIBLE);
            dividerView2.setVisibility(View.INVISIBLE);
            preView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
        } else {
            dividerView1.setVisibility(View.INVISIBLE);
            dividerView2.setVisibility(View.VISIBLE);
            preView.setVisibility(View.GONE);
            nextView.setVisibility(View.VISIBLE);
            nextView.getLayoutParams().width = dragOffset;
            nextView.requestLayout();
            transX = -dragOffset;
        }
        dragLayout.setTranslationX(transX);
    }

    /** 加载用户当月的排班 */
    private void loadShifts(final List<String> userIds) {
        // Hides any earlier error view so a retry starts from a clean screen.
        emptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserIds", JsonUtils.toJson(userIds));
        // The month is sent as yyyyMM of monthStart, e.g. 202405 style, so only the starting month
        // is ever loaded.
        params.put("targetDate", DateUtil.formatTime(monthStart, "yyyyMM"));
        HttpUtil.request(mContext, "AttendancesShift/GetMonthShiftArrangementAll", params, new ListResponseHandler<UserScheduling>(UserScheduling.class, false, false) {

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors show a retry button that calls loadShifts again with the same
                // ids; other errors show the server-error state.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadShifts(userIds);
                        }
                    });
                } else
                    emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<UserScheduling> data) {
                // A later entry for the same UserId replaces an earlier one; users missing from
                // the reply keep no array and show empty cells.
                for (UserScheduling userScheduling : data)
                    shiftNamesByUser.put(userScheduling.UserId, userScheduling.ShiftNames);
                initScheduleList();
            }
        });
    }

    /** 保存用户的班次 */
    private void chargeShift(List<String> userIds, List<String> dates, final ShiftGroup.Item item, final ShiftGroup.Item child, final ResultCallback callback) {
        // Saves one choice for every user and date given; item is the top-level pick and child the
        // second-level pick from a follow-up dialog, which may be null.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TheDates", JsonUtils.toJson(dates));
        params.put("targetUserIds", JsonUtils.toJson(userIds));
        // Type 0 is a shift and sends its id; type 1 is leave and sends the chosen leave kind;
        // type 2 is rest and sends the rest id plus, for half-day rest, the shift chosen for the
        // other half.
        if (item.type == 0)
            params.put("ShiftId", item.id);
        else if (item.type == 1)
            params.put("LeaveType", child.id);
        else if (item.type == 2) {
            params.put("RestType", item.id);
            if (child != null)
                params.put("ShiftId", child.id);
        }
        HttpUtil.request(mContext, "AttendancesShift/BatchChargeShift", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String data) {
                // Builds the cell text: a rest with id "1" shows "休/" before the afternoon shift,
                // id "2" shows the morning shift before "/休", other rests show the rest name.
                if (item.type == 0)
                    callback.onResult(item.name);
                else if (item.type == 1)
                    callback.onResult(child.name);
                else if (item.type == 2) {
                    if (TextUtils.equals(item.id, "1"))
                        callback.onResult("休/" + child.name);
                    else if (TextUtils.equals(item.id, "2"))
                        callback.onResult(child.name + "/休");
                    else
                        callback.onResult(item.name);
                }
                // Redraws after the callback has updated the map; the server's reply text is shown
                // as a toast.
                adapter.notifyDataSetChanged();
                ToastUtil.show(data);
            }
        });
    }

    /** 弹出班次选择框 */
    private void showShiftPicker(final List<String> userIds, final List<String> dates, final ResultCallback callback) {
        // Lists this group's shifts first and then the allowed rest types, and shows them in a
        // dialog whose choice leads to chargeShift, sometimes through a second dialog.
        ShiftGroup shiftGroup = AttendanceModule.getInstance().getShiftGroup();
        if (shiftGroup != null) {
            final List<String> itemNames = new ArrayList<String>();
            final List<ShiftGroup.Item> shiftItems = new ArrayList<ShiftGroup.Item>();
            // True when at least one listed shift allows multiple shifts a day; this unlocks all
            // rest types.
            boolean multiShift = false;
            if (shiftGroup.ShiftList != null)
                for (int i = 0; i < shiftGroup.ShiftList.size(); i++) {// 筛选出当前分组的班次
                    if (TextUtils.equals(shiftGroup.ShiftList.get(i).GroupId, groupId) && shiftGroup.ShiftList.get(i).ShiftDetail != null) {
                        for (int j = 0; j < shiftGroup.ShiftList.get(i).ShiftDetail.size(); j++) {
                            ShiftGroup.Item item = new ShiftGroup.Item(shiftGroup.ShiftList.get(i).ShiftDetail.get(j));
                            shiftItems.add(item);
                            itemNames.add(item.name);
                            multiShift |= item.multiShift;
                        }
                    }
                }
            // Items below this index are shifts, the rest are rest types; the half-day rest dialog
            // reads only the shift part.
            final int allShiftCount = itemNames.size();
            if (shiftGroup.RestType != null)
                for (int i = 0; i < shiftGroup.RestType.size(); i++)
                    if (multiShift || shiftGroup.RestType.get(i).RestId == 3) {// 可用多班次时均可用
                        ShiftGroup.Item item = new ShiftGroup.Item(shiftGroup.RestType.get(i));
                        shiftItems.add(item);
                        itemNames.add(item.name);
                    }
            final List<ShiftGroup.Leave> leaves = shiftGroup.LeaveType;
            if (itemNames.size() > 0) {
                // Items are given no listener here; clicks are handled through the list view's own
                // listener below, so this dialog is dismissed by code and can be shown again by
                // "返回上一步".
                final AlertDialog dialog = DialogBuilderFactory.createBuilder(mContext).setTitle("请选择班次").setItems(itemNames.toArray(new String[0]), null).setNegativeButton("取消", null).show();
                dialog.getListView().setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        final ShiftGroup.Item item = shiftItems.get(which);
                        // Leave opens a second dialog listing every leave type of the current
                        // shift group; its neutral button re-shows the first dialog.
                        if (item.type == 1) {// 选择请假，选择请假种类
                            final List<String> leaveNames = new ArrayList<String>();
                            final List<ShiftGroup.Item> leaveItems = new ArrayList<ShiftGroup.Item>();
                            for (int i = 0; i < AttendanceModule.getInstance().getShiftGroup().LeaveType.size(); i++) {
                                ShiftGroup.Item leaveItem = new ShiftGroup.Item(AttendanceModule.getInstance().getShiftGroup().LeaveType.get(i));
                                leaveItems.add(leaveItem);
                                leaveNames.add(leaveItem.name);
                            }

                            DialogBuilderFactory.createBuilder(mContext).setTitle("请假,请选择请假类型").setItems(leaveNames.toArray(new String[0]), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    chargeShift(userIds, dates, item, leaveItems.get(which), callback);
                                }
                            }).setNeutralButton("返回上一步", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.show();
                                }
                            }).setNegativeButton("取消", null).show();
                        } else if (item.type == 2) {// 选择休，选择休的排序
                            // Rest ids "1" and "2" are half-day rests that need a shift for the
                            // other half of the day.
                            final boolean isMorningRest = TextUtils.equals(item.id, "1");
                            boolean isAfternoonRest = TextUtils.equals(item.id, "2");// afternoon
                            if (isMorningRest || isAfternoonRest) {
                                final List<String> totalNames = new ArrayList<String>();
                                final List<ShiftGroup.Item> totalItems = new ArrayList<ShiftGroup.Item>();
                                // Offers only multi-shift shifts, taken from the shift part of the
                                // list.
                                for (int i = 0; i < allShiftCount; i++)
                                    if (shiftItems.get(i).multiShift) {
                                        totalItems.add(shiftItems.get(i));
                                        totalNames.add(shiftItems.get(i).name);
                                    }
                                if (totalItems.size() > 0) {
                                    final AlertDialog totalDialog = DialogBuilderFactory.createBuilder(mContext).setTitle(isMorningRest ? "上午休,请选择下午班次" : "下午休,请选择上午班次").setItems(totalNames.toArray(new String[0]), null).setNeutralButton("返回上一步", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialog.show();
                                        }
                                    }).setNegativeButton("取消", null).show();
                                    totalDialog.getListView().setOnItemClickListener(new OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                            chargeShift(userIds, dates, item, totalItems.get(which), callback);
                                            totalDialog.dismiss();
                                        }
                                    });
                                    // The first dialog closes only when the second one was shown;
                                    // with no candidates a toast appears and the first dialog
                                    // stays open because of the return below.
                                    dialog.dismiss();
                                } else
                                    ToastUtil.show("没有可选择的" + (isMorningRest ? "下午班次" : "上午班次"));
                                return;
                            }
                            // Any other rest type is saved at once, with no shift.
                            chargeShift(userIds, dates, item, null, callback);
                        } else
                            chargeShift(userIds, dates, item, null, callback);
                        // Reached for leave, full-day rest and plain shifts; for leave the dialog
                        // closes here while the leave dialog stays up.
                        dialog.dismiss();
                    }
                });
            } else
                ToastUtil.show("没有可供设置的班次");
        } else
            ToastUtil.show("没有可供设置的班次");
    }

    /**
     * Handles day-header taps: highlights the header and, for a day inside the month that is not
     * yet over, applies one shift to all users on that date.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < weekViews.length; i++)
            if (v == weekViews[i]) {
                if (selectedView != null)
                    selectedView.setBackgroundColor(Color.TRANSPARENT);
                // The key holds the column, not the date, so the same column stays highlighted
                // after a week change.
                selectedKey = i + "-" + Integer.MIN_VALUE;
                v.setBackgroundColor(UPDATE_COLOR);
                selectedView = v;
                final long dayTime = weekStartTime + i * 86400000;
                // A header outside the month is still highlighted but opens nothing.
                if (dayTime < monthStart || dayTime >= nextMonthStart) {
                    continue;
                }
                // A day is still editable while its start plus 24 hours is after server time, so
                // today counts as editable.
                if (dayTime + 86400000 > TimeManager.getInstance().getServerTime()) {
                    List<String> dates = new ArrayList<String>();
                    dates.add(DateUtil.formatTime(dayTime, "yyyy-MM-dd"));
                    // Day of month for this column, e.g. dayBase -1 and column 2 give day 1,
                    // stored at index 0.
                    final int dayIndex = dayBase + i;
                    showShiftPicker(userIds, dates, new ResultCallback() {

                        @Override
                        public void onResult(String shiftName) {
                            for (String userId : userIds) {
                                String[] shiftNames = shiftNamesByUser.get(userId);
                                if (shiftNames == null) {
                                    shiftNames = new String[31];
                                    shiftNamesByUser.put(userId, shiftNames);
                                }
                                // Writes the same name for every user in the local copy so the
                                // grid matches the batch save.
                                shiftNames[dayIndex - 1] = shiftName;
                            }
                        }
                    });
                } else {
                    ToastUtil.show("请选择今天以后日期");
                }
            }
    }

    /**
     * Applies the drag to the header and then to every tracked row; restore is true while the
     * release animation runs.
     */
    private void updateDragLayout(boolean restore){
        float transX = 0;
        if (dragState < 0) {
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.GONE);
            // The left label keeps its width but stays invisible until the drag passes the
            // threshold (state -2), and while sliding back.
            preView.setVisibility(restore || dragState == -1 ? View.INVISIBLE : View.VISIBLE);
            nextView.setVisibility(View.GONE);
            preView.getLayoutParams().width = dragOffset;
            preView.requestLayout();
            transX = dragOffset;

        } else if (dragState <= 0) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            preView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);

        } else {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.VISIBLE);
            preView.setVisibility(View.GONE);
            // Same rule for the right label: visible only at state 2 and not while restoring.
            nextView.setVisibility(restore || dragState == 1 ? View.INVISIBLE : View.VISIBLE);
            nextView.getLayoutParams().width = dragOffset;
            nextView.requestLayout();
            transX = -dragOffset;
        }
        headLayout.setTranslationX(transX);
        // Rows keep the header's translation so the grid moves as one.
        for(ViewHolder holder : itemHolders)
            updateRowSlide(holder);
    }

    /**
     * Highlight color used for the selected header, cell or name.
     */
    private static final int UPDATE_COLOR = 1614199961;

    /**
     * Called once the month's shifts arrive: shows the grid, labels the headers, builds the row
     * adapter and installs the drag handler that switches weeks.
     */
    private void initScheduleList() {
        getHeadBar().setRightVisible(true);
        dataLayout.setVisibility(View.VISIBLE);
        refreshWeekViews();
        adapter = new BaseListAdapter<GroupScheduling.Item>(this, items, R.layout.attendance_item_fast_scheduling_layout) {

            // Binds one cell for a given day of month; days outside 1..daysInMonth show "-" and
            // take no clicks.
            private void setDayCell(final String userId, final TextView postView, String[] names, final int day, final int row) {
                if(day>0 && day<=daysInMonth){
                    // A user with no loaded array shows an empty cell; otherwise the name at index
                    // day-1, which may itself be null.
                    postView.setText(names == null ? "" : names[day - 1]);
                    // Row index is in the key so only the tapped user's cell stays highlighted
                    // after rebinding.
                    final String key = day + "-" + row;
                    postView.setBackgroundColor(TextUtils.equals(selectedKey, key) ? UPDATE_COLOR : Color.TRANSPARENT);
                    postView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (selectedView != null)
                                selectedView.setBackgroundColor(Color.TRANSPARENT);
                            selectedKey = key;
                            v.setBackgroundColor(UPDATE_COLOR);
                            selectedView = v;
                            // Cell days are counted from monthStart, e.g. day 5 is monthStart plus
                            // 4 days.
                            final long dayTime = monthStart + (day - 1) * 86400000L;
                            if (dayTime < monthStart || dayTime >= nextMonthStart) {
                                return;
                            }
                            // Same editable rule as the header: day start plus 24 hours after
                            // server time.
                            if (dayTime + 86400000 > TimeManager.getInstance().getServerTime()) {
                                List<String> userIds = new ArrayList<String>();
                                List<String> dates = new ArrayList<String>();
                                userIds.add(userId);
                                dates.add(DateUtil.formatTime(dayTime, "yyyy-MM-dd"));
                                showShiftPicker(userIds, dates, new ResultCallback() {

                                    @Override
                                    public void onResult(String shiftName) {
                                        String[] shiftNames = shiftNamesByUser.get(userId);
                                        if (shiftNames == null) {
                                            shiftNames = new String[31];
                                            shiftNamesByUser.put(userId, shiftNames);
                                        }
                                        // Updates the local copy before chargeShift redraws the
                                        // list.
                                        shiftNames[day - 1] = shiftName;
                                    }
                                });
                            } else {
                                ToastUtil.show("请选择今天以后日期");
                            }
                        }
                    });
                }else {
                    // Also clears the listener left by an earlier binding of this recycled view.
                    postView.setText("-");
                    postView.setBackgroundColor(Color.TRANSPARENT);
                    postView.setOnClickListener(null);
                }
            }

            // Fills a row with the user's name and seven cells for dayBase..dayBase+6, aligns it
            // with the current drag, and makes the name open a picker for the rest of the month.
            public void bindRow(ViewHolder holder, final GroupScheduling.Item item, final int row) {
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                TextView timeView1 = (TextView) holder.findView(R.id.infoView1);
                TextView timeView2 = (TextView) holder.findView(R.id.infoView2);
                TextView timeView3 = (TextView) holder.findView(R.id.infoView3);
                TextView timeView4 = (TextView) holder.findView(R.id.infoView4);
                TextView timeView5 = (TextView) holder.findView(R.id.infoView5);
                TextView timeView6 = (TextView) holder.findView(R.id.infoView6);
                TextView timeView7 = (TextView) holder.findView(R.id.infoView7);
                nameView.setText(item.UserName);

                String names[] = shiftNamesByUser.get(item.UserId);
                setDayCell(item.UserId, timeView1, names, dayBase, row);
                setDayCell(item.UserId, timeView2, names, dayBase + 1, row);
                setDayCell(item.UserId, timeView3, names, dayBase + 2, row);
                setDayCell(item.UserId, timeView4, names, dayBase + 3, row);
                setDayCell(item.UserId, timeView5, names, dayBase + 4, row);
                setDayCell(item.UserId, timeView6, names, dayBase + 5, row);
                setDayCell(item.UserId, timeView7, names, dayBase + 6, row);
                
                // Tracked so a later drag moves this row as well.
                itemHolders.add(holder);
                updateRowSlide(holder);
                
                // Name keys use MIN_VALUE as the day part so they differ from every cell key.
                final String key = Integer.MIN_VALUE + "-" + row;
                nameView.setBackgroundColor(TextUtils.equals(selectedKey, key) ? UPDATE_COLOR : Color.TRANSPARENT);
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedView != null)
                            selectedView.setBackgroundColor(Color.TRANSPARENT);
                        selectedKey = key;
                        view.setBackgroundColor(UPDATE_COLOR);
                        selectedView = view;
                        List<String> userIds = new ArrayList<String>();
                        List<String> dates = new ArrayList<String>();
                        userIds.add(item.UserId);
                        int size = 0;
                        // Walks each day of the month; dates still editable are sent, past ones
                        // are counted in size.
                        for (long time = monthStart; time < nextMonthStart; time = time + 86400000) {
                            if(time+86400000 > TimeManager.getInstance().getServerTime()){
                                dates.add(DateUtil.formatTime(time, "yyyy-MM-dd"));
                            }else
                                size++;
                        }
                        final int alradySelectedCount = size;
                        showShiftPicker(userIds, dates, new ResultCallback() {
                            @Override
                            public void onResult(String shiftName) {
                                String params[] = shiftNamesByUser.get(item.UserId);
                                if(params == null){
                                    params = new String[31];
                                    shiftNamesByUser.put(item.UserId, params);
                                }
                                // Past days come first in a month, so the count marks where
                                // editable days start; e.g. with 9 past days, indexes 9..30 (days
                                // 10..31) get the name, and slots beyond the month's length are
                                // never displayed.
                                for(int i = alradySelectedCount; i < 31; i++){
                                    params[i] = shiftName;
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void bindData(ViewHolder holder, GroupScheduling.Item data, int position) {
                bindRow(holder, data, position);
            }
            
        };
        dataListView.setAdapter(adapter);
        // Handles horizontal drags on the header: dragging right reveals the previous week and
        // dragging left the next, only where the month has more days that way.
        dragLayout.setOnDragListener(new DragListener() {

            private boolean toLeft;
            private boolean toRight;

            @Override
            public void onDragStart() {
                dragState = 0;
                dragOffset = 0;
                // An earlier week can hold month days only if this week starts after the month's
                // first day.
                toLeft = weekStartTime > monthStart;
                // A later week can hold month days only if this week ends before the next month
                // starts.
                toRight = weekStartTime + 86400000 * 7 < nextMonthStart;
            }

            @Override
            public void onDragMove(float off) {
                // Threshold is 7/64 of the list width, e.g. 70 px for a 640 px list.
                int width7 = (dataListView.getWidth() * 7) / 64;
                if (off > 0) {
                    if (toLeft) {
                        // The state comes from the offset of the previous move before the offset
                        // is updated to half the new distance; dragging 160 px right with a 640 px
                        // list gives offset 80, and the next move sets state -2.
                        dragState = dragOffset > width7 ? -2 : -1;
                        dragOffset = Math.round(off / 2);
                    }
                } else {
                    if (toRight) {
                        dragState = dragOffset > width7 ? 2 : 1;
                        dragOffset = Math.round(-off / 2);
                    }
                }
                // When neither direction is open, nothing moves.
                if (toLeft || toRight)
                    updateDragLayout(false);
            }

            @Override
            public void onDragEnd() {
                // Any visible offset is animated back; the week only changes if the state reached
                // ±2.
                if (dragOffset > 0)
                    resetDrag();
            }
        });
    }

    /**
     * Moves one week back and rebinds all rows for the new dayBase.
     */
    private void previousWeek() {
        weekStartTime -= 86400000 * 7;
        refreshWeekViews();
        adapter.notifyDataSetChanged();
    }

    private void nextWeek() {
        weekStartTime += 86400000 * 7;
        refreshWeekViews();
        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes dayBase for the shown week and relabels the headers, blanking days outside the
     * month and restoring the header highlight.
     */
    private void refreshWeekViews() {
        Calendar last = Calendar.getInstance();
        // A week starting in the previous month uses its following Monday, which is inside the
        // month: if the 1st is Wednesday, next Monday is the 6th, so dayBase is -1 and column 2 is
        // day 1.
        if (weekStartTime < monthStart) {
            last.setTimeInMillis(weekStartTime + 86400000 * 7);
            // Otherwise the week's Monday is inside the month and its own day of month is the
            // base.
            dayBase = last.get(Calendar.DAY_OF_MONTH) - 7;
        } else {
            last.setTimeInMillis(weekStartTime);
            dayBase = last.get(Calendar.DAY_OF_MONTH);
        }
        for (int i = 0; i < weekViews.length; i++) {
            long dayTime = weekStartTime + i * 86400000;
            // Header text is the date in MM/dd form above the weekday name, e.g. "05/13" then
            // "星期一".
            weekViews[i].setText(dayTime < monthStart || dayTime >= nextMonthStart ? null : DateUtil.formatTime(dayTime, "MM/dd") + "\n" + WEEK_NAMES[i]);
            String key = i + "-" + Integer.MIN_VALUE;
            weekViews[i].setBackgroundColor(TextUtils.equals(selectedKey, key) ? UPDATE_COLOR : Color.TRANSPARENT);
        }
    }

    /**
     * Animates dragOffset to 0 over 200 ms and switches weeks when it arrives if the drag had
     * passed the threshold.
     */
    private void resetDrag() {
        ValueAnimator anim = ValueAnimator.ofInt(dragOffset, 0);
        anim.setDuration(200);
        anim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                dragOffset = (Integer) anim.getAnimatedValue();
                // The week changes only on the final frame, after the header and rows have slid
                // back, then the state returns to 0.
                if (dragOffset == 0) {
                    if (dragState == -2) {
                        previousWeek();
                    } else if (dragState == 2) {
                        nextWeek();
                    }
                    dragState = 0;
                }
                // restore=true keeps the side labels invisible while sliding back.
                updateDragLayout(true);
            }
        });
        anim.start();
    }

}

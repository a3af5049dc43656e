/*
 * Shows one day's attendance clock-in rows for a user and lets them clock in against configured
 * Wi-Fi or GPS points. loadShiftByDay fetches the day's SignInInfo and caches it by day string,
 * and showSignInInfo copies its details into the shared items list that SignInAdapter renders as
 * future, current or history rows based on each row's status codes. When hosted by
 * AttendanceMainActivity, the fragment receives location updates and a point list. Each current
 * row then matches the connected Wi-Fi BSSID first and GPS distance second, to choose between a
 * normal and a field clock-in. Clock-ins, field clock-ins and reason submissions all finish by
 * restarting the refresh, which reloads dayString.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.LocationManager;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.SignInPoint;
import com.tormerex.cloud.bean.attendance.SignInInfo;
import com.tormerex.cloud.bean.attendance.SignInItem;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.fragment.BasePresenterFragment;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.module.attendance.activity.AttendanceOutRangeSignInActivity;
import com.tormerex.cloud.module.attendance.view.AttendanceCalendarPickLayout;
import com.tormerex.cloud.module.attendance.view.TagLayout;
import com.tormerex.cloud.module.attendance.view.TimeView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.ListViewRefreshController;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttendanceSignInFragment extends BasePresenterFragment<RefreshView, RefreshConfig, RefreshProxy<RefreshView, RefreshConfig>> implements LocationManager.LocationCallback, AttendanceCalendarPickLayout.PickerListener {

    /**
     * The info currently on screen; submitSignIn and jumpToOutRangeSignIn read its ShiftId and
     * IsWorkOverTime, and the adapter derives hasShift from it.
     */
    private SignInInfo signInInfo;
    /**
     * Keyed by the "yyyy-MM-dd" day string that was requested. Responses where the server switched
     * the date are not stored, and onDayPicked never reads today's entry.
     */
    private Map<String, SignInInfo> signInInfoCache = new HashMap<>();
    /**
     * Backing list handed to SignInAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<SignInItem> items = new ArrayList<>();
    private ListView listView;
    private TextView headerView;
    private SignInAdapter adapter;
    private EmptyView emptyView;
    private AttendanceCalendarPickLayout calendarPickLayout;
    private String dayTitle;
    /**
     * Millisecond value of dayString parsed as "yyyy-MM-dd". Rows compare their scheduled and
     * clock dates against it to add previous-day or next-day prefixes.
     */
    private long dayMillis;
    private ArrayList<SignInPoint> wifiPoints = new ArrayList<>();
    private ArrayList<SignInPoint> gpsPoints = new ArrayList<>();
    private String address;
    private LatLng currentLatLng;
    /**
     * Written only by findMatchedGpsPoint and findMatchedWifiPoint; each call first resets its
     * field to null, so a stale match never survives a failed search.
     */
    private SignInPoint matchedGpsPoint, matchedWifiPoint;
    private WifiManager wifiManager;
    private String targetUserId;
    /**
     * True only when the host activity is AttendanceMainActivity. It gates location listening,
     * loading points from arguments, the clickable current-row state, and hides the reason button.
     */
    private boolean fromMainActivity;
    private String dayString;
    /**
     * Sent with each load. It starts true and is set to false once the server has switched dates
     * or the user picks a day, so later loads keep the chosen date.
     */
    private Boolean autoChangedDate = true;// 请求后台是否自动切换日期

    /**
     * index is the 1-based row number that submitReason sends. Cancelling or an outside tap just
     * dismisses the dialog without sending anything.
     */
    private void showReasonDialog(final int index) {
        View v = baseActivity.getLayoutInflater().inflate(R.layout.attendance_dialog_signin_reason_layout, null);
        final androidx.appcompat.app.AlertDialog dialog = DialogBuilderFactory.createThemedBuilder(baseActivity, R.style.AlertDialogTransparentTheme).setView(v).setCancelable(true).create();
        final EditText editView = (EditText) v.findViewById(R.id.editView);
        TextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The watcher only shows a toast once the text reaches 50 characters; it does not
                // cut the text down.
                if (text.length() >= 50) {
                    ToastUtil.show("已达到最大数字啦");
                }
            }
        };
        editView.addTextChangedListener(watcher);
        TextView cancelView = (TextView) v.findViewById(R.id.cancelView);
        final TextView okView = (TextView) v.findViewById(R.id.okView);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = editView.getText().toString().trim();
                // A blank or whitespace-only reason keeps the dialog open with a prompt, so the
                // server never receives an empty Reason.
                if (reason.length() > 0) {
                    submitReason(index, reason);
                    dialog.dismiss();
                } else {
                    ToastUtil.show("请输入说明原因");
                }
            }
        });
        dialog.show();
    }

    /**
     * Marks the abnormal clock entry at the given 1-based Index for the selected day and target
     * user. On success the list is reloaded and the server's result string is shown as a toast.
     */
    private void submitReason(int index, String reason) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetDate", dayString);
        params.put("targetUserId", targetUserId);
        params.put("Reason", reason);
        params.putInt("Index", index);
        HttpUtil.request("AttendancesShift/SetAttenNormal", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // Reloading makes the row show its updated status, and the reason button
                // disappears once item.isError() no longer holds.
                refreshLayout.startRefresh(true);
                ToastUtil.show(result);
            }
        });
    }

    /**
     * Passes the clock time, coordinates as "lat,lng" (only when a fix exists), address, 1-based
     * row index, day and shift to the field clock-in screen. Request code 100 is what
     * onActivityResult checks before reloading.
     */
    private void jumpToOutRangeSignIn(long time, int signInIndex) {
        Intent intent = new Intent(baseActivity, AttendanceOutRangeSignInActivity.class);
        intent.putExtra("time", time);
        if (currentLatLng != null)
            intent.putExtra("gps", currentLatLng.latitude + "," + currentLatLng.longitude);
        intent.putExtra("address", address);
        intent.putExtra("index", signInIndex);
        intent.putExtra("day", dayString);
        intent.putExtra("shift", signInInfo.ShiftId);
        intent.putExtra("IsWorkOverTime", signInInfo.IsWorkOverTime);
        jumpToActivityForResult(intent, 100);
    }

    /**
     * @param point       可能为空,为空表示外勤打卡
     */
    private void signIn(final SignInPoint point, final int signInIndex, boolean earlySignIn) {
        // Decides the clock-in path. With no Wi-Fi or GPS points configured it only warns. With a
        // matched point it submits directly, asking for confirmation first when leaving early.
        // Without a match but with a location fix it opens the field clock-in screen. With
        // neither, it asks the user to check network and location permission.
        String msg = null;
        if (wifiPoints.size() == 0 && gpsPoints.size() == 0)
            msg = "管理员尚未设置打卡点 请联系管理员进行设置";
        else {
            // The server time is captured once when the button is pressed, so a confirm dialog
            // left open does not change the submitted ClockTime.
            final long time = TimeManager.getInstance().getServerTime();// 打卡时间为签到时的时间
            if (point != null) {
                if (earlySignIn)
                    DialogBuilderFactory.createBuilder(baseActivity).setTitle("打卡提示").setMessage("是否确定早退打卡").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitSignIn(point, false, dayString, signInIndex, time, signInInfo.ShiftId, currentLatLng == null ? null : currentLatLng.latitude + "," + currentLatLng.longitude, null, null);
                        }
                    }).setNegativeButton("取消", null).show();
                else
                    submitSignIn(point, false, dayString, signInIndex, time, signInInfo.ShiftId, currentLatLng == null ? null : currentLatLng.latitude + "," + currentLatLng.longitude, null, null);
            } else if (currentLatLng != null)
                jumpToOutRangeSignIn(time, signInIndex); // 进入到外勤打卡页面
            else
                msg = "请检查网络连接和定位权限";
        }
        // msg stays null on the submit and field paths, so a toast appears only for the two
        // failure cases.
        if (!TextUtils.isEmpty(msg))
            ToastUtil.show(msg);
    }

    /**
     * Callers here always pass outRange false and null images and remark, so IsFieldLog is sent as
     * 0. point must be non-null because its type, wifiname and address are read unconditionally.
     */
    private void submitSignIn(SignInPoint point, boolean outRange, String day, final int signInIndex, final long time, String shiftId, String gps, List<String> imgs, String remark) {
        String tip = null;
        // Wi-Fi points (type 2) have no address, so the shown and sent location becomes tenant
        // name plus "-" plus Wi-Fi name. GPS points use their configured address.
        if (point.type == 2) {
            tip = App.getInstance().getLoginInfo().TenantName + "-" + point.wifiname;// tip也带上公司名称
        } else
            tip = point.address;
        final String tipFinal = tip;
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("IsFieldLog", outRange ? 1 : 0);
        params.putInt("ClockIndex", signInIndex);
        params.put("ClockTime", DateUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"));
        params.put("Day", day);
        params.put("ShiftId", shiftId);
        params.put("StoreId", App.getInstance().getLoginInfo().TenantId);
        params.put("Location", tip);
        params.put("GPS", gps);
        params.put("Remark", remark);
        params.put("WifiName", point.wifiname);
        // Device identifier sent along with every clock-in request.
        params.put("Code", DeviceIdHelper.getDeviceId2(baseActivity));
        params.putInt("IsWorkOverTime", signInInfo.IsWorkOverTime);
        String cmd = "AttendancesShift/SetSignInByUser";
        HttpUtil.request(cmd, params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // The reload and the success dialog both run in onSuccess; the dialog shows
                // tipFinal and the pressed time formatted as HH:mm.
                refreshLayout.startRefresh(true);
                showSignInSuccessDialog(true, time, tipFinal);
            }
        });
    }

    /**
     * Stores info as the current record even when it is shown as empty, so the adapter's hasShift
     * and later clock-ins still read it.
     */
    private void showSignInInfo(SignInInfo info) {
        signInInfo = info;
        // The list is shown only when Details is non-empty and either overtime is allowed or
        // ShiftName differs from the fixed constant compared here. Otherwise the empty view is
        // shown.
        if ((info.canWorkOverTime() || !TextUtils.equals(info.ShiftName, "00000000-0000-0000-0000-000000000000")) && info.Details != null && info.Details.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            items.clear();
            items.addAll(info.Details);
            adapter.notifyDataSetChanged();
            headerView.setText(info.ShiftName);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // StatusCode 1, 2 and 3 pick the no-schedule, on-leave and rest-day messages. Any
            // other code makes the empty view visible without calling showEmpty.
            if (info.StatusCode == 1)
                emptyView.showEmpty("今天未给您排班");
            else if (info.StatusCode == 2)
                emptyView.showEmpty("今天请假，好好处理您的事情吧，加油！");
            else if (info.StatusCode == 3)
                emptyView.showEmpty("今天好好休息");
        }
    }

    /**
     * Clears and hides the list before requesting, so rows from the previous day are not shown
     * while the new day loads.
     */
    private void loadShiftByDay(final String day) {
        emptyView.setVisibility(View.GONE);
        items.clear();
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("day", day);
        params.put("targetUserId", targetUserId);
        // autoChangedDate lets the server answer with the previous day's shift; the IsChangedDate
        // branch below handles that reply.
        params.putBoolean("autoChangedDate", autoChangedDate);
        HttpUtil.request(baseActivity, "AttendancesShift/ShiftPunchClock", params, new ObjectResponseHandler<SignInInfo>(SignInInfo.class, false, false) {
            @Override
            protected void handFinish() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onSuccess(SignInInfo info) {
                // The object is cached before the overtime rows are appended below. Because it is
                // the same instance, the cached copy also contains those local rows.
                if (!info.IsChangedDate)
                    signInInfoCache.put(day, info);
                // 判断是否是今天并且有加班时间的需要在Details追加
                if (info.canWorkOverTime() && TextUtils.equals(day, DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"))) {
                    if (info.Details == null) {
                        info.Details = new ArrayList<>();
                    }
                    // Worked example. With 0 details, one row is added with Status "0" (current),
                    // and the size-1 check then adds a second row with empty Status (future),
                    // forming an on/off pair at positions 0 and 1. With 3 details one row is added
                    // to make 4; with 4 or more nothing is added.
                    if (info.Details.size() < 4) {
                        // 不足4项时追加一个待打卡的加班项
                        SignInItem lastItem = new SignInItem();
                        lastItem.IsWorkOverTime = 1;
                        lastItem.IsLocal = true;
                        lastItem.Status = "0";
                        info.Details.add(lastItem);
                    }
                    if (info.Details.size() == 1) {
                        // 只有一项时再追加一个加班下班项
                        SignInItem downItem = new SignInItem();
                        downItem.IsWorkOverTime = 1;
                        downItem.IsLocal = true;
                        downItem.Status = "";
                        info.Details.add(downItem);
                    }
                }
                // The date is moved back by one day using the device calendar, and the picker,
                // title, dayString and dayMillis are all updated. This branch skips the
                // stale-response check below, so the result is always shown.
                if (info.IsChangedDate) { // 后台已自动切换到昨日班次
                    autoChangedDate = false;
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat formatterCurre = new SimpleDateFormat("yyyy-MM-dd");
                    cal.setTime(new Date());
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    String setTime = formatterCurre.format(cal.getTime());
                    calendarPickLayout.setSelectDayString(setTime);
                    dayTitle = DateUtil.convertDateFormat(setTime, "yyyy-MM-dd", AttendanceModule.dayFormat);
                    baseActivity.getHeadBar().setTitleText(dayTitle);
                    dayString = DateUtil.formatTime(cal.getTimeInMillis(), "yyyy-MM-dd");
                    dayMillis = DateUtil.parseToMillis(dayString, "yyyy-MM-dd");
                    ToastUtil.show("已自动切换到昨天的班次！");
                } else if (!TextUtils.equals(day, dayString))
                    return;// 和请求的日期不匹配 视为过期数据 不显示
                showSignInInfo(info);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error shows a network error view with a retry action that calls
                // refreshData. Any other error shows the server-error state. The empty view is
                // made visible in both cases.
                if (error.isRetryable())
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshData();
                        }
                    });
                else
                    emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * @param planeSign true 显示绿色样式，false 显示黄色样式
     */
    private void showSignInSuccessDialog(boolean planeSign, long time, String address) {
        View v = baseActivity.getLayoutInflater().inflate(R.layout.attendance_dialog_signin_success_layout, null);
        final androidx.appcompat.app.AlertDialog dialog = DialogBuilderFactory.createThemedBuilder(baseActivity, R.style.AlertDialogTransparentTheme).setView(v).setCancelable(true).create();
        ImageView knowView = (ImageView) v.findViewById(R.id.knowView);
        TextView addressView = (TextView) v.findViewById(R.id.addressView);
        TextView timeView = (TextView) v.findViewById(R.id.timeView);
        ImageView successView = (ImageView) v.findViewById(R.id.successView);
        addressView.setText(address);
        timeView.setText(DateUtil.formatTime(time, "HH:mm"));
        if (planeSign) {
            successView.setImageResource(R.drawable.attendance_ic_signin_success_green);
            knowView.setImageResource(R.drawable.attendance_ic_know_green);
        } else {
            successView.setImageResource(R.drawable.attendance_ic_signin_success_yellow);
            knowView.setImageResource(R.drawable.attendance_ic_know_yellow);
        }
        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Renders a SignInItem into one of three layouts. Future is used when the status is empty or
     * contains "9". Current is used when it contains "0" and the host is the main activity.
     * History is used in all other cases. hasShift and matchedPoint are shared by all rows.
     */
    private class SignInAdapter extends BaseListAdapter {

        public SignInAdapter(Context context, List<SignInItem> list) {
            super(context, list, R.layout.attendance_item_signin_layout);
        }

        /**
         * Refreshed from signInInfo.hasShift() at each notifyDataSetChanged. It switches rows
         * between on/off-duty labels with scheduled times and plain 1-based numbering.
         */
        boolean hasShift = false;
        SignInPoint matchedPoint;

        public void renderItem(ViewHolder holder, final SignInItem item, final int position) {
            View topLine = holder.findView(R.id.topLine);
            View bottomLine = holder.findView(R.id.bottomLine);
            final TextView workView = (TextView) holder.findView(R.id.workView);
            TextView timeView = (TextView) holder.findView(R.id.timeView);

            View nowLayout = holder.findView(R.id.nowLayout);
            View historyLayout = holder.findView(R.id.historyLayout);
            View futureLayout = holder.findView(R.id.futureLayout);

            // 打卡中的布局内容
            final View signInView = holder.findView(R.id.signinView);
            final TextView signInTitleView = (TextView) holder.findView(R.id.signinTitleView);
            final TimeView signInTimeView = (TimeView) holder.findView(R.id.signinTimeView);
            final TextView locationView = (TextView) holder.findView(R.id.locationView);
            final TextView remarkView = (TextView) holder.findView(R.id.remarkView);
            final TextView locationInfoView = (TextView) holder.findView(R.id.locationInfoView);
            final TextView refreshLocationView = (TextView) holder.findView(R.id.refreshLocationView);

            // 历史打卡的布局内容
            final TextView reasonView = (TextView) holder.findView(R.id.reasonView);
            TextView changeView = (TextView) holder.findView(R.id.changeView);
            ImageGridView imageView = (ImageGridView) holder.findView(R.id.imageView);
            TagLayout tagLayout = (TagLayout) holder.findView(R.id.tagLayout);

            // Hides the connector line above the first row and below the last, so the timeline
            // starts and ends at a node.
            topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            bottomLine.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            // Rows alternate on-duty and off-duty, starting with on-duty at even adapter positions
            // (the header view is not counted).
            final boolean onDuty = position % 2 == 0;
            // TimeValue is the threshold for lateness or early leaving, computed once and cached
            // on the item. Example: an on-duty 09:00 with AlowLater 5 gives 09:06, so 09:05:59 is
            // still on time. An off-duty 18:00 with AlowLeave 10 gives 17:50.
            if (item.TimeValue == 0 && !TextUtils.isEmpty(item.Time)) {
                item.TimeValue = DateUtil.parseToMillis(item.Time, "yyyy-MM-dd HH:mm:ss") + (onDuty ? item.AlowLater + 1 : -item.AlowLeave) * 60 * 1000;
            }
            // StatusList is split once from the comma-separated Status; an empty Status gives an
            // empty list, which renders as future.
            if (item.StatusList == null)
                item.StatusList = TextUtils.isEmpty(item.Status) ? new ArrayList<String>() : Arrays.asList(item.Status.split(","));
            workView.setText(hasShift ? (onDuty ? "上" : "下") : String.valueOf(position + 1));
            // The reason button is offered only for scheduled rows flagged by isError() and only
            // outside the main activity, that is, when viewing a record rather than clocking in.
            if (hasShift && item.isError() && !fromMainActivity) {
                changeView.setVisibility(View.VISIBLE);
                changeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReasonDialog(position + 1);
                    }
                });
            } else {
                changeView.setVisibility(View.GONE);
            }
            String time = null;
            // A scheduled time on a different calendar day than the selected one gets a prefix.
            // Example: a night shift whose off-duty time falls after midnight shows the next-day
            // prefix before HH:mm.
            if (hasShift && !TextUtils.isEmpty(item.Time)) {
                time = DateUtil.convertDateFormat(item.Time, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                long targetDay = DateUtil.parseToMillis(DateUtil.convertDateFormat(item.Time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), "yyyy-MM-dd");
                if (targetDay < dayMillis) {
                    time = "昨日" + time;
                } else if (targetDay > dayMillis)
                    time = "次日" + time;
            }
            // Future rows clear the countdown with setTargetTime(0, null), so a recycled row that
            // was current stops updating its title.
            if (item.StatusList.size() == 0 || item.StatusList.contains("9")) {
                holder.getRootView().setBackgroundColor(Color.WHITE);
                nowLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                futureLayout.setVisibility(View.VISIBLE);
                if (hasShift) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText((onDuty ? "上班时间 " : "下班时间 ") + time);
                } else
                    timeView.setVisibility(View.GONE);
                workView.setEnabled(false);
                signInTimeView.setTargetTime(0, null);
            } else if (item.StatusList.contains("0") && fromMainActivity) {
                // 当前可打卡
                holder.getRootView().setBackgroundColor(0xfff6fbfa);
                nowLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                futureLayout.setVisibility(View.GONE);
                // Wi-Fi is tried first and GPS only if no Wi-Fi matches, so a matching Wi-Fi wins
                // even when the device is also inside a GPS area.
                findMatchedWifiPoint();
                matchedPoint = matchedWifiPoint;
                if (matchedPoint == null) {
                    findMatchedGpsPoint();
                    matchedPoint = matchedGpsPoint;
                }
                String title = null;
                if (hasShift) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText((onDuty ? "上班时间 " : "下班时间 ") + time);
                    long nowTime = TimeManager.getInstance().getServerTime();
                    // The button is highlighted only for a clean clock-in with a matched point.
                    // On-duty rows qualify before the threshold, off-duty rows at or after it.
                    // Late, early-leave and field clock-ins stay unhighlighted but remain
                    // clickable.
                    if ((onDuty ? nowTime < item.TimeValue : nowTime >= item.TimeValue) && matchedPoint != null) {// 还没到上班时间或晚于了下班时间 并且 能有匹配地点
                        signInView.setSelected(true);
                    } else {
                        signInView.setSelected(false);
                    }
                    // Titles by case. With a matched point, on-duty rows read on-time before
                    // TimeValue and late after it; off-duty rows read early-leave before it and
                    // off-duty after it. Without a match, the title is field clock-in.
                    title = matchedPoint != null ? (onDuty ? (nowTime < item.TimeValue ? "上班打卡" : "迟到打卡") : (nowTime < item.TimeValue ? "早退打卡" : "下班打卡")) : "外勤打卡";
                } else {
                    timeView.setVisibility(View.GONE);
                    // Unscheduled rows have no time rule, so only whether a point matched decides
                    // the highlight and the title.
                    boolean selected = matchedPoint != null;// 必须打卡的同时匹配到地点 & 未匹配到地点也可外勤打卡 此处无需加入时间条件
                    signInView.setSelected(selected);
                    title = matchedPoint != null ? "打卡" : "外勤打卡";
                }
                signInTitleView.setText(title);
                // When the threshold passes, the location is matched again. On-duty rows become
                // late or field, and off-duty rows become a highlighted off-duty clock-in if a
                // point still matches.
                signInTimeView.setTargetTime(item.TimeValue, new TimeView.TimeReachedListener() {// 到了判断的时间点后再重新取个标
                    @Override
                    public void onTimeReached(long targetTime, long originTime) {
                        findMatchedWifiPoint();
                        SignInPoint point = matchedWifiPoint;
                        if (point == null) {
                            findMatchedGpsPoint();
                            point = matchedGpsPoint;
                        }
                        String title = (point == null ? "外勤打卡" : (onDuty ? "迟到打卡" : "下班打卡"));
                        signInTitleView.setText(title);
                        signInView.setSelected(!onDuty && point != null);
                        // The tag is reset here because the click handler reads the point from the
                        // tag, not from matchedPoint, so a click always uses the most recent
                        // match.
                        signInView.setTag(point);
                    }
                });


                // 如果是早退，当时间小于下班时间的时候，弹出提示框是否确定早退打卡
                signInView.setTag(matchedPoint);
                signInView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SignInPoint point = (SignInPoint) v.getTag();
                        final long timeValue = TimeManager.getInstance().getServerTime();
                        // Early leaving applies only to scheduled off-duty rows clicked before the
                        // threshold; signIn then asks for confirmation. The index sent is the
                        // 1-based row number.
                        signIn(point, position + 1, hasShift && !onDuty && timeValue < item.TimeValue);
                    }
                });
                // With nothing configured, the info line reads as unconfigured and the
                // refresh-location link is hidden, matching the check signIn makes.
                if (wifiPoints.size() == 0 && gpsPoints.size() == 0) {
                    locationInfoView.setText("管理员尚未设置打卡点，请联系管理员进行设置");
                    locationInfoView.setSelected(false);
                    refreshLocationView.setVisibility(View.GONE);
                } else {
                    // type 1 points are shown with their address and other matched points with
                    // their Wi-Fi name. The refresh-location link is shown only when nothing
                    // matched.
                    locationInfoView.setText(matchedPoint == null ? "未匹配到正确的打卡设置" : (matchedPoint.type == 1 ? "已匹配考勤地点：" + matchedPoint.address : "已匹配考勤Wi-Fi：" + matchedPoint.wifiname));
                    locationInfoView.setSelected(matchedPoint != null);
                    refreshLocationView.setVisibility(matchedPoint == null ? View.VISIBLE : View.GONE);
                    refreshLocationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder sb = new StringBuilder();
                            if (wifiPoints.size() <= 0 && gpsPoints.size() <= 0)
                                sb.append("管理员未设置打卡点");
                            else {
                                sb.append("连接以下任意Wi-Fi或进入任意区域即可正常考勤打卡:");
                                // Builds a help message that lists every configured Wi-Fi name and
                                // GPS address. MAC addresses are added only when the connected
                                // SSID equals a configured name.
                                boolean wifiConnected = wifiManager.isWifiEnabled() && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
                                WifiInfo connectedWifi = wifiConnected ? wifiManager.getConnectionInfo() : null;
                                boolean useMac = false;
                                if (connectedWifi != null && connectedWifi.getBSSID() != null) {
                                    String connectedWifiName = connectedWifi.getSSID();
                                    for (int i = 0; i < wifiPoints.size(); i++) {
                                        // getSSID may return the name wrapped in double quotes, so
                                        // both the plain and the quoted form are compared.
                                        if (TextUtils.equals(wifiPoints.get(i).wifiname, connectedWifiName) || TextUtils.equals("\"" + wifiPoints.get(i).wifiname + "\"", connectedWifiName)) {
                                            useMac = true;
                                            break;
                                        }
                                    }
                                }
                                for (int i = 0; i < wifiPoints.size(); i++) {
                                    sb.append("\n").append(wifiPoints.get(i).wifiname);
                                    if (useMac)
                                        sb.append(" (").append(wifiPoints.get(i).wifimac).append(")");
                                }
                                // Each address starts on a new line, and an extra newline between
                                // addresses leaves a blank line between them.
                                for (int i = 0; i < gpsPoints.size(); i++) {
                                    sb.append("\n").append(gpsPoints.get(i).address);
                                    if (i < gpsPoints.size() - 1)
                                        sb.append("\n");
                                }
                                if (useMac) {
                                    // Shows the connected SSID and BSSID next to the configured
                                    // MACs so the user can see why the Wi-Fi name matched but the
                                    // BSSID did not.
                                    sb.append("\n当前连接Wi-Fi:\n").append(connectedWifi.getSSID()).append(" (").append(connectedWifi.getBSSID()).append(")");
                                }
                            }
                            DialogBuilderFactory.createBuilder(baseActivity)
                                    .setTitle("提示")
                                    .setMessage(sb.toString())
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    });
                }
                workView.setEnabled(true);
            } else {
                // History rows also clear the countdown so a recycled row does not keep a listener
                // from a current row.
                signInTimeView.setTargetTime(0, null);
                holder.getRootView().setBackgroundColor(Color.WHITE);
                nowLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                futureLayout.setVisibility(View.GONE);
                // A history row without ClockTime was never clocked. It shows only the scheduled
                // time, and only when a shift exists.
                if (TextUtils.isEmpty(item.ClockTime)) {// 未打卡
                    timeView.setVisibility(hasShift ? View.VISIBLE : View.GONE);
                    timeView.setText(onDuty ? "上班时间 " + time : "下班时间 " + time);
                } else {
                    // 判断打卡时间 距离判断时间是否超过一天
                    long cmsClockTimeDate = DateUtil.parseToMillis(DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), "yyyy-MM-dd");
                    String clockTime = DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                    // The clock date is compared with the selected day plus or minus exactly 24
                    // hours. Example: clocking 01:00 on the next calendar day shows the next-day
                    // prefix with 01:00; a gap of two or more days shows the full date.
                    if (cmsClockTimeDate == (dayMillis - (24 * 60 * 60 * 1000))) {
                        clockTime = "昨日" + clockTime;
                    } else if (cmsClockTimeDate == (dayMillis + (24 * 60 * 60 * 1000))) {
                        clockTime = "次日" + clockTime;
                    } else if (cmsClockTimeDate != dayMillis) {
                        clockTime = DateUtil.convertDateFormat(item.ClockTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                    }
                    timeView.setVisibility(View.VISIBLE);
                    if (!hasShift)
                        timeView.setText("打卡时间 " + clockTime);
                    else
                        timeView.setText("打卡时间 " + clockTime + "（" + (onDuty ? "上班时间 " : "下班时间 ") + time + "）");
                }
                locationView.setText(item.Location);
                locationView.setVisibility(TextUtils.isEmpty(item.Location) ? View.GONE : View.VISIBLE);
                remarkView.setText("备注：" + item.Remark);
                remarkView.setVisibility(TextUtils.isEmpty(item.Remark) ? View.GONE : View.VISIBLE);
                reasonView.setText("原因：" + item.Reason);
                reasonView.setVisibility(TextUtils.isEmpty(item.Reason) ? View.GONE : View.VISIBLE);
                workView.setEnabled(false);
                // The image grid is shown only when Pics is non-empty and getImages yields at
                // least one image.
                if (item.Pics != null && item.Pics.size() > 0 && item.getImages().size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImages(item.getImages());
                } else
                    imageView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.Tag)) {
                    tagLayout.setVisibility(View.GONE);
                } else {
                    tagLayout.setVisibility(View.VISIBLE);
                    // Tags left over from a recycled row are cleared before new ones are added, so
                    // they do not pile up.
                    tagLayout.recycleViews();
                    tagLayout.setTagCorner(7);
                    tagLayout.setTagPadding(8, 0, 8, 0);
                    String[] tags = item.Tag.split(",");
                    for (int i = 0; i < tags.length; i++) {
                        if (!TextUtils.isEmpty(tags[i]))
                            tagLayout.addTag(TextUtils.equals("1", item.Status) ? 0xff36bc99 : 0xffffb359, tags[i], 1, 11);
                    }
                }
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            renderItem(holder, (SignInItem) item, position);
        }

        @Override
        public void notifyDataSetChanged() {
            // hasShift must be refreshed before rows are rebound; otherwise rows would render with
            // the previous day's shift flag.
            if (signInInfo != null)
                hasShift = signInInfo.hasShift();
            super.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (getArguments() != null)
            targetUserId = getArguments().getString("userId");
        // Without a "userId" argument the logged-in user is shown, so the same fragment serves
        // both one's own and another user's records.
        if (TextUtils.isEmpty(targetUserId))
            targetUserId = App.getInstance().getLoginInfo().Id;
        initDay();
        fromMainActivity = baseActivity instanceof AttendanceMainActivity;
        if (calendarPickLayout != null)
            calendarPickLayout.setSelectDayString(dayString);
        wifiManager = (WifiManager) baseActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        dayTitle = DateUtil.convertDateFormat(dayString, "yyyy-MM-dd", AttendanceModule.dayFormat);
        baseActivity.getHeadBar().setTitleText(dayTitle);
        // The header is built in code: 44dp tall with 20dp left padding, density-scaled.
        // showSignInInfo fills it with the shift name.
        headerView = new com.tormerex.core.view.TextView(baseActivity);
        headerView.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
        headerView.setPadding((int) (App.getInstance().getScreenDensity() * 20), 0, 0, 0);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (App.getInstance().getScreenDensity() * 44)));
        listView = (ListView) view.findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        adapter = new SignInAdapter(baseActivity, items);
        listView.setAdapter(adapter);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        if (fromMainActivity) {
            // The "setting" argument supplies the point list, split into Wi-Fi and GPS points
            // before any row is matched.
            updatePoints((List<SignInPoint>) getArguments().getSerializable("setting"));
            LocationManager.getInstance().registerListener(AttendanceSignInFragment.this, true);
            baseActivity.requestPermission(100, Permissions.locationPermissions, "打卡需要使用定位权限，请授予定位权限", baseActivity.new SimplePermissionHandler() {
                @Override
                protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                    ToastUtil.show("没有授予获取位置的权限 无法进行位置打卡和外勤打卡");
                }

                // The first load waits for the permission result. If permission is denied only a
                // toast appears, and no refresh is started here.
                @Override
                protected void onRequestSuccess(int requestCode) {
                    refreshLayout.startRefresh(true);
                }
            });
        } else
            refreshLayout.startRefresh(true);
        // Connects pull-to-refresh to the list.
        getPresenter().setRefreshController(new ListViewRefreshController(listView));
    }

    // 清除位置信息Task
    private Runnable clearLocationTask = new Runnable() {
        @Override
        public void run() {
            address = null;
            currentLatLng = null;
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onLocationUpdated(AMapLocation aMapLocation, LatLng latLng) {
        LogManager.debug("LocationManager onLocationChanged = " + aMapLocation.getStreet() + " " + aMapLocation.getPoiName());
        // 清除位置信息定时移除Task
        removeCallbacks(clearLocationTask);

        // The adapter is redrawn only when the coordinates actually change, so repeated identical
        // fixes do not rebind the list.
        if (!latLng.equals(currentLatLng)) {
            currentLatLng = latLng;
            // With no POI the full address is used. Otherwise the street (or nothing) is joined to
            // the POI name with "near".
            address = TextUtils.isEmpty(aMapLocation.getPoiName()) ? aMapLocation.getAddress() : ((TextUtils.isEmpty(aMapLocation.getStreet()) ? "" : aMapLocation.getStreet()) + "靠近" + aMapLocation.getPoiName());
            adapter.notifyDataSetChanged();
        }
        // 开始后启动移除定位信息定时器
        post(clearLocationTask, 30 * 1000);
    }

    /**
     * Selects the current day immediately if it is already known; otherwise initView selects it
     * later.
     */
    public void setCalendarPickLayout(AttendanceCalendarPickLayout calendarPickLayout) {
        this.calendarPickLayout = calendarPickLayout;
        this.calendarPickLayout.setCalendarListener(this);
        if (dayString != null)
            this.calendarPickLayout.setSelectDayString(dayString);
    }

    /**
     * type 1 points go to GPS and type 2 points to Wi-Fi; any other type is ignored. Only Wi-Fi
     * MACs are normalized here.
     */
    public void updatePoints(List<SignInPoint> points) {
        wifiPoints.clear();
        gpsPoints.clear();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).type == 1)
                gpsPoints.add(points.get(i));
            else if (points.get(i).type == 2) {
                normalizeWifiMac(points.get(i));
                wifiPoints.add(points.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike updatePoints, these lists are used as given, with no MAC normalization.
     */
    public void updatePointLists(List<SignInPoint> gpsPoints, List<SignInPoint> wifiPoints) {
        this.wifiPoints.clear();
        this.gpsPoints.clear();
        this.wifiPoints.addAll(wifiPoints);
        this.gpsPoints.addAll(gpsPoints);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pads single-digit MAC groups with a leading zero so they compare equal to the BSSID. A full
     * MAC is 17 characters, so only shorter ones are rewritten. Example: "a:b:cc:dd:ee:f" becomes
     * "0a:0b:cc:dd:ee:0f".
     */
    private void normalizeWifiMac(SignInPoint point) {
        if (!TextUtils.isEmpty(point.wifimac) && point.wifimac.length() < 17) {
            LogManager.debug("wifimac " + point.wifimac);
            String[] strs = point.wifimac.split(":");
            point.wifimac = "";
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].length() == 1)
                    strs[i] = "0" + strs[i];
                if (i > 0)
                    point.wifimac += ":";
                point.wifimac += strs[i];
            }
            LogManager.debug("wifimac change to " + point.wifimac);
        }
    }

    @Override
    public void onPanelToggled(boolean expanded) {

    }

    /**
     * Runs only while dayString is empty, so a day set by picking or by a date switch is not
     * overwritten. It uses the "dayString" argument or else today's server date.
     */
    private void initDay() {
        if (TextUtils.isEmpty(dayString)) {
            if (getArguments() != null) {
                dayString = getArguments().getString("dayString");
            }
            if (TextUtils.isEmpty(dayString))
                dayString = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
            dayMillis = DateUtil.parseToMillis(dayString, "yyyy-MM-dd");
            dayTitle = DateUtil.convertDateFormat(dayString, "yyyy-MM-dd", AttendanceModule.dayFormat);
        }
        lastDayString = dayString;
    }


    private String lastDayString = null;

    @Override
    public boolean onDayPicked(Calendar cal) {
        dayTitle = DateUtil.formatTime(cal.getTimeInMillis(), AttendanceModule.dayFormat);
        dayString = DateUtil.formatTime(cal.getTimeInMillis(), "yyyy-MM-dd");
        dayMillis = DateUtil.parseToMillis(dayString, "yyyy-MM-dd");
        baseActivity.getHeadBar().setTitleText(dayTitle);
        // 如果选中的日期存在缓冲集合中的数据，并且不是今天，从缓冲集合中获取数据
        if (signInInfoCache.containsKey(dayString) && !TextUtils.equals(dayString, DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"))) {
            showSignInInfo(signInInfoCache.get(dayString));
        } else {
            autoChangedDate = false;
            refreshLayout.startRefresh(true);
            loadShiftByDay(dayString);
        }
        return true;
    }

    @Override
    protected RefreshProxy createPresenter() {
        return new RefreshProxy(baseActivity) {

            @Override
            public void doRefresh() {
                loadShiftByDay(dayString);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return new RefreshConfig(RefreshMode.TOP, R.layout.attendance_fragment_signin_layout, R.id.refreshLayout);
            }
        };
    }

    /**
     * Only the BSSID is compared, with any quotes stripped, against the normalized wifimac. The
     * comparison is exact, so the first equal point wins.
     */
    private void findMatchedWifiPoint() {
        boolean wifiConnected = wifiManager.isWifiEnabled() && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        WifiInfo connectedWifi = wifiConnected ? wifiManager.getConnectionInfo() : null;
        matchedWifiPoint = null;
        if (connectedWifi != null && connectedWifi.getBSSID() != null) {
            String connectedWifiMac = connectedWifi.getBSSID().replaceAll("\"", "");
            for (SignInPoint point : wifiPoints) {
                if (point != null && TextUtils.equals(connectedWifiMac, point.wifimac)) {
                    matchedWifiPoint = point;
                    break;
                }
            }
        }
    }

    /**
     * The first GPS point in list order whose radius contains the current fix is chosen. Without a
     * fix nothing matches.
     */
    private void findMatchedGpsPoint() {
        matchedGpsPoint = null;
        if (currentLatLng != null) {
            for (SignInPoint point : gpsPoints) {
                if (isInRange(point)) {
                    matchedGpsPoint = point;
                    break;
                }
            }
        }
    }

    /**
     * gps位置是不是在当前范围内
     */
    private boolean isInRange(SignInPoint point) {
        // point.gps is expected as "lat,lng"; points without a comma never match.
        if (currentLatLng == null || point == null || TextUtils.isEmpty(point.gps) || !point.gps.contains(","))
            return false;
        String[] gpsStrs = point.gps.split(",");
        LatLng targetLatLng = new LatLng(Float.valueOf(gpsStrs[0]), Float.valueOf(gpsStrs[1]));
        float distance = AMapUtils.calculateLineDistance(currentLatLng, targetLatLng);
        // The radius defaults to 500 m, and an unparseable range keeps that default. Example: at
        // 320 m, a range of "300" fails while an empty range passes.
        int range = 500;
        if (!TextUtils.isEmpty(point.range))
            try {
                range = Integer.valueOf(point.range);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return distance <= range;
    }

    /**
     * Returns true when the calendar becomes visible and false when it is hidden.
     */
    public boolean toggleCalendar() {
        if (calendarPickLayout.getVisibility() == View.GONE) {
            calendarPickLayout.setVisibility(View.VISIBLE);
            return true;
        } else {
            calendarPickLayout.setVisibility(View.GONE);
            return false;
        }
    }

    public String getTitleDay() {
        // Runs initDay first so a title is available even before initView has run.
        initDay();
        return dayTitle;
    }

    public boolean isRefreshing() {
        // Counts as not refreshing when the refresh layout does not exist yet.
        return refreshLayout != null ? !refreshLayout.isIdle() : false;
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by jumpToOutRangeSignIn; a successful field clock-in
        // reloads the day.
        if (requestCode == 100 && resultCode == baseActivity.RESULT_OK) {
            refreshLayout.startRefresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the main-activity case registered the listener, so only that case unregisters it.
        if (fromMainActivity)
            LocationManager.getInstance().registerListener(AttendanceSignInFragment.this, false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationManager.getInstance().stopLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing once on resume discards a fix from before the pause. Location then restarts
        // with a 5-second interval, and fresh updates keep the 30-second clear from firing.
        clearLocationTask.run();// 默认清除1次定位信息
        LocationManager.getInstance().startLocation(5 * 1000, true);
    }

}

/*
 * Runs the outing sign-in home screen: a ticking clock, an AMap view that follows the device
 * location, the resolved place name and address, and today's sign-in records listed under a header
 * view. Records come from the cache when it holds today's entries, then from the server, and are
 * reloaded on a broadcast. setRecords and addRecord both end in refreshStatus, which redraws the
 * header and the list. Location fixes set currentLatLng, which the sign-in button needs, and a
 * 10-second timeout clears it when fixes stop unless an adjusted point was chosen. The screens for
 * creating a sign-in and adjusting the address report back through onActivityResult.
 */
package com.tormerex.cloud.module.signin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SignInPointChooseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.LocationManager;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.signin.SignInCommonSetBean;
import com.tormerex.cloud.bean.signin.SignInRecord;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 外出-主页面
 */
public class SignInMainActivity extends BaseActivity implements LocationManager.LocationCallback {

    //主页（刷新用）是否加载此用户此时间的签到记录
    private boolean recordsLoaded = false;
    /**
     * Set once in onCreate from the logged-in user's Id and from today's date as given by
     * TimeManager's best time; yesterday is derived from currentDay.
     */
    private String currentUserId, currentDay;
    private String yesterday;

    /**
     * Null means there is no usable position, and the sign-in button then refuses to continue.
     * Each location fix or a chosen adjusted POI sets it, and locationTimeout clears it.
     */
    private LatLng currentLatLng;   //存放地图定位并作为定位之后要参考的位置点
    /**
     * Created on the first fix and only moved after that; it stays null until a fix arrives, which
     * is why the adjusted-POI branch checks it before moving it.
     */
    private Marker locationMarker;  //解析过后的定位点标识

    //视图变量----
    private TextView dateView;      //日期，星期视图
    /**
     * Its text is also copied into the success dialog, so the dialog shows the clock as it reads
     * when the dialog opens.
     */
    private TextView timeView;      //小时分钟视图
    private TextView pointNameView; //获取标点的名称位置
    /**
     * Its text is sent as the address extra when signing in, so it carries whatever was last
     * shown: the fix's address, an adjusted POI snippet, a placeholder, or empty text after a
     * timeout.
     */
    private TextView pointAddressView;//标点信息视图
    private TextView statusView;    //签到状态视图
    private TextView addressChangeView; //地址微调 view
    private ImageView statusIcon;   //签到状态图标视图
    private ImageView cardView;     //签到按钮
    /**
     * Made invisible while a refresh is pending, and shown again by the next fix or by the
     * timeout.
     */
    private LinearLayout refreshLayout; //刷新地址
    private MapView mapView;             // 地图控件
    private AMap aMap;                  // 地图控制器
    private ListView listView; //签到记录列表视图
    private BaseListAdapter adapter;
    /**
     * Shared by the cache, the status header and the adapter; it is cleared and refilled in place
     * and never reassigned, so the adapter built over it in refreshStatus keeps pointing at the
     * same list.
     */
    private List<SignInRecord> signInRecords = new ArrayList<>();

    /**
     * Starts at 200, is replaced by the server's common settings, and is passed as the bound extra
     * to the address adjustment screen.
     */
    private int adjustMeters = 200;       // 微调地理位置，允许的偏差米数
    /**
     * Non-null once the user has picked a point on the adjustment screen. While it is set, the
     * timeout keeps the point, and onResume and onPause leave location updates alone. The refresh
     * button sets it back to null.
     */
    private PoiItem adjustedPoi;       // 微调后的poi

    @Override
    public CustomTheme initCustomTheme() {
        // The theme also supplies the colour of the sign-in count span in refreshStatus.
        return CustomTheme.YELLOW;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    private void initHeadBar() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("外出签到");
        getHeadBar().setRightText("统计");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 168 has no branch in onActivityResult, so returning from the
                // statistics screen changes nothing here.
                jumpToActivityForResult(SignInStatisticsMainActivity.class, 168);
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        // The AMap SDK expects its privacy consent calls before its location and map components
        // are used, so these run before mapView.onCreate.
        AMapLocationClient.updatePrivacyAgree(App.getInstance(), true);
        AMapLocationClient.updatePrivacyShow(App.getInstance(), true, true);
        // MapView has to receive the activity lifecycle itself; onResume, onPause,
        // onSaveInstanceState and onDestroy below forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        //地图做一下设置
        UiSettings settings = aMap.getUiSettings();
        // All on-screen controls are hidden, while scroll, zoom, tilt and rotate gestures stay
        // enabled.
        settings.setScaleControlsEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false); //指南针
        settings.setScrollGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(false);

        // Without location permission no sign-in is possible, so a denial closes the activity. On
        // success, location starts with the same arguments that onResume and the refresh button
        // use.
        requestPermission(100, Permissions.locationPermissions, "签到需要使用定位权限，请授予定位权限", new SimplePermissionHandler() {
            @Override
            protected void onRequestDenied(List<String> deniedPermissionList, int requestCode) {
                ToastUtil.show("没有授予获取位置的权限 无法进行签到");
                destroyCurrentActivity();
            }

            @Override
            protected void onRequestSuccess(int requestCode) {
                super.onRequestSuccess(requestCode);
                // 开始定位
                LocationManager.getInstance().startLocation(5000L, true);
            }
        });
    }

    /**
     * Registered in onCreate for the action string that matches the sign-in endpoint and
     * unregistered in onDestroy; each broadcast reloads today's records from the server.
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.debug("onReceive----------loadRecord");
            loadRecords();
        }
    };

    /**
     * Posted 10 seconds after each fix and after each refresh click. onLocationUpdated removes it
     * first, so it runs only when no fix arrives for 10 seconds. Clearing currentLatLng makes the
     * sign-in button refuse until the next fix.
     */
    private Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            if (adjustedPoi == null) { //如果微调了位置，就不会定时设为未知位置
            currentLatLng = null;
            pointNameView.setText("未知位置");
            pointAddressView.setText("");

            refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opened after SignInCreateActivity returns a record; a null record shows no dialog.
     */
    private void showSignInSuccessDialog(SignInRecord signInRecord) {
        if (signInRecord == null) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.signin_dialog_signin_success_layout, null);
        final AlertDialog dialog = DialogBuilderFactory.createBuilder(this, R.style.AlertDialogTransparentTheme).setView(view).setCancelable(true).create();

        final ImageView knowView = (ImageView) view.findViewById(R.id.iv_i_know);
        final TextView addressView = (TextView) view.findViewById(R.id.tv_address);
        final TextView timeHintView = (TextView) view.findViewById(R.id.tv_time);

        addressView.setText(signInRecord.address);
        // The time comes from the live clock view, not from the record's sTime.
        timeHintView.setText(timeView.getText().toString());

        knowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    LogManager.debug("freshed   " + recordsLoaded);
                    // recordsLoaded was set to false when the sign-in button was pressed. If a
                    // broadcast-triggered reload has succeeded since then, the server list already
                    // contains the new record, and appending it here would show it twice.
                    if (!recordsLoaded) { //如果不是走签到记录在成功之后刷新的 新增一条记录
                        addRecord(true, signInRecord);
                    }

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Appends one record, optionally writes the whole list to the cache, then redraws. A null
     * record still leads to the cache write and the redraw.
     */
    private void addRecord(boolean cache, SignInRecord signRecord) {
        if (signRecord != null) {
            signInRecords.add(signRecord);
        }
        if (cache) {
            CacheStore.put(CacheStore.CacheKey.SignInRecord, signInRecords);
        }
        refreshStatus();
    }

    /**
     * Replaces the list with records, or empties it when records is null. onCreate passes false
     * because its data was just read from the cache; loadRecords passes true to store the server's
     * copy.
     */
    private void setRecords(boolean saveToCache, List<SignInRecord> records) {
        signInRecords.clear();
        if (records != null) {
            signInRecords.addAll(records);
        }
        if (saveToCache) {
            CacheStore.put(CacheStore.CacheKey.SignInRecord, signInRecords);
        }
        refreshStatus();
    }

    private void refreshStatus() {
        //签到状态
        if (signInRecords.size() > 0) {
            // Any non-zero count uses the normal icon; with no records the header switches to the
            // warning icon and the not-yet-signed text.
            SpannableString spannableString = new SpannableString("今日你已签到" + signInRecords.size() + "次");
            // The span covers the count, from index 6 after the six-character prefix "今日你已签到"
            // up to the final "次". For "今日你已签到3次" that colours the "3".
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(getCustomTheme().getColorId())), 6, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusView.setText(spannableString);
            statusIcon.setImageResource(R.drawable.signin_ic_state_normal);
        } else {
            statusView.setText("今日你还未签到");
            statusIcon.setImageResource(R.drawable.signin_ic_state_warn);
        }

        //刷新列表
        if (adapter == null) {
            // The adapter and the item click listener are created only on the first call; later
            // calls just notify the adapter.
            adapter = new BaseListAdapter(this, signInRecords, R.layout.signin_item_signin_record_layout) {
                @Override
                public void bindData(ViewHolder holder, Object item, int position) {
                    bindData(holder, (SignInRecord) item, position);
                }

                public void bindData(ViewHolder viewholder, SignInRecord record, final int position) {

                    // The row reads its data from signInRecords by position; record, the item
                    // passed in, is used only for the Wi-Fi address check.
                    SignInRecord srItem = signInRecords.get(position);

                    ImageGridView imageGridView = (ImageGridView) viewholder.findView(R.id.sgv_img);
                    TextView noteView = (TextView) viewholder.findView(R.id.tv_sign_in_note);
                    TextView addressView = (TextView) viewholder.findView(R.id.tv_sign_in_address);
                    TextView timeView = (TextView) viewholder.findView(R.id.tv_sign_in_time);
                    TextView nextOrder = (TextView) viewholder.findView(R.id.tv_num_next);
                    TextView currentOrder = (TextView) viewholder.findView(R.id.tv_num);

                    // Each row shows its 1-based number, and the last row also shows the next
                    // number. With 3 records, the last row shows 3 and 4.
                    currentOrder.setText((position + 1) + "");
                    nextOrder.setText((position + 2) + "");

                    //时间
                    timeView.setText(DateUtil.convertDateFormat(srItem.sTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                    //地址
                    SpannableStringBuilder sb = new SpannableStringBuilder("  　" + srItem.address);
                    // Addresses that do not start with Wi-Fi: get a trailing 查看 in the default
                    // text colour. The span starts after the three-character prefix plus the
                    // address and covers the four appended characters.
                    if (!record.address.startsWith("Wi-Fi:")) {
                        int start = sb.length();
                        sb.append("  查看");
                        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultTextColor)), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    addressView.setText(sb);
                    //备注
                    noteView.setText("备注：" + srItem.note);
                    // The note text is always set, but the view is hidden when the note is empty.
                    if (TextUtils.isEmpty(srItem.note)) {
                        noteView.setVisibility(View.GONE);
                    } else {
                        noteView.setVisibility(View.VISIBLE);
                    }
                    //图集
                    if (srItem.pics != null && !srItem.pics.isEmpty()) {
                        imageGridView.setVisibility(View.VISIBLE);
                        // The grid is made visible whenever pictures exist, but pictures are set
                        // on it only when the record has an id.
                        if (!TextUtils.isEmpty(srItem.id)) {
                            List<Picture> pictures = new ArrayList<>();
                            for (SignInRecord.Pic child : srItem.pics) {
                                pictures.add(new Picture(child.pic, child.minPic));
                            }

                            imageGridView.setPictures(pictures);
                        }
                    } else {
                        imageGridView.setVisibility(View.GONE);
                    }

                    if (position == signInRecords.size() - 1) {
                        nextOrder.setVisibility(View.VISIBLE);
                    } else {
                        nextOrder.setVisibility(View.GONE);
                    }
                }
            };
            //设置点击事件
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogManager.debug("position" + position);
                    // Position 0 is the header view added in initViews, so list positions are one
                    // ahead of record indexes: tapping position 2 opens signInRecords.get(1).
                    if (position > 0) {
                        SignInRecord signInRecord = signInRecords.get(position - 1);
                        LogManager.debug("tag" + signInRecord.sTime + signInRecord.address);
                        ArrayList<SignInRecord> signInRecordList = new ArrayList<>();
                        signInRecordList.add(signInRecord);
                        Intent intent = new Intent(SignInMainActivity.this, SignInPointRecordActivity.class);
                        // The tapped record is passed alone in a one-item list, together with its
                        // date reduced to yyyy-MM-dd.
                        intent.putParcelableArrayListExtra("SignInPointRecordList", signInRecordList);
                        intent.putExtra("date", DateUtil.convertDateFormat(signInRecord.sTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        jumpToActivity(intent);
                    }

                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.recyclerView);
        // The map, status and address views all live in this header and scroll with the list.
        // initViews must run before refreshStatus and initMap, which both use these views.
        View headView = LayoutInflater.from(this).inflate(R.layout.signin_view_signin_main_head_layout, null);

        listView.addHeaderView(headView);

        //初始化视图资源
        statusView = ((TextView) headView.findViewById(R.id.tv_tip)); //签到状态
        statusIcon = ((ImageView) headView.findViewById(R.id.iv_tip)); //签到状态图标
        cardView = ((ImageView) headView.findViewById(R.id.iv_card)); //签到按钮
        refreshLayout = headView.findViewById(R.id.ll_refresh); //刷新包裹
        pointAddressView = (TextView) headView.findViewById(R.id.tv_point_address); //地址标点信息
        pointNameView = headView.findViewById(R.id.tv_point_name);  //地址名称
        mapView = ((MapView) headView.findViewById(R.id.mapView)); //地图控件
        timeView = ((TextView) headView.findViewById(R.id.tv_time)); //时间
        dateView = ((TextView) headView.findViewById(R.id.tv_date)); //日期
        addressChangeView = headView.findViewById(R.id.tv_addressChange);

        //点击签到按钮跳转
        cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing position, whether none was found yet or the timeout cleared it, blocks
                // signing in.
                if (currentLatLng == null) {
                    ToastUtil.show("当前位置无法获取,请检查网络以及GPS权限设置,尝试重新定位");
                    return;
                }

                // Marks that the records have not been reloaded since this sign-in began; a
                // successful loadRecords sets it back to true.
                recordsLoaded = false;

                String formatTime = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss");
                // The position is sent as a latitude,longitude string, for example 30.1,120.2, and
                // the time is formatted from TimeManager's best time.
                String gps = currentLatLng.latitude + "," + currentLatLng.longitude;
                Intent intent = new Intent(SignInMainActivity.this, SignInCreateActivity.class);

                //为创建签到页面传递参数或数据
                intent.putExtra("address", pointAddressView.getText().toString());
                intent.putExtra("formatTime", formatTime);
                intent.putExtra("gps", gps);

                // Request code 167 is handled in onActivityResult by showing the success dialog.
                jumpToActivityForResult(intent, 167);
            }
        });
        refreshLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) { //点击刷新
                // Refreshing drops any adjusted point so that the next fix takes over again.
                adjustedPoi = null;
                LocationManager.getInstance().startLocation(5000, true);

                pointNameView.setText("正在获取位置名称");
                pointAddressView.setText("正在获取位置地址");
                // INVISIBLE keeps the button's space in the header, so the layout does not shift
                // while waiting.
                refreshLayout.setVisibility(View.INVISIBLE);

                // If no fix arrives within 10 seconds, locationTimeout shows the unknown position
                // and brings the refresh button back.
                post(locationTimeout, 10 * 1000L);
            }
        });

        //默认标点信息
        pointNameView.setText("正在获取位置名称");
        pointAddressView.setText("正在获取位置地址");

        //微调：点击进入搜索页面进行地址就近搜索
        addressChangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInMainActivity.this, SignInPointChooseActivity.class);
                intent.putExtra("title", "地址微调");
                // The server-provided deviation in meters is handed to the adjustment screen,
                // whose result comes back under request code 189.
                intent.putExtra("bound", adjustMeters);
                jumpToActivityForResult(intent, CustomTheme.GREEN, 189);
            }
        });
    }

    private static final int MSG_TIME_TICK = 199; //时间刻度消息标识
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { //刷新数据的处理方式
            super.handleMessage(msg);
            // Each tick redraws the date, weekday and time and schedules the next tick, so the
            // single message sent in onCreate keeps the clock running until onDestroy removes
            // pending messages.
            if (msg.what == MSG_TIME_TICK) {

                // The clock uses TimeManager's best time, the same source the sign-in button uses
                // for formatTime.
                long currentTime = TimeManager.getInstance().getBestTime();
                String date = DateUtil.formatTime(currentTime, "yyyy.MM.dd");
                String time = DateUtil.formatTime(currentTime, "HH:mm");
                String weekdayName = DateUtil.getWeekdayName(currentTime);
                dateView.setText(date + " " + weekdayName);
                timeView.setText(time);

                //每800毫秒更新一次时间
                timeHandler.sendEmptyMessageDelayed(MSG_TIME_TICK, 800L);
            }
        }
    };

    private void loadRecords() {
        // Requests today's records for the logged-in user. selectDate is computed at call time
        // from TimeManager's best time, not taken from currentDay.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("dType", "0");

        params.put("targetUserId", App.getInstance().getLoginInfo().Id);
        params.put("selectDate", DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd"));

        HttpUtil.request(SignInMainActivity.this, "Attendances/GetRecordsByUser", params, new ListResponseHandler<SignInRecord>(SignInRecord.class) {

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(List<SignInRecord> data) {
                // A null response leaves the list unchanged, but recordsLoaded is still set to
                // true, so the success dialog will not append its record afterwards.
                if (data != null) {
                    setRecords(true, data);
                }
                recordsLoaded = true;
            }
        });
    }

    /**
     * 获取外出签到通用设置 （地址偏移量 adjustMeters 、是否允许微调地址）
     */
    private void loadCommonSettings() {
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(this, "HomeInfo/GetInspectionCommonSettings", params, new ObjectResponseHandler(SignInCommonSetBean.class) {
            @Override
            public void onSuccess(Object t) {
                handleCommonSet((SignInCommonSetBean) t);
            }

            public void handleCommonSet(SignInCommonSetBean signInCommonSetBean) {
                if (signInCommonSetBean != null) {
                    LogManager.warn("loadCommonSet SignInCommonSetBean=" + JsonUtils.toDebugJson(signInCommonSetBean));
                    // The adjust link is shown only when the settings allow it. A null bean keeps
                    // the link as laid out and adjustMeters at 200.
                    addressChangeView.setVisibility(signInCommonSetBean.isAllowAdjustPosition() ? View.VISIBLE : View.GONE);
                    adjustMeters = signInCommonSetBean.getAdjustMeters();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity_signin_main_layout);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(recordReceiver, new IntentFilter("Attendances/SetSignInByUser"));

        //开启时间刻度
        timeHandler.sendEmptyMessage(MSG_TIME_TICK);
        //初始化或刷新当前用户Id和当前天Id
        currentUserId = App.getInstance().getLoginInfo().Id;
        currentDay = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd");
        // Derived from currentDay, which is itself fixed at creation time.
        yesterday = DateUtil.getPreviousDay(currentDay);

        LogManager.debug("currentDay" + currentDay);
        LogManager.debug("yesterday" + yesterday);

        // initViews must come before initMap, because mapView is found in the list header that
        // initViews inflates.
        initHeadBar();
        //初始化页面视图资源及地图
        initViews();
        initMap(savedInstanceState);

        //从缓存中获取签到记录，并设置记录
        List<SignInRecord> caches = CacheStore.getList(CacheStore.CacheKey.SignInRecord, SignInRecord.class);
        // Cached records are kept only when the first record's sTime falls on today's date per
        // TimeManager. A cache from an earlier day, or one whose first sTime is empty, is cleared,
        // so a new day starts with an empty list until the server answers.
        if (caches != null && caches.size() > 0) {
            SignInRecord temp = caches.get(0);
            String time = temp.sTime;
            if (!TextUtils.isEmpty(time) && TextUtils.equals(DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd"),
                    DateUtil.convertDateFormat(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))) {
            } else {
                caches.clear();
            }
        }
        // Passing false avoids writing the cache straight back; a null caches list empties the
        // records.
        setRecords(false, caches);

        //页面首次打开的时候访问后台查询当前时间、当前位置的签到记录并设置记录
        loadRecords();

        //注册定位监听
        LocationManager.getInstance().registerListener(this, true);
        // Server time sync stops here, while location fixes still pass their time to TimeManager
        // through initGpsTime.
        TimeManager.getInstance().stopServerTimeSync();

        // The settings arrive asynchronously, so adjustMeters stays 200 until they do.
        loadCommonSettings();
    }

    @Override
    public void onLocationUpdated(AMapLocation location, LatLng newPosition) {
        // Cancelling the pending timeout first means it fires only after 10 seconds with no
        // update; it is posted again at the end even when location is null.
        this.removeCallbacks(locationTimeout);
        if (location != null) {

            // Centres the camera on the fix at zoom 16 with no tilt and no bearing.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(newPosition, 16, 0, 0)));

            // 第一次定位时添加标记
            if (locationMarker == null) {
                MarkerOptions options = new MarkerOptions();
                // Anchor (0.5, 1.0) puts the bottom centre of the pin icon on the position.
                options.position(newPosition)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_location)))
                        .anchor(0.5f, 1.0f);
                locationMarker = aMap.addMarker(options);
            } else {
                locationMarker.setPosition(newPosition);
            }

            LogManager.debug("getAddress" + location.getAddress() +
                    "\ngetLocationType" + location.getLocationType() +
                    "\ngetAoiName" + location.getAoiName() +
                    "\ngetProvince" + location.getProvince() +
                    "\ngetCity" + location.getCity() +
                    "\ngetDistrict" + location.getDistrict() +
                    "\ngetStreet" + location.getStreet() +
                    "\ngetTime" + location.getTime() +
                    "\ngetPoiName" + location.getPoiName() +
                    "\ngetLatitude" + location.getLatitude() +
                    "\ngetLongitude" + location.getLongitude() + "\n");
            // Hands the fix time and location type to TimeManager, which supplies the best time
            // used by the clock and by signing in.
            TimeManager.getInstance().initGpsTime(location.getTime(), location.getLocationType());

            //签到再次定位当前位置点设一下
            currentLatLng = newPosition;
            // A fix replaces currentLatLng even while an adjusted point is set. Empty POI names
            // and addresses become 未知, so the views never show blank text after a fix.
            if (TextUtils.isEmpty(location.getPoiName())) {
                location.setPoiName("未知");
            }
            if (TextUtils.isEmpty(location.getAddress())) {
                location.setAddress("未知");
            }
            LogManager.debug("location.getLocType()    " + location.getLocationType());

            //设置位置信息视图
            pointNameView.setText(location.getPoiName());
            // These views also supply the address sent with a sign-in, so the replacement text is
            // sent along with it.
            pointAddressView.setText(location.getAddress());

            refreshLayout.setVisibility(View.VISIBLE);
        }
        //10秒内未再次定位则标记为未知位置
        this.post(locationTimeout, 10 * 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy(); //销毁地图防止内存泄露
        unregisterReceiver(recordReceiver);
        // Removing all messages stops the self-rescheduling clock tick.
        timeHandler.removeCallbacksAndMessages(null);
        //注销定位监听
        LocationManager.getInstance().registerListener(this, false);

        mapView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // With an adjusted point, location is not restarted when the screen returns, which keeps
        // the chosen point shown.
        if (adjustedPoi == null) {
            LocationManager.getInstance().startLocation(5000, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With an adjusted point, location was not restarted in onResume, so it is not stopped
        // here either.
        if (adjustedPoi == null) {
            LocationManager.getInstance().stopLocation();
        }
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // MapView stores its own state in outState, and initMap passes the saved bundle back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    //调用 签到页面 回调执行的地方
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and request codes other than 167 and 189 fall
        // through.
        if (Activity.RESULT_OK == resultCode) {
            LogManager.debug("requestCode------" + requestCode);
            if (167 == requestCode) {
                //requestCode ==167 为从签到回来
                if (data != null) {
                    // The created record comes back as a Parcelable extra named signInRecord.
                    SignInRecord signRecord = data.getParcelableExtra("signInRecord");
                    //弹窗签到成功弹窗(展示地址和时间并处理签到记录)
                    showSignInSuccessDialog(signRecord);
                }
            } else if (requestCode == 189) {
                // The chosen PoiItem supplies the title, snippet and coordinates. currentLatLng
                // becomes its point, so the next sign-in sends it, and the marker moves there once
                // it exists.
                adjustedPoi = data.getParcelableExtra("poiItem");

                LogManager.warn("微调地址 address=" + adjustedPoi.getTitle() + " PoiItem=" + JsonUtils.toDebugJson(adjustedPoi));
                pointNameView.setText(adjustedPoi.getTitle());
                pointAddressView.setText(adjustedPoi.getSnippet());

                currentLatLng = new LatLng(adjustedPoi.getLatLonPoint().getLatitude(), adjustedPoi.getLatLonPoint().getLongitude());
                // 尚未定位成功时还没有标记
                if (locationMarker != null) {
                    locationMarker.setPosition(currentLatLng);
                }
            }
        }
    }
}

/*
 * Shows a full-screen alert at a schedule alarm time. It reads the alarm time from the "time"
 * extra, takes the due schedules from ScheduleCache and lists them, and vibrates and plays the
 * default alarm sound according to the "vibration" and "voice" settings. A handler stops the
 * vibration and sound 55 seconds after each start, and an intent arriving while the screen is
 * shown adds the newly due schedules and restarts both alert and timer. A wake lock held from
 * onStart to onStop wakes the screen and keeps it on, and onDestroy cancels the timer and stops
 * the alert.
 */
package com.tormerex.cloud.module.schedule.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.app.BaseApplication;

import java.util.List;

/**
 * 锁屏闹钟activity
 */
public class ScheduleAlertActivity extends BaseActivity {

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    private GridView listView;
    private Button enterButton;
    private TextView timeView;
    /**
     * Alarm time in milliseconds from the "time" extra, 0 when absent.
     */
    private long alertTime;
    private List<Schedule> schedules;

    private Handler handler = new Handler();
    private BaseListAdapter<Schedule> adapter;

    // 超时停止提醒的runnable
    private Runnable dismissRunnable = new Runnable() {
        // One runnable shared by loadSchedules and onNewIntent, so removeCallbacks on it cancels
        // the pending stop.
        public void run() {
            stopAlert();
        }
    };

    /**
     * 初始化界面元素
     */
    private void initViews() {
        getHeadBar().setTitleText("日程提醒");
        listView = findViewById(R.id.listView);
        enterButton = findViewById(R.id.bt_enter);
        timeView = findViewById(R.id.tv_time);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing runs onDestroy, which stops the sound and vibration.
                ScheduleAlertActivity.this.destroyCurrentActivity();
            }
        });
    }

    /**
     * 给ListView设置适配器
     *
     * @param schedules 要显示的内容
     */
    private void setupAdapter(List<Schedule> schedules){
        adapter = new BaseListAdapter<Schedule>(this,schedules,R.layout.schedule_item_alert_clock){
            public void bindScheduleItem(ViewHolder viewHolder, final Schedule object, int position) {
                viewHolder.setText2(R.id.tv_content_left, object.Content);
                viewHolder.setText2(R.id.tv_content_right, object.Content);


                // For a repeating schedule the next repeat time is shown instead of the first warn
                // time.
                String WarnTime = object.WarnTime;//提醒时间；如果有重复提醒，显示下一次重复的时间
                if(!TextUtils.isEmpty(object.Repeat)){
                    WarnTime = DateUtil.formatTime(object.nextRepeatTime, "yyyy-MM-dd HH:mm");
                }

                WarnTime = "时间 "+WarnTime;
                viewHolder.setText2(R.id.tv_creater_left,WarnTime);
                viewHolder.setText2(R.id.tv_creater_right,WarnTime);
                LinearLayout ll_left = (LinearLayout) viewHolder.findView(R.id.ll_left);
                LinearLayout ll_right = (LinearLayout) viewHolder.findView(R.id.ll_right);
                // Even rows show the right-hand block and odd rows the left-hand block, so the
                // items alternate sides; both buttons open the same detail view.
                if (position % 2 == 0){
                    ll_left.setVisibility(View.INVISIBLE);
                    ll_right.setVisibility(View.VISIBLE);
                }else {
                    ll_left.setVisibility(View.VISIBLE);
                    ll_right.setVisibility(View.INVISIBLE);
                }

                Button button_left = (Button) viewHolder.findView(R.id.bt_detail_left);
                Button button_right = (Button) viewHolder.findView(R.id.bt_detail_right);

                button_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogManager.debug("BUTTONLEFT");
                        Intent intent = new Intent(ScheduleAlertActivity.this,ScheduleDetailActivity.class);
                        intent.putExtra("schedule",object);
                        intent.putExtra("type","see");
                        ScheduleAlertActivity.this.startActivity(intent);
                    }
                });
                button_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogManager.debug("BUTTONRIGHT");
                        Intent intent = new Intent(ScheduleAlertActivity.this,ScheduleDetailActivity.class);
                        intent.putExtra("schedule",object);
                        intent.putExtra("type","see");
                        ScheduleAlertActivity.this.startActivity(intent);
                    }
                });
            }

            @Override
            public void bindData(ViewHolder viewHolder, Schedule entity, int position) {
                bindScheduleItem(viewHolder,entity,position);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 加载日程列表，并设置超时停止提醒
     */
    private void loadSchedules() {
        alertTime = getIntent().getLongExtra("time", 0);
        LogManager.debug("time："+"--------------"+alertTime);
        timeView.setText(DateUtil.formatTime(alertTime,"yyyy-MM-dd HH:mm"));
        // Kept in the field so that onNewIntent can add later due schedules to the list the
        // adapter shows.
        schedules = ScheduleCache.getInstance(mContext).pollAlertSchedules(alertTime);
        setupAdapter(schedules);
        // 55秒之后停止提醒
        handler.postDelayed(dismissRunnable, 55 * 1000);
    }

    /**
     * 开始震动和放音乐的通知
     */
    private void startAlert(){
        if (BaseApplication.getInstance().getBoolean2("vibration", true)){
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            //从下标3开始重复该震动模式，直到手动停止为止
            vibrator.vibrate(new long[]{1000,2000,1000,2000,1000},3);
            LogManager.debug(BaseApplication.getInstance().getBoolean2("vibration", true)+"--------VIBRATION--------");
        }

        if (BaseApplication.getInstance().getBoolean2("voice", true)){
            LogManager.debug(BaseApplication.getInstance().getBoolean2("voice", true)+"--------VOICE-------");

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // The player is created on first use and reset when reused. A failure to load the
            // sound is caught below and the player is dropped.
            if(mediaPlayer==null)
                mediaPlayer =  new MediaPlayer();
            else
                mediaPlayer.reset();
            try {
                // The stream type is set before setDataSource and prepare, so the sound plays on
                // the alarm volume.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setDataSource(this, uri);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                LogManager.debug("alert sound failed: " + e);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    /**
     * 停止震动等活动
     */
    private void stopAlert(){
        //关闭震动
        Vibrator vibrator = this.vibrator;
        if (vibrator != null){
            vibrator.cancel();
        }

        //关闭音乐
        if (mediaPlayer != null){
            // Released and nulled so that the next startAlert builds a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity_alert_clock);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);// 得到全局的power服务
        // Created here but acquired only in onStart; ACQUIRE_CAUSES_WAKEUP turns the screen on
        // when it is acquired.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "SimpleTimer");// 得到全局的powerLock
        // initViews must come before loadSchedules, which fills timeView and listView.
        initViews();
        startAlert();
        loadSchedules();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(dismissRunnable);
        stopAlert();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        alertTime = intent.getLongExtra("time", 0);
        List<Schedule> schedules = ScheduleCache.getInstance(mContext).pollAlertSchedules(alertTime);
        if(schedules!=null)
            this.schedules.addAll(schedules);
        adapter.notifyDataSetChanged();
        // Cancels the pending stop and restarts the alert, so the new schedules get a full 55
        // seconds.
        handler.removeCallbacks(dismissRunnable);
        stopAlert();
        startAlert();
        handler.postDelayed(dismissRunnable, 55 * 1000);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop.
        wakeLock.acquire();// 保持屏幕唤醒
    }

    @Override
    protected void onStop() {
        super.onStop();
        wakeLock.release();
    }
}

/*
 * Shows an alarm screen for the schedules due at the trigger time in the "time" extra, vibrating
 * and playing the default alarm tone according to the "vibration" and "voice" preferences.
 * Matching schedules come from ScheduleAlarmHelper.getSchedulesAt and are listed alternately left
 * and right. Sound and vibration stop after 55 seconds or when the screen is destroyed. A wake
 * lock that wakes the screen is held from onStart to onStop. A new intent while open appends its
 * schedules and restarts the alert and its timer.
 */
package com.tormerex.cloud.schedule.activity;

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

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.schedule.R;
import com.tormerex.cloud.schedule.alarm.ScheduleAlarmHelper;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAlertActivity extends BaseActivity {
    
    private TextView timeView;
    private ScrollListView listView;
    private Button enterButton;
    
    private CommonAdapter<Schedule> adapter;
    
    /**
     * The same list object is handed to the adapter, so onNewIntent appends to it and
     * notifyDataSetChanged shows the additions.
     */
    private List<Schedule> schedules;
    private PowerManager.WakeLock wakeLock;
    
    private Handler handler = new Handler();
    
    /**
     * Trigger time in milliseconds; 0 when the intent has no "time" extra.
     */
    private long triggerTime;
    
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    
    /**
     * Stops sound and vibration only; the screen stays open until the user taps the enter button.
     */
    private Runnable dismissTask = new Runnable() {
        public void run() {
            stopAlert();
        }
    };
    
    private PowerManager powerManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity_alert_clock);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired in onStart; it is
        // released in onStop.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        initViews();
        // startAlert runs before loadSchedules, which posts the dismiss timer.
        startAlert();
        loadSchedules();
    }
    
    private void initViews(){
        getHeadBar().setTitleText("日程提醒");
        listView = (ScrollListView)findViewById(R.id.listView);
        enterButton = (Button)findViewById(R.id.bt_enter);
        timeView = (TextView)findViewById(R.id.tv_time);
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                destroyCurrentActivity();
            }

        });
    }
    
    private void setupAdapter(List<Schedule> schedules){
        adapter = new CommonAdapter(this, schedules, R.layout.schedule_item_alert_clock) {
            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindSchedule(holder, (Schedule)item, position);
            }

            public void bindSchedule(ViewHolder holder, final Schedule schedule, int position){
                holder.setText(R.id.tv_content_left, schedule.Content);
                holder.setText(R.id.tv_content_right, schedule.Content);
                String timeText = schedule.WarnTime;
                // Repeating schedules show their nextRepeatTime instead of the original WarnTime.
                if (!TextUtils.isEmpty(schedule.Repeat)) {
                    timeText = DateUtils.format(schedule.nextRepeatTime, "yyyy-MM-dd HH:mm");
                }
                holder.setText(R.id.tv_creater_left, "时间 "+timeText);
                holder.setText(R.id.tv_creater_right, "时间 "+timeText);
                LinearLayout lLeft = (LinearLayout) holder.getView(R.id.ll_left);
                LinearLayout lRight = (LinearLayout) holder.getView(R.id.ll_right);
                // Both sides carry the same text; only visibility differs, so positions 0, 2, 4…
                // show the right bubble and 1, 3, 5… the left.
                if(position%2 == 0){
                    lLeft.setVisibility(View.INVISIBLE);
                    lRight.setVisibility(View.VISIBLE);
                }else{
                    lLeft.setVisibility(View.VISIBLE);
                    lRight.setVisibility(View.INVISIBLE);
                }
                Button btDetailLeft = (Button)holder.getView(R.id.bt_detail_left);
                Button btDetailRight = (Button)holder.getView(R.id.bt_detail_right);
                // Both detail buttons open the same read-only detail view with type "see".
                btDetailLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.log("BUTTONLEFT");
                        Intent intent = new Intent(ScheduleAlertActivity.this, ScheduleDetailActivity.class);
                        intent.putExtra("schedule", schedule);
                        intent.putExtra("type", "see");
                        startActivity(intent);
                    }
                });
                btDetailRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.log("BUTTONRIGHT");
                        Intent intent = new Intent(ScheduleAlertActivity.this, ScheduleDetailActivity.class);
                        intent.putExtra("schedule", schedule);
                        intent.putExtra("type", "see");
                        startActivity(intent);               }
                });
            }
        };
        listView.setAdapter(adapter);
    }
    
    /** 加载设置要提醒的日程*/
    private void loadSchedules(){
        Intent intent = getIntent();
        triggerTime = intent.getLongExtra("time", 0);
        LogUtil.log("time"+"：--------------"+triggerTime);
        timeView.setText(DateUtils.format(triggerTime, "yyyy-MM-dd HH:mm"));
        schedules = ScheduleAlarmHelper.getInstance(mContext).getSchedulesAt(triggerTime);
        // A null result becomes an empty list so the adapter and the later addAll in onNewIntent
        // have a list to work with.
        if (schedules == null) {
            schedules = new ArrayList<Schedule>();
        }
        setupAdapter(schedules);
        // 55000 ms is 55 seconds of alert before dismissTask stops it.
        handler.postDelayed(dismissTask, 55000);
    }
    
    /** 闹钟铃声提醒*/
    private void startAlert(){
        if(PrefUtil.getBoolean(AppContext.getInstance(), "vibration", true)){
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Pattern: wait 1000 ms, vibrate 2000, pause 1000, vibrate 2000, pause 1000; repeat
            // index 3 then loops the last vibrate 2000 / pause 1000 pair until cancel.
            vibrator.vibrate(new long[]{1000,2000,1000,2000,1000},3);
            LogUtil.log(PrefUtil.getBoolean(AppContext.getInstance(), "vibration", true)+"--------VIBRATION--------");
        }
        
        if(PrefUtil.getBoolean(AppContext.getInstance(), "voice", true)){
            LogUtil.log(PrefUtil.getBoolean(AppContext.getInstance(), "voice", true)+"--------VOICE-------");
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // A kept player must be reset before setDataSource can be called again.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }else{
                mediaPlayer.reset();
            }
            try {
                // Plays on the alarm stream, so alarm volume controls loudness.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setDataSource(this, uri);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtil.log("alert sound failed: " + e);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
    
    /** 停止提醒*/
    private void stopAlert(){
        // Releasing and clearing the player means any later startAlert creates a fresh one.
        if(vibrator != null){
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending dismiss so it does not run after the activity is gone.
        handler.removeCallbacks(dismissTask);
        stopAlert();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The header still shows the first trigger time; only the list grows with schedules due at
        // the new time.
        triggerTime = intent.getLongExtra("time", 0);
        List<Schedule> incomingSchedules = ScheduleAlarmHelper.getInstance(mContext).getSchedulesAt(triggerTime);
        if (incomingSchedules != null) {
            schedules.addAll(incomingSchedules);
        }
        adapter.notifyDataSetChanged();
        // Restart the timer that stops the alert
        handler.removeCallbacks(dismissTask);
        // stopAlert releases the player before startAlert, so the tone and vibration start over
        // from the beginning.
        stopAlert();
        startAlert();
        handler.postDelayed(dismissTask, 55000);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop, so the lock is held only while the screen is visible.
        wakeLock.acquire();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        wakeLock.release();
    }
}

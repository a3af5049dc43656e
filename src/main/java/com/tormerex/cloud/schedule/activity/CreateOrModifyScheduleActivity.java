/*
 * Lets the user write a memo of up to 2000 characters, pick its warn time and optionally turn on a
 * reminder with repeat days, then saves it as a new schedule or updates an existing one. initViews
 * picks the mode from the "schedule" extra, and the save button then runs checkInput followed by
 * saveNewSchedule or updateSchedule. checkInput copies Content, LockTime and Repeat into the
 * shared schedule field. Both save paths write to ScheduleDao, submit a server request, set the
 * alarm through ScheduleAlarmHelper and return the schedule as the activity result. Unsaved new
 * text is kept per user in preferences when leaving with back.
 */
package com.tormerex.cloud.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.http.request.RequestManager;
import com.tormerex.cloud.schedule.R;
import com.tormerex.cloud.schedule.alarm.ScheduleAlarmHelper;
import com.tormerex.cloud.schedule.db.ScheduleDao;
import com.tormerex.cloud.schedule.request.AddScheduleRequest;
import com.tormerex.cloud.schedule.request.ScheduleUpdateTask;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.DayTimePicker;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** 新建或修改日程备忘 */
public class CreateOrModifyScheduleActivity extends BaseActivity{
    
    /** 选择重复日期的请求码 */
    private static final int S_TO_C_SELECT_REPEAT = 491;
    
    private EditText contentEdit;
    private TextView characterCount;
    private TextView timeView;
    private LinearLayout repeatLayout;
    private TextView repeatView;
    private SwitchCompat lockSwitch;
    /**
     * The schedule being edited: a fresh object in create mode, the one from the intent in modify
     * mode; checkInput fills its reminder fields and Content before either save path runs.
     */
    private Schedule schedule;
    private AlertDialog dateDialog;
    
    /** 0 新建模式 1 修改模式 */
    private int mode;
    /**
     * Date from the intent, prefixed to the current "HH:mm" to build a new schedule's WarnTime, so
     * it is expected in "yyyy-MM-dd" form.
     */
    private String selectDay;
    /** 日程重复日期的字符串 */
    private String repeat;
    private String time;
    /**
     * WarnTime as it was before editing (after any "time" override), returned in the result under
     * "oldWarnTime".
     */
    private String oldWarnTime;
    
    /**
     * Same pattern that is passed to DateUtils.parseMillis throughout, so formatted warn times
     * parse back to the same minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity_create_or_modify_schedule);
        initViews();
    }
    
    /**
     * Keeps the clock part and swaps the date for a day label: for a "yyyy-MM-dd HH:mm" string,
     * index 10 is the space, so the result is label + " HH:mm"; a string shorter than 10
     * characters makes substring throw.
     */
    private String formatWarnTime(String warnTime){
        return DateUtils.getDayText(this, DateUtils.parseMillis(warnTime, "yyyy-MM-dd HH:mm"))+warnTime.substring(10);
    }
    
    private void initViews() {
        Intent intent = getIntent();
        schedule = (Schedule)intent.getSerializableExtra("schedule");
        selectDay = intent.getStringExtra("selectDay");
        
        // 初始化标题栏
        getHeadBar().setRightText("保存");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 判断输入的内容是否有效
                if(checkInput()){
                    if (mode == 0) {
                        saveNewSchedule();
                    }else{
                        updateSchedule();
                    }
                }
            }
        });
        getHeadBar().setLeftListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_content);
        characterCount = (TextView) findViewById(R.id.tv_count);
        timeView = (TextView) findViewById(R.id.tv_time);
        repeatLayout = (LinearLayout) findViewById(R.id.ll_repeat);
        // The repeat row starts hidden and is shown only by the lock switch or by an existing
        // reminder in modify mode.
        repeatLayout.setVisibility(View.GONE);
        repeatView = (TextView) findViewById(R.id.tv_repeat);
        lockSwitch = (SwitchCompat)findViewById(R.id.sb_lock);
        
        if (isNewSchedule(schedule)) {
            mode = 0;
            getHeadBar().setTitleText("新建备忘");
            schedule = new Schedule();
            // The draft key joins "newSchedule" with the current user's Id, so each user has a
            // separate draft; onBackPressed writes it and saveNewSchedule removes it.
            String content = PrefUtil.getString(this, "newSchedule"+AppContext.getInstance().getCurrentUser().Id, "");
            contentEdit.setText(content);
            if (TextUtils.isEmpty(selectDay)) {
                // Without a selected day the default warn time is the current minute.
                schedule.WarnTime = dateFormat.format(System.currentTimeMillis());
            } else {
                schedule.WarnTime = selectDay+" "+DateUtils.format(System.currentTimeMillis(), "HH:mm");
            }
            timeView.setText(formatWarnTime(schedule.WarnTime));
            // Puts the cursor after a restored draft, or at 0 when there is none.
            contentEdit.setSelection(TextUtils.isEmpty(content)?0:contentEdit.getText().toString().length());
            characterCount.setText(contentEdit.length()+"/2000");
        }else{
            mode = 1;
            // An optional "time" extra overrides the stored WarnTime; it is applied before
            // oldWarnTime is captured, so oldWarnTime holds the override.
            time = intent.getStringExtra("time");
            if (!TextUtils.isEmpty(time)) {
                schedule.WarnTime = time;
            }
            LogUtil.log("modifyTime-----"+time);
            getHeadBar().setTitleText("修改备忘");
            oldWarnTime = schedule.WarnTime;
            contentEdit.setText(schedule.Content);
            contentEdit.setSelection(contentEdit.getText().toString().length());
            characterCount.setText(contentEdit.length()+"/2000");
            timeView.setText(formatWarnTime(schedule.WarnTime));
            // 查看此日程是否开启了提醒
            if (!TextUtils.isEmpty(schedule.LockTime)) {
                lockSwitch.setChecked(true);
                repeatLayout.setVisibility(View.VISIBLE);
                // Seeding repeat lets a save without reopening the repeat picker keep the stored
                // days, and it is passed as the preselection when the picker opens.
                repeat = schedule.Repeat;
                repeatView.setText(schedule.Repeat);
            }else{
                lockSwitch.setChecked(false);
            }
        }
        
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Only warns at 2000 or more characters; the text itself is not cut here.
                if(s.length()>=2000){
                    ToastUtil.show("备忘内容不能超过2000字！");
                }
                characterCount.setText(contentEdit.length()+"/2000");
            }
        });
        
        // The switch only shows or hides the repeat row; LockTime and Repeat are written from its
        // state in checkInput when saving.
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.log("sb_lock.isChecked()------" + lockSwitch.isChecked());
                if (lockSwitch.isChecked()) {
                    repeatLayout.setVisibility(View.VISIBLE);
                } else {
                    repeatLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * A schedule with empty Content is treated as new, which also keeps onBackPressed storing a
     * draft until checkInput has set Content.
     */
    private boolean isNewSchedule(Schedule schedule){
        return schedule == null || TextUtils.isEmpty(schedule.Content);
    }
    
    /** 修改日程 */
    private void updateSchedule(){
        // Marks the edit locally; it stays 1 unless the server request below is sent.
        schedule.ModifyState = 1;
        // Loads the stored row for this LocalId and current user to decide whether the server
        // should be told now.
        Schedule s = ScheduleDao.getInstance(mContext).findFirst(Selector.from(Schedule.class).where("LocalId", "!=", null).and("LocalId", "=", schedule.LocalId).and("UserId", "=", AppContext.getInstance().getCurrentUser().Id));
        // The request is sent only for a row with CreateState 0 whose ModifyState is neither 1 nor
        // 2; ModifyState is set to 2 before serialising, so the JSON and the local row both carry
        // 2.
        if(s != null && s.CreateState == 0 && s.ModifyState != 2 && s.ModifyState != 1){
            schedule.ModifyState = 2;
            Map<String, String> params = new HashMap<String, String>();
            params.put("schedule", JsonUtil.toJson(schedule));
            RequestManager.submit(new ScheduleUpdateTask("com.tormerex.dudu.action.UpdateSchedule", params));
        }
        // Only the listed columns are written, so other stored fields of the row stay unchanged.
        ScheduleDao.getInstance(mContext).update(schedule, WhereBuilder.b("LocalId", "!=", null).and("LocalId", "=", schedule.LocalId).and("UserId", "=", AppContext.getInstance().getCurrentUser().Id), "Content", "WarnTime", "LockTime", "Repeat", "CreateState", "ModifyState", "DeleteState");
        // 更新成功后更新闹钟
        ScheduleAlarmHelper.getInstance(mContext).setAlarm(schedule, true);
        ToastUtil.show("修改成功");
        Intent intent = new Intent();
        intent.putExtra("schedule", schedule);
        // oldWarnTime travels with the result alongside the edited schedule.
        intent.putExtra("oldWarnTime", oldWarnTime);
        setResult(Activity.RESULT_OK, intent);
        destroyCurrentActivity();
    }
    
    /** 保存新建的日程 */
    private void saveNewSchedule(){
        // LocalId is the current time in milliseconds as text; the same value is used by
        // updateSchedule to find the row later.
        schedule.LocalId = ""+System.currentTimeMillis();
        // CreateState 1 marks a locally created row, which updateSchedule later excludes from its
        // immediate server request.
        schedule.CreateState = 1;
        schedule.UserId = AppContext.getInstance().getCurrentUser().Id;
        schedule.CreateTime = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // 保存日程到本地
        ScheduleDao.getInstance(mContext).save(schedule);
        Map<String, String> params = new HashMap<String, String>();
        params.put("schedule", JsonUtil.toJson(schedule));
        // The local save happens first, so the schedule is stored even if this request fails.
        RequestManager.submit(new AddScheduleRequest("com.tormerex.dudu.action.AddSchedule", params));
        // 保存成功后，清空存储的数据
        PrefUtil.remove(this, "newSchedule"+AppContext.getInstance().getCurrentUser().Id);
        ScheduleAlarmHelper.getInstance(mContext).setAlarm(schedule, true);
        ToastUtil.show("保存成功");
        Intent intent = new Intent();
        intent.putExtra("schedule", schedule);
        setResult(Activity.RESULT_OK, intent);
        // 关闭窗口
        destroyCurrentActivity();
    }
    
    /** 判断输入的内容是否有效 */
    private boolean checkInput(){
        // The trimmed text is what gets stored, so input of only spaces counts as empty.
        String title = contentEdit.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            ToastUtil.show("备忘内容不能为空！");
            return false;
        }
        // 判断是否设置锁定
        if(lockSwitch.isChecked()){
            // 判断锁定时间是否为空
            if(TextUtils.isEmpty(schedule.WarnTime)){
                ToastUtil.show("必须要设置备忘时间");
                return false;
            }
            // 判断设置的锁定时间是否过期
            if (DateUtils.parseMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm") < System.currentTimeMillis()) {
                ToastUtil.show("您设置的备忘时间已过期，请重新设置");
                return false;
            }
            // LockTime mirrors WarnTime; Repeat takes the current repeat string, which may be null
            // if none was set or loaded.
            schedule.LockTime = schedule.WarnTime;
            schedule.Repeat = repeat;
        }else{
            // Turning the reminder off clears LockTime to "", the value initViews tests with
            // isEmpty to show the switch as off next time.
            schedule.LockTime = "";
            schedule.Repeat = null;
        }
        // The trimmed text is stored only once the time checks pass.
        schedule.Content = title;
        return true;
    }

    /**
     * Builds the picker once from the current WarnTime; onClick reuses dateDialog afterwards, so
     * the picker keeps its last state rather than rereading WarnTime.
     */
    private void showTimePicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_picker, null);
        final DayTimePicker picker = (DayTimePicker)view.findViewById(R.id.picker);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(DateUtils.parseMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm"));
        picker.init(cal, true, null);
        dateDialog = DialogUtil.createBuilder(this).setTitle("设置时间").setView(view).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
        // Replacing the positive button's listener after show() keeps the dialog open when the
        // chosen time is not after now; it is dismissed only on a valid pick.
        dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar calendar = picker.getCalendar();
                if (calendar.after(Calendar.getInstance())) {
                    String date_time = dateFormat.format(calendar.getTime());
                    LogUtil.log("Date_time-----"+date_time);
                    schedule.WarnTime = date_time;
                    timeView.setText(formatWarnTime(date_time));
                    dateDialog.dismiss();
                }else{
                    ToastUtil.show("对不起，在当前时间之前创建日程备忘没有意义");
                }
            }
        });
    }
    
    /**
     * Dispatches by view id: the time row opens or reopens the picker dialog, the repeat row opens
     * the repeat-day picker for a result.
     */
    public void onClick(View view){
        if (view.getId() == R.id.ll_time) {
            if (dateDialog == null) {
                showTimePicker();
            }else{
                dateDialog.show();
            }
        } else if (view.getId() == R.id.ll_repeat) {
            Intent intent = new Intent(mContext, ScheduleSelectRepeatDayActivity.class);
            // Passes the current comma-joined repeat string under "select" only when one exists.
            if (!TextUtils.isEmpty(repeat)) {
                intent.putExtra("select", repeat);
            }
            jumpToActivityForResult(intent, S_TO_C_SELECT_REPEAT);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Joins the returned days with commas, e.g. ["a","b","c"] gives "a,b,c"; a missing or
        // empty list gives "", which checkInput then stores as Repeat.
        if(Activity.RESULT_OK == resultCode && requestCode == S_TO_C_SELECT_REPEAT){
            ArrayList<String> select = data.getStringArrayListExtra("select"); 
            repeat = "";
            if(select != null && select.size()>0){
                for(int i = 0;i<select.size(); i++){
                    if(i == select.size()-1){
                        repeat = repeat + select.get(i);
                    }else{
                        repeat = repeat + select.get(i) +",";
                    }
                }
            }
            LogUtil.log("repeat--------"+repeat);
            repeatView.setText(repeat);
        }
    }
    
    @Override
    public void onBackPressed() {
        // The draft is written only while isNewSchedule holds, so modify mode and completed saves
        // never overwrite it.
        super.onBackPressed();
        if (isNewSchedule(schedule)) {//未点保存按钮，保存数据到sp
            PrefUtil.putString(this, "newSchedule"+AppContext.getInstance().getCurrentUser().Id, contentEdit.getText().toString());
        }
    }
}

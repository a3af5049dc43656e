/*
 * Edits one schedule memo, either creating a new one or changing one passed in the launching
 * intent; initViews picks the mode by whether the passed schedule has content. The save button
 * runs validateInput, which writes the text, lock time and repeat days into the schedule. Then
 * saveNewSchedule or saveModifiedSchedule writes it to the local database, may queue a background
 * sync task, refreshes ScheduleCache and returns the schedule as the activity result. The warn
 * time is kept as "yyyy-MM-dd HH:mm" text, set by the time picker dialog, and the repeat days come
 * back from the repeat-day screen through onActivityResult.
 */
package com.tormerex.cloud.module.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Schedule;
import com.tormerex.cloud.module.schedule.cache.ScheduleCache;
import com.tormerex.cloud.module.schedule.database.ScheduleDao;
import com.tormerex.cloud.module.schedule.task.AddScheduleTask;
import com.tormerex.cloud.module.schedule.task.UpdateScheduleTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建或者修改日程备忘的activity
 */
public class CreateOrModifyScheduleActivity extends BaseActivity {

    private EditText contentEdit;//输入日程内容的框
    private TextView countView,timeView,repeatView;//字数统计、闹钟时间、重复时间
    private LinearLayout repeatLayout;
    private SwitchCompat lockSwitch;//锁屏开关
    private Schedule schedule;//要被操作的schedule
    /**
     * selectDay is joined with " HH:mm" and parsed with the "yyyy-MM-dd HH:mm" pattern, so it must
     * be a "yyyy-MM-dd" string; repeatDays is a comma-joined list of the picked days.
     */
    private String oldWarnTime,selectDay,modifyTime,repeatDays;//旧的warntime,选择的一年的哪一天，闹钟时间，重复的日期
    private AlertDialog timePickerDialog;
    private int mode; // 0-新建模式，1-修改模式
    /**
     * Same pattern used to parse WarnTime everywhere in this class; formatWarnTime depends on the
     * date part being exactly 10 characters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 格式化时间
     */
    private String formatWarnTime(String time) {
        // Formats only the date part through DateUtil, then appends the input from index 10 on,
        // which is the space plus "HH:mm"; for "yyyy-MM-dd 08:30" the suffix is " 08:30".
        String temp = DateUtil.formatDateTime(this, DateUtil.parseToMillis(time, "yyyy-MM-dd HH:mm"));
        temp += time.substring(10);
        return temp;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        final Intent intent = getIntent();
        // The schedule extra may be missing or have no content, and selectDay is optional; both
        // cases lead to new mode below.
        schedule = (Schedule) intent.getSerializableExtra("schedule");
        selectDay = intent.getStringExtra("selectDay");
        getHeadBar().setRightText("保存");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput also copies Content, LockTime and Repeat into the schedule, so it
                // must run before either save method.
                if(!validateInput())
                    return;

                if (mode == 0){
                    saveNewSchedule();
                }else{
                    saveModifiedSchedule();
                }
            }
        });
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        contentEdit = findViewById(R.id.et_content);
        countView = findViewById(R.id.tv_count);
        timeView = findViewById(R.id.tv_time);

        repeatLayout =  findViewById(R.id.ll_repeat);
        repeatLayout.setVisibility(View.GONE);

        repeatView = findViewById(R.id.tv_repeat);

        lockSwitch = findViewById(R.id.sb_lock);

        // A passed schedule with empty Content is treated as new and replaced by a fresh Schedule
        // on the next line.
        if (isScheduleEmpty(schedule)) {
            mode = 0;
            getHeadBar().setTitleText("新建备忘");
            schedule = new Schedule();
            // Restores the draft that onBackPressed stored under a key built from the user Id;
            // saveNewSchedule removes the key.
            String content = BaseApplication.getInstance().getString2("newSchedule" + App.getInstance().getLoginInfo().Id, "");
            contentEdit.setText(content);
            //格式化为不带秒的时间
            if (TextUtils.isEmpty(selectDay))
                schedule.WarnTime = dateFormat.format(System.currentTimeMillis());
            else {
                // A day picked by the caller gets the current clock time, so only the date comes
                // from outside.
                schedule.WarnTime = selectDay + " " + DateUtil.formatTime(System.currentTimeMillis(), "HH:mm");
            }
            timeView.setText(formatWarnTime(schedule.WarnTime));
            contentEdit.setSelection(TextUtils.isEmpty(content) ? 0 : contentEdit.getText().toString().length());
            countView.setText(contentEdit.length() + "/2000");
        }else {
            mode = 1;
            // An optional "time" extra replaces WarnTime before oldWarnTime is read, so
            // oldWarnTime holds the replaced value, not the stored one.
            modifyTime = intent.getStringExtra("time");

            if(!TextUtils.isEmpty(modifyTime)){
                schedule.WarnTime = modifyTime;
            }

            LogManager.debug("modifyTime-----"+modifyTime);

            getHeadBar().setTitleText("修改备忘");
            oldWarnTime = schedule.WarnTime;
            contentEdit.setText(schedule.Content);
            contentEdit.setSelection(contentEdit.getText().toString().length());
            countView.setText(contentEdit.length() + "/2000");
            timeView.setText(formatWarnTime(schedule.WarnTime));
            // Lock state is taken from whether LockTime is non-empty, and the repeat row is shown
            // only when locked.
            if (TextUtils.isEmpty(schedule.LockTime)){
                lockSwitch.setChecked(false);
            }else {
                lockSwitch.setChecked(true);
                repeatLayout.setVisibility(View.VISIBLE);
                // Seeds repeatDays so that saving without opening the repeat picker keeps the old
                // repeat value.
                repeatDays = schedule.Repeat;
                repeatView.setText(schedule.Repeat);
            }

        }

        contentEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Only warns; the text is not cut here, and the count keeps updating.
                if (s.length() >= 2000)
                    ToastUtil.show("备忘内容不能超过2000字！");
                countView.setText(contentEdit.length() + "/2000");
            }
        });

        // Hiding the row keeps repeatDays; validateInput drops the repeat value when the switch is
        // off.
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.debug("sb_lock.isChecked()------"+lockSwitch.isChecked());
                if (lockSwitch.isChecked()){
                    repeatLayout.setVisibility(View.VISIBLE);
                }else {
                    repeatLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 判断schedule是否为空或者没有内容
     */
    private boolean isScheduleEmpty(Schedule schedule){
        return schedule == null || TextUtils.isEmpty(schedule.Content);
    }

    /**
     * 保存修改过的Schedule
     */
    private void saveModifiedSchedule() {
        // Default state for an edit that only goes to the local database.
        schedule.ModifyState = 1;
        // 查找数据库中对应的记录
        Schedule s = ScheduleDao.getInstance(mContext).queryFirst(Selector.from(Schedule.class)
                .where("LocalId", "!=", null).and("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id));
        // A sync task is queued only when the stored record exists with CreateState 0 and a
        // ModifyState other than 1 or 2; ModifyState is set to 2 before the JSON is made, so the
        // task carries 2.
        if (s != null && s.CreateState == 0 && s.ModifyState != 2 && s.ModifyState != 1){
            schedule.ModifyState = 2;
            Map<String, String> tmp = new HashMap<>();
            tmp.put("schedule", JsonUtils.toJson(schedule));
            BackgroundTaskManager.addTask(new UpdateScheduleTask("com.tormerex.dudu.action.UpdateSchedule", tmp));// 添加后台任务
        }
        // Writes only the listed columns, on the row matching both LocalId and the current user.
        ScheduleDao.getInstance(mContext).updateObject(schedule, WhereBuilder.b("LocalId", "!=", null)
                .and("LocalId", "=", schedule.LocalId).and("UserId", "=", App.getInstance().getLoginInfo().Id),
                "Content","WarnTime","LockTime","Repeat","CreateState","ModifyState","DeleteState");
        ScheduleCache.getInstance(mContext).addSchedule(schedule, true);
        ToastUtil.show("修改成功");
        Intent result = new Intent();
        // oldWarnTime - 修改之前的时间
        result.putExtra("schedule", schedule);
        // Returned with the schedule so the caller gets both the old and the new time.
        result.putExtra("oldWarnTime", oldWarnTime);
        setResult(RESULT_OK, result);
        destroyCurrentActivity();
    }

    /**
     * 新建并保存schedule
     */
    private void saveNewSchedule() {
        // The local Id is the current time in milliseconds as a string.
        schedule.LocalId = "" + System.currentTimeMillis();// 本地Id
        schedule.CreateState = 1;
        schedule.UserId = App.getInstance().getLoginInfo().Id;// 当前用户
        schedule.CreateTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"); // 当前时间作为创建时间
        // The JSON for the task is taken after LocalId, UserId and CreateTime are set, so the task
        // carries them.
        ScheduleDao.getInstance(mContext).saveObject(schedule);// 保存到数据库
        Map<String, String> tmp = new HashMap<>();
        tmp.put("schedule", JsonUtils.toJson(schedule));
        BackgroundTaskManager.addTask(new AddScheduleTask("com.tormerex.dudu.action.AddSchedule", tmp)); // 添加后台任务
        // The draft is cleared only after a successful create.
        BaseApplication.getInstance().remove(false, "newSchedule" + App.getInstance().getLoginInfo().Id);
        ScheduleCache.getInstance(mContext).addSchedule(schedule, true);
        ToastUtil.show("保存成功");
        Intent result = new Intent();
        result.putExtra("schedule", schedule);// 保存新建的schedule
        setResult(RESULT_OK, result);// 设置返回值
        destroyCurrentActivity();
    }

    /**
     * 判断输入内容是否合法
     */
    private boolean validateInput() {
        String errorMsg = null;
        // Trimmed, so whitespace-only text counts as empty and the trimmed text is what gets
        // saved.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content))
            errorMsg = "备忘内容不能为空！";
        else {
            // 判断备忘录中输入的时间是否合法
            if (lockSwitch.isChecked()){
                if (TextUtils.isEmpty(schedule.WarnTime)) {
                    errorMsg = "必须要设置备忘时间";
                } else if(DateUtil.parseToMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm") < System.currentTimeMillis()){
                    errorMsg = "您设置的备忘时间已过期，请重新设置";
                } else {
                    schedule.Content = content;
                    // LockTime is a copy of WarnTime; a non-empty LockTime is what initViews reads
                    // as the locked state.
                    schedule.LockTime = schedule.WarnTime;
                    schedule.Repeat = repeatDays;
                    return true;
                }
            }else {
                schedule.Content = content;
                schedule.LockTime = "";
                schedule.Repeat = null;
                return true;
            }
        }
        // Reached only on an error path, since each valid branch returns true.
        ToastUtil.show(errorMsg);
        return false;
    }

    /**
     * 显示时间选择的dialog
     */
    private void showTimePicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_picker,null);
        final DayTimePicker picker = view.findViewById(R.id.picker);
        Calendar calendar = Calendar.getInstance();
        // The picker starts at the current WarnTime.
        calendar.setTimeInMillis(DateUtil.parseToMillis(schedule.WarnTime, "yyyy-MM-dd HH:mm"));
        picker.initWithFlag(calendar, true, null);
        timePickerDialog = DialogBuilderFactory.createBuilder(this).setTitle("设置时间")
                .setView(view).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
        // The positive button got a null listener and is rebound after show(), so a rejected time
        // leaves the dialog open instead of closing it.
        timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = picker.getCalendar();
                // A time equal to now is rejected too, because it is not after the current time.
                if(!calendar.after(Calendar.getInstance()))
                    ToastUtil.show("对不起，在当前时间之前创建日程备忘没有意义");
                else {
                    String date_time = dateFormat.format(calendar.getTime());
                    LogManager.debug("Date_time-----"+date_time);
                    schedule.WarnTime = date_time;
                    timeView.setText(formatWarnTime(date_time));
                    timePickerDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x1eb matches the request code used when opening the repeat-day screen in onClick.
        if (RESULT_OK == resultCode && requestCode == 0x1eb){
            ArrayList<String> list = data.getStringArrayListExtra("select");
            // Joins the picked days with commas: ["a","b","c"] gives "a,b,c", and an empty or
            // missing list gives "".
            repeatDays = "";
            if (list != null && list.size() > 0){
                for (int i = 0; i < list.size(); i++) {
                    repeatDays += (i == list.size()-1 ? list.get(i) : list.get(i) + ",");
                }
            }
            LogManager.debug("repeat--------"+repeatDays);
            repeatView.setText(repeatDays);
        }
    }

    @Override
    public void onBackPressed() {
        // In new mode the schedule still has no content, so the raw text is stored as a draft.
        super.onBackPressed();
        if (isScheduleEmpty(schedule)){
            BaseApplication.getInstance().putString("newSchedule" + App.getInstance().getLoginInfo().Id, contentEdit.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity_create_or_modify_schedule);
        initViews();
    }

    /**
     * The dialog is built once and reshown later, so it keeps the picker's last position.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ll_time){
            if (timePickerDialog == null)
                showTimePicker();
            else
                timePickerDialog.show();
        }else if (view.getId() == R.id.ll_repeat){
            Intent intent = new Intent(mContext,ScheduleSelectRepeatDayActivity.class);
            // Passes the current comma-joined days so the repeat screen can preselect them.
            if (!TextUtils.isEmpty(repeatDays))
                intent.putExtra("select",repeatDays);
            jumpToActivityForResult(intent,0x1eb);
        }
    }

}

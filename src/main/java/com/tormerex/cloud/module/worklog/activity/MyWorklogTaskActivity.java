/*
 * Shows the user's important-instruction tasks in a WorklogTaskListFragment and narrows them with
 * three popup filter tabs (progress, type, review status) and a bottom date-range dialog. Each
 * filter choice stores its int code in a field and pushes all three codes to the fragment through
 * setQueryParams. A confirmed date range pushes the same codes plus the start and end strings
 * through setQueryParamsWithTime. The fragment reports back through onSummaryChanged, which sets
 * the count text and toggles the clear-dots button, and through onTaskClick, which keeps the
 * tapped task so onActivityResult can patch it and redraw. Red dots for the task group can be
 * cleared in bulk and trigger a redraw when they change.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CommonFilter;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.worklog.detail.WorklogTaskListFragment;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.CommonFilterContainer;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.FilterTabLayout;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描述：我的重要指令
 */
public class MyWorklogTaskActivity extends BaseActivity implements WorklogTaskListFragment.SummaryListener, WorklogTaskListFragment.TaskClickListener {
    // 选择时间相关
    private LinearLayout selectTimeLayout;
    private TextView totalRowCountView;
    private Button selectTimeButton;
    /**
     * Names which date field the picker writes into, start or end. It is shared by the dialog
     * listeners and DateViewClickListener, and reset to start whenever the dialog closes.
     */
    String selectedDateType = "start";
    /**
     * Assigned only by validateDateRange after a valid range is confirmed.
     */
    private String startDate; //开始时间字符串
    private String endDate;//结束时间字符串

    /**
     * The last task reported by onTaskClick; onActivityResult writes returned values into this
     * same object before redrawing the list.
     */
    private WorklogTask task;


    private FilterTabLayout filterTabLayout;
    private CommonFilterContainer progressFilter, typeFilter, statusFilter;

    // 类型
    private int typeValue = 0;
    // 审核状态
    private int statusValue = 0;
    // 进度
    private int progressValue = 0;

    /**
     * Option lists for the three tabs. In each list, code 0 is the all option and starts selected,
     * and the codes are what the fragment receives.
     */
    private List<CommonFilter> progressFilters = new ArrayList<>();
    private List<CommonFilter> typeFilters = new ArrayList<>();
    private List<CommonFilter> statusFilters = new ArrayList<>();
    private WorklogTaskListFragment taskFragment;
    private TextView clearDotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_activity_task_layout);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("重要指令");
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(WorklogTaskSearchActivity.class);
            }
        });

        // initViews looks views up in the layout, so it must follow setContentView.
        initViews();

        // 添加一些数据
        progressFilters.add(new CommonFilter(0, "全部", -1, true));
        progressFilters.add(new CommonFilter(1, "进行中", -1, false));
        progressFilters.add(new CommonFilter(2, "有风险", -1, false));
        progressFilters.add(new CommonFilter(3, "已完成", -1, false));
        progressFilters.add(new CommonFilter(4, "已延期", -1, false));

        typeFilters.add(new CommonFilter(0, "全部", -1, true));
        typeFilters.add(new CommonFilter(1, "我发起的", -1, false));
        typeFilters.add(new CommonFilter(2, "我是主要任务责任人", -1, false));
        typeFilters.add(new CommonFilter(3, "我是次要任务责任人", -1, false));

        // 审核状态：全部、待审核、审核通过、审核拒绝
        statusFilters.add(new CommonFilter(0, "全部", -1, true));
        statusFilters.add(new CommonFilter(1, "待审核", -1, false));
        statusFilters.add(new CommonFilter(2, "审核通过", -1, false));
        statusFilters.add(new CommonFilter(3, "审核拒绝", -1, false));


        // 初始化顶部筛选栏
        filterTabLayout = (FilterTabLayout) findViewById(R.id.filterTablayout);
        // Offsets popups by half the screen density, cast to whole pixels: a density of 3.0 gives
        // 1.5, stored as 1.
        filterTabLayout.setPopupOffsetY((int) (App.getInstance().getScreenDensity() * 0.5f));
        filterTabLayout.setTabStyle(new FilterTabLayout.TabStyle(14.0f, Color.parseColor("#666666"), getResources().getColor(getCustomTheme().getColorId())));

        // One container per tab; its option list and select listener are attached each time the
        // tab opens in onTabOpen.
        progressFilter = new CommonFilterContainer(mContext);
        typeFilter = new CommonFilterContainer(mContext);
        statusFilter = new CommonFilterContainer(mContext);

        // Tabs are indexed in the order they are added: 0 progress, 1 type, 2 review status,
        // matching the branches in onTabOpen.
        filterTabLayout.addViewTab("进度", true, progressFilter);
        filterTabLayout.addViewTab("类型", true, typeFilter);
        filterTabLayout.addViewTab("审核状态", true, statusFilter);

        filterTabLayout.setTabListener(new FilterTabLayout.TabListener() {
            @Override
            public boolean onTabPrepare(int index, PopupWindow popupWindow) {
                return true;
            }

            @Override
            public void onTabOpen(int index, PopupWindow popupWindow) {
                CommonFilterContainer container = null;
                CommonFilterContainer.OnTypeSelectListener listener = null;
                // Each open re-applies the tab's option list and a fresh listener. The chosen code
                // goes into the matching field, and the fragment always receives all three codes,
                // so changing one filter keeps the other two.
                if (index == 0) {
                    progressFilter.setFilters(progressFilters);
                    container = progressFilter;
                    listener = new CommonFilterContainer.OnTypeSelectListener() {
                        @Override
                        public void onTypeSelected(CommonFilter commonFilter) {
                            progressValue = progressFilter.getSelectedCommonFilter().type;
                            // Code 0 restores the tab's plain title; any other code shows the
                            // chosen option's name.
                            filterTabLayout.getCurTab().setTitle(progressValue == 0 ? "进度" : progressFilter.getSelectedCommonFilter().name);
                            filterTabLayout.dismissPopup();
                            taskFragment.setQueryParams(progressValue, typeValue, statusValue);
                        }
                    };
                } else if (index == 1) {
                    typeFilter.setFilters(typeFilters);
                    container = typeFilter;
                    listener = new CommonFilterContainer.OnTypeSelectListener() {
                        @Override
                        public void onTypeSelected(CommonFilter commonFilter) {
                            typeValue = typeFilter.getSelectedCommonFilter().type;
                            filterTabLayout.getCurTab().setTitle(typeValue == 0 ? "类型" : typeFilter.getSelectedCommonFilter().name);
                            // Only the type tab toggles a badge, shown when the selected option's
                            // count is positive.
                            filterTabLayout.getCurTab().setBadgeVisible(typeFilter.getSelectedCommonFilter().count > 0);
                            filterTabLayout.dismissPopup();
                            taskFragment.setQueryParams(progressValue, typeValue, statusValue);
                        }
                    };
                } else if (index == 2) {
                    statusFilter.setFilters(statusFilters);
                    container = statusFilter;
                    listener = new CommonFilterContainer.OnTypeSelectListener() {
                        @Override
                        public void onTypeSelected(CommonFilter commonFilter) {
                            statusValue = statusFilter.getSelectedCommonFilter().type;
                            filterTabLayout.getCurTab().setTitle(statusValue == 0 ? "审核状态" : statusFilter.getSelectedCommonFilter().name);
                            filterTabLayout.dismissPopup();
                            taskFragment.setQueryParams(progressValue, typeValue, statusValue);
                        }
                    };
                } else {
                    // An unknown index returns here, before container, which would still be null,
                    // is used.
                    return;
                }
                container.setTypeSelectListener(listener);
            }

            @Override
            public boolean onTabClose(int index, PopupWindow popupWindow) {
                return false;
            }

            @Override
            public boolean onTabClick(int index, boolean open) {
                return !open;
            }
        });


        // 添加列表
        taskFragment = new WorklogTaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("taskType", 0);
        bundle.putInt("fromType", 0);
        bundle.putInt("reviewType", 0);
        taskFragment.setArguments(bundle);
        // This activity receives both task clicks and summary changes from the fragment.
        taskFragment.setTaskClickListener((WorklogTaskListFragment.TaskClickListener) this);
        taskFragment.setSummaryListener((WorklogTaskListFragment.SummaryListener) this);
        addFragment(R.id.fragmentLayout, taskFragment);

        clearDotView = (TextView) findViewById(R.id.clearDotView);
        clearDotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. On yes, the group's kind-3 red dots are marked read
                // in the local store, and the list is redrawn so its dots update.
                DialogBuilderFactory.createBuilder(mContext)
                        .setMessage("确定要清除所有的红点吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RedDotDBHelper.getInstance().readType("P100170000", 3);
                                taskFragment.notifyDataChanged();
                                ToastUtil.show("红点已全部清除");
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        // Raises the button above its siblings so it draws over the list.
        clearDotView.bringToFront();
    }

    @Override
    protected void onRedDotChanged(String groupId, int type, int count) {
        super.onRedDotChanged(groupId, type, count);
        // Only changes for this group with kind 3 redraw the list; the null check covers a call
        // that arrives while taskFragment is still unassigned.
        if (TextUtils.equals("P100170000", groupId) && type == 3) {
            if (taskFragment != null) {
                taskFragment.notifyDataChanged();
            }
        }
    }

    /**
     * The button and the layout around it both open the same date dialog.
     */
    private void initViews() {
        totalRowCountView = (TextView) findViewById(R.id.tv_totalRowCount);
        selectTimeLayout = (LinearLayout) findViewById(R.id.ll_selectTimeLayout);
        selectTimeButton = (Button) findViewById(R.id.btn_selectTime);
        //点击弹出选择起始时间dialog
        selectTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
        selectTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    /**
     * Builds a new bottom-anchored, full-width dialog on every call. Back and outside touches
     * cannot cancel it, so only close or a valid OK dismisses it. Both of those reset
     * selectedDateType to start, so the next dialog begins by editing the start date.
     */
    public void showDatePicker() {
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle05);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.instruction_dialog_date_picker, null);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_close);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectedDateType = "start";//设为开始时间
            }
        });

        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        final TextView startDateView = (TextView) dialogView.findViewById(R.id.tv_start_date);
        final TextView endDateView = (TextView) dialogView.findViewById(R.id.tv_end_date);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rejected range leaves the dialog open with a toast. An accepted one has
                // already stored startDate and endDate, which are sent along with the current
                // filter codes.
                if (validateDateRange(startDateView, endDateView)) {
                    dialog.dismiss();
                    if (taskFragment != null) {
                        taskFragment.setQueryParamsWithTime(progressValue, typeValue, statusValue, startDate, endDate);
                    }
                    selectedDateType = "start";//设为开始时间
                }
            }
        });


        // Both fields default to today; a range saved in the button text replaces them below.
        String today = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        startDateView.setText(today);//开始时间
        endDateView.setText(today);//结束时间
        startDateView.setOnClickListener(new DateViewClickListener(dialogView));
        endDateView.setOnClickListener(new DateViewClickListener(dialogView));

        DayTimePicker dayTimePicker = (DayTimePicker) dialogView.findViewById(R.id.picker);
        String time = selectTimeButton.getText().toString();
        Calendar c = Calendar.getInstance();
        // The button text serves as saved state: text that contains 时间 or lacks 至 means no range
        // was chosen, so the picker opens on the current time. Otherwise a text such as A至B splits
        // into A and B, which refill the fields and place the picker at A. A split of any other
        // length keeps today's values and the current time from Calendar.getInstance.
        if (time.contains("时间") || !time.contains("至")) { // 不存在时间及时间格式错误
            c.setTimeInMillis(System.currentTimeMillis());
        } else { // 存在正常的时间,读取时间
            String split[] = time.split("至");// 获取时间
            if (split.length == 2) { // 字符串长度正常
                String start = split[0];
                String end = split[1];
                long startTime = DateUtil.parseToMillis(start, "yyyy-MM-dd");
                c.setTimeInMillis(startTime); // 欲选中的时间
                startDateView.setText(start);
                endDateView.setText(end);
            }
        }
        // Each picker change is formatted as yyyy-MM-dd and written into the field named by
        // selectedDateType; any other value of that field drops the change.
        dayTimePicker.initWithFlag(c, false, new DayTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(long timeMillis) {
                TextView dateTv = null;
                if (TextUtils.equals(selectedDateType, "start")) {// 开始时间
                    dateTv = startDateView;
                } else if (TextUtils.equals(selectedDateType, "end")) {// 结束时间
                    dateTv = endDateView;
                } else {
                    return;
                }
                String select_date = DateUtil.formatTime(timeMillis, "yyyy-MM-dd");
                dateTv.setText(select_date);
            }
        });
        dialog.show();
    }

    /**
     * Compares the two field texts as parsed millis. Equal dates pass, so a one-day range is
     * allowed. On success it stores both strings in the fields and writes start至end to the button,
     * the text showDatePicker later reads back.
     */
    private boolean validateDateRange(TextView startDateView, TextView endDateView) {
        // These locals shadow the fields of the same name; the fields are assigned explicitly
        // through this.
        String startDate = startDateView.getText().toString().trim();
        String endDate = endDateView.getText().toString().trim();
        long startTime = DateUtil.parseToMillis(startDate, "yyyy-MM-dd");
        long endTime = DateUtil.parseToMillis(endDate, "yyyy-MM-dd");
        if (startTime > endTime) {//开始时间大于结束时间
            ToastUtil.show("开始时间不能大于结束时间！");
            return false;
        } else {
            //赋值给成员变量
            if (startTime <= endTime) {
                this.startDate = startDateView.getText().toString().trim();
                this.endDate = endDateView.getText().toString().trim();
                selectTimeButton.setText(this.startDate + "至" + this.endDate);
                return true;
            }
            return false;

        }

    }


    /**
     * One instance per date field, each holding the dialog view so it can find both underline
     * indicators. A click chooses which field the picker edits and swaps the colors of the two
     * indicators.
     */
    class DateViewClickListener implements View.OnClickListener {

        View container = null;

        View startIndicator = null;//开始时间 下面指示的边框

        View endIndicator = null;//结束时间 下面指示的边框


        public DateViewClickListener(View View) {
            container = View;
            startIndicator = container.findViewById(R.id.v_start_date);
            endIndicator = container.findViewById(R.id.v_end_date);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_start_date) {
                selectedDateType = "start";
                startIndicator.setBackgroundColor(Color.parseColor("#0099cc"));
                endIndicator.setBackgroundColor(Color.parseColor("#231816"));

            } else if (v.getId() == R.id.tv_end_date) {
                selectedDateType = "end";
                endIndicator.setBackgroundColor(Color.parseColor("#0099cc"));
                startIndicator.setBackgroundColor(Color.parseColor("#231816"));
            }
        }
    }


    @Override
    public void onTaskClick(WorklogTask task) {
        this.task = task;
    }


    // 重写方法实现改变整个统计文本
    @Override
    public void onSummaryChanged(String summaryString, boolean hasFileChanged) {
        // hasFileChanged decides whether the clear-dots button is shown.
        totalRowCountView.setText(summaryString);
        clearDotView.setVisibility(hasFileChanged ? View.VISIBLE : View.GONE);
    }

    @Override
    public com.tormerex.cloud.bean.CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied. Code 100 copies Sub from the returned task, and code
        // 169 updates Status and Progress, keeping the current values when an extra is missing.
        // Both change the task kept by onTaskClick in place before the fragment redraws; any other
        // code returns without redrawing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                WorklogTask resultTask = (WorklogTask) data.getSerializableExtra("task");
                task.Sub = resultTask.Sub;
            } else if (requestCode == 169) {
                task.Status = data.getIntExtra("status", task.Status);
                task.Progress = data.getFloatExtra("progress", task.Progress);
            } else {
                return;
            }
            taskFragment.notifyDataChanged();
        }
    }


}

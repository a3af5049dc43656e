/*
 * Shows the checked daily report of many stores for one date, with stores split into groups, and
 * lets the user switch between daily and weekly totals, open or close each store, open detail or
 * comparison screens and remind a store to fill in its report. The fragment arguments give the
 * report code and date, and onActivityCreated then calls loadData. loadData either serves one of
 * four cached lists, keyed by totalType and groupType, or asks the server for the list. groupList
 * is the list the ReportGroupAdapter shows, and every load clears and refills it before notifying
 * the adapter.
 */
package com.tormerex.cloud.module.report.compare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.FileListAdapter;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.report.CheckReport;
import com.tormerex.cloud.bean.report.CheckReportByGroup;
import com.tormerex.cloud.bean.report.CheckReportDetail;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.report.activity.DailyReportCompareWithWeekActivity;
import com.tormerex.cloud.module.report.activity.DailyReportDetail4SimpleStoreActivity;
import com.tormerex.cloud.module.report.view.MyScrollExpandListView;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util2.FloatFormatter;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 核查过后的日报详情
 */
public class CheckDailyReportDetailFragment extends BaseFragment {
    /**
     * 工具条
     */
    private RadioGroup radioGroup;
    /**
     * Shows the empty, network-error or server-error state in place of the list. loadData hides it
     * first, and the load callbacks show it again when needed.
     */
    private EmptyView emptyView;
    /**
     * 全部收起
     */
    private TextView closeAllButton;
    /**
     * Expandable list with one parent row per group and one child row per store.
     */
    private MyScrollExpandListView expandListView;
    /**
     * Built in initViews over groupList, so it exists only after onViewCreated has run.
     */
    private ReportGroupAdapter adapter;

    /**
     * 日报名称
     */
    private String reportName;
    /**
     * 日报代号
     */
    private String reportCode;
    /**
     * 填报日期
     */
    private String targetDate;
    /**
     * 是否是体验模式
     */
    private boolean isExperience;
    /**
     * 是否是从无填报是小店跳转过来的
     */
    private boolean fromNoDataActivity;
    /**
     * totalType=0和groupType=1时
     */
    private List<CheckReportByGroup> dayListType1;
    /**
     * totalType=1和groupType=1时
     */
    private List<CheckReportByGroup> weekListType1;
    /**
     * totalType=0和groupType=2时
     */
    private List<CheckReportByGroup> dayListType2;
    /**
     * totalType=1和groupType=2时
     */
    private List<CheckReportByGroup> weekListType2;
    /**
     * 分组类型，默认显示地区
     */
    private int groupType = 1;
    /**
     * 日报和周报，默认日报
     */
    private int totalType = 0;
    /**
     * 用于显示的分组项
     */
    private List<CheckReportByGroup> groupList = new ArrayList<>();
    /**
     * 是否隐藏提醒按钮，默认不隐藏
     */
    private boolean isHideRemind = false;

    /**
     * Finds the layout's views and gives groupList to the adapter. After this, the class only
     * changes groupList in place (clear, then addAll) and calls notifyDataSetChanged; it never
     * reassigns the list.
     */
    private void initViews(View view){
        radioGroup = (RadioGroup) view.findViewById(R.id.rg);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        closeAllButton = (TextView) view.findViewById(R.id.btn_close_all);
        expandListView = (MyScrollExpandListView) view.findViewById(R.id.expandableListView);
        adapter = new ReportGroupAdapter(getContext(),groupList,R.layout.report_item_check_report_group_parent,R.layout.report_item_check_report_group_child);
        expandListView.setAdapter(adapter);
        // Listeners are attached last because their handlers use the views and the adapter found
        // above.
        setListeners();
    }

    private void setListeners(){
        closeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses every group that is shown. The expanded flag of each store is left as
                // it is, so a store that was open shows open again when its group is expanded.
                if(groupList != null && groupList.size() > 0){
                    for(int j = 0;j < groupList.size();j++){
                        expandListView.collapseGroup(j);
                    }
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The rb_day button selects daily totals (0), and any other checked button selects
                // weekly totals (1). groupType is not changed, so the reload keeps the current
                // grouping.
                totalType = checkedId == R.id.rb_day ?0:1;
                // The reload is queued through post rather than run inside the check-change
                // callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadData(targetDate,groupType);
                    }
                });
            }
        });
    }

    /**
     * Only the positive button sends a reminder, always with reminderType 2. Both buttons dismiss
     * the dialog.
     */
    private void showRemindConfirmDialog(final CheckReport report){
        DialogBuilderFactory.createBuilder(baseActivity).setTitle("提示").setMessage("确认要催该店的填报人进行填报吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                remindStore(report,2);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Sends one reminder request for a single store. The session parameters are the base, and
     * IsDemo=1 is added only in experience mode.
     */
    private void remindStore(CheckReport report,int reminderType){
        RequestParams params = new RequestParams(App.sessionParams);
        if(isExperience){
            params.putInt("IsDemo",1);
        }
        // 提醒类型（1：当天无人填报，提醒填报；2：今天已填报，再次提醒填报）
        params.putInt("reminderType",reminderType);
        // 日报的编号
        params.put("targetCode", reportCode);
        // 查询的日期
        params.put("makeDate",targetDate);
        // 需要被提醒的租户
        List<String> tenantIds = new ArrayList<>();
        tenantIds.clear();
        tenantIds.add(report.TenantId);
        // targetTenantIds is sent as a JSON list that holds only this store's TenantId.
        params.put("targetTenantIds", JsonUtils.toJson(tenantIds));
        // The progress dialog opens when the request starts and closes when it finishes. Only
        // success shows a toast here; failures are left to HttpResultHandler.
        HttpUtil.request(baseActivity, "mDailyReport/ReminderMakeByReportAndTenants", params, new HttpResultHandler(){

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
                ToastUtil.showToast("提醒成功！");
            }
        });
    }

    /**
     * Parent rows are CheckReportByGroup items from groupList. Child rows are the CheckReport
     * entries in each group's Groups list.
     */
    class ReportGroupAdapter extends GroupedListAdapter{

        public ReportGroupAdapter(Context context, List<CheckReportByGroup> items, int groupRes, int childRes) {
            super(context, items, groupRes, childRes);
        }

        /**
         * Returns null when the group, or its Groups list, is null or empty. Otherwise
         * childPosition indexes Groups directly, so callers must keep it below getChildrenCount.
         */
        public CheckReport getGroupReport(int groupPosition,int childPosition){
            if(items != null && items.get(groupPosition) != null
                    && ((CheckReportByGroup)items.get(groupPosition)).Groups != null
                    && ((CheckReportByGroup)items.get(groupPosition)).Groups.size() > 0){
                return ((CheckReportByGroup)items.get(groupPosition)).Groups.get(childPosition);
            }
            return null;
        }

        /**
         * Binds one store row. The header (name, eye, arrow, remind) is always bound. The item
         * list, image grid and file grid are shown only when report.expanded is set and that
         * section has data.
         */
        public void bindReportItem(ViewHolder holder, final CheckReport report, final int groupPosition, final int childPosition){
            TextView tvName = holder.findView(R.id.tv_name);
            ImageView ivEye = holder.findView(R.id.iv_eye);
            ImageView ivArrow = holder.findView(R.id.iv_arrow);
            TextView tvRemind = holder.findView(R.id.tv_remind);
            View lineView = holder.findView(R.id.line);
            View topLine = holder.findView(R.id.headLine);
            View picLayout = holder.findView(R.id.picLayout);
            View fileLayout = holder.findView(R.id.fileLayout);
            ImageGridView imageGridView = holder.findView(R.id.imageGridView);
            // 限制图片显示的个数
            imageGridView.setMaxCount(3);
            GridView fileListView = holder.findView(R.id.fileListView);
            final GridView scrollListView = holder.findView(R.id.scrollListView);
            View headLayout =holder.findView(R.id.headLayout);
            // These three flags decide the arrow, the remind button and the visibility of each
            // body section below.
            boolean hasItems = report.ReportItems != null && report.ReportItems.size() > 0;
            boolean hasImages = report.Images != null && report.Images.size() > 0;
            boolean hasFiles = report.CloudDisk != null && report.CloudDisk.size() > 0;

            // 门店名称
            tvName.setText(report.TenantName);
            headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open state is kept on the CheckReport itself, not on the row view, so it
                    // survives when rows are reused. notifyDataSetChanged rebinds every visible
                    // row to apply it.
                    report.expanded = !report.expanded;
                    notifyDataSetChanged();
                }
            });
            // The top divider is drawn only above the first store of a group.
            topLine.setVisibility(childPosition > 0 ?View.GONE : View.VISIBLE);
            // The eye button, which opens the single-store detail, exists only in daily mode.
            ivEye.setVisibility(totalType == 0 ? View.VISIBLE : View.GONE);
            // A store with no items, images or files has nothing to expand, so the arrow and
            // divider are hidden and the remind button is shown.
            if(!hasItems && !hasImages && !hasFiles){
                ivArrow.setVisibility(View.GONE);
                tvRemind.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
            }else{
                ivArrow.setVisibility(View.VISIBLE);
                tvRemind.setVisibility(View.GONE);

                // The arrow points up and the divider shows while the store is open. Otherwise the
                // arrow points down.
                if(report.expanded){
                    ivArrow.setImageResource(R.drawable.arrow_top);
                    lineView.setVisibility(View.VISIBLE);
                }else{
                    ivArrow.setImageResource(R.drawable.arrow_bottom);
                    lineView.setVisibility(View.GONE);
                }
            }

            ivEye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the report title, the date, this store's
                    // DailyReportId and TenantId, and the two mode flags.
                    Intent intent = new Intent(context, DailyReportDetail4SimpleStoreActivity.class);
                    intent.putExtra("title", reportName);
                    intent.putExtra("selectDay", targetDate);
                    intent.putExtra("dailyReportId", report.DailyReportId);
                    intent.putExtra("storeId", report.TenantId);
                    intent.putExtra("isExperience", isExperience);
                    intent.putExtra("fromNoDataActivity",fromNoDataActivity);
                    jumpToActivity(intent);
                }
            });
            tvRemind.setVisibility(isHideRemind ?View.GONE : View.VISIBLE);
            tvRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemindConfirmDialog(report);
                }
            });

            if (hasItems) {
                // The tag holds the report bound to this row right now. The detail adapter is
                // created only once per row view, so its click handlers read the tag to reach the
                // current report instead of the report the row showed first.
                scrollListView.setTag(report);
                // A reused row already has an adapter, and refreshData puts this report's items
                // into it. A new row gets a new adapter.
                BaseListAdapter detailAdapter = (BaseListAdapter) scrollListView.getAdapter();
                if (detailAdapter == null) {
                    scrollListView.setAdapter(new BaseListAdapter(CheckDailyReportDetailFragment.this.getContext(), report.ReportItems, R.layout.report_item_check_report_detail_child) {
                        @Override
                        public void bindData(ViewHolder holder, Object data, final int position) {
                            final CheckReportDetail detail = (CheckReportDetail) data;
                            TextView tvType = holder.findView(R.id.tv_type);
                            TextView tvValue = holder.findView(R.id.tv_value);
                            TextView tvInfo = holder.findView(R.id.tv_info);
                            ImageView ivUp = holder.findView(R.id.iv_up);
                            ImageView ivWarn = holder.findView(R.id.iv_warn);
                            ImageView ivWarnCircle = holder.findView(R.id.iv_warn_circle);

                            ivUp.setVisibility(View.GONE);
                            ivWarn.setVisibility(View.GONE);
                            ivWarnCircle.setVisibility(View.GONE);

                            // Each item shows its name followed by a full-width colon, then its
                            // value.
                            tvType.setText(detail.Name + "：");
                            // The info link shows only for items with ValueType 1. It opens the
                            // comparison with the previous week and passes this item's position
                            // and all items of the current store.
                            tvInfo.setVisibility(detail.ValueType == 1 ? View.VISIBLE : View.GONE);
                            tvInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CheckReport current = (CheckReport) scrollListView.getTag();
                                    Intent intent = new Intent(baseActivity, DailyReportCompareWithWeekActivity.class);
                                    intent.putExtra("position",position);
                                    intent.putExtra("timeString",targetDate);
                                    intent.putExtra("storeId", current.TenantId);
                                    intent.putExtra("storeName", current.TenantName);
                                    intent.putExtra("reportItems",current.ReportItems);
                                    intent.putExtra("isExperience", isExperience);
                                    intent.putExtra("fromNoDataActivity",fromNoDataActivity);
                                    jumpToActivity(intent);
                                }
                            });

                            // 显示预警图标
                            if(totalType == 1 && !TextUtils.isEmpty(detail.HitDesc)){
                                ivWarnCircle.setVisibility(View.VISIBLE);
                            }else{
                                ivWarnCircle.setVisibility(View.GONE);
                            }

                            // A normal item shows its formatted value in dark grey. In daily mode,
                            // an item with ValueType other than 0 also shows a trend arrow: up for
                            // Up 1, down for Up -1, and right for any other value.
                            if(!detail.Abnormal){
                                setFormattedValue(detail.IsRatio,detail.FillType,tvValue,detail.Value);

                                tvValue.setTextColor(Color.parseColor("#666666"));
                                ivWarn.setVisibility(View.GONE);
                                // 日报页面存在上下箭头
                                if (detail.ValueType != 0 && totalType == 0) {
                                    int imageResId;
                                    if (detail.Up == 1) {
                                        ivUp.setVisibility(View.VISIBLE);
                                        imageResId = R.drawable.report_icon_up;
                                    } else if (detail.Up == -1) {
                                        ivUp.setVisibility(View.VISIBLE);
                                        imageResId = R.drawable.report_icon_down;
                                    } else {
                                        ivUp.setVisibility(View.VISIBLE);
                                        imageResId = R.drawable.report_icon_right;
                                    }
                                    ivUp.setImageResource(imageResId);
                                } else {
                                    ivUp.setVisibility(View.GONE);
                                }
                            }else{
                                // An abnormal item shows MaskText as it is, without formatting, in
                                // lighter grey. Both icon slots are set to the warning icon.
                                tvValue.setText(detail.MaskText);
                                ivWarn.setVisibility(View.VISIBLE);
                                ivUp.setVisibility(View.VISIBLE);
                                ivWarn.setImageResource(R.drawable.report_icon_warn);
                                ivUp.setImageResource(R.drawable.report_icon_warn);
                                tvValue.setTextColor(Color.parseColor("#999999"));
                            }

                            // Opens a cancelable dialog with the item's HitDesc. Its commit button
                            // only dismisses the dialog.
                            ivWarnCircle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    View contentView = LayoutInflater.from(CheckDailyReportDetailFragment.this.getContext()).inflate(R.layout.report_dialog_daily_report_warn,null);
                                    TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
                                    TextView tvCommit = (TextView) contentView.findViewById(R.id.tv_commit);
                                    tvContent.setText(detail.HitDesc);
                                    final AlertDialog dialog = DialogBuilderFactory.createBuilder(CheckDailyReportDetailFragment.this.getContext()).setView(contentView).setCancelable(true).show();
                                    tvCommit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    detailAdapter.refreshData(report.ReportItems);
                }
            }

            // 有图片信息则显示图片动态，无则隐藏
            if (hasImages) {
                // The grid was limited to three images above, so a longer Images list shows only
                // its first three images.
                imageGridView.setImages(report.Images);
            }
            // 有文件信息则显示文件动态，无则隐藏
            if(hasFiles){
                // The file adapter is stored in the grid's tag so a reused row can refresh it
                // instead of building a new one. The layout spacing and the adapter are set only
                // when the adapter is first created.
                FileListAdapter fileAdapter = (FileListAdapter) fileListView.getTag();
                if (fileAdapter == null) {
                    fileAdapter = new FileListAdapter(baseActivity, report.CloudDisk, false);
                    fileListView.setTag(fileAdapter);
                    fileListView.setLayout(1, DensityUtil.dip2px(context, 10.0F), 0, 0);
                    fileListView.setAdapter(fileAdapter);
                } else {
                    fileAdapter.refreshData(report.CloudDisk);
                }
                // The listener is set again on every bind so that it uses this row's current
                // report. position indexes that report's CloudDisk list.
                fileListView.setOnItemClickListener(new GridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(GridView parent, View view, int position) {
                        Intent fileIntent = AppIntents.createActionIntent("CloudFileShowActivity");
                        fileIntent.putExtra("cloudFile", (Parcelable) report.CloudDisk.get(position));
                        fileIntent.putExtra("cloudFileType", CloudFileType.MYFILE);
                        jumpToActivity(fileIntent);
                    }
                });
            }

            // Sections are hidden through visibility only. For example, when a reused row gets a
            // report without images, its old grid contents stay in the view, but picLayout is
            // GONE.
            scrollListView.setVisibility(hasItems && report.expanded ?View.VISIBLE : View.GONE);
            picLayout.setVisibility(hasImages && report.expanded ?View.VISIBLE : View.GONE);
            fileLayout.setVisibility(hasFiles && report.expanded ?View.VISIBLE : View.GONE);
        }

        /**
         * Fills a group header with its name and description. The button reads 收起 (collapse) while
         * the group is open and 展开 (expand) while it is closed.
         */
        public void bindGroupItem(ViewHolder holder, CheckReportByGroup reportByGroup,int groupPosition,boolean isExpand){
            TextView tvGroupName = holder.findView(R.id.tv_groupName);
            TextView tvDes = holder.findView(R.id.tv_des);
            TextView btnClose = holder.findView(R.id.btn_close);

            tvGroupName.setText(reportByGroup.GroupName);
            tvDes.setText(reportByGroup.Des);
            btnClose.setText(isExpand ?"收起" : "展开");
        }

        @Override
        public void bindChild(ViewHolder holder, Object data, int groupPosition, int childPosition) {
            bindReportItem(holder,(CheckReport) data,groupPosition,childPosition);
        }

        @Override
        public void bindGroup(ViewHolder holder, Object data, int groupPosition, boolean isExpand) {
            bindGroupItem(holder,(CheckReportByGroup) data,groupPosition,isExpand);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getGroupReport(groupPosition,childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups that are null, or whose Groups list is null or empty, report zero children,
            // so getChild is never asked for a position in them.
            if(items != null && items.get(groupPosition) != null
                    && ((CheckReportByGroup)items.get(groupPosition)).Groups != null
                    && ((CheckReportByGroup)items.get(groupPosition)).Groups.size() > 0){
                return ((CheckReportByGroup)items.get(groupPosition)).Groups.size();
            }
            return 0;
        }
    }

    /**
     * 根据IsRatio和FillType显示数值
     * @param IsRatio 填报项是绝对值字段还是比例字段（0：否；1：是）
     * @param FillType 填报类型（1：直接加百分号；2：乘以100后加百分号）
     * @param view 要展示结果的view
     * @param value 日报填报内容的Value字段
     */
    public void setFormattedValue(int IsRatio, int FillType, TextView view, String value){
        // Only ratio fields (IsRatio 1) get a percent sign. For example, FillType 1 with "12"
        // shows "12%". FillType 2 with "0.125" is multiplied to 12.5, formatted by FloatFormatter,
        // and then gets "%".
        if(1 == IsRatio){
            if(1 == FillType){
                view.setText(value+"%");
                return;
            }else if(2 == FillType){
                // A value that does not parse as a float is not treated as an error. The code
                // falls through and shows the raw text.
                try{
                    float f = Float.valueOf(value);
                    view.setText(FloatFormatter.formatFloat(f * 100.0F)+ "%");
                    return;
                }catch (Exception e){

                }
            }
        }
        // Used for non-ratio fields, for a FillType other than 1 or 2, and for FillType 2 values
        // that do not parse.
        view.setText(value);
    }

    /**
     * 获取详情信息
     * @param selectDay 需要查询的日期
     * @param type 1是按地区查询，2是按大区查询
     */
    public void loadData(final String selectDay,final int type) {
        // The empty view is hidden at the start of every load. Each exit path sets it again for
        // its own result.
        emptyView.setVisibility(View.GONE);
        // groupType is stored before any branch, so a later day/week switch reloads with this
        // grouping.
        this.groupType = type;
        boolean show = false;
        // For the same date, the cached list for the current totalType and type is used if one
        // exists. A cached empty list also counts and shows the empty result. A cache slot that is
        // null falls through to the network request.
        if(TextUtils.equals(targetDate,selectDay)){
            if(totalType == 0 && type == 1){
                if(dayListType1 != null){
                    groupList.clear();
                    groupList.addAll(dayListType1);
                    adapter.notifyDataSetChanged();
                    show = true;
                }
            }else if(totalType == 0 && type == 2){
                if(dayListType2 != null){
                    groupList.clear();
                    groupList.addAll(dayListType2);
                    adapter.notifyDataSetChanged();
                    show = true;
                }
            }else if(totalType == 1 && type == 1){
                if(weekListType1 != null){
                    groupList.clear();
                    groupList.addAll(weekListType1);
                    adapter.notifyDataSetChanged();
                    show = true;
                }
            }else if(totalType == 1 && type == 2){
                if(weekListType2 != null){
                    groupList.clear();
                    groupList.addAll(weekListType2);
                    adapter.notifyDataSetChanged();
                    show = true;
                }
            }
            if(show == true){
                if(groupList.isEmpty()){
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
                return;
            }
        }else{
            // A new date makes all four caches stale, so the date is recorded and every slot is
            // cleared before the request.
            targetDate = selectDay;
            dayListType1 = null;
            weekListType1 = null;
            dayListType2 = null;
            weekListType2 = null;
        }

        LogManager.debug("totalType=========" + totalType);
        RequestParams params = new RequestParams(App.sessionParams);
        if (isExperience) {
            params.putInt("IsDemo", 1);
        }
        // 需要查询的时间节点
        params.put("targetDate", selectDay);
        // 日报或周报：0是日报，1是周报
        final int requestTotalType = totalType;
        params.putInt("totalType", requestTotalType);
        // 日报的编号
        params.put("code", reportCode);
        // 分组类型 1为地区分组，2为大区分组
        params.putInt("groupType", type);
        // The response is parsed as a list of CheckReportByGroup. The two false flags are passed
        // to ListResponseHandler unchanged.
        HttpUtil.request(getContext(), "mDailyReport/GetMultTenantGroupDailyReportListByDate", params, new ListResponseHandler<CheckReportByGroup>(CheckReportByGroup.class,false,false){

            @Override
            protected void handFinish() {
                // The progress dialog belongs to the host activity, not to the fragment.
                baseActivity.closeMyDialog();
            }

            @Override
            protected void handStart() {
                baseActivity.showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                // On failure the shown list is cleared. A retryable error offers a retry that runs
                // loadData again with the same date and grouping; any other error shows the
                // server-error state.
                super.onError(error, msg);
                groupList.clear();
                adapter.notifyDataSetChanged();
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(selectDay,type);
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<CheckReportByGroup> response) {
                // The cache slot is chosen from the totalType and type of the request. A null
                // response is stored as null, so the next call for that pair asks the server again.
                if(requestTotalType == 0 && type == 1){
                    dayListType1 = response;
                }else if(requestTotalType == 0 && type == 2){
                    dayListType2 = response;
                }else if(requestTotalType == 1 && type == 1){
                    weekListType1 = response;
                }else if(requestTotalType == 1 && type == 2){
                    weekListType2 = response;
                }
                // If the user switched between day and week while the request was running, the
                // response is cached but not shown. For example, a daily request answered after
                // the switch to weekly fills dayListType1 or dayListType2 and leaves the screen as
                // it is.
                if(requestTotalType != totalType){
                    return;
                }
                groupList.clear();
                if(response != null){
                    groupList.addAll(response);
                }
                adapter.notifyDataSetChanged();
                // A fresh server result opens every group. A result served from the cache does not
                // change which groups are open.
                for (int j = 0; j < groupList.size(); j++) {
                    expandListView.expandGroup(j);
                }
                // An empty or null response leaves groupList empty, and the empty-result state is
                // shown.
                if(groupList.isEmpty()){
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is loaded and the list stays empty.
        Bundle bundle = getArguments();
        if(bundle != null){
            // 日报名称
            reportName = bundle.getString("reportName");
            // 日报代号
            reportCode = bundle.getString("code");
            // 需要查询的时间节点
            targetDate = bundle.getString("targetDate");
            // 是否是高管体验独立链接 false无  true有
            isExperience = bundle.getBoolean("isExperience",false);
            // 是否是从无填报是小店跳转过来的
            fromNoDataActivity = bundle.getBoolean("fromNoDataActivity",false);
            // 是否隐藏提醒按钮,默认不隐藏
            isHideRemind = bundle.getBoolean("isHideRemind",false);
            // The first load uses the default grouping (1) and daily mode (0).
            loadData(targetDate,groupType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment framework
        // attaches it.
        return inflater.inflate(R.layout.report_fragment_check_daily_report_detail,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter are set up here. The fragment lifecycle calls onViewCreated before
        // onActivityCreated, so they exist when onActivityCreated triggers the first loadData.
        initViews(view);
    }
}

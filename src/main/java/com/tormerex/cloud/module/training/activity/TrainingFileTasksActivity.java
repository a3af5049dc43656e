/*
 * Lists training tasks that have files, paging through the "TrainingTask/GetTaskWithFiles"
 * endpoint with RefreshMode.BOTH. Each row shows the training name, the task name and a
 * start-to-end date range, and its file button opens TrainingFileMainActivity for that task's id.
 * onCreate styles the list divider and then starts the first refresh.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.FileTask;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

public class TrainingFileTasksActivity extends RefreshListActivity {

    /**
     * Builds the ListPage that owns the request, row binding, layout and refresh settings;
     * createRefreshProxy hands it to the base activity.
     */
    protected ListPage<FileTask> createListHelper() {
        return new ListPage<FileTask>(this) {

            @Override
            protected PageRequest2<FileTask> initRefreshRequest() {
                return new ListRequest<FileTask>(this, "TrainingTask/GetTaskWithFiles", FileTask.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // Adds nothing beyond the base request parameters.
                        super.initRequestParams(params);
                    }

                };
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected void bindItemData(ViewHolder holder, FileTask obj, int position) {
                bindTaskItem(holder, obj, position);
            }

            protected void bindTaskItem(ViewHolder holder, final FileTask entity, int position) {
                holder.setText2(R.id.trainingView, entity.TrainingName);
                holder.setText2(R.id.taskView, entity.Name);
                // Both times are cut from the full "yyyy-MM-dd HH:mm:ss" timestamp to "MM-dd", so
                // the range shows neither years nor clock times.
                holder.setText2(R.id.dateView, "任务时间：" + DateUtil.convertDateFormat(entity.StartTime, "yyyy-MM-dd HH:mm:ss", "MM-dd") + " 至 " + DateUtil.convertDateFormat(entity.EndTime, "yyyy-MM-dd HH:mm:ss",
                        "MM-dd"));

                View fileView = holder.findView(R.id.fileView);
                if (fileView != null) {
                    // Gives the button a defaultBlue rounded background with a 12 dp corner
                    // radius, converted to pixels for the screen density.
                    fileView.setBackgroundDrawable(GradientHelper.createCornerDrawable(getResources().getColor(R.color.defaultBlue), DensityUtil.dpToPx(mContext, 12)));
                }
                fileView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TrainingFileMainActivity.class);
                        // Only the task id is passed on, under the "taskId" key that
                        // TrainingFileMainActivity reads.
                        intent.putExtra("taskId", entity.Id);
                        jumpToActivity(intent);
                    }
                });
            }

            @Override
            protected ViewTypeProvider<FileTask> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<FileTask>(R.layout.training_item_file_task_layout);
            }

            protected RefreshListConfig createRefreshListConfig() {
                // Rows come back as FileTask, and view_include_empty_layout is the empty-state
                // layout handed to the config.
                return new RefreshListConfig(RefreshMode.BOTH, null, FileTask.class, R.layout.view_include_empty_layout);
            }

        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createListHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("岗位资料");
        // The divider becomes a 5 dp gap, and SRC_IN tints the divider drawable with the
        // defaultBg_f6 color.
        listView.setDividerHeight(DensityUtil.dpToPx(mContext, 5));
        listView.getDivider().setColorFilter(getResources().getColor(R.color.defaultBg_f6), PorterDuff.Mode.SRC_IN);

        // The first load starts only after the list view has been styled.
        startRefreshing();
    }

}

/*
 * Search screen for worklog tasks: it plugs into SearchActivity2 a search proxy whose page request
 * posts to "mDailyReport/MainTasksList" with filter values read from the launching intent plus the
 * typed keyword. Each result row is bound by the shared row binder from WorklogTaskListFragment,
 * which gets this activity as its task click listener. Tapping a row opens the task detail screen
 * for a result and remembers that task in selectedTask, and onTaskClick also sets it. When a
 * screen returns with RESULT_OK, onActivityResult copies the returned fields onto that remembered
 * task object in place and redraws the list without a new request.
 */
package com.tormerex.cloud.module.worklog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.worklog.WorklogTask;
import com.tormerex.cloud.bean.worklog.WorklogTaskResult;
import com.tormerex.cloud.module.worklog.detail.WorklogTaskListFragment;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.PageRequest2;

import java.util.ArrayList;
import java.util.Map;

public class WorklogTaskSearchActivity extends SearchActivity2<WorklogTask> implements WorklogTaskListFragment.TaskClickListener {

    @Override
    public void onTaskClick(WorklogTask task) {
        // Kept so onActivityResult knows which task object to update when a screen started from
        // this row returns.
        selectedTask = task;
    }

    @Override
    protected SearchProxy<WorklogTask> createSearchProxy() {
        return new SearchProxy<WorklogTask>(this) {
            @Override
            protected Class<WorklogTask> getItemClass() {
                return WorklogTask.class;
            }

            // Typed helper; the row layout and click handling come from the fragment's static
            // binder so search results look and act like the normal task list.
            protected void bindTask(ViewHolder holder, WorklogTask task, int position) {
                WorklogTaskListFragment.bindTaskItem(mContext, holder, task, position, WorklogTaskSearchActivity.this);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object task, int position) {
                // The proxy passes items as Object; the items here come from this proxy's request,
                // whose parseResult yields WorklogTask lists.
                bindTask(holder, (WorklogTask) task, position);
            }

            @Override
            protected ViewTypeProvider<WorklogTask> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.worklog_item_task_layout);
            }

            @Override
            protected PageRequest2<WorklogTask> initRefreshRequest() {
                // Filters are read when the request is built and kept in fields that
                // initRequestParams reads for every page; missing int extras become 0, and a
                // missing string extra replaces the "" default with null.
                taskType = getIntent().getIntExtra("taskType", 0);
                fromType = getIntent().getIntExtra("fromType", 0);
                reviewType = getIntent().getIntExtra("reviewType", 0);
                startTime = getIntent().getStringExtra("startTime");
                endTime = getIntent().getStringExtra("endTime");
                // ConvertRequest unwraps each WorklogTaskResult response into a plain task list
                // through parseResult.
                return new ConvertRequest<WorklogTaskResult, WorklogTask>(this, "mDailyReport/MainTasksList", WorklogTaskResult.class) {
                    @Override
                    protected ArrayList<WorklogTask> parseResult(WorklogTaskResult resp) {
                        // The datas list of the response becomes the items of the loaded page.
                        return resp.datas;
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // Ints are sent as decimal text, so taskType 2 is posted as "2".
                        params.put("taskType", taskType + "");
                        params.put("reviewType", reviewType + "");
                        params.put("fromType", fromType + "");
                        params.put("startTime", startTime);
                        params.put("endTime", endTime);
                        // The inherited searchKeyword goes with the filters, so the same date
                        // range and types apply to every keyword search.
                        params.put("keyword", searchKeyword);
                    }
                };
            }
        };
    }
    
    /**
     * The head bar is hidden and enter and exit animations are turned off for this screen.
     */
    @Override
    protected boolean showHeadBar() {
        return false;
    }
    
    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }
    
    /**
     * Filter values shared between initRefreshRequest, which fills them, and the request's params.
     */
    int taskType, fromType , reviewType;
    String startTime = "", endTime = "";
    private WorklogTask selectedTask;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled screen leaves the row as it
        // was.
        if (resultCode == RESULT_OK) {
            // Code 100 brings back a task whose Sub replaces the remembered task's; code 169 is
            // the detail screen opened by a row tap.
            if (requestCode == 100) {
                WorklogTask task = (WorklogTask) data.getSerializableExtra("task");
                this.selectedTask.Sub = task.Sub;
            } else if (requestCode == 169) {
                // Missing extras fall back to the current values, so a result carrying only
                // "status" leaves Progress unchanged.
                this.selectedTask.Status = data.getIntExtra("status", this.selectedTask.Status);
                this.selectedTask.Progress = data.getFloatExtra("progress", this.selectedTask.Progress);
            } else {
                // Unknown request codes return before notifyDataSetChanged, so no redraw happens.
                return;
            }
            // Redraws the rows so the task object changed above shows its new values.
            notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default divider is replaced by an empty gap of 15 dp, e.g. 30 px at density 2.0.
        listView.setDivider(null);
        listView.setDividerHeight((int) (App.getInstance().getScreenDensity() * 15));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the tapped row's count badge right away, before the detail screen opens.
                view.findViewById(R.id.tv_im_count).setVisibility(View.INVISIBLE);
                WorklogTask task = (WorklogTask) adapter.getItem(position);
                Intent intent = new Intent(mContext, WorklogTaskDetailActivity.class);
                intent.putExtra("task", task);
                jumpToActivityForResult(intent, 169);
                // Remembered so the result for code 169 is written onto this task.
                selectedTask = task;
            }
        });
    }
    
}

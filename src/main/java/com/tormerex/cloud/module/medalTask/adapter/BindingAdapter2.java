/*
 * Binds a grouped, date-keyed list of mission tasks to a recycler view. Each group gets a header
 * with its day and completed/pending counts, and each child row shows one task's state icon,
 * reward text, progress and a selection checkbox. Selection lives in three shared structures:
 * taskIds, netMap and states. The checkbox click, the delete callback and every child bind all
 * read or rebuild them. After each selection change, setOperateStyle tells OperateStyleListener
 * how the operation bar should look, and UpdateSelectDataListener receives the current taskIds and
 * netMap. Deleting an extra task asks for confirmation, posts to the server, and drops the row and
 * its selection only on success.
 */
package com.tormerex.cloud.module.medalTask.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.module.medalTask.bean.PersonMissionBean;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DateUtil2;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SpanUtils;
import com.tormerex.cloud.view.groupedrecyclerview.adapter.BaseGroupedAdapter;
import com.tormerex.cloud.view.groupedrecyclerview.holder.GroupedViewHolder;
import com.tormerex.cloud.view.progressbar.MyProgressBar2;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BindingAdapter2 extends BaseGroupedAdapter {
    /**
     * Held by reference as passed to the constructor, so the row removal after a delete also
     * changes the caller's list.
     */
    ArrayList<PersonMissionBean> mGroups;
    private OnMyItemClickListener onMyItemClickListener;
    private OperateStyleListener operateStyleListener;
    private UpdateSelectDataListener updateSelectDataListener;
    private String taskType;
    //选中的netMap
    private Map<String, PersonMissionBean.TasksBean> netMap = new HashMap<>();
    //选中的taskIds
    private HashSet<String> taskIds = new HashSet<>();
    //选中的状态
    private HashSet<Integer> states = new HashSet<>();

    public BindingAdapter2(Context context, ArrayList<PersonMissionBean> list, String taskType) {
        super(context, false);
        this.mGroups = list;
        this.taskType = taskType;
        states.clear();
    }

    /**
     * Linear scan comparing date strings; returns the first group whose date equals ge's date, or
     * -1 when none matches.
     */
    public int getGroupIndex(PersonMissionBean ge) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.get(i).getDate().equals(ge.getDate())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups, but the other methods index mGroups without
        // this check.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group whose task list is null reports zero children.
        List<PersonMissionBean.TasksBean> list = mGroups.get(i).getTasks();
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean hasHeader(int i) {
        // Every group gets a date header and no group gets a footer.
        return true;
    }

    @Override
    public boolean hasFooter(int i) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.mission_adapter_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.mission_adapter_child;
    }

    @Override
    public void onBindHeaderViewHolder(GroupedViewHolder holder, final int groupPosition) {
        // Skips positions past the end of the list, which can happen if a bind arrives for a group
        // that no longer exists.
        if (groupPosition < mGroups.size()) {
            PersonMissionBean bb = mGroups.get(groupPosition);
            // Group dates carry a time part; only the day portion is shown in the header.
            holder.setItemText(R.id.tv_header, DateUtil.convertDateFormat(bb.getDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            int completedCount = bb.getCompletedCount();//已完成任务的数量
            int pendingReviewCount = bb.getPendingReviewCount();//待审核任务的数量
            holder.setItemText(R.id.tv_finish, "已完成：" + completedCount);
            holder.setItemText(R.id.tv_waitCheck, "待审核：" + pendingReviewCount);
        }
    }

    @Override
    public void onBindFooterViewHolder(GroupedViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(GroupedViewHolder holder, final int groupPosition, final int childPosition) {
        LogManager.warn("ZKM:groupPosition=" + groupPosition + " ,childPosition=" + childPosition);
        // Binds only when both positions are still inside the current lists.
        if (groupPosition < mGroups.size() && childPosition < mGroups.get(groupPosition).getTasks().size()) {
            final PersonMissionBean.TasksBean bb = mGroups.get(groupPosition).getTasks().get(childPosition);
            LogManager.warn("PersonMissionBean.TasksBean=" + JsonUtils.toJson(bb));
            ImageView iv_delete = holder.findViewCached(R.id.iv_delete);
            // The delete icon appears only for task type "1". It also requires that the task is
            // not finished (state 2 or 4) and that the group's day is within 7 days of today.
            if ("1".equals(taskType)) {//自增任务
                if (bb.getState() != 2 && bb.getState() != 4//任务未完成，且日期与当前日期相差7天之内，才能删除
                        && isMis7Day(mGroups.get(groupPosition).getDate())) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            } else {
                iv_delete.setVisibility(View.GONE);
            }
            TextView tv_isMustCompleted = holder.findViewCached(R.id.tv_isMustCompleted);
            if (bb.isIsMustCompleted()) {
                tv_isMustCompleted.setVisibility(View.VISIBLE);
            } else {
                tv_isMustCompleted.setVisibility(View.GONE);
            }
            holder.setItemText(R.id.tv_name, bb.getName());
            // The placeholder "[star]" is later replaced by an icon. For content "Read" with 5
            // stars the text is "Read奖励[star]+5", so the icon covers indices 6 to 12 and the
            // colour runs from index 12 to 14.
            holder.setItemText(R.id.tv_content, bb.getContent() + "奖励[star]+" + bb.getCompleteStars());
            TextView tv_content = holder.findViewCached(R.id.tv_content);
            String str = tv_content.getText().toString().trim();
            // The coloured range starts at the first "+" in the text, so a "+" inside the content
            // itself would move where the colour begins.
            SpanUtils.applySpans(mContext, tv_content, str, str.indexOf("[star]"), str.indexOf("[star]") + 6, R.mipmap.ic_star, str.indexOf("+"), str.length(), Color.parseColor("#FFB359"));

            final ImageView iv_icon = holder.findViewCached(R.id.iv_icon);
            // The cover options are used when the view has no drawable yet; the honor options are
            // used when a recycled holder already shows an image.
            ImageLoader.getInstance().displayImage(bb.getHonorImg(), iv_icon, iv_icon.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.honorOptions());
            holder.setItemText(R.id.tv_standard, "任务标准：" + bb.getStandard());
            holder.setItemText(R.id.tv_currentPort, bb.getCurrentPort() + "");
            holder.setItemText(R.id.tv_endPort, bb.getEndPort() + "");

            TextView tv_rejectCount = holder.findViewCached(R.id.tv_rejectCount);
            // The text is set even when the count is zero; the view is simply hidden then.
            tv_rejectCount.setVisibility(bb.getRejectCount() > 0 ? View.VISIBLE : View.GONE);
            tv_rejectCount.setText("已被驳回" + bb.getRejectCount() + "次");
            TextView tv_commentCount = holder.findViewCached(R.id.tv_commentCount);
            tv_commentCount.setText(bb.getCommentCount() + "");
            tv_commentCount.setVisibility(bb.getCommentCount() > 0 ? View.VISIBLE : View.GONE);
            ImageView iv_state = holder.findViewCached(R.id.iv_state);
            // States 2 and 4 both show the finished icon, 1 shows under review, 0 shows not
            // submitted, and any other state hides the icon.
            if (bb.getState() == 2 || bb.getState() == 4) {//已完成
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.task_finish);
            } else if (bb.getState() == 1) {//待审核
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.task_review);
            } else if (bb.getState() == 0) {//未提交
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.ic_uncommitted);
            } else {
                iv_state.setVisibility(View.GONE);
            }
            final CheckBox cb_select = holder.findViewCached(R.id.cb_select);
            // Base rule: state 0 or 1 is selectable only when no image is required or one is
            // already uploaded, state 3 is always selectable, and everything else is disabled. The
            // block after the click listener may change this.
            if ((bb.getState() == 0 && (!bb.IsUploadImage || bb.IsExistsImage))
                    || (bb.getState() == 1 && (!bb.IsUploadImage || bb.IsExistsImage))
                    || bb.getState() == 3) {
                cb_select.setEnabled(true);
            } else {
                cb_select.setEnabled(false);
            }
            MyProgressBar2 myProgressBar = holder.findViewCached(R.id.myProgressBar);
            myProgressBar.setProgressRatio(bb.getCurrentPort(), bb.getEndPort());

            // Including the group date and task type keeps the same task id distinct across days
            // and task types. For example, user 7, task 15, day D and type "1" give "7_15_D_1".
            final String key = App.getInstance().getLoginInfo().Id + "_" + bb.getId() + "_" + mGroups.get(groupPosition).getDate() + "_" + taskType;
            // Holders are recycled, so the checked state must be set on every bind; an entry that
            // is selected but disabled shows unchecked.
            if (taskIds.contains(key) && cb_select.isEnabled()) {
                cb_select.setChecked(true);
            } else {
                cb_select.setChecked(false);
            }
            cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tasks that need an image but have none cannot change selection; only the
                    // toast shows, and the sets stay as they are.
                    if (bb.IsUploadImage && !bb.IsExistsImage) {//IsUploadImage：任务上传图片。IsExistsImage：是否已上传图片
                        ToastUtil.show("此任务需要先上传图片！");
                    } else {
                        if (taskIds.contains(key)) {
                            cb_select.setChecked(false);
                            taskIds.remove(key);
                            if (netMap.containsKey(key)) {
                                netMap.remove(key);
                            }
                            //按剩余选中项重新统计状态，其它选中项可能也是同一状态
                            states.clear();
                            for (PersonMissionBean.TasksBean selected : netMap.values()) {
                                states.add(selected.getState());
                            }
                        } else {
                            cb_select.setChecked(true);
                            taskIds.add(key);
                            netMap.put(key, bb);
                            if (!states.contains(bb.getState())) {
                                states.add(bb.getState());
                            }
                        }
                        // A full refresh is needed because selecting or deselecting changes
                        // states, which controls which other rows are enabled.
                        notifyDataSetChanged();
                        if (updateSelectDataListener != null) {
                            updateSelectDataListener.updateSelectDate(taskIds, netMap);
                        }
                    }
                    // Runs in both branches, so the operation bar is re-evaluated even when
                    // selection was blocked.
                    setOperateStyle();
                }
            });
            // Makes selections of states 3 and 4 mutually exclusive, with 3 taking precedence if
            // both are present. With a 3 selected, rows in 0, 1 or 3 are enabled and 2 and 4 are
            // disabled; with a 4 selected, 3 is swapped for 4. This overrides the base rule, so a
            // state-0 row still missing its image can become enabled, but the click guard still
            // refuses it.
            if (states.contains(3)) {
                if (bb.getState() == 0 || bb.getState() == 1 || bb.getState() == 3) {
                    cb_select.setEnabled(true);
                } else {
                    cb_select.setEnabled(false);
                }
            } else if (states.contains(4)) {
                if (bb.getState() == 0 || bb.getState() == 1 || bb.getState() == 4) {
                    cb_select.setEnabled(true);
                } else {
                    cb_select.setEnabled(false);
                }
            }
            LinearLayout ll_itemLayout = holder.findViewCached(R.id.ll_itemLayout);
            // Tapping the row body only repeats the image reminder; it has no other action.
            ll_itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bb.IsUploadImage && !bb.IsExistsImage) {//IsUploadImage：任务上传图片。IsExistsImage：是否已上传图片
                        ToastUtil.show("此任务需要先上传图片！");
                    }
                }
            });
            ImageView iv_publish = holder.findViewCached(R.id.iv_publishTaskRecord);
            iv_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The publish icon hands the bound task to the item listener, if one is set.
                    if (onMyItemClickListener != null) {
                        onMyItemClickListener.onMyItemClick(bb);
                    }
                }
            });

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion happens only after the user confirms; cancelling just closes the
                    // dialog.
                    DialogBuilderFactory.createBuilder(mContext)
                            .setMessage("确定删除 " + bb.getName() + " 额外任务吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDeleteExtraTask(key, bb.getId(), groupPosition, childPosition, bb);
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Sends a one-element JSON array of task ids, for example [15], together with the session
     * parameters. Local state changes only inside the success callback.
     */
    private void doDeleteExtraTask(final String key, final int taskId, final int groupPosition, final int childPosition, final PersonMissionBean.TasksBean bb) {
        ArrayList<Integer> taskLists = new ArrayList<>();
        taskLists.add(taskId);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("taskIds", JsonUtils.toJson(taskLists));

        HttpUtil.request(mContext, "Honor/DeleteExtraTask", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                LogManager.warn("doDeleteExtraTask=" + result);
                try {
                    // The local row is removed only after the server reports success, at the
                    // position the task holds in the current lists.
                    int currentGroup = -1;
                    int currentChild = -1;
                    // Finds the task by object identity in the current lists rather than by the
                    // positions captured at bind time, which earlier removals may have shifted.
                    // The outer loop stops once a match is found.
                    for (int i = 0; i < mGroups.size() && currentChild < 0; i++) {
                        List<PersonMissionBean.TasksBean> tasks = mGroups.get(i).getTasks();
                        for (int j = 0; tasks != null && j < tasks.size(); j++) {
                            if (tasks.get(j) == bb) {
                                currentGroup = i;
                                currentChild = j;
                                break;
                            }
                        }
                    }
                    // If the task is no longer in any list, no row is removed, but the selection
                    // is still cleaned up below.
                    if (currentChild >= 0) {
                        mGroups.get(currentGroup).getTasks().remove(currentChild);
                        // Signals just this removal rather than a full refresh, after the backing
                        // list has been changed.
                        notifyChildRemoved(currentGroup, currentChild);
                    }
                    if (taskIds.contains(key)) {
                        taskIds.remove(key);
                        if (netMap.containsKey(key)) {
                            netMap.remove(key);
                        }
                    }
                    // Rebuilt from the remaining selections so that a state held only by the
                    // deleted task stops affecting enabling and the operation bar.
                    states.clear();
                    for (String k : netMap.keySet()) {
                        int state = netMap.get(k).State;
                        states.add(state);
                    }
                    setOperateStyle();
                    if (updateSelectDataListener != null) {
                        updateSelectDataListener.updateSelectDate(taskIds, netMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
   与当前日期相差天数（绝对值）不超过7天
    */
    private boolean isMis7Day(String endDate) {
        // Today comes from TimeManager's best time, formatted and reparsed to a day so that both
        // dates compare at day precision.
        long date = TimeManager.getInstance().getBestTime();
        String formatTime = DateUtil.formatTime(date, "yyyy-MM-dd");

        Date date1 = DateUtil2.parseDate(formatTime, "yyyy-MM-dd");
        Date date2 = DateUtil2.parseDate(endDate, "yyyy-MM-dd");

        int days = DateUtil2.daysBetween(date1, date2);//相差天数
        LogManager.warn("ZKM:相差天数 7天内=" + days);
        int k;
        // Takes the absolute day difference, so a date 7 days before or after today passes and one
        // 8 days away does not.
        if (days < 0) {
            k = 0 - days;
        } else {
            k = days;
        }
        if (k <= 7) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the current selection into three flags for the listener. States {0,1} give show=true,
     * enabled=true, visible=true. States {0,3} give show=true, enabled=true, visible=false. States
     * {4} give show=true, enabled=false, visible=true. An empty set gives show=false and
     * enabled=false.
     */
    private void setOperateStyle() {
        boolean showLayout = false;//是否显示操作布局
        boolean visibleFlag = false;
        boolean enabledFlag = true;
        // Showing the layout needs both taskIds and netMap to be non-empty; in the 3 and 4
        // branches this is the only thing that decides it.
        if (taskIds != null && taskIds.size() > 0 && netMap != null && netMap.size() > 0) {
            showLayout = true;
        } else {
            showLayout = false;
        }
        if (states.contains(3)) {
            enabledFlag = true;
            visibleFlag = false;
        } else if (states.contains(4)) {
            enabledFlag = false;
            visibleFlag = true;
        } else if (states.size() > 0) {
            showLayout = true;
            visibleFlag = true;
        } else {
            showLayout = false;
            enabledFlag = false;
        }

        if (operateStyleListener != null) {
            operateStyleListener.isShowOperateLayout(showLayout, enabledFlag, visibleFlag);
        }
    }

    /**
     * Clears only states; taskIds and netMap keep their entries until a deselect or delete
     * rebuilds states from netMap.
     */
    public void clearStates() {
        this.states.clear();
    }


    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    /**
     * Receives the task whose publish icon was tapped.
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(PersonMissionBean.TasksBean bean);
    }


    public void setOperateStyleListener(OperateStyleListener operateStyleListener) {
        this.operateStyleListener = operateStyleListener;
    }

    /**
     * Receives the three flags computed by setOperateStyle after each selection change or delete.
     */
    public interface OperateStyleListener {
        void isShowOperateLayout(boolean showLayout, boolean enabledFlag, boolean visibleFlag);
    }

    public void setUpdateSelectDataListener(UpdateSelectDataListener updateSelectDataListener) {
        this.updateSelectDataListener = updateSelectDataListener;
    }

    /**
     * Receives the adapter's own taskIds set and netMap, not copies, so changes made by the
     * listener affect the adapter's selection.
     */
    public interface UpdateSelectDataListener {
        void updateSelectDate(HashSet<String> taskIds, Map<String, PersonMissionBean.TasksBean> netMap);
    }
}

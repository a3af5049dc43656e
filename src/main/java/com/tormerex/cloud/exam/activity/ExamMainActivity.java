/*
 * Shows a paged, pull-to-refresh list of exams fetched from the server, and draws each row from a
 * status recomputed against server time and from whether the logged-in user is one of the exam's
 * takers. loadExams requests a page and appends the results to the shared exams list through
 * appendExams, which calls setupAdapter. On the first call setupAdapter builds the adapter and the
 * row-tap handler; on later calls it only notifies the adapter. pageIndex is shared state:
 * pull-refresh, the broadcast receiver and onNewIntent reset it to 1 before loading, and each
 * non-null response increments it, so load-more asks for the next page. Row buttons, row taps and
 * the swipe menu open other screens or send delete requests that remove the row locally when they
 * succeed.
 */
package com.tormerex.cloud.exam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.cache.DataCache.CacheKey;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ExamManListBean;
import com.tormerex.cloud.bean.ExamUser;
import com.tormerex.cloud.bean.ExaminationInfo;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.HttpError.ErrorType;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners.OnLoadListener;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**考试首页*/
public class ExamMainActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator{

    private TextView setButton,practiceButton;
    private RefreshListContainer refreshContainer;
    private SwipeMenuListView menuListView;
    private SimpleNoDataView noDataView;
    
    /**
     * One-based page requested next; it is sent as "page" and advanced only after a non-null
     * response, so a failed load retries the same page.
     */
    private int pageIndex = 1;
    /**
     * Sent as "rows" and also used as the full-page threshold that decides whether load-more stays
     * enabled.
     */
    private int pageSize = 10;
    
    /**
     * Backing list shared by the adapter, the row-tap handler and both delete callbacks; it is
     * cleared only when a page-1 response arrives.
     */
    private List<ExamManListBean> exams = new ArrayList<>();
    /**
     * Created lazily by the first setupAdapter call; it stays null until the first non-null page
     * arrives, and the delete callbacks rely on it being set by then.
     */
    private CommonAdapter<ExamManListBean> adapter;
    /**
     * Set to this activity in onCreate before anything reads it.
     */
    private Context context;
    /**
     * Built lazily by isPastTime and reused for every comparison afterwards.
     */
    private SimpleDateFormat dateFormat;
    
    /**
     * Registered in onCreate for the action "ExamMainActivity"; each broadcast restarts from page
     * 1 and shows the refresh indicator, the same as a first load.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageIndex = 1;
            loadExams(true);
        }
    };
    
    /**秒数转换成秒或分钟*/
    private String formatDuration(int sec){
        String ms = "";
        int min = sec / 60;
        if(min == 0){ //只有秒
            ms += sec + "秒";
        }else{ //有分钟数
            int s = sec % 60;
            if(s == 0){ //刚好整分
                ms += min + "分钟";
            }else{
                // A partial minute counts as a full one, which is why 61 seconds is shown as 2
                // minutes.
                ms += (min + 1) + "分钟";
            }
        }
        return ms;
    }
    
    /**
     * Needs menuListView, so initViews must already have run. Only the first call builds the
     * adapter and installs the item-click handler. Later calls just refresh the views from the
     * exams list, which has already been updated in place.
     */
    private void setupAdapter(){
        if(adapter == null){
            adapter = new CommonAdapter<ExamManListBean>(context, exams, R.layout.exam_item_exam_main) {
                @Override
                public int getViewTypeCount() {
                    // Two view types are declared so that recycled rows are reused only within the
                    // same type.
                    return 2;
                }

                @Override
                public int getItemViewType(int position) {
                    // Rows whose Status is 2 at the time of the call get type 1. Status can be
                    // overwritten by an earlier bindData of the same bean, so the type follows the
                    // last recomputed value.
                    return ((ExamManListBean) getItem(position)).Status == 2 ? 1 : 0;
                }

                @Override
                public void bindData(ViewHolder holder, final ExamManListBean bean, int position) {
                    // Filled with the takers' user ids, so that the current user's membership can
                    // be tested once per bind.
                    List<String> examUserIds =new ArrayList<>();// 考试人id集合
                    holder.setText(R.id.tv_name, bean.ExamName);
                    String startDate = DateUtils.formatDate(bean.StartTime, "yyyy/MM/dd HH:mm:ss","MM-dd HH:mm");//开始日期
                    String endDate = DateUtils.formatDate(bean.EndTime, "yyyy/MM/dd HH:mm:ss","MM-dd HH:mm");//结束日期
                    holder.setText(R.id.tv_time, "开始"+startDate+" "+"结束"+endDate);
                    holder.setText(R.id.tv_main, "主考官："+(TextUtils.isEmpty(bean.ExecutorMainExaminer)?"无":bean.ExecutorMainExaminer));
                    holder.setText(R.id.tv_examPerson, "考试人："+bean.ExecutorDescription);
                    holder.setText(R.id.tv_passScore, "合格分："+(int)bean.PassLine+"分");
                    LinearLayout ll_all= (LinearLayout)holder.getView(R.id.ll_all);
                    LinearLayout ll_creator= (LinearLayout)holder.getView(R.id.ll_creator);//创建人
                    RelativeLayout rl_exam= (RelativeLayout)holder.getView(R.id.rl_exam);
                    LinearLayout ll_btn_exam= (LinearLayout)holder.getView(R.id.ll_btn_exam);//按钮（参加、报名）
                    LinearLayout ll_result= (LinearLayout)holder.getView(R.id.ll_result);//考试成绩（明细、结果）
                    LinearLayout ll_exam_state= (LinearLayout)holder.getView(R.id.ll_exam_state);//考试进行状态
                    LinearLayout ll_end_mark= (LinearLayout)holder.getView(R.id.ll_end_mark);//考试完成阅卷统计
                    View passView= (View)holder.getView(R.id.passView);//是否通过
                    //控制布局隐藏
                    ll_creator.setVisibility(View.GONE);
                    // Every optional block is hidden first because rows are recycled. Each branch
                    // below turns on only the pieces it uses, so anything left visible from
                    // another exam would otherwise show stale data.
                    ll_exam_state.setVisibility(View.GONE);
                    ll_btn_exam.setVisibility(View.GONE);
                    ll_result.setVisibility(View.GONE);
                    passView.setVisibility(View.GONE);
                    ll_end_mark.setVisibility(View.GONE);
                    TextView ExamState=(TextView)holder.getView(R.id.ExamState);//参加等

                    TextView tv_in_test= (TextView)holder.getView(R.id.tv_in_test);//考试中
                    TextView tv_not_test= (TextView)holder.getView(R.id.tv_not_test);//未考试
                    TextView tv_finish_test= (TextView)holder.getView(R.id.tv_finish_test);//完成考试
                    TextView tv_result_scores= (TextView)holder.getView(R.id.tv_result_scores);//成绩
                    TextView tv_use_time= (TextView)holder.getView(R.id.tv_use_time);//耗时

                    TextView tv_end_mark_name= (TextView)holder.getView(R.id.tv_end_mark_name);//完成标志
                    TextView tv_end_mark_num= (TextView)holder.getView(R.id.tv_end_mark_num);//完成人数统计

                    tv_end_mark_name.setVisibility(View.GONE);
                    tv_end_mark_num.setVisibility(View.GONE);
                    // A recycled row may still carry a start or continue handler bound to a
                    // different exam, so the listener is cleared before the branches decide
                    // whether to set a new one.
                    ExamState.setOnClickListener(null);
                    ExamState.setVisibility(View.GONE);
                    tv_in_test.setVisibility(View.GONE);
                    tv_not_test.setVisibility(View.GONE);
                    tv_finish_test.setVisibility(View.GONE);
                    tv_result_scores.setVisibility(View.GONE);
                    tv_use_time.setVisibility(View.GONE);
                    TextView tv_examPerson=(TextView)holder.getView(R.id.tv_examPerson);
                    // Tapping the takers line opens ExamPersonActivity. The cast succeeds only
                    // when ExecutorIds is an ArrayList at runtime; any other List type throws
                    // ClassCastException.
                    tv_examPerson.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(ExamMainActivity.this,ExamPersonActivity.class);
                            intent.putExtra("executorIds", (ArrayList<ExamUser>) bean.ExecutorIds);
                            intent.putExtra("examName", bean.ExamName);
                            jumpToActivity(intent);
                        }
                    });
                    examUserIds.clear();
                    // ExecutorIds must be non-null here; a null list throws NullPointerException
                    // while iterating.
                    for (ExamUser user : bean.ExecutorIds) {
                        examUserIds.add(user.userId);
                    }
                    // True only when the logged-in user's Id equals one of the takers' userId
                    // strings.
                    boolean isExecutor=examUserIds.contains(AppContext.getInstance().getUser().Id);
                    LogUtil.log("isExecutor======"+isExecutor);
                    
                    //根据当前时间更新考试状态(未开始、进行中、已结束)
                    if (bean.Status < 3) {
                        // Status values below 3 are replaced from the clock, using isPastTime on
                        // StartTime and EndTime. When start has not passed the value is 0. When
                        // start has passed but end has not, it is 1. When both have passed, it is
                        // 2. For example, with start 09:00, end 10:00 and server time 09:30, the
                        // row becomes 1. Values 3 and above, except 4, fall back to 2 once the end
                        // time passes. The bean is changed in place, so the row-tap handler later
                        // sees the new Status.
                        if (isPastTime(bean.StartTime)) {
                            if(isPastTime(bean.EndTime)){
                                bean.Status = 2; //已结束
                            }else{
                                bean.Status = 1; //进行中
                            }
                        } else {
                            bean.Status = 0; // 未开始
                        }
                    }else{
                        if(bean.Status != 4 && isPastTime(bean.EndTime)){
                            bean.Status = 2; //已结束
                        }
                    }
                    
                    // Shows the user's own score, time used and a pass or fail badge for these two
                    // statuses. This branch applies only while the end time has not passed,
                    // because after that the recompute above turns them into 2.
                    if(bean.Status == 3 || bean.Status == 5){ //已完卷,已截卷
                        ll_result.setVisibility(View.VISIBLE);
                        tv_result_scores.setVisibility(View.VISIBLE);
                        tv_use_time.setVisibility(View.VISIBLE);
                        String text = bean.CurrentScore + "分";
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
                        // The span covers every character except the last one, so only the number
                        // is 24dp and the unit keeps the default size. Example: a score of 85
                        // gives "85分" of length 3, and the span covers the range 0 to 2.
                        builder.setSpan(sizeSpan, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_result_scores.setText(builder);
                        tv_use_time.setText(formatDuration(bean.ExactLength)); //考试耗时
                        
                        //是否合格
                        if(bean.CurrentScore >= (int)bean.PassLine){
                            passView.setVisibility(View.VISIBLE);
                            passView.setBackgroundResource(R.drawable.exam_tip_qualified);
                        }else{
                            passView.setVisibility(View.VISIBLE);
                            passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
                        }
                    }else if(bean.Status == 4){//试卷待阅卷
                        ll_result.setVisibility(View.VISIBLE);
                        tv_result_scores.setVisibility(View.VISIBLE);
                        tv_result_scores.setText("待阅卷");
                        tv_use_time.setVisibility(View.GONE);
                    }else if(bean.IsTrue == 2 && isExecutor){ //已报名
                        if(bean.Status == 0){ // 未开始
                            ll_btn_exam.setVisibility(View.VISIBLE);
                            ExamState.setVisibility(View.VISIBLE);
                            ExamState.setText("未开始");
                            ExamState.setTextColor(Color.parseColor("#552eb3e8"));
                            ExamState.setBackgroundResource(R.drawable.exam_status_bg_2);
                        }else if(bean.Status == 2){ //已结束
                            ll_result.setVisibility(View.VISIBLE);
                            tv_result_scores.setVisibility(View.VISIBLE);
                            tv_use_time.setVisibility(View.VISIBLE);
                            String text = bean.CurrentScore + "分";
                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
                            builder.setSpan(sizeSpan, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_result_scores.setText(builder);
                            tv_use_time.setText(formatDuration(bean.ExactLength)); //考试耗时
                            
                            //是否合格
                            if(bean.CurrentScore >= (int)bean.PassLine){
                                passView.setVisibility(View.VISIBLE);
                                passView.setBackgroundResource(R.drawable.exam_tip_qualified);
                            }else{
                                passView.setVisibility(View.VISIBLE);
                                passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
                            }
                        }else{ //进行中，等于1
                            ll_btn_exam.setVisibility(View.VISIBLE);
                            ExamState.setVisibility(View.VISIBLE);
                            // The cache is read again on every bind. An entry keyed by this exam's
                            // Id switches the label to continue; otherwise the button offers to
                            // start. Both labels open the same screen with the same arguments.
                            Map<String, ExaminationInfo> previewExam=(Map<String, ExaminationInfo>) DataCache.get(CacheKey.START_EXAMS, new JsonType<Map<String,ExaminationInfo>>(){});//读缓存在本地的考试对象(防止不点击开始考试直接退出当前界面后再进入还是会显示 '开始考试'的情况)
                            if (previewExam != null && previewExam.containsKey(bean.Id)) {//有缓存
                                ExamState.setText("继续考试");
                                ExamState.setTextColor(getResources().getColor(R.color.defaultTextColor));
                                ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
                                ExamState.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The end time is checked again at tap time because the
                                        // row may have been bound before the exam ended. In that
                                        // case the user is told to pull to refresh instead of
                                        // entering the exam.
                                        if(!isPastTime(bean.EndTime)){//未结束才让进入考试
                                            DialogUtil.createBuilder(context).setMessage("您确定要继续考试并开始计时吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    ExaminationQuestionsActivity.start(ExamMainActivity.this, bean.ExamName, bean.Id,bean.StartTime,bean.EndTime, bean.PapersId, bean.FullScore);
                                                }
                                            }).setNegativeButton("取消", null).create().show();
                                        }else{
                                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                                        }
                                    }
                                });
                            }else{//无缓存，开始考试
                                ExamState.setText("开始考试");
                                ExamState.setTextColor(Color.parseColor("#2eb3e8"));
                                ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
                                ExamState.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!isPastTime(bean.EndTime)){//未结束才让进入考试
                                            DialogUtil.createBuilder(context).setMessage("您确定要开始考试并开始计时吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    ExaminationQuestionsActivity.start(ExamMainActivity.this, bean.ExamName, bean.Id,bean.StartTime,bean.EndTime, bean.PapersId, bean.FullScore);
                                                }
                                            }).setNegativeButton("取消", null).create().show();
                                        }else{
                                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                                        }
                                    }
                                });
                            }
                        }
                    }else if(bean.Status == 0){// 未开始
                        // IsTrue 1 gives the modify and delete buttons. Anyone else sees a
                        // disabled-looking "未开始" label with no click handler.
                        if(bean.IsTrue == 1){ // 创建人
                            ll_creator.setVisibility(View.VISIBLE);
                            TextView btn_modify=(TextView)holder.getView(R.id.btn_modify);//修改
                            TextView btn_delete=(TextView)holder.getView(R.id.btn_delete);//删除
                            btn_modify.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Start time is checked again on tap, because editing is
                                    // allowed only while the exam has not started, even if the row
                                    // was bound earlier.
                                    if(!isPastTime(bean.StartTime)){ //还没开考
                                        openEditExam(bean);//打开编辑考试信息页面
                                    }else{//已经开考不可修改
                                        ToastUtil.show("考试状态已改变，请下拉刷新一下");
                                    }
                                }
                            });
                            btn_delete.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!isPastTime(bean.StartTime)){ //还没开考
                                        // Deletion happens only after confirmation, and it removes
                                        // the row only when the server reports success.
                                        DialogUtil.createBuilder(context).setMessage("您确定要删除考试吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                deleteExam(bean);
                                            }
                                        }).setNegativeButton("取消", null).create().show();
                                    }else{//已经开考
                                        ToastUtil.show("考试状态已改变，请下拉刷新一下");
                                    }
                                }
                            });
                        }else{ //不是创建人
                            ll_btn_exam.setVisibility(View.VISIBLE);
                            ExamState.setVisibility(View.VISIBLE);
                            ExamState.setText("未开始");
                            ExamState.setTextColor(Color.parseColor("#552eb3e8"));
                            ExamState.setBackgroundResource(R.drawable.exam_status_bg_2);
                        }
                    }else if(bean.Status == 1){ //进行中
                        // Takers get the same start or continue button as the enrolled branch
                        // above. Everyone else sees live counters instead of a button.
                        if(isExecutor){
                            ll_btn_exam.setVisibility(View.VISIBLE);
                            ExamState.setVisibility(View.VISIBLE);
                            Map<String, ExaminationInfo> previewExam=(Map<String, ExaminationInfo>) DataCache.get(CacheKey.START_EXAMS, new JsonType<Map<String,ExaminationInfo>>(){});//读缓存在本地的考试对象(防止不点击开始考试直接退出当前界面后再进入还是会显示 '开始考试'的情况)
                            if (previewExam != null && previewExam.containsKey(bean.Id)) {//有缓存
                                ExamState.setText("继续考试");
                                ExamState.setTextColor(getResources().getColor(R.color.defaultTextColor));
                                ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
                                ExamState.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!isPastTime(bean.EndTime)){//未结束才让进入考试
                                            DialogUtil.createBuilder(ExamMainActivity.this).setMessage("您确定要继续考试并开始计时吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    ExaminationQuestionsActivity.start(ExamMainActivity.this, bean.ExamName, bean.Id,bean.StartTime,bean.EndTime, bean.PapersId, bean.FullScore);
                                                }
                                            }).setNegativeButton("取消", null).create().show();
                                        }else{
                                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                                        }
                                    }
                                });
                            }else{//无缓存
                                ExamState.setText("开始考试");
                                ExamState.setTextColor(Color.parseColor("#2eb3e8"));
                                ExamState.setBackgroundResource(R.drawable.exam_status_bg_def);
                                ExamState.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!isPastTime(bean.EndTime)){//未结束才让进入考试
                                            DialogUtil.createBuilder(context).setMessage("您确定要开始考试并开始计时吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    ExaminationQuestionsActivity.start(ExamMainActivity.this, bean.ExamName, bean.Id,bean.StartTime,bean.EndTime, bean.PapersId, bean.FullScore);
                                                }
                                            }).setNegativeButton("取消", null).create().show();
                                        }else{
                                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                                        }
                                    }
                                });
                            }
                        }
                        else{
                            ll_exam_state.setVisibility(View.VISIBLE);
                            tv_in_test.setVisibility(View.VISIBLE);
                            tv_in_test.setText("进行中");
                            // The not-taken count is shown only when positive, and the same
                            // applies to the counts below.
                            if(bean.NoExamNum >0){ // 未考试人数
                                tv_not_test.setVisibility(View.VISIBLE);
                                tv_not_test.setText(bean.NoExamNum+"人未考");
                            }else{
                                tv_not_test.setVisibility(View.GONE);
                            }
                            // IsAnswer selects which counter is shown: 2 shows the number of
                            // submitted papers and 1 shows the number waiting to be marked. Any
                            // other value leaves the view hidden from the reset above.
                            if(bean.IsAnswer == 2){ // 交卷
                                if(bean.ExamNum > 0){ //交卷人数大于0
                                    tv_finish_test.setVisibility(View.VISIBLE);
                                    tv_finish_test.setText(bean.ExamNum+"人交卷");
                                }else{
                                    tv_finish_test.setVisibility(View.GONE);
                                }
                            }else if(bean.IsAnswer == 1){ // 判卷
                                if(bean.WaitScoreNum > 0 ){ // 待阅卷人数大于0
                                    tv_finish_test.setVisibility(View.VISIBLE);
                                    tv_finish_test.setText(bean.WaitScoreNum+"人待阅卷");
                                }else{
                                    tv_finish_test.setVisibility(View.GONE);
                                }
                            }
                        }
                    }else { // 已结束
                        // This branch covers Status 2 and any value not matched above. Non-takers
                        // with papers still to mark see the pending count. Takers see their own
                        // result. Everyone else sees the pass rate.
                        if(!isExecutor && bean.WaitScoreNum > 0){
                            ll_end_mark.setVisibility(View.VISIBLE);
                            tv_end_mark_name.setVisibility(View.VISIBLE);
                            tv_end_mark_num.setVisibility(View.VISIBLE);
                            tv_end_mark_name.setText("考试结束");
                            tv_end_mark_num.setText(bean.WaitScoreNum+"人待阅卷");
                        }else if(isExecutor){
                            // Normalizes the stored status, so that the view type and the row-tap
                            // handler treat this exam as ended.
                            bean.Status = 2;
                            ll_result.setVisibility(View.VISIBLE);
                            tv_result_scores.setVisibility(View.VISIBLE);
                            tv_use_time.setVisibility(View.VISIBLE);
                            String text = bean.CurrentScore + "分";
                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
                            builder.setSpan(sizeSpan, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_result_scores.setText(builder);
                            tv_use_time.setText(formatDuration(bean.ExactLength)); //考试耗时
                            
                            //是否合格
                            if(bean.CurrentScore >= (int)bean.PassLine){
                                passView.setVisibility(View.VISIBLE);
                                passView.setBackgroundResource(R.drawable.exam_tip_qualified);
                            }else{
                                passView.setVisibility(View.VISIBLE);
                                passView.setBackgroundResource(R.drawable.exam_tip_not_qualified);
                            }
                        }else{
                            ll_result.setVisibility(View.VISIBLE);
                            tv_result_scores.setVisibility(View.VISIBLE);
                            tv_use_time.setVisibility(View.VISIBLE);
                            
                            String result;
                            // An empty or null PassRate is shown as "0%".
                            if(!TextUtils.isEmpty(bean.PassRate)){
                                result = bean.PassRate + "%";
                            }else{
                                result = "0%";
                            }
                            
                            SpannableStringBuilder builder = new SpannableStringBuilder(result);
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
                            // As with the score, every character except the trailing "%" is
                            // enlarged. Example: "75%" enlarges only "75".
                            builder.setSpan(sizeSpan, 0, result.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_result_scores.setText(builder);
                            tv_use_time.setText("合格率");
                        }
                    }
                }
            };
            // Installed only once, together with the adapter, because this whole block runs only
            // on the first setupAdapter call.
            menuListView.setAdapter(adapter);
            menuListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean isShowAns=false;
                    // The position is used directly as an index into exams, which assumes that the
                    // list rows line up one-to-one with the list.
                    ExamManListBean bean = exams.get(position);
                    if(bean == null){
                        return;
                    }
                    // Taps are ignored until the start time has passed, so exams that have not
                    // started open nothing from the row.
                    if(isPastTime(bean.StartTime)){
                        List<String> examUserIds =new ArrayList<>();// 考试人id集合
                        examUserIds.clear();
                        for (ExamUser user : bean.ExecutorIds) {
                            examUserIds.add(user.userId);
                        }
                        boolean isExecutor=examUserIds.contains(AppContext.getInstance().getUser().Id);
                        Intent intent = null;
                        StringBuffer sb = new StringBuffer();
                        // Builds a comma-joined id string for the report screen. For example,
                        // examiners a and b give "a,b". MainExaminer must be non-null.
                        for(ExamUser user : bean.MainExaminer){
                            if(sb.length() > 0){
                                sb.append(",");
                            }
                            sb.append(user.userId);
                        }
                        if(isExecutor){
                            // Takers open the result screen only for Status 2, 3 or 5; tapping an
                            // exam that is in progress or awaiting marking does nothing.
                            if(bean.Status ==2||bean.Status==3 ||bean.Status == 5){ //考试已结束
                                intent = new Intent(ExamMainActivity.this, ExaminationResultActivity.class);
                                intent.putExtra("name", bean.ExamName);
                                intent.putExtra("id", bean.Id);
                                intent.putExtra("PapersId", bean.PapersId);
                                intent.putExtra("targetUserId", AppContext.getInstance().getUser().Id);//用户ID
                                // True when the score reaches or exceeds FullScore, for example
                                // 100 - 100 = 0.
                                intent.putExtra("isFullScore",bean.FullScore-bean.CurrentScore<=0?true:false);
                                // Answers are offered only when IsShowAns is exactly 1.
                                isShowAns=bean.IsShowAns==1?true:false;//允许查看答案的才设置为true
                                intent.putExtra("isShowAns",isShowAns);
                                intent.putExtra("endTime", DateUtils.parseTime(bean.EndTime, "yyyy/MM/dd HH:mm:ss"));//考试结束时间
                                jumpToActivity(intent);
                            }
                        }else{
                            // Non-takers go to statistics while the exam is awaiting marking or
                            // running. After the end they go to the waiting-to-mark screen if any
                            // papers are unmarked, and otherwise to the report.
                            if(bean.Status == 4 || (isPastTime(bean.StartTime) && !isPastTime(bean.EndTime))){ //考试进行中
                                intent = new Intent(ExamMainActivity.this, ExaminationStatisticsActivity.class);
                                intent.putExtra("name", bean.ExamName);
                                intent.putExtra("id", bean.Id);
                                intent.putExtra("PapersId", bean.PapersId);
                                intent.putExtra("IsAnswer", bean.IsAnswer);
                                jumpToActivity(intent);
                            }else if(isPastTime(bean.EndTime) && (bean.WaitScoreNum > 0) ){ // 考试结束,且待阅卷人数大于0
                                intent = new Intent(ExamMainActivity.this, ExaminationWaitMarkActivity.class);
                                intent.putExtra("name", bean.ExamName);
                                intent.putExtra("id", bean.Id);
                                intent.putExtra("PapersId", bean.PapersId);
                                intent.putExtra("IsAnswer", bean.IsAnswer);
                                jumpToActivity(intent);
                            }else{
                                intent = new Intent(ExamMainActivity.this, ExaminationReportActivity.class);
                                intent.putExtra("name", bean.ExamName);
                                intent.putExtra("id", bean.Id);
                                intent.putExtra("PapersId", bean.PapersId);
                                intent.putExtra("MainExaminers", sb.toString());
                                jumpToActivity(intent);
                            }  
                        }
                    }
                }
            });
        }else{
            // Data has already been changed in exams, so notifying is enough to redraw the rows.
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 删除考试
     * @param bean
     */
    private void deleteExam(final  ExamManListBean bean) {
        //删除
        RequestParams params = new RequestParams(AppContext.commonParams);
        // The Id parameter is a one-element list serialized with JsonUtil, unlike deleteNewExam,
        // which sends a bare id.
        List<String> idList = new ArrayList<>();
        idList.add(bean.Id);
        params.put("Id", JsonUtil.toJson(idList));
        // The progress dialog spans the request. On success the server's message is toasted and
        // the bean is removed locally, so the list updates without reloading.
        HttpHelper.request(mContext, "mExam/DeleteExamination", params, new RequestCallback2() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show(result);
                // List.remove(Object) removes the first element equal to bean, which is the
                // instance bound to the tapped row.
                exams.remove(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });

    }

    /**
     * Appends the page and then either creates the adapter or notifies it, so the first non-null
     * response also attaches the adapter to the list.
     */
    private void appendExams(List<ExamManListBean> newList) {
        exams.addAll(newList);
        setupAdapter();
    }
    
    /**
     * The first parameter only controls whether handStart shows the refresh indicator. The page
     * requested always comes from pageIndex, so callers that want a full reload reset it to 1
     * first.
     */
    private void loadExams(final boolean first) {
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("page", pageIndex);
        params.put("rows", pageSize);
        HttpHelper.request(context, "mExam/GetExaminationList", params, new ListResponseHandler<ExamManListBean>(ExamManListBean.class) {
            @Override
            protected void handStart() {
                if (first)
                    refreshContainer.startRefresh(false);
            }

            @Override
            public void onResult(List<ExamManListBean> success) {
                // A null response disables load-more, leaves the list and pageIndex unchanged, and
                // still updates the empty view below.
                if (success == null) {
                    refreshContainer.setMode(RefreshMode.TOP);
                } else {
                    // A short page means no more data. Example: with pageSize 10, a reply of 10
                    // keeps load-more on and the next call asks for page 2, while a reply of 4
                    // leaves only pull-refresh. When the total is an exact multiple of 10, one
                    // extra empty page turns load-more off.
                    if (success.size() < pageSize)//加载完毕或者不足一页
                        refreshContainer.setMode(RefreshMode.TOP);
                    else
                        refreshContainer.setMode(RefreshMode.BOTH);
                    // The old rows stay visible during a refresh and are replaced only when page 1
                    // actually arrives.
                    if (pageIndex == 1)
                        exams.clear();
                    pageIndex++;
                    appendExams(success);
                }
                // The empty-state view reflects the list after every non-error response.
                noDataView.showIf(exams.isEmpty(), R.drawable.exam_empty, "暂无考试试卷", null);
            }

            @Override
            protected void handFinish() {
                refreshContainer.finishRefresh(500);
            }

            @Override
            public void onError(ErrorType errorType, String errorMsg) {
                // If nothing is loaded, load-more is disabled and an error prompt is shown.
                // Otherwise the existing rows stay and the placeholder is hidden. pageIndex is not
                // advanced, so the next attempt repeats the same page.
                super.onError(errorType, errorMsg);
                if (exams.isEmpty()) {
                    refreshContainer.setMode(RefreshMode.TOP);
                    noDataView.showError("数据加载失败,请下拉刷新", null);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**判断是否已经过了指定的时间*/
    private boolean isPastTime(String time) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        // getServerTime is treated as epoch milliseconds and formatted in the formatter's default
        // time zone.
        String now = dateFormat.format(new Date(AppSession.getInstance().getServerTime()));
        return DateUtils.compareTime(time,now, dateFormat);
    }
    
    /**
     * Must run before loadExams, because the response callbacks use refreshContainer, noDataView
     * and menuListView.
     */
    private void initViews(){
        setButton=(TextView)findViewById(R.id.tv_set);
        setButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               jumpToActivity(ExamSetChooseActivity.class);
            }
        });
        practiceButton=(TextView)findViewById(R.id.tv_practice);
        practiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(ExamPracticeChooseActivity.class);
            }
        });
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        // A loading placeholder is shown until the first response replaces it through showIf or
        // showError.
        noDataView.showWithPic(R.drawable.exam_empty,"正在加载数据...");

        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        // The swipe list is the container's inner view, so pull-refresh and swipe-to-delete act on
        // the same list.
        menuListView = (SwipeMenuListView) refreshContainer.getRefreshableView();
        menuListView.setMenuCreator(this);
        menuListView.setSwipeDirection(1);//只能左滑
        menuListView.setOnMenuItemClickListener(this);
        menuListView.setCloseInterpolator(new BounceInterpolator());
        menuListView.setItemsCanFocus(true);
        // Load-more starts disabled; loadExams turns it on only after a full page arrives.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setInterceptHorizontal(true);
        refreshContainer.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-refresh restarts from page 1 without the extra indicator, since the
                // container is already showing one.
                pageIndex = 1;
                loadExams(false);
            }
        });
        refreshContainer.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more relies on pageIndex having been advanced by the previous successful
                // load.
                loadExams(false);
            }
        });
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    /**创建左滑删除菜单*/
    @Override
    public void create(SwipeMenu menu) {
        switch (menu.c()) {
            case 1: // 删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(ExamMainActivity.this);
                deleteItem.a(1);
                deleteItem.a(new ColorDrawable(Color.parseColor("#f96268")));
                deleteItem.d((int) (75 * AppContext.getInstance().getDensity()));
                deleteItem.a("删除");
                deleteItem.b(15);
                deleteItem.c(Color.WHITE);
                menu.a(deleteItem);
            default:
                break;
        }
    }

    /**删除考试记录（左滑菜单）*/
    private void deleteNewExam(final ExamManListBean bean){
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("ExamId", bean.Id);
        HttpHelper.request(mContext, "mExam/DeleteExaminationNew", params, new RequestCallback2() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show(result);
                exams.remove(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });

    }

    /**
     * Sets the blue bar and title, and wires the right-hand search icon to ExamSearchActivity.
     */
    private void initHeadBar(){
        getHeadBar().setTheme(CustomTheme.BLUE);
        getHeadBar().setTitleText("考试");

        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search, -1);
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamSearchActivity.class);
                ExamMainActivity.this.jumpToActivity(intent);
            }
        });

}
    @Override
    public CustomTheme initCustomTheme() {
        // Blue, matching the head bar set in initHeadBar.
        return CustomTheme.BLUE;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. context must be set before any callback uses it, and the views
        // must exist before loadExams, whose callbacks touch them.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.exam_activity_exam_main);
        // Any broadcast with this action string triggers a reload from page 1 through the
        // receiver.
        registerReceiver(receiver, new IntentFilter("ExamMainActivity"));
        initHeadBar();
        initViews();
        loadExams(true);  
    }
    
    /**左滑菜单点击*/
    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // The tapped item's identifier comes from the menu; only identifier 1 has an action.
        int id = menu.a(index).a();
        switch (id) {
            case 1:
                // The row is looked up in the adapter when the menu is tapped, before the dialog opens.
                final ExamManListBean item = (ExamManListBean) adapter.getItem(position);
                DialogUtil.createBuilder(context).setMessage("您确定要删除考试记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNewExam(item);
                    }
                }).setNegativeButton("取消", null).create().show();
                break;
            default:
                break;
        }
        // Called after every menu tap, whatever the identifier or the dialog choice.
        menuListView.a();
        return true;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // The incoming intent's contents are not read; arriving again simply reloads from page 1
        // with the indicator.
        super.onNewIntent(intent);
        this.pageIndex = 1;
        loadExams(true);
    }

    
    /**编辑考试信息*/
    private void openEditExam(ExamManListBean bean) {
        Intent i = new Intent(mContext, ExamCreateActivity.class);
        i.putExtra("examId", bean.Id);
        i.putExtra("paperId", bean.PapersId);
        i.putExtra("paperName", bean.ExamName);
        i.putExtra("passScore", (int)bean.PassLine);
        i.putExtra("fullScore", bean.FullScore);
        i.putExtra("startTime", DateUtils.formatDate(bean.StartTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        i.putExtra("endTime", DateUtils.formatDate(bean.EndTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        
        List<ExamUser> mainUserList = bean.MainExaminer;
        List<ExamUser> examUserList = bean.ExecutorIds;
        
        ArrayList<SimpleUser> mainUsers = new ArrayList<SimpleUser>();
        ArrayList<SimpleUser> examUsers = new ArrayList<SimpleUser>();
        ArrayList<String> mainIds = new ArrayList<String>();
        ArrayList<String> examIds = new ArrayList<String>();
        
        // Unlike the adapter, this method tolerates null examiner or taker lists and passes empty
        // lists instead.
        if(mainUserList != null){
            for (ExamUser user : mainUserList) {
                mainUsers.add(new SimpleUser(user.userId, user.userName, user.userIco));
                mainIds.add(user.userId);
            }
        }
        
        if(examUserList != null){
            for (ExamUser user : examUserList) {
                examUsers.add(new SimpleUser(user.userId, user.userName, user.userIco));
                examIds.add(user.userId);
            }
        }
        
        //主考官列表为空, 设置成当前登录人
        if(mainUsers.isEmpty() || mainIds.isEmpty()){
            mainUsers.add(new SimpleUser(AppContext.getInstance().getUser().Id, AppContext.getInstance().getUser().UserName, AppContext.getInstance().getUser().HeadIco));
            mainIds.add(AppContext.getInstance().getUser().Id);
        }
        
        i.putExtra("mainUsers", mainUsers); //主考官列表
        i.putExtra("examUsers", examUsers); //考试人列表
        i.putStringArrayListExtra("mainIds", mainIds); //主考官id
        i.putStringArrayListExtra("examIds", examIds); //考试人id
        // Opened for a result with request code 661.
        startActivityForResult(i, 661);
    }
}

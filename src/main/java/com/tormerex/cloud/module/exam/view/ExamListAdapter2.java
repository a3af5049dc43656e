/*
 * Shows a paged list of exam entries and decides, per row and per tap, what each user can do with
 * an exam. When a page loads, onLoadResult marks each bean with the logged-in user's roles
 * (creator, main examiner, executor). For each row, bindItemData goes through bindItem to
 * bindExamItem, which fills the common text, caches and hides the row's views through resetViews,
 * and then hands off to one binder chosen by fromActivity. Several binders rewrite bean.Status
 * from the start and end times, measured against server time by isBeforeNow, and that value is
 * later read by getTypeFor and by the item click handler. Row buttons open the QR, edit, delete
 * and start-exam actions, and row taps open the result, statistics, marking or report screens.
 */
package com.tormerex.cloud.module.exam.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.QRCodeActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.QrCode;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.bean.exam.ExaminationInfo;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.module.exam.activity.ExamCreateActivity;
import com.tormerex.cloud.module.exam.activity.ExamPersonActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationQuestionsActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationReportActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationResultActivity;
import com.tormerex.cloud.module.exam.activity.ExaminationStatisticsV2Activity;
import com.tormerex.cloud.module.exam.activity.ExaminationWaitMarkActivity;
import com.tormerex.cloud.module.exam.activity2.StartExamActivity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so callers use a subclass; paging, the backing list and the ListView come from
 * ListPage, and this class supplies row binding, item routing and per-page role marking.
 */
public abstract class ExamListAdapter2 extends ListPage {

    /**
     * Host screen, used to launch every target screen, build confirm dialogs, show the progress
     * dialog while deleting and receive the edit result.
     */
    private BaseActivity activity;

    /**
     * The view fields from here to btnCode are overwritten by resetViews each time a row is bound,
     * so they point at the current row only during that bind; click handlers that run later do not
     * read them.
     */
    ImageView examStateIcon;
    LinearLayout creatorLayout;
    LinearLayout resultLayout;
    TextView resultScores;
    TextView useTime;
    LinearLayout examStateLayout;
    TextView inTestText; // 进行中
    TextView notTestText; // 未交卷
    TextView finishTestText; // 已交卷，待阅卷
    LinearLayout endMarkLayout;
    TextView endMarkName; // 考试结束
    TextView endMarkNum; // 待阅卷人数
    View passView;
    TextView startExamButton;
    TextView unStartText;
    TextView btnCode;
    /**
     * Picks the binding mode in bindExamItem and the report branch on item click. A null or empty
     * value is replaced with the default on the first bind.
     */
    private String fromActivity = "ExamMainActivity";

    /**
     * The caller's screen tag is stored as given and only checked when rows are bound, so an
     * unknown tag falls through to bindStatusDetails.
     */
    public ExamListAdapter2(BaseActivity activity, String fromActivity) {
        super(activity);
        this.activity = activity;
        this.fromActivity = fromActivity;
        LogManager.warn("构造fromActivity=" + fromActivity);
    }

    /**
     * Fills the text that every mode shares, wires the tap on the examinee label, and then lets
     * exactly one binder set the state views. The row number is position + 1, so the first row
     * reads "1.". Start and end are converted from second precision to month-day hour:minute.
     */
    public void bindExamItem(final BaseActivity activity, ViewHolder holder, final ExamManListBean bean, int position) {
        holder.setText2(R.id.tv_name, (position + 1) + "." + bean.ExamName);
        holder.setText2(R.id.tv_time, "开始" + DateUtil.convertDateFormat(bean.StartTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") + " 结束" + DateUtil.convertDateFormat(bean.EndTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        holder.setText2(R.id.tv_main, "主考官：" + (TextUtils.isEmpty(bean.ExecutorMainExaminer) ? "无" : bean.ExecutorMainExaminer));
        holder.setText2(R.id.tv_examPerson, "考试人：" + (TextUtils.isEmpty(bean.ExecutorDescription) ? "" : bean.ExecutorDescription));
        // The cast truncates PassLine, so a pass line of 59.5 is shown as "59分".
        holder.setText2(R.id.tv_passScore, "合格分：" + (int) bean.PassLine + "分");
        TextView tv_examPerson = holder.findView(R.id.tv_examPerson);
        tv_examPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ExamPersonActivity.class);
                // The cast needs ExecutorIds to be an ArrayList at click time, or the click throws
                // ClassCastException; the list goes into the extra as a Serializable.
                intent.putExtra("executorIds", (ArrayList<ExamUser>) bean.ExecutorIds);
                intent.putExtra("examName", bean.ExamName);
                activity.jumpToActivity(intent);
            }
        });
        LogManager.warn("fromActivity=" + fromActivity);
        // Must run before any binder: the binders read the cached view fields and only switch
        // views on, relying on this call to hide anything a recycled row showed for an earlier
        // exam.
        resetViews(holder);
        // The default is written back to the field, so it stays in effect for later rows and for
        // item clicks.
        if (TextUtils.isEmpty(fromActivity)) {
            fromActivity = "ExamMainActivity";
        }
        if (fromActivity.equals("ExamMainActivity")) {
            bindMainState(holder, bean); // 作为考试/调查执行员在考试主界面参与状态
        } else if (fromActivity.equals("ExamRecordActivity")) {
            bindRecordState(holder, bean); // 作为考试/调查执行员在考试记录界面参与状态
        } else if (fromActivity.equals("ExamManagerActivity")) {
            bindManagerState(holder, bean); // 作为考试主考官在考试管理界面主考状态/调查主考官在调查在列表界面主考状态
        } else if (fromActivity.equals("ExamManagerActivity_readExamRecord")) {
            bindPassRateState(holder, bean); // 作为考试/调查执行员在考试统计界面查看合格率状态
        } else if (fromActivity.equals("TrainingTaskInfoActivity")) {
            LogManager.warn("师徒试炼");
            bindTrainingState(holder, bean); // 师徒试炼任务中的考试状态
        } else {
            // Any tag not listed above, including subclass-specific ones, uses the generic
            // role-based display.
            bindStatusDetails(holder, bean);
        }
    }

    /**
     * 作为考试/调查执行员在考试主界面参与状态
     */
    private void bindMainState(final ViewHolder holder, final ExamManListBean bean) {
        // Statuses below 3 are recomputed from the clock. A start time not yet passed gives 0; a
        // start time passed with the end still ahead gives 1; if both have passed, the server
        // value (such as 2) is kept. Example: start 10:00, end 11:00, server time 10:30 gives
        // Status 1. The change is written into the bean, so getTypeFor and the click handler see
        // it too.
        if (bean.Status < 3) { // 未结束
            if (!isBeforeNow(bean.StartTime)) { // 还没开始
                bean.Status = 0;
            } else if (!isBeforeNow(bean.EndTime)) { // 已开始，还没结束
                bean.Status = 1;
            }
        }

        if (bean.Status == 0) { // 未开始
            unStartText.setVisibility(View.VISIBLE);
        } else if (bean.Status == 1) { // 进行中
            startExamButton.setVisibility(View.VISIBLE);
            // An entry under this exam's Id in the START_EXAMS cache means the user already began
            // it, so the button reads "继续考试". The flag is computed at bind time and captured by
            // the listener.
            Map<String, ExaminationInfo> infoMap = CacheStore.get(CacheStore.CacheKey.START_EXAMS, new JsonType<Map<String, ExaminationInfo>>() {
            });
            final boolean started = infoMap != null && infoMap.containsKey(bean.Id);
            startExamButton.setText(started ? "继续考试" : "开始考试");
            startExamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because the row may have been bound before the
                    // end time passed; the user is asked to pull to refresh instead.
                    if (isBeforeNow(bean.EndTime)) { // 已结束
                        ToastUtil.show("考试状态已改变，请下拉刷新一下");
                        return;
                    }
                    // A first start opens StartExamActivity with the whole bean; a resume asks for
                    // confirmation and then opens the question screen directly with the exam's
                    // ids, times and score data.
                    if (!started) {
                        Intent intent = new Intent(activity, StartExamActivity.class);
                        intent.putExtra("ExamManListBean", bean);
                        activity.startActivity(intent);
                    } else {
                        String hint = started ? "您确定要继续考试并开始计时吗？" : "您确定要开始考试并开始计时吗？";
                        DialogBuilderFactory.newBuilder(activity).setMessage(hint).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExaminationQuestionsActivity.start(activity, bean.ExamName, bean.Id, bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore, bean.RelationType, bean.RelationId);
                            }
                        }).setNegativeButton("取消", null).create().show();
                    }
                }
            });
        } else if (bean.Status == 4) { // 待阅卷
            resultLayout.setVisibility(View.VISIBLE);
            resultScores.setVisibility(View.VISIBLE);
            resultScores.setText("待阅卷");
            useTime.setVisibility(View.GONE);
        } else { // 考试完成/批阅完成
            resultLayout.setVisibility(View.VISIBLE);
            resultScores.setVisibility(View.VISIBLE);
            useTime.setVisibility(View.VISIBLE);
            String scoreText = bean.CurrentScore + "分";
            resultScores.setText(scoreText);
            useTime.setText(formatDuration(bean.ExactLength));
        }
        // Uses the Status that may have been rewritten above, so the icon matches the clock and
        // not only the server value.
        setStatusIcon(examStateIcon, bean);
    }

    /**
     * Status 0 and 1 have their own icons; every other value, including 4 (awaiting marking), gets
     * the finished icon.
     */
    private void setStatusIcon(ImageView examStateIcon, ExamManListBean bean) {
        examStateIcon.setImageResource(bean.Status == 0 ? R.drawable.icon_weikaishi : bean.Status == 1 ? R.drawable.inspection_icon_jinxiingzhong : R.drawable.icon_yiwancheng);
    }

    /**
     * Turns a length in seconds into text, rounding up to whole minutes. Examples: 45 gives "45秒",
     * 120 gives "2分钟", and 125 gives 125/60 = 2 with a remainder, so "3分钟".
     */
    private String formatDuration(int length) {
        int minutes = length / 60;
        if (minutes == 0) {
            return length + "秒";
        } else if (length % 60 == 0) {
            return minutes + "分钟";
        } else {
            return (minutes + 1) + "分钟";
        }
    }

    /**
     * Looks up every state view in the holder and hides it. Text and icon images are not cleared
     * here; each binder sets the text of any view it makes visible.
     */
    private void resetViews(ViewHolder holder) {
        examStateIcon = holder.findView(R.id.iv_exam_state);
        creatorLayout = holder.findView(R.id.ll_creator);
        resultLayout = holder.findView(R.id.ll_result);
        resultScores = holder.findView(R.id.tv_result_scores);
        useTime = holder.findView(R.id.tv_use_time);
        examStateLayout = holder.findView(R.id.ll_exam_state);
        inTestText = holder.findView(R.id.tv_in_test);
        notTestText = holder.findView(R.id.tv_not_test);
        finishTestText = holder.findView(R.id.tv_finish_test);
        endMarkLayout = holder.findView(R.id.ll_end_mark);
        endMarkName = holder.findView(R.id.tv_end_mark_name);
        endMarkNum = holder.findView(R.id.tv_end_mark_num);
        passView = holder.findView(R.id.passView);
        startExamButton = holder.findView(R.id.startExam);
        unStartText = holder.findView(R.id.unStart);
        btnCode = holder.findView(R.id.btn_code);

        creatorLayout.setVisibility(View.GONE);
        examStateLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        passView.setVisibility(View.GONE);
        endMarkLayout.setVisibility(View.GONE);
        unStartText.setVisibility(View.GONE);
        btnCode.setVisibility(View.GONE);

        endMarkName.setVisibility(View.GONE);
        endMarkNum.setVisibility(View.GONE);
        // Removing the listener keeps a recycled row from starting the exam of the item it showed
        // before.
        startExamButton.setOnClickListener(null);
        startExamButton.setVisibility(View.GONE);
        inTestText.setVisibility(View.GONE);
        notTestText.setVisibility(View.GONE);
        finishTestText.setVisibility(View.GONE);
        resultScores.setVisibility(View.GONE);
        useTime.setVisibility(View.GONE);
    }

    /**
     * 作为考试/调查执行员在考试记录界面参与状态
     */
    private void bindRecordState(final ViewHolder holder, final ExamManListBean bean) {
        // Used for the record screen: whether the user took part decides between a score display
        // and the not-taken icon. The check below always holds when called from bindExamItem.
        LogManager.warn("activity2=" + bean.toString());
        if (fromActivity.equals("ExamRecordActivity")) {
            if (bean == null) {
                return;
            }
            if (bean.IsTakeExam) { // 已参与，显示考试分数
                resultLayout.setVisibility(View.VISIBLE);
                resultScores.setVisibility(View.VISIBLE);
                useTime.setVisibility(View.VISIBLE);
                String scoreText = bean.CurrentScore + "分";
                resultScores.setText(scoreText);
                useTime.setText(formatDuration(bean.ExactLength));
                // Compares against the truncated pass line; setPassIcon then sets the icon again
                // using the pass line as it is, and that second result is what shows. Example:
                // with PassLine 59.5 and a score of 59, this line picks pass but setPassIcon picks
                // failed.
                examStateIcon.setImageResource(bean.CurrentScore >= (int) bean.PassLine ? R.mipmap.ic_pass : R.mipmap.ic_failed);
                setPassIcon(examStateIcon, bean);
            } else { // 未参与，显示未参与状态
                // No score or time is shown for an exam the user did not take; only the icon
                // changes.
                examStateIcon.setImageResource(R.mipmap.ic_not_exam);
                resultScores.setVisibility(View.GONE);
                useTime.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 作为考试主考官在考试管理界面主考状态
     */
    private void bindManagerState(final ViewHolder holder, final ExamManListBean bean) {
        // Manager view. The icon is set from the server Status before the role check, so a row
        // where the user has no role still shows a status icon and nothing else.
        LogManager.warn("activity3=" + bean.toString());
        if (bean == null) {
            return;
        }
        setStatusIcon(examStateIcon, bean);
        if (!bean.isCreator && !bean.isExaminer && !bean.isExecutor) {
            return;
        }
        // Same clock-based recompute as bindMainState, followed by a second icon update so the
        // icon reflects the corrected Status.
        if (bean.Status < 3) { // 未结束
            if (!isBeforeNow(bean.StartTime)) { // 还没开始
                bean.Status = 0;
            } else if (!isBeforeNow(bean.EndTime)) { // 已开始，还没结束
                bean.Status = 1;
            }
        }
        setStatusIcon(examStateIcon, bean);
        if (bean.Status == 0) { // 未开始
            // The listener is attached for every not-started exam, but the button is only made
            // visible below for a creator or main examiner when RelationType is 0. The QR payload
            // is the JSON of a QrCode that holds the fixed type code and this exam's Id, and the
            // click stops if the exam has started since binding.
            btnCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBeforeNow(bean.StartTime)) { // 已开始
                        ToastUtil.show("考试状态已改变，请下拉刷新一下");
                        return;
                    }
                    Intent intent = new Intent(activity, QRCodeActivity.class);
                    QrCode.QrCodeID qrCodeID = new QrCode.QrCodeID(bean.Id, null);
                    intent.putExtra("codeString", JsonUtils.toJson(new QrCode("Q100050000", qrCodeID)));
                    intent.putExtra("title", bean.ExamName);
                    intent.putExtra("saveName", bean.ExamName);
                    activity.jumpToActivity(intent);
                }
            });
            // Only the creator gets edit and delete. The creator and a main examiner see the QR
            // button only when RelationType is 0.
            if (bean.isCreator) { // Status = 0 && isCreator = true
                if (bean.RelationType == 0) {
                    btnCode.setVisibility(View.VISIBLE);
                }
                creatorLayout.setVisibility(View.VISIBLE);
                // Edit and delete are not cached by resetViews, so they are looked up per row;
                // they are only reachable while creatorLayout is visible.
                final TextView btn_modify = holder.findView(R.id.btn_modify);
                final TextView btn_delete = holder.findView(R.id.btn_delete);
                btn_modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing is refused once the start time has passed, even if the row still
                        // shows the buttons.
                        if (isBeforeNow(bean.StartTime)) { // 已开始
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        editExam(bean);
                    }
                });
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBeforeNow(bean.StartTime)) { // 已开始
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        // Deletion only happens after the user confirms; the start time is checked
                        // before the dialog opens, not again on confirm.
                        DialogBuilderFactory.newBuilder(activity).setMessage("您确定要删除考试吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteExam(bean);
                            }
                        }).setNegativeButton("取消", null).create().show();
                    }
                });
            } else if (bean.isExaminer) { // Status = 0 && isCreator = false && isExaminer = true
                if (bean.RelationType == 0) {
                    btnCode.setVisibility(View.VISIBLE);
                }
            } else if (bean.isExecutor) { // Status = 0 && isCreator = false && isExaminer = false && isExecutor = true
                // A user who only takes the exam sees the not-started label and no actions.
                unStartText.setVisibility(View.VISIBLE);
            }
        } else if (bean.Status == 1 || bean.WaitScoreNum > 0) { // 进行中或待阅卷
            if (bean.Status == 1) {
                btnCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, QRCodeActivity.class);
                        QrCode.QrCodeID qrCodeID = new QrCode.QrCodeID(bean.Id, null);
                        intent.putExtra("codeString", JsonUtils.toJson(new QrCode("Q100050000", qrCodeID)));
                        intent.putExtra("title", bean.ExamName);
                        intent.putExtra("saveName", bean.ExamName);
                        activity.jumpToActivity(intent);
                    }
                });
                btnCode.setVisibility(View.VISIBLE);
            }

            examStateLayout.setVisibility(View.VISIBLE);
            // "Not submitted" counts both those who never started and those still answering.
            // Example: NoExamNum 2 and TakingExamNum 1 give "3人未交卷".
            if ((bean.NoExamNum + bean.TakingExamNum)>0){
                notTestText.setVisibility(View.VISIBLE);
                notTestText.setText((bean.NoExamNum + bean.TakingExamNum) + "人未交卷");
            } else {
                notTestText.setVisibility(View.GONE);
            }
            
            // IsAnswer 0 matches neither branch, so the submitted label stays hidden from
            // resetViews.
            if (bean.IsAnswer == 2) { // 2已经自动批阅完 1没有自动批阅 0正在自动批阅中
                finishTestText.setVisibility(View.GONE);
            } else if (bean.IsAnswer == 1) {
                if (bean.WaitScoreNum > 0) {
                    finishTestText.setVisibility(View.VISIBLE);
                    finishTestText.setText(bean.WaitScoreNum + "人待阅卷");
                } else {
                    finishTestText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 作为考试/调查执行员在考试统计界面查看合格率状态
     */
    private void bindPassRateState(ViewHolder holder, ExamManListBean bean) {
        // Statistics mode shows the pass rate for every row, whatever the user's role. The rate
        // string gets a percent sign, or becomes "0%" when empty.
        LogManager.warn("activity4=" + bean.toString());
        setStatusIcon(examStateIcon, bean);
        resultLayout.setVisibility(View.VISIBLE);
        resultScores.setVisibility(View.VISIBLE);
        useTime.setVisibility(View.VISIBLE);
        String passRate;
        if (!TextUtils.isEmpty(bean.PassRate)) {
            passRate = bean.PassRate + "%";
        } else {
            passRate = "0%";
        }
        SpannableStringBuilder span = new SpannableStringBuilder(passRate);
        // The span ends one character before the end, so only the number is drawn at 24dip and the
        // "%" keeps the default size: "85%" shows "85" large.
        span.setSpan(new AbsoluteSizeSpan(24, true), 0, passRate.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resultScores.setText(span);
        useTime.setText("合格率");
    }

    /**
     * 师徒试炼任务中的考试状态
     */
    private void bindTrainingState(final ViewHolder holder, final ExamManListBean bean) {
        // Training-task mode. Status is not recomputed from the clock here except through
        // bindMainState, so the server value decides the branch.
        LogManager.warn("activity5=" + bean.toString());
        // 点击显示考试二维码
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBeforeNow(bean.StartTime)) { // 已开始
                    ToastUtil.show("考试状态已改变，请下拉刷新一下");
                    return;
                }
                Intent intent = new Intent(activity, QRCodeActivity.class);
                QrCode.QrCodeID qrCodeID = new QrCode.QrCodeID(bean.Id, null);
                intent.putExtra("codeString", JsonUtils.toJson(new QrCode("Q100050000", qrCodeID)));
                intent.putExtra("title", bean.ExamName);
                intent.putExtra("saveName", bean.ExamName);
                activity.jumpToActivity(intent);
            }
        });
        if (bean.Status == 0) { // 未开始
            if (bean.isCreator) { // Status = 0 && isCreator = true
                if (bean.RelationType == 0) {
                    btnCode.setVisibility(View.VISIBLE);
                }
                creatorLayout.setVisibility(View.VISIBLE);
                final TextView btn_modify = holder.findView(R.id.btn_modify);
                final TextView btn_delete = holder.findView(R.id.btn_delete);
                btn_modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBeforeNow(bean.StartTime)) { // 已开始
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        editExam(bean);
                    }
                });
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBeforeNow(bean.StartTime)) { // 已开始
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        DialogBuilderFactory.newBuilder(activity).setMessage("您确定要删除考试吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteExam(bean);
                            }
                        }).setNegativeButton("取消", null).create().show();
                    }
                });
            } else if (bean.isExaminer) { // Status = 0 && isCreator = false && isExaminer = true
                if (bean.RelationType == 0) {
                    btnCode.setVisibility(View.VISIBLE);
                }
            } else {
                // An executor-only user gets the main-screen behavior, which may rewrite Status
                // and set its own icon. The return also skips the icon for a user with no role.
                if (bean.isExecutor) { // Status = 0 && isCreator = false && isExaminer = false && isExecutor = true
                    bindMainState(holder, bean);
                }
                return;
            }
            setStatusIcon(examStateIcon, bean);
        } else if (bean.Status == 1) { // 进行中
            setStatusIcon(examStateIcon, bean);
            // isExecutor：参与考试状态
            if (bean.isExecutor) {
                // Unlike bindMainState, both a first start and a resume go through the confirm
                // dialog straight to the question screen; StartExamActivity is never opened here.
                startExamButton.setVisibility(View.VISIBLE);
                Map<String, ExaminationInfo> infoMap = CacheStore.get(CacheStore.CacheKey.START_EXAMS, new JsonType<Map<String, ExaminationInfo>>() {
                });
                final boolean started = infoMap != null && infoMap.containsKey(bean.Id);
                startExamButton.setText(started ? "继续考试" : "开始考试");
                startExamButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBeforeNow(bean.EndTime)) { // 已结束
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        String hint = started ? "您确定要继续考试并开始计时吗？" : "您确定要开始考试并开始计时吗？";
                        DialogBuilderFactory.newBuilder(activity).setMessage(hint).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExaminationQuestionsActivity.start(activity, bean.ExamName, bean.Id, bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore, bean.RelationType, bean.RelationId);
                            }
                        }).setNegativeButton("取消", null).create().show();
                    }
                });
            } else { // 非执行员：考试状态
                // Non-executors see the progress summary: the "进行中" label, the not-submitted
                // count, and, when auto-marking is off, the count awaiting marking.
                examStateLayout.setVisibility(View.VISIBLE);

                inTestText.setVisibility(View.VISIBLE);
                inTestText.setText("进行中");
                if ((bean.NoExamNum + bean.TakingExamNum)>0){
                    notTestText.setVisibility(View.VISIBLE);
                    notTestText.setText((bean.NoExamNum + bean.TakingExamNum) + "人未交卷");
                } else {
                    notTestText.setVisibility(View.GONE);
                }
                if (bean.IsAnswer == 2) { // 2已经自动批阅完, 1没有自动批阅
                    finishTestText.setVisibility(View.GONE);
                } else if (bean.IsAnswer == 1) {
                    if (bean.WaitScoreNum > 0) {
                        finishTestText.setVisibility(View.VISIBLE);
                        finishTestText.setText(bean.WaitScoreNum + "人待阅卷");
                    } else {
                        finishTestText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (bean.Status == 4) { // 待阅卷
            setStatusIcon(examStateIcon, bean);
            if (bean.isExecutor) { // 参与待阅卷状态
                resultLayout.setVisibility(View.VISIBLE);
                resultScores.setVisibility(View.VISIBLE);
                resultScores.setText("待阅卷");
                useTime.setVisibility(View.GONE);
            } else { // 考试状态
                examStateLayout.setVisibility(View.VISIBLE);

                inTestText.setVisibility(View.VISIBLE);
                inTestText.setText("进行中");
                if ((bean.NoExamNum + bean.TakingExamNum)>0){
                    notTestText.setVisibility(View.VISIBLE);
                    notTestText.setText((bean.NoExamNum + bean.TakingExamNum) + "人未交卷");
                } else {
                    notTestText.setVisibility(View.GONE);
                }
                if (bean.IsAnswer == 2) { // 2已经自动批阅完, 1没有自动批阅
                    finishTestText.setVisibility(View.GONE);
                } else if (bean.IsAnswer == 1) {
                    if (bean.WaitScoreNum > 0) {
                        finishTestText.setVisibility(View.VISIBLE);
                        finishTestText.setText(bean.WaitScoreNum + "人待阅卷");
                    } else {
                        finishTestText.setVisibility(View.GONE);
                    }
                }
            }
        } else { // 考试完成/批阅完成
            if (bean.isExecutor) { // 参与状态
                setPassIcon(examStateIcon, bean);
                resultLayout.setVisibility(View.VISIBLE);
                resultScores.setVisibility(View.VISIBLE);
                useTime.setVisibility(View.VISIBLE);
                String scoreText = bean.CurrentScore + "分";
                resultScores.setText(scoreText);
                useTime.setText(formatDuration(bean.ExactLength));
                examStateIcon.setImageResource(bean.CurrentScore >= (int) bean.PassLine ? R.mipmap.ic_pass : R.mipmap.ic_failed);
            } else {
                // Non-executors fall back to the generic display, which returns early for a user
                // with no role and may recompute a Status below 3 from the clock.
                setStatusIcon(examStateIcon, bean);
                bindStatusDetails(holder, bean);
            }
        }
    }

    /**
     * 显示考试状态详情
     */
    private void bindStatusDetails(ViewHolder holder, final ExamManListBean bean) {
        // Generic display used by the default mode and by the training fallback. A user with no
        // role keeps only the views left by resetViews and whatever icon the holder already had.
        if (!bean.isCreator && !bean.isExaminer && !bean.isExecutor) {
            return;
        }
        // The same clock-based recompute as in bindMainState; statuses 3 and above are trusted as
        // sent by the server.
        if (bean.Status < 3) { // 未结束
            if (!isBeforeNow(bean.StartTime)) { // 还没开始
                bean.Status = 0;
            } else if (!isBeforeNow(bean.EndTime)) { // 已开始，还没结束
                bean.Status = 1;
            }
        }
        if (bean.Status == 0) { // 未开始
            // The QR and creator actions follow the same rules as in bindManagerState, including
            // the start-time re-check in each click.
            btnCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBeforeNow(bean.StartTime)) { // 已开始
                        ToastUtil.show("考试状态已改变，请下拉刷新一下");
                        return;
                    }
                    Intent intent = new Intent(activity, QRCodeActivity.class);
                    QrCode.QrCodeID qrCodeID = new QrCode.QrCodeID(bean.Id, null);
                    intent.putExtra("codeString", JsonUtils.toJson(new QrCode("Q100050000", qrCodeID)));
                    intent.putExtra("title", bean.ExamName);
                    intent.putExtra("saveName", bean.ExamName);
                    activity.jumpToActivity(intent);
                }
            });
            if (bean.isCreator) { // Status = 0 && isCreator = true
                if (bean.RelationType == 0) {
                    btnCode.setVisibility(View.VISIBLE);
                }
                creatorLayout.setVisibility(View.VISIBLE);
                TextView btn_modify = holder.findView(R.id.btn_modify);
                TextView btn_delete = holder.findView(R.id.btn_delete);
                btn_modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBeforeNow(bean.StartTime)) { // 已开始
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        editExam(bean);
                    }
                });
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBeforeNow(bean.StartTime)) { // 已开始
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        DialogBuilderFactory.newBuilder(activity).setMessage("您确定要删除考试吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteExam(bean);
                            }
                        }).setNegativeButton("取消", null).create().show();
                    }
                });
            } else if (bean.isExaminer) { // Status = 0 && isCreator = false && isExaminer = true
                if (bean.RelationType == 0) {
                    btnCode.setVisibility(View.VISIBLE);
                }
            } else if (bean.isExecutor) { // Status = 0 && isCreator = false && isExaminer = false && isExecutor = true
                unStartText.setVisibility(View.VISIBLE);
            }
        } else if (bean.Status == 1) { // 进行中
            // The executor path matches bindMainState: a first start opens StartExamActivity, and
            // a resume asks for confirmation and then opens the question screen.
            if (bean.isExecutor) { // 参与考试状态
                startExamButton.setVisibility(View.VISIBLE);
                Map<String, ExaminationInfo> infoMap = CacheStore.get(CacheStore.CacheKey.START_EXAMS, new JsonType<Map<String, ExaminationInfo>>() {
                });
                final boolean started = infoMap != null && infoMap.containsKey(bean.Id);
                startExamButton.setText(started ? "继续考试" : "开始考试");
                startExamButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBeforeNow(bean.EndTime)) { // 已结束
                            ToastUtil.show("考试状态已改变，请下拉刷新一下");
                            return;
                        }
                        if (!started) {
                            Intent intent = new Intent(activity, StartExamActivity.class);
                            intent.putExtra("ExamManListBean", bean);
                            activity.startActivity(intent);
                        } else {
                            String hint = started ? "您确定要继续考试并开始计时吗？" : "您确定要开始考试并开始计时吗？";
                            DialogBuilderFactory.newBuilder(activity).setMessage(hint).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ExaminationQuestionsActivity.start(activity, bean.ExamName, bean.Id, bean.StartTime, bean.EndTime, bean.PapersId, bean.FullScore, bean.RelationType, bean.RelationId);
                                }
                            }).setNegativeButton("取消", null).create().show();
                        }
                    }
                });
            } else { // 考试状态
                examStateLayout.setVisibility(View.VISIBLE);
                inTestText.setVisibility(View.VISIBLE);
                inTestText.setText("进行中");
                if ((bean.NoExamNum + bean.TakingExamNum)>0){
                    notTestText.setVisibility(View.VISIBLE);
                    notTestText.setText((bean.NoExamNum + bean.TakingExamNum) + "人未交卷");
                } else {
                    notTestText.setVisibility(View.GONE);
                }
                // Unlike the other binders, a finished auto-marking shows how many submitted, e.g.
                // ExamNum 12 gives "12人交卷"; a count of 0 hides the label.
                if (bean.IsAnswer == 2) { // 2已经自动批阅完, 1没有自动批阅
                    if (bean.ExamNum>0){
                        finishTestText.setVisibility(View.VISIBLE);
                        finishTestText.setText(bean.ExamNum + "人交卷");
                    } else {
                        finishTestText.setVisibility(View.GONE);
                    }
                } else if (bean.IsAnswer == 1) {
                    if (bean.WaitScoreNum > 0) {
                        finishTestText.setVisibility(View.VISIBLE);
                        finishTestText.setText(bean.WaitScoreNum + "人待阅卷");
                    } else {
                        finishTestText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (bean.Status == 4) { // 待阅卷
            // The icon is not set in this branch, so the row keeps the image the holder already
            // had.
            resultLayout.setVisibility(View.VISIBLE);
            resultScores.setVisibility(View.VISIBLE);
            resultScores.setText("待阅卷");
            useTime.setVisibility(View.GONE);
        } else if (bean.Status == 3 || bean.Status == 5) { // 考试完成/批阅完成，显示分数
            resultLayout.setVisibility(View.VISIBLE);
            resultScores.setVisibility(View.VISIBLE);
            useTime.setVisibility(View.VISIBLE);
            String scoreText = bean.CurrentScore + "分";
            resultScores.setText(scoreText);
            useTime.setText(formatDuration(bean.ExactLength));
            if (bean.CurrentScore >= (int) bean.PassLine) {
                examStateIcon.setImageResource(R.mipmap.ic_pass);
            } else {
                examStateIcon.setImageResource(R.mipmap.ic_failed);
            }
        } else if (bean.Status == 2) { // 考试结束
            if (bean.isExecutor) { // 参与状态 显示分数
                resultLayout.setVisibility(View.VISIBLE);
                resultScores.setVisibility(View.VISIBLE);
                useTime.setVisibility(View.VISIBLE);
                String scoreText = bean.CurrentScore + "分";
                SpannableStringBuilder span = new SpannableStringBuilder(scoreText);
                // The span stops before the last character, so "80分" draws "80" at 24dip and
                // leaves "分" at normal size.
                span.setSpan(new AbsoluteSizeSpan(24, true), 0, scoreText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultScores.setText(span);
                useTime.setText(formatDuration(bean.ExactLength));
                if (bean.CurrentScore >= (int) bean.PassLine) {
                    examStateIcon.setImageResource(R.mipmap.ic_pass);
                } else {
                    examStateIcon.setImageResource(R.mipmap.ic_failed);
                }
            } else { // 考试状态
                // Any pending marking takes priority over the pass rate; with none pending, an
                // empty PassRate shows as "0%" in plain text.
                if (bean.WaitScoreNum > 0) {
                    endMarkLayout.setVisibility(View.VISIBLE);
                    endMarkName.setVisibility(View.VISIBLE); // 考试结束
                    endMarkNum.setVisibility(View.VISIBLE); // 待阅卷数量
                    endMarkName.setText("考试结束");
                    endMarkNum.setText(bean.WaitScoreNum + "人待阅卷");
                } else {
                    resultLayout.setVisibility(View.VISIBLE);
                    resultScores.setVisibility(View.VISIBLE);
                    useTime.setVisibility(View.VISIBLE);
                    String passRate = "0%";
                    if (!TextUtils.isEmpty(bean.PassRate)) {
                        passRate = bean.PassRate + "%";
                    }
                    resultScores.setText(passRate);
                    useTime.setText("合格率");
                }
            }
        }
    }

    /**
     * Compares the score with the pass line without truncation; a null bean leaves the icon
     * unchanged.
     */
    private void setPassIcon(ImageView examStateIcon, ExamManListBean bean) {
        if (bean == null) {
            return;
        }
        examStateIcon.setImageResource(bean.CurrentScore >= bean.PassLine ? R.mipmap.ic_pass : R.mipmap.ic_failed);
    }

    /**
     * Sends a JSON array with this one exam Id, plus a copy of the session parameters, to the
     * delete endpoint. The progress dialog is shown on start and closed on finish. On success the
     * server message is shown, the bean is removed from the backing list by List.remove(Object),
     * and the list is refreshed.
     */
    private void deleteExam(final ExamManListBean bean) {
        RequestParams params = new RequestParams(App.sessionParams);
        List<String> ids = new ArrayList<>();
        ids.add(bean.Id);
        params.put("Id", JsonUtils.toJson(ids));
        HttpUtil.request(activity, "mExam/DeleteExamination", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                activity.showMyDialog();
            }

            @Override
            protected void handFinish() {
                activity.closeMyDialog();
            }

            @Override
            public void onSuccess(String msg) {
                ToastUtil.show(msg);
                getList().remove(bean);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the create screen pre-filled with the exam's data. Times are cut to minute precision
     * and the pass line is truncated to int. Each participant list is sent twice, once as user
     * objects and once as plain id strings. The result comes back to the host activity's
     * onActivityResult under request code 661.
     */
    private void editExam(ExamManListBean bean) {
        Intent intent = new Intent(activity, ExamCreateActivity.class);
        intent.putExtra("examId", bean.Id);
        intent.putExtra("paperId", bean.PapersId);
        intent.putExtra("paperName", bean.ExamName);
        intent.putExtra("passScore", (int) bean.PassLine);
        intent.putExtra("fullScore", bean.FullScore);
        intent.putExtra("startTime", DateUtil.convertDateFormat(bean.StartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        intent.putExtra("endTime", DateUtil.convertDateFormat(bean.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        intent.putExtra("IsAnalysis", bean.IsAnalysis == 1);
        List<ExamUser> mainExaminers = bean.MainExaminer;
        List<ExamUser> executorIds = bean.ExecutorIds;
        ArrayList<SUser> mainSUsers = new ArrayList<>();
        ArrayList<SUser> executorSUsers = new ArrayList<>();
        ArrayList<String> mainIds = new ArrayList<>();
        ArrayList<String> executorIdUsers = new ArrayList<>();
        if (mainExaminers != null) {
            for (ExamUser user : mainExaminers) {
                mainSUsers.add(new SUser(user.userId, user.userName, user.userIco));
                mainIds.add(user.userId);
            }
        }
        if (executorIds != null) {
            for (ExamUser user : executorIds) {
                executorSUsers.add(new SUser(user.userId, user.userName, user.userIco));
                executorIdUsers.add(user.userId);
            }
        }
        // Both lists are filled in the same loop, so they are empty together; in that case the
        // logged-in user is sent as the only main examiner.
        if (mainSUsers.isEmpty() || mainIds.isEmpty()) {
            mainSUsers.add(new SUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().UserName, App.getInstance().getLoginInfo().HeadIco));
            mainIds.add(App.getInstance().getLoginInfo().Id);
        }
        intent.putExtra("mainUsers", mainSUsers);
        intent.putExtra("examUsers", executorSUsers);
        intent.putStringArrayListExtra("mainIds", mainIds);
        intent.putStringArrayListExtra("examIds", executorIdUsers);
        intent.putExtra("relationType", bean.RelationType);
        intent.putExtra("relationId", bean.RelationId);
        activity.startActivityForResult(intent, 661);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string to epoch millis and compares it with server time
     * rather than the device clock. The comparison is strict, so a time equal to the current
     * server time counts as not yet passed.
     */
    public boolean isBeforeNow(String timeStr) {
        long time = DateUtil.parseToMillis(timeStr, "yyyy-MM-dd HH:mm:ss");
        return time < TimeManager.getInstance().getServerTime();
    }

    @Override
    protected void bindItemData(ViewHolder holder, Object item, int position) {
        // Every item in the backing list must be an ExamManListBean, or this cast throws.
        bindItem(holder, (ExamManListBean) item, position);
    }

    /**
     * Hook for subclasses to wrap or replace row binding; by default it binds with the stored
     * activity.
     */
    protected void bindItem(ViewHolder holder, ExamManListBean item, int position) {
        bindExamItem(activity, holder, item, position);
    }

    @Override
    protected ViewTypeProvider<ExamManListBean> initItemLayoutProvider() {
        // One layout resource is used at every position; getTypeFor splits rows into two type
        // values.
        return new ViewTypeProvider<ExamManListBean>() {
            @Override
            public int getTypeCount() {
                return 2;
            }

            @Override
            public int getTypeAt(int position) {
                return R.layout.exam_item_exam_main_v2;
            }

            @Override
            public int getTypeFor(int position, ExamManListBean item) {
                // Type 1 covers two cases: Status 2 when the user is not a main examiner or
                // nothing is waiting to be marked, and Status 3 or 5 once the end time has passed.
                // Example: Status 2, isExaminer true, WaitScoreNum 4 gives 0. It reads Status
                // after any rewrite made while binding.
                return (item.Status == 2 && (!item.isExaminer || item.WaitScoreNum == 0)) || ((item.Status == 3 || item.Status == 5) && isBeforeNow(item.EndTime)) ? 1 : 0;
            }
        };
    }

    @Override
    public void onCreateView(View view) {
        super.onCreateView(view);
        // Routes a tap by comparing the logged-in user's id with the bean's participant lists, not
        // with the role flags. Taps before the start time do nothing. An executor only goes to the
        // result screen for Status 2, 3 or 5; other users go to the report, statistics or marking
        // screen depending on mode, status and time.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExamManListBean bean = (ExamManListBean) getList().get(position);
                LogManager.warn("点击: fromActivity=" + fromActivity);
                LogManager.warn("点击: " + JsonUtils.toDebugJson(bean));
                if (bean == null || !isBeforeNow(bean.StartTime)) {
                    return;
                }
                List<String> mainIds = new ArrayList<>();
                List<String> executorIds = new ArrayList<>();
                executorIds.clear();
                if (bean.ExecutorIds != null) {
                    for (ExamUser user : bean.ExecutorIds) {
                        executorIds.add(user.userId);
                    }
                }
                Intent intent;
                // A comma-joined list of main examiner ids, e.g. "u1,u2", passed to the report
                // screen.
                StringBuffer mainExaminers = new StringBuffer();
                if (bean.MainExaminer != null) {
                    for (ExamUser user : bean.MainExaminer) {
                        if (mainExaminers.length() > 0) {
                            mainExaminers.append(",");
                        }
                        mainIds.add(user.userId);
                        mainExaminers.append(user.userId);
                    }
                }
                String userId = App.getInstance().getLoginInfo().Id;
                boolean isMain = mainIds.contains(userId);
                boolean isExe = executorIds.contains(userId);
                // Being an executor takes priority: a user who is both executor and main examiner
                // always follows this branch.
                if (isExe) { // 执行员结果分析
                    if (bean.Status != 2 && bean.Status != 3 && bean.Status != 5) {
                        return;
                    }
                    intent = new Intent(activity, ExaminationResultActivity.class);
                    intent.putExtra("name", bean.ExamName);
                    intent.putExtra("id", bean.Id);
                    intent.putExtra("PapersId", bean.PapersId);
                    intent.putExtra("targetUserId", App.getInstance().getLoginInfo().Id);
                    // True when the score reaches or passes the full score, e.g. 100 - 100 = 0.
                    intent.putExtra("isFullScore", bean.FullScore - bean.CurrentScore <= 0);
                    intent.putExtra("isShowAns", bean.IsShowAns == 1);
                    intent.putExtra("showAnalysis", bean.IsAnalysis == 1);
                    intent.putExtra("endTime", DateUtil.parseToMillis(bean.EndTime, "yyyy-MM-dd HH:mm:ss"));
                } else {
                    if ("ExamManagerActivity_readExamRecord".equals(fromActivity)) { // 查看记录走查看试卷界面
                        intent = new Intent(activity, ExaminationReportActivity.class);
                        intent.putExtra("name", bean.ExamName);
                        intent.putExtra("id", bean.Id);
                        intent.putExtra("PapersId", bean.PapersId);
                        intent.putExtra("MainExaminers", mainExaminers.toString());
                    } else if (bean.Status == 4 || (isBeforeNow(bean.StartTime) && !isBeforeNow(bean.EndTime))) { // 走向统计分析界面
                        if (!isMain) {
                            return;
                        }
                        intent = new Intent(activity, ExaminationStatisticsV2Activity.class);
                        intent.putExtra("name", bean.ExamName);
                        intent.putExtra("id", bean.Id);
                        intent.putExtra("PapersId", bean.PapersId);
                        intent.putExtra("IsAnswer", bean.IsAnswer);
                        intent.putExtra("relationId", bean.RelationId);
                    } else if (isBeforeNow(bean.EndTime) && bean.WaitScoreNum >0) { // 待阅卷中走阅卷界面
                        if (!isMain) {
                            return;
                        }
                        intent = new Intent(activity, ExaminationWaitMarkActivity.class);
                        intent.putExtra("name", bean.ExamName);
                        intent.putExtra("id", bean.Id);
                        intent.putExtra("PapersId", bean.PapersId);
                        intent.putExtra("IsAnswer", bean.IsAnswer);
                        intent.putExtra("relationId", bean.RelationId);
                    } else { // 其余状态都走查看试卷界面
                        intent = new Intent(activity, ExaminationReportActivity.class);
                        intent.putExtra("name", bean.ExamName);
                        intent.putExtra("id", bean.Id);
                        intent.putExtra("PapersId", bean.PapersId);
                        intent.putExtra("MainExaminers", mainExaminers.toString());
                    }
                }

                activity.jumpToActivity(intent);
            }
        });
    }

    /**
     * Runs for each loaded page before ListPage stores it, so the role flags are set before any
     * row is bound. The two id lists are reused and cleared for each bean.
     */
    @Override
    protected boolean onLoadResult(int pageIndex, ArrayList list, ArrayList result) {
        List<String> mainIds = new ArrayList<>();
        List<String> executorIds = new ArrayList<>();
        String currentId = App.getInstance().getLoginInfo().Id;
        for (ExamManListBean bean : (ArrayList<ExamManListBean>) result) {
            mainIds.clear();
            executorIds.clear();
            if (bean.MainExaminer != null) {
                for (ExamUser user : bean.MainExaminer) {
                    mainIds.add(user.userId);
                }
            }
            if (bean.ExecutorIds != null) {
                for (ExamUser user : bean.ExecutorIds) {
                    executorIds.add(user.userId);
                }
            }
            // TextUtils.equals treats two nulls as equal, so a null login id with a null CreatorId
            // marks the user as creator.
            bean.isCreator = TextUtils.equals(currentId, bean.CreatorId);
            bean.isExaminer = mainIds.contains(currentId);
            bean.isExecutor = executorIds.contains(currentId);
        }
        return super.onLoadResult(pageIndex, list, result);
    }

}

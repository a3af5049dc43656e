/*
 * Fills rows of the training module's lists from server beans and wires each row's buttons. Each
 * public bind method writes a bean's fields into a recycled ViewHolder and sets click handlers
 * that open other screens through the host activity's jumpToActivity or jumpToActivityForResult.
 * Marking and scoring post a request built on App.sessionParams, show the activity's progress
 * dialog from handStart to handFinish, and change the bean in place only on success. After that
 * change they call notifyDataSetChanged so the list redraws from the updated bean. Selection
 * listeners receive the picked item before a share or chooser screen is started.
 */
package com.tormerex.cloud.module.training.binding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.training.AbnormalFocus;
import com.tormerex.cloud.bean.training.AbnormalPosition;
import com.tormerex.cloud.bean.training.AdviceFocus;
import com.tormerex.cloud.bean.training.Apprentice;
import com.tormerex.cloud.bean.training.ApprenticeFocus;
import com.tormerex.cloud.bean.training.ManagerTask;
import com.tormerex.cloud.bean.training.MasterFocus;
import com.tormerex.cloud.bean.training.UnstartTraining;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.training.TrainingModule;
import com.tormerex.cloud.module.training.activity.ApprenticeListActivity;
import com.tormerex.cloud.module.training.activity.TrainingAttachmentsActivity;
import com.tormerex.cloud.module.training.activity.TrainingGrowthActivity;
import com.tormerex.cloud.module.training.activity.TrainingReportActivity;
import com.tormerex.cloud.module.training.activity.TrainingResultActivity;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.GradientHelper;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.TextView;

import java.util.List;

/**
 * Stateless holder of static row binders; every method takes the activity and holder it works on,
 * so the same binder serves any list adapter that inflates the matching layout ids.
 */
public class TrainingItemBinder {

    /**
     * Binds one manager task card: text fields come straight from the task, the date range is cut
     * from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", and three count buttons open the apprentice list
     * filtered by a type of 0, 1 or 2. The position is zero-based, so the shown index is position
     * + 1 (row 0 shows "1").
     */
    public static void bindTask(final BaseActivity activity, ViewHolder holder, final ManagerTask task, int position, final int status) {
        holder.setText2(R.id.indexView, String.valueOf(position + 1));
        holder.setText2(R.id.nameView, "班级名称:" + task.Name);
        holder.setText2(R.id.masterView, "师傅:" + task.MasterName + '/' + task.MasterOrg + '/' + task.MasterDepartment + '/' + task.MasterPosition + "(学员数" + task.ApprenticeCount + "人)");
        holder.setText2(R.id.timeView, "任务时间:" + DateUtil.convertDateFormat(task.StartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "至" + DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        holder.setText2(R.id.trainingView, "岗位:" + task.TrainingName);
        holder.setText2(R.id.brandView, "所属品牌:" + task.Brand);
        TextView buttonView1 = (TextView) holder.findView(R.id.buttonView1);
        TextView buttonView2 = (TextView) holder.findView(R.id.buttonView2);
        TextView buttonView3 = (TextView) holder.findView(R.id.buttonView3);
        buttonView1.setText("未出师" + task.UnPassCount + "人");
        buttonView2.setText("已出师" + task.PassCount + "人");
        buttonView3.setText("异常" + task.AbnormalCount + "人");
        // Rows are recycled, so a background already set means this holder was bound before;
        // checking only the first button avoids building three new drawables on every bind, which
        // relies on all three always being set together here.
        if (buttonView1.getBackground() == null) {
            buttonView1.setBackgroundDrawable(TrainingModule.createCardBackground());
            buttonView2.setBackgroundDrawable(TrainingModule.createCardBackground());
            buttonView3.setBackgroundDrawable(TrainingModule.createCardBackground());
        }
        buttonView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends the same task id, status and training name; only the "type"
                // extra differs between the three listeners (0, 1, 2).
                Intent intent = new Intent(activity, ApprenticeListActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("taskId", task.Id);
                intent.putExtra("taskStatu", status);
                intent.putExtra("trainingName", task.TrainingName);
                activity.jumpToActivity(intent);
            }
        });
        buttonView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ApprenticeListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("taskId", task.Id);
                intent.putExtra("taskStatu", status);
                intent.putExtra("trainingName", task.TrainingName);
                activity.jumpToActivity(intent);
            }
        });
        buttonView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ApprenticeListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("taskId", task.Id);
                intent.putExtra("taskStatu", status);
                intent.putExtra("trainingName", task.TrainingName);
                activity.jumpToActivity(intent);
            }
        });
        // The first count button is shown only when status is 0; any other status hides it with
        // GONE, so the other two buttons take its space.
        buttonView1.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds a master row with user name, avatar, org, department/position and the counter fields;
     * PassRate is shown with a "%" suffix, so a value of 75 reads "75%".
     */
    public static void bindMaster(final BaseActivity activity, ViewHolder holder, final MasterFocus master, int position, final CustomTheme theme, final MasterSelectListener listener) {
        UserNameView nameView = (UserNameView) holder.findView(R.id.nameView);
        UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
        nameView.setUser(master.UserId, master.UserName);
        headView.setUser(master.UserId, master.UserHead, master.UserName);
        holder.setText2(R.id.storeView, master.UserOrg);
        holder.setText2(R.id.positionView, master.UserDepartment + "/" + master.UserPosition);
        holder.setText2(R.id.taskCountView, "训练次数:" + master.TaskCount);
        holder.setText2(R.id.apprenticeCountView, "徒弟数目:" + master.ApprenticeCount);
        holder.setText2(R.id.passCountView, "出师数目:" + master.PassCount);
        holder.setText2(R.id.medalCountView, "勋章数目:" + master.MedalCount);
        holder.setText2(R.id.medalScoreView, "积分数目:" + master.MedalScore);
        holder.setText2(R.id.adviceCountView, "建议数目:" + master.AdviceCount);
        holder.setText2(R.id.rateView, master.PassRate + "%");
        holder.setOnClickListener(R.id.sendView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first so the caller already holds this master when the
                // chooser screen, started for result with request code 122 and the given theme,
                // later returns.
                listener.onSelect(master);
                activity.jumpToActivityForResult(HonorChooseActivity.class, theme, 122);
            }
        });
    }

    /**
     * Binds an advice row; Type 0 prefixes the author with the master label and any other Type
     * value with the apprentice label, and the star image is orange only when IsMark is exactly 1.
     */
    public static void bindAdvice(final RefreshListActivity<AdviceFocus> activity, ViewHolder holder, final AdviceFocus advice, int position) {
        holder.setText2(R.id.indexView, String.valueOf(position + 1));
        holder.setText2(R.id.contentView, advice.Content);
        holder.setText2(R.id.masterView, (advice.Type == 0 ? "师傅：" : "徒弟：") + advice.UserName + '/' + advice.UserOrg + '/' + advice.UserDepartment + '/' + advice.UserPosition);
        holder.setText2(R.id.timeView, "创建时间：" + DateUtil.convertDateFormat(advice.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        holder.setText2(R.id.nameView, "班级名称：" + advice.TaskName);
        holder.setText2(R.id.trainingView, "岗位：" + advice.TrainingName);
        holder.setText2(R.id.brandView, "所属品牌：" + advice.BrandName);
        ImageView markView = (ImageView) holder.findView(R.id.markView);
        markView.setImageResource(advice.IsMark == 1 ? R.drawable.training_ic_star_orange : R.drawable.training_ic_star_gray);
        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the star toggles the mark on the server; the icon changes only after the
                // request succeeds and the list is redrawn.
                markAdvice(activity, advice);
            }
        });
    }

    /**
     * Binds a followed apprentice row and its three actions: send to contacts, toggle the mark,
     * and open the growth screen for this user.
     */
    public static void bindApprentice(final RefreshListActivity<ApprenticeFocus> activity, ViewHolder holder, final ApprenticeFocus apprentice, int position, final ApprenticeSelectListener listener) {
        UserNameView nameView = (UserNameView) holder.findView(R.id.nameView);
        UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
        nameView.setUser(apprentice.UserId, apprentice.UserName);
        headView.setUser(apprentice.UserId, apprentice.UserHead, apprentice.UserName);
        holder.setText2(R.id.storeView, apprentice.UserOrg);
        holder.setText2(R.id.positionView, apprentice.UserDepartment + "/" + apprentice.UserPosition);
        holder.setText2(R.id.taskCountView, "训练次数:" + apprentice.TaskCount);
        holder.setText2(R.id.scoreView, "平均得分:" + apprentice.Score);
        holder.setText2(R.id.medalCountView, "勋章数目:" + apprentice.MedalCount);
        holder.setText2(R.id.medalScoreView, "积分数目:" + apprentice.MedalScore);
        View growthView = holder.findView(R.id.growthView);
        // Same recycle check as in bindTask: the card background is created only the first time
        // this holder's growth view is bound.
        if (growthView.getBackground() == null)
            growthView.setBackgroundDrawable(TrainingModule.createCardBackground());
        android.widget.TextView sendView = (android.widget.TextView) holder.findView(R.id.sendView);
        final android.widget.TextView markView = (android.widget.TextView) holder.findView(R.id.markView);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the apprentice before the share screen opens with request
                // code 145, so the caller knows which apprentice the later share result belongs
                // to.
                listener.onSelect(apprentice);
                ShareToContactsActivity.share(activity, 145, ShareConfig.build("发送给"));
            }
        });
        // The mark view shows its marked look through the selected state, true only when IsMark is
        // 1; the actual toggle happens in markApprentice.
        markView.setSelected(apprentice.IsMark == 1);
        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markApprentice(activity, apprentice);
            }
        });
        growthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TrainingGrowthActivity.class);
                intent.putExtra("userId", apprentice.UserId);
                intent.putExtra("userName", apprentice.UserName);
                activity.jumpToActivity(intent);
            }
        });
    }

    /**
     * Binds one apprentice row whose state text and action button depend on type: 0 shows progress
     * with a view-results or sign action, 1 a report button, 2 abnormal details, 100 scoring plus
     * attachments, and any other value hides all three views. Types 0, 1 and 2 pick a listener and
     * fall through to the shared assignment at the end; type 100, the unknown case and a type 0
     * row seen by a non-owner return earlier.
     */
    public static void bindApprenticeRow(final RefreshListActivity<Apprentice> activity, ViewHolder holder, final List<Apprentice> data, final Apprentice apprentice, int type, final String taskId, int position, String label, final int totalScore, final String passScore, final String practicalId, final String practicalName, boolean isOwner) {
        UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
        headView.setUser(apprentice.Id, apprentice.Head, apprentice.Name);
        UserNameView nameView = (UserNameView) holder.findView(R.id.nameView);
        nameView.setUser(apprentice.Id, apprentice.Name);
        holder.setText2(R.id.positionView, apprentice.Department + "/" + apprentice.Position);
        // The revisor line is hidden when RevisorName is null or empty, so a recycled row never
        // keeps another apprentice's revisor.
        if (TextUtils.isEmpty(apprentice.RevisorName)) {
            holder.setVisibility2(R.id.revisorView, View.GONE);
        } else {
            holder.setVisibility2(R.id.revisorView, View.VISIBLE);
            holder.setText2(R.id.revisorView, apprentice.RevisorName);
        }
        holder.setText2(R.id.storeView, apprentice.Organization);
        TextView stateView = (TextView) holder.findView(R.id.stateView);
        final TextView operateView = (TextView) holder.findView(R.id.operateView);
        TextView attachmentView = (TextView) holder.findView(R.id.attachmentView);
        // The operate button gets a two-state background once per holder: the card background
        // while selected, and a grey GradientHelper drawable sized with 1dp and 16dp otherwise;
        // each branch below picks the look through setSelected.
        if (operateView.getBackground() == null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, TrainingModule.createCardBackground());
            stateListDrawable.addState(new int[]{}, GradientHelper.createDrawable(0, DensityUtil.dp2px(activity, 1.0F), 0xff999999, DensityUtil.dp2px(activity, 16.0F)));
            operateView.setBackgroundDrawable(stateListDrawable);
            attachmentView.setBackgroundDrawable(TrainingModule.createCardBackground());
        }
        View.OnClickListener clickListener;
        if (type == 0) {
            stateView.setVisibility(View.VISIBLE);
            attachmentView.setVisibility(View.GONE);
            // State text priority: abnormal info wins, then ScoreDesc when there is no score yet,
            // then the score itself. For example, an empty AbnormalInfo with Score "85" shows the
            // score label followed by 85.
            if (!TextUtils.isEmpty(apprentice.AbnormalInfo)) {
                stateView.setText(apprentice.AbnormalInfo);
                stateView.setTextColor(0xfff96468);
            } else if (TextUtils.isEmpty(apprentice.Score)) {
                stateView.setText(apprentice.ScoreDesc);
                stateView.setTextColor(0xff999999);
            } else {
                stateView.setText("综合得分：" + apprentice.Score);
                stateView.setTextColor(0xffffb256);
            }
            // Non-owners see the state text only; the method returns before the shared listener
            // assignment, so no new operate listener is set for them.
            if (!isOwner) {
                operateView.setVisibility(View.GONE);
                return;
            } else {
                operateView.setVisibility(View.VISIBLE);
                // An abnormal or still unscored apprentice gets the unselected button that opens
                // the result screen; only a scored, non-abnormal one gets the selected sign
                // button.
                if (!TextUtils.isEmpty(apprentice.AbnormalInfo) || TextUtils.isEmpty(apprentice.Score)) {//异常或未评分
                    operateView.setText("查看打分");
                    operateView.setTextColor(0xff999999);
                    operateView.setSelected(false);
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, TrainingResultActivity.class);
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("userId", apprentice.Id);
                            intent.putExtra("userName", apprentice.Name);
                            activity.jumpToActivity(intent);
                        }
                    };
                } else {//出师签字
                    operateView.setText("出师签字");
                    operateView.setTextColor(0xffffffff);
                    operateView.setSelected(true);
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, TrainingReportActivity.class);
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("userId", apprentice.Id);
                            intent.putExtra("userName", apprentice.Name);
                            intent.putExtra("edit", true);
                            // The sign action opens the report in edit mode for result with
                            // request code 100, unlike the read-only report opened for type 1.
                            activity.jumpToActivityForResult(intent, 100);
                        }
                    };
                }
            }
        } else if (type == 1) {//出师成绩单显示
            stateView.setVisibility(View.GONE);
            attachmentView.setVisibility(View.GONE);
            operateView.setVisibility(View.VISIBLE);
            operateView.setSelected(true);
            operateView.setTextColor(0xffffffff);
            operateView.setText("成绩单");
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TrainingReportActivity.class);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("userId", apprentice.Id);
                    intent.putExtra("userName", apprentice.Name);
                    activity.jumpToActivity(intent);
                }
            };
        } else if (type == 2) {//异常管理列表显示
            stateView.setVisibility(View.VISIBLE);
            attachmentView.setVisibility(View.GONE);
            // The abnormal list shows the detail button only to the owner, but still builds its
            // listener so the shared assignment below has one.
            operateView.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            stateView.setText(apprentice.AbnormalInfo);
            stateView.setTextColor(0xfff96468);
            operateView.setText("学习明细");
            operateView.setTextColor(0xff999999);
            operateView.setSelected(false);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TrainingResultActivity.class);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("userId", apprentice.Id);
                    intent.putExtra("userName", apprentice.Name);
                    // The extra isAbnormal=true is the only difference from the type 0 result
                    // intent.
                    intent.putExtra("isAbnormal", true);
                    activity.jumpToActivity(intent);
                }
            };
        } else if (type == 100) {
            operateView.setVisibility(View.VISIBLE);
            attachmentView.setVisibility(View.VISIBLE);
            String operateText;
            // With no score yet the state line is hidden and the button offers a first score; with
            // a score, the state shows it and the button offers a re-score.
            if (TextUtils.isEmpty(apprentice.Score)) {
                stateView.setVisibility(View.GONE);
                operateText = "打分";
            } else {
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("得分：" + apprentice.Score);
                stateView.setTextColor(0xffffb256);
                operateText = "重新打分";
            }
            operateView.setText(operateText);
            operateView.setSelected(true);
            operateView.setTextColor(0xffffffff);
            operateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // needRate is true only when no other row is unscored. Example: with three
                    // apprentices where the other two already have scores, tapping this row finds
                    // no empty Score and passes true; if any other row is still empty, the loop
                    // returns early with false.
                    for (Apprentice item : data) {
                        if (item != apprentice && TextUtils.isEmpty(item.Score)) {
                            showScoreDialog(activity, apprentice, taskId, totalScore, passScore, practicalId, false);
                            return;
                        }
                    }
                    showScoreDialog(activity, apprentice, taskId, totalScore, passScore, practicalId, true);
                }
            });
            attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TrainingAttachmentsActivity.class);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("practicalId", practicalId);
                    intent.putExtra("practicalName", practicalName);
                    intent.putExtra("apprenticeId", apprentice.Id);
                    intent.putExtra("apprenticeName", apprentice.Name);
                    intent.putExtra("apprenticeScore", apprentice.Score);
                    intent.putExtra("revisorName", apprentice.RevisorName);
                    activity.jumpToActivity(intent);
                }
            });
            // Type 100 sets its own listeners above, so it returns before the shared assignment at
            // the end, which would otherwise overwrite the operate listener with the unset local
            // variable.
            return;
        } else {
            // Unknown types hide every action view and return, leaving old listeners on hidden
            // views.
            stateView.setVisibility(View.GONE);
            operateView.setVisibility(View.GONE);
            attachmentView.setVisibility(View.GONE);
            return;
        }
        // Reached only by types 0 (owner), 1 and 2, each of which assigned clickListener above.
        operateView.setOnClickListener(clickListener);
    }

    /**
     * Binds an abnormal item with a one-based prefix; position 2 and name "A" with task "T" give
     * "3.A/T".
     */
    public static void bindAbnormalFocus(ViewHolder holder, AbnormalFocus data, int position) {
        holder.setText2(R.id.nameView, (position + 1) + "." + data.UserName + "/" + data.TaskName);
        holder.setText2(R.id.positionView, "所属岗位：" + data.PositionName);
        holder.setText2(R.id.rateView, data.Rate + "%");
        holder.setText2(R.id.brandView, "所属品牌：" + data.Brand);
    }

    /**
     * Binds an abnormal position row; numbering and the "%" suffix follow bindAbnormalFocus.
     */
    public static void bindAbnormalPosition(ViewHolder holder, AbnormalPosition data, int position) {
        holder.setText2(R.id.positionView, (position + 1) + "." + data.PositionName);
        holder.setText2(R.id.rateView, data.Rate + "%");
        holder.setText2(R.id.brandView, "所属品牌：" + data.Brand);
    }

    /**
     * Binds a not-yet-started training row; hideCount removes the whole count layout with GONE,
     * not just its text.
     */
    public static void bindUnstartTraining(ViewHolder holder, UnstartTraining data, int position, boolean hideCount) {
        holder.setText2(R.id.positionView, (position + 1) + "." + data.Position);
        holder.setText2(R.id.countView, data.HistoryCount + "次");
        holder.setVisibility2(R.id.countLayout, hideCount ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the opposite of the current mark as "type" (1 becomes 0, anything else becomes 1), and
     * flips the local IsMark the same way only in onSuccess, so a failed request leaves the star
     * unchanged.
     */
    private static void markAdvice(final RefreshListActivity<AdviceFocus> activity, final AdviceFocus advice) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("adviceId", advice.Id);
        params.putInt("type", advice.IsMark == 1 ? 0 : 1);
        // The progress dialog opens in handStart and closes in handFinish; the toast shows the
        // message the server returned.
        HttpUtil.request(activity, "TrainingTask/MarkAdvice", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String message) {
                ToastUtil.show(message);
                advice.IsMark = advice.IsMark == 1 ? 0 : 1;
                activity.notifyDataSetChanged();
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                activity.closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                activity.showMyDialog();
            }
        });
    }

    /**
     * Shows a dialog that takes an integer score from 0 to totalScore and posts it with needRate
     * as 1 or 0. On success it updates the apprentice's score and revisor in place and, when
     * needRate is set, passes the returned message back as the activity result.
     */
    private static void showScoreDialog(final RefreshListActivity<Apprentice> activity, final Apprentice apprentice, final String taskId, final int totalScore, final String passScore, final String practicalId, final boolean needRate) {
        View signView = LayoutInflater.from(activity).inflate(R.layout.training_view_do_score_dialog_layout, null);
        TextView infoView = (TextView) signView.findViewById(R.id.infoView);
        // The info line shows the total and pass scores the caller passed in; passScore is a
        // string and is shown as given.
        infoView.setText("分值总分" + totalScore + ",合格分" + passScore);
        final EditText inputView = (EditText) signView.findViewById(R.id.inputView);
        // The watcher rolls the field back to the last accepted value whenever the new text is not
        // a whole number within range, so the positive button only ever reads an empty or valid
        // score.
        inputView.addTextChangedListener(new SimpleTextWatcher() {
            // last accepted input: empty or a score within 0..totalScore
            CharSequence lastText;
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString().trim();
                // Trace with totalScore 10: typing "1" is accepted; "12" fails the range check and
                // the finally block resets the text to "1". Typing "05" parses to 5, so lastText
                // "5" differs from "05" and the text is replaced by "5". Non-numbers throw and are
                // rolled back the same way.
                if (text.length() > 0) {
                    try {
                        int score = Integer.valueOf(text);
                        if (score >= 0 && score <= totalScore) {
                            lastText = String.valueOf(score);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs even after the early return on a valid score, so
                        // normalised values such as "05" or " 5" are rewritten; the caret is then
                        // moved to the end after every non-empty change.
                        if (!TextUtils.equals(lastText, text)) {
                            inputView.setText(lastText);
                        }
                        inputView.setSelection(inputView.getText().length());
                    }
                } else {
                    // Clearing the field is always allowed and becomes the value to roll back to.
                    lastText = text;
                }
            }
        });
        DialogBuilderFactory.createBuilder(activity).setTitle("请给" + apprentice.Name + "同学打分").setView(signView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String input = inputView.getText().toString().trim();
                // An empty field makes the positive button a no-op: no request is sent and the
                // dialog closes.
                if (input.length() > 0) {
                    RequestParams params = new RequestParams(App.sessionParams);
                    params.put("taskId", taskId);
                    params.put("practicalId", practicalId);
                    params.put("score", input);
                    params.putInt("needRate", needRate ? 1 : 0);
                    params.put("targetUserId", apprentice.Id);
                    // This handler is built with (false, false) instead of the default constructor
                    // used by the mark requests, and it shows its own fixed toast instead of the
                    // server message.
                    HttpUtil.request(activity, "TrainingTask/ScoreApprenticePractical", params, new HttpResultHandler(false, false) {
                        @Override
                        protected void handFinish() {
                            super.handFinish();
                            activity.closeMyDialog();
                        }

                        @Override
                        protected void handStart() {
                            super.handStart();
                            activity.showMyDialog();
                        }

                        @Override
                        public void onSuccess(String message) {
                            ToastUtil.show("已打分");
                            // The score typed in and the current login's user name are written
                            // into the bean so the row shows the new score and revisor without
                            // reloading.
                            apprentice.Score = input;
                            apprentice.RevisorName = App.getInstance().getLoginInfo().UserName;
                            activity.notifyDataSetChanged();
                            // With needRate, the server message is returned as "passRate" together
                            // with the practical id; setResult only stores it, and it reaches the
                            // caller when the activity finishes.
                            if (needRate) {
                                Intent intent = new Intent();
                                intent.putExtra("practicalId", practicalId);
                                intent.putExtra("passRate", message);
                                activity.setResult(Activity.RESULT_OK, intent);
                            }
                        }
                    });
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Same toggle flow as markAdvice, keyed by the followed apprentice's UserId; the local IsMark
     * flips only after the server accepts the change.
     */
    private static void markApprentice(final RefreshListActivity<ApprenticeFocus> activity, final ApprenticeFocus focusItem) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("apprenticeId", focusItem.UserId);
        params.putInt("type", focusItem.IsMark == 1 ? 0 : 1);
        HttpUtil.request(activity, "TrainingTask/MarkApprentice", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String message) {
                ToastUtil.show(message);
                focusItem.IsMark = focusItem.IsMark == 1 ? 0 : 1;
                activity.notifyDataSetChanged();
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                activity.closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                activity.showMyDialog();
            }
        });
    }

    /**
     * Called by bindMaster with the tapped master just before the chooser screen opens.
     */
    public interface MasterSelectListener {
        void onSelect(MasterFocus focus);
    }

    /**
     * Called by bindApprentice with the tapped apprentice just before the share screen opens.
     */
    public interface ApprenticeSelectListener {
        void onSelect(ApprenticeFocus focus);
    }

}

/*
 * Shows the candidates who have handed in an exam, split into a pending-review grid and a reviewed
 * grid. onViewCreated records the logged-in user's id and finds the views. The host then calls
 * showStatistics with the exam's statistics; it picks the two user lists, updates both counts and
 * builds a new adapter for each grid. Pending rows carry a button that opens the marking screen
 * through the host activity. Reviewed rows are ranked, tint the current user's row and open the
 * result screen on tap, using the examinationId and papersId stored by showStatistics.
 */
package com.tormerex.cloud.module.exam.b;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamStatisticsBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.exam.activity.ExamMarkActivity;
import com.tormerex.cloud.module.exam.activity.ExamResultActivity;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已交卷
 */
public class ExamHandinFragment extends BaseFragment {


    /**
     * Header and grid for the pending-review users: despite the in-exam names and ids, they
     * display pendingUsers.
     */
    private TextView inExamCountView;
    private GridView inExamGrid;

    private TextView reviewedCountView;
    private GridView reviewedGrid;

    /**
     * Both lists start empty, so a null bean on the first showStatistics call still shows counts
     * of zero. A null bean on a later call keeps the previous lists.
     */
    private ArrayList<ExamUser> pendingUsers = new ArrayList<>(); //待阅
    private ArrayList<ExamUser> reviewedUsers = new ArrayList<>();//已阅

    /**
     * The logged-in user's id, read in onViewCreated and used to tint that user's row in the
     * reviewed grid.
     */
    private String currentUserId;

    private String examId;

    /**
     * Set to the same value as examId by showStatistics; the click handlers send this copy.
     */
    private String examinationId;
    private String papersId;

    private MarkUserAdapter markAdapter;
    private RankUserAdapter rankAdapter;


    private void initViews(View view) {
        inExamCountView = view.findViewById(R.id.tv_inExamUser);
        inExamGrid = view.findViewById(R.id.gridView);
        inExamGrid.setLayout(1, 0, 100, 0);

        reviewedCountView = view.findViewById(R.id.tv_notExamUser);
        reviewedGrid = view.findViewById(R.id.gridView2);
        reviewedGrid.setLayout(1, 0, 100, 0);
    }


    /**
     * Must run after onViewCreated, since it writes to the views found there, and each call
     * replaces both adapters and the reviewed-grid click listener. With IsAnswer equal to 1, the
     * bean's OverExamUser supplies Wait as the pending users and Over as the reviewed ones. With
     * any other value, every Handing user goes into the reviewed grid and the pending count shows
     * 0.
     */
    public void showStatistics(String examId, String papersId, ExamStatisticsBean statisticJsonBean) {
        this.examId = examId;
        this.examinationId = examId;
        this.papersId = papersId;
        if (statisticJsonBean != null) {
            // After an earlier call these fields may point at a bean's own lists, so new lists
            // are assigned here and the bean's lists are left untouched.
            pendingUsers = new ArrayList<>();
            reviewedUsers = new ArrayList<>();
            if (statisticJsonBean.IsAnswer == 1) {
                pendingUsers = (ArrayList<ExamUser>) (statisticJsonBean.OverExamUser.Wait);
                reviewedUsers = (ArrayList<ExamUser>) (statisticJsonBean.OverExamUser.Over);
            } else {
                reviewedUsers = (ArrayList<ExamUser>) statisticJsonBean.Handing;
            }
        }
        // The counts come from whichever lists are current. For example, 3 waiting and 5 done show
        // 待阅(3)人 and 已阅(5)人.
        inExamCountView.setText("待阅(" + pendingUsers.size() + ")人");
        reviewedCountView.setText("已阅(" + reviewedUsers.size() + ")人");

        markAdapter = new MarkUserAdapter(getContext(), pendingUsers, R.layout.exam_item_fragment_handin);
        inExamGrid.setAdapter(markAdapter);
        rankAdapter = new RankUserAdapter(getContext(), reviewedUsers, R.layout.exam_item_fragment_handin);
        reviewedGrid.setAdapter(rankAdapter);

        reviewedGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(GridView gridView, View view, int position) {
                // 跳转到考试结果页
                Intent intent = new Intent(ExamHandinFragment.this.getContext(), ExamResultActivity.class);
                // reviewedUsers is read at click time, so the position indexes the list set by the
                // latest call.
                intent.putExtra("targetUserId", reviewedUsers.get(position).userId);
                intent.putExtra("ExamId", examinationId);
                intent.putExtra("type", "exam");
                jumpToActivity(intent);
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exam_handin_exam_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUserId = App.getInstance().getLoginInfo().Id;
        initViews(view);
    }


    /**
     * 待点评考生
     */
    class MarkUserAdapter extends BaseListAdapter {

        public MarkUserAdapter(Context context, List<ExamUser> datas, int itemLayoutResId) {
            super(context, datas, itemLayoutResId);
        }

        /**
         * Binds a pending user: the rank badge and score area are hidden, and the mark button is
         * shown in their place.
         */
        public void bindMarkItem(ViewHolder holder, final ExamUser item, int resId) {
            LinearLayout ll_user = (LinearLayout) holder.findView(R.id.ll_user);
            RelativeLayout rl_num = (RelativeLayout) holder.findView(R.id.rl_num);
            LinearLayout ll_point = (LinearLayout) holder.findView(R.id.ll_point);
            TextView tv_position = (TextView) holder.findView(R.id.tv_position);
            UserNameView tv_name = (UserNameView) holder.findView(R.id.tv_name);
            UserHeadView iv_head = (UserHeadView) holder.findView(R.id.iv_head);
            LinearLayout ll_btn_mark = (LinearLayout) holder.findView(R.id.ll_btn_mark);
            TextView btn_mark = (TextView) holder.findView(R.id.btn_mark);

            rl_num.setVisibility(View.GONE);
            ll_point.setVisibility(View.GONE);
            ll_btn_mark.setVisibility(View.VISIBLE);
            btn_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExamHandinFragment.this.getContext(), ExamMarkActivity.class);
                    intent.putExtra("targetUserId", item.userId);
                    intent.putExtra("examinationId", examinationId);
                    intent.putExtra("title", item.userName);
                    intent.putExtra("papersId", papersId);
                    // relationId is taken from the host activity's own intent, not from the user
                    // or the statistics. The marking screen is launched through the host activity
                    // with request code 31.
                    intent.putExtra("relationId", baseActivity.getIntent().getStringExtra("relationId"));
                    baseActivity.jumpToActivityForResult(intent, 31);
                }
            });

            iv_head.showHead(item.userId, item.userIco, item.userName);
            tv_name.showName(item.userId, item.userName);
            // If both org and position are empty, the line is hidden. If only one is present, it
            // is shown alone. If both are present, the line reads "Org-Position", so org A and
            // position B give "A-B".
            if (TextUtils.isEmpty(item.OrgName)) {
                if (TextUtils.isEmpty(item.PositionName)) {
                    tv_position.setText("未设置部门与岗位");
                    tv_position.setVisibility(View.GONE);
                } else {
                    tv_position.setVisibility(View.VISIBLE);
                    tv_position.setText(item.PositionName);
                }
            } else {
                tv_position.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.PositionName)) {
                    tv_position.setText(item.OrgName);
                } else {
                    tv_position.setText(item.OrgName + "-" + item.PositionName);
                }
            }

        }


        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindMarkItem(holder, (ExamUser) item, position);
        }
    }


    /**
     * 点评完成考生
     */
    class RankUserAdapter extends BaseListAdapter {
        public RankUserAdapter(Context context, List<ExamUser> datas, int itemLayoutResId) {
            super(context, datas, itemLayoutResId);
        }

        /**
         * Binds a reviewed user at list position resId. The row is tinted when it belongs to the
         * logged-in user, and the first three positions get medal images. The score's number is
         * drawn larger than its unit.
         */
        public void bindRankItem(ViewHolder holder, ExamUser item, final int resId) {
            LinearLayout ll_user = (LinearLayout) holder.findView(R.id.ll_user);
            TextView tv_time = (TextView) holder.findView(R.id.tv_time);
            TextView tv_score = (TextView) holder.findView(R.id.tv_score);
            TextView tv_position = (TextView) holder.findView(R.id.tv_position);
            UserNameView tv_name = (UserNameView) holder.findView(R.id.tv_name);
            UserHeadView iv_head = (UserHeadView) holder.findView(R.id.iv_head);
            TextView tv_num = (TextView) holder.findView(R.id.tv_num);
            ImageView iv_num = (ImageView) holder.findView(R.id.iv_num);

            String id = item.userId;
            boolean isCurrentUser = TextUtils.equals(id, currentUserId);
            // The lighter tint marks the logged-in user's own row. Because rows are reused, the
            // white case must be set explicitly too.
            ll_user.setBackgroundColor(Color.parseColor(isCurrentUser ? "#fffbf7" : "#ffffff"));


            // Positions 0 to 2 show image badges with the text cleared. Later positions clear the
            // image and show resId + 1, so position 4 shows "5".
            if (resId == 0) {
                tv_num.setText("");
                iv_num.setImageResource(R.drawable.exma_num1);
            } else if (resId == 1) {
                tv_num.setText("");
                iv_num.setImageResource(R.drawable.exma_num2);
            } else if (resId == 2) {
                tv_num.setText("");
                iv_num.setImageResource(R.drawable.exma_num3);
            } else {
                iv_num.setImageResource(R.color.transparent);
                tv_num.setText(String.valueOf(resId + 1));
                tv_num.setTextColor(Color.parseColor("#666666"));
            }

            iv_head.showHead(item.userId, item.userIco, item.userName);
            tv_name.showName(item.userId, item.userName);
            if (TextUtils.isEmpty(item.OrgName)) {
                if (TextUtils.isEmpty(item.PositionName)) {
                    tv_position.setText("未设置部门与岗位");
                    tv_position.setVisibility(View.GONE);
                } else {
                    tv_position.setVisibility(View.VISIBLE);
                    tv_position.setText(item.PositionName);
                }
            } else {
                tv_position.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.PositionName)) {
                    tv_position.setText(item.OrgName);
                } else {
                    tv_position.setText(item.OrgName + "-" + item.PositionName);
                }
            }

            //分数
            if (item.Score == 0) {
                String str = "0分";
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                builder.setSpan(new AbsoluteSizeSpan(24, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_score.setText(builder);
            } else {
                String str = item.Score + "分";
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                builder.setSpan(new AbsoluteSizeSpan(24, true), 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_score.setText(builder);
            }

            //用时
            tv_time.setText(item.TakeTime + "分钟");

        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindRankItem(holder, (ExamUser) item, position);
        }
    }

}

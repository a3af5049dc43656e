/*
 * Shows one tenant's results for one exam paper as two grids, passed users and failed users, and a
 * header button can collapse each grid. onCreate reads the tenant, paper, examinee and names from
 * intent extras, lets an ExamAttachment extra override them, sets the title and calls initViews.
 * initViews builds both adapters over the passUsers and notPassUsers lists and sends the request.
 * handleDetail copies the response's PassUsers and UnPassUsers into those lists and sets the head
 * counts. Rows are ranked continuously across the two grids, so failed users are numbered after
 * the passed ones.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.CommentUser;
import com.tormerex.cloud.bean.exam.ExaminationAnalysesDetail;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类描述：分析详情
 */
public class ExaminationAnalysesDetailActivity extends BaseActivity {
    private GridView passGrid;
    private GridView notPassGrid;
    private TextView btnPass;
    private TextView btnNotPass;
    private UserAdapter passAdapter;
    private UserAdapter notPassAdapter;
    /**
     * Each list is the backing data of its adapter, so handleDetail fills them with addAll rather
     * than replacing them.
     */
    private List<CommentUser> passUsers = new ArrayList<CommentUser>();
    private List<CommentUser> notPassUsers = new ArrayList<CommentUser>();
    /**
     * Both flags start true, and each click flips its flag, so the first click hides that grid.
     */
    private boolean passExpanded = true;          //合格人员是否是展开状态
    private boolean notPassExpanded = true;     //不合格人员是否是展开状态
    private TextView passNumText;
    private TextView notPassNumText;
    private String targetUserId;         //考试人的id
    private String papersId;       //试卷id
    /**
     * The logged-in user's Id, compared with each row's UserId to tint that user's own row.
     */
    private String userId;          //当前userId
    private String tenantId;
    private String tenantName;
    private String papersName;
    private ExaminationAnalysesDetail detail;
    private ExamAttachment attachment;

    private void initViews() {
        passNumText = (TextView) findViewById(R.id.tv_pass_num);     //合格人员数据
        btnPass = (TextView) findViewById(R.id.btn_pass);     //操作合格人员按钮
        notPassNumText = (TextView) findViewById(R.id.tv_notpass_num);     //不合格人员数据
        btnNotPass = (TextView) findViewById(R.id.btn_notpass);     //操作不合格人员按钮
        passGrid = (GridView) findViewById(R.id.scrollView_pass);
        notPassGrid = (GridView) findViewById(R.id.scrollView_not_pass);
        // Both grids use the same row layout. The flag tells the adapter whether to rank rows with
        // images or to continue numbering after the passed users.
        passAdapter = new UserAdapter(this, passUsers, R.layout.exam_item_activity_examination_sort_or_statistics_read, true);
        notPassAdapter = new UserAdapter(this, notPassUsers, R.layout.exam_item_activity_examination_sort_or_statistics_read, false);
        passGrid.setAdapter(passAdapter);
        notPassGrid.setAdapter(notPassAdapter);
        btnPass.setOnClickListener(new View.OnClickListener() {  //合格人员折叠按钮
            @Override
            public void onClick(View v) {
                passExpanded = !passExpanded;
                if (passExpanded) {
                    btnPass.setText("收起");
                    passGrid.setVisibility(View.VISIBLE);
                } else {
                    btnPass.setText("展开");
                    passGrid.setVisibility(View.GONE);
                }
            }
        });
        btnNotPass.setOnClickListener(new View.OnClickListener() {  //不合格人员员工折叠按钮
            @Override
            public void onClick(View v) {
                notPassExpanded = !notPassExpanded;
                if (notPassExpanded) {
                    btnNotPass.setText("收起");
                    notPassGrid.setVisibility(View.VISIBLE);
                } else {
                    btnNotPass.setText("展开");
                    notPassGrid.setVisibility(View.GONE);
                }
            }
        });
        loadDetail();
    }


    class UserAdapter extends BaseListAdapter {
        /**
         * True for the passed grid, which ranks from 1 and uses images for the top three. False
         * for the failed grid, whose numbers are offset by the passed count.
         */
        private boolean isPass;

        public UserAdapter(Context context, List<CommentUser> datas, int resId, boolean isPass) {
            super(context, datas, resId);
            this.isPass = isPass;
        }

        @Override
        public void bindData(ViewHolder holder, Object data, int position) {
            bindUser(holder, (CommentUser) data, position);
        }

        public void bindUser(ViewHolder holder, CommentUser user, int position) {
            LinearLayout ll_user = holder.findView(R.id.ll_user);
            TextView tv_time = holder.findView(R.id.tv_time);
            TextView tv_score = holder.findView(R.id.tv_score);
            TextView tv_position = holder.findView(R.id.tv_position);
            UserNameView tv_name = holder.findView(R.id.tv_name);
            UserHeadView iv_head = holder.findView(R.id.iv_head);
            TextView tv_num = holder.findView(R.id.tv_num);
            ImageView iv_num = (ImageView) holder.findView(R.id.iv_num);
            // The current user's own row gets a tinted background and every other row gets white;
            // both cases are set each time because views are recycled.
            ll_user.setBackgroundColor(Color.parseColor(TextUtils.equals(user.UserId, userId) ? "#fffbf7" : "#ffffff"));
            if (isPass) {
                // Positions 0 to 2 clear the number text and show the first, second and third
                // images. From position 3 on, the image is set to transparent and the text shows
                // position + 1, so the fourth row reads 4.
                switch (position) {
                    case 0:
                        tv_num.setText("");
                        iv_num.setImageResource(R.drawable.exma_num1);
                        break;
                    case 1:
                        tv_num.setText("");
                        iv_num.setImageResource(R.drawable.exma_num2);
                        break;
                    case 2:
                        tv_num.setText("");
                        iv_num.setImageResource(R.drawable.exma_num3);
                        break;
                    default:
                        iv_num.setImageResource(R.color.transparent);
                        tv_num.setText(String.valueOf(position + 1));
                        tv_num.setTextColor(Color.parseColor("#666666"));
                }
            } else {
                iv_num.setImageResource(R.color.transparent);
                if (passUsers != null) {
                    // Continues the ranking after the passed grid: with 5 passed users, failed
                    // position 0 shows 6.
                    tv_num.setText(String.valueOf(position + passUsers.size() + 1));
                } else {
                    tv_num.setText(String.valueOf(position + 1));
                }
                tv_num.setTextColor(Color.parseColor("#666666"));
            }
            iv_head.setUser(user.UserId, user.UserIco, user.UserName);
            tv_name.setUser(user.UserId, user.UserName);
            // With an OrgName the text is OrgName, or OrgName-PositionName when a position is also
            // set. Without an OrgName it is PositionName alone, or the view is hidden when both
            // are empty.
            if (!TextUtils.isEmpty(user.OrgName)) {
                tv_position.setVisibility(View.VISIBLE);
                tv_position.setText(TextUtils.isEmpty(user.PositionName) ? user.OrgName : user.OrgName + "-" + user.PositionName);
            } else {
                if (TextUtils.isEmpty(user.PositionName)) {
                    tv_position.setText("未设置部门与岗位");
                    tv_position.setVisibility(View.GONE);
                } else {
                    tv_position.setVisibility(View.VISIBLE);
                    tv_position.setText(user.PositionName);
                }
            }
            // Both branches enlarge the number and leave the trailing unit character at normal
            // size. For Score "92" the text "92分" has length 3, and the 24dp span covers indices 0
            // to 2.
            if (TextUtils.equals("0", user.Score)) {
                String score = "0" + "分";
                SpannableStringBuilder ssb = new SpannableStringBuilder(score);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
                ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_score.setText(ssb);
            } else {
                String score = user.Score + "分";
                SpannableStringBuilder ssb = new SpannableStringBuilder(score);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
                ssb.setSpan(span, 0, score.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_score.setText(ssb);
            }
            // An empty UserTime is shown as zero minutes.
            tv_time.setText(TextUtils.isEmpty(user.UserTime) ? "0分钟" : user.UserTime + "分钟");
        }
    }

    /**
     * Requests the detail for tenantId, targetUserId and papersId. The start and finish hooks are
     * empty, so no loading dialog appears for this request.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", tenantId);
        params.put("targetUserId", targetUserId);
        params.put("papersId", papersId);
        HttpUtil.request(this, "mExam/GetAnalyseDetailByTenant", params, new ObjectResponseHandler(ExaminationAnalysesDetail.class) {
            @Override
            public void onSuccess(Object object) {
                handleDetail((ExaminationAnalysesDetail) object);
            }

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }
        });
    }

    /**
     * A null result is ignored. The lists are appended to, so each call adds rows to those already
     * present. A null PassUsers or UnPassUsers leaves that grid as it is and shows a count of
     * zero.
     */
    public void handleDetail(ExaminationAnalysesDetail detail) {
        if (detail != null) {
            this.detail = detail;
            List<CommentUser> passUsers = detail.PassUsers;
            List<CommentUser> notPassUsers = detail.UnPassUsers;
            if (passUsers != null) {
                this.passUsers.addAll(passUsers);
                passNumText.setText("合格人员(" + this.passUsers.size() + "人)");
                passAdapter.notifyDataSetChanged();
            } else {
                passNumText.setText("合格人员(0人)");
            }
            // The passed list is filled before the failed grid is refreshed, so failed rows are
            // numbered from the final passed count.
            if (notPassUsers != null) {
                this.notPassUsers.addAll(notPassUsers);
                notPassNumText.setText("不合格人员(" + this.notPassUsers.size() + "人)");
                notPassAdapter.notifyDataSetChanged();
            } else {
                notPassNumText.setText("不合格人员(0人)");
            }
        }
    }

    private void initTitle() {
        getHeadBar().setRightVisible(false);
        // The title joins tenantName and papersName, so onCreate must read them before this runs.
        getHeadBar().setTitleText(tenantName + "-" + papersName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_analyses_detail);
        // userId is the login Id, while the target tenant, examinee and paper come from extras.
        // The analyses list puts no targetUserId extra, so when opened from there it stays null
        // unless an attachment supplies ThirdId.
        userId = App.getInstance().getLoginInfo().Id;
        tenantId = getIntent().getStringExtra("targetTenantId");
        targetUserId = getIntent().getStringExtra("targetUserId");   //考试人的id
        papersId = getIntent().getStringExtra("papersId");
        tenantName = getIntent().getStringExtra("tenantName");
        papersName = getIntent().getStringExtra("papersName");
        attachment = (ExamAttachment) getIntent().getSerializableExtra("attachment");
        // An ExamAttachment overrides every extra read above.
        if (attachment != null) {
            tenantId = attachment.Id;
            papersId = attachment.SubId;
            targetUserId = attachment.ThirdId;
            tenantName = attachment.Title;
            papersName = attachment.PaperName;
        }
        initTitle();
        // initTitle and initViews run after all fields are set, because initViews sends the
        // request with them at once.
        initViews();
    }


}

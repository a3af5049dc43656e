/*
 * Shows the users who have not handed in an exam in two five-column grids: one for those answering
 * now and one for those who have not started. It also offers a one-tap reminder. onViewCreated
 * finds the views and wires up the reminder button. The host then calls showStatistics, which
 * copies the bean's two lists into this fragment's own lists and builds a new adapter for each
 * grid. The reminder sends a chat message to each not-started user in the copied list.
 */
package com.tormerex.cloud.module.exam.b;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamStatisticsBean;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 未交卷
 */
public class ExamUnhandinFragment extends BaseFragment {


    private TextView inExamCountView;
    RecyclerView inExamRecycler;

    private TextView notInExamCountView;
    RecyclerView notInExamRecycler;

    /**
     * The bean's lists as last received; notExamUsers being non-null is what lets the reminder
     * send.
     */
    private List<ExamUser> notExamUsers;
    private List<ExamUser> inExamUsers;

    /**
     * The fragment's own copies, handed to the adapters. They are cleared and refilled rather than
     * replaced, so they are never null.
     */
    private ArrayList<ExamUser> notExamList = new ArrayList<>();
    private ArrayList<ExamUser> inExamList = new ArrayList<>();

    private String currentUserId;

    private String examId;


    private void initViews(View view) {
        inExamCountView = view.findViewById(R.id.tv_inExamUser);
        inExamRecycler = view.findViewById(R.id.recyclerView);
        inExamRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));

        notInExamCountView = view.findViewById(R.id.tv_notExamUser);
        notInExamRecycler = view.findViewById(R.id.recyclerView2);
        notInExamRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));

        initRemindButton(view);
    }

    public void initRemindButton(View view) {
        LinearLayout ll_a_key_remind = view.findViewById(R.id.ll_a_key_remind);
        ll_a_key_remind.setVisibility(notExamList != null ? View.VISIBLE : View.GONE);
        ll_a_key_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Nothing is sent until showStatistics has received a non-null NotExamUser list.
                // Each id is passed through UserCache.normalizeId, and empty results are skipped.
                // The toast appears whenever sending runs, even if the list was empty.
                if (notExamUsers != null) {
                    for (ExamUser user : notExamList) {
                        String userId = UserCache.normalizeId(user.userId);
                        if (!TextUtils.isEmpty(userId)) {
                            NIMTool.sendTextMessage(userId, SessionTypeEnum.P2P, "快去参加考试吧!");
                            LogManager.warn("提醒：" + userId);
                        }
                    }
                    ToastUtil.showToast("已经提醒成功");
                }
            }
        });

    }


    /**
     * Must run after onViewCreated, since it writes to the views found there. A null bean leaves
     * the previous copies unchanged. Otherwise both copies are cleared first, so users from an
     * earlier call do not linger.
     */
    public void showStatistics(String examId, ExamStatisticsBean statisticJsonBean) {
        this.examId = examId;
        if (statisticJsonBean != null) {
            notExamUsers = statisticJsonBean.NotExamUser;
            inExamUsers = statisticJsonBean.InExamUser;
            notExamList.clear();
            inExamList.clear();
            if (notExamUsers != null && notExamUsers.size() > 0) {
                notExamList.addAll(notExamUsers);
            }
            if (inExamUsers != null && inExamUsers.size() > 0) {
                inExamList.addAll(inExamUsers);
            }

        }
        // The counts follow the copies. For example, 2 answering and 4 not started show 答题中(2)人
        // and 未开考(4)人.
        inExamCountView.setText("答题中(" + inExamList.size() + ")人");
        notInExamCountView.setText("未开考(" + notExamList.size() + ")人");

        inExamAdapter = new UserListAdapter(getContext(),
                inExamList);
        inExamRecycler.setAdapter(inExamAdapter);

        notInExamAdapter = new UserListAdapter(getContext(),
                notExamList);
        notInExamRecycler.setAdapter(notInExamAdapter);

    }

    UserListAdapter inExamAdapter;
    UserListAdapter notInExamAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exam_unhandin_exam_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUserId = App.getInstance().getLoginInfo().Id;
        initViews(view);
    }

    //用户列表条目
    class UserViewHolder extends RecyclerView.ViewHolder {

        private final UserNameView nameView;
        private final UserHeadView headView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            headView = itemView.findViewById(R.id.iv_head);
        }
    }


    /**
     * Binds the head and name views for a list of users. The list is held by reference, not
     * copied.
     */
    class UserListAdapter extends RecyclerView.Adapter {

        List<ExamUser> users;

        public UserListAdapter(Context context, List<ExamUser> users) {
            this.users = users;
        }

        public UserViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout
                    .item_head_and_name, null);
            UserViewHolder holder = new UserViewHolder(view);
            return holder;
        }

        /**
         * Each item view is tagged with its user, and the head is always clickable here.
         */
        public void bindHolder(UserViewHolder holder, int position) {
            ExamUser info = users.get(position);
            holder.itemView.setTag(info);
            holder.headView.showHeadClickable(info.userId, info.userIco, info.userName, true);
            holder.nameView.showName(info.userId, info.userName);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((UserViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }


}

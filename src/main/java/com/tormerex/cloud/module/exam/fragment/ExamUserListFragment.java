package com.tormerex.cloud.module.exam.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users who have not taken the exam and lets one tap send each of them a reminder
 * message.
 */
public class ExamUserListFragment extends BaseFragment {
	private RecyclerView recyclerView;
	private List<ExamUser> users = new ArrayList<>();
	private UserAdapter adapter;
	private LinearLayout remindLayout;
	private ArrayList<ExamUser> unexamUsers;
	private String examId;
	private String examName;
	/** 加载数据重试时使用 */
	private EmptyView emptyView;
	
	/** 显示、隐藏信息用 */
	private View infoLayout;
	private String currentUserId;
	private LinearLayout userLayout;
	private RelativeLayout numLayout;
	private TextView numView;
	private ImageView numIconView;
	private UserHeadView headView;
	private UserNameView nameView;
	
	private TextView positionView;
	private TextView scoreView;
	private TextView timeView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exam_activity_examination_statistics_unread_or_reading, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		currentUserId = App.getInstance().getLoginInfo().Id;
	}
	
	private void bindViews(View contentView) {
		infoLayout = contentView.findViewById(R.id.infoLayout);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
		remindLayout = (LinearLayout) contentView.findViewById(R.id.ll_a_key_remind);
		
		userLayout = (LinearLayout) contentView.findViewById(R.id.ll_user);
		userLayout.setVisibility(View.GONE);
		numLayout = (RelativeLayout) contentView.findViewById(R.id.rl_num);
		numView = (TextView) contentView.findViewById(R.id.tv_num);
		numIconView = (ImageView) contentView.findViewById(R.id.iv_num);
		headView = (UserHeadView) contentView.findViewById(R.id.iv_head);
		nameView = (UserNameView) contentView.findViewById(R.id.tv_name);
		
		positionView = (TextView) contentView.findViewById(R.id.tv_position);
		scoreView = (TextView) contentView.findViewById(R.id.tv_score);
		timeView = (TextView) contentView.findViewById(R.id.tv_time);
		
		emptyView = (EmptyView) contentView.findViewById(R.id.emptyView);
		
		// Five columns per row.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
		remindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the list passed to setExamData. Ids are normalized through UserCache, and
				// empty results are skipped. The success toast shows no matter how many messages
				// went out.
				for (ExamUser user : unexamUsers) {
					String userId = UserCache.normalizeId(user.userId);
					if (!TextUtils.isEmpty(userId)) {
						NIMTool.sendTextMessage(userId, SessionTypeEnum.P2P, "快去参加" + examName + "考试吧!");
					}
				}
				ToastUtil.show("已经提醒成功");
			}
		});
	}
	
	private void showUsers(List<ExamUser> newUsers) {
		// A null list keeps the previous users but still creates or refreshes the adapter. The
		// adapter holds this same list instance, so the list is cleared and refilled in place
		// rather than replaced, and notifyDataSetChanged then redraws it.
		if (newUsers != null) {
			users.clear();
			users.addAll(newUsers);
			remindLayout.setVisibility(View.VISIBLE);
		}
		if (adapter == null) {
			adapter = new UserAdapter(users);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/** 设置考试数据 */
	public void setExamData(String examId, ArrayList<ExamUser> unexamUsers, String examName) {
		// Must be called after onViewCreated, since it touches infoLayout and emptyView. An empty
		// examId, or a null or empty user list, shows the empty view instead of the grid.
		this.examId = examId;
		this.examName = examName;
		this.unexamUsers = unexamUsers;
		if (!TextUtils.isEmpty(this.examId) && unexamUsers != null && unexamUsers.size() != 0) {
			showUsers(unexamUsers);
			infoLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			LogManager.debug("notExamUser======");
		} else {
			emptyView.showErrorDetail(0, "没有未考的人");
			emptyView.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		}
	}
	
	private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
		private final List<ExamUser> users;
		
		public UserAdapter(List<ExamUser> users) {
			this.users = users;
		}
		
		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getContext()).inflate(R.layout.item_head_and_name, null);
			return new UserViewHolder(v);
		}
		
		@Override
		public void onBindViewHolder(UserViewHolder holder, int position) {
			ExamUser examUserSort = users.get(position);
			LogManager.debug("======examSort.UserId==============" + examUserSort.userId);
			LogManager.debug("======examSort.UserIco==============" + examUserSort.userIco);
			LogManager.debug("======examSort.UserName==============" + examUserSort.userName);
			
			holder.itemView.setTag(examUserSort);
			holder.headView.setUserInfo(examUserSort.userId, examUserSort.userIco, examUserSort.userName, true);
			holder.nameView.setName(examUserSort.userId, examUserSort.userName);
		}
		
		@Override
		public int getItemCount() {
			return users.size();
		}
		
	}
	
	private class UserViewHolder extends RecyclerView.ViewHolder {
		private final UserHeadView headView;
		private final UserNameView nameView;
		
		public UserViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.tv_name);
			headView = itemView.findViewById(R.id.iv_head);
		}
	}
}

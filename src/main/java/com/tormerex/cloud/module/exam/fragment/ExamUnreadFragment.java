/*
 * Shows the people who are currently answering an exam: a five-column grid of heads and names,
 * plus a separate card for the logged-in user, marked as answering, when that user is among them.
 * The host pushes data in through setExamInfo, which touches views and so must come after
 * onViewCreated. setExamInfo copies the users into userList, which UserAdapter shares.
 * findSelectedUser then searches a snapshot of that list in the background and shows or hides the
 * card when the search completes. An empty exam id or an empty user list clears the grid and shows
 * an empty message instead.
 */
package com.tormerex.cloud.module.exam.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity.OperationCallback;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在答题的人员
 *
 */
public class ExamUnreadFragment extends BaseFragment {
	private View infoLayout;
	private RecyclerView recyclerView;
	private LinearLayout userLayout, remindLayout;
	private RelativeLayout numLayout;
	private TextView numText;
	private ImageView numIcon;
	private UserHeadView headView;
	private UserNameView nameView;
	private TextView positionText, scoreText, timeText;

	private String examId;
	/**
	 * The last list passed to setExamInfo; userList holds the copy the adapter shows.
	 */
	private ArrayList<ExamUser> users;
	private EmptyView emptyView;
	private String currentUserId;
	/**
	 * The entry whose userId equals the logged-in id, or null when there is none.
	 */
	private ExamUser selectedUser;
	private List<ExamUser> userList = new ArrayList<>();
	private UserAdapter adapter;

	private void findSelectedUser() {
		// The search runs on a copy, so later refreshes of userList cannot change it mid-loop; the
		// result comes back through a one-element array because the callback can only capture
		// final locals.
		final List<ExamUser> snapshot = new ArrayList<>(userList);
		final ExamUser[] found = new ExamUser[1];
		baseActivity.asyOperation(new OperationCallback() {

			@Override
			public void prepare() {
			}

			@Override
			public void runInBackground() {
				// Stops at the first match, so among duplicate ids the earliest entry wins.
				for (int i = 0; i < snapshot.size(); i++) {
					if (TextUtils.equals(currentUserId, snapshot.get(i).userId)) {
						found[0] = snapshot.get(i);
						break;
					}
				}
			}

			@Override
			public void onComplete() {
				// Runs after the background search; a null result hides the card.
				selectedUser = found[0];
				if (selectedUser == null) {
					userLayout.setVisibility(View.GONE);
				} else {
					showUser(selectedUser);
					userLayout.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	private void initViews(View parentView) {
		infoLayout = parentView.findViewById(R.id.infoLayout);
		recyclerView = (RecyclerView) parentView.findViewById(R.id.recyclerView);
		remindLayout = (LinearLayout) parentView.findViewById(R.id.ll_a_key_remind);
		userLayout = (LinearLayout) parentView.findViewById(R.id.ll_user);
		numLayout = (RelativeLayout) parentView.findViewById(R.id.rl_num);
		numText = (TextView) parentView.findViewById(R.id.tv_num);
		numIcon = (ImageView) parentView.findViewById(R.id.iv_num);
		headView = (UserHeadView) parentView.findViewById(R.id.iv_head);
		nameView = (UserNameView) parentView.findViewById(R.id.tv_name);
		positionText = (TextView) parentView.findViewById(R.id.tv_position);
		scoreText = (TextView) parentView.findViewById(R.id.tv_score);
		timeText = (TextView) parentView.findViewById(R.id.tv_time);
		emptyView = (EmptyView) parentView.findViewById(R.id.emptyView);
		// Five heads per row.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));

	}

	private void showUser(final ExamUser user) {
		// The card reuses the ranked row layout but hides the rank and the time, and shows 答题中
		// where a score would go.
		userLayout.setBackgroundColor(Color.parseColor("#fafafa"));
		numText.setVisibility(View.GONE);
		numIcon.setVisibility(View.GONE);
		numLayout.setVisibility(View.GONE);

		headView.loadHead(user.userId, user.userIco, user.userName, true);
		// Tapping the head opens that user's profile.
		headView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserProfileLauncher.openUserInfo(getContext(), user.userId);

			}
		});
		nameView.setUserName(user.userId, user.userName);
		// Same organisation-position rule as the report rows, except that here the placeholder
		// text stays visible.
		if (TextUtils.isEmpty(user.OrgName)) {
			if (TextUtils.isEmpty(user.PositionName)) {
				positionText.setText("未设置部门与岗位");
			} else {
				positionText.setText(user.PositionName);
			}
		} else {
			if (TextUtils.isEmpty(user.PositionName)) {
				positionText.setText(user.OrgName);
			} else {
				positionText.setText(user.OrgName + "-" + user.PositionName);
			}
		}
		scoreText.setText("答题中");

		timeText.setVisibility(View.GONE);

	}

	/**
	 * 刷新列表
	 */
	private void refreshList(List<ExamUser> datas) {
		// A null list keeps the current contents and only redraws; the adapter is created once
		// around userList, so later calls just notify it.
		if (datas != null) {
			userList.clear();
			userList.addAll(datas);
		}
		if (adapter == null) {
			adapter = new UserAdapter(userList);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 设置考试id 和 正在考试的用户
	 */
	public void setExamInfo(String examId, ArrayList<ExamUser> users) {
		this.examId = examId;
		this.users = users;
		// Needs a non-empty exam id and at least one user; otherwise the grid is emptied, the card
		// is hidden and an empty message is shown.
		if (!TextUtils.isEmpty(this.examId) && this.users != null && this.users.size() != 0) {
			refreshList(this.users);
			findSelectedUser();
			infoLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			refreshList(new ArrayList<ExamUser>());
			infoLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			emptyView.showErrorDetail(0, "没有正在答题的人");
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.exam_activity_examination_statistics_unread_or_reading, container, false);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// findSelectedUser compares against this id to pick the card's user.
		currentUserId = App.getInstance().getLoginInfo().Id;
	}

	/**
	 * Grid adapter over the shared userList, so refreshList's in-place changes show after a
	 * notify.
	 */
	private class UserAdapter extends RecyclerView.Adapter {

		private final List<ExamUser> users;

		public UserAdapter(List<ExamUser> users) {
			this.users = users;
		}

		public UserViewHolder createHolder(ViewGroup parent, int typeId) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_head_and_name, null);
			UserViewHolder holder = new UserViewHolder(view);
			return holder;
		}

		public void bindHolder(UserViewHolder holder, int position) {
			ExamUser user = users.get(position);
			holder.itemView.setTag(user);
			holder.headView.loadHead(user.userId, user.userIco, user.userName, true);
			holder.nameView.setUserName(user.userId, user.userName);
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

	private class UserViewHolder extends RecyclerView.ViewHolder {
		private final UserNameView nameView;
		private final UserHeadView headView;


		public UserViewHolder(View itemView) {
			super(itemView);
			nameView = (UserNameView) itemView.findViewById(R.id.tv_name);
			headView = (UserHeadView) itemView.findViewById(R.id.iv_head);

		}

	}

}

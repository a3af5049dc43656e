/*
 * Shows one mailbox mail passed in the launching intent: its creator, time, text, images and
 * replies. From here the user can reply or turn the mail into an instruction. A missing mail, or
 * one without an Id, closes the screen at once. Replies are kept in the replies list, which backs
 * the list adapter. That list takes both the mail's initial replies and any reply added on return
 * from the reply screen. Leaving by the back key or the head bar's left button returns the mail
 * carrying that list, together with its position and type.
 */
package com.tormerex.cloud.mailbox.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.MailBox;
import com.tormerex.cloud.bean.MailBox.Mails;
import com.tormerex.cloud.bean.MailBox.Mails.Files;
import com.tormerex.cloud.bean.MailBox.Mails.Reply;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.mailbox.R;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DensityUtils;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.IntentFactory;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ProfileNavigator;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/** 信箱回复的详情 */
public class MailboxDetailActivity extends BaseActivity {
	private CommonAdapter<Reply> replyAdapter;
	private UserHeadView headView;
	private TextView nameText;
	private TextView timeText;
	private TextView contentText;
	private ImageGridView imageGrid;
	private LinearLayout replyLayout;
	private TextView replyButton;
	private ScrollView scrollView;
	private ScrollListView replyList;
	private TextView replyCount;

	/**
	 * A serialized copy from the intent; its Replys field is pointed at replies before it is
	 * returned.
	 */
	private MailBox.Mails mails;// 回复的建议或者投诉
	private int position;
	private int imageSize;
	private int type;

	private ArrayList<String> picUrls;// 图片路径
	/**
	 * Backing list of replyAdapter; it is filled in place and never replaced, so
	 * notifyDataSetChanged is enough to show changes.
	 */
	private List<Reply> replies = new ArrayList<Reply>();

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_activity_mailbox_deal_or_detail);

		imageSize = (int) (DensityUtils.getScreenWidth(this) / 3.5);
		Intent intent = getIntent();
		// Defaults are type 1 and position 0; type 1 titles the screen as a suggestion, 2 as a
		// complaint, and other values set no title.
		type = intent.getIntExtra("type", 1);
		position = intent.getIntExtra("position", 0);
		mails = (Mails) intent.getSerializableExtra("mails");
		if (mails == null || TextUtils.isEmpty(mails.Id)) {
			ToastUtil.show("数据已经不存在");
			finish();
			return;
		}

		setupHeadBar();
		// Only a mail not yet marked read triggers the view request.
		if (!mails.isRead) {
			loadMail(mails);
			LogUtil.log("请求1");
		}
		bindViews();
		fillViews();
	}

	/**
	 * The intent serves only as result data, carrying the mail with the replies added on this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, NewBossMailboxActivity.class);
		mails.Replys = replies;
		intent.putExtra("mails", mails);
		intent.putExtra("position", position);
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	private void setupHeadBar() {
		getHeadBar().applyTheme(getCustomTheme());
		if (type == 1) {
			getHeadBar().setTitleText("建议详情");// 1为建议，2为投诉
		} else if (type == 2) {
			getHeadBar().setTitleText("投诉详情");// 1为建议，2为投诉
		}
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same result as onBackPressed, so both ways out return the updated mail.
				Intent intent = new Intent(MailboxDetailActivity.this, NewBossMailboxActivity.class);
				mails.Replys = replies;
				intent.putExtra("mails", mails);
				intent.putExtra("position", position);
				intent.putExtra("type", type);
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
		// Users of type 4 get no convert-to-instruction button; for the rest it opens the
		// instruction screen with the mail's content filled in.
		if (AppContext.getInstance().getCurrentUser().UserType != 4) {
			getHeadBar().setRightText("转为指令");
			getHeadBar().setRightListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = IntentFactory.create("AddInstructionActivity");
					intent.putExtra("content", mails.Content);
					jumpToActivity(intent);
				}
			});
			getHeadBar().setRightVisible(true);
		}
	}

	/**
	 * Posts mailId with the shared common parameters to the view endpoint; the callbacks are
	 * empty, so the screen does not depend on the response.
	 */
	private void loadMail(MailBox.Mails mails) {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("mailId", mails.Id);
		HttpHelper.request(MailboxDetailActivity.this, "mMailsBox/ViewMailbox", params, new RequestCallback2() {

			@Override
			public void onSuccess(String json) {}

			@Override
			protected void handFinish() {

			}

			@Override
			protected void handStart() {

			}
		});
	}

	/**
	 * Copies the list into replies instead of keeping it, so the adapter's list stays the same
	 * object; the adapter is built on the first call and only refreshed afterwards.
	 */
	private void showReplies(final List<Reply> list) {
		replies.clear();
		replies.addAll(list);

		replyCount.setText("回复　" + replies.size());
		replyLayout.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);
		// The grey background is used only when there is at least one reply.
		scrollView.setBackgroundColor(replies.isEmpty() ? Color.parseColor("#ffffff") : Color.parseColor("#fafafa"));
		if (replyAdapter == null) {
			replyAdapter = new CommonAdapter<Reply>(this, replies, R.layout.mailbox_item_mailbox_reply) {

				@Override
				public void bindData(ViewHolder holder, Object temp, int position) {
					bindItem(holder, (Reply) temp, position);
				}

				// A reply with no name, or named 总经理, is shown without the person: if its
				// ReplyUserId equals the mail's CreatorId it is the anonymous creator, otherwise
				// the manager. For example, a creator whose reply comes back with isRealName "2"
				// is named 总经理 in onActivityResult, carries the creator's Id, and so is drawn as
				// 匿名.
				public void bindItem(ViewHolder holder, final Reply reply, int position) {
					UserHeadView headView = (UserHeadView) holder.getView(R.id.iv_head);
					holder.setText(R.id.tv_name, reply.ReplyerName + "");
					holder.setText(R.id.tv_time, DateUtils.formatTime(reply.CreateTime) + "");
					holder.setText(R.id.tv_content, reply.Content);
					// 回复人名字为空或是总经理，说明是匿名回复
					if (TextUtils.isEmpty(reply.ReplyerName) || TextUtils.equals("总经理", reply.ReplyerName)) {
						// 如果返回的回复人Id是创建者的Id，就显示匿名
						if (TextUtils.equals(reply.ReplyUserId, mails.CreatorId)) {
							headView.setImageResource(R.drawable.mailbox_icon_anonymity);
							holder.setText(R.id.tv_name, "匿名");
						} else {
							headView.setImageResource(R.drawable.mailbox_icon_boss);
							holder.setText(R.id.tv_name, "总经理");
						}
					} else {
						// 不是匿名，而是一个具体的人
						headView.setUserInfo(reply.ReplyUserId, reply.HeadIcon, reply.ReplyerName);
						holder.setText(R.id.tv_name, reply.ReplyerName);
					}
					headView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same test as the name rule, so only replies shown as a named person
							// open a profile.
							if (!TextUtils.isEmpty(reply.ReplyerName)
									&& !TextUtils.equals("总经理", reply.ReplyerName)) {
								ProfileNavigator.open(MailboxDetailActivity.this, reply.ReplyUserId);
							}
						}
					});
				}

			};
			replyList.setAdapter(replyAdapter);
		} else {
			replyAdapter.notifyDataSetChanged();

		}

	}

	private void bindViews() {
		scrollView = (ScrollView) findViewById(R.id.sc);
		headView = (UserHeadView) findViewById(R.id.iv_head);
		nameText = (TextView) findViewById(R.id.tv_name);
		timeText = (TextView) findViewById(R.id.tv_time);
		contentText = (TextView) findViewById(R.id.tv_content);
		imageGrid = (ImageGridView) findViewById(R.id.sgv_img);
		replyLayout = (LinearLayout) findViewById(R.id.ll_have_reply);
		replyButton = (TextView) findViewById(R.id.tv_reply);
		replyCount = (TextView) findViewById(R.id.replyCount);
		replyList = (ScrollListView) findViewById(R.id.lv);
		// isCreator compares the current user's Id with CreatorId; isNotShow uses the same
		// anonymous-creator rule as fillViews; request code 89 is handled in onActivityResult.
		replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MailboxDetailActivity.this, ReplyMailBoxActivity.class);
				intent.putExtra("mailsId", mails.Id);
				// 是否是信箱创建者
				intent.putExtra("isCreator", TextUtils.equals(AppContext.getInstance().getCurrentUser().Id, mails.CreatorId));
				// 创建者是否匿名
				intent.putExtra("isNotShow", TextUtils.isEmpty(mails.CreatorName)
						|| TextUtils.equals("匿名", mails.CreatorName));
				jumpToActivityForResult(intent, 89);
			}
		});
	}

	private void fillViews() {
		// 创建者名字为空或是匿名时显示匿名
		if (TextUtils.isEmpty(mails.CreatorName) || TextUtils.equals("匿名", mails.CreatorName)) {
			headView.setImageResource(R.drawable.mailbox_icon_anonymity);
			nameText.setText("匿名");
		} else {
			headView.setUser(mails.CreatorId, mails.CreatorIcon, mails.CreatorName, true);
			nameText.setText(mails.CreatorName);
		}
		// 创建时间
		if (TextUtils.isEmpty(mails.CreateTime)) {
			timeText.setText("");
		} else {
			// Drops the seconds from the server time, keeping the date, hours and minutes.
			String time = DateUtils.convertFormat(mails.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
			timeText.setText(time);
		}
		// 内容
		contentText.setText(mails.Content);
		// image
		List<Files> files = mails.Files;
		// Only each file's PicUrl reaches the grid; a null or empty file list hides it.
		if (files != null && files.size() > 0) {
			picUrls = new ArrayList<String>();
			imageGrid.setVisibility(View.VISIBLE);
			for (Files f : files) {
				picUrls.add(f.PicUrl);
			}
			imageGrid.setImageUrls(picUrls);
		} else {
			imageGrid.setVisibility(View.GONE);
		}
		// 回复列表
		if (mails.Replys == null) {
			// A null list becomes an empty one, so showReplies still runs and hides the reply
			// section for a mail without replies.
			mails.Replys = new ArrayList<Reply>();
		}
		if (mails.Replys != null) {
			showReplies(mails.Replys);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 89:
				if (data != null) {
					String time = data.getStringExtra("time");
					String content = data.getStringExtra("content");
					// The new reply is built locally from the reply screen's result instead of
					// reloading: it always carries the current user's Id, and isRealName "2" names
					// it 总经理, while any other value uses the user's name.
					String isRealName = data.getStringExtra("isRealName");
					// 添加自己的回复
					replies.add(new Reply(AppContext.getInstance().getCurrentUser().Id, AppContext.getInstance().getCurrentUser().HeadIco, TextUtils.equals("2",
							isRealName) ? "总经理" : AppContext.getInstance().getCurrentUser().UserName, time, content));
					// Repeats the count, visibility and background updates of showReplies, since
					// this path appends to replies directly.
					replyCount.setText("回复　" + replies.size());
					replyLayout.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);
					scrollView.setBackgroundColor(replies.isEmpty() ? Color.parseColor("#ffffff") : Color
							.parseColor("#fafafa"));
					if (replyAdapter != null) {
						replyAdapter.notifyDataSetChanged();
					}

				}
			default:
				break;
			}
		}

	}

}

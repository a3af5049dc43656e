/*
 * Shows one mailbox message (titled as a suggestion or a complaint) with its author, time, text,
 * pictures and replies, and lets the user reply to it. The message arrives either as an id in the
 * "mailId" extra, which is fetched from the server, or as a serialized Mailbox in the "mail"
 * extra; both paths end in showDetail, which fills the views and hands the replies to showReplies.
 * The reply button opens ReplyMailboxActivity with request code 89, and onActivityResult appends a
 * reply built from its result to the same replies list that backs the adapter, without fetching
 * again. When markRead is set, showDetail also sends a view request whose success sets RESULT_OK
 * for this screen's caller.
 */
package com.tormerex.cloud.module.mailbox.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.mailbox.Mailbox;
import com.tormerex.cloud.bean.mailbox.Mailbox.Reply;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信箱详情
 */
public class MailboxDetailActivity extends BaseActivity {

	/**
	 * Read from the "type" extra with default 1; 1 gives the suggestion title, 2 the complaint
	 * title, and any other value leaves the head bar title untouched.
	 */
	private int type;
	private Mailbox mailbox;
	/**
	 * Filled in showDetail with the PicUrl of each attached Picture and given to the image grid.
	 */
	private ArrayList<String> pictureUrls;
	/**
	 * Set in onCreate: from the "doRead" extra in fetch mode, or true when a passed-in mail is not
	 * yet read; showDetail checks it before calling markRead.
	 */
	private boolean markRead;
	private ScrollView scrollView;
	private UserHeadView headView;
	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private ImageGridView imageGridView;
	private LinearLayout replyLayout;
	private TextView replyCountView;
	private TextView replyButton;
	private GridView replyList;
	private EmptyView emptyView;
	/**
	 * The list object handed to the adapter; it is only changed in place (clear, addAll, add), so
	 * notifyDataSetChanged shows new rows without setting a new adapter.
	 */
	private List<Reply> replies = new ArrayList<>();
	/**
	 * Null until the first showReplies call creates it, which is why onActivityResult checks it.
	 */
	private BaseListAdapter<Reply> replyAdapter;

	private void initView() {
		getHeadBar().applyInvertedTheme(getCustomTheme());
		if (type == 1) {
			getHeadBar().setTitleText("建议详情");
		} else if (type == 2) {
			getHeadBar().setTitleText("投诉详情");
		}
		// The "convert to instruction" action is shown when the "showInstruction" extra is absent
		// or true and the logged-in user's UserType is not 4.
		if (getIntent().getBooleanExtra("showInstruction", true) && App.getInstance().getLoginInfo().UserType!=4) {
			getHeadBar().setRightText("转为指令");
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the message text and its picture list on to the screen opened through
					// AppIntents.
					Intent intent = AppIntents.createActionIntent("AddInstructionActivity");
					intent.putExtra("content", mailbox.Content);
					intent.putExtra("pictures", mailbox.Files);
					jumpToActivity(intent);
				}
			});
		}
		scrollView = (ScrollView) findViewById(R.id.sc);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		headView = (UserHeadView) findViewById(R.id.iv_head);
		nameView = (TextView) findViewById(R.id.tv_name);
		timeView = (TextView) findViewById(R.id.tv_time);
		contentView = (TextView) findViewById(R.id.tv_content);
		imageGridView = (ImageGridView) findViewById(R.id.sgv_img);
		replyLayout = (LinearLayout) findViewById(R.id.ll_have_reply);
		replyButton = (TextView) findViewById(R.id.tv_reply);
		replyCountView = (TextView) findViewById(R.id.replyCount);
		replyList = (GridView) findViewById(R.id.lv);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//回复总经理信箱
				Intent intent = new Intent(MailboxDetailActivity.this, ReplyMailboxActivity.class);
				// The key here is "mailsId", the key ReplyMailboxActivity reads; isCreator is true
				// when the logged-in user wrote this message, and isNotShow is true when it was
				// posted without a name or as "匿名". Together the two decide whether the reply
				// screen hides its anonymity switch.
				intent.putExtra("mailsId", mailbox.Id);
				intent.putExtra("isCreator",TextUtils.equals(App.getInstance().getLoginInfo().Id,mailbox.CreatorId));
				intent.putExtra("isNotShow",TextUtils.isEmpty(mailbox.CreatorName) || TextUtils.equals("匿名",mailbox.CreatorName));//是否显示匿名选项
				// Request code 89 must match the check in onActivityResult, or the new reply is
				// never added.
				jumpToActivityForResult(intent,89);
			}
		});
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply that came back with data is handled; a cancel leaves the list as
		// it is.
		if(resultCode == RESULT_OK && requestCode==89 && data!=null){
			String time = data.getStringExtra("time");
			String content = data.getStringExtra("content");
			String isRealName  = data.getStringExtra("isRealName");
			// The reply is built locally from the returned extras and the current login;
			// isRealName "2" shows the name "总经理", anything else shows the user's own name, so a
			// reply sent with the switch on appears as "总经理".
			replies.add(new Reply(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().HeadIco,
					TextUtils.equals("2", isRealName)?"总经理":App.getInstance().getLoginInfo().UserName, time, content));
			// Same count, visibility and background updates as showReplies, done here for the
			// single appended reply.
			replyCountView.setText("回复　" + replies.size());
			replyLayout.setVisibility(replies.isEmpty() ? View.GONE : View.VISIBLE);
			scrollView.setBackgroundColor(Color.parseColor(replies.isEmpty() ? "#ffffff" : "#fafafa"));
			if (replyAdapter != null) {
				replyAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_activity_mailbox_deal_or_detail);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		String mailId = intent.getStringExtra("mailId");
		initView();
		// A non-empty id selects fetch mode; otherwise the Mailbox passed in the intent is used as
		// is.
		if (!TextUtils.isEmpty(mailId)) {
			markRead = intent.getBooleanExtra("doRead", false);
			loadDetail(mailId);
		} else {
			mailbox = (Mailbox) intent.getSerializableExtra("mail");
			// A missing mail or one with an empty Id cannot be shown, so the screen shows a toast
			// and closes.
			if (mailbox == null || TextUtils.isEmpty(mailbox.Id)) {
				ToastUtil.showToast("数据已经不存在");
				finish();
			} else {
				markRead = !mailbox.isRead;
				showDetail();
			}
		}
	}
	
	/** 标记已读 */
	private void markRead(Mailbox mailbox) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("mailId", mailbox.Id);
		// Posts the message id to the view endpoint; on success RESULT_OK is set with no data.
		HttpUtil.request(this, "mMailsBox/ViewMailbox", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String url) {
				// RESULT_OK tells the caller the read state changed.
				setResult(RESULT_OK);
			}
		});
	}

	/** 获取详情 */
	private void loadDetail(final String mailId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("MailId", mailId);
		// The handler turns the response into a Mailbox, so onSuccess can cast its argument.
		HttpUtil.request(this, "mMailsBox/GetTrainMailDetail", params, new ObjectResponseHandler(Mailbox.class) {
			@Override
			public void onSuccess(Object data) {
				handleMailbox((Mailbox) data);
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String url) {
				super.onError(error, url);
				// Retryable errors show a network error with a retry that hides the empty view and
				// fetches the same id again; other errors show a server error, and in both cases
				// the empty view is made visible.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadDetail(mailId);
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			public void handleMailbox(Mailbox mailbox) {
				// The parameter has the same name as the field, so the outer instance is named to
				// store the result.
				MailboxDetailActivity.this.mailbox = mailbox;
				showDetail();
			}
		});
	}

	/** 显示回复列表 */
	private void showReplies(List<Reply> replies) {
		// The list is cleared and refilled instead of replaced, because the adapter keeps the
		// original list object.
		this.replies.clear();
		this.replies.addAll(replies);
		replyCountView.setText("回复　" + this.replies.size());
		replyLayout.setVisibility(this.replies.isEmpty() ? View.GONE : View.VISIBLE);
		scrollView.setBackgroundColor(Color.parseColor(this.replies.isEmpty() ? "#ffffff" : "#fafafa"));
		if (replyAdapter == null) {
			replyAdapter = new BaseListAdapter<Reply>(this, this.replies, R.layout.mailbox_item_mailbox_reply) {
				@Override
				public void bindData(ViewHolder holder, Reply data, int position) {
					bindReply(holder, data, position);
				}
				public void bindReply(ViewHolder holder, final Reply reply, int position) {
					final UserHeadView iconView = (UserHeadView) holder.findView(R.id.iv_head);
					// The name set here is overwritten in each branch below.
					holder.setText2(R.id.tv_name, ""+reply.ReplyerName);
					holder.setText2(R.id.tv_time, ""+DateUtil.formatSmartDateDefault(reply.CreateTime));
					holder.setText2(R.id.tv_content, reply.Content);
					// An empty name or "总经理" marks a manager-side reply; if its ReplyUserId equals
					// the message's CreatorId, it is the author replying anonymously, so it shows
					// the anonymity icon and "匿名" instead of the manager icon.
					if (TextUtils.isEmpty(reply.ReplyerName) || TextUtils.equals("总经理",reply.ReplyerName)) { //总经理回复
						if (!TextUtils.equals(reply.ReplyUserId,mailbox.CreatorId)) { // 非匿名
							iconView.setImageResource(R.drawable.mailbox_icon_boss);
							holder.setText2(R.id.tv_name, "总经理");
						}else{
							iconView.setImageResource(R.drawable.mailbox_icon_anonymity);
							holder.setText2(R.id.tv_name, "匿名");
						}
					} else {
						iconView.showUser(reply.ReplyUserId, reply.HeadIcon, reply.ReplyerName);//回复信息是自己的自己的回复，显示自己的名片
						holder.setText2(R.id.tv_name, reply.ReplyerName);
					}
					iconView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the opposite of the test above, so only replies shown with a
							// real user name open a profile.
							if (!TextUtils.isEmpty(reply.ReplyerName) && !TextUtils.equals("总经理",reply.ReplyerName)) {
								UserProfileLauncher.openUserInfo(MailboxDetailActivity.this,reply.ReplyUserId);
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

	/** 显示详情 */
	private void showDetail() {
		scrollView.setVisibility(View.VISIBLE);
		// In all three cases the reply button is made visible; only the avatar and the name
		// differ.
		if (!TextUtils.isEmpty(mailbox.CreatorName)) {
			if (TextUtils.equals("匿名", mailbox.CreatorName)) {
				headView.setImageResource(R.drawable.mailbox_icon_anonymity);
				replyButton.setVisibility(View.VISIBLE);
			} else {							//发信息的时候选用了实名
				headView.showUserInfo(mailbox.CreatorId, mailbox.CreatorIcon, mailbox.CreatorName, true);
				replyButton.setVisibility(View.VISIBLE);
			}
			nameView.setText(mailbox.CreatorName);
		} else {
			headView.setImageResource(R.drawable.mailbox_icon_anonymity);
			replyButton.setVisibility(View.VISIBLE);
			nameView.setText("匿名");
		}
		if (markRead) {
			markRead(mailbox);
		}
		// Users with UserType 4 never have the head bar's right action made visible.
		if (App.getInstance().getLoginInfo().UserType != 4) {
			getHeadBar().setRightVisible(true);
		}
		
		// Reformats the stored time to drop the seconds; an empty CreateTime gives an empty label.
		timeView.setText(TextUtils.isEmpty(mailbox.CreateTime) ? "" : DateUtil.convertDateFormat(mailbox.CreateTime,
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		contentView.setText(mailbox.Content);
		
		List<Picture> data = mailbox.Files;
		if (data != null && data.size() > 0) {
			pictureUrls = new ArrayList<String>();
			imageGridView.setVisibility(View.VISIBLE);
			for (Picture p : data) {
				pictureUrls.add(p.PicUrl);
			}
			imageGridView.setImagePaths(pictureUrls);
		} else {
			imageGridView.setVisibility(View.GONE);
		}
		// A null reply list becomes an empty one, so showReplies still runs, hides the reply
		// section and sets up the adapter for later replies.
		if (mailbox.Replys == null) {
			mailbox.Replys = new ArrayList<Reply>();
		}
		if (mailbox.Replys != null) {
			showReplies(mailbox.Replys);
		}
	}
}

/*
 * Shows one customer review fetched from the server by id. From this screen the signed-in user can
 * reply to the review, mark or unmark it, dial the reviewer, and forward it to other screens.
 * onCreate takes either a whole Opinion or just an id from the Intent, then loadDetail fetches the
 * full record and bindDetail fills the views from the opinion field. Later handlers change that
 * same object in place and redraw it. Replies and mark toggles go to the server and, on success,
 * are applied locally without a reload. replyTarget decides whether a reply answers a specific
 * comment, and dataChanged decides whether onBackPressed returns the new mark state.
 */
package com.tormerex.cloud.module.opinion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.opinion.Opinion;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.ScrollViewAdvance;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.WrapLayout;

import java.util.ArrayList;

/**
 * A single onClick dispatches the mark, reply and send buttons by view identity.
 */
public class OpinionDetailActivity extends BaseActivity implements OnClickListener {
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	/** 点评详情 */
	private Opinion opinion;
	/** 点评ID */
	private String opinionId;
	/** 显示评论，并弹出软件盘 */
	private boolean showReply;
	

	/**
	 * Set only after a mark toggle succeeds; onBackPressed uses it to decide whether to set
	 * RESULT_OK with the "mark" extra, so plain viewing returns no result.
	 */
	private boolean dataChanged;
	
	
	private ScrollViewAdvance scrollView;
	
	private View  detailLayout;
	/** 满意度评分 */
	private RatingBar scoreView;
	/** 客人名子 */
	private TextView nameView;
	/** 电话标题 */
	private TextView phoneTitleView;
	/** 电话号码 */
	private TextView phoneView;
	/** 点评时间 */
	private TextView dateView;
	/** 图片布局 */
	private ImageGridView imageGridView;
	/** 显示消费金额和满意度文本内容 */
	private WrapLayout wrapLayout;
	/** 显示消费金额和满意度网格 */
	private GridView scoreGridView;
	/** 评论内容 */
	private TextView contentView;
	/** 标记信息 */
	private TextView markInfoView;
	/** 标记按钮 */
	private ImageView markView;
	
	/**
	 * Opens the reply bar for a reply to the review itself; onClick clears replyTarget before
	 * showing it.
	 */
	private View replyView;
	/** 标记用户 */
	private UserAppendView markNameView;
	/** 回复列表 */
	private GridView replyListView;
	/** 回复列表 */
	private View replyListLayout;
	
	/**
	 * Built in bindDetail over opinion.Comments itself, so appending to that list and calling
	 * notifyDataSetChanged shows a new reply.
	 */
	private BaseListAdapter<Opinion.Comment> commentAdapter;
	
	/** 回复布局 */
	private View replyLayout;
	
	/**
	 * Read by sendReply and cleared only after a successful send, so the typed text stays if the
	 * request fails.
	 */
	private EditText replyInputView;
	
	private View replySendView;
	
	/**
	 * Comment being answered, set by a long press on a comment row and cleared by the reply
	 * button; when null, sendReply posts without replyUserId or replyId.
	 */
	private Opinion.Comment replyTarget;
	
	private EmptyView emptyView;
	
	
	/**
	 * Builds one grey label for each line of the text-style score list in bindDetail.
	 */
	private TextView createInfoText(String text) {
		TextView view = new com.tormerex.core.view.TextView(this);
		view.setTextSize(13);
		view.setTextColor(0xFF666666);
		view.setText(text);
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_activity_detail_layout);
		
		initViews();
		
		// Asks bindDetail to open the reply bar and keyboard once the data has arrived.
		showReply = getIntent().getBooleanExtra("showReply", false);
		
		opinion = (Opinion) getIntent().getSerializableExtra("opinion");
		// A passed Opinion is used only for its Id; the detail is always fetched again, and the
		// loaded record replaces this one.
		opinionId = opinion == null ? getIntent().getStringExtra("id") : opinion.Id;
		
		loadDetail();
	}
	
	private void initViews() {
		detailLayout = findViewById(R.id.detailLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		
		scrollView = (ScrollViewAdvance) findViewById(R.id.scrollView);
		
		nameView = (TextView) findViewById(R.id.nameView);
		dateView = (TextView) findViewById(R.id.dateView);
		scoreView = (RatingBar) findViewById(R.id.scoreView);
		phoneView = (TextView) findViewById(R.id.phoneView);
		phoneTitleView = (TextView) findViewById(R.id.phoneTitleView);
		imageGridView = (ImageGridView) findViewById(R.id.imageGridView);
		wrapLayout = (WrapLayout) findViewById(R.id.wrapLayout);
		scoreGridView = (GridView) findViewById(R.id.scoreGridView);
		contentView = (TextView) findViewById(R.id.contentView);
		markInfoView = (TextView) findViewById(R.id.markInfoView);
		markView = (ImageView) findViewById(R.id.markView);
		replyView = findViewById(R.id.replyView);
		markNameView = (UserAppendView) findViewById(R.id.markNameView);
		markNameView.setUserController(userClickListener);
		markNameView.setMovementMethod(LinkMovementMethod.getInstance());
		replyListView = (GridView) findViewById(R.id.replyListView);
		replyListLayout = findViewById(R.id.replyListLayout);
		
		replyLayout = findViewById(R.id.replyLayout);
		replyInputView = (EditText) findViewById(R.id.replyInputView);
		replySendView = findViewById(R.id.replySendView);
		
		markView.setOnClickListener(this);
		replyView.setOnClickListener(this);
		replySendView.setOnClickListener(this);
		
		// Any scroll hides the reply bar; it reopens only through the reply button or a long press
		// on a comment.
		scrollView.setOnScrollListener(new ScrollViewAdvance.OnScrollListener() {
			@Override
			public void onScroll() {
				replyLayout.setVisibility(View.GONE);
			}
		});
		
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("点评详情");
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		getHeadBar().setRightText("分享");
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both choices start an activity by action name with the review's Id as bId but a
				// different bType (1 for the first item, 4 for the other). Both titles join the
				// current user name, the store name and the review date, reformatted from the
				// seconds pattern to the minutes pattern.
				DialogBuilderFactory.createBuilder(mContext).setItems(new String[]{"发送到指令","分享到动态"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if (which == 0) {
							intent = AppIntents.createActionIntent("AddInstructionActivity");
							intent.putExtra("bType", 1);
							intent.putExtra("bId", opinion.Id);
							intent.putExtra("bTitle", App.getInstance().getLoginInfo().UserName+"将"+opinion.StoreName+DateUtil.convertDateFormat(opinion.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")+"的客人评价发送到指令，请及时查看");
						} else {
							intent = AppIntents.createActionIntent("AddInstantActivity");
							intent.putExtra("bType", 4);
							intent.putExtra("bId", opinion.Id);
							intent.putExtra("bTitle", App.getInstance().getLoginInfo().UserName+"将"+opinion.StoreName+DateUtil.convertDateFormat(opinion.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")+"的客人评价分享到动态，请及时查看");
						}
						jumpToActivity(intent);
					}
				}).show();
			}
		});
		
	}
	
	/**
	 * Sends opinionId with the session params and shows the progress dialog between start and
	 * finish; on success the response replaces the opinion field and bindDetail redraws
	 * everything.
	 */
	private void loadDetail() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("opinionId", opinionId);
		HttpUtil.request(this, "mCustomerOpinions/GetOpinionDetail", params, new ObjectResponseHandler<Opinion>(Opinion.class, false, false) {
			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(Opinion opinion) {
				// The parameter shadows the field, so the qualified name is needed to store the
				// loaded record.
				OpinionDetailActivity.this.opinion = opinion;
				bindDetail();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors show a network error page whose button hides it and calls
				// loadDetail again; other errors show a server error page with no retry.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadDetail();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Reads everything from opinion and makes the share button visible. It turns null Items and
	 * Comments into empty lists, so the adapters and sendReply can rely on them.
	 */
	private void bindDetail() {
		getHeadBar().setRightVisible(true);
		detailLayout.setVisibility(View.VISIBLE);
		// A table name, when present, follows in parentheses: UserName "Guest" with TableName "A3"
		// gives "Guest (A3)".
		if (TextUtils.isEmpty(opinion.TableName)) {
			nameView.setText(opinion.UserName);
		} else {
			nameView.setText(opinion.UserName+" (" + opinion.TableName + ")");
		}
		dateView.setText(DateUtil.convertDateFormat(opinion.Date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
		scoreView.setRating(opinion.Satisfaction);
		// The number and its title hide together when there is no phone. Tapping the number asks
		// for confirmation, then opens the dialer with a tel: URI, which lets the user place the
		// call rather than calling directly.
		if (TextUtils.isEmpty(opinion.PhoneNumber)) {
			phoneTitleView.setVisibility(View.GONE);
			phoneView.setVisibility(View.GONE);
		} else {
			phoneTitleView.setVisibility(View.VISIBLE);
			phoneView.setVisibility(View.VISIBLE);
			phoneView.setText(opinion.PhoneNumber);
			phoneView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogBuilderFactory.createBuilder(mContext).setMessage("确定要拨打"+opinion.PhoneNumber+"吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + opinion.PhoneNumber));
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).show();
				}
			});
		}
		
		if (opinion.Items == null) {
			opinion.Items = new ArrayList<Opinion.Item>();
		}
		// ScoreType 1 shows the items as a two-column grid of rating bars; any other value lists
		// each item's Desc as text in wrapLayout. Grid spacing scales with screen density, so
		// density 2 gives spacings of 24 and 12 pixels.
		if (opinion.ScoreType == 1) {
			
			wrapLayout.setVisibility(View.GONE);
			
			if (opinion.Items.size() > 0) {
				scoreGridView.setVisibility(View.VISIBLE);
				scoreGridView.setLayout(2, (int) (App.getInstance().getScreenDensity()*12), (int)(App.getInstance().getScreenDensity()*6), 0);
				scoreGridView.setAdapter(new BaseListAdapter<Opinion.Item>(mContext, opinion.Items, R.layout.opinion_item_score_layout) {
					@Override
					public void bindData(ViewHolder viewHolder, Opinion.Item t, int position) {
						RatingBar scoreView = viewHolder.findView(R.id.scoreView);
						// Positions below the real item count show an item's name and rating; the
						// single extra position shows average spend and hides its rating bar. With
						// three items, positions 0 to 2 are ratings and position 3 is spend.
						if (position < super.getCount()) {
							viewHolder.setText2(R.id.nameView, t.Name);
							scoreView.setRating(t.Score);
						} else {
							// A missing Consumption shows "未填写"; otherwise the value is followed
							// by the per-person unit.
							viewHolder.setText2(R.id.nameView, "人均消费 " + (TextUtils.isEmpty(opinion.Consumption) ? "未填写" : opinion.Consumption + "元/人"));
							scoreView.setVisibility(View.GONE);
						}
					};
					// 末尾多出一项，显示人均消费
					@Override
					public int getCount() {
						return super.getCount() + 1;
					}
				});
			} else {
				scoreGridView.setVisibility(View.GONE);
			}
		} else {
			// Each item becomes "Name:Desc" plus two spaces as a separator, then one final label
			// gives average spend the same way as the grid row.
			for (int i = 0; i < opinion.Items.size(); i++) {
				wrapLayout.addView(createInfoText(opinion.Items.get(i).Name + ":" + opinion.Items.get(i).Desc+"  "));
			}
			wrapLayout.addView(createInfoText("人均消费:"+ (TextUtils.isEmpty(opinion.Consumption) ? "未填写" : opinion.Consumption + "元/人")));
			wrapLayout.setVisibility(View.VISIBLE);
			scoreGridView.setVisibility(View.GONE);
		}
		
		
		
		contentView.setText(opinion.Content);
		
		if (opinion.Pics != null && opinion.Pics.size() > 0) {
			imageGridView.setImages(opinion.Pics);
			imageGridView.setVisibility(View.VISIBLE);
		} else {
			imageGridView.setVisibility(View.GONE);
		}
		
		if (opinion.Comments == null) {
			opinion.Comments = new ArrayList<Opinion.Comment>();
		}
		
		// Each row is rebuilt on bind: reset clears the reused view, names become clickable
		// through userClickListener, and refreshText applies the assembled text.
		commentAdapter = new BaseListAdapter<Opinion.Comment>(mContext, opinion.Comments, R.layout.opinion_item_comment_layout) {
			@Override
			public void bindData(ViewHolder viewHolder, Opinion.Comment t, int position) {
				UserAppendView textView = viewHolder.findView(R.id.textView);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setRepeatable(true);
				textView.setUserController(userClickListener);
				textView.reset();
				// When ReplyId is empty or equals this fixed id, only the author is shown;
				// otherwise the row reads "author 回复 target".
				if (TextUtils.isEmpty(t.ReplyId) || TextUtils.equals("00000000-0000-0000-0000-000000000000", t.ReplyId)) {
					textView.appendUser(t.UserId, t.UserName);
				} else {
					textView.appendUser(t.UserId, t.UserName);
					textView.append(" 回复 ");
					textView.appendUser(t.ReplyUserId, t.ReplyUserName);
				}
				textView.append(":");
				// With null or empty content the row ends at the colon.
				if (!TextUtils.isEmpty(t.Content)) {
					textView.append(t.Content.trim());
				}
				textView.refreshText();
			}
		};
		replyListView.setAdapter(commentAdapter);
		// A long press picks the comment as the reply target and shows the reply bar without
		// opening the keyboard; returning true consumes the event.
		replyListView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(GridView parent, View view, int position) {
				replyTarget = commentAdapter.getItem(position);
				
				replyLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
		
		
		// The comment section stays hidden while there are no comments; sendReply checks again
		// after adding one.
		replyListLayout.setVisibility(opinion.Comments.size() > 0 ? View.VISIBLE : View.GONE);
		replyLayout.setVisibility(showReply ? View.VISIBLE : View.GONE);
		
		if (showReply) {
			// Focus and the keyboard request run in a deferred runnable instead of inline, after
			// the reply bar has just been made visible.
			post(new Runnable() {
				@Override
				public void run() {
					replyInputView.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(replyInputView,0);
				}
			}, 300);
		}
		
		refreshMarkInfo();
	}
	
	/**
	 * Shared by the mark name list and every comment row. Each appended user name range gets a
	 * colored clickable span that opens that user's profile by id.
	 */
	private UserAppendView.AppendListener userClickListener = new UserAppendView.AppendListener() {
		
		@Override
		public void onAppendUser(SpannableString spannable, int start, int end, final String userId, String userName) {
			spannable.setSpan(new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
				@Override
				public void onSpanClick(View widget) {
					UserProfileLauncher.openUserInfo(mContext, userId);
				}
			}), start, end, 0x21);
		}
	};
	
	/**
	 * Redraws mark state from opinion alone. The icon and selected state follow IsMark, the count
	 * is the size of MarkUsers (null counts as 0), and names are listed with spaces between them;
	 * with no mark users the name row is hidden.
	 */
	private void refreshMarkInfo() {
		markView.setImageResource(opinion.IsMark ? R.drawable.opinion_ic_yibiaoji : R.drawable.opinion_ic_biaoji);
		markView.setSelected(opinion.IsMark);
		int count = opinion.MarkUsers == null ? 0 : opinion.MarkUsers.size();
		markInfoView.setText("共"+ count +"人已标记");
		
		
		markNameView.reset();
		if (opinion.MarkUsers != null && opinion.MarkUsers.size() > 0) {
			markNameView.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < opinion.MarkUsers.size(); i++) {
				if (i > 0) {
					markNameView.append(" ");
				}
				markNameView.appendUser(opinion.MarkUsers.get(i).Id, opinion.MarkUsers.get(i).Name);
			}
			markNameView.refreshText();
		} else {
			markNameView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Empty input shows a toast and sends nothing; text made only of spaces is not empty and is
	 * sent as typed.
	 */
	private void sendReply() {
		final String content = replyInputView.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show("请输入评论");
			return;
		}
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("evaluationId", opinionId);
		params.put("content", content);
		// With a target, the server also gets the target's user id and comment id; without one,
		// only evaluationId and content are sent.
		if (replyTarget != null) {
			params.put("replyUserId", replyTarget.UserId);
			params.put("replyId", replyTarget.Id);
		}
		HttpUtil.request(this, "mCustomerOpinions/ReplyCustomerEvaluation", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String result) {
				replyInputView.setText(null);
				replyLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(replyInputView.getWindowToken(), 0); // 隐藏键盘
				
				// The new comment is built locally instead of reloading. The server's result
				// string becomes its id, the date comes from the server clock in the seconds
				// pattern, and the author is the signed-in user.
				Opinion.Comment comment = new Opinion.Comment();
				comment.Id = result;
				comment.Content = content;
				comment.Date = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
				if (replyTarget != null) {
					comment.ReplyId = replyTarget.Id;
					comment.ReplyUserId = replyTarget.UserId;
					comment.ReplyUserName = replyTarget.UserName;
				}
				comment.UserId = App.getInstance().getLoginInfo().Id;
				comment.UserName = App.getInstance().getLoginInfo().UserName;
				
				// opinion.Comments is the adapter's backing list, so adding to it and notifying
				// shows the reply at the end.
				opinion.Comments.add(comment);
				replyListLayout.setVisibility(opinion.Comments.size() > 0 ? View.VISIBLE : View.GONE);
				commentAdapter.notifyDataSetChanged();
				ToastUtil.show("评论已发送");
			}
		});
	}
	
	/**
	 * 标记/取消标记
	 */
	private void toggleMark() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("evaluationId", opinionId);
		// Captured before the request so the success handler applies the state that matches the
		// type that was sent.
		final boolean targetMark = !opinion.IsMark;
		params.putInt("type", opinion.IsMark ? 2 : 1); //关注类型(1:标记;2:取消标记）
		HttpUtil.request(this, "mCustomerOpinions/AttentionEvaluation", params, new HttpResultHandler() {	
			@Override
			public void onSuccess(String result) {
				// The flag is set to the requested state only after the server confirms. dataChanged then makes
				// onBackPressed hand the new state back to the caller.
				opinion.IsMark = targetMark;
				updateMarkUsers();
				dataChanged = true;
			}
		});
	}
	
	/**
	 * Keeps MarkUsers in line with IsMark for the signed-in user only. It finds that user's entry
	 * by id, adds one when marked and missing, removes it when unmarked and present, and leaves
	 * other users' entries untouched before redrawing.
	 */
	private void updateMarkUsers() {
		// 查看是否标记用户
		Opinion.MarkUser markUser = null;
		if (opinion.MarkUsers != null) {
			for (int i = 0; i < opinion.MarkUsers.size(); i++) {
				if (TextUtils.equals(opinion.MarkUsers.get(i).Id, App.getInstance().getLoginInfo().Id)) {
					markUser = opinion.MarkUsers.get(i);
					break;
				}
			}
		}
		if (opinion.IsMark && markUser == null) {
			// 标记
			markUser = new Opinion.MarkUser();
			markUser.Id = App.getInstance().getLoginInfo().Id;
			markUser.Name = App.getInstance().getLoginInfo().UserName;
			if (opinion.MarkUsers == null) {
				opinion.MarkUsers = new ArrayList<Opinion.MarkUser>();
			}
			opinion.MarkUsers.add(markUser);
		} else if (!opinion.IsMark && markUser != null) {
			opinion.MarkUsers.remove(markUser);
		}
		refreshMarkInfo();
	}

	
	
	@Override
	public void onBackPressed() {
		// A result is set only if some toggle succeeded, and it carries the final IsMark: marking
		// then unmarking still returns RESULT_OK with false.
		if (dataChanged) {
			Intent intent = new Intent();
			intent.putExtra("mark", opinion.IsMark);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v == markView) {
			toggleMark();
		} else if (v == replyView) {
			// The reply button always answers the review itself, dropping any comment chosen by a
			// long press.
			replyTarget = null;
			replyLayout.setVisibility(View.VISIBLE);
			replyInputView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(replyInputView, 0);
		} else if (v == replySendView) {
			sendReply();
		}
	}
}

/*
 * Shows one reward or punishment slip, fetched by the id in the launching intent, and lets the
 * slip's creator or its target act on it while it is pending. onCreate binds the views, then
 * loadDetail fetches the record into the shared reward field and calls refreshDetail to fill the
 * page. The force and revoke buttons call updateStatus directly; confirm first opens a signature
 * screen, and onActivityResult uploads that image before calling updateStatus(1, url). A
 * successful update changes reward in place, redraws the page, and stores resultIntent, which
 * finish hands back to the caller.
 */
package com.tormerex.cloud.module.wallet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.wallet.RewardAndPunish;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 奖罚单详情
 */
public class RewardOrPunishInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "id" extra in onCreate and sent as the id parameter of both the detail request
	 * and the update request.
	 */
	private String rewardId;
	private ImageGridView imageGridView;
	private UserNameView toNameView;
	private TextView toPositionView;
	private UserHeadView creatorHeadView;
	private UserNameView creatorNameView;
	private TextView creatorPositionView;
	private TextView descView;
	private TextView descTitleView;
	private TextView categoryTitleView, categoryView;
	private TextView moneyView,moneyTitleView;
	private View signLayout;
	private View firstLineView,secondLineView;
	private ImageView signView;
	private TextView signTitleView;
	private TextView forceView;
	private TextView revokeView;
	private TextView confirmView;
	private View copyLayout;
	private UserAppendView copyNamesView;
	private View statusView;
	/**
	 * Null until loadDetail succeeds; refreshDetail, onClick and the copy-user dialog all read it,
	 * so they rely on the detail having loaded.
	 */
	private RewardAndPunish reward;
	/**
	 * Built on the first tap of the copy-user count span and reused on later taps, together with
	 * copyUsersAdapter.
	 */
	private androidx.appcompat.app.AlertDialog dialog;
	private BaseListAdapter<RewardAndPunish.User> copyUsersAdapter;
	private EmptyView emptyView;
	private View detailLayout;
	/**
	 * Stays null until an update succeeds, so finish only sets a result after a status change.
	 */
	private Intent resultIntent;
	private View operateLayout;
	/**
	 * Passed to buildUserSpans, which calls it with the text range of each appended user; each
	 * range gets a dark grey clickable span that opens that user's profile.
	 */
	private UserAppendView.AppendListener copyNameAppendListener = new UserAppendView.AppendListener() {

		@Override
		public void onAppendUser(SpannableString spannableString, int start, int end, String userId, String userName) {
			ColorClickableSpan span = new ColorClickableSpan(0xff333333, new ColorClickableSpan.OnSpanClickListener() {

				@Override
				public void onSpanClick(View widget) {
					UserProfileLauncher.openUserInfo(mContext, userId);
				}
			});
			spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	};

	/**
	 * Caches every view the page fills. The category title comes from R.id.categoryView and its
	 * value from R.id.categoryValueView. The three operate buttons share this activity as
	 * listener, so onClick tells them apart by identity.
	 */
	private void initViews() {
		getHeadBar().setTitleText("奖罚单详情");
		creatorHeadView = (UserHeadView) findViewById(R.id.headView);
		creatorNameView = (UserNameView) findViewById(R.id.nameView);
		creatorPositionView = (TextView) findViewById(R.id.positionView);
		toNameView = (UserNameView) findViewById(R.id.toNameView);
		toPositionView = (TextView) findViewById(R.id.toPositionView);
		copyNamesView = (UserAppendView) findViewById(R.id.copyNameView);
		copyLayout = findViewById(R.id.copyLayout);
		descView = (TextView) findViewById(R.id.descView);
		descTitleView = (TextView) findViewById(R.id.descTitleView);
		categoryTitleView = (TextView) findViewById(R.id.categoryView);
		moneyView = (TextView) findViewById(R.id.moneyView);
		moneyTitleView = (TextView) findViewById(R.id.moneyTitleView);
		categoryView = (TextView) findViewById(R.id.categoryValueView);
		imageGridView = (ImageGridView) findViewById(R.id.imageGridView);
		signLayout = findViewById(R.id.signLayout);
		signTitleView = (TextView) findViewById(R.id.signTitleView);
		signView = (ImageView) findViewById(R.id.signView);
		firstLineView =  findViewById(R.id.lineView1);
		secondLineView =  findViewById(R.id.lineView2);
		forceView = (TextView) findViewById(R.id.forceView);
		revokeView = (TextView) findViewById(R.id.revokeView);
		confirmView = (TextView) findViewById(R.id.confirmView);
		operateLayout = findViewById(R.id.operateLayout);
		forceView.setOnClickListener(this);
		revokeView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		statusView = findViewById(R.id.statusView);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		detailLayout = findViewById(R.id.detailLayout);
	}
	
	/**
	 * Only status 1 sends a signature. On success the new status is applied locally instead of
	 * reloading the detail, and for status 1 the response body is kept as the signature URL to
	 * display. The progress dialog is shown for the length of the request.
	 */
	private void updateStatus(final int status,String signature) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", rewardId);
		params.putInt("type", status);
		if (status == 1) {
			params.put("signature", signature);
		}
		HttpUtil.request(mContext, "MyWallet/UpdateRewardAndPunish", params, new HttpResultHandler() {

			@Override
			public void onSuccess(String content) {
				reward.Status = status;
				if (status == 1) {
					reward.Signature = content;
				}
				// A new intent is created on each success, so the caller receives the last status
				// that was set.
				resultIntent = new Intent();
				resultIntent.putExtra("Status", status);
				refreshDetail();
			}
			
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
		});
	}
	
	/**
	 * Runs after the first load and again after each successful update, taking every value from
	 * the reward field.
	 */
	private void refreshDetail() {
		getHeadBar().setTitleText(reward.Type == 1 ? "奖励单详情" : "惩罚单详情");
		creatorHeadView.bindUser(reward.Creator.UserId, reward.Creator.ImgUrl, reward.Creator.UserName);
		creatorNameView.setUser(reward.Creator.UserId, reward.Creator.UserName);
		creatorPositionView.setText(reward.Creator.PositionName);
		toNameView.setUser(reward.AimedUser.UserId, reward.AimedUser.UserName);
		toPositionView.setText(reward.AimedUser.PositionName);
		if (reward.CopyUserNames != null && reward.CopyUserNames.size() > 0) {
			copyLayout.setVisibility(View.VISIBLE);
			copyNamesView.clearUsers();
			// Both indexes stay -1 unless a count suffix is appended, which keeps the blue span
			// off.
			int index = -1;
			int index2 = -1;
			for (int i = 0; i < reward.CopyUserNames.size() ; i++) {
				// Only the first three copy users are written out, with a comma after the first
				// two. After the third, a count suffix is added if more users follow; with exactly
				// three there is no suffix. With five users, "A,B,C" has length 5, so index
				// becomes 6; appending "等5人" makes the length 9, so index2 becomes 8, and the span
				// covers "5人".
				if (i <= 2) {
					copyNamesView.appendUser(reward.CopyUserNames.get(i).UserId, reward.CopyUserNames.get(i).UserName);
					if (i < reward.CopyUserNames.size() - 1) {
						if (i < 2) {
							copyNamesView.append(",");
						}else {
							index = copyNamesView.getText().length() + 1;
							copyNamesView.append("等"+reward.CopyUserNames.size()+"人");
							index2 = copyNamesView.getText().length() - 1;
						}
					}
				}
			}
			SpannableString linkString = copyNamesView.buildUserSpans(copyNameAppendListener);
			// Tapping the count span opens a dialog that shows every copy user in a grid with head
			// and name.
			ColorClickableSpan span = new ColorClickableSpan(0xff2eb3e8, new ColorClickableSpan.OnSpanClickListener() {
				
				@Override
				public void onSpanClick(View widget) {
					if (dialog == null) {
						GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.dialog_users_layout, null);
						dialog = DialogBuilderFactory.createBuilder(mContext).setTitle("抄送人").setView(gridView).setNegativeButton("取消", null).create();
						copyUsersAdapter = new BaseListAdapter<RewardAndPunish.User>(mContext,reward.CopyUserNames,R.layout.item_grid_user_layout) {
							
							@Override
							public void bindData(ViewHolder holder, RewardAndPunish.User item, int position) {
								UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
								headView.bindUser(item.UserId, item.ImgUrl, item.UserName);
								holder.setText2(R.id.nameView, item.UserName);
							}
						};
						gridView.setAdapter(copyUsersAdapter);
					}else {
						// The dialog already exists, so only the adapter data is refreshed from
						// the current list.
						copyUsersAdapter.refreshData(reward.CopyUserNames);
					}
					dialog.show();
				}
			});
			// Applied only when the count suffix was appended.
			if (index>0) {
				linkString.setSpan(span, index, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			copyNamesView.setText(linkString);
			// Without LinkMovementMethod the clickable spans would not receive taps.
			copyNamesView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			copyNamesView.setVisibility(View.GONE);
		}
		List<Picture> files = reward.Files;
		if (files != null && files.size()>0) {
			imageGridView.setVisibility(View.VISIBLE);
			imageGridView.setPictures(files);
		}else {
			imageGridView.setVisibility(View.GONE);
		}
		descTitleView.setText(reward.Type == 1 ? "奖励事件：" : "惩罚事件：");
		descView.setText(reward.Content);
		moneyTitleView.setText(reward.Type == 1 ? "奖励金额：" : "惩罚金额：");
		moneyView.setText(reward.Amount+"元");
		if (!TextUtils.isEmpty(reward.CategoryName)) {
			categoryTitleView.setVisibility(View.VISIBLE);
			categoryView.setVisibility(View.VISIBLE);
		}else {
			categoryTitleView.setVisibility(View.GONE);
			categoryView.setVisibility(View.GONE);
		}
		categoryTitleView.setText(reward.Type == 1 ? "奖励类型：" : "惩罚类型：");
		categoryView.setText(reward.CategoryName);
		// The logged-in id is compared with both parties, and a user can be both.
		boolean isCreator = TextUtils.equals(App.getInstance().getLoginInfo().Id, reward.Creator.UserId);
		boolean isAimed = TextUtils.equals(App.getInstance().getLoginInfo().Id, reward.AimedUser.UserId);
		// While the slip is pending, a user who is both creator and target sees all three buttons.
		// The creator alone sees force and revoke, the target alone sees only confirm, and anyone
		// else gets no operate controls.
		if (reward.Status == 0) {
			if (isCreator && isAimed) {
				operateLayout.setVisibility(View.VISIBLE);
			}else if (isCreator) {
				operateLayout.setVisibility(View.VISIBLE);
				secondLineView.setVisibility(View.GONE);
				confirmView.setVisibility(View.GONE);
			}else if (isAimed) {
				operateLayout.setVisibility(View.VISIBLE);
				firstLineView.setVisibility(View.GONE);
				secondLineView.setVisibility(View.GONE);
				forceView.setVisibility(View.GONE);
				revokeView.setVisibility(View.GONE);
			}else {
				return;
			}
		}else if (reward.Status == 1) {
			operateLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(reward.Signature)) {
				signLayout.setVisibility(View.VISIBLE);
				signTitleView.setText("当事人" + reward.AimedUser.UserName + "签字：");
				ImageLoader.getInstance().displayImage(reward.Signature, signView, BitmapUtils.coverFailImageOptions());
			}
		}else if (reward.Status == 2) {
			operateLayout.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			statusView.setBackgroundResource(R.drawable.wallet_ic_force2);
		}else if (reward.Status == 3) {
			operateLayout.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			statusView.setBackgroundResource(R.drawable.wallet_ic_revoke2);
		}
	}
	
	/**
	 * Hides the empty view first so that a retry starts from a clean state. On success the detail
	 * layout is revealed; on a retryable error a network-error view offers a retry that calls
	 * loadDetail again, and any other error shows a server-error view.
	 */
	private void loadDetail() {
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("id", rewardId);
		HttpUtil.request(mContext, "MyWallet/GetRewardsAndPunishDetails", params, new ObjectResponseHandler<RewardAndPunish>(RewardAndPunish.class, false, false) {

			@Override
			public void onSuccess(RewardAndPunish obj) {
				reward = obj;
				detailLayout.setVisibility(View.VISIBLE);
				refreshDetail();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadDetail();
						}
					});
				}else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}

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
		});
	}

	@Override
	public void finish() {
		// The result is set only when a status change succeeded, so simply
		// viewing the page returns no result.
		if (resultIntent != null) {
			setResult(RESULT_OK, resultIntent);
		}
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		if (resultCode == RESULT_OK && requestCode == 100) {
			List<SelectImage> imageFiles = new ArrayList<SelectImage>();
			imageFiles.add(new SelectImage(dataIntent.getStringExtra("path"), SelectImage.Type.PICK));
			ImageUploader.upload(UploadModule.SanctionSignature, imageFiles, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {
						
						@Override
						public void onResult(Map<String, Image> images, List<Image> successImages, List<String> fails, List<String> unexistPaths) {
							// Any failed upload aborts the confirmation with a toast. Otherwise
							// the local file is registered as temporary, and the first successful
							// upload URL, the only one here, becomes the signature.
							if (fails.size() > 0) {
								ToastUtil.showToast("确认签名失败");
							}else {
								FileUtils.addTempFiles(images.keySet());
								updateStatus(1, successImages.get(0).Url);
							}
						}
						
						@Override
						public void onProgress(int finishCount, int totalCount) {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == confirmView) {
			//跳转到电子签名界面
			Intent intent = new Intent(getBaseContext(), SignMainActivity.class);
			intent.putExtra("necessary", true);
			// The mark text names the creator, the target and whether the slip is a reward or a
			// punishment, and is passed to the signature screen.
			intent.putExtra("mark", reward.Creator.UserName + "开给" + reward.AimedUser.UserName + "的" +(reward.Type == 1 ? "奖励单" : "惩罚单"));
			jumpToActivityForResult(intent, getCustomTheme(), 100);
		}else if(v == forceView) {
			updateStatus(2, null);
		}else if (v == revokeView) {
			updateStatus(3, null);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity_reward_or_punish_info_layout);
		rewardId = getIntent().getStringExtra("id");
		initViews();
		//加载详情
		loadDetail();
	}

}

/*
 * Shows another user's profile card: it reads the target user id from the fragment arguments,
 * fetches the profile from Login/GetUserInfo, and fills the header, honor, moment-picture and
 * personnel fields from the result. The fetched UserInfo is kept in a field that later click
 * handlers, the permission pass and updateOrgPosition all read, so those paths only act once a
 * load has succeeded. The viewer's rights come from App's login info. Company and tenant matches,
 * admin level, and the experience and external flags decide which rows are editable, whether call
 * and chat show, and whether the leave action is offered. Date edits go back through
 * UserReg/UpdateOtherInfo and the leave action through mCommon/Freeze, while department and
 * position changes are handed to chooser activities.
 */
package com.tormerex.cloud.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.PersonInstantActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.UserInfo;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserDetailFragment extends BaseFragment {
	
	/**
	 * Root content container. It is hidden only when the target is frozen and belongs to another
	 * company; in every other case the end of a successful load shows it again.
	 */
	private LinearLayout contentLayout;
	
	private UserHeadView headView;
	private TextView tenantNameText;
	private LinearLayout honorLayout;
	private TextView totalScoreText;
	private HonorImageView firstHonorImage;
	private HonorImageView secondHonorImage;
	private HonorImageView thirdHonorImage;
	private TextView honorNumText;
	/**
	 * Marker shown in place of the honor strip when the target's IsFreeze is 1.
	 */
	private View dimissionView;

	private LinearLayout instantLayout;
	private GridView picGrid;
	
	private RelativeLayout departmentLayout;
	private RelativeLayout positionLayout;
	private RelativeLayout goWorkTimeLayout;
	private RelativeLayout agreementTimeLayout;
	private RelativeLayout healthTimeLayout;
	private ImageView departmentArrow;
	private ImageView positionArrow;
	private ImageView goWorkArrow;
	private ImageView agreementTimeArrow;
	private ImageView healthTimeArrow;
	/**
	 * Opens the system insert-contact screen prefilled with the target's name, company, and login
	 * name as the phone number.
	 */
	private View saveMobileButton;

	private RelativeLayout accountLayout;
	private TextView loginAccountText;
	private HonorImageView nameHonorImage;
	private TextView nameText;
	private TextView sexText;
	private TextView departmentText;
	private TextView positionText;
	private TextView birthdayText;
	private TextView joinDateText;
	private TextView agreementTimeText;
	private TextView healthTimeText;
	
	/**
	 * Holds the call and chat buttons. It is shown only for a non-frozen colleague in the same
	 * company who is not the viewer.
	 */
	private LinearLayout callChatLayout;
	private Button callPhoneButton;
	private Button chatButton;
	/**
	 * Its visibility is written in several places during a load, and the last write in
	 * loadUserInfo decides what the user sees.
	 */
	private Button leaveButton;

	/**
	 * Id of the user being shown, taken from the fragment arguments and sent as targetUserId with
	 * every request made here.
	 */
	private String targetUserId;
	/**
	 * Profile from the last successful load. It is null until then, which is why updateLeaveButton
	 * and updateOrgPosition check it before use.
	 */
	private UserInfo userInfo;
	/**
	 * Head icon string captured at load time. When the head image is opened, a value starting with
	 * http is passed as a remote URL and anything else as a local path.
	 */
	private String headIcon;
	
	/**
	 * Binds all views before starting the request, because the load callback writes into those
	 * fields. Requires an arguments bundle holding targetUserId.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_info, null);
		targetUserId = getArguments().getString("targetUserId");
		initViews(view);
		loadUserInfo(targetUserId);
		return view;
	}
	
	/**
	 * Marks the target user as having left through mCommon/Freeze, with a progress dialog around
	 * the request. On success the server's reply text is toasted and the host activity is closed.
	 */
	private void freezeUser() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetUserId", targetUserId);
		HttpUtil.request(baseActivity, "mCommon/Freeze", params, new HttpResultHandler() {

			@Override
			public void onSuccess(String responseInfo) {
				ToastUtil.showToast("" + responseInfo);
				baseActivity.destroyCurrentActivity();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	//1:入职时间  3：健康证到期 4：合同到期
	private void showDatePicker(final int type) {
		// Builds a bare DatePicker preset to today and shows it in a dialog. The type code (1 join
		// date, 3 health certificate expiry, 4 contract end) is passed unchanged to
		// updateOtherInfo on confirm.
		Calendar calendar = Calendar.getInstance();
		final DatePicker picker = new DatePicker(baseActivity);
		calendar.setTimeInMillis(System.currentTimeMillis());
		picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		// setCalendarViewShown and setMaxDate need API 11. Below that level the picker keeps its
		// default look and the join date is not capped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			picker.setCalendarViewShown(false);
			if (type == 1) {
				// Only the join date is capped at today, so it cannot lie in the future; expiry
				// and contract dates may be picked ahead.
				picker.setMaxDate(calendar.getTimeInMillis());
			}
		}
		DialogBuilderFactory.createBuilder(baseActivity).setTitle("请选择日期")
		.setView(picker).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				int mYear = picker.getYear();
				// DatePicker months are zero-based, so month index 2 becomes 3 before formatting.
				int mMonth = picker.getMonth() + 1;
				int mDay = picker.getDayOfMonth();
				
				String mYear1 = mYear +"";
				String mMonth1 = mMonth +"";
				String mDay1 = mDay +"";
				
				// Pads month and day to two digits so the value reads yyyy-MM-dd; for example,
				// month 3 and day 7 become 03 and 07.
				if (mMonth < 10) {
					mMonth1 = "0" + mMonth;
				}
				if (mDay < 10) {
					mDay1 = "0" + mDay;
				}
				LogManager.debug("mYear--"+mYear);
				LogManager.debug("mMonth--"+mMonth);
				LogManager.debug("mDay--"+mDay);
				// Confirming sends the update at once, while the negative button closes the dialog
				// without any request.
				updateOtherInfo(type,mYear1 +"-"+mMonth1+"-"+mDay1);
			}
		}).setNegativeButton("取消", null).create().show();
	}
	
	//1:入职时间  3：健康证到期 4：合同到期
	private void updateOtherInfo(final int type , final String value) {
		// Sends the chosen date together with the type and target id. The parameter name depends
		// on the type: 1 uses entryDayOrPosition, 3 uses HealthDay and 4 uses ContractEndDay. Any
		// other type sends no date at all.
		RequestParams params = new RequestParams(App.sessionParams);
		params.putInt("type", type);
		params.put("targetUserId", targetUserId);
		if (type == 1) {
			params.put("entryDayOrPosition", value);
		}else if (type == 3) {
			params.put("HealthDay", value);
		}else if (type == 4) {
			params.put("ContractEndDay", value);
		}
		
		String url = "UserReg/UpdateOtherInfo";
        HttpUtil.request(baseActivity, url, params, new HttpResultHandler() {

		@Override
		public void onSuccess(String responseInfo) {
			// The label is set from the value that was sent, not from the response body, and only
			// after the server reports success.
			if (type == 1) {
				joinDateText.setText(""+value);
			}else if (type == 3) {
				healthTimeText.setText(""+value);
			}else if (type == 4) {
				agreementTimeText.setText(""+value);
			}
		}

			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	private void initViews(View root) {
		// Only caches view references and wires the buttons that do not depend on the profile.
		// Listeners that need profile data are attached in loadUserInfo.
		contentLayout = (LinearLayout) root.findViewById(R.id.ll_all);
		
		// 头像与荣誉
		headView = (UserHeadView) root.findViewById(R.id.iv_head);
		tenantNameText = (TextView) root.findViewById(R.id.tv_store_name);
		honorLayout = (LinearLayout) root.findViewById(R.id.ll_honor);
		totalScoreText = (TextView) root.findViewById(R.id.tv_total_score);
		firstHonorImage = (HonorImageView) root.findViewById(R.id.honorImage1);
		secondHonorImage = (HonorImageView) root.findViewById(R.id.honorImage2);
		thirdHonorImage = (HonorImageView) root.findViewById(R.id.honorImage3);
		honorNumText = (TextView) root.findViewById(R.id.tv_honor_num);
		dimissionView = root.findViewById(R.id.iv_dimission);
		
		// 当刻Moment
		instantLayout = (LinearLayout) root.findViewById(R.id.ll_instant);
		picGrid = (GridView) root.findViewById(R.id.gridView);
		picGrid.setLayout(4,  0,  DensityUtil.dip2px(baseActivity, 4.0F),  0);
		
		// 人事基础
		departmentLayout = (RelativeLayout) root.findViewById(R.id.rl_department);
		positionLayout = (RelativeLayout) root.findViewById(R.id.rl_position);
		goWorkTimeLayout = (RelativeLayout) root.findViewById(R.id.rl_go_work_time);
		agreementTimeLayout = (RelativeLayout) root.findViewById(R.id.rl_agreement_time);
		healthTimeLayout = (RelativeLayout) root.findViewById(R.id.rl_health_time);
		
		departmentArrow = (ImageView) root.findViewById(R.id.iv_department);
		positionArrow = (ImageView) root.findViewById(R.id.iv_position);
		goWorkArrow = (ImageView) root.findViewById(R.id.iv_go_work_time);
		agreementTimeArrow = (ImageView) root.findViewById(R.id.iv_agreement_time);
		healthTimeArrow = (ImageView) root.findViewById(R.id.iv_health_time);
		
		accountLayout = (RelativeLayout) root.findViewById(R.id.rl_account);
		loginAccountText = (TextView) root.findViewById(R.id.tv_login_account);
		saveMobileButton = root.findViewById(R.id.btn_save_mobile);
		nameHonorImage = (HonorImageView) root.findViewById(R.id.honorImageName);
		nameText = (TextView) root.findViewById(R.id.tv_name);
		sexText = (TextView) root.findViewById(R.id.tv_sex);
		birthdayText = (TextView) root.findViewById(R.id.tv_birthday);
		departmentText = (TextView) root.findViewById(R.id.tv_department);
		positionText = (TextView) root.findViewById(R.id.tv_position);
		joinDateText = (TextView) root.findViewById(R.id.tv_go_work_time);
		agreementTimeText = (TextView) root.findViewById(R.id.tv_agreement_time);
		healthTimeText = (TextView) root.findViewById(R.id.tv_health_time);
		callChatLayout = (LinearLayout) root.findViewById(R.id.ll_call_chat);
		
		leaveButton = (Button) root.findViewById(R.id.set_leave);
		
		// On first creation userInfo is still null here, so the button starts hidden. If the view
		// is recreated, a profile kept from an earlier load applies instead.
		if (userInfo != null && userInfo.IsDimission == 1) {
			leaveButton.setVisibility(View.VISIBLE);
		} else {
			leaveButton.setVisibility(View.GONE);
		}
		
			// Runs again inside each load callback once userInfo is set, which is when the click
			// handler can actually be attached.
			updateLeaveButton();
		
		callPhoneButton = (Button) root.findViewById(R.id.callPhone);
		callPhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Experience accounts are stopped before any dialog appears.
				if (App.getInstance().getLoginInfo().IsExperience) {
					ToastUtil.showToast("体验用户没有此操作权限");
					return;
				}
				// Reads the userInfo field at click time rather than a captured copy, so the call
				// follows the latest load.
				callUser(userInfo);
			}
		});
		
		chatButton = (Button) root.findViewById(R.id.chatView);
		// No chat listener is attached when the target is the viewer, so the button does nothing
		// on one's own profile.
		if (!TextUtils.equals(targetUserId, App.getInstance().getLoginInfo().Id)) {
			chatButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String accountId = UserCache.normalizeId(targetUserId);
					NIMTool.startChat(baseActivity, accountId);
				}
			});
		}
	}
	
	/**
	 * Asks for confirmation, then opens the dialer with the user's LoginName as the number.
	 * ACTION_DIAL only prefills the number; the user still has to place the call.
	 */
	private void callUser(final UserInfo info) {
		DialogBuilderFactory.createBuilder(baseActivity).setMessage("确定要拨打" + info.Name + "吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + info.LoginName));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Fetches the profile as a UserInfo object and drives every profile-dependent view from it. A
	 * null result toasts that the user no longer exists and closes the host activity. A network or
	 * server error also closes it, after the base handler runs. The progress dialog spans the
	 * request through handStart and handFinish.
	 */
	private void loadUserInfo(final String userId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetUserId", userId);
		
		String url = "Login/GetUserInfo";
		HttpUtil.request(this.baseActivity, url, params, new ObjectResponseHandler<UserInfo>(UserInfo.class) {

			@Override
			public void onSuccess(UserInfo info) {
				if (info != null) {
					userInfo = info;
					// Sets visibility from the target's IsDimission flag before updateLeaveButton
					// applies the same rule and attaches the click handler.
					if (userInfo != null && userInfo.IsDimission == 1) {
						leaveButton.setVisibility(View.VISIBLE);
					} else {
						leaveButton.setVisibility(View.GONE);
					}
					
					LogManager.warn("currentUser="+JsonUtils.toDebugJson(userInfo));
					// This runs before the admin check in the same-company branch below. That
					// later check can override the visibility set here, but the click handler is
					// only attached here.
					updateLeaveButton();
					
					//更新本地数据库的内容
					UserEntry entry = new UserEntry(info.Id, info.Name, info.HeadIco, info.PositionName, info.UserType);
					// Keeps the local user table in step with the fetched id, name, head icon,
					// position and user type.
					UserDBHelper.getInstance().saveUser(entry, true);
					
					headIcon = info.HeadIco;
					headView.bindUser(info.Id, info.HeadIco, info.Name);
					// Clears any listener from an earlier load; a new one that opens the head
					// image is attached near the end of this callback.
					headView.setOnClickListener(null);
					// The login account row, and the phone number it shows, appear only when
					// ShowPhoneNumber is 1.
					accountLayout.setVisibility(info.ShowPhoneNumber == 1 ? View.VISIBLE : View.GONE);
					loginAccountText.setText(info.LoginName);
					nameText.setText(info.Name);
					tenantNameText.setText(info.TenantName);
					sexText.setText(info.sex);
					
					if (TextUtils.isEmpty(info.DefaultHonorPic)) {
						nameHonorImage.setVisibility(View.GONE);
					} else {
						nameHonorImage.setHonorImage(info.DefaultHonorPic);
						// Any non-zero EffectType turns on the star animation.
						nameHonorImage.setStarAnimating(info.EffectType != 0);
						nameHonorImage.setVisibility(View.VISIBLE);
					}
					// Runs on every load, including for frozen or other-company users. Clicks on
					// the pictures are only wired in the same-company, non-frozen branch.
					showPublishPics(info.systemPublishPics);
					// Empty org, position, birthday and date fields show a not-set placeholder
					// instead of blank text.
					if (TextUtils.isEmpty(info.OrgName)) {
						departmentText.setText("未设置");
					} else {
						departmentText.setText(info.OrgName);
					}
					if (TextUtils.isEmpty(info.PositionName)) {
						positionText.setText("未设置");
					} else {
						positionText.setText(info.PositionName);
					}
					if (TextUtils.isEmpty(info.BirthDay)) {
						birthdayText.setText("未设置");
					} else {
						// Lunar birthdays get a text prefix. Both forms drop the year, so a
						// yyyy-MM-dd value is shown as MM-dd.
						if (info.Islunarorsolar) {
							birthdayText.setText("农历　" + DateUtil.convertDateFormat(info.BirthDay, "yyyy-MM-dd", "MM-dd"));
						} else {
							birthdayText.setText(DateUtil.convertDateFormat(info.BirthDay, "yyyy-MM-dd", "MM-dd"));
						}
					}
					if (TextUtils.isEmpty(info.JoinDate)) {
						joinDateText.setText("未设置");
					} else {
						joinDateText.setText(info.JoinDate);
					}
					if (TextUtils.isEmpty(info.HealthDay)) {
						healthTimeText.setText("未设置");
					} else {
						healthTimeText.setText(info.HealthDay);
					}
					if (TextUtils.isEmpty(info.ContractEndDay)) {
						agreementTimeText.setText("未设置");
					} else {
						agreementTimeText.setText(info.ContractEndDay);
					}
					// The honor strip opens the honor list for this user by action name, flagged
					// as someone else's detail rather than the viewer's own.
					honorLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = AppIntents.createActionIntent("HonorDynamicListActivity");
							intent.putExtra("isMe", false);
							intent.putExtra("isSomeOneDetail", true);
							intent.putExtra("targetUserId", userId);
							intent.putExtra("targetUserName", info.Name);
							jumpToActivity(intent);
						}
					});
					
					// For targets in another company, call and chat are hidden. The department,
					// join date and position rows lose their listeners and arrows, so they become
					// read-only.
					if (!TextUtils.equals(info.CompanyId, App.getInstance().getLoginInfo().CompanyId)) {
						callChatLayout.setVisibility(View.GONE);
						
						departmentLayout.setOnClickListener(null);
						goWorkTimeLayout.setOnClickListener(null);
						positionLayout.setOnClickListener(null);
						departmentArrow.setVisibility(View.INVISIBLE);
						positionArrow.setVisibility(View.INVISIBLE);
						goWorkArrow.setVisibility(View.INVISIBLE);
						
						// A frozen outside user shows only the marker. The content container is
						// hidden here and stays hidden, because the visibility check at the end of
						// this callback skips this case.
						if(info.IsFreeze == 1){
							contentLayout.setVisibility(View.GONE);
							dimissionView.setVisibility(View.VISIBLE);
						}else{
							dimissionView.setVisibility(View.GONE);
							totalScoreText.setText(info.AllHonorScore + "分");
							honorNumText.setText("全部(" + info.HonorCount + ")");
							// Honor lists of size 0 to 3 are handled. Entry i fills image slot
							// i+1, and an entry with an empty HonorPic hides its slot.
							if(info.UserHonorInfos != null){
								if(info.UserHonorInfos.size() == 0){
									firstHonorImage.setVisibility(View.GONE);
									secondHonorImage.setVisibility(View.GONE);
									thirdHonorImage.setVisibility(View.GONE);
								}else if(info.UserHonorInfos.size() == 1){
									if (TextUtils.isEmpty(info.UserHonorInfos.get(0).HonorPic)) {
										firstHonorImage.setVisibility(View.GONE);
									} else {
										firstHonorImage.setHonorImage(info.UserHonorInfos.get(0).HonorPic);
										firstHonorImage.setStarAnimating(info.UserHonorInfos.get(0).EffectType != 0);
										firstHonorImage.setVisibility(View.VISIBLE);
									}
								}else if(info.UserHonorInfos.size() == 2){
									if (TextUtils.isEmpty(info.UserHonorInfos.get(0).HonorPic)) {
										firstHonorImage.setVisibility(View.GONE);
									} else {
										firstHonorImage.setHonorImage(info.UserHonorInfos.get(0).HonorPic);
										firstHonorImage.setStarAnimating(info.UserHonorInfos.get(0).EffectType != 0);
										firstHonorImage.setVisibility(View.VISIBLE);
									}
									if (TextUtils.isEmpty(info.UserHonorInfos.get(1).HonorPic)) {
										secondHonorImage.setVisibility(View.GONE);
									} else {
										secondHonorImage.setHonorImage(info.UserHonorInfos.get(1).HonorPic);
										secondHonorImage.setStarAnimating(info.UserHonorInfos.get(1).EffectType != 0);
										secondHonorImage.setVisibility(View.VISIBLE);
									}
								}else if(info.UserHonorInfos.size() == 3){
									if (TextUtils.isEmpty(info.UserHonorInfos.get(0).HonorPic)) {
										firstHonorImage.setVisibility(View.GONE);
									} else {
										firstHonorImage.setHonorImage(info.UserHonorInfos.get(0).HonorPic);
										firstHonorImage.setStarAnimating(info.UserHonorInfos.get(0).EffectType != 0);
										firstHonorImage.setVisibility(View.VISIBLE);
									}
									if (TextUtils.isEmpty(info.UserHonorInfos.get(1).HonorPic)) {
										secondHonorImage.setVisibility(View.GONE);
									} else {
										secondHonorImage.setHonorImage(info.UserHonorInfos.get(1).HonorPic);
										secondHonorImage.setStarAnimating(info.UserHonorInfos.get(1).EffectType != 0);
										secondHonorImage.setVisibility(View.VISIBLE);
									}
									if (TextUtils.isEmpty(info.UserHonorInfos.get(2).HonorPic)) {
										thirdHonorImage.setVisibility(View.GONE);
									} else {
										thirdHonorImage.setHonorImage(info.UserHonorInfos.get(2).HonorPic);
										thirdHonorImage.setStarAnimating(info.UserHonorInfos.get(2).EffectType != 0);
										thirdHonorImage.setVisibility(View.VISIBLE);
									}
								}
							}
							honorLayout.setVisibility(View.VISIBLE);
						}
						
					}else{
						
						// A frozen same-company user hides the honors and the call/chat row. The
						// content container is still shown by the final check, so the personnel
						// fields stay readable.
						if(info.IsFreeze == 1){
							honorLayout.setVisibility(View.GONE);
							dimissionView.setVisibility(View.VISIBLE);
							callChatLayout.setVisibility(View.GONE);
						}else{
							dimissionView.setVisibility(View.GONE);
							totalScoreText.setText(info.AllHonorScore + "分");
							honorNumText.setText("全部(" + info.HonorCount + ")");
							// Uses the same index-to-slot mapping as the other-company branch.
							if(info.UserHonorInfos != null){
								if(info.UserHonorInfos.size() == 0){
									firstHonorImage.setVisibility(View.GONE);
									secondHonorImage.setVisibility(View.GONE);
									thirdHonorImage.setVisibility(View.GONE);
								}else if(info.UserHonorInfos.size() == 1){
									if (TextUtils.isEmpty(info.UserHonorInfos.get(0).HonorPic)) {
										firstHonorImage.setVisibility(View.GONE);
									} else {
										firstHonorImage.setHonorImage(info.UserHonorInfos.get(0).HonorPic);
										firstHonorImage.setStarAnimating(info.UserHonorInfos.get(0).EffectType != 0);
										firstHonorImage.setVisibility(View.VISIBLE);
									}
								}else if(info.UserHonorInfos.size() == 2){
									if (TextUtils.isEmpty(info.UserHonorInfos.get(0).HonorPic)) {
										firstHonorImage.setVisibility(View.GONE);
									} else {
										firstHonorImage.setHonorImage(info.UserHonorInfos.get(0).HonorPic);
										firstHonorImage.setStarAnimating(info.UserHonorInfos.get(0).EffectType != 0);
										firstHonorImage.setVisibility(View.VISIBLE);
									}
									if (TextUtils.isEmpty(info.UserHonorInfos.get(1).HonorPic)) {
										secondHonorImage.setVisibility(View.GONE);
									} else {
										secondHonorImage.setHonorImage(info.UserHonorInfos.get(1).HonorPic);
										secondHonorImage.setStarAnimating(info.UserHonorInfos.get(1).EffectType != 0);
										secondHonorImage.setVisibility(View.VISIBLE);
									}
								}else if(info.UserHonorInfos.size() == 3){
									if (TextUtils.isEmpty(info.UserHonorInfos.get(0).HonorPic)) {
										firstHonorImage.setVisibility(View.GONE);
									} else {
										firstHonorImage.setHonorImage(info.UserHonorInfos.get(0).HonorPic);
										firstHonorImage.setStarAnimating(info.UserHonorInfos.get(0).EffectType != 0);
										firstHonorImage.setVisibility(View.VISIBLE);
									}
									if (TextUtils.isEmpty(info.UserHonorInfos.get(1).HonorPic)) {
										secondHonorImage.setVisibility(View.GONE);
									} else {
										secondHonorImage.setHonorImage(info.UserHonorInfos.get(1).HonorPic);
										secondHonorImage.setStarAnimating(info.UserHonorInfos.get(1).EffectType != 0);
										secondHonorImage.setVisibility(View.VISIBLE);
									}
									if (TextUtils.isEmpty(info.UserHonorInfos.get(2).HonorPic)) {
										thirdHonorImage.setVisibility(View.GONE);
									} else {
										thirdHonorImage.setHonorImage(info.UserHonorInfos.get(2).HonorPic);
										thirdHonorImage.setStarAnimating(info.UserHonorInfos.get(2).EffectType != 0);
										thirdHonorImage.setVisibility(View.VISIBLE);
									}
								}
							}
							honorLayout.setVisibility(View.VISIBLE);
							
							// Call and chat are offered for colleagues but not on the viewer's own
							// profile. The call button additionally needs ShowPhoneNumber 1.
							if (!TextUtils.equals(userId, App.getInstance().getLoginInfo().Id)) {
								callChatLayout.setVisibility(View.VISIBLE);
								callPhoneButton.setVisibility(info.ShowPhoneNumber == 1 ? View.VISIBLE : View.GONE);
							} else {
								callChatLayout.setVisibility(View.GONE);
							}
							// Reached only for non-frozen same-company targets, after userInfo has
							// been set, which updatePermissionViews relies on when it reads
							// TenantId.
							updatePermissionViews();
							// External users never see the leave button. Otherwise company-level
							// admins (IsAdmin 3) see it for anyone, tenant admins (IsAdmin 1) only
							// within their own tenant, and a user flagged with IsDimission 1 shows it.
							if(App.getInstance().getLoginInfo().ExternalUserType == 0 && (App.getInstance().getLoginInfo().IsAdmin == 3 || (App.getInstance().getLoginInfo().IsAdmin == 1 && TextUtils.equals(App.getInstance().getLoginInfo().TenantId, info.TenantId)) || userInfo.IsDimission == 1)){
								leaveButton.setVisibility(View.VISIBLE);
							}else{
								leaveButton.setVisibility(View.GONE);
							}
							
							// The moment row and every grid cell open the same person-moment
							// screen for this user.
							instantLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(baseActivity, PersonInstantActivity.class);
									intent.putExtra("targetUserId", userId);
									intent.putExtra("targetUserName", info.Name);
									startActivity(intent);
								}
							});
							
							
							// 点击九宫格,跳转到详细页面
							picGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
								
								@Override
								public void onItemClick(GridView grid, View view, int position) {
									Intent intent = new Intent(baseActivity, PersonInstantActivity.class);
									intent.putExtra("targetUserId", userId);
									intent.putExtra("targetUserName", info.Name);
									startActivity(intent);
								}
							});
						}
					}
					// Tapping the account text offers the same dial prompt as the call button,
					// using the info captured by this load.
					loginAccountText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (App.getInstance().getLoginInfo().IsExperience) {
								ToastUtil.showToast("体验用户没有此操作权限");
								return;
							}
							callUser(info);
						}
					});
					// Blocked for experience accounts; otherwise it prefills a new contact from
					// this load's name, login name and company.
					saveMobileButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (App.getInstance().getLoginInfo().IsExperience) {
								ToastUtil.showToast("体验用户没有此操作权限");
								return;
							}
							insertContact(info.Name, info.LoginName, info.CompanyName);
						}
					});
					headView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(headIcon)) {
								ToastUtil.showToast("该用户未上传头像");
							} else {
								Intent intent = new Intent(baseActivity, ImageScaleShowActivity.class);
								ArrayList<String> paths = new ArrayList<String>();
								paths.add(headIcon);
								// The extra key tells the image viewer how to load the single
								// image: as a remote URL when it starts with http, or as a local
								// path otherwise.
								intent.putExtra(headIcon.startsWith("http") ? "imageUrls" : "imagePaths", paths);
								intent.putExtra("imageLocation", new ImageLocation(headView.getImageView()));
								startActivity(intent);
							}
						}
					});
					// Content is shown unless the target is frozen and in another company. A
					// frozen user with the same CompanyId still gets it shown, while one with a
					// different CompanyId stays hidden as set above.
					if (info.IsFreeze != 1 || TextUtils.equals(info.CompanyId, App.getInstance().getLoginInfo().CompanyId)) {
						contentLayout.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtil.showToast("该用户已不存在");
					baseActivity.destroyCurrentActivity();
				}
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
			public void onError(ErrorInfo error, String msg) {
				// Lets the base handler process the error first, then closes the host activity
				// since there is no profile to show.
				super.onError(error, msg);
				baseActivity.destroyCurrentActivity();
			}
		});
	}
	
	/**
	 * Opens the system contact insert screen with name, company and phone extras prefilled. The
	 * user confirms the save on that screen.
	 */
	private void insertContact(String name, String phone, String company) {
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
		intent.setType("vnd.android.cursor.dir/person");
		intent.putExtra("name", name);
		intent.putExtra("company", company);
		intent.putExtra("phone", phone);
		startActivity(intent);
	}
	
	private void showPublishPics(List<String> pics) {
		// A null or empty list hides the grid entirely.
		if (pics != null && pics.size() > 0) {
			picGrid.setVisibility(View.VISIBLE);
			picGrid.setAdapter(new BaseListAdapter(baseActivity, pics, R.layout.item_image_layout) {
				
				public void bindImage(ViewHolder holder, String path, int position) {
					ImageView imageView = (ImageView) holder.findView(R.id.imageView);
					if (TextUtils.isEmpty(path)) {
						// INVISIBLE rather than GONE keeps the cell's space, so filled cells stay
						// where they are in the grid.
						imageView.setVisibility(View.INVISIBLE);
					} else {
						imageView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(path, imageView, BitmapUtils.coverOptions(), null);
					}
				}
				
				// Positions beyond the list yield null, which bindImage treats as empty.
				public String getPath(int position) {
					return position < pics.size() ? pics.get(position) : null;
				}

				@Override
				public int getCount() {
					// The grid always has four cells. With two pictures, cells 0 and 1 show images
					// and cells 2 and 3 are invisible. With more than four pictures, only the
					// first four appear.
					return 4;
				}

				@Override
				public void bindData(ViewHolder holder, Object itemData, int position) {
					bindImage(holder, (String) itemData, position);
				}

				@Override
				public Object getItem(int pos) {
					return getPath(pos);
				}
			});
		} else {
			picGrid.setVisibility(View.GONE);
		}
	}
	
	// 点击人事基础相关按钮
	private void updatePermissionViews() {
		// Editing of personnel rows is offered only when viewer and target share a tenant and the
		// viewer's IsAdmin is 1. Every other case just hides the arrows and attaches nothing. Each
		// click rechecks the experience and external-user flags from the login info at click time.
		if (TextUtils.equals(App.getInstance().getLoginInfo().TenantId, userInfo.TenantId)) {
			if (App.getInstance().getLoginInfo().IsAdmin == 1) {
				positionArrow.setVisibility(View.VISIBLE);
				goWorkArrow.setVisibility(View.VISIBLE);
				agreementTimeArrow.setVisibility(View.VISIBLE);
				healthTimeArrow.setVisibility(View.VISIBLE);
				agreementTimeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (App.getInstance().getLoginInfo().IsExperience) {
							ToastUtil.showToast("体验用户没有此操作权限");
						} else if(App.getInstance().getLoginInfo().ExternalUserType != 0){
							ToastUtil.showToast("集成用户没有此操作权限");
						}else {
							// Code 4 is the contract end date, 3 the health certificate expiry and
							// 1 the join date, matching the keys chosen in updateOtherInfo.
							showDatePicker(4);
						}
					}
				});
				healthTimeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (App.getInstance().getLoginInfo().IsExperience) {
							ToastUtil.showToast("体验用户没有此操作权限");
						} else if(App.getInstance().getLoginInfo().ExternalUserType != 0){
							ToastUtil.showToast("集成用户没有此操作权限");
						}else {
							showDatePicker(3);
						}
					}
				});
				departmentArrow.setVisibility(View.VISIBLE);
				departmentLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (App.getInstance().getLoginInfo().IsExperience) {
							ToastUtil.showToast("体验用户没有此操作权限");
						} else if(App.getInstance().getLoginInfo().ExternalUserType != 0){
							ToastUtil.showToast("集成用户没有此操作权限");
						}else {
							// The department chooser starts at the target's tenant with its org
							// category, in single-choose mode with store and org selection
							// disabled. The position picker intent is handed over as jumpIntent,
							// and the result comes back under request code 300.
							OrgNode orgNode = new OrgNode(userInfo.TenantId,userInfo.TenantName,userInfo.OrgCatgory);
							Intent jumpIntent = new Intent(baseActivity,ContactsPositionActicity.class);
							jumpIntent.putExtra("title", "选择岗位");//岗位标题
							jumpIntent.putExtra("modifyPosition", true);//是否是要修改岗位
							jumpIntent.putExtra("userId", userInfo.Id);//给这个组织传递一个用户Id
							OrgExtra extra = OrgExtra.newSingleChooseExtra();
							extra.setStoreEnable(false);
							extra.setOrgEnable(false);
							Intent intent = OrganizationIntents.createStartOrgIntent(baseActivity,//上下文
									"选择部门",
									null,
									extra,
									orgNode,
									5);
							intent.putExtra("jumpIntent", jumpIntent);//再传递一个跳转的intent
							jumpToActivityForResult(intent, 300);
						}
					}
				});
				
				positionLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (App.getInstance().getLoginInfo().IsExperience) {
							ToastUtil.showToast("体验用户没有此操作权限");
						} else if(App.getInstance().getLoginInfo().ExternalUserType != 0){
							ToastUtil.showToast("集成用户没有此操作权限");
						}else {
							Intent intent = new Intent(baseActivity,ContactsPositionActicity.class);
							intent.putExtra("title", "选择岗位");//岗位标题
							intent.putExtra("modifyPosition", true);//是否是要修改岗位
							intent.putExtra("userId", userInfo.Id);//给这个组织传递一个用户Id
							// The position picker is scoped to the target's current org, passed as
							// a node of type 3. Request code 400 separates this result from the
							// department flow's 300.
							OrgNode orgNode = new OrgNode(userInfo.OrgId, userInfo.OrgName, 3);
							intent.putExtra("selectOrg", orgNode);//选择岗位所在的组织
							jumpToActivityForResult(intent,400);
						}
					}
				});
				
				goWorkTimeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (App.getInstance().getLoginInfo().IsExperience) {
							ToastUtil.showToast("体验用户没有此操作权限");
						} else if(App.getInstance().getLoginInfo().ExternalUserType != 0){
							ToastUtil.showToast("集成用户没有此操作权限");
						}else {
							showDatePicker(1);
						}
					}
				});
			} else {
				departmentArrow.setVisibility(View.INVISIBLE);
				positionArrow.setVisibility(View.INVISIBLE);
				goWorkArrow.setVisibility(View.INVISIBLE);
				agreementTimeArrow.setVisibility(View.INVISIBLE);
				healthTimeArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			departmentArrow.setVisibility(View.INVISIBLE);
			positionArrow.setVisibility(View.INVISIBLE);
			goWorkArrow.setVisibility(View.INVISIBLE);
			agreementTimeArrow.setVisibility(View.INVISIBLE);
			healthTimeArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateLeaveButton() {
		// External users never get the leave action. For others, the button shows only when the
		// target's IsDimission is 1, and a tap opens a confirm dialog that calls freezeUser. The
		// handler reads userInfo when clicked.
		if (App.getInstance().getLoginInfo().ExternalUserType == 0) {
			if (userInfo != null) {
				leaveButton.setVisibility(userInfo.IsDimission == 1 ? View.VISIBLE : View.GONE);
				leaveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (App.getInstance().getLoginInfo().IsExperience) {
							ToastUtil.showToast("体验用户没有此操作权限");
						} else {
							DialogBuilderFactory.createBuilder(baseActivity)
									.setTitle("设置离职")
									.setMessage("您确认要将["+userInfo.Name+"]设置为离职吗？")
									.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											freezeUser();
										}
									}).setNegativeButton("取消", null).create().show();
						}
					}
				});
			} else {
				leaveButton.setVisibility(View.GONE);
			}
		} else {
			leaveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies a chosen department and position to both the labels and the cached profile, so the
	 * next position picker is scoped to the new OrgId. Does nothing before a profile has loaded.
	 */
	public void updateOrgPosition(final String orgId, final String orgName, String positionId, String positionName) {
		if (userInfo != null) {
			departmentText.setText(orgName);
			positionText.setText(positionName);
			userInfo.OrgId = orgId;
			userInfo.OrgName = orgName;
			userInfo.PositionId = positionId;
			userInfo.PositionName = positionName;
			LogManager.debug("修改成功");
		}
	}

}

/*
 * Lists the reviewers passed in the checkors extra and lets the user open a reviewer's profile or
 * send a reminder. Each row shows the avatar, name, an optional honor badge from UserHonorCache,
 * position and tenant name, plus a remind button that calls showRemindDialog. The dialog offers
 * three choices. It can send a P2P text message through NIMTool, open the dialer with the
 * reviewer's LoginName, or post a request to mCommon/sendShortMessage with a progress dialog shown
 * while it runs.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.attendance.BindCheckor;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class AttendanceCheckorListActivity extends BaseActivity {

	/**
	 * The adapter shows this list and the item click listener indexes into it, so a row's position
	 * matches its entry here.
	 */
	private List<BindCheckor> checkors;
	private ListView listView;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.GREEN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_checkor_list_layout);

		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("审核人员列表");

		// This is an unchecked cast of the serialized extra to a list of BindCheckor.
		checkors = (List<BindCheckor>) getIntent().getSerializableExtra("checkors");
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new BaseListAdapter(mContext, checkors, R.layout.attendance_item_checkor_layout) {
			
			public void renderCheckorItem(ViewHolder holder, final BindCheckor checkor, int position) {
				UserHeadView headView = holder.findView(R.id.headView);
				headView.bindUser(checkor.UserId, checkor.ImgUrl, checkor.UserName);
				holder.setText2(R.id.nameView, checkor.UserName);
				UserHonor honor = UserHonorCache.getHonor(checkor.UserId);
				HonorImageView honorView = holder.findView(R.id.honorImage);
				// The badge appears only when a cached honor exists and has a non-empty HonorPic.
				// Otherwise the badge view is GONE and takes no space.
				if(honor != null && !TextUtils.isEmpty(honor.HonorPic)){
					honorView.setHonorImage(honor.HonorPic);
					honorView.setStarAnimating(honor.HasDynomic);
					honorView.setVisibility(View.VISIBLE);
				}else{
					honorView.setVisibility(View.GONE);
				}
				holder.setText2(R.id.positionView, checkor.PosName);
				holder.setText2(R.id.infoView, checkor.TenantName);
				View alertView = holder.findView(R.id.alertView);
				// The remind button is made visible on every bind, and its listener captures this
				// row's checkor.
				alertView.setVisibility(View.VISIBLE);
				alertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showRemindDialog(checkor);
					}
				});
			}

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				renderCheckorItem(holder, (BindCheckor)item, position);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes checkors directly, the same list the adapter draws.
				UserProfileLauncher.openUserInfo(mContext, checkors.get(position).UserId);
			}
		});
	}

	private void showRemindDialog(final BindCheckor checkor) {
		DialogBuilderFactory.createBuilder(mContext).setTitle("提示").setItems(new String[]{"嘟嘟消息提醒", "电话提醒", "短信提醒"}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The option indexes follow the item array: 0 sends a message, 1 opens the phone
				// dialer, and 2 sends a text message through the server.
				switch (which) {
				case 0:
					// The id is normalized through UserCache before sending. The toast follows
					// this call directly, without waiting for a callback.
					NIMTool.sendTextMessage(UserCache.normalizeId(checkor.UserId), SessionTypeEnum.P2P, checkor.UserName+"需要您审核打卡设备绑定，还请您处理一下哦。");
					ToastUtil.show("发送嘟嘟消息成功");
					break;
				case 1:
					// LoginName is used as the phone number. If it is empty, only the 暂无联系方式 toast
					// is shown.
					String loginName = checkor.LoginName;
					if (!TextUtils.isEmpty(loginName)) {
						Uri uri = Uri.parse("tel:" + loginName);
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call.
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					} else {
						ToastUtil.show("暂无联系方式");
					}
					break;
				case 2:
					// The parameters start from a copy of the session parameters, then add Type 5,
					// an empty BusinessId and a JSON array holding this one reviewer's id.
					RequestParams params = new RequestParams(App.sessionParams);
					params.put("Type", "5");
					params.put("BusinessId", "");
					ArrayList<String> userIds = new ArrayList<String>();
					userIds.add(checkor.UserId);
					params.put("TargetUserIds", JsonUtils.toJson(userIds));
					// handStart and handFinish show and close the activity's progress dialog
					// around the request. The success toast appears only in onSuccess.
					HttpUtil.request(mContext, "mCommon/sendShortMessage", params, new HttpResultHandler() {

						@Override
						protected void handFinish() {
							closeMyDialog();
						}

						@Override
						protected void handStart() {
							showMyDialog();
						}

						@Override
						public void onSuccess(String returnData) {
							ToastUtil.show("发送成功");
						}
					});
					break;
				default:
					break;
				}
				// The choice dialog closes for every option, even while the text-message request
				// is still running.
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}

}

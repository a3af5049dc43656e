/*
 * Shows a user's profile by hosting one of two fragments, chosen from the "targetUserId" extra.
 * When that id equals the logged-in user's Id, MyInfoFragment is used and the head bar gets a QR
 * card button. Any other non-empty id uses UserDetailFragment, and an empty or missing id shows a
 * toast and closes the screen. Activity results and new intents carrying department and position
 * changes are passed to whichever fragment was created.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.UserInfo;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.fragment.MyInfoFragment;
import com.tormerex.cloud.fragment.UserDetailFragment;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

/**
 * 用户信息界面
 */
public class UserInfoActivity extends BaseActivity {

	private String currentUserId, targetUserId;//当前用户Id，浏览的目标用户Id
	private MyInfoFragment selfInfoFragment;//登录用户信息的碎片
	private UserDetailFragment colleagueFragment;//浏览同事信息的碎片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		getHeadBar().applyCustomTheme(getCustomTheme());

		// Reads the Id from the login info, so a login must exist when this screen opens.
		currentUserId = App.getInstance().getLoginInfo().Id;
		targetUserId = getIntent().getStringExtra("targetUserId");
		BaseFragment fragment = null;
		Bundle bundle = new Bundle();
		bundle.putString("targetUserId", targetUserId);
		LogManager.debug("UserInfoActivity---currentUserId----" + currentUserId + "----targetUserId-----" + targetUserId);
		// TextUtils.equals is true for two nulls, so the isEmpty check keeps a missing id from
		// being taken as the user's own profile.
		if (TextUtils.equals(currentUserId, targetUserId) && !TextUtils.isEmpty(targetUserId)) {//是浏览登录用户的信息
			getHeadBar().setTitleText("我的资料");
			initHeadBar();
			fragment = selfInfoFragment = new MyInfoFragment();
		} else if (!TextUtils.isEmpty(targetUserId)) {//浏览同事的信息
			getHeadBar().setTitleText("同事资料");
			fragment = colleagueFragment = new UserDetailFragment();
		} else if (TextUtils.isEmpty(targetUserId)) {
			ToastUtil.show("该用户不支持查看用户资料");
			destroyCurrentActivity();
			return;
		}
		// Both fragments receive the same "targetUserId" argument.
		fragment.setArguments(bundle);
		addFragment(R.id.ll, fragment);
	}

	/**
	 * 初始化HeadBar，设置右侧的“二维码名片”
	 */
	private void initHeadBar() {
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("二维码名片");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the fragment has loaded its UserInfo; the QR card screen gets
				// id, name, company and head image from it.
				if (selfInfoFragment != null && selfInfoFragment.getUserInfo() != null) {
					UserInfo userInfo = selfInfoFragment.getUserInfo();
					Intent intent = new Intent(mContext, QrCodeCardActivity.class);
					intent.putExtra("targetUserId", userInfo.Id);
					intent.putExtra("targetUserName", userInfo.Name);
					intent.putExtra("targetCompanyId", userInfo.CompanyId);
					intent.putExtra("targetUserHeadIMG", userInfo.HeadIco);
					jumpToActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only one of the two fields is ever set, so each result reaches exactly the fragment on
		// screen.
		if (selfInfoFragment != null) {
			selfInfoFragment.onActivityResult(requestCode, resultCode, data);
		} else if (colleagueFragment != null) {
			colleagueFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents flagged with "updateInfo" are handled; other new intents are ignored.
		if (intent != null && intent.getBooleanExtra("updateInfo", false)) {
			String orgId = intent.getStringExtra("departmentId");
			String positionId = intent.getStringExtra("positionId");
			String orgName = intent.getStringExtra("departmentName");
			String positionName = intent.getStringExtra("positionName");
			if (selfInfoFragment != null) {
				selfInfoFragment.updateOrgAndPosition(orgId, orgName, positionId, positionName);
			} else if (colleagueFragment != null) {
				colleagueFragment.updateOrgPosition(orgId, orgName, positionId, positionName);
			}
		}
	}

}

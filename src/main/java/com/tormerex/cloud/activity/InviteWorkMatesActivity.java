/*
 * Shows a bottom panel for inviting coworkers, with no head bar or status bar, sliding it in on
 * open and out on destroy. Company and tenant default to the logged-in user's values. Users for
 * whom isNotInStore holds can pick another organization or store through request 19, which
 * replaces only the tenant id and name. The WeChat link, local-contact and QR-code options all use
 * the current company and tenant, so a tenant chosen beforehand flows into each of them.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WeChatShare;

/**
 * 邀请同事-选择层级-门店+分享
 */

public class InviteWorkMatesActivity extends BaseActivity implements OnClickListener {

	private View maskView;
	private LinearLayout contentLayout;
	private TextView nameText, changeText;
	private LinearLayout changeLayout;
	private TextView weixinText, contactText, qrCodeText, cancelText;
	private Animation slideInAnimation, slideOutAnimation;
	private String companyId, companyName;
	private String tenantId, tenantName;

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected boolean showStatusBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_workmates);
		maskView = findViewById(R.id.v);
		contentLayout = (LinearLayout) findViewById(R.id.ll);
		nameText = (TextView) findViewById(R.id.tv_name);
		changeText = (TextView) findViewById(R.id.tv_change);
		changeLayout = (LinearLayout) findViewById(R.id.ll_change);
		weixinText = (TextView) findViewById(R.id.tv_weixin);
		contactText = (TextView) findViewById(R.id.tv_contact);
		qrCodeText = (TextView) findViewById(R.id.tv_erweima);
		cancelText = (TextView) findViewById(R.id.tv_cancle);
		setupViews();
	}

	private void setupViews() {
		// The change entry is shown and clickable only for this case. Otherwise changeLayout gets
		// no listener, so the change request can't start.
		if (App.getInstance().getLoginInfo().isNotInStore()) {
			changeText.setVisibility(View.VISIBLE);
			changeLayout.setOnClickListener(this);
		} else {
			changeText.setVisibility(View.GONE);
		}
		nameText.setText(App.getInstance().getLoginInfo().TenantName);

		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		contentLayout.startAnimation(slideInAnimation);
		maskView.setOnClickListener(this);
		weixinText.setOnClickListener(this);
		contactText.setOnClickListener(this);
		qrCodeText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		// Defaults taken from the login info. Only the tenant values can later be replaced by an
		// organization choice.
		companyId = App.getInstance().getLoginInfo().CompanyId;
		companyName = App.getInstance().getLoginInfo().CompanyName;
		tenantId = App.getInstance().getLoginInfo().TenantId;
		tenantName = App.getInstance().getLoginInfo().TenantName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matches the request code used when the organization picker is started in onClick.
			case 19:
				if (data != null) {
					OrgNode org = (OrgNode) data.getSerializableExtra("selectOrg");
					// The picked node replaces the tenant id and name and the displayed name.
					// companyId stays as it was.
					tenantId = org.Id;
					tenantName = org.Name;
					nameText.setText(org.Name);
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen through the same call used by the mask and cancel buttons.
		destroyActivity(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_change:
			intent = OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织或门店", null,
					OrgExtra.newSingleChooseExtra(), 2);
			startActivityForResult(intent, 19);
			break;
		// Tapping the dimmed mask outside the panel closes it just like cancel.
		case R.id.v:
		case R.id.tv_cancle:
			destroyActivity(false);
			break;
		case R.id.tv_weixin:
			// The invitation link carries the company, the currently selected tenant and the
			// inviting user's id as query parameters.
			String url = HttpUtil.getStaticBaseUrl()
					+ "Invitation/Index/?CompanyId=" + companyId
					+ "&TenantId=" + tenantId + "&InviterId="
					+ App.getInstance().getLoginInfo().Id;
			LogManager.debug("url-----\n" + url);
			WeChatShare.getInstance(InviteWorkMatesActivity.this).share(ShareType.WX_SESSION,
					App.getInstance().getLoginInfo().UserName + "邀请您使用云工作台", "关怀、学习、成长、文化，形成一种力量。把握方向、智能预警、"
							+ "基础学习、培训、检查、客人评价，为您保驾护航。", 0, "" + url);
			break;
		case R.id.tv_contact:
			// The contact and QR-code screens both receive the same four company and tenant
			// extras.
			intent = new Intent(this, LocalContactActivity.class);
			intent.putExtra("companyId", companyId);
			intent.putExtra("companyName", companyName);
			intent.putExtra("tenantId", tenantId);
			intent.putExtra("tenantName", tenantName);
			jumpToActivity(intent);
			break;
		case R.id.tv_erweima:
			intent = new Intent(this, QrCodeCardForStoreActivity.class);
			intent.putExtra("companyId", companyId);
			intent.putExtra("companyName", companyName);
			intent.putExtra("tenantId", tenantId);
			intent.putExtra("tenantName", tenantName);
			jumpToActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The slide-out animation is started on the content panel right before the activity is
		// torn down.
		contentLayout.startAnimation(slideOutAnimation);
		super.onDestroy();
	}
}

/*
 * Shows the state of the user's registration request, using the LoginCheck object from the intent.
 * With RegisterStatus "0" and a non-empty reviewer list, it lists the reviewers with call and SMS
 * actions and offers to cancel the request through UserReg/CancelReg. With status "2", it shows
 * the rejection notice and offers to apply again through UserReg/AfreshReg. When the user already
 * belongs to a tenant, a continue button sends a hide request and returns continue=true. Back
 * returns continue=true as well, while a successful cancel or reapply returns RESULT_OK without
 * that flag.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.LoginCheck;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class JoinRequestDetailActivity extends BaseActivity {
	
	private TextView infoText; //审核人提示
	private TextView refuseText; //拒绝注册
	private GridView listView;
	private TextView continueButton; //继续使用
	
	private BaseListAdapter<LoginCheck.CheckUser> checkUserAdapter;
	private List<LoginCheck.CheckUser> checkUsers = new ArrayList<>();
	private String tenantName;
	private boolean hasTenant; //是否已有租户
	
	private LoginCheck loginCheck;
	
	@Override
	public void onBackPressed() {
		// Leaving with back reports continue=true, the same result the continue button gives.
		Intent data = new Intent();
		data.putExtra("continue", true);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_request_detail);
		Intent intent = getIntent();
		tenantName = intent.getStringExtra("TenantName");
		hasTenant = intent.getBooleanExtra("isHas", false);
		loginCheck = (LoginCheck) intent.getSerializableExtra("LoginCheck");
		getHeadBar().setTitleText("审核人");
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		infoText = (TextView) findViewById(R.id.tv_info);
		refuseText = (TextView) findViewById(R.id.tv_refuse);
		listView = (GridView) findViewById(R.id.listView);
		continueButton = (TextView) findViewById(R.id.bt_continue);
		if (loginCheck != null) {
			// Status "0" needs a non-empty reviewer list to take this branch. Any other status, or
			// "0" with no reviewers, leaves the default layout with no right button.
			if (TextUtils.equals(loginCheck.RegisterStatus, "0") && loginCheck.Checkors != null && loginCheck.Checkors.size() > 0) {
				// The adapter below is bound to this list from the LoginCheck object, not to the
				// field's initial empty list.
				checkUsers = loginCheck.Checkors;
				getHeadBar().setRightText("取消");
				getHeadBar().setRightVisible(true);
				getHeadBar().setRightListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a RegisterId the cancel button does nothing.
						if (!TextUtils.isEmpty(loginCheck.RegisterId)) {
							cancelRegistration();
						}
					}
				});
				checkUserAdapter = new BaseListAdapter<LoginCheck.CheckUser>(mContext, checkUsers, R.layout.item_join_request_detail_item) {
	
					@Override
					public void bindData(ViewHolder holder, final LoginCheck.CheckUser user, final int position) {
						UserHeadView uh = ((UserHeadView) holder.findView(R.id.headView));
						uh.bindUser(user.Id, user.Ico, user.UserName, false);
						holder.setText2(R.id.tv_name, user.UserName);
						holder.setText2(R.id.tv_phone, user.PhoneNumber);
						// Shown as tenant and position joined by a hyphen, e.g. "StoreA-Manager".
						holder.setText2(R.id.position, user.TenantName + "-" + user.PositionName);
						View phoneMessageView = holder.findView(R.id.iv_mess);
						View phoneNumberView = holder.findView(R.id.iv_phone);
						phoneMessageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								sendMessage(user);
							}
						});
						phoneNumberView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialUser(user);
							}
						});
					}
				};
				listView.setAdapter(checkUserAdapter);
			} else if (TextUtils.equals(loginCheck.RegisterStatus, "2")) {
				listView.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
				refuseText.setVisibility(View.VISIBLE);
				getHeadBar().setRightText("再次申请");
				getHeadBar().setRightVisible(true);
				getHeadBar().setRightListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(loginCheck.RegisterId)) {
							reapplyRegistration(loginCheck.RegisterId);
						}
					}
				});
			}
		}
		// The button shows only when the user already has a tenant. Its listener is set either
		// way, but a hidden view receives no clicks.
		if (hasTenant) {
			continueButton.setVisibility(View.VISIBLE);
			continueButton.setText("继续使用" + tenantName);
		} else {
			continueButton.setVisibility(View.GONE);
		}
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求隐藏
				hideApply();
				
				Intent data = new Intent();
				data.putExtra("continue", true);
				setResult(RESULT_OK, data);
				destroyCurrentActivity();
			}
		});
	}
	
	/** 取消注册 */
	private void cancelRegistration() {
		// The request carries the session parameters plus the registration id. On success it shows
		// the server's result text as a toast and closes with RESULT_OK, without the continue
		// flag.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("registerId", loginCheck.RegisterId);
		HttpUtil.request(mContext, "UserReg/CancelReg", params, new HttpResultHandler(){
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				ToastUtil.show(result);
				setResult(RESULT_OK, new Intent());
				destroyCurrentActivity();
			}
		});
	}
	
	/** 电话审核人 */
	private void dialUser(final LoginCheck.CheckUser user) {
		DialogBuilderFactory.createBuilder(this)
			.setMessage("确定要拨打" + user.UserName + "吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_DIAL only opens the dialer with the number filled in, and the user
					// still places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.PhoneNumber));  
					startActivity(intent);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel just dismisses the dialog, with no call.
					dialog.cancel();
				}
			})
			.show();
	}
	
	/** 再次申请注册 */
	private void reapplyRegistration(String registerId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("registerId", registerId);
		// Same flow as cancelRegistration, but against the re-registration endpoint and with the
		// id passed in.
		HttpUtil.request(mContext, "UserReg/AfreshReg", params, new HttpResultHandler(){
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				ToastUtil.show(result);
				setResult(RESULT_OK, new Intent());
				destroyCurrentActivity();
			}
		});
	}
	
	/** 隐藏当前注册申请 */
	private void hideApply() {
		// Without a LoginCheck there is no registration id to hide, so no request is sent.
		if (loginCheck == null) {
			return;
		}
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("registerId", loginCheck.RegisterId);
		// dataSource is passed through from the launching intent as given.
		params.put("dataSource", getIntent().getStringExtra("dataSource"));
		// Uses the overload without a context, and the empty onSuccess ignores the response.
		HttpUtil.request("UserReg/HideApply", params, new HttpResultHandler(false, false) {
			
			@Override
			public void onSuccess(String result) {
				
			}
		});
	}
	
	/** 短信审核人 */
	private void sendMessage(LoginCheck.CheckUser user) {
		RequestParams params = new RequestParams(App.sessionParams);
		// The company, tenant, current-user and business ids are all filled with the reviewer's
		// UserRegisterId.
		params.put("Type", "4");
		params.put("companyId", user.UserRegisterId);
		params.put("tenantId", user.UserRegisterId);
		params.put("currentUserId", user.UserRegisterId);
		params.put("BusinessId", user.UserRegisterId);
		ArrayList<String> list = new ArrayList<String>();
		list.add(user.Id);
		// Targets are sent as a JSON array that holds only this reviewer's user id.
		params.put("TargetUserIds",  JsonUtils.toJson(list));
		HttpUtil.request(mContext, "mCommon/sendShortMessage", params,
				new HttpResultHandler() {
					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					public void onSuccess(String result) {
						ToastUtil.show("发送成功");
					}
				});

	}
}

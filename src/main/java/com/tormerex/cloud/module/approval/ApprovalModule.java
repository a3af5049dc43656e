/*
 * Plugs the approval feature into the app's module system. On load it sets interface version
 * strings for six approval endpoints and registers two background task types under the "approval"
 * name. newTask turns those registered type names back into task objects. Login and logout need no
 * work here. A static helper lets a screen remind an approver through a list dialog: an instant
 * message, the phone dialer, or a server request to mCommon/sendShortMessage.
 */
package com.tormerex.cloud.module.approval;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.approval.constant.TaskType;
import com.tormerex.cloud.module.approval.create.ApprovalSubmitRequest;
import com.tormerex.cloud.module.approval.create.CreateApprovalTask;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalModule implements AppModule {
	@Override
	public String getModuleName() {
		return "approval";
	}
	@Override
	public void loadModule() {
		// Each call pairs an endpoint path with an interface version string in HttpUtil, and the
		// path text is the key. For example, the template screen requests
		// "mApproval/GetMyApprovalList" with the exact same spelling.
		HttpUtil.putInterfaceVersion("mApproval/GetApprovalIndexInfo", "3");
		HttpUtil.putInterfaceVersion("mApproval/GetMyApprovalList", "2");
		HttpUtil.putInterfaceVersion("mApproval/GetApprovalDetail", "2");
		HttpUtil.putInterfaceVersion("mApproval/GetApprovalTemplateDetail", "3");
		HttpUtil.putInterfaceVersion("mApproval/CreateApproval", "3");
		HttpUtil.putInterfaceVersion("mApproval/DoApproval", "2");
		
		// Both task types are registered under "approval", the same string getModuleName returns.
		// Their keys are the enum name() strings, so newTask must compare against those same
		// names.
		BackgroundTask.registerTaskType("approval", TaskType.ADDAPPROVAL.name());
		BackgroundTask.registerTaskType("approval", TaskType.ADDAPPROVALCOMMENT.name());
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public void onLogin() {
		
	}
	
	/**
	 * Matching is on the TaskType name() strings, so renaming an enum constant changes the
	 * registered key. Any unrecognised or null type name returns null instead of a task.
	 */
	@Override
	public BackgroundTask newTask(String taskType, String tag, Map<String, String> params) {
		// ADDAPPROVALCOMMENT builds an ApprovalSubmitRequest and ADDAPPROVAL builds a
		// CreateApprovalTask. Both get the tag and params map unchanged.
		if (TextUtils.equals(taskType, TaskType.ADDAPPROVALCOMMENT.name())) {
			return new ApprovalSubmitRequest(tag, params);
		}else if(TextUtils.equals(taskType, TaskType.ADDAPPROVAL.name())){
			return new CreateApprovalTask(tag, params);
		} else {
			return null;
		}
	}
	
	/**
	 * Each argument serves one purpose. userId is the message target and the short-message
	 * recipient, phone is used only for dialing, businessId only in the server request, and
	 * applicantName only in the message text.
	 */
	public static void remindApprover(final BaseActivity activity, final String businessId, final String applicantName, final String userId, final String phone) {
		String[] items = new String[] {"\u561f\u561f\u6d88\u606f\u63d0\u9192", "\u7535\u8bdd\u63d0\u9192", "\u77ed\u4fe1\u63d0\u9192"};
		DialogBuilderFactory.createBuilder(activity).setTitle("\u63d0\u793a").setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index into items, so the case order must stay
						// aligned with the array order above.
						switch (which) {
						case 0://嘟嘟消息提醒
							//发送嘟嘟消息
							NIMTool.sendTextMessage(UserCache.normalizeId(userId), SessionTypeEnum.P2P, applicantName + "\u9700\u8981\u60a8\u7684\u5ba1\u6279\uff0c\u8fd8\u8bf7\u60a8\u5904\u7406\u4e00\u4e0b\u54e6\u3002");
							// The toast follows the send call directly; nothing here waits for or
							// checks a delivery result.
							ToastUtil.show("\u53d1\u9001\u561f\u561f\u6d88\u606f\u6210\u529f");
							break;
						case 1:// 电话提醒
								String tel = phone;
								// A null or empty phone shows a toast instead of opening the
								// dialer. ACTION_DIAL only fills in the number; the user still
								// places the call.
								if (!TextUtils.isEmpty(tel)) {
									Uri uri = Uri.parse("tel:" + tel);
									Intent intent = new Intent(Intent.ACTION_DIAL, uri);
									activity.startActivity(intent);
								} else {
									ToastUtil.show("\u6682\u65e0\u8054\u7cfb\u65b9\u5f0f");
								}
							break;
						case 2: // 发送短信
								App.getInstance();
								// The request starts from the shared static session parameter map
								// wrapped in a new RequestParams, and the fields below are added
								// on top.
								Map<String, String> sessionParams = App.sessionParams;
								RequestParams params2 = new RequestParams(sessionParams);
								params2.put("Type", "3");
								params2.put("BusinessId", businessId);
								List<String> targetUserIds = new ArrayList<String>();
								targetUserIds.add(userId);
								// The recipient list always holds just this one user. It is sent
								// as a single JSON-encoded field.
								params2.put("TargetUserIds", JsonUtils.toJson(targetUserIds));
								HttpUtil.request(activity, "mCommon/sendShortMessage", params2, new HttpResultHandler() {
									
									@Override
									protected void handStart() {
										// The activity's progress dialog stays up from request
										// start until finish, whatever the outcome.
										activity.showMyDialog();
									}
									
									@Override
									protected void handFinish() {
										activity.closeMyDialog();
									}
									
									@Override
									public void onSuccess(String t) {
										ToastUtil.show("\u53d1\u9001\u6210\u529f");
									}
								});
							break;
						}
						// The item dialog is dismissed right after any case, even while the case 2
						// request is still pending. Its progress is shown by the activity dialog
						// instead.
						dialog.dismiss();
					}
				}).setNegativeButton("\u53d6\u6d88", null).show();
	}
}

/*
 * Defines the five callbacks a login flow reports through. CompositeLoginListener relays each of
 * them to many listeners and drops all of its listeners after onComplete.
 */
package com.tormerex.cloud.login.callback;

import com.tormerex.cloud.bean.LoginCheck;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.net.ErrorInfo;

import java.util.ArrayList;

public interface LoginListener {
	// 开始登录
	public void onStart();

	// 有待选择的企业（loginChecks）
	public void onSuccess(LoginInfo loginInfo, ArrayList<LoginCheck> loginChecks);

	// 登录信息已保存（UserCache.handleLoginInfo），进入主页
	public void onFailed(LoginType loginType);

	// 登录错误
	public void onError(ErrorInfo error, String tag);

	// 登录完成
	public void onComplete();
}

/*
 * Forwards each LoginListener callback to every listener in the supplied list, in list order, so
 * that several parties can follow one login. A null or empty list makes every callback do nothing.
 * onComplete notifies every listener and then empties the list. Later callbacks therefore reach no
 * one, and because the list is stored by reference, the caller's list is emptied too.
 */
package com.tormerex.cloud.login.callback;

import com.tormerex.cloud.bean.LoginCheck;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.net.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class CompositeLoginListener implements LoginListener {

	/**
	 * This is the caller's list object, not a copy, so changes made through it on either side are
	 * seen by both.
	 */
	private List<LoginListener> listeners;

	public CompositeLoginListener(List<LoginListener> listeners) {
		this.listeners = listeners;
	}

	@Override
	public void onStart() {
		if (listeners != null && listeners.size() > 0) {
			for (LoginListener listener : listeners) {
				listener.onStart();
			}
		}
	}

	@Override
	public void onSuccess(LoginInfo loginInfo, ArrayList<LoginCheck> loginChecks) {
		if (listeners != null && listeners.size() > 0) {
			for (LoginListener listener : listeners) {
				listener.onSuccess(loginInfo, loginChecks);
			}
		}
	}

	@Override
	public void onFailed(LoginType loginType) {
		if (listeners != null && listeners.size() > 0) {
			for (LoginListener listener : listeners) {
				listener.onFailed(loginType);
			}
		}
	}

	@Override
	public void onError(ErrorInfo error, String tag) {
		if (listeners != null && listeners.size() > 0) {
			for (LoginListener listener : listeners) {
				listener.onError(error, tag);
			}
		}
	}

	@Override
	public void onComplete() {
		if (listeners != null && listeners.size() > 0) {
			for (LoginListener listener : listeners) {
				listener.onComplete();
			}
			// The list is cleared only after every listener has received onComplete, which makes
			// completion the last event that any listener gets.
			listeners.clear();
		}
	}

}

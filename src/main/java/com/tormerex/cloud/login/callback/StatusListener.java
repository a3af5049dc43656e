/*
 * A callback that receives the NIM SDK StatusCode each time a status change is reported.
 */
package com.tormerex.cloud.login.callback;

import com.netease.nimlib.sdk.StatusCode;

public interface StatusListener {
	public void onStatusChanged(StatusCode statusCode);
}

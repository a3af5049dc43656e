/*
 * A single no-argument callback used to signal readiness, with no data passed along.
 */
package com.tormerex.cloud.login.callback;

public interface ReadyListener {
	public void onReady();
}

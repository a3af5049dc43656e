/*
 * A single no-argument callback used to signal that some work has finished.
 */
package com.tormerex.cloud.login.callback;

public interface DoneListener {
	public void onDone();
}

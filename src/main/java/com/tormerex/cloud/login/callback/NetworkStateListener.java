/*
 * A callback that receives both the previous and the new NetworkState when a change is reported.
 */
package com.tormerex.cloud.login.callback;

import com.tormerex.cloud.bean.NetworkState;

public interface NetworkStateListener {
	public void onNetworkChanged(NetworkState oldState, NetworkState newState);
}

package com.tormerex.cloud.bean;

/**
 * UNKOWN is kept as spelled and is distinct from NONE.
 */
public enum NetworkState {
	NONE, MOBILE, WIFI,UNKOWN
}

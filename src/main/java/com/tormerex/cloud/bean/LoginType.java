package com.tormerex.cloud.bean;

/**
 * The situation a login runs in; callers switch on these constants.
 */
public enum LoginType {
	START,
	LOGIN,
	UPDATE,
	EXPERIENCE,
}

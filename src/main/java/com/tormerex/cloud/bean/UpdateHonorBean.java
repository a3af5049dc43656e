/*
 * Wraps a single LoginInfo user for an honor update.
 */
package com.tormerex.cloud.bean;

public class UpdateHonorBean {
	public LoginInfo user;
}

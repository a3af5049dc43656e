/*
 * Enum of email task kinds; CREATE_EMAIL is its only constant.
 */
package com.tormerex.cloud.bean.email;

public enum EmailTaskType {
	CREATE_EMAIL;
}

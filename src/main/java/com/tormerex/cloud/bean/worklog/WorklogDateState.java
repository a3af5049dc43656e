/*
 * Pairs a date string with whether a log was sent on that date.
 */
package com.tormerex.cloud.bean.worklog;

import java.io.Serializable;

public class WorklogDateState implements Serializable {
	public String Date;
	public boolean IsSend;
}

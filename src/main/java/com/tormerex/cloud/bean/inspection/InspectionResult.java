/*
 * Serializable calendar entry: a date with a single pass flag.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;

public class InspectionResult implements Serializable{

	/**只传小于等于今天的Date*/
	public String Date;
	public boolean IsOk;
}

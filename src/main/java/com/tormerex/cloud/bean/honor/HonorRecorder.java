/*
 * Holds one score exchange record, with every value, including scores and times, kept as a String.
 */
package com.tormerex.cloud.bean.honor;

public class HonorRecorder {
	public String RecordId;
	public String HaveScore;
	public String ExChangeTime;
	public String UserName;
	public String ExChangeDetails;
	public String ExChangeSocre;
}

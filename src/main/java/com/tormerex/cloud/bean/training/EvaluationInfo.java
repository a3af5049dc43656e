/*
 * Evaluation summary: id, CreatTime, content text and an int reply count.
 */
package com.tormerex.cloud.bean.training;

public class EvaluationInfo {
	public String Id;
	public String CreatTime;
	public String Content;
	public int ReplyCount;
}

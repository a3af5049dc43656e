/*
 * Records a time string together with a string of regulation ids.
 */
package com.tormerex.cloud.bean;

public class RegulationRecord {
	/** 时间 */
	public String Time;
	/** 制度Id集合 */
	public String RegulationId;
}

package com.tormerex.cloud.bean.inspection;

public class InspectionItemStatu {

	public String Date;
	/**
	 * IsOK is an int here, unlike the boolean IsOk in InspectionResult.
	 */
	public int IsOK;
	public String ResultId;
}

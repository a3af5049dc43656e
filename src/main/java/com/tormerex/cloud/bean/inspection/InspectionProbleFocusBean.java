package com.tormerex.cloud.bean.inspection;

/**
 * The two flags are 0/1 ints, not booleans.
 */
public class InspectionProbleFocusBean {

	/**品牌*/
	public String Tenant;
	/**区域*/
	public String UserFocus;
	/**是否合格 0否 1是*/
	public int UnOkFocus;
	/**是否变更 0否 1是*/
	public int ChangeFocus;
}

/*
 * Sign-in settings for one CompanyId: the AutoQualified and AllowAdjustPosition flags and an
 * AdjustMeters count, behind plain getters and setters.
 */
package com.tormerex.cloud.bean.signin;

public class SignInCommonSetBean {
	private String CompanyId;
	private boolean AutoQualified;
	private boolean AllowAdjustPosition;
	/**
	 * Stored as given; no setter checks the range, so zero or negative values pass through
	 * unchanged.
	 */
	private int AdjustMeters;
	
	public int getAdjustMeters() {
		return AdjustMeters;
	}
	public String getCompanyId() {
		return CompanyId;
	}
	public boolean isAllowAdjustPosition() {
		return AllowAdjustPosition;
	}
	public boolean isAutoQualified() {
		return AutoQualified;
	}
	public void setAdjustMeters(int adjustMeters) {
		AdjustMeters = adjustMeters;
	}
	public void setAllowAdjustPosition(boolean allowAdjustPosition) {
		AllowAdjustPosition = allowAdjustPosition;
	}
	public void setAutoQualified(boolean autoQualified) {
		AutoQualified = autoQualified;
	}
	public void setCompanyId(String companyId) {
		CompanyId = companyId;
	}

}

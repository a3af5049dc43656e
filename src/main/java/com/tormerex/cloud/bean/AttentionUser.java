/*
 * User record holding an id, name, head image, organization, position and aimed user id, each
 * behind a plain getter and setter.
 */
package com.tormerex.cloud.bean;

public class AttentionUser {
	private String UserId;
	private String UserName;
	private String UserHeadImg;
	private String UserOrganization;
	private String UserPosition;
	private String AimedUserId;
	
	/**
	 * The name comes first and the id second. The other four fields stay null until their setters
	 * are called.
	 */
	public AttentionUser(String name,String id){
		this.UserName=name;
		this.UserId=id;
	}
	
	public String getAimedUserId() {
		return AimedUserId;
	}
	public String getUserHeadImg() {
		return UserHeadImg;
	}
	public String getUserId() {
		return UserId;
	}
	public String getUserName() {
		return UserName;
	}
	public String getUserOrganization() {
		return UserOrganization;
	}
	public String getUserPosition() {
		return UserPosition;
	}
	public void setAimedUserId(String aimedUserId) {
		AimedUserId = aimedUserId;
	}
	public void setUserHeadImg(String userHeadImg) {
		UserHeadImg = userHeadImg;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public void setUserOrganization(String userOrganization) {
		UserOrganization = userOrganization;
	}
	public void setUserPosition(String userPosition) {
		UserPosition = userPosition;
	}
}

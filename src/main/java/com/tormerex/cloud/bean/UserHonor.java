/*
 * Holds one honor entry for a user, identified by UserId alone.
 */
package com.tormerex.cloud.bean;

public class UserHonor {
	
	
	private UserHonor(){}
    public UserHonor(String userId){
    	this.UserId = userId;
    }
    
	public String UserId;
	
	public String HonorName;
	
	public String HonorPic;
	
	public String HonorTypeId;
	
	public boolean HasDynomic;
	
	@Override
	public boolean equals(Object o) {
		if(this == o ){
			return true;
		}
		
		// Requires the exact same class; two honors match when their UserIds are equal or both
		// null, whatever their names or pictures.
		if(o == null || getClass() != o.getClass()){
			return false;
		}
		UserHonor that = (UserHonor) o;
		if (UserId != null ? !UserId.equals(that.UserId) : that.UserId != null)
			return false;
		return true;
	}
}

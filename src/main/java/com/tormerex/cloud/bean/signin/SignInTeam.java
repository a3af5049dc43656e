/*
 * One team member's user, tenant, organization and position ids and names, plus outSigned and
 * notSigned counts.
 */
package com.tormerex.cloud.bean.signin;

public class SignInTeam {
	public String userId;
	public String tenantId;
	public String userName;
	public String tenantName;
	public String headIco;
	public String organizationId;
	public String organizationName;
	public String positionId;
	public String positionName;
	public int outSigned;
	public int notSigned;
}

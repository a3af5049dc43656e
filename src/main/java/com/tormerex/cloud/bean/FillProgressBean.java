/*
 * Records one unit's fill progress by its last update: the update time and the updater's id, name
 * and avatar URL.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class FillProgressBean {

	public String Id;
	public String TenantName;
	public String LastMakeTime;//最后制作更新时间
	public String LastMakeUserId;//最后制作更新人id
	public String LastMakeUserImgUrl;//最后制作更新人头像
	public String LastMakeUserName;//最后制作更新人用户名

	public FillProgressBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}

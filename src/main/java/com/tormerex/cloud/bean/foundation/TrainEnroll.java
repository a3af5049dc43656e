package com.tormerex.cloud.bean.foundation;

import java.util.List;

/**
 * Groups enrolled users under one tenant and brand with registered and signed totals. Each
 * TrainUser keeps its own register and sign values, their times, icon and name.
 */
public class TrainEnroll {

	public List<TrainUser> users;

	public String tenantId;
	public String tenantName;
	public String brandId;
	public String brandName;
	public int registered;
	public int signed;
	public static class TrainUser {

		public int register;
		public int sign;
		public String userId;
		public String registerTime;
		public String signTime;
		public String userIco;
		public String userName;
	}
}

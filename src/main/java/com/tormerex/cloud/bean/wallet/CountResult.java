/*
 * Four int counters for rewards and penalties, split by how the user is involved.
 */
package com.tormerex.cloud.bean.wallet;

public class CountResult {
	/**
	 * 发给我的惩罚
	 */
	public int MyPunishCount;
	
	/**
	 * 发给我的奖励
	 */
	public int MyRewardCount;
	
	/**
	 * 我创建的
	 */
	public int CreateByMyCount;
	
	/**
	 * 抄送我的
	 */
	public int CopyToMyCount;
}

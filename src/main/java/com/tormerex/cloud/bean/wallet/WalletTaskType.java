package com.tormerex.cloud.bean.wallet;

/**
 * 我的钱包类型
 *
 */
public enum WalletTaskType {
	/**
	 * 我的钱包
	 */
	WALLET
}

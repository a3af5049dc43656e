/*
 * Single-constant enum marking a wallet activity QR code task.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public enum WalletTaskType {
	WALLET; // 钱包活动的二维码

	WalletTaskType() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

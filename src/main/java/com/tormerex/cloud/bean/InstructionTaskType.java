/*
 * Lists two kinds of instruction tasks: loading one instruction's details or loading the
 * instruction list.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public enum InstructionTaskType {
	/** 指令详情 */
	INSTRUTION_FILE,
	/** 指令列表 */
	INSTRUTION;

	InstructionTaskType() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

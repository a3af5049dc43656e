/*
 * Groups the two member lists of an instruction, helpers and copied users, both as
 * InstructionUser, so fields a role does not use simply stay unset.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/**
 * 里面包含：
 * 1.协助人(Helpers)：{Id,Name,HeadIcon}
 * 2.抄送人(CCUsers)：{Id,Name,TelNum,HeadIcon,IsLook,MedalInfo}
 */
public class InstructionMember implements Serializable{

	public List<InstructionUser> Helpers;
	public List<InstructionUser> CCUsers;

	public InstructionMember() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

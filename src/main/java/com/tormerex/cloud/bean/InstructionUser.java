/*
 * Describes one person on an instruction, whether executor, helper, copied user or creator, with
 * phone number, avatar, a seen flag and medal info.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class InstructionUser implements Serializable {
	
	public String Id;
	
	public String Name;
	
	public String TelNum;
	
	public String HeadIcon;
	
	public boolean IsLook;
	
	public String MedalInfo;

	public InstructionUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

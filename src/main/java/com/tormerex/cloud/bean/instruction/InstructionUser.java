/*
 * A contact on an instruction, where users count as equal when their Id strings match.
 */
package com.tormerex.cloud.bean.instruction;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * <p>
 * 描述：指令联系人实体类
 * </p>
 */
public class InstructionUser implements Serializable{

	public String Id;
	public String Name;
	public String HeadIcon;
	public boolean IsLook;
	public String MedalInfo;
	public String TelNum; // 用户的电话号码

	@Override
	public boolean equals(Object o){
		if (o!=null && o instanceof InstructionUser){
			// 比较同一个类型的对象
			InstructionUser instructionUser = (InstructionUser) o;
			// TextUtils.equals treats two null ids as equal, so two users without ids match.
			return TextUtils.equals(Id, instructionUser.Id);
		}
		return false;
	}
}

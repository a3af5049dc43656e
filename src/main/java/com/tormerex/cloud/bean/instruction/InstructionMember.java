/*
 * Holds an instruction's participant and carbon-copy user lists.
 */
package com.tormerex.cloud.bean.instruction;

import java.io.Serializable;
import java.util.List;

public class InstructionMember implements Serializable{
	public List<InstructionUser> Helpers; // 参与人
	public List<InstructionUser> CCUsers; // 被抄送人
}

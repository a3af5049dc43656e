/*
 * A push payload naming one user by Id and Name, built on PushBase.
 */
package com.tormerex.cloud.bean.push;

import java.io.Serializable;

public class InstructionAt extends PushBase implements Serializable {
	public String Id;//userId;
	public String Name;
}

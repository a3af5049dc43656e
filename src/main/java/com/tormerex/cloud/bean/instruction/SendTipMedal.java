/*
 * Holds a message and a code string, both starting empty rather than null.
 */
package com.tormerex.cloud.bean.instruction;

public class SendTipMedal {
	public String msg = "";
	public String code = "";
}

/*
 * Holds one check record: id, content and checker.
 */
package com.tormerex.cloud.bean;


public class CheckInfo {

	public String Id;
	/**检查内容**/
	public String Content;
	/**检查人**/
	public String Check_man;

	public CheckInfo() {
	}

}

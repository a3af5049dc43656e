/*
 * Serializable goods line with id, count, name, unit, float amount and a type string.
 */
package com.tormerex.cloud.bean.wallet;

import java.io.Serializable;

public class CutGood implements Serializable {
	public String Id;
	public int Num;
	public String Name;
	public String Unit;
	public float Amount;
	public String Type;
}

/*
 * Plain data holder for one honor's fields, with public mutable fields and no behaviour.
 */
package com.tormerex.cloud.bean.honor;

public class HonorBase {

	public String Id;
	public String HonorName;
	public int EffectType;
	public int Score;
	public String HonorPic;
	public int Level;
	public String Note;
}

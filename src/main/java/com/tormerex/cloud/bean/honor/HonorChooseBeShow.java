/*
 * Extends HonorBase with a single boolean flag, IsShow, and adds nothing else.
 */
package com.tormerex.cloud.bean.honor;

/**
 * 荣誉展示用的荣誉勋章bean
 */
public class HonorChooseBeShow extends HonorBase {
	public boolean IsShow;
}

/*
 * Inner push object with an id, a type code and an obj string.
 */
package com.tormerex.cloud.bean.push;

/**
 * 推送消息内层的json对象
 * 
 */
public class PushChild {
	public String id;
	public String obj;
	public int type;
}

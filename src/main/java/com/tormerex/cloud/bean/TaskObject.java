/*
 * Serializable task message carrying type, broadcast, value map, a send count raised by addCount,
 * and a random tag; equality and hash use id alone.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.Map;

public class TaskObject implements Serializable {

	@SuppressWarnings("unused")
	private TaskObject(){
		
	}
	
	public TaskObject(long id, String type, String broadcast, Map<String, String> values) {
		this.id = id;
		this.type = type;
		this.broadcast = broadcast;
		this.values = values;
		//随机产生1000到9999的随机数， 限制的是每个广播类型的（注：原理，每个广播类型中，即便id重复，random也不一样）
		random = (int)(Math.random()*(9000)+1000);
	}
	/**
	 * 全球唯一的id,指消息id。
	 */
	public long id;
	
	/**
	 * 处理的消息类型
	 */
	public String type;
	
	/**
	 * 携带的广播信息
	 */
	public String broadcast;
	
	/**
	 * 处理的数据封装成map,广播时带的信息，业务需要处理的数据封装成map
	 */
	public Map<String, String> values;
	
	/**
	 * 辅助参数：此条消息发送的次数
	 */
	public int count;
	
	/**
	 * 辅助参数：此条消息的随机数
	 */
	public int random;
	
	public void addCount(){
		this.count++;
	}
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o != null && o instanceof TaskObject) {
			TaskObject other = (TaskObject) o;
			// count, random and the payload are ignored, so a resent copy with a higher count
			// still equals the original.
			isEquals = this.id == other.id;
		}
 
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Same folding as Long.hashCode: high and low 32 bits are XORed, so id 1L<<32 hashes to 1.
		return (int) (id ^ (id >>> 32));
	}
	
}

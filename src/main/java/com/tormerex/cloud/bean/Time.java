/*
 * Extrapolates current server time from one stored server time and the elapsed-realtime reading
 * taken with it.
 */
package com.tormerex.cloud.bean;

import android.os.SystemClock;

public class Time {
	private long time;
	private long elapsedTime = -86400000L;//负一天，未更新前视为无效
	
	/**
	 * 
	 * @return 小于0时为异常
	 */
	public long getCurTime(){
		// Example: after updateTime(1000000, 5000), an elapsedRealtime of 8000 gives 1003000.
		return time+SystemClock.elapsedRealtime()-elapsedTime;
	}
	
	/**
	 * 
	 * @return 小于0时为异常
	 */
	public long getElapsedTime(){
		return elapsedTime;
	}
	
	public boolean isValid(){
		return time>0&&elapsedTime>0;
	}
	
	/**
	 * 
	 * @param curTime	传入的当前时间，毫秒
	 * @param elapsedTime	传入时刻的elapsedTime，毫秒
	 * @return 入参时间是否大于原先预存的时间
	 */
	public boolean updateTime(long curTime,long elapsedTime){
		// Equal or older times are rejected, so the anchor only moves forward.
		if(curTime>time){
			time = curTime;
			this.elapsedTime = elapsedTime;
			return true;
		}else{
			return false;
		}
	}
}

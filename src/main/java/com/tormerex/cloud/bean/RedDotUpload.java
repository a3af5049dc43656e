/*
 * Data shape for reporting unread red dots: a module identified by cls holds a list of typed
 * entries, each carrying either its items or only a typeRedDot flag, plus a module-level flag.
 */
package com.tormerex.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class RedDotUpload {
	/**
	 * 模块元素的唯一标识
	 */
	public String cls;
	/**
	 * 该模块元素的所有类型
	 * 如果该模块没有类型,typeRedDot就是红点
	 */
	public List<RedDotList> redDots;
	/**
	 * 模块是否有未读的红点
	 */
	public boolean moduleRedDot;
	
	public RedDotUpload(){
		
	}
	
	/**
	 * Only this constructor creates the list; the no-arg one leaves redDots null.
	 */
	public RedDotUpload(String cls) {
		this.cls = cls;
		redDots = new ArrayList<RedDotList>();
	}
	
	public static class RedDotList{
		/**
		 * 模块类型的唯一标识
		 */
		public String type;
		/**
		 * 该类型的所有数据
		 */
		public List<RedDotItem> items;
		/**
		 * 指定类型是否有未读的红点
		 */
		public boolean typeRedDot;
		
		public RedDotList(){
			
		}
		
		public RedDotList(String type, List<RedDotItem> items) {
			this.type = type;
			this.items = items;
		}

		public RedDotList(String type, boolean typeRedDot) {
			this.type = type;
			this.typeRedDot = typeRedDot;
		}
	}
}

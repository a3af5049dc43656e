/*
 * Sticker identified by catalog and chartlet ids; only the two-argument constructor is public.
 */
package com.tormerex.cloud.bean;

public class Sticker {
	/** 类别id */
	public String catalogId;
	
	/** 贴图id */
	public String chartletId;
	
	@SuppressWarnings("unused")
	private Sticker(){
		
	}
	
	public Sticker(String catalogId, String chartletId) {
		this.catalogId = catalogId;
		this.chartletId = chartletId;
	}
}

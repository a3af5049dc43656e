/*
 * Serializable pair of an Id and a Name, both strings.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * 通用Id Name bean
 */
public class SimpleObject implements Serializable{
	
	public String Id;
	public String Name;
	
}

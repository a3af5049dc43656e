/*
 * Serializable id-and-name pair for a user mentioned in a forum post.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;

/**
 * 巡检论坛发布动态时传递的Json样例
 */
public class AtUser implements Serializable {

	public String Id;
	public String Name;
}

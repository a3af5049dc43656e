/*
 * Serializable user reference with an id, a name and an image URL.
 */
package com.tormerex.cloud.bean.report;

import java.io.Serializable;

public class ReportUser implements Serializable {
	public String UserId;
	public String UserName;
	public String ImgUrl;
}

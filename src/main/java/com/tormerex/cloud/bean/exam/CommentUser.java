/*
 * Serializable user entry with organisation, position, score, one comment and its times; used in
 * exam analyses and question comment lists.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;

public class CommentUser implements Serializable {
	public String UserId;
	public String UserName;
	public String OrgName;
	public String PositionName;
	public String UserIco;
	public String Score;
	public String CommentId;
	public String Content;
	public String UserTime;
	public String CreateTime;
}

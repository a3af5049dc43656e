/*
 * Holds one piece of feedback with its three scores, unit and table details, and its replies,
 * followers and attached pictures.
 */
package com.tormerex.cloud.bean;

import java.util.List;

public class Opinion {
	public String Id;
	public String Title;
	public String Content;
	public String CreateTime;
	public String CreatorName;
	public int DScore;
	public int SScore;
	public int EScore;
	public String TenantId;
	public String TenantName;
	public String TableNo;
	public String PhoneNum;
	/**
	 * position starts at -1 until a value is set.
	 */
	public int position = -1;
	public String HasFocused;
	public List<OpinionReply> Replys;
	public List<OpinionAttention> Attentions;
	public List<Picture> Files;

	public static class OpinionReply {
		public String Content;
		public String UserName;
		public String AimedUserId;
	}

	public static class OpinionAttention {
		public String UserName;
		public String AimedUserId;
	}
}

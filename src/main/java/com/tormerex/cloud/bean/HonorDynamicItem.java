/*
 * Models one honor feed entry: the honor, its creator, level and scope, its text, and lists of
 * praises, replies, pictures and sounds. Entries compare equal by HonorId, and hashCode uses the
 * same field, so they behave consistently in sets and maps. Nested Praise compares by AimedUserId
 * and Reply by Id, so list lookups such as contains or remove find a praise or reply by that key.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 荣誉动态实体Bean
 *
 */
public class HonorDynamicItem {
	public String HonorId; // 荣耀Id
	public String CreatorId;  //创建者Id
	public String CreatorUrl; // 创建者头像
	public String CreatorName; // 创建者名字
	public String HonorPic;
	public String HonorName;
	public int Level; // 荣耀状态 0初中高 1荣誉显示荣耀1-3级 荣耀称号显示"荣耀名称"+"Level"+荣耀等级
	public int EffectType; //荣耀范围 0全公司个人 1心愿专属(心愿创造时间时间前一天到后一天) 2看板专属(所有看板,指定看板) 3关注专属(主动关注团队时范围起效) 4技能专属(标签相同时)
	public String HonorRangeName; // 荣耀范围内容 0全公司个人 1心愿名称 2看板名称 3关注对应团队名称 4空
	public String Content;//荣誉内容  荣誉的文案
	public String CreateTime;  //创建时间
	public List<Praise> Parises; //点赞列表
	public List<Reply> Replys;   // 回复列表
	public List<Picture> Pics; // 图片
	public List<Sound> Sounds; // 音频 

	public HonorDynamicItem() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * 按荣耀Id比较
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		HonorDynamicItem item = (HonorDynamicItem)obj;
		// HonorId must be non-null here and in hashCode. All other fields are ignored, so two
		// entries with the same HonorId but different content are equal.
		return HonorId.equals(item.HonorId);
	}

	@Override
	public int hashCode() {
		return HonorId.hashCode();
	}

	public static class Praise {
		public String Id;//荣耀点赞id
		public String AimedUserId; //目标用户id
		public String UserName; //用户姓名

		public Praise() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		/**
		 * 按目标用户id比较
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			Praise praise = (Praise) obj;
			return AimedUserId.equals(praise.AimedUserId);
		}

	}

	public static class Reply {

		public String Id;   //回复ID
		public String AimedUserId; //目标用户ID
		public String Content; //回复内容
		public String UserName; // 用户姓名

		public Reply() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			Reply reply = (Reply) obj;
			// Handles null ids: two replies whose Id is null are equal, and a null Id never equals
			// a non-null one.
			if (Id != null) {
				return Id.equals(reply.Id);
			} else {
				if (reply.Id != null) {
					return false;
				}
				return true;
			}
		}

	}


}

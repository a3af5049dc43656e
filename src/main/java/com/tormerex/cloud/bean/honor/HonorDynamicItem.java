/*
 * Holds one honor feed entry: the honor, its creator, text, pictures, sounds and nested praise and
 * reply lists. Each type compares on its own key: entries on HonorId, praises on AimedUserId and
 * replies on Id. List lookups such as contains or remove follow those keys.
 */
package com.tormerex.cloud.bean.honor;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;

import java.util.List;

public class HonorDynamicItem {
	public String HonorId;
	public String HonorName;
	public String HonorPic;
	public int EffectType;
	public int Level;
	public String CreateTime;
	public String CreatorId;
	public String CreatorName;
	public String CreatorUrl;
	public List<Praise> Parises;
	public List<Reply> Replys;
	public String Content;
	public String HonorRangeName;
	public List<Picture> Pics;
	public List<Sound> Sounds;

	public static class Praise {
		public String Id;
		public String AimedUserId;
		public String UserName;

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Praise praise = (Praise) o;
			// Two praises are equal when they target the same AimedUserId. This praise's
			// AimedUserId must be non-null or the call throws NullPointerException.
			return AimedUserId.equals(praise.AimedUserId);
		}
	}

	public static class Reply {
		public String Id;
		public String AimedUserId;
		public String UserName;
		public String Content;

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Reply comment = (Reply) o;
			// Null-safe: two replies whose Ids are both null count as equal.
			return Id != null ? Id.equals(comment.Id) : comment.Id == null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		HonorDynamicItem that = (HonorDynamicItem) o;
		// Both entries need a non-null HonorId, or the call throws NullPointerException.
		return HonorId.equals(that.HonorId);
	}

	@Override
	public int hashCode() {
		// Uses the same key as equals, so hash-based sets keep only one entry per HonorId.
		return HonorId.hashCode();
	}
}

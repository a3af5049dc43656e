/*
 * Holds one inspection record's detail: point and item names, content, author, duty name and
 * results. Pictures and sounds are nested in DetailBean.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;

import java.util.List;

public class InspectionDetailBean {

	public String InspectionPointsName;
	public String InspectionPointItemsName;
	public String InspectionName;
	public String Content;
	public String UserId;
	public String UserName;
	public String HeadImg;
	public String CreateTime;
	public String DutyName;
	public String Results;
	public DetailBean Attachment;

	/**
	 * Groups both media lists so they arrive together as the single Attachment object.
	 */
	public static class DetailBean {
		public List<Picture> Imgs;
		public List<Sound> Sounds;
	}
}

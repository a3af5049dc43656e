/*
 * Describes one reported problem at an inspection item. It records who raised it, which
 * inspection, point and item it belongs to, and its text.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/** 直接管理层查看自己下的门店的问题的详细信息 */
public class InspectionDetailBean {
	public static class DetailBean {
		public List<Picture> Imgs;
		public List<Sound> Sounds;

		public DetailBean() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}

	public String UserId;// 用户id
	public String UserName;// 用户名称
	public String CreateTime;// 创建时间 格式：06月05日 10:34
	public String HeadImg;// 上传头像
	public String DutyName;// 员工的职位名称
	public String InspectionName;// 巡检名称
	public String InspectionPointsName;// 巡检点名称
	public String InspectionPointItemsName;// 巡检项名称
	public String Results;// 巡检结果 true：正常 false：有问题
	/**
	 * Pictures and sounds are held in the nested DetailBean rather than directly on this bean.
	 */
	public DetailBean Attachment;// 附件
	public String Content;// 问题内容

	public InspectionDetailBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

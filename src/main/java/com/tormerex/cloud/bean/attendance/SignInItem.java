/*
 * Serializable single clock-in entry with times, pictures, status codes, location, Wi-Fi, reasons
 * and flags. getImages turns Pics into Image objects on first use and caches them in a private
 * field, and isError checks StatusList for four specific codes.
 */
package com.tormerex.cloud.bean.attendance;

import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 第二行数据
 *
 */
public class SignInItem implements Serializable {

	/**
	 * 实际打卡的时间
	 */
	public String ClockTime;
	/**
	 * 显示的时间
	 */
	public String Time;
	/**
	 * 打卡图片，每张包含大图和小图地址
	 */
	public List<Pic> Pics;

	/**
	 * 状态
	 */
	public String Status;

	/**
	 * 存在所有的打卡状态，可以看到就知道有多少个
	 */
	public List<String> StatusList;

	/**
	 * 位置
	 */
	public String Location;

	/**
	 * 经纬度坐标
	 */
	public String GPS;

	/**
	 * 无线热点
	 */
	public String WifiName;

	/**
	 * 备注
	 */
	public String Remark;

	/**
	 * 时长
	 */
	public int AlowLeave;

	/**
	 * 晚时长
	 */
	public int AlowLater;

	/**
	 * 理由
	 */
	public String Reason;

	/**
	 * 是否加班
	 */
	public int IsWorkOverTime;

	/**
	 * 是否跨天
	 */
	public boolean IsOverDay;

	/**
	 * 标签
	 */
	public String Tag;

	/**
	 * 是否本地数据
	 */
	public boolean IsLocal;
	
	/**
	 * 签到排序
	 */
	public long TimeValue;

	public static class Pic implements Serializable {
		public String pic;
		public String minPic;
	}

	/**
	 * Cache for getImages; it stays null until getImages runs while Pics has at least one entry.
	 */
	private List<Image> images; // 由 Pics 转换得到的图片列表

	public List<Image> getImages() {
		if (images == null) {
			// With Pics null or empty, images stays null and null is returned, so conversion is
			// retried on the next call; once the list is built, later edits to Pics are not
			// reflected.
			if (Pics != null && Pics.size() > 0) {
				images = new ArrayList<Image>();
				for (Pic pic : Pics) {
					// Null entries are skipped, so a Pics list holding only nulls yields an empty
					// but non-null list.
					if (pic != null) {
						images.add(new Image(pic.pic, pic.minPic));
					}
				}
			}
		}
		return images;
	}

	/**
	 * 是否是异常的状态（2迟到3旷工迟到5早退 7旷工半天）
	 */
	public boolean isError() {
		// StatusList must be set before calling; the result is true if any of the four codes is
		// present, e.g. ["1","5"] gives true.
		return StatusList.contains("2") || StatusList.contains("3") || StatusList.contains("5")
				|| StatusList.contains("7");
	}
}

/*
 * Filter tag for personal statistics with type, name, count and selection state; sorting uses the
 * pinyin initials of the name, while equality and hashing use the full name.
 */
package com.tormerex.cloud.bean.attendance;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormerex.cloud.util.PinyinUtils;

/**
 * 个人统计的标签
 *
 */
public class StatisticsTag implements Comparable<StatisticsTag> {

	/**
	 * 标签的类型 0标签、1岗位、2部门
	 */
	public int type;
	public String name;
	public int count;
	public boolean select;

	@Override
	public int compareTo(@NonNull StatisticsTag another) {
		// Tags whose names share the same initials compare as 0 even when the full names differ.
		String left = PinyinUtils.toPinyinInitials(this.name); // 名称的拼音
		String right = PinyinUtils.toPinyinInitials(another.name);
		return left.compareTo(right);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof StatisticsTag) {
			return TextUtils.equals(this.name, ((StatisticsTag) obj).name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: two tags with null names are equal, and both hash to 0.
		return name == null ? 0 : name.hashCode();
	}
}

/*
 * Wraps a NIM team member with its display name and a one-character index key derived from the
 * name's pinyin.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.tormerex.cloud.util.PinyinUtils;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;

public class SortTeamMember implements Serializable {
	/**
	 * 联系人
	 */
	public TeamMember teamMember;
	
	/**
	 * 名字
	 */
	public String name;
	
	/**
	 * getSortKey()获取分隔索引的属性，要求是首字母大写，或者不是英文则填"#"
	 */
	public String sortKey;
	
	public SortTeamMember(TeamMember teamMember){
		this.teamMember = teamMember;
		this.name = TeamHelper.getTeamMemberDisplayName(teamMember.getTid(), teamMember.getAccount());
		this.sortKey = createSortKey(name);
	}
	
	private String createSortKey(String str){
		if (TextUtils.isEmpty(str)) {
			return "#";
		}

		String pinyin = PinyinUtils.toPinyin(str);

		// A null or empty conversion result falls back to "#", as does an empty name.
		if (pinyin != null && pinyin.length() > 0) {
			char head = pinyin.charAt(0);
			char sortKey;

			if (head >= 'A' && head <= 'Z') {
				sortKey = head;
			} else if (head >= 'a' && head <= 'z') {
				// Lower case is shifted up: 'w' (119) minus 'a' (97) plus 'A' (65) gives 87, which
				// is 'W'.
				sortKey = (char) (head - 'a' + 'A');
			} else if (head == 9733) {
				sortKey = 9733;
			} else {
				sortKey = '#';
			}

			return String.valueOf(sortKey);
		}

		return "#";
	}
}

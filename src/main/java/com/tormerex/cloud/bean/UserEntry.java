/*
 * Extends SUser with update time, position and type columns mapped through xUtils, and identifies
 * entries by Id alone.
 */
package com.tormerex.cloud.bean;

import com.lidroid.xutils.db.annotation.Column;

public class UserEntry extends SUser implements Cloneable {

	@Column
	public long UpdateTime;
	@Column
	public String Position;
	@Column
	public int Type; // 0为通讯录里面的人,1为普通搜索到的人

	public UserEntry() {
	}

	public UserEntry(String id, String name,String icon) {
		super(id, name,icon);
	}

	public UserEntry(String id, String name, String icon, String Position,
			int Type) {
		super(id, name,icon);
		this.Position = Position;
		this.Type = Type;
	}

	@Override
	public UserEntry clone() {
		try {
			return (UserEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e); // won't happen
		}
	}

	@Override
	public boolean equals(Object other) {
		// Equality depends only on Id; an entry whose Id is null never equals anything, not even
		// itself.
		if (other != null && other instanceof UserEntry) {
			UserEntry entry = (UserEntry) other;
			if (Id != null && Id.equals(entry.Id)) {
				return true;
			} else
				return false;
		}
		return false;
	}

	public void update(long time) {
		this.UpdateTime = time;
	}

	/**
	 * Overwrites the inherited Name and Head fields together with position and type; UpdateTime is
	 * left untouched.
	 */
	public void update(String name, String icon, String position, int type) {
		this.Name = name;
		this.Head = icon;
		this.Position = position;
		this.Type = type;
	}
}

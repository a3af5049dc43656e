/*
 * Schedule entry saved in the xUtils table Schedule and exchanged with the server; MainKey is the
 * table key, while Id (server) and LocalId (device) identify the entry. Entries order by warn time
 * with empty times last, count as equal on a shared non-empty Id or LocalId, and clone field by
 * field. The string helpers reformat stored yyyy-MM-dd HH:mm times into other patterns.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.tormerex.cloud.util.DateUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

@Table(name = "Schedule")
public class Schedule extends TimeObject implements Serializable, Cloneable, Comparable<Schedule> {
	/**
	 * Weekday labels from Sunday to Saturday, matched as substrings of Repeat by isRepeast.
	 */
	public static String[] DAYS = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	
	@Id(column = "_id")
	public long MainKey;

    /** 后台服务器生成的编号(用作远程接口参数，和LocalId二选一，以Id优先) */
	@Column(column = "Id")
    public String Id;
    
    /** 手机生成的编号(用作本地参数，和Id二选一，以Id优先) */
  	@Column(column = "LocalId")
    public String LocalId;
    
    /** 日程内容 */
    @Column(column = "Content")
    public String Content;
    
    /** 提醒时间 */
    @Column(column = "WarnTime")
    public String WarnTime;
    
    /** 锁定时间(即日程时间,过了该时间即可进行批注) */
    @Column(column = "LockTime")
    public String LockTime;
    
    /** 重复(每天,每周(周日或几) 每月(每月的几号)) */
    @Column(column = "Repeat")
    public String Repeat;
    
    /** 是否创建(0 正常,1 未创建(网络接口需要创建请求)) */
    @Column(column = "CreateState")
    public int CreateState;
    
    /** 是否修改(0 正常,1 修改) */
    @Column(column = "ModifyState")
	public int ModifyState;
    
    /** 可否删除(0 不可删除,1 可删除) */
	@Column(column = "DeleteState")
	public int DeleteState;

    /** 创建时间 */
    @Column(column = "CreateTime")
    public String CreateTime;
    
    /** 创建用户UserId(服务器服务,前端不使用) */
    @Column(column = "UserId")
    public String UserId;
    
    public long nextRepeatTime;
    
    @Transient
    public boolean isLocal;

    @Override
    public Schedule clone() {
        // A shallow copy is enough here: every field is a primitive or an immutable String.
        try {
            return (Schedule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
	@Override
	public int compareTo(Schedule another) {
		// Null or empty warn times sort after all set ones; set times compare as strings, which
		// follows time order while both use the same zero-padded yyyy-MM-dd HH:mm layout.
		if (TextUtils.isEmpty(WarnTime) && TextUtils.isEmpty(another.WarnTime)) {
			return 0;
		} else if (TextUtils.isEmpty(WarnTime)) {
			return 1;
		} else if (TextUtils.isEmpty(another.WarnTime)) {
			return -1;
		} else {
			return WarnTime.compareTo(another.WarnTime);
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o != null && o instanceof Schedule) {
			Schedule other = (Schedule) o;
			// Either key can match: Id "" with LocalId "L1" equals Id "S9" with LocalId "L1",
			// because the LocalIds agree.
			isEquals = (!TextUtils.isEmpty(Id) && TextUtils.equals(Id, other.Id)) || (!TextUtils.isEmpty(LocalId) && TextUtils.equals(LocalId, other.LocalId));
		}

		return isEquals;
	}

	/**
	 * Constant, because equals may match on either Id or LocalId, so no single field hash is
	 * guaranteed to agree for every pair of equal schedules.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
	
	public String getLockTimeString(String pattern){
		return DateUtil.convertDateFormat(LockTime, "yyyy-MM-dd HH:mm", pattern);
	}
	
	public String getWarnTimeString(String pattern){
		return DateUtil.convertDateFormat(WarnTime, "yyyy-MM-dd HH:mm", pattern);
	}
	
	public boolean isRepeast(int day){
		// day 1 checks DAYS[0] and day 7 checks DAYS[6]; any other day returns false without
		// reading Repeat.
		if(day>0&&day<=7){
			return Repeat.contains(DAYS[day-1]);
		}else{
			return false;
		}
	}

	@Override
	public String toString() {
		return "schedule--[" + Id + "]，[" + LocalId + "]，[" + Content + "]，[" + WarnTime + "]，[" + LockTime + "]，[" + Repeat + "]，[" + CreateState + "]，[" + ModifyState + "]，[" + DeleteState + "]，[" + CreateTime + "]，[" + UserId + "]，[" + nextRepeatTime + "]";
	}
}

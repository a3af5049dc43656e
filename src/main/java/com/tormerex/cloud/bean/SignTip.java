/*
 * Stores one attendance reminder as a local database row through xUtils annotations, and is also
 * Parcelable. id is the primary key; the other columns hold the user, date, type, address and
 * Wi-Fi details. The parcel constructor reads id, userId, date, type, address, wifiName and
 * wifiMac in exactly the order writeToParcel writes them. Adding a field therefore means adding it
 * at the same position on both sides.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 考勤提示实体类，表示一条考勤提示,数据库对象
 */
@Table
public class SignTip implements Parcelable {
    @Id
    public long id;// 本地数据库id
    @Column
    public String userId;// 登录用户id
    @Column
    public String date; // 日期 格式 yyyy-MM-dd
    @Column
    public int type; // 考勤类型
    @Column
    public String address; //打卡地点
    @Column
    public String wifiName; //wifi名字
    @Column
    public String wifiMac; //wifiMac

    public SignTip() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Reads a long, two strings, an int and then three strings, matching writeToParcel below.
     */
    protected SignTip(Parcel in) {
        id = in.readLong();
        userId = in.readString();
        date = in.readString();
        type = in.readInt();
        address = in.readString();
        wifiName = in.readString();
        wifiMac = in.readString();
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(userId);
        dest.writeString(date);
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeString(wifiName);
        dest.writeString(wifiMac);
    }

    /**
     * Lets Parcel rebuild SignTip objects and allocate SignTip arrays.
     */
    public static final Creator<SignTip> CREATOR = new Creator<SignTip>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public SignTip createFromParcel(Parcel in) {
            return new SignTip(in);
        }

        @Override
        public SignTip[] newArray(int size) {
            return new SignTip[size];
        }
    };
}

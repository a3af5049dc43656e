/*
 * Holds a name and an id and carries them between Android components as a Parcel. writeToParcel
 * writes Name then Id, and CREATOR rebuilds an instance through the protected Parcel constructor,
 * which reads them back in that same order.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 岗位巡检用户信息
 *
 */
public class PositionInfo implements Parcelable {
    /**
     * 名称
     */
    public String Name;

    /**
     * Id
     */
    public String Id;

    public PositionInfo() {
    }

    public PositionInfo(String Name, String Id) {
        this.Name = Name;
        this.Id = Id;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, because a Parcel stores no
     * field names; reordering either side would swap Name and Id.
     */
    protected PositionInfo(Parcel in) {
        Name = in.readString();
        Id = in.readString();
    }

    public static final Creator<PositionInfo> CREATOR = new Creator<PositionInfo>() {
        @Override
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        @Override
        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(Id);
    }
}

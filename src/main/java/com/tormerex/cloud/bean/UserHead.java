/*
 * Parcelable user head with an id, name and avatar path, so it can pass between Android
 * components; two heads are equal when their UserIds match.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

/**
 * UserId: 用户Id, UserName: 用户姓名, HeadAddr: 用户头像路径
 */
public class UserHead implements Parcelable {

    public String UserId;
    public String UserName;
    public String HeadAddr;

    public UserHead() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Fields must be read in the same order writeToParcel writes them, UserId, then UserName, then
     * HeadAddr; changing the order on one side only mixes the values up.
     */
    protected UserHead(Parcel in) {
        UserId = in.readString();
        UserName = in.readString();
        HeadAddr = in.readString();
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Writes the three strings in the order the parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(UserName);
        dest.writeString(HeadAddr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild single objects and arrays from a parcel.
     */
    public static final Creator<UserHead> CREATOR = new Creator<UserHead>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public UserHead createFromParcel(Parcel in) {
            return new UserHead(in);
        }

        @Override
        public UserHead[] newArray(int size) {
            return new UserHead[size];
        }
    };

    /**
     * A null argument fails the instanceof check and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserHead)) {
            return false;
        }
        String otherId = ((UserHead) obj).UserId;
        // Two null UserIds count as equal; otherwise the ids must match as strings.
        return UserId == null ? otherId == null : UserId.equals(otherId);
    }
}

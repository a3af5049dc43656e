/*
 * Carries a user's id, name and avatar address and can be passed through Android Parcels. The
 * Parcel constructor and writeToParcel handle the same three strings in the same order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package com.tormerex.cloud.bean.inspection;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHead implements Parcelable {
    public String UserId;
    public String UserName;
    public String HeadAddr;

    public UserHead() {
    }

    /**
     * Reads in the order writeToParcel writes; changing one order without the other mixes up the
     * fields.
     */
    protected UserHead(Parcel in) {
        UserId = in.readString();
        UserName = in.readString();
        HeadAddr = in.readString();
    }

    public static final Creator<UserHead> CREATOR = new Creator<UserHead>() {
        @Override
        public UserHead createFromParcel(Parcel in) {
            return new UserHead(in);
        }

        @Override
        public UserHead[] newArray(int size) {
            return new UserHead[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof UserHead){
            UserHead user = (UserHead) obj;
            // Only UserId decides equality; two heads with null ids are equal.
            return UserId == null ? user.UserId == null : UserId.equals(user.UserId);
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(UserName);
        dest.writeString(HeadAddr);
    }
}

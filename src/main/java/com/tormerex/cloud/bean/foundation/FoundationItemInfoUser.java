/*
 * Holds one user's read record (ids, head image URL, user, tenant and position names, last read
 * time and read count) and passes it through an Android Parcel via CREATOR. Seven strings and then
 * one int travel in a fixed order.
 */
package com.tormerex.cloud.bean.foundation;

import android.os.Parcel;
import android.os.Parcelable;

public class FoundationItemInfoUser implements Parcelable {

    public String Id;
    public String UserId;
    public String HeadUrl;
    public String UserName;
    public String TenantName;
    public String PostionName;
    public String LastReadTime;
    public int ReadCount;

    public FoundationItemInfoUser() {
    }

    /**
     * Reads in the exact order writeToParcel writes; swapping two lines would shift every later
     * field.
     */
    protected FoundationItemInfoUser(Parcel in) {
        Id = in.readString();
        UserId = in.readString();
        HeadUrl = in.readString();
        UserName = in.readString();
        TenantName = in.readString();
        PostionName = in.readString();
        LastReadTime = in.readString();
        ReadCount = in.readInt();
    }

    public static final Creator<FoundationItemInfoUser> CREATOR = new Creator<FoundationItemInfoUser>() {
        @Override
        public FoundationItemInfoUser createFromParcel(Parcel in) {
            return new FoundationItemInfoUser(in);
        }

        @Override
        public FoundationItemInfoUser[] newArray(int size) {
            return new FoundationItemInfoUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ReadCount goes last as an int, so it must also stay the last value read in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(UserId);
        dest.writeString(HeadUrl);
        dest.writeString(UserName);
        dest.writeString(TenantName);
        dest.writeString(PostionName);
        dest.writeString(LastReadTime);
        dest.writeInt(ReadCount);
    }
}

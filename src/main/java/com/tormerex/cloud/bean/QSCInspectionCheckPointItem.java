/*
 * Parcelable holder for one check item: an id, a name, a deducted score and a key flag stored as
 * an int. writeToParcel writes the two strings and then the two ints, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QSCInspectionCheckPointItem implements Parcelable {
    /**
     * 巡检项id
     */
    public String Id = "";
    /**
     * 巡检项内容
     */
    public String Name = "";
    /**
     * 扣分
     */
    public int Score;
    /**
     * 关键 0：否 1：是
     */
    public int KeyPoint;

    public QSCInspectionCheckPointItem() {
    }


    /**
     * This read order must mirror writeToParcel; a mismatch would silently load Score into
     * KeyPoint or the reverse.
     */
    protected QSCInspectionCheckPointItem(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        Score = in.readInt();
        KeyPoint = in.readInt();
    }

    public static final Creator<QSCInspectionCheckPointItem> CREATOR = new Creator<QSCInspectionCheckPointItem>() {
        @Override
        public QSCInspectionCheckPointItem createFromParcel(Parcel in) {
            return new QSCInspectionCheckPointItem(in);
        }

        @Override
        public QSCInspectionCheckPointItem[] newArray(int size) {
            return new QSCInspectionCheckPointItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeInt(Score);
        dest.writeInt(KeyPoint);
    }
}

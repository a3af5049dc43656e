/*
 * A check item of an inspection standard, parcelled inside the Items list of
 * QSCInspectionCheckPoint. Its Parcel constructor reads Id, Name, Score, KeyPoint and the image
 * flag in the order writeToParcel writes them. Changing one side without the other shifts every
 * later field.
 */
package com.tormerex.cloud.bean.inspection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 巡检标准检测项
 */
public class QSCInspectionCheckPointItem implements Parcelable{

    public String Id = "";
    public String Name = "";
    public int Score;
    public int KeyPoint;
    public boolean IsUploadImage = false;

    public QSCInspectionCheckPointItem() {

    }

    protected QSCInspectionCheckPointItem(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        Score = in.readInt();
        KeyPoint = in.readInt();
        IsUploadImage = in.readByte() != 0;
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
        // Parcel.readByte reads back an int slot, so this int comes back as 1 or 0 and restores
        // the boolean.
        dest.writeInt(IsUploadImage ? 1 : 0);
    }
}

/*
 * A point with an id, a name, a total score and a list of item entries, passed between Android
 * components as a Parcel. The list is written with writeTypedList and rebuilt with
 * createTypedArrayList through the item type's CREATOR. Equality and hash both rest on Id alone.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Q综合检查关键点目
 */
public class QSCInspectionCheckPoint implements Parcelable {
    /**
     * 关键点id
     */
    public String Id = "";
    /**
     * 关键点内容
     */
    public String Name = "";
    /**
     * 总分
     */
    public int TotalScore = 0;
    public List<QSCInspectionCheckPointItem> Items = new ArrayList<>();

    public QSCInspectionCheckPoint() {
    }

    protected QSCInspectionCheckPoint(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        TotalScore = in.readInt();
        // createTypedArrayList pairs with writeTypedList; a list written as null comes back null
        // and replaces the empty default list.
        Items = in.createTypedArrayList(QSCInspectionCheckPointItem.CREATOR);
    }

    public static final Creator<QSCInspectionCheckPoint> CREATOR = new Creator<QSCInspectionCheckPoint>() {
        @Override
        public QSCInspectionCheckPoint createFromParcel(Parcel in) {
            return new QSCInspectionCheckPoint(in);
        }

        @Override
        public QSCInspectionCheckPoint[] newArray(int size) {
            return new QSCInspectionCheckPoint[size];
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
        dest.writeInt(TotalScore);
        dest.writeTypedList(Items);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof QSCInspectionCheckPoint)) {
            return false;
        }
        // A null Id makes this point unequal to every object, even itself, while hashCode gives 0
        // for it.
        if (Id == null || !Id.equals(((QSCInspectionCheckPoint) obj).Id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Id == null ? 0 : Id.hashCode();
    }
}

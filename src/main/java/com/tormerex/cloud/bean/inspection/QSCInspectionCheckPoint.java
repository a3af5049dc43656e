/*
 * A check point of an inspection standard that moves between Android components as a Parcel,
 * carrying its items as a nested typed list. Identity is Id alone: equals and hashCode both look
 * only at Id, so two points with the same Id but different names or items collapse into one entry
 * in sets and maps. The Parcel constructor must read Id, Name, TotalScore and Items in exactly the
 * order writeToParcel writes them.
 */
package com.tormerex.cloud.bean.inspection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检标准检测点
 */
public class QSCInspectionCheckPoint implements Parcelable{

    public String Id = "";
    public String Name = "";
    public int TotalScore = 0;
    public List<QSCInspectionCheckPointItem> Items = new ArrayList<>();

    public QSCInspectionCheckPoint() {

    }

    protected QSCInspectionCheckPoint(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        TotalScore = in.readInt();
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
    public boolean equals(Object object) {
        boolean result = false;
        if (object == null || !(object instanceof QSCInspectionCheckPoint)) {
            return false;
        }
        QSCInspectionCheckPoint point = (QSCInspectionCheckPoint) object;
        // A null Id never equals anything, not even another point with a null Id, though both hash
        // to 0.
        if (this.Id != null && this.Id.equals(point.Id)) {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Id == null ? 0 : Id.hashCode();
    }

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
}

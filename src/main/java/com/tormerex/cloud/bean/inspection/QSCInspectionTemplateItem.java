/*
 * A selectable template entry that can be passed between Android components as a Parcel. The
 * Parcel constructor reads all nine fields in exactly the order writeToParcel writes them, with
 * statu as a single byte. A new field must be added at the same position on both sides, or every
 * later value shifts.
 */
package com.tormerex.cloud.bean.inspection;

import android.os.Parcel;
import android.os.Parcelable;

public class QSCInspectionTemplateItem implements Parcelable {
    public String Id;
    public String Name;
    public int UseCount; //使用次数
    public String IcoUrl;
    public String Mark;
    public String CreateTime;
    public byte statu;
    public int Step;
    public int type; //上岗巡店

    protected QSCInspectionTemplateItem(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        UseCount = in.readInt();
        IcoUrl = in.readString();
        Mark = in.readString();
        CreateTime = in.readString();
        statu = in.readByte();
        Step = in.readInt();
        type = in.readInt();
    }

    public static final Creator<QSCInspectionTemplateItem> CREATOR = new Creator<QSCInspectionTemplateItem>() {
        @Override
        public QSCInspectionTemplateItem createFromParcel(Parcel in) {
            return new QSCInspectionTemplateItem(in);
        }

        @Override
        public QSCInspectionTemplateItem[] newArray(int size) {
            return new QSCInspectionTemplateItem[size];
        }
    };

    /**
     * The Parcel constructor is protected, so code outside the package builds instances here or
     * through CREATOR.
     */
    public QSCInspectionTemplateItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeInt(UseCount);
        dest.writeString(IcoUrl);
        dest.writeString(Mark);
        dest.writeString(CreateTime);
        dest.writeByte(statu);
        dest.writeInt(Step);
        dest.writeInt(type);
    }


}

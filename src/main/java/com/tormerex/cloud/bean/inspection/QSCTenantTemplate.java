/*
 * A tenant's inspection template summary, passed between Android components as a Parcel. The
 * Parcel constructor must mirror writeToParcel field for field. Both sides store the two booleans
 * as single bytes, where any nonzero byte reads back as true.
 */
package com.tormerex.cloud.bean.inspection;

import android.os.Parcel;
import android.os.Parcelable;

public class QSCTenantTemplate implements Parcelable {
    public String Id;
    public String Name;
    public String TenantName;
    public String CreateTime;
    public String CreatorName;
    public String CreatorId;
    public int Type;
    /**
     * Set to 1 for instances built with the public constructor. The Parcel constructor overwrites
     * it with the written value.
     */
    public int ScoreType = 1;
    public int Frequency;
    public int IsFree;
    public boolean IsEdit;
    public boolean IsHQ;
    public int IsCopyPerson;
    public int IsInspectionUser;

    public QSCTenantTemplate() {
    }

    protected QSCTenantTemplate(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        TenantName = in.readString();
        CreateTime = in.readString();
        CreatorName = in.readString();
        CreatorId = in.readString();
        Type = in.readInt();
        ScoreType = in.readInt();
        // IsFree comes before Frequency here and in writeToParcel, though the fields are declared
        // the other way round. Swapping only one side would exchange the two values.
        IsFree = in.readInt();
        Frequency = in.readInt();
        IsEdit = in.readByte() == 0 ? false : true;
        IsHQ = in.readByte() == 0 ? false : true;
        IsCopyPerson = in.readInt();
        IsInspectionUser = in.readInt();
    }

    public static final Creator<QSCTenantTemplate> CREATOR = new Creator<QSCTenantTemplate>() {
        @Override
        public QSCTenantTemplate createFromParcel(Parcel in) {
            return new QSCTenantTemplate(in);
        }

        @Override
        public QSCTenantTemplate[] newArray(int size) {
            return new QSCTenantTemplate[size];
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
        dest.writeString(TenantName);
        dest.writeString(CreateTime);
        dest.writeString(CreatorName);
        dest.writeString(CreatorId);
        dest.writeInt(Type);
        dest.writeInt(ScoreType);
        dest.writeInt(IsFree);
        dest.writeInt(Frequency);
        dest.writeByte((byte) (IsEdit ? 1 : 0));
        dest.writeByte((byte) (IsHQ ? 1 : 0));
        dest.writeInt(IsCopyPerson);
        dest.writeInt(IsInspectionUser);
    }
}

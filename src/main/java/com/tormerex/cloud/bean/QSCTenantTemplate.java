/*
 * Store template record with names, creator, type, score display type, frequency, allocation type
 * and permission flags, passed between Android components as a Parcel. writeToParcel and the
 * protected constructor, reached through CREATOR, must keep one field sequence that differs from
 * declaration order: Name is written second, and IsFree comes before Frequency.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门店模板
 */

public class QSCTenantTemplate implements Parcelable {

    /**
     * 模板Id
     */
    public String Id;

    /**
     * 门店名称
     */
    public String TenantName;

    /**
     * 创建时间
     */
    public String CreateTime;

    /**
     * 创建人
     */
    public String CreatorName;

    /**
     * 创建人Id
     */
    public String CreatorId;

    /**
     * 模板名称
     */
    public String Name;

    /**
     * 巡检类型（1：职位 2：部门 3：门店 4：自由巡检）
     */
    public int Type;

    /**
     * 评分显示类型：0:状态 1:分数
     */
    public int ScoreType = 1;

    /**
     * 巡检频率 显示字符串，资源文件（1：毫不频繁 2:不频繁 3:稍频繁 4:频繁 5:非常频繁）
     */
    public int Frequency;

    /**
     * 分配类型：1：自由分配;2：计划分配
     */
    public int IsFree;

    /**
     * 是否已绑定巡检计划 是：不能编辑 否：可以编辑
     */
    public boolean IsEdit;

    /**
     * 是否集团负责人 false:不是 true:是
     */
    public boolean IsHQ = false;

    /**
     * 能否被抄送  0:不能  1:能
     */
    public int IsCopyPerson;

    /**
     * 能否被巡检  0:不能  1:能
     */
    public int IsInspectionUser;

    /**
     * The no-argument constructor keeps the defaults: ScoreType 1 and IsHQ false.
     */
    public QSCTenantTemplate() {}

    protected QSCTenantTemplate(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        // Name is read right after Id, matching writeToParcel rather than the order the fields are
        // declared in.
        TenantName = in.readString();
        CreateTime = in.readString();
        CreatorName = in.readString();
        CreatorId = in.readString();
        Type = in.readInt();
        // The ScoreType read from the Parcel replaces its default of 1, so a sender's 0 survives.
        ScoreType = in.readInt();
        IsFree = in.readInt();
        Frequency = in.readInt();
        // Booleans travel as bytes: true is written as 1, and any nonzero byte reads back as true.
        IsEdit = in.readByte() != 0;
        IsHQ = in.readByte() != 0;
        IsCopyPerson = in.readInt();
        // These two ints close the sequence; a new field must be added at the same place on both
        // the write side and the read side.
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

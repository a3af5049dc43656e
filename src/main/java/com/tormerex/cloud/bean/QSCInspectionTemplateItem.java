/*
 * Template entry with an id, name, use count, icon address, description, creation time, status
 * byte, step count and type, carried between Android components as a Parcel. writeToParcel writes
 * the nine fields in declaration order, and the protected constructor, reached through CREATOR,
 * reads them back in the same order; because a Parcel stores no field names, both sides must
 * change together.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: QSCInspectionTemplateItem
 * @Description: Q综合检查巡检模板及配置对象
 */
public class QSCInspectionTemplateItem implements Parcelable {
    /**
     * 模板ID
     */
    public String Id;
    /**
     * 模板名称
     */
    public String Name;
    /**
     * 使用次数
     */
    public int UseCount;
    /**
     * 地址
     */
    public String IcoUrl;
    /**
     * 描述
     */
    public String Mark;
    /**
     * 创建时间
     */
    public String CreateTime;
    /**
     * 0：作废；1：正常启用
     */
    public byte statu;
    /**
     * 巡检项下巡检点个数
     */
    public int Step;
    /**
     * 模板类型 ：1：巡检点 2：巡检项
     */
    public int type;


    public QSCInspectionTemplateItem() {
    }


    protected QSCInspectionTemplateItem(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        UseCount = in.readInt();
        IcoUrl = in.readString();
        Mark = in.readString();
        CreateTime = in.readString();
        // statu travels as a single byte through readByte and writeByte; the field comment gives 0
        // for void and 1 for enabled.
        statu = in.readByte();
        Step = in.readInt();
        type = in.readInt();
    }

    /**
     * CREATOR lets a Parcel or Intent extras rebuild single instances and arrays of this type.
     */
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

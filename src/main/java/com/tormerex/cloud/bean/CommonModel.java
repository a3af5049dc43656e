/*
 * Generic Id, Name and Extra triple for list screens. It can be passed between components in a
 * Parcel.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通用模型 适用于通用列表
 *
 */
public class CommonModel implements Parcelable {

    public String Id; // id
    public String Name; // 名称
    public String Extra; // 额外信息 根据情况选用

    /**
     * Reads in the same order writeToParcel writes, Id then Name then Extra. Changing either side
     * alone would shift the fields.
     */
    protected CommonModel(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        Extra = in.readString();
    }

    /**
     * Extra stays null on this path.
     */
    public CommonModel(String Id, String Name) {
        this.Id = Id;
        this.Name = Name;
    }

    /**
     * Delegates to the two-argument constructor, so the value argument ends up in Name.
     */
    public CommonModel(String id, String value, String Extra) {
        this(id, value);
        this.Extra = Extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeString(Extra);
    }

    public static final Creator<CommonModel> CREATOR = new Creator<CommonModel>() {
        @Override
        public CommonModel createFromParcel(Parcel in) {
            return new CommonModel(in);
        }

        @Override
        public CommonModel[] newArray(int size) {
            return new CommonModel[size];
        }
    };
}

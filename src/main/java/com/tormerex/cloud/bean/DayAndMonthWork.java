/*
 * Work entry for daily or monthly tasks that can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * three ints and then four strings. CREATOR routes unparcelling to that constructor.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

public class DayAndMonthWork implements Parcelable {
    public int SortType;//排序类型
    public int Type;// 类型:0正常  1:提前完成
    public int WorkType; //工作类型   1  每天    2  每月
    public String Content;//工作内容
    public String Note;//备注
    public String StartTime;//创建时间
    public String Id;//每周需做工作ID

    public DayAndMonthWork() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Lists every field for logging, quoting the string ones.
     */
    @Override
    public String toString() {
        return "DayAndMonthWork{" +
                "SortType=" + SortType +
                ", Type=" + Type +
                ", WorkType=" + WorkType +
                ", Content='" + Content + '\'' +
                ", Note='" + Note + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", Id='" + Id + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes SortType, Type and WorkType first, then Content, Note, StartTime and Id. The Parcel
     * constructor reads them back in this order, so adding a field here without the matching read
     * shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.SortType);
        dest.writeInt(this.Type);
        dest.writeInt(this.WorkType);
        dest.writeString(this.Content);
        dest.writeString(this.Note);
        dest.writeString(this.StartTime);
        dest.writeString(this.Id);
    }

    /**
     * Reads fields in exactly the writeToParcel order; a Parcel stores no field names, so order is
     * the only link between write and read.
     */
    protected DayAndMonthWork(Parcel in) {
        this.SortType = in.readInt();
        this.Type = in.readInt();
        this.WorkType = in.readInt();
        this.Content = in.readString();
        this.Note = in.readString();
        this.StartTime = in.readString();
        this.Id = in.readString();
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel; newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<DayAndMonthWork> CREATOR = new Parcelable.Creator<DayAndMonthWork>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public DayAndMonthWork createFromParcel(Parcel source) {
            return new DayAndMonthWork(source);
        }

        @Override
        public DayAndMonthWork[] newArray(int size) {
            return new DayAndMonthWork[size];
        }
    };
}

/*
 * Head-office daily report summary with today's amount, target, sum and percentage, plus a list of
 * per-item report rows. Both the outer class and the nested ReportListEntity are Parcelable. The
 * outer writeToParcel writes its scalars and then the row list, and reading rebuilds each row
 * through ReportListEntity.CREATOR. Amounts are kept as strings and percentages as doubles, so
 * each field uses the matching string or double Parcel call on both sides.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

import java.util.List;

public class DayReportForHQ implements Parcelable {

    public String TodayAmount;
    public String Target;
    public String Sum;
    public double Percent;
    public List<ReportListEntity> ReportList;

    public DayReportForHQ() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Reads three strings, a double and then the typed list, matching writeToParcel. Each list
     * entry is rebuilt by ReportListEntity.CREATOR, so that creator must read exactly what
     * ReportListEntity.writeToParcel wrote.
     */
    protected DayReportForHQ(Parcel in) {
        TodayAmount = in.readString();
        Target = in.readString();
        Sum = in.readString();
        Percent = in.readDouble();
        ReportList = in.createTypedArrayList(ReportListEntity.CREATOR);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The row list goes last through writeTypedList, which writes the list size and then each
     * entry through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TodayAmount);
        dest.writeString(Target);
        dest.writeString(Sum);
        dest.writeDouble(Percent);
        dest.writeTypedList(ReportList);
    }

    public static final Parcelable.Creator<DayReportForHQ> CREATOR = new Parcelable.Creator<DayReportForHQ>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public DayReportForHQ createFromParcel(Parcel source) {
            return new DayReportForHQ(source);
        }

        @Override
        public DayReportForHQ[] newArray(int size) {
            return new DayReportForHQ[size];
        }
    };

    /**
     * One report row, with amounts as strings and current and cumulative percentages as doubles.
     */
    public static class ReportListEntity implements Parcelable {

        public String Id;
        public String Name;
        public String Amount;
        public String AmountSum;
        public double Percent;
        public double PercentSum;

        public ReportListEntity() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Reads four strings and then two doubles, mirroring writeToParcel field by field. Rows
         * sit one after another in the outer parcel, so a mismatch here would misread this row and
         * every row after it.
         */
        protected ReportListEntity(Parcel in) {
            Id = in.readString();
            Name = in.readString();
            Amount = in.readString();
            AmountSum = in.readString();
            Percent = in.readDouble();
            PercentSum = in.readDouble();
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Name);
            dest.writeString(Amount);
            dest.writeString(AmountSum);
            dest.writeDouble(Percent);
            dest.writeDouble(PercentSum);
        }

        /**
         * Used by the outer class's createTypedArrayList to build each row from the shared parcel.
         */
        public static final Parcelable.Creator<ReportListEntity> CREATOR = new Parcelable.Creator<ReportListEntity>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public ReportListEntity createFromParcel(Parcel source) {
                return new ReportListEntity(source);
            }

            @Override
            public ReportListEntity[] newArray(int size) {
                return new ReportListEntity[size];
            }
        };
    }
}

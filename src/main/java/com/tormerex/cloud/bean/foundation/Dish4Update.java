/*
 * Carries string fields for one record (Id, Name, Unit, Note, ClassId, Attachments, ClassName,
 * MainImageIndex) plus a list of image URLs, and lets it travel through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the nine values in the same order, because
 * Parcel reads are positional. CREATOR is the entry point Android uses to rebuild instances and
 * arrays.
 */
package com.tormerex.cloud.bean.foundation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Dish4Update implements Parcelable {

    /**
     * Id : 64081800000000000000000001441006_0.6735475632174461
     * Name : name
     * Unit : unit
     * Note :
     * ClassId : 0000000000000000000000000000000c
     * Attachments : [{"Url": "..."}]
     */

    public String Id;
    public String Name;
    public String Unit;
    public String Note;
    public String ClassId;
    public String Attachments;
    public List<String> ImgUrls;

    public String ClassName;
    public String MainImageIndex;

    public Dish4Update() {
        // Starts with an empty list so callers can add image URLs without a null check.
        ImgUrls = new ArrayList<>();
    }

    protected Dish4Update(Parcel in) {
        Id = in.readString();
        Name = in.readString();
        Unit = in.readString();
        Note = in.readString();
        ClassId = in.readString();
        Attachments = in.readString();
        // readStringList fills a list that already exists, so one is created before the read.
        ImgUrls = new ArrayList<>();
        in.readStringList(ImgUrls);
        ClassName = in.readString();
        MainImageIndex = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. ImgUrls sits
        // between Attachments and ClassName in both.
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeString(Unit);
        dest.writeString(Note);
        dest.writeString(ClassId);
        dest.writeString(Attachments);
        dest.writeStringList(ImgUrls);
        dest.writeString(ClassName);
        dest.writeString(MainImageIndex);
    }

    public static final Creator<Dish4Update> CREATOR = new Creator<Dish4Update>() {
        @Override
        public Dish4Update createFromParcel(Parcel in) {
            return new Dish4Update(in);
        }

        @Override
        public Dish4Update[] newArray(int size) {
            return new Dish4Update[size];
        }
    };

    /**
     * Builds an instance that holds just one image URL; every other field stays null.
     */
    public Dish4Update(String ImgUrl) {
        this.ImgUrls = new ArrayList<>();
        this.ImgUrls.add(ImgUrl);
    }

    @Override
    public String toString() {
        return "Dish4Update{" +
                "Id='" + Id + '\'' +
                ",  ImgUrl='" + ImgUrls + "}";
    }

    /**
     * Holds a single Url, the same shape as one item in the Attachments example above.
     */
    public static class Url4Dish {
        public String Url;

        public Url4Dish(String url) {
            Url = url;
        }
    }
}

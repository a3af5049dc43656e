/*
 * Dish data being edited, carried between Android components as a Parcelable. The image list is
 * created by its field initializer, so the one-image constructor and the Parcel constructor both
 * add to an existing list. writeToParcel and the Parcel constructor must keep the same field
 * order. Url4Dish is a separate one-field wrapper for a single image URL.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: Dish4Update<br/>
 */

public class Dish4Update implements Parcelable {

    public String Id;
    public String Name;
    public String Unit;// 单位
    public String Note;//备注
    public String Attachments;//附件 Url$Bytes$Name;Url$Bytes$Name
    public String ClassId;//菜品分类Id
    public String ClassName;//菜品分类名称
    public String MainImageIndex;//默认图片索引
    /**
     * Initialised at declaration, so it is non-null after any constructor runs unless a caller
     * later reassigns it.
     */
    public List<String> ImgUrls = new ArrayList<>();//图片

    /**
     * Starts the list with the one given URL; field initializers run before this body, so the list
     * already exists.
     */
    public Dish4Update(String imgUrl) {
        ImgUrls.add(imgUrl);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public Dish4Update() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Shows only Id and the image list; the other fields are left out.
     */
    @Override
    public String toString() {
        return "Dish4Update{" +
                "Id='" + Id + '\'' +
                ",  ImgUrl='" + ImgUrls + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes Id, Name, Unit, Note, ClassId, Attachments, the images, ClassName and MainImageIndex,
     * an order that differs from the field declarations. The Parcel constructor follows this same
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Unit);
        dest.writeString(this.Note);
        dest.writeString(this.ClassId);
        dest.writeString(this.Attachments);
        dest.writeStringList(this.ImgUrls);
        dest.writeString(this.ClassName);
        dest.writeString(this.MainImageIndex);
    }

    /**
     * Reads in writeToParcel order. The images are read into the list the field initializer
     * already created rather than assigned as a new list.
     */
    protected Dish4Update(Parcel in) {
        this.Id = in.readString();
        this.Name = in.readString();
        this.Unit = in.readString();
        this.Note = in.readString();
        this.ClassId = in.readString();
        this.Attachments = in.readString();
        in.readStringList(this.ImgUrls);
        this.ClassName = in.readString();
        this.MainImageIndex = in.readString();
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static final Parcelable.Creator<Dish4Update> CREATOR = new Parcelable.Creator<Dish4Update>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public Dish4Update createFromParcel(Parcel source) {
            return new Dish4Update(source);
        }

        @Override
        public Dish4Update[] newArray(int size) {
            return new Dish4Update[size];
        }
    };

    /**
     * Holds a single URL set at construction, separate from the Parcelable dish data.
     */
    public static class Url4Dish {
        public String Url;

        public Url4Dish(String imgUrl) {
            this.Url = imgUrl;
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}

/*
 * Holds two lists, Class of DishType entries and Dishs of Dish entries, and passes the whole tree
 * through an Android Parcel. Each Dish carries its own list of DishDetail records. Each level
 * writes its child list with writeTypedList and reads it back with createTypedArrayList and the
 * child's CREATOR, so the nesting is rebuilt top down in one pass. Every writeToParcel and its
 * matching Parcel constructor must keep the same field order. DishType and Dish define equality by
 * id alone, so lists and sets treat two copies with the same id as one entry.
 */
package com.tormerex.cloud.bean.foundation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DishMain implements Parcelable {
    public List<DishType> Class;
    public List<Dish> Dishs;

    public DishMain() {
    }

    /**
     * Reads Class before Dishs, mirroring writeToParcel. A list written as null by writeTypedList
     * comes back as null here, not as an empty list.
     */
    protected DishMain(Parcel in) {
        Class = in.createTypedArrayList(DishType.CREATOR);
        Dishs = in.createTypedArrayList(Dish.CREATOR);
    }

    public static final Creator<DishMain> CREATOR = new Creator<DishMain>() {
        @Override
        public DishMain createFromParcel(Parcel in) {
            return new DishMain(in);
        }

        @Override
        public DishMain[] newArray(int size) {
            return new DishMain[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(Class);
        dest.writeTypedList(Dishs);
    }

    /**
     * One category entry; it crosses a Parcel as two strings followed by an int, in that order.
     */
    public static class DishType implements Parcelable {
        /**
         * Id : 073bf4a3bd1d786b0b80b9d3070007b9
         * Name : name
         * IsMine : 1
         */

        public String Id;
        public String Name;
        public int IsMine;

        public DishType() {

        }

        protected DishType(Parcel in) {
            Id = in.readString();
            Name = in.readString();
            IsMine = in.readInt();
        }

        public static final Creator<DishType> CREATOR = new Creator<DishType>() {
            @Override
            public DishType createFromParcel(Parcel in) {
                return new DishType(in);
            }

            @Override
            public DishType[] newArray(int size) {
                return new DishType[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DishType dishType = (DishType) o;

            // Two DishType objects are equal when they have the same class and matching Id values,
            // and two null Ids also count as equal. Name and IsMine are ignored.
            return Id != null ? Id.equals(dishType.Id) : dishType.Id == null;

        }

        @Override
        public int hashCode() {
            // Hashes Id only, to match equals; a null Id hashes to 0.
            return Id != null ? Id.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Name);
            dest.writeInt(IsMine);
        }
    }

    /**
     * id : 2977f7f3014a677d6aa49a8456413bbf
     * name : test141215515
     * sale : 3
     * unit : 145
     * img : 1
     * note :
     * ClassId : 073bf4a3bd1d786b0b80b9d3070007b9
     * CreateTime : 2016-08-31 09:35:34
     */

    public static class Dish implements Parcelable {
        public String id;
        public String name;
        public String sale;
        public String unit;
        public String img;
        public String note;
        /**
         * Travels in the Parcel as one byte, 1 for true and 0 for false. On reading, any non-zero
         * byte becomes true.
         */
        public boolean isCreateByMe;
        public String ClassId;
        public String CreateTime;

        public List<DishDetail> imgList;

        public Dish() {
        }

        /**
         * Reads ten values in the order writeToParcel writes them: six strings, the flag byte, two
         * strings, then the DishDetail list.
         */
        protected Dish(Parcel in) {
            id = in.readString();
            name = in.readString();
            sale = in.readString();
            unit = in.readString();
            img = in.readString();
            note = in.readString();
            isCreateByMe = in.readByte() != 0;
            ClassId = in.readString();
            CreateTime = in.readString();
            imgList = in.createTypedArrayList(DishDetail.CREATOR);
        }

        public static final Creator<Dish> CREATOR = new Creator<Dish>() {
            @Override
            public Dish createFromParcel(Parcel in) {
                return new Dish(in);
            }

            @Override
            public Dish[] newArray(int size) {
                return new Dish[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Dish dish = (Dish) o;

            // Compares id only. id must be non-null on this object because id.equals is called
            // directly; a null id on the other object just gives false.
            return id.equals(dish.id);

        }

        @Override
        public int hashCode() {
            // Hashes id alone to stay consistent with equals; like equals, it needs id to be set.
            return id.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(sale);
            dest.writeString(unit);
            dest.writeString(img);
            dest.writeString(note);
            dest.writeByte((byte) (isCreateByMe ? 1 : 0));
            dest.writeString(ClassId);
            dest.writeString(CreateTime);
            // imgList goes last, so its length prefix and items follow CreateTime in the stream;
            // the constructor reads it last for the same reason.
            dest.writeTypedList(imgList);
        }
    }

    /**
     * Id : 7cf059fc12ac394b6e337200439fb297_0.5430689158286805
     * DishId : 5b9522488e18516871454394cb0c0d28
     * isMain : 1
     * ImageUrl : http://192.168.0.100/images/classify/default.png
     * CreateTime : 2016-08-31 09:35:31
     */

    public static class DishDetail implements Parcelable {
        /**
         * Five strings, written and read in field order. isMain is a String here, unlike the int
         * IsMine of DishType.
         */
        public String Id;
        public String DishId;
        public String isMain;
        public String ImageUrl;
        public String CreateTime;

        public DishDetail() {
        }

        protected DishDetail(Parcel in) {
            Id = in.readString();
            DishId = in.readString();
            isMain = in.readString();
            ImageUrl = in.readString();
            CreateTime = in.readString();
        }

        public static final Creator<DishDetail> CREATOR = new Creator<DishDetail>() {
            @Override
            public DishDetail createFromParcel(Parcel in) {
                return new DishDetail(in);
            }

            @Override
            public DishDetail[] newArray(int size) {
                return new DishDetail[size];
            }
        };

        /**
         * Returns the same static CREATOR that Android looks up, giving getter-style access to it.
         */
        public static Creator<DishDetail> getCREATOR() {
            return CREATOR;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getDishId() {
            return DishId;
        }

        public void setDishId(String dishId) {
            DishId = dishId;
        }

        public String getIsMain() {
            return isMain;
        }

        public void setIsMain(String isMain) {
            this.isMain = isMain;
        }

        public String getImageUrl() {
            return ImageUrl;
        }

        public void setImageUrl(String imageUrl) {
            ImageUrl = imageUrl;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(DishId);
            dest.writeString(isMain);
            dest.writeString(ImageUrl);
            dest.writeString(CreateTime);
        }
    }
}

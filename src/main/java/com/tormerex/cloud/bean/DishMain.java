/*
 * Holds a dish catalogue of categories and dishes and passes it between Android components through
 * Parcel. DishMain parcels its two lists in turn, and each list element is written and rebuilt by
 * its own nested Parcelable type. Dish also carries a nested list of DishDetail image records.
 * Each read constructor must take values in exactly the order its writeToParcel puts them, because
 * a Parcel keeps no field names. Dish and DishType base equality on their identifier fields only,
 * so lists and hash sets of them match by id.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

import java.util.List;

public class DishMain implements Parcelable {


    /**
     * Category list; it is parcelled first, so it must stay first in both the Parcel constructor
     * and writeToParcel.
     */
    public List<DishType> Class;
    /**
     * Dish list; it is parcelled second, after Class.
     */
    public List<Dish> Dishs;

    public DishMain() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel. Each list is read with its
     * element type's CREATOR, in the order it was written.
     */
    protected DishMain(Parcel in) {
        Class = in.createTypedArrayList(DishType.CREATOR);
        Dishs = in.createTypedArrayList(Dish.CREATOR);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * The Parcel framework looks up this public static CREATOR field to rebuild DishMain objects
     * and arrays of them.
     */
    public static final Creator<DishMain> CREATOR = new Creator<DishMain>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public DishMain createFromParcel(Parcel in) {
            return new DishMain(in);
        }

        @Override
        public DishMain[] newArray(int size) {
            return new DishMain[size];
        }
    };

    /**
     * Returns 0 because none of the parcelled fields hold file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes both lists with writeTypedList; the order here fixes the read order in the Parcel
        // constructor.
        dest.writeTypedList(Class);
        dest.writeTypedList(Dishs);
    }

    /**
     * A single dish with its text fields, an ownership flag and a list of image details, parcelled
     * as nine scalar values followed by that list.
     */
    public static class Dish implements Parcelable {
        public String id;
        public String name;
        public String sale;
        public String unit;
        public String img;
        public String note;
        /**
         * Parcelled as one byte: 1 for true and 0 for false.
         */
        public boolean isCreateByMe;
        /**
         * Declared before ClassId, but parcelled last, after CreateTime.
         */
        public List<DishDetail> imgList;
        public String ClassId;
        public String CreateTime;

        public Dish() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Mirrors writeToParcel. Reading in field declaration order would take imgList too early
         * and shift every later value.
         */
        protected Dish(Parcel in) {
            id = in.readString();
            name = in.readString();
            sale = in.readString();
            unit = in.readString();
            img = in.readString();
            note = in.readString();
            // Any nonzero byte reads back as true, which matches the 1 or 0 written by
            // writeToParcel.
            isCreateByMe = in.readByte() != 0;
            ClassId = in.readString();
            CreateTime = in.readString();
            imgList = in.createTypedArrayList(DishDetail.CREATOR);
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public static final Creator<Dish> CREATOR = new Creator<Dish>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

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
            // The image list goes last, so the Parcel constructor reads it after CreateTime.
            dest.writeTypedList(imgList);
        }

        /**
         * Two dishes are equal when their ids match, whatever the other fields hold. This instance
         * needs a non-null id, because id.equals is called on it directly.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Dish dish = (Dish) obj;
            return id.equals(dish.id);
        }

        /**
         * Hashes id alone, so equal dishes share a hash; like equals, it needs a non-null id.
         */
        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }


    /**
     * A dish category parcelled as two strings and an int, with equality decided by Id.
     */
    public static class DishType implements Parcelable {
        public String Id;
        public String Name;
        /**
         * Parcelled as a full int rather than a byte.
         */
        public int IsMine;

        public DishType() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        protected DishType(Parcel in) {
            Id = in.readString();
            Name = in.readString();
            IsMine = in.readInt();
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public static final Creator<DishType> CREATOR = new Creator<DishType>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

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
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Name);
            dest.writeInt(IsMine);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            DishType dishType = (DishType) obj;

            // The comparison handles null: two categories with a null Id count as equal, and a
            // null Id never equals a non-null one.
            return Id != null ? Id.equals(dishType.Id) : dishType.Id == null;

        }

        @Override
        public int hashCode() {
            // Gives 0 for a null Id, consistent with equals treating all null-Id categories as
            // one.
            return Id != null ? Id.hashCode() : 0;
        }
    }

    /**
     * One image record of a dish, parcelled as five strings.
     */
    public static class DishDetail implements Parcelable {
        public String Id;
        public String DishId;
        /**
         * Kept as a String, not a boolean, and parcelled with writeString.
         */
        public String isMain;
        public String ImageUrl;
        public String CreateTime;

        public DishDetail() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Reads the five strings in the order writeToParcel writes them: Id, DishId, isMain,
         * ImageUrl, CreateTime.
         */
        protected DishDetail(Parcel in) {
            Id = in.readString();
            DishId = in.readString();
            isMain = in.readString();
            ImageUrl = in.readString();
            CreateTime = in.readString();
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public static final Creator<DishDetail> CREATOR = new Creator<DishDetail>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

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
         * Returns the same CREATOR that the Dish Parcel constructor passes to
         * createTypedArrayList.
         */
        public static Creator<DishDetail> getCREATOR() {
            return CREATOR;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public String getDishId() {
            return DishId;
        }

        public String getId() {
            return Id;
        }

        public String getImageUrl() {
            return ImageUrl;
        }

        public String getIsMain() {
            return isMain;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public void setDishId(String dishId) {
            DishId = dishId;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setImageUrl(String imageUrl) {
            ImageUrl = imageUrl;
        }

        public void setIsMain(String isMain) {
            this.isMain = isMain;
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

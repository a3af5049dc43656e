/*
 * Carries read and unread counts with a list of users, and makes both the outer object and each
 * user Parcelable so they can be passed between Android components. The parcel constructor reads
 * two ints and then the typed user list, in the same order writeToParcel writes them. Each user is
 * written and read as three strings: Id, Name, HeadIcon. Changing the field order on only one side
 * misaligns every later read.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

import java.util.List;

public class ReadOrUnRead implements Parcelable {
    public int readcount;
    public int unreadcount;
    public List<ReadOrUnReadUser> userList;

    public ReadOrUnRead() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    protected ReadOrUnRead(Parcel in) {
        readcount = in.readInt();
        unreadcount = in.readInt();
        // createTypedArrayList rebuilds each element through ReadOrUnReadUser.CREATOR, so it must
        // stay paired with writeTypedList below.
        userList = in.createTypedArrayList(ReadOrUnReadUser.CREATOR);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(readcount);
        dest.writeInt(unreadcount);
        // A null userList is written as a null marker, which createTypedArrayList reads back as
        // null rather than an empty list.
        dest.writeTypedList(userList);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcel uses this to recreate instances from a parcel and to allocate typed arrays of them.
     */
    public static final Creator<ReadOrUnRead> CREATOR = new Creator<ReadOrUnRead>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public ReadOrUnRead createFromParcel(Parcel in) {
            return new ReadOrUnRead(in);
        }

        @Override
        public ReadOrUnRead[] newArray(int size) {
            return new ReadOrUnRead[size];
        }
    };

    public static class ReadOrUnReadUser implements Parcelable {
        public String Id;
        public String Name;
        public String HeadIcon;

        public ReadOrUnReadUser() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Reads Id, Name and HeadIcon in exactly the order writeToParcel writes them.
         */
        protected ReadOrUnReadUser(Parcel in) {
            Id = in.readString();
            Name = in.readString();
            HeadIcon = in.readString();
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Name);
            dest.writeString(HeadIcon);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Referenced by the outer class when it reads and writes the user list.
         */
        public static final Creator<ReadOrUnReadUser> CREATOR = new Creator<ReadOrUnReadUser>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public ReadOrUnReadUser createFromParcel(Parcel in) {
                return new ReadOrUnReadUser(in);
            }

            @Override
            public ReadOrUnReadUser[] newArray(int size) {
                return new ReadOrUnReadUser[size];
            }
        };
    }
}

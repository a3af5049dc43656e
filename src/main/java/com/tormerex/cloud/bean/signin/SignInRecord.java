/*
 * A sign-in record of type sType with time, address, gps text, note and a list of pictures, made
 * Parcelable so Android components can pass it to each other. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, and the nested Pic type follows that
 * pattern for its two strings.
 */
package com.tormerex.cloud.bean.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 1=签到
 * 2=签退
 */
public class SignInRecord implements Parcelable {
	public String id;
	public String sTime;
	public int sType;
	public String address;
	public String gps;
	public String note;
	public List<Pic> pics;
	public static class Pic implements Parcelable {
		public String pic;
		public String minPic;
		
		public Pic() {}
        /**
         * Reads pic then minPic, the same order writeToParcel writes them.
         */
        protected Pic(Parcel in) {
        	pic = in.readString();
        	minPic = in.readString();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        	dest.writeString(pic);
        	dest.writeString(minPic);
        }
        public static final Creator<Pic> CREATOR = new Creator<SignInRecord.Pic>() {
            public Pic createFromParcel(Parcel source) {
                return new Pic(source);
            }
            public Pic[] newArray(int size) {
                return new Pic[size];
            }
        };
	}

	
	public SignInRecord() {}
	/**
	 * Reads id, sTime, sType, address, gps, note, pics in exactly the order writeToParcel writes
	 * them; reordering either side shifts every later field.
	 */
	protected SignInRecord(Parcel in) {
		id = in.readString();
		sTime = in.readString();
		sType = in.readInt();
		address = in.readString();
		gps = in.readString();
		note = in.readString();
		// Rebuilds each element through Pic.CREATOR; a null list written by writeTypedList comes
		// back as null.
		pics = in.createTypedArrayList(Pic.CREATOR);
    }
	@Override
	public int describeContents() {
	    return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(sTime);
		dest.writeInt(sType);
		dest.writeString(address);
		dest.writeString(gps);
		dest.writeString(note);
		dest.writeTypedList(pics);
	}
	/**
	 * Android finds this static field by the name CREATOR to rebuild records from a Parcel.
	 */
	public static final Creator<SignInRecord> CREATOR = new Creator<SignInRecord>() {
	    public SignInRecord createFromParcel(Parcel source) {
	        return new SignInRecord(source);
	    }
	    public SignInRecord[] newArray(int size) {
	        return new SignInRecord[size];
	    }
	};
}

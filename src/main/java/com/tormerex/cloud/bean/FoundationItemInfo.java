/*
 * Describes one file with its size, format, source and preview paths, and read statistics: how
 * many users read it out of the total, plus per-reader details. Each reader is a
 * FoundationItemInfoUser, which implements Parcelable so it can be written to and read from an
 * Android Parcel. Its Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class FoundationItemInfo {

	public String Id;
	public String Name;
	public long Size;
	public String Extension;
	public String SourcePath;
	public String PdfPath;  //预览地址
	public int ReadCount; // 阅读数  表示阅读用户个数
	public int UserCount;  // 总用户数   代表整个公司的人
	public ArrayList<FoundationItemInfoUser> ReadInfo;

	public FoundationItemInfo() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static class FoundationItemInfoUser implements Parcelable{
		public String Id;   
		public String UserId;    
		public String HeadUrl;  
		public String UserName; 
		public String TenantName;  
		public String PostionName;  
		public String LastReadTime;
		public int  ReadCount; //阅读次数
		
		
		/**
		 * Reads seven strings and then one int, in the same order writeToParcel writes them. A new
		 * field must go at the same position in both methods, or every later field is read from
		 * the wrong slot.
		 */
		protected FoundationItemInfoUser(Parcel in) {
			Id = in.readString();
			UserId = in.readString();
			HeadUrl = in.readString();
			UserName = in.readString();
			TenantName = in.readString();
			PostionName = in.readString();
			LastReadTime = in.readString();
			ReadCount = in.readInt();
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		public FoundationItemInfoUser() {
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
			dest.writeString(UserId);
			dest.writeString(HeadUrl);
			dest.writeString(UserName);
			dest.writeString(TenantName);
			dest.writeString(PostionName);
			dest.writeString(LastReadTime);
			dest.writeInt(ReadCount);
		}

		/**
		 * Required by Parcelable: rebuilds a user through the Parcel constructor and allocates
		 * typed arrays of the requested size.
		 */
		public static final Parcelable.Creator<FoundationItemInfoUser> CREATOR = new Parcelable.Creator<FoundationItemInfoUser>() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public FoundationItemInfoUser createFromParcel(Parcel source) {
				return new FoundationItemInfoUser(source);
			}

			@Override
			public FoundationItemInfoUser[] newArray(int size) {
				return new FoundationItemInfoUser[size];
			}
		};
	}
}

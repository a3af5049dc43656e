/*
 * Holds one honor given to a target user and implements Parcelable so it can be written to and
 * read from an Android Parcel. writeToParcel and the Parcel constructor must use one shared field
 * order.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

/**
 * @Description 荣誉
 *
 */
public class Honor implements Parcelable {
	public int Type;  //类型 0领导者 1监督者 2一般用户
	public String AimedUserId; //目标UserId
	public int StylePic;   //  荣誉等级
	public String Content;  //内容
	public String CreateTime; // 创建时间
	public String CreateName; // 创建人姓名

	/**
	 * Reads in the order Type, StylePic, Content, CreateTime, CreateName, AimedUserId. This
	 * matches the write order in writeToParcel, not the declaration order, so both methods must
	 * change together.
	 */
	protected Honor(Parcel in) {
		Type = in.readInt();
		StylePic = in.readInt();
		Content = in.readString();
		CreateTime = in.readString();
		CreateName = in.readString();
		AimedUserId = in.readString();
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public Honor() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static final Creator<Honor> CREATOR = new Creator<Honor>() {
		{
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public Honor createFromParcel(Parcel in) {
			return new Honor(in);
		}

		@Override
		public Honor[] newArray(int size) {
			return new Honor[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Type);
		dest.writeInt(StylePic);
		dest.writeString(Content);
		dest.writeString(CreateTime);
		dest.writeString(CreateName);
		dest.writeString(AimedUserId);
	}
}

/*
 * Exam paper summary that can travel between Android components as a Parcelable and can also be
 * serialized. The protected Parcel constructor, writeToParcel and CREATOR form one round trip:
 * writeToParcel writes six strings and then eight ints, and the constructor reads them back in
 * exactly that order.
 */
package com.tormerex.cloud.bean.exam;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Exam4Paper implements Parcelable, Serializable {
    public String PapersId;
    public String PapersName;
    public String CreatorName;
    public String CreateTime;
    public String Note;
    public String CoverUrl;
    public int FillQuestionNum;
    public int RadioQuestionNum;
    public int MultiselectQuestionNum;
    public int QANum;
    public int SuggestionExactLength;
    public int Score;
    public int PassLine;
    public int IsExercise;
    
    public Exam4Paper () {}
    
    
    /**
     * Must read the same types in the same order that writeToParcel writes them; adding or moving
     * a field in only one of the two shifts every later value.
     */
    protected Exam4Paper(Parcel in) {
        PapersId = in.readString();
        PapersName = in.readString();
        CreatorName = in.readString();
        CreateTime = in.readString();
        Note = in.readString();
        CoverUrl = in.readString();
        FillQuestionNum = in.readInt();
        RadioQuestionNum = in.readInt();
        MultiselectQuestionNum = in.readInt();
        QANum = in.readInt();
        SuggestionExactLength = in.readInt();
        Score = in.readInt();
        PassLine = in.readInt();
        IsExercise = in.readInt();
    }
    
    /**
     * Light constructor that sets only the id, name and cover; the other strings stay null and
     * every count and score stays 0.
     */
    public Exam4Paper (String PapersId, String PapersName, String CoverUrl) {
    	this.PapersId = PapersId;
    	this.PapersName = PapersName;
    	this.CoverUrl = CoverUrl;
    }


    @Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(PapersId);
		dest.writeString(PapersName);
		dest.writeString(CreatorName);
		dest.writeString(CreateTime);
		dest.writeString(Note);
		dest.writeString(CoverUrl);
		dest.writeInt(FillQuestionNum);
		dest.writeInt(RadioQuestionNum);
		dest.writeInt(MultiselectQuestionNum);
		dest.writeInt(QANum);
		dest.writeInt(SuggestionExactLength);
		dest.writeInt(Score);
		dest.writeInt(PassLine);
		dest.writeInt(IsExercise);
	}
	
	/**
	 * Android calls this to rebuild instances from a Parcel and to allocate typed arrays of them.
	 */
	public static final Creator<Exam4Paper> CREATOR = new Creator<Exam4Paper>() {
        @Override
        public Exam4Paper createFromParcel(Parcel in) {
            return new Exam4Paper(in);
        }

        @Override
        public Exam4Paper[] newArray(int size) {
            return new Exam4Paper[size];
        }
    };
	
}

/*
 * Describes an exam paper: its id, name, creator, time, note and cover, its per-type question
 * counts, and its score and pass line. It implements Parcelable, to pass between Android
 * components, and Serializable, for plain Java serialization. The Parcel layout is six strings
 * followed by eight ints. The Parcel constructor and writeToParcel must keep that exact sequence.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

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

    public Exam4Paper() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Fills only the id, name and cover; every other String stays null and every int stays 0.
     */
    public Exam4Paper(String papersId, String papersName, String coverUrl) {
        PapersId = papersId;
        PapersName = papersName;
        CoverUrl = coverUrl;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

     /**
      * Reads the six strings, then the eight ints, in writeToParcel's order. A new field must go
      * at the same position in both methods, or every later value shifts.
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
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * The Parcel framework rebuilds papers through this CREATOR, which calls the Parcel
     * constructor.
     */
    public static final Creator<Exam4Paper> CREATOR = new Creator<Exam4Paper>() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public Exam4Paper createFromParcel(Parcel in) {
            return new Exam4Paper(in);
        }

        @Override
        public Exam4Paper[] newArray(int size) {
            return new Exam4Paper[size];
        }
    };

    @Override
     public int describeContents() {
        return 0;
    }

    @Override
     public void writeToParcel(Parcel dest, int flags) {
        // Strings are written first and ints after them, so PapersId comes out first and
        // IsExercise last.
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
}

/*
 * Record of one evaluation item. It holds content and a note, a score and full score kept as
 * strings, the checking person and that person's position name, and a focus flag.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class EvaluationItem {
	public String Id;

	public int WorkType;

	public String Content;

	public String Note;

	public String Score;

	public String FullScore;

	public String CheckPerson;

	public String CheckPersonPositionName;

	public boolean focus;

	public EvaluationItem() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public String toString() {
		// Prints every field by name. String fields are wrapped in single quotes, and a null value
		// prints as Id='null'.
		return "EvaluationItem{" +
				"Id='" + Id + '\'' +
				", WorkType=" + WorkType +
				", Content='" + Content + '\'' +
				", Note='" + Note + '\'' +
				", Score='" + Score + '\'' +
				", FullScore='" + FullScore + '\'' +
				", CheckPerson='" + CheckPerson + '\'' +
				", CheckPersonPositionName='" + CheckPersonPositionName + '\'' +
				", focus=" + focus +
				'}';
	}
}

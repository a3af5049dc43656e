/*
 * Carries one question detail with its items and sorts details so that the highest LoseScore comes
 * first.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class StoreQuestionDetail implements Comparable<StoreQuestionDetail> {
	public String ItemId;
	public String ItemName;
	public int KeyPoint;
	public int LoseScore;
	public String Content;
	public int ScoreType;
	public int Count;
	public List<StoreQuestionItem> ItemListByDetail;

	public StoreQuestionDetail() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public int compareTo(StoreQuestionDetail another) {
		if (another != null) {
			// With this at 5 and another at 3, 3 - 5 = -2 puts this first; a null other counts as
			// equal.
			return another.LoseScore - this.LoseScore;
		}
		return 0;
	}
}

/*
 * A Serializable named group of exam papers, with an id, the paper list and a separate int count
 * Num.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class Exam4PaperList implements Serializable {
	public String Id;
	public String Name;
	public List<Exam4Paper> PapersList;
	public int Num;

	public Exam4PaperList() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

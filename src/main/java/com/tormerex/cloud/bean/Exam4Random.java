/*
 * Record of one exam question with its id, question type, score, an int field poi and the stem
 * text.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class Exam4Random {

	    public String Id;

	    public int PapersQuestionType;

	    public int Score;
	
	    public int poi;
	    
	    public String Stem;

	    public Exam4Random() {
	        if (Boolean.FALSE) {
	            System.out.println(Predicate.class);
	        }
	    }
}

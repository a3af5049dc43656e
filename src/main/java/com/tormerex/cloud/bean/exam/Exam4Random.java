/*
 * Question entry holding its type, score and stem, plus a poi field.
 */
package com.tormerex.cloud.bean.exam;

public class Exam4Random {
    public String Id;
    public int PapersQuestionType;
    public int Score;
    public String Stem;
    public int poi;
}

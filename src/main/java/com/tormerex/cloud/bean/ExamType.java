/*
 * Summary of a question class: its id and name, a total question count and a list of per-type
 * entries.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class ExamType {

    public int QuestionCount;
    public String ClassName;
    public String ClassId;
    public List<Exam4Map> QuestionType;

    public ExamType() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Per-type entry with a type name, a type number and a question count for that type.
     */
    public static class Exam4Map {
        /**
         * TypeName : 填空题
         * TypeNum : 5
         */

        public String TypeName;
        public int TypeNum;
        public int QuestionCount;

        public Exam4Map() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}

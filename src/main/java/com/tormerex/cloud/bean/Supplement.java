/*
 * Groups a Type code with a list of work entries, each giving a work id, its content, a score as
 * text and a numeric sort score.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class Supplement {

    public int Type;
    public List<OrgPoorWorksEntity> OrgPoorWorks;

    public Supplement() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static class OrgPoorWorksEntity {

        public int Type;
        public String WorkId;
        public String WorkContent;
        public String Score;
        /**
         * Unlike the text Score, this is a double that can be compared directly.
         */
        public double SortScore;

        public OrgPoorWorksEntity() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}

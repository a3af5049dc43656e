/*
 * Groups work items under a type code; each entry keeps its score as text and a separate double
 * SortScore for ordering.
 */
package com.tormerex.cloud.bean.performance;

import java.util.List;

public class Supplement {
    public int  Type;
    public List<OrgPoorWorksEntity> OrgPoorWorks;

    public static class OrgPoorWorksEntity{
        public String WorkId;
        public String WorkContent;
        public String Score;
        public double SortScore;
        public int Type;
    }
}

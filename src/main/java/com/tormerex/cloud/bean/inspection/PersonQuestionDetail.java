/*
 * Holds one question's lost score, hit count and nested item list. Instances order by lost score,
 * highest first.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class PersonQuestionDetail implements Comparable<PersonQuestionDetail>{
    public String ItemId;
    public float LoseScore;
    public int Count;
    public String Content;
    public int KeyPoint;
    public String ItemName;
    public int ScoreType;
    public boolean isExpanded;
    
    public List<StoreQuestionItem> ItemListByDetail;

    @Override
    public int compareTo(PersonQuestionDetail another) {
        // Descending by LoseScore: 3.5 sorts before 1.0 and equal scores return 0. A null other
        // returns 1, placing this after it.
        if (another != null) {
            if (another.LoseScore > LoseScore) return 1;
            if (another.LoseScore < LoseScore) return -1;
            return 0;
        }
        return 1;
    }

}

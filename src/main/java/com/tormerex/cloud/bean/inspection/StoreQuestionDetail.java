/*
 * Groups the failing items of one question with its count and lost score, and compareTo orders
 * questions by LoseScore.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

public class StoreQuestionDetail implements Serializable,Comparable<StoreQuestionDetail> {

    public String ItemId;

    public String Content;

    public int KeyPoint;

    public int Count;

    public float LoseScore;

    public int ScoreType;

    public boolean isExpanded;

    public List<StoreQuestionItem> ItemListByDetail;

    @Override
    public int compareTo(StoreQuestionDetail another) {
        if(another!=null){
            // Higher LoseScore sorts first: 5.0 against 3.0 returns -1.
            return another.LoseScore>LoseScore? 1 : (another.LoseScore < LoseScore ? -1: 0);
        }
        // A null argument makes this object compare as greater.
        return 1;
    }
}

/*
 * Focus summary for one template: problem totals kept as text and a list of item details.
 * ItemDetail sorts by LoseScore, largest first, by the same rule as PersonQuestionDetail.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

/**
 * 品控焦点
 */
public class QSCProFcoItem {
    public String Name;
    public String TemplateId;
    public String ProblemTotal;
    public String ProblemLoseScoreTotal;
    public List<ItemDetail> ItemList;

    public static class ItemDetail implements Comparable<ItemDetail> {
        public String Id;
        public String TenantId;
        public String TenantName;
        public String ItemName;
        public float LoseScore;
        public String ProblemRate;
        public String LoseScoreRate;
        public int KeyPoint;
        public int Count;
        public int Index;
        public int ScoreType;

        @Override
        public int compareTo(ItemDetail another) {
            // A null other returns 1. Equal scores return 0, so a stable sort such as
            // Collections.sort keeps their input order.
            if (another != null) {
                if (another.LoseScore > LoseScore) return 1;
                if (another.LoseScore < LoseScore) return -1;
                return 0;
            }
            return 1;
        }
    }
}

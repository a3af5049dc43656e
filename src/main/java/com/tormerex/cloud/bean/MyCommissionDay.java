/*
 * Serializable holder of one day's commission: a total as text and goods grouped by type name,
 * each item with its unit, count and amount.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class MyCommissionDay implements Serializable{
    public String Sum;
    public List<GoodsTypes> GoodsTypes;
    
    public static class GoodsTypes implements Serializable{
        public String TypeName;
        public List<CutGoods> CutGoods;
        
        public static class CutGoods implements Serializable{
            public String Id;
            public String Name;
            public String Type;
            public String Unit;
            public int Num;
            public float Amount;
        }
    }
}

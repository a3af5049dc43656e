/*
 * Two Id/Name pair lists, Inspections and Brands, sharing the nested Item type.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class ProblemFilter {
    public List<Item> Inspections;
    public List<Item> Brands;
    
    public static class Item {
        public String Id;
        public String Name;
    }
}

/*
 * A named post point with a mutable list of scoring items. PointItem carries each item's name,
 * key-point code, score and image-upload flag, set through one of three constructors.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.ArrayList;
import java.util.List;

public class PostPoint {
    public String name;
    /**
     * Starts as an empty list, so items can be added without a null check.
     */
    public List<PointItem> items = new ArrayList<>();
    
    public static class PointItem {
        public String name;
        public int keyPoint;
        public int score;
        public boolean IsUploadImage;
        
        public PointItem() {
        }
        public PointItem(String name) {
            this.name = name;
        }
        public PointItem(String name,int keyPoint,int score,boolean IsUploadImage){
            this.name = name;
            this.keyPoint = keyPoint;
            this.score = score;
            this.IsUploadImage = IsUploadImage;
        }
    }
}

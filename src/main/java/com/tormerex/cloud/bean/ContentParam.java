/*
 * Serializable parameter carrying a Level, a value and a request item id.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class ContentParam implements Serializable{

    public int Level;
    public String value;
    public String requestItemId;
    public ContentParam(){
       // Every parameter starts at Level 0, so one whose Level is never set sorts together with
       // other level-0 values in ContentParamValue.
       this.Level = 0;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}

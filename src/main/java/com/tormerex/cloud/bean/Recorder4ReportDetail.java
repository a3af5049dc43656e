/*
 * Holds one dated report detail entry: a date string, a description and a list of item strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class Recorder4ReportDetail {
    public String Date;// ":"2023-06-13"
    public String Desc;
    public List<String> Items;

    public Recorder4ReportDetail() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}

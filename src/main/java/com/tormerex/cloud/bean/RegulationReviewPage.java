/*
 * One page of regulation review records together with the total review count, Serializable so it
 * can be passed whole.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;

public class RegulationReviewPage implements Serializable {

    //查阅条数
    public int ReviewTotalCount;
    public ArrayList<RegulationReview> RegulationReviewList;

    public RegulationReviewPage() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}

/*
 * Serializable holder that pairs a total review count with a list of RegulationReview entries; the
 * count is stored on its own and is not derived from the list's size.
 */
package com.tormerex.cloud.bean.regulation;

import com.tormerex.cloud.bean.RegulationReview;

import java.io.Serializable;
import java.util.ArrayList;

public class RegulationReviewPage implements Serializable{
	public int ReviewTotalCount;
	public ArrayList<RegulationReview> RegulationReviewList;
}

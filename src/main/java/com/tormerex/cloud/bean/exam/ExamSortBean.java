/*
 * A list of ExamSort entries with a separate total count.
 */
package com.tormerex.cloud.bean.exam;

import java.util.List;

public class ExamSortBean {

    public List<ExamSort> list;
    public int total;
}

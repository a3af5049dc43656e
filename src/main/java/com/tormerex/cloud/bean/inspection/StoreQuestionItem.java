/*
 * One inspected sub-item of a store question, with its comments, total score, date and the names
 * of the responsible and inspecting users.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

public class StoreQuestionItem implements Serializable {
    public String Id;

    public String Name; // 子项条例详细内容

    public List<InspectionComment> Comments;

    public float MarkScore; // 项总分

    public String Date;

    public String DutyUserName; // 责任人

    public String IspectionUserName; // 巡检人

}

/*
 * One failing item with its comments, total score, date and responsible and inspecting user names;
 * it has the same fields as StoreQuestionItem.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class UnOkItemDetail {
    public String Id;

    public String Name; // 子项条例详细内容

    public List<InspectionComment> Comments;

    public float MarkScore; // 项总分

    public String Date;

    public String DutyUserName; // 责任人

    public String IspectionUserName; // 巡检人


}

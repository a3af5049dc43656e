/*
 * One evaluation with its author's id, name, head and position, plus its list of replies.
 */
package com.tormerex.cloud.bean.training;

import java.util.List;

public class Evaluation {
    public String Id;
    public String UserId;
    public String UserName;
    public String UserHead;
    public String UserPosition;
    public String Content;
    public List<EvaluationReply> Replys;
}

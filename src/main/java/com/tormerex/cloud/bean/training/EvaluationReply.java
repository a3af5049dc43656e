/*
 * One reply under an Evaluation, with the replier's id, name, organization, head and position.
 */
package com.tormerex.cloud.bean.training;

public class EvaluationReply {
	public String UserId;
	public String UserName;
	public String Date;
    public String Content;
    public String UserOrg;
    public String UserHead;
    public String UserPosition;
}

/*
 * Holds one reply on a work log: the author's identity, organization and position, avatar, reply
 * text and time.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class WorklogReply implements Serializable {
    public String Id;
    public String CreatorId;
    public String ReplyContent;
    public String CreateTime;
    public String OrgName;
    public String PositionsName;
    public String ReplyUserName;
    public String HeadPortraitAddr;
    public String HeadId;
    public String TenantName;
}

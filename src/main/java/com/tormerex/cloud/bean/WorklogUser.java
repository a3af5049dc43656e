/*
 * Holds one recipient or copied user of a work log, with status and send-type int codes.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class WorklogUser implements Serializable {
    public String Id;
    public String UserId;
    public String UserName;
    public String HeadPortraitAddr;
    public String HeadId;
    public String CreateTime;
    public int Status;
    public int SendType;

}

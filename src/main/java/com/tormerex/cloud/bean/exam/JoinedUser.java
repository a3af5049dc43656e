/*
 * Exam-taker entry whose ExactLength and Score begin with preset sample values.
 */
package com.tormerex.cloud.bean.exam;

public class JoinedUser {
    public String UserId;
    public String UserName;
    public String PositionsName;
    public String HeadPortraitAddr;
    public String ExactLength = "9:01-9:28";
    public int Score = 20;

}

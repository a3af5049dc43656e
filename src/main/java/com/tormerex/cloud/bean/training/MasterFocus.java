/*
 * One mentor summary row: the user's identity and placement strings, counts of tasks, passes,
 * medals, advice and apprentices as ints, and PassRate kept as a string.
 */
package com.tormerex.cloud.bean.training;

public class MasterFocus {
    public String UserId;
    public String UserHead;
    public String UserName;
    public String UserOrg;
    public String UserDepartment;
    public String UserPosition;
    public int TaskCount;
    public int PassCount;
    public String PassRate;
    public int MedalCount;
    public int MedalScore;
    public int AdviceCount;
    public int ApprenticeCount;
}

/*
 * Plain holder for one person's score figures (full score, lost score, loss rate) with display
 * fields.
 */
package com.tormerex.cloud.bean.inspection;

public class PersonFocusUser {
    public String Id;

    public String Name;

    public String HeadImg;

    public String TenantName;

    public String PositionName;

    public float FullScore;

    public float LoseRate;

    public float LoseScore;

}

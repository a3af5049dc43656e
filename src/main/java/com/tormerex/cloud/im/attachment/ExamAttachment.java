/*
 * Carries an exam or test paper reference as a custom IM attachment whose numeric type is chosen
 * by the caller, so one class can serve more than one message type. Its public fields are written
 * by the constructors or parseData and packed under identically named keys by packData.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;

public class ExamAttachment extends CustomAttachment
{

    /**
     * No no-argument constructor exists, so whatever creates this for an incoming message must
     * already know the type code.
     */
    public ExamAttachment(int type)
    {
        super(type);
    }

    public String Id;
    public String SubId;
    public String ThirdId;
    public String Title;
    public String Profile;
    public String IsHQ;
    public String PaperName;
    public String IsNotTakeTheTest;
    /**
     * Defaults to 1 and only the ten-argument constructor or a payload value changes it.
     */
    public int IsAnalysis = 1;

    /**
     * Leaves IsAnalysis at its default of 1.
     */
    public ExamAttachment(int type, String id, String subId, String thirdId, String title, String profile, String paperName, String isHQ, String isNotTakeTheTest)
    {
        super(type);
        Id = id;
        SubId = subId;
        ThirdId = thirdId;
        Title = title;
        Profile = profile;
        IsHQ = isHQ;
        PaperName = paperName;
        IsNotTakeTheTest = isNotTakeTheTest;
    }

    public ExamAttachment(int type,String id, String subId, String thirdId, String title, String profile, String paperName, String isHQ, String isNotTakeTheTest,int IsAnalysis){
        super(type);
        Id = id;
        SubId = subId;
        ThirdId = thirdId;
        Title = title;
        Profile = profile;
        IsHQ = isHQ;
        PaperName = paperName;
        IsNotTakeTheTest = isNotTakeTheTest;
        this.IsAnalysis = IsAnalysis;
    }

    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        data.put("Id", this.Id);
        data.put("SubId", this.SubId);
        data.put("ThirdId", this.ThirdId);
        data.put("Title", this.Title);
        data.put("Profile", this.Profile);
        data.put("IsHQ", this.IsHQ);
        data.put("PaperName", this.PaperName);
        data.put("IsNotTakeTheTest", this.IsNotTakeTheTest);
        data.put("IsAnalysis", this.IsAnalysis);
        return data;
    }

    /**
     * Unlike the string fields, IsAnalysis survives a missing key: getInteger returns null and the
     * default 1 is restored, so a payload without it yields 1 while an explicit 0 yields 0.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        this.Id = data.getString("Id");
        this.SubId = data.getString("SubId");
        this.ThirdId = data.getString("ThirdId");
        this.Title = data.getString("Title");
        this.Profile = data.getString("Profile");
        this.IsHQ = data.getString("IsHQ");
        this.PaperName = data.getString("PaperName");
        this.IsNotTakeTheTest = data.getString("IsNotTakeTheTest");
        Integer IsAnalysis = data.getInteger("IsAnalysis");
        this.IsAnalysis = IsAnalysis == null?1:IsAnalysis;
    }
}

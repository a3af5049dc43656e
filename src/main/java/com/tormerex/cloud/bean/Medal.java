/*
 * Holds a medal with its description and the record of each time it was given; each record keeps
 * the sender, sender icon, time and message. Both classes are serializable and expose their public
 * fields through getters and setters as well as directly.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class Medal implements Serializable {
    public String medal;
    public String medal_description;// 徽章描述
    public List<MedalDetail> medalRecord;


    /**
     * One entry in medalRecord; its fields are public, so the accessors and direct field access
     * read the same values.
     */
    public static class MedalDetail implements Serializable{
    	public String sender;
    	public String sendTime;
    	public String senderIcon;
    	public String content;
    	
    	public String getContent() {
    		return content;
    	}
    	public String getSendTime() {
    		return sendTime;
    	}
    	public String getSender() {
    		return sender;
    	}
    	public String getSenderIcon() {
    		return senderIcon;
    	}
    	public void setContent(String content) {
    		this.content = content;
    	}
    	public void setSendTime(String sendTime) {
    		this.sendTime = sendTime;
    	}
    	public void setSender(String sender) {
    		this.sender = sender;
    	}
    	public void setSenderIcon(String senderIcon) {
    		this.senderIcon = senderIcon;
    	}
    }
    
    public String getMedal() {
		return medal;
    }
    public List<MedalDetail> getMedalRecord() {
		return medalRecord;
	}
    public String getMedal_description() {
		return medal_description;
	}

    public void setMedal( String medal ) {
    	this.medal = medal;
    }
    public void setMedal_description( String medal_description ) {
		this.medal_description = medal_description;
	}
    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getMedalRecord.
     */
    public void setMedalRecord( List<MedalDetail> medalRecord ) {
    	this.medalRecord = medalRecord;
    }

}

/*
 * Bundles an int Id, an int Type and a String Day for a mission submission request.
 */
package com.tormerex.cloud.module.medalTask.bean;

public class RequestSubmitMissionBean {

    /**
     * This is the only constructor, so Java supplies no no-arg one, and every instance must be
     * created with all three values.
     */
    public RequestSubmitMissionBean(int Id, int Type, String Day) {
        this.Id = Id;
        this.Type = Type;
        this.Day = Day;
    }

    private int Id;
    private int Type;
    private String Day;


    public String getDay() {
        return Day;
    }

    public int getId() {
        return Id;
    }

    public int getType() {
        return Type;
    }

    public void setDay(String Day) {
        this.Day = Day;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setType(int Type) {
        this.Type = Type;
    }
}

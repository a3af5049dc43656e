/*
 * Holds an Id, a Name and an int Status with getters and setters, plus a toString for readable
 * output.
 */
package com.tormerex.cloud.module.medalTask.bean;

public class PositionBean {


    private String Id;
    private String Name;
    private int Status;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public int getStatus() {
        return Status;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    @Override
    public String toString() {
        return "PositionBean{" +
                "Id='" + Id + '\'' +
                ", Name='" + Name + '\'' +
                ", Status=" + Status +
                '}';
    }
}

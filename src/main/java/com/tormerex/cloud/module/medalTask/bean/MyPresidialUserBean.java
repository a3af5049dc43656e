/*
 * Holds one user's Id, Name, Head and TenantId together with an int Count and a CanAddExtra flag,
 * all private with getters and setters. It implements Serializable with no serialVersionUID, so
 * changing its fields changes the computed serial version.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.io.Serializable;

public class MyPresidialUserBean  implements Serializable {

    private String Id;
    private String Name;
    private String Head;
    private String TenantId;
    /**
     * Stored as given with no lower bound; it is 0 when never set, just as CanAddExtra is false.
     */
    private int Count;
    private boolean CanAddExtra;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getHead() {
        return Head;
    }

    public String getTenantId() {
        return TenantId;
    }

    public int getCount() {
        return Count;
    }

    public boolean isCanAddExtra() {
        return CanAddExtra;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setHead(String Head) {
        this.Head = Head;
    }

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    public void setCanAddExtra(boolean CanAddExtra) {
        this.CanAddExtra = CanAddExtra;
    }
}

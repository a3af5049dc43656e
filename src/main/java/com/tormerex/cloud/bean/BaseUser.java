/*
 * Serializable user reference made of an id, a name and a head image. The empty constructor leaves
 * all three null.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class BaseUser implements Serializable {
    public String Id;
    public String Name;
    public String UserHead;

    public BaseUser() {
    }

    public BaseUser(String id, String name, String head) {
        this.Id = id;
        this.Name = name;
        this.UserHead = head;
    }
}

package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * A role (a named group of members) of the company.
 */
public class Role implements Serializable {

    public String Id;
    public String Name;

    public String getId() {
        return Id;
    }
}

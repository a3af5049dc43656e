package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * A job position of the company.
 */
public class Position implements Serializable {

    public String Id;
    public String Name;

    public Position() {
    }

    public Position(String id, String name) {
        this.Id = id;
        this.Name = name;
    }
}

package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * A store (an org unit of the company) as a chooser returns it.
 */
public class Store implements Serializable {

    public String Id;
    public String Name;
    public String BrandName;
}

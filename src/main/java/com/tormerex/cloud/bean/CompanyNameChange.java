/*
 * Company name change payload of an id and a new name.
 */
package com.tormerex.cloud.bean;

/**
 * 公司名称变更model
 */
public class CompanyNameChange {
    public String Id;
    public String Name;

    public CompanyNameChange() {
        super();
    }

    public CompanyNameChange(String id, String name) {
        Id = id;
        Name = name;
    }
}

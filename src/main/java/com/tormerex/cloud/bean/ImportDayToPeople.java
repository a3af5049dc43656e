/*
 * Pairs an id with a name. Both are set through the only constructor and can be changed later
 * through the setters.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ImportDayToPeople {
    private String Id;
    private String Name;

    public ImportDayToPeople(String id, String name) {
        Id = id;
        Name = name;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }
}

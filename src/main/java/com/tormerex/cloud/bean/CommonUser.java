/*
 * Simple holder for a user's id, name and head icon, all set once through the constructor.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class CommonUser {

    public String Name;
    public String Id;
    public String HeadIcon;


    /**
     * Takes the id first and the name second, unlike the field order, so callers must pass (id,
     * name, headIcon).
     */
    public CommonUser(String id,String name, String headIcon) {
        this.Name = name;
        this.Id = id;
        this.HeadIcon = headIcon;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}

package com.tormerex.cloud.bean.wallet;

/**
 * A reward or punishment category, as Honor/GetRapCategory lists it.
 */
public class GetRapCategoryBean {

    public String Id;
    public String Name;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}

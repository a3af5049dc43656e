package com.tormerex.cloud.bean.personnel;

/**
 * A user's position, as Personnel/GetUserPositions lists it.
 */
public class UserPositionBean {

    public String Id;
    public String Name;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}

/*
 * Brand, position, node and special ids plus a date range, copied with clone().
 */
package com.tormerex.cloud.bean.training;

import java.io.Serializable;

public class FocusRange implements Serializable, Cloneable {
    public String brandId;
    public String positionId;
    public String nodeId;
    public String specialId;
    public String startDate;
    public String endDate;

    @Override
    public FocusRange clone(){
        try {
            return (FocusRange) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}

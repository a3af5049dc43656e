/*
 * Serializable holder of a commission entry's status, date and content text.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class MyCommission implements Serializable{
    public int Statu;
    public String CurrentDate;
    public String Content;
}

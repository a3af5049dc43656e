/*
 * Brand record made of an id and a display name.
 */
package com.tormerex.cloud.bean;

public class Brand {
    public String Id;
    public String Name;//金士顿、西部数据等
}

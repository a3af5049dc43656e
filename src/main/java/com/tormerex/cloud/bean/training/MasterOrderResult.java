/*
 * Mentor ranking reply: the ordered OrderMaster list plus the caller's own entry.
 */
package com.tormerex.cloud.bean.training;

import java.util.ArrayList;

public class MasterOrderResult {
    /** 指导的任务数排名 */
    public ArrayList<OrderMaster> Orders;
    /** 当前导师指导的任务数排名信息 */
    public OrderMaster MyOrder;
}

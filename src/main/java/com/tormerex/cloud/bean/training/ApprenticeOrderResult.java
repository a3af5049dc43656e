/*
 * Ranking reply: the ordered apprentice list plus the current user's own entry.
 */
package com.tormerex.cloud.bean.training;

import java.util.ArrayList;

public class ApprenticeOrderResult {
    /** 徒弟列表 */
    public ArrayList<OrderApprentice> Orders;
    /** 我的徒弟排名信息 */
    public OrderApprentice MyOrder;
}

/*
 * Per-tenant summary of failing items: a count, the lost score and the item list.
 */
package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class TenantNoGoodBean {
    public String TenantName;

    public String TenantId;

    public int Count;

    public float LoseScore;

    public List<UnOkItemDetail> ItemListByDetail;
}

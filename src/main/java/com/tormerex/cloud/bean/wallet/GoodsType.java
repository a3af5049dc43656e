/*
 * Groups a list of CutGood entries under one type name; serializable.
 */
package com.tormerex.cloud.bean.wallet;

import java.io.Serializable;
import java.util.List;

public class GoodsType implements Serializable {
    public String TypeName;
    public List<CutGood> CutGoods;
}

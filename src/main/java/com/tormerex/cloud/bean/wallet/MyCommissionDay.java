/*
 * Daily total kept as a String, with its goods grouped by GoodsType.
 */
package com.tormerex.cloud.bean.wallet;

import java.io.Serializable;
import java.util.List;

public class MyCommissionDay implements Serializable {
	public String Sum;
	public List<GoodsType> GoodsTypes;
}

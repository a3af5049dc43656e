package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

public class InspectionMultiReport implements Serializable {

	public String Content;
	public String InspectionName;
	/**
	 * ItemCount is a string, while OkItem and UnOkItem are ints.
	 */
	public String ItemCount;
	public int OkItem;
	public int UnOkItem;
	public List<InspectionReportStore> Rows;
}

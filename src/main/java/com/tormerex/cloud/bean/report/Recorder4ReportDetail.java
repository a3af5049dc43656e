/*
 * Dated description with a list of item strings.
 */
package com.tormerex.cloud.bean.report;

import java.util.List;

public class Recorder4ReportDetail {
	public String Date;
	public String Desc;
	public List<String> Items;
}

/*
 * Result holder that bundles report items with their attached images and cloud files.
 */
package com.tormerex.cloud.bean.report;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;

import java.util.List;

public class DailyReportResult {
	public List<DailyReportItem> Items;
	public List<Image> Images;
	public List<CloudFile> CloudDisk;
}

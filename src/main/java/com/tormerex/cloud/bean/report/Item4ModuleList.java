/*
 * One report in a module listing: id, name, code, image and date, a report flag and a system
 * marker, plus its detail rows, images and cloud files.
 */
package com.tormerex.cloud.bean.report;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;

import java.util.ArrayList;
import java.util.List;

public class Item4ModuleList {
	public String Id;
	public String Name;
	public String Code;
	public String ImgUrl;
	public String Date;
	public boolean Report;
	public boolean IsSystem;
	public ArrayList<CheckReportDetail> ReportItems;
	public List<Image> Images;
	public List<CloudFile> CloudDisk;
}

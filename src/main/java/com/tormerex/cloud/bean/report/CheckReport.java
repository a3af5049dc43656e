/*
 * Serializable report for one tenant that links a daily report id to its detail rows, images and
 * cloud files, plus a display flag used by the view.
 */
package com.tormerex.cloud.bean.report;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckReport implements Serializable{
    public String TenantId;
    public String TenantName;
    public String DailyReportId;
    public ArrayList<CheckReportDetail> ReportItems;
    public List<Image> Images;
    public List<CloudFile> CloudDisk;
    public boolean expanded = true; // expanded是各个门店多图或多报表的view是否显示的标识.默认显示
}

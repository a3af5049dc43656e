/*
 * Describes one file (paths, name, extension and size) with read and user totals and a list of
 * per-user read records.
 */
package com.tormerex.cloud.bean.foundation;

import java.util.ArrayList;

public class FoundationItemInfo {

    public String Id;
    public String PdfPath;
    public String SourcePath;
    public String Extension;
    public String Name;
    public long Size;
    public int ReadCount;
    public int UserCount;
    public ArrayList<FoundationItemInfoUser> ReadInfo;
}

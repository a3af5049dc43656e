/*
 * Holds one tenant's file listing with storage figures (cloudSize, maxFileSize, usedSize) and a
 * tree of CommonItem entries that nest through their Children lists. Both classes are
 * Serializable, so the whole tree can be written with Java serialization as long as each list it
 * holds is serializable. The local group fields start from fixed defaults until they are set.
 */
package com.tormerex.cloud.bean.foundation;

import java.io.Serializable;
import java.util.List;

public class FoundationCommonFile implements Serializable {
    public String TenantId;
    public long cloudSize;
    public long maxFileSize;
    public List<CommonItem> files;
    public CommonItem localGroupCommonItem;
    public String localGroupName;
    public String localGroupIsCode = "-1";
    public long usedSize;
    //1为被打开 0为关闭
    public String localOpenClose = "0";

    public static class CommonItem implements Serializable {
        public String Id;
        public String ParentId;
        public int Type;
        public String Name;
        public int ModelType;
        public String SourcePath;
        public String Extension;
        public int Size;
        public int IsMarked;
        public int Count;
        public int HasAllowForwarding;
        /**
         * Starts as an empty string rather than null, so reading it before a value is assigned
         * gives "".
         */
        public String CreateTime = "";
        public int FolderLevel;
        public String AppUrl;
        public String PdfPath;
        /**
         * Child items of the same type, forming a tree of any depth.
         */
        public List<CommonItem> Children;
        public String IsCode;
        public String ItemCode;
        public Boolean unread;
    }

    /**
     * Prints TenantId, the sizes and files. The local group fields and localOpenClose are left
     * out.
     */
    @Override
    public String toString() {
        return "FoundationCommonFile{" +
                "TenantId='" + TenantId + '\'' +
                ", cloudSize=" + cloudSize +
                ", maxFileSize=" + maxFileSize +
                ", files=" + files +
                ", usedSize=" + usedSize +
                '}';
    }
}

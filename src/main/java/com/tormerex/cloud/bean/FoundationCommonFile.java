package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class FoundationCommonFile {

	public long maxFileSize; //内部存储空间
	public long cloudSize; //云存储容量
	public String TenantId;
	/**
	 * usedSize pairs with maxFileSize, both internal storage; cloudSize is a separate capacity.
	 */
	public long usedSize;  // 内部已使用空间
	public List<CommonItem> files;

	public FoundationCommonFile() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public static class CommonItem {
		public String Id;  //文件夹id
		public String ParentId;// 父文件夹id
		public int FolderLevel; // 文件夹层级
		public String Name;// 文件(夹)名称
		public int Type;  // 0文件  1 文件夹
		public int ModelType; // 类型  0自建 1公共  2共享 3系统 4我的云
		/**
		 * Size is an int while the storage totals are long, so one item larger than
		 * Integer.MAX_VALUE cannot be held.
		 */
		public int Size;  // 文件大小
		public int Count; // 文件数量
		public String IsCode; // 是否代码库  0否 1是
		public String Extension; // 文件格式(.doc .jpg等)
		public String SourcePath; // 原文件oss地址或文件夹地址
		public String AppUrl;  //公共中，轻应用地址
		public String CreateTime = "";
		public String ItemCode;  //代码库ItemCode
		public String PdfPath;
		/**
		 * A boxed Boolean, so null (no read state given) is distinct from false.
		 */
		public Boolean unread; // 是否阅读

		public CommonItem() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}

}

/*
 * Describes a download folder or file entry: its name, code, a type flag and the files it holds,
 * each file with a name, download id and cloud path. Both classes are plain holders whose public
 * fields are also exposed through getters and setters.
 */
package com.tormerex.cloud.bean;

import java.util.List;

public class MyDownload {
	public String name;// 文件夹名称
	public String code;// 文件夹code
	public int type;// 文件夹类型 0:是文件夹    1：是文件
	public List<DownFile> items;
	
	public String getCode() {
		return code;
	}
	public List<DownFile> getItems() {
		return items;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public void setCode( String code ) {
		this.code = code;
	}
	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setItems( List<DownFile> items ) {
		this.items = items;
	}
	public void setName( String name ) {
		this.name = name;
	}
	public void setType( int type ) {
		this.type = type;
	}
	
	public static class DownFile{
		public String name;//文件名
		public String downLoadId;//文件的id
		public String filePath;//文件云路径
		public String getDownLoadId() {
			return downLoadId;
		}
		public String getFilePath() {
			return filePath;
		}
		public String getName() {
			return name;
		}
		public void setDownLoadId( String downLoadId ) {
			this.downLoadId = downLoadId;
		}
		public void setFilePath( String filePath ) {
			this.filePath = filePath;
		}
		public void setName( String name ) {
			this.name = name;
		}
	}
}

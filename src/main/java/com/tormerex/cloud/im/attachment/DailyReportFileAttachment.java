/*
 * Carries a daily report file reference (id, URL, name, file type, size) as a custom IM attachment
 * tagged CustomAttachmentType.DailyReportFile. A sender fills it through the five-argument
 * constructor and the base toJson calls packData; a receiver starts from the no-argument
 * constructor and the base fromJson calls parseData.
 */
package com.tormerex.cloud.im.attachment;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

/**
 * 日志文件消息体
 *
 */
public class DailyReportFileAttachment extends CustomAttachment{
	
	private String Id;
	private String Url;
	private String FileName;
	private String FileType;
	private long Size;
	
	public DailyReportFileAttachment() {
		super(CustomAttachmentType.DailyReportFile);
	}
	
	/**
	 * Chains to the no-argument constructor first so the attachment type is set before the fields.
	 */
	public DailyReportFileAttachment(String id,String url,String fileName,String type,long size) {
		this();
		this.Id = id;
		this.Url = url;
		this.FileName = fileName;
		this.FileType = type;
		this.Size = size;
	}

	public String getFileName() {
		return FileName;
	}

	public String getFileType() {
		return FileType;
	}

	public String getId() {
		return Id;
	}

	public long getSize() {
		return Size;
	}

	public String getUrl() {
		return Url;
	}

	/**
	 * Keys must match those read in parseData exactly, or the receiver gets null for that field.
	 */
	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		data.put("Id", Id);
		data.put("FileName", FileName);
		data.put("Url", Url);
		data.put("FileType", FileType);
		data.put("Size", Size);
		return data;
	}

	/**
	 * Absent string keys come back null and an absent Size becomes 0 through getLongValue; the
	 * payload and each field are written to the error log.
	 */
	@Override
	protected void parseData(JSONObject data) {
		Log.e("wewew", data.toJSONString());
		this.Id = data.getString("Id");
		this.FileName = data.getString("FileName");
		this.Url = data.getString("Url");
		this.FileType = data.getString("FileType");
		this.Size = data.getLongValue("Size");
		Log.e("wewew", String.valueOf(Id));
		Log.e("wewew", String.valueOf(FileName));
		Log.e("wewew", String.valueOf(Url));
		Log.e("wewew", String.valueOf(FileType));
		Log.e("wewew", Size+"");
	}
}

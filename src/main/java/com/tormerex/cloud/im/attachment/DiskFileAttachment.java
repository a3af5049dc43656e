/*
 * Carries a cloud-disk file reference (id, URL, name, End, size) as a custom IM attachment tagged
 * CustomAttachmentType.DiskFile. A sender fills it through the five-argument constructor and
 * toJson calls packData; a receiver starts empty and fromJson calls parseData with the same five
 * keys.
 */
package com.tormerex.cloud.im.attachment;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

/**
 * 网盘文件消息体
 *
 */
public class DiskFileAttachment extends CustomAttachment{
	
	private String Id;
	private String Url;
	private String FileName;
	private String End;
	private long Size;
	
	public DiskFileAttachment() {
		super(CustomAttachmentType.DiskFile);
	}
	
	/**
	 * Chains to the no-argument constructor first so the attachment type is set before the fields.
	 */
	public DiskFileAttachment(String id,String url,String fileName,String end,long size) {
		this();
		this.Id = id;
		this.Url = url;
		this.FileName = fileName;
		this.End = end;
		this.Size = size;
	}

	public String getEnd() {
		return End;
	}

	public String getFileName() {
		return FileName;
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
	 * Each key here is read back under the same name in parseData; renaming one side alone loses
	 * that field.
	 */
	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		data.put("Id", Id);
		data.put("FileName", FileName);
		data.put("Url", Url);
		data.put("End", End);
		data.put("Size", Size);
		return data;
	}

	/**
	 * Absent string keys come back null and an absent Size becomes 0; the payload and each field
	 * are written to the error log.
	 */
	@Override
	protected void parseData(JSONObject data) {
		Log.e("wewew", data.toJSONString());
		this.Id = data.getString("Id");
		this.FileName = data.getString("FileName");
		this.Url = data.getString("Url");
		this.End = data.getString("End");
		this.Size = data.getLongValue("Size");
		Log.e("wewew", Id+"");
		Log.e("wewew", FileName+"");
		Log.e("wewew", Url+"");
		Log.e("wewew", End+"");
		Log.e("wewew", Size+"");
	}
}

/*
 * Shares a sign-in report file as a SignInReportCard attachment with an id, a URL, a file name, a
 * file type and a long size. The constructor and parseData fill the same five private fields,
 * which are read only through getters. packData writes them under matching keys.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

public class SignInReportCardAttachment extends CustomAttachment{
	private String Id;
	private String Url;
	private String FileName;
	private String FileType;
	private long Size;
	
	public SignInReportCardAttachment() {
		super(CustomAttachmentType.SignInReportCard);
	}
	
	public SignInReportCardAttachment(String Id,String Url,String FileName,String FileType,long Size){
		this();
		this.Id=Id;
		this.Url=Url;
		this.FileName=FileName;
		this.FileType=FileType;
		this.Size=Size;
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
	
	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
		data.put("Id", Id);
		data.put("FileName",FileName);
		data.put("Url", Url);
		data.put("FileType", FileType);
		data.put("Size", Size);
		return data;
	}
	@Override
	protected void parseData(JSONObject data) {
		Id=data.getString("Id");
		FileName=data.getString("FileName");
		Url=data.getString("Url");
		FileType=data.getString("FileType");
		// Size is read as a long, so values beyond the int range survive the round trip. An absent
		// key gives 0.
		Size=data.getLongValue("Size");
	}

}

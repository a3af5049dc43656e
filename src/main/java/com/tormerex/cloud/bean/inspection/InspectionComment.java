/*
 * Serializable comment on an inspection result, with text, author details, pictures and sounds.
 * InspectionReportComment extends it, and its copy constructor takes most of these fields.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;

import java.io.Serializable;
import java.util.ArrayList;

public class InspectionComment implements Serializable {

	public String Id;
	public String ResultId;
	public String UserId;
	public String UserHead;
	public String Content;
	public String CreateTime;
	public String Name;
	public ArrayList<Picture> Imgs;
	public String LocalContent;//本地存储无网时的内容
	public ArrayList<Sound> Sounds;
}

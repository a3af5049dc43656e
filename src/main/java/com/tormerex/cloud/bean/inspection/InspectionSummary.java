/*
 * Serializable inspection summary with author, text, pictures and sounds. It holds both CreatorId
 * and UserId, and nothing here links the two.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;

import java.io.Serializable;
import java.util.ArrayList;

public class InspectionSummary implements Serializable {

	public String Id;
	public String Name;
	/**头像*/
	public String UserHead;
	public String CreateTime;
	/**创建人*/
	public String CreatorId;
	public String UserId;
	public String Content;
	public ArrayList<Picture> Imgs;
	public ArrayList<Sound> Sounds;
}

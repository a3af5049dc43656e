package com.tormerex.cloud.bean.performance;

import java.io.Serializable;
import java.util.List;

public class MyAppeal implements Serializable{

	public String AimedUserId; // 被申诉人ID
	public String NewScore;  //申诉后的分数
	public String CheckorName;  //申诉人姓名
	public String Score;  //被申诉的分数
	public String FullScore;  //被申诉的满分
	public String Reason;      //原因
	public int Statu;    //状态
	public String CreateTime;     //时间

	public String Id;  //申诉对象id
	/**
	 * Uses the nested MyAppeal.Picture type, not com.tormerex.cloud.bean.Picture; the two lists are
	 * not interchangeable.
	 */
	public List<Picture> Files; // 照片
	public String WorkContent;  //工作成果内容
	public String HandleRemark; //处理结果

	/**
	 * Holds only the full picture path.
	 */
	public static class Picture implements Serializable {

		public String PicUrl; //图片全路径
	}
}

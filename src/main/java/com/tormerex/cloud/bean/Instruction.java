package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Instruction extends TimeObject implements Serializable {

	public String Id;// id
	public int Type;// 指令类型 0,待办 1,发布 2,评论 3,完成 4,修改 5,转发 6,抄送 7加入 8移除 9评论收到的评论
	public String Content;
	public InstructionUser Executor;// 执行人
	public String HelpersString;// 协助人名字
	public List<InstructionUser> Helpers;// 协助人
	public String CCUsersString;// 抄送人名字
	public List<InstructionUser> CCUsers;// 抄送人
	public InstructionUser Creator;// 创建者
	public int Statu;// 当前人的执行状态 0待办 1未完成 2已完成
	public String CreateTime;// 创建时间
	public String FinishTime;// 完成时间
	public int RatingStatus;// 评价状态 1为可评价 2为已评价
	/** 提供给语音助手修改 */
	public ArrayList<CloudFile> yunpanattrs;
	/** 文件附件 */
	public ArrayList<InstructionFile> attrs;
	/** 图片附件 */
	public ArrayList<Picture> files;
	/** 语音 */
	public ArrayList<Sound> sounds;

	public Instruction() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * Builds yunpanattrs from attrs on the first call and caches it. Later calls return that same
	 * list even if attrs changes. Returns null when both are null.
	 */
	public ArrayList<CloudFile> cloudFiles() {
		if (attrs != null && yunpanattrs == null) {
			yunpanattrs = new ArrayList<CloudFile>();
			for (InstructionFile attr : attrs) {
				CloudFile yunpanAttr = new CloudFile();
				yunpanAttr.sourcePath = attr.Url;
				yunpanAttr.extension = attr.extension;
				yunpanAttr.name = attr.Name;
				yunpanAttr.size = attr.Size;
				yunpanattrs.add(yunpanAttr);
			}
		}
		return yunpanattrs;
	}
}

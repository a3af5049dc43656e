package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

/***
 * 指令临时保存实体类 防止内容丢失
 */
public class InstructionCache {

	// 日历返回的时间
	public String date;
	// 指令内容
	public String content;
	// 抄送人名字的拼接
	public String sbCopyNames;
	// 抄送人ID的拼接
	public String sbCopyIds;
	// 协助人名字的拼接
	public String sbHelperNames;
	// 协助人的ID拼接
	public String sbHelperIds;
	// 执行人
	public SimpleUser excutorUser;
	// 选择的语音
	public Sound sound;
	// 语音转换成功的文字
	public String soundText;
	// 选择的云盘文件
	public CloudFile cloudFile;
	// 选择图片
	public ArrayList<SelectImage> images;
	// 选中的协助像
	public ArrayList<String> helperIds;
	// 选中的抄送人
	public ArrayList<String> copyIds;

	/**
	 * Every field starts as null, and a draft may hold any subset of them.
	 */
	public InstructionCache() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

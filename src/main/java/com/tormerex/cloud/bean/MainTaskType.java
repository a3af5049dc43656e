package com.tormerex.cloud.bean;

/**
 * Main task kinds; systempublish_video keeps its name as spelled.
 */
public enum MainTaskType {
	INSTANT,
	systempublish_video,
	UPLOAD_FILE,//上传文件
	HEAD
}

/*
 * Lists honor background task kinds; the only constant is ADD_HONOR.
 */
package com.tormerex.cloud.bean.honor;

public enum HonorTaskType {
	ADD_HONOR,//新增荣誉
	;
}

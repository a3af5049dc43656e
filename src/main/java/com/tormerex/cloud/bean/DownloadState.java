/*
 * Download lifecycle states: INIT, RUN, PAUSE, END and ERROR.
 */
package com.tormerex.cloud.bean;

public enum DownloadState {
	INIT,RUN,PAUSE,END,ERROR;

}

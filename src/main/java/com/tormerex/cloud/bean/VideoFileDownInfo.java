/*
 * Wraps a VideoFile with a download time and a look flag; two infos are equal when their wrapped
 * files are equal, which VideoFile decides by Id.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class VideoFileDownInfo implements Serializable {
	/**
	 * Private, so other classes build instances only through the constructors that take a
	 * VideoFile.
	 */
	private VideoFileDownInfo() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public long downTime;
	public VideoFile videoFile;
	public boolean look;

	/**
	 * downTime stays 0 and look stays false until set.
	 */
	public VideoFileDownInfo(VideoFile videoFile) {
		super();
		this.videoFile = videoFile;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public VideoFileDownInfo(VideoFile videoFile, long downTime) {
		super();
		this.downTime = downTime;
		this.videoFile = videoFile;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o != null && o instanceof VideoFileDownInfo) {
			VideoFileDownInfo another = (VideoFileDownInfo) o;
			// A null videoFile makes this info equal to nothing.
			if (videoFile != null && videoFile.equals(another.videoFile)) {
				isEquals = true;
			}
		}
		return isEquals;
	}
}

/*
 * Groups a list of VideoFile entries under one id and name.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class FoundationVideoFile {

	public String Id;
	public String Name;
	public List<VideoFile> VideoList;

	public FoundationVideoFile() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

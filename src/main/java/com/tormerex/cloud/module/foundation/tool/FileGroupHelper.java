/*
 * Turns flat server listings into display groups. buildGroups sorts the raw items of a
 * FoundationCommonFile into an optional group for the item whose ItemCode is CLOUDDISKCPTJ, then
 * one group per folder (ModelType 1) built from that folder's Children, then a final 其他 group for
 * loose files (ModelType 0). groupVideos keeps Type 1 videos as groups and wraps every other video
 * in a synthesized 其他 group. Both return an empty list for null input; otherwise the 其他 group is
 * always appended last, even when empty.
 */
package com.tormerex.cloud.module.foundation.tool;

import com.tormerex.cloud.bean.foundation.FoundationCommonFile;
import com.tormerex.cloud.bean.foundation.FoundationCommonFile.CommonItem;
import com.tormerex.cloud.bean.foundation.VideoFile;

import java.util.ArrayList;
import java.util.List;

public class FileGroupHelper {

	public static ArrayList<FoundationCommonFile> buildGroups(FoundationCommonFile rawData){
		ArrayList<FoundationCommonFile> datas = new ArrayList<FoundationCommonFile>();
		if(rawData != null){
			List<CommonItem> rawItems = rawData.files;
			CommonItem cloudDiskLabel = null;
			List<CommonItem> folders = new ArrayList<CommonItem>();
			List<CommonItem> files = new ArrayList<CommonItem>();
			for(int i=0; i<rawItems.size(); i++){
				CommonItem rawItem = rawItems.get(i);
				// The ItemCode check runs first, so that item never becomes a folder whatever its
				// ModelType; if several items match, the last one is kept. Items with any other
				// ModelType are dropped.
				if("CLOUDDISKCPTJ".equals(rawItem.ItemCode)){
					cloudDiskLabel = rawItem;
				}else if(rawItem.ModelType == 1 && !"CLOUDDISKCPTJ".equals(rawItem.ItemCode)){
					folders.add(rawItem);
				}else if(rawItem.ModelType == 0){
					files.add(rawItem);
				}
			}
			if(cloudDiskLabel != null){
				List<CommonItem> children = new ArrayList<CommonItem>();
				children.add(cloudDiskLabel);
				FoundationCommonFile cloudData = new FoundationCommonFile();
				cloudData.localGroupName = cloudDiskLabel.Name;
				cloudData.files = children;
				cloudData.localGroupCommonItem = cloudDiskLabel;
				datas.add(cloudData);
			}
			for(CommonItem folder : folders){
				FoundationCommonFile data = new FoundationCommonFile();
				data.localGroupName = folder.Name;
				data.localGroupIsCode = folder.IsCode;
				data.files = folder.Children;
				data.localGroupCommonItem = folder;
				datas.add(data);
			}
			FoundationCommonFile otherData = new FoundationCommonFile();
			otherData.localGroupName = "其他";
			otherData.files = files;
			datas.add(otherData);
		}
		return datas;
	}

	public static ArrayList<VideoFile> groupVideos(ArrayList<VideoFile> rawData){
		ArrayList<VideoFile> groupVideos = new ArrayList<VideoFile>();
		if(rawData != null){
			ArrayList<VideoFile> otherFolder = new ArrayList<VideoFile>();
			for(VideoFile video : rawData){
				if(video.Type == 1){
					groupVideos.add(video);
				}else{
					otherFolder.add(video);
				}
			}
			VideoFile otherGroup = new VideoFile();
			otherGroup.Type = 1;
			otherGroup.Children = otherFolder;
			otherGroup.Name = "其他";
			otherGroup.unread = false;
			// E.g. input A (Type 1), B (Type 0), C (Type 2) gives A, then a 其他 group holding B and
			// C with SubCount 2.
			otherGroup.SubCount = otherFolder.size();
			groupVideos.add(otherGroup);
		}
		return groupVideos;
	}

}

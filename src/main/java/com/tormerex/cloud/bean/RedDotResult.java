package com.tormerex.cloud.bean;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Aggregated red-dot state for one item: its own read flag and deletion time, plus unread children
 * counted per child type.
 */
public class RedDotResult implements Serializable {
	private String itemId;//红点id或类型id
	private boolean read;
	private long deleteTime;
	private Set<String> ids;
	private Set<String> unreadChildIds;//未读子项的红点id
	private SparseIntArray unreadTypeArray;//按子项类型统计的未读数量
	
	public RedDotResult(String itemId){
		this.itemId = itemId;
		read = true;
		deleteTime = 0l;
		ids = new HashSet<String>();
		unreadChildIds = new HashSet<String>();
		unreadTypeArray = new SparseIntArray();
	}

	/**
	 * 添加红点
	 * @return 红点晚于删除时间或已经存在返回false，否则返回true
	 */
	public boolean addRedDot(RedDot redDot){
		// Once the item is deleted, dots dated after the deletion time are refused.
		if(deleteTime!=0&&redDot.getDate()>deleteTime){
			return false;
		}
		// Each dot id is applied only once, so a repeated id returns false.
		if(ids.add(redDot.getId())){
			// Dots without a child id set the item's own read state and deletion time.
			if(TextUtils.isEmpty(redDot.getChildId())||TextUtils.equals("00000000-0000-0000-0000-000000000000", redDot.getChildId())){
				read = redDot.isRead();
				if(redDot.isDelete()){
					deleteTime = redDot.getDate();
				}
			}else{
				if(redDot.isDelete()){
					// Per-type counts change only when the unread set changes, so they stay in
					// step with unreadChildIds.
					if(unreadChildIds.remove(redDot.getChildId())){
						unreadTypeArray.put(redDot.getChildType(), unreadTypeArray.get(redDot.getChildType()) - 1);
					}else{
						return true;
					}
				}else if(redDot.isRead()==false){
					if(unreadChildIds.add(redDot.getChildId())){
						unreadTypeArray.put(redDot.getChildType(), unreadTypeArray.get(redDot.getChildType()) + 1);
					}else{
						return true;
					}
				}else{
					if(unreadChildIds.remove(redDot.getChildId())){
						unreadTypeArray.put(redDot.getChildType(), unreadTypeArray.get(redDot.getChildType()) - 1);
					}else{
						return true;
					}
				}
			}
		}else{
			return false;
		}
		return true;
	}

	public String getItemId() {
		return itemId;
	}
	
	/**
	 * A deleted item reports no unread children.
	 */
	public int getUnreadChildCount(){
		return deleteTime>0?0:unreadChildIds.size();
	}
	
	public int getUnreadChildCount(int childType) {
		return deleteTime>0?0:unreadTypeArray.get(childType);
	}
	
	public Set<String> getUnreadChildIds() {
		return unreadChildIds;
	}
	
	public boolean hasRedDot(String id){
		return ids.contains(id);
	}
	
	public boolean isDelete(){
		return deleteTime>0;
	}
	
	public boolean isRead(){
		return deleteTime>0||read;
	}
	
	/**
	 * Returns false when nothing changed. ids is not cleared, so dots already seen are still
	 * refused.
	 */
	public boolean read(){
		if(read&&unreadChildIds.size()<=0){
			return false;
		}else{
			read = true;
			unreadChildIds.clear();
			unreadTypeArray.clear();
			return true;
		}
	}
}

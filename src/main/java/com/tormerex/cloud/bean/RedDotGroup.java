package com.tormerex.cloud.bean;

import com.tormerex.cloud.util.LogManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Red dots for one cls, grouped by type and then by itemId.
 */
public class RedDotGroup implements Serializable {

	private String cls;// 标识id
	private RedDot lastRedDot;// 最后一条显示消息的消息
	/** 类型-红点列表 */
	private Map<Integer, Map<String, RedDotResult>> typeRedDotMap;// 类型，红点内容

	public RedDotGroup(String cls, Map<Integer, Map<String, RedDotResult>> typeRedDotMap) {
		super();
		this.cls = cls;
		// A null map becomes an empty one; a given map is used directly, so outside changes show
		// here.
		if (typeRedDotMap == null) {
			this.typeRedDotMap = new HashMap<Integer, Map<String, RedDotResult>>();
		} else {
			this.typeRedDotMap = typeRedDotMap;
		}

	}

	/**
	 * Creates the type map and item entry as needed. Returns true only if the item's RedDotResult
	 * accepts the dot.
	 */
	public boolean addRedDot(RedDot redDot) {
		boolean result = false;

		Map<String, RedDotResult> redDotResultMap = getRedDotResultByType(redDot.getType());
		if (redDotResultMap == null) {// 类型下无红点内容
			redDotResultMap = new HashMap<String, RedDotResult>();
			setRedDotResultByType(redDot.getType(), redDotResultMap);
		}
		RedDotResult newRedDotResult = redDotResultMap.get(redDot.getItemId());
		if (newRedDotResult == null) {
			newRedDotResult = new RedDotResult(redDot.getItemId());
			redDotResultMap.put(newRedDotResult.getItemId(), newRedDotResult);
		}

		if (newRedDotResult.addRedDot(redDot)) {
			// Only a shown message with a strictly later date replaces lastRedDot; an equal date
			// keeps the earlier one.
			if (redDot.isShowMessage() && (lastRedDot == null || lastRedDot.getDate() < redDot.getDate())) {
				lastRedDot = redDot;
			}
			result = true;
		}

		return result;
	}

	/** 将某一红点移到新类型下，返回是否有改变 */
	public boolean changeType(int type, String itemId, int newType) {
		boolean result = false;

		Map<String, RedDotResult> redDotResultMap = getRedDotResultByType(type);
		// An unknown type or itemId leaves everything unchanged and returns false.
		if (redDotResultMap == null) {
		} else if (redDotResultMap.containsKey(itemId)) {

			RedDotResult redDotResult = redDotResultMap.remove(itemId);

			Map<String, RedDotResult> redDotResultMap2 = getRedDotResultByType(newType);

			if (redDotResultMap2 == null) {
				redDotResultMap2 = new HashMap<String, RedDotResult>();
				setRedDotResultByType(newType, redDotResultMap2);
			}
			// If newType already holds itemId, the moved result is dropped: removed from the old
			// type, not added. It still returns true.
			if (!redDotResultMap2.containsKey(redDotResult.getItemId())) {

				redDotResultMap2.put(redDotResult.getItemId(), redDotResult);

			} else {
				LogManager.debug("changeType " + this.cls + " " + type + " " + newType + "  " + itemId);
			}
			result = true;

		}

		return result;
	}

	/**
	 * Removes itemId under every type. The caller supplies the new lastRedDot, applied only if
	 * something was removed.
	 */
	public boolean delRedDot(String itemId, RedDot lastRedDot) {
		boolean result = false;

		for (Map<String, RedDotResult> redDotResultMap : typeRedDotMap.values()) {
			RedDotResult redDotResult = redDotResultMap.remove(itemId);
			if (redDotResult != null) {

				result = true;
			}

		}

		if (result) {
			this.lastRedDot = lastRedDot;
		}
		return result;
	}
	
	public RedDot getLastRedDot() {
		return lastRedDot;
	}

	public Map<String, RedDotResult> getRedDotResultByType(int type) {
		return typeRedDotMap.get(type);
	}

	/** 获取未读红点数量 */
	public int getUnReadCount() {
		int result = 0;

		for (Map<String, RedDotResult> redDotResultMap : typeRedDotMap.values()) {
			for (RedDotResult redDotResult : redDotResultMap.values()) {
				int count = redDotResult.getUnreadChildCount();
				if (count > 0) {
					result += count;
				} else {
					if (!redDotResult.isRead()) {
						result++;
					}
				}
			}

		}

		return result;
	}

	/** 获取未读红点数量 */
	public int getUnReadCountByType(int type) {

		int result = 0;
		if (typeRedDotMap.containsKey(type)) {

			Map<String, RedDotResult> redDotResultMap = typeRedDotMap.get(type);

			for (RedDotResult redDotResult : redDotResultMap.values()) {
				int count = redDotResult.getUnreadChildCount();
				if (count > 0) {
					result += count;
				} else {
					if (!redDotResult.isRead()) {
						result++;
					}
				}
			}

		}

		return result;
	}

	/** 读取所有红点，返回是否有改变 */
	public boolean readRedDot() {
		boolean result = false;

		for (Map<String, RedDotResult> redDotResultMap : typeRedDotMap.values()) {

			for (RedDotResult redDotResult : redDotResultMap.values()) {
				// |= rather than ||, so every item is marked read, not just the first.
				result |= redDotResult.read();
			}

		}

		return result;
	}

	/** 读取某一类型红点，返回是否有改变 */
	public boolean readRedDot(int type) {
		boolean result = false;
		if (typeRedDotMap.containsKey(type)) {
			Map<String, RedDotResult> redDotResultMap = typeRedDotMap.get(type);
			for (RedDotResult redDotResult : redDotResultMap.values()) {

				result |= redDotResult.read();
			}
		}
		return result;
	}

	/** 读取某一红点，返回是否有改变 */
	public boolean readRedDot(int type, String itemId) {
		boolean result = false;
		if (typeRedDotMap.containsKey(type)) {
			Map<String, RedDotResult> redDotResultMap = typeRedDotMap.get(type);

			RedDotResult redDotResult = redDotResultMap.get(itemId);
			if (redDotResult != null) {

				result |= redDotResult.read();
			}
		}
		return result;
	}

	/** 读取所有类型下的某一红点，返回是否有改变 */
	public boolean readRedDot(String itemId) {
		// Marks itemId read under every type where it appears.
		boolean result = false;

		for (Map<String, RedDotResult> redDotResultMap : typeRedDotMap.values()) {

			RedDotResult redDotResult = redDotResultMap.get(itemId);
			if (redDotResult != null) {

				result |= redDotResult.read();
			}

		}

		return result;
	}

	/**
	 * Replaces any existing map for this type.
	 */
	public void setRedDotResultByType(int type, Map<String, RedDotResult> redDotResultMap) {
		this.typeRedDotMap.put(type, redDotResultMap);
	}

}

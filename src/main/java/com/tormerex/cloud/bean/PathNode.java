package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ordered list of recorded drawing points.
 */
public class PathNode implements Serializable {

	private ArrayList<Node> pathList;

	public PathNode() {
		// Always null at this point, so the list always starts empty.
		if (this.pathList == null) {
			this.pathList = new ArrayList<Node>();
		}
	}

	public ArrayList<Node> getPathList() {
		return pathList;
	}

	/**
	 * Accepts null; then adds are dropped and lookups return null.
	 */
	public void setPathList(ArrayList<Node> pathList) {
		this.pathList = pathList;
	}

	public Node NewAnode() {
		return new PathNode.Node();
	}

	public void clearList() {
		if (this.pathList != null) {
			if (!pathList.isEmpty()) {
				this.pathList.clear();
			}
		}
	}

	public void deleteTheLastNote() {
		if (this.pathList != null) {
			if (!pathList.isEmpty()) {
				this.pathList.remove(pathList.size() - 1);
			}
		}
	}

	/**
	 * Returns null when the list is empty or null.
	 */
	public Node getTheLastNote() {
		if (this.pathList != null) {
			if (!pathList.isEmpty()) {
				return this.pathList.get(pathList.size() - 1);
			}
		}
		return null;
	}

	public void addNode(Node node) {
		if (this.pathList != null) {
			this.pathList.add(node);
		}
	}

	/**
	 * One touch point with the pen or eraser settings in force.
	 */
	public static class Node implements Serializable {
		public int TouchEvent;
		public float x;
		public float y;
		public boolean IsPaint;
		public long time;
		public int PenWidth;
		public int PenColor;
		public int EraserWidth;
	}
}

package com.tormerex.cloud.module.foundation.cache;

import android.text.TextUtils;

import com.tormerex.cloud.bean.foundation.FoundationCommonFile;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.core.app.BaseApplication;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Unread marks of the foundation files and videos, kept per login in the settings. An item is
 * addressed by its path, the ids from the top folder down joined by "/". An item first seen in a
 * synced list is unread (a file the user marked as learned is not) until it is opened; a folder is
 * unread while anything under it is.
 */
public class UnreadTracker {

	private static Marks files;
	private static Marks videos;

	/** Drops the marks held in memory (logout); they are read again from the settings. */
	public static synchronized void clearCache() {
		files = null;
		videos = null;
	}

	// ---- files ----

	/** Records the items of a file list (and their children) that were not seen before. */
	public static synchronized void syncUnreadFiles(String parentPath, List<FoundationCommonFile.CommonItem> items) {
		Marks marks = files();
		syncFiles(marks, parentPath, items);
		marks.save();
	}

	private static void syncFiles(Marks marks, String parentPath, List<FoundationCommonFile.CommonItem> items) {
		if (items == null) {
			return;
		}
		for (FoundationCommonFile.CommonItem item : items) {
			String path = join(parentPath, item.Id);
			if (item.ModelType == 1) {
				syncFiles(marks, path, item.Children);
			} else if (item.IsMarked == 1) {
				marks.known.add(path);
				marks.unread.remove(path);
			} else if (marks.known.add(path)) {
				marks.unread.add(path);
			}
		}
	}

	public static synchronized boolean hasUnreadFile(String path, int modelType) {
		return files().has(path, modelType == 1);
	}

	public static synchronized boolean hasUnreadFileFuzzy(String id, int modelType) {
		return files().hasId(id, modelType == 1);
	}

	public static synchronized boolean hasUnreadFiles() {
		return !files().unread.isEmpty();
	}

	public static synchronized void removeUnreadFile(String path) {
		files().remove(path, false);
	}

	/** Marks the item and everything under it read. */
	public static synchronized void removeUnreadFilePath(String path) {
		files().remove(path, true);
	}

	public static synchronized void removeUnreadFileId(String id) {
		files().removeId(id);
	}

	// ---- videos ----

	/** Records the videos of a list that were not seen before; folders are walked by their own lists. */
	public static synchronized void syncUnreadVideos(String parentPath, List<VideoFile> list) {
		if (list == null) {
			return;
		}
		Marks marks = videos();
		for (VideoFile video : list) {
			String path = join(parentPath, video.Id);
			if (video.Type != 1 && marks.known.add(path)) {
				marks.unread.add(path);
			}
		}
		marks.save();
	}

	public static synchronized boolean hasUnread(String path, int type) {
		return videos().has(path, type == 1);
	}

	public static synchronized boolean hasUnreadVideoFuzzy(String id, int type) {
		return videos().hasId(id, type == 1);
	}

	public static synchronized boolean hasUnreadVideos() {
		return !videos().unread.isEmpty();
	}

	public static synchronized void markVideoRead(String path) {
		videos().remove(path, false);
	}

	/** Marks the item and everything under it read. */
	public static synchronized void markRead(String path) {
		videos().remove(path, true);
	}

	public static synchronized void removeUnreadVideoId(String id) {
		videos().removeId(id);
	}

	// ----

	private static String join(String parentPath, String id) {
		return TextUtils.isEmpty(parentPath) ? id : parentPath + "/" + id;
	}

	private static Marks files() {
		if (files == null) {
			files = new Marks("foundation_file");
		}
		return files;
	}

	private static Marks videos() {
		if (videos == null) {
			videos = new Marks("foundation_video");
		}
		return videos;
	}

	private static class Marks {
		final String key;
		final Set<String> unread;
		final Set<String> known;

		Marks(String key) {
			this.key = key;
			BaseApplication app = BaseApplication.getInstance();
			unread = app.getStringSet(true, key + "_unread", new HashSet<String>());
			known = app.getStringSet(true, key + "_known", new HashSet<String>());
		}

		void save() {
			BaseApplication app = BaseApplication.getInstance();
			app.putStringSet(true, key + "_unread", unread);
			app.putStringSet(true, key + "_known", known);
		}

		boolean has(String path, boolean folder) {
			if (TextUtils.isEmpty(path)) {
				return false;
			}
			if (!folder) {
				return unread.contains(path);
			}
			for (String p : unread) {
				if (p.startsWith(path + "/")) {
					return true;
				}
			}
			return false;
		}

		/** An item found by id alone: a file at the end of a path, a folder inside one. */
		boolean hasId(String id, boolean folder) {
			if (TextUtils.isEmpty(id)) {
				return false;
			}
			for (String p : unread) {
				String[] ids = p.split("/");
				int end = folder ? ids.length - 1 : ids.length;
				for (int i = folder ? 0 : ids.length - 1; i < end; i++) {
					if (id.equals(ids[i])) {
						return true;
					}
				}
			}
			return false;
		}

		void remove(String path, boolean withChildren) {
			if (TextUtils.isEmpty(path)) {
				return;
			}
			boolean changed = unread.remove(path);
			if (withChildren) {
				Iterator<String> it = unread.iterator();
				while (it.hasNext()) {
					if (it.next().startsWith(path + "/")) {
						it.remove();
						changed = true;
					}
				}
			}
			if (changed) {
				save();
			}
		}

		void removeId(String id) {
			Iterator<String> it = unread.iterator();
			boolean changed = false;
			while (it.hasNext()) {
				String p = it.next();
				if (p.equals(id) || p.endsWith("/" + id)) {
					it.remove();
					changed = true;
				}
			}
			if (changed) {
				save();
			}
		}
	}
}

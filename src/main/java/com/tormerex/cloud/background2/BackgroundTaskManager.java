/*
 * Keeps the in-memory BackgroundTasks and the persisted list of their TaskObjects in step. When
 * taskObjects is null, nothing has been loaded yet: initTasks then reads the cache, rebuilds each
 * task through parseTaskObject and drops the ones it cannot rebuild. addTask and removeTask update
 * all three collections, and saveTasks writes the whole TaskObject list, which the tasks also call
 * on their own state changes. onNetworkChanged resumes or pauses tasks when connectivity changes,
 * and destroyAll resets the manager so the next call reloads from the cache.
 */
package com.tormerex.cloud.background2;

import android.content.Context;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.TaskObject;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackgroundTaskManager {

	/**
	 * tasks, tasksByType and taskObjects describe the same set, and every add or remove must
	 * update all three.
	 */
	private static List<BackgroundTask> tasks = new ArrayList<>();
	private static Map<String, List<BackgroundTask>> tasksByType = new HashMap<>();
	/**
	 * Null means the cache has not been loaded yet; destroyAll sets it back to null so the next
	 * call reloads it.
	 */
	private static List<TaskObject> taskObjects;

	/**
	 * 根据taskId查找任务
	 * 
	 * @param taskId
	 */
	public static BackgroundTask findTask(long taskId) {
		// Does not call initTasks, so it searches only tasks already in memory.
		for (BackgroundTask task : tasks) {
			if (taskId == task.getTaskId()) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 根据任务类型获取任务列表
	 * 
	 * @param taskType
	 */
	public static List<BackgroundTask> getTasksByType(String taskType) {
		initTasks();
		if (tasksByType.containsKey(taskType)) {
			LogManager.debug("BackgroundTaskManager getTask " + taskType + " " + tasksByType.get(taskType).size());
		}
		// Returns null for a type that never had a task, and may return an empty list after
		// removals.
		return tasksByType.get(taskType);
	}

	/**
	 * 销毁所有任务
	 */
	public static void destroyAll() {
		initTasks();
		synchronized (tasks) {
			// Each task is destroyed before the lists are cleared, so sleeping tasks drop their
			// pending reruns.
			for (BackgroundTask task : tasks) {
				task.destory();
			}
			tasks.clear();
			tasksByType.clear();
		}
		saveTasks();
		taskObjects = null;
	}

	/** 网络变化时，非wifi暂停仅wifi上传的任务，其余可自动启动的任务启动 */
	public static void onNetworkChanged(Context context) {
		if (SystemUtil.isNetworkAvailable(context)) {
			initTasks();
			synchronized (tasks) {
				boolean isWifi = SystemUtil.isWifiConnected(context);
				// A task that ends at once leaves the list while it is walked, so a copy is walked.
				for (BackgroundTask task : new ArrayList<>(tasks)) {
					// Off wifi, a task pauses only when it both allows pausing and asks for wifi
					// only; on wifi, every task that can auto-start is started.
					if (!isWifi && task.canPause() && task.isStartOnlyWifi()) {
						task.pause();
						ToastUtil.show("当前切换到非wifi网络，已暂停上传");
					} else if (task.canAutoStart(context)) {
						task.start(context);
					}
				}
			}
		}
	}

	public static void addTask(BackgroundTask task) {
		initTasks();
		synchronized (tasks) {
			tasks.add(task);
			// The TaskObject joins the persisted list so that the saveTasks call at the end writes
			// it.
			taskObjects.add(task.getTaskObject());
			if (tasksByType.containsKey(task.getType())) {
				tasksByType.get(task.getType()).add(task);
			} else {
				List<BackgroundTask> list = new ArrayList<>();
				list.add(task);
				tasksByType.put(task.getType(), list);
			}
			CoreService.startTask(App.getInstance());
		}
		saveTasks();
	}

	public static void saveTasks() {
		if (tasks != null) {
			LogManager.debug("BackgroundTaskManager saveTasks------" + JsonUtils.toJson(taskObjects));
			// Rewrites the whole list on every call, and tasks call it on each run, failure and
			// value change.
			CacheStore.put(CacheStore.CacheKey.TASK_CACHE, taskObjects);
		}
	}

	public static void removeTask(BackgroundTask task) {
		// The task is matched by id through BackgroundTask.equals.
		tasks.remove(task);
		TaskObject taskObject = task.getTaskObject();
		taskObjects.remove(taskObject);
		LogManager.debug("BackgroundTaskManager delTask " + taskObject.id + " type " + task.getType());
		if (tasksByType.containsKey(task.getType())) {
			Iterator<BackgroundTask> it = tasksByType.get(task.getType()).iterator();
			while (it.hasNext()) {
				// Filtering by id removes every entry in the type list that shares this task's id.
				if (it.next().getTaskId() == task.getTaskId()) {
					it.remove();
				}
			}
		}
		saveTasks();
	}

	/** 初始化，从缓存中恢复后台任务 */
	private static void initTasks() {
		if (taskObjects == null) {
			LogManager.debug("BackgroundTaskManager initTasks");
			taskObjects = CacheStore.getList(CacheStore.CacheKey.TASK_CACHE, TaskObject.class);
			if (taskObjects == null) {
				taskObjects = new ArrayList<>();
			} else {
				BackgroundTask task;
				boolean isRemove = false;
				Iterator<TaskObject> it = taskObjects.iterator();
				while (it.hasNext()) {
					TaskObject taskObject = it.next();
					LogManager.debug("BackgroundTaskManager initTasks------" + JsonUtils.toJson(taskObject));
					task = BackgroundTask.parseTaskObject(taskObject);
					// A task whose type no module rebuilds is removed from the cache; isRemove
					// causes a single save after the loop.
					if (task == null) {
						it.remove();
						isRemove = true;
					} else {
						tasks.add(task);
						LogManager.debug("BackgroundTaskManager add------" + task.getTaskId() + "-----type----" + task.getType());
						if (tasksByType.containsKey(task.getType())) {
							tasksByType.get(task.getType()).add(task);
						} else {
							List<BackgroundTask> list = new ArrayList<>();
							list.add(task);
							tasksByType.put(task.getType(), list);
						}
					}
				}
				if (isRemove) {
					saveTasks();
				}
			}
		}
	}
}

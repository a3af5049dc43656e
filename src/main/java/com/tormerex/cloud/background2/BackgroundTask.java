/*
 * Runs persisted background jobs. Each task wraps a TaskObject holding an id taken from server
 * time, a type, a broadcast action and string values, and BackgroundTaskManager saves that object
 * to the cache. When tasks are restored, parseTaskObject finds the module registered for the type
 * through registerTaskType and asks it to rebuild the task. start stores the context and calls
 * run. With network, run sets RUN, counts the attempt, saves, and calls the subclass's execute.
 * The subclass then reports back through notifyEnd (END, removed and broadcast), notifyFail
 * (SLEEP, rerun later on the main looper) or notifyPause.
 */
package com.tormerex.cloud.background2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.TaskObject;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BackgroundTask implements Runnable {

	/**
	 * 任务状态
	 */
	public enum TaskState {
		/** 初始化 */
		INIT,
		/** 执行中 */
		RUN,
		/** 暂停 */
		PAUSE,
		/** 休眠 */
		SLEEP,
		/** 结束 */
		END,
		/** 销毁 */
		DESTORY
	}

	/**
	 * Maps each task type to the name of its module. It is static, so every task shares it, and a
	 * type must be registered before tasks are restored or parseTaskObject drops them.
	 */
	private static Map<String, String> taskTypes = new HashMap<>();

	private TaskState state = TaskState.INIT;
	private TaskObject taskObject;
	protected Context context;
	/**
	 * Bound to the main looper and used to post this task, as a Runnable, for a delayed rerun
	 * after notifyFail; run, notifyEnd and destory remove that post.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Created only when the broadcast action is non-empty; while it is null, notifyEnd ends the
	 * task without sending anything.
	 */
	private Intent broadcastIntent;

	public BackgroundTask(String type, String broadcast, Map<String, String> values) {
		LogManager.debug("BackgroundTask instance " + hashCode() + "  " + type);
		// The id comes from server time, and findTask, equals and removeTask all match tasks by
		// this id.
		this.taskObject = new TaskObject(TimeManager.getInstance().getServerTime(), type, broadcast, values);
		if (!TextUtils.isEmpty(broadcast)) {
			broadcastIntent = new Intent(broadcast);
		}
	}
	public BackgroundTask(String type, String broadcast, Map<String, String> values, boolean onlyWifi) {
		LogManager.debug("BackgroundTask instance " + hashCode() + "  " + type);
		// Writes "1" or "0" into the caller's own map, which must be non-null and mutable;
		// isStartOnlyWifi reads the flag back later.
		values.put("onlyWifi", onlyWifi ? "1" : "0");
		this.taskObject = new TaskObject(TimeManager.getInstance().getServerTime(), type, broadcast, values);
		if (!TextUtils.isEmpty(broadcast)) {
			broadcastIntent = new Intent(broadcast);
		}
	}

	/** 根据文件是否存在过滤list文件 */
	public static void checkFile(List<String> list) {
		// A null list is ignored; entries are removed through the iterator, so the caller's list
		// is filtered in place.
		if (list != null) {
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				if (!(checkFile(it.next()))) {
					it.remove();
				}
			}
		}
	}

	/** 检查文件是否存在 */
	public static boolean checkFile(String filepath) {
		return filepath != null && new File(filepath).exists();
	}

	/** 根据图片是否存在过滤list图片 */
	public static void checkImage(List<SelectImage> list) {
		if (list != null) {
			Iterator<SelectImage> it = list.iterator();
			while (it.hasNext()) {
				SelectImage image = it.next();
				// Server images are kept without any check; any other image is removed when its
				// path is null or the file does not exist.
				if (image.type != SelectImage.Type.SERVER && !checkFile(image.path)) {
					it.remove();
				}
			}
		}
	}

	/** 检查图片是否存在 */
	public static boolean checkImage(SelectImage imgSrc) {
		if (imgSrc == null) {
			return false;
		}
		if (imgSrc.type == SelectImage.Type.SERVER) {
			return true;
		}
		if (new File(imgSrc.path).exists()) {
			return true;
		}

		return false;
	}

	/** 拷贝values中的值到params中 */
	public static void copy(Map<String, String> values, RequestParams params, String key) {
		// Copies only keys that are present, so a missing key leaves params unchanged, while a key
		// mapped to null is copied as null.
		if (values.containsKey(key)) {
			params.put(key, values.get(key));
		}
	}

	/** 根据TaskObject解析出一个任务 */
	public static BackgroundTask parseTaskObject(TaskObject taskObject) {
		BackgroundTask task = null;
		// An unknown or unregistered type gives null, and initTasks drops such entries from the
		// cache.
		if (taskObject != null && taskObject.type != null && taskTypes.containsKey(taskObject.type)) {
			AppModule module = App.getInstance().getModule(taskTypes.get(taskObject.type));
			if (module != null) {
				task = module.newTask(taskObject.type, taskObject.broadcast, taskObject.values);
			}
		}
		// The module builds a new TaskObject with a fresh server-time id, so the saved id, count
		// and random are copied back to keep the restored task's identity and attempt count.
		if (task != null) {
			task.taskObject.id = taskObject.id;
			task.taskObject.count = taskObject.count;
			task.taskObject.random = taskObject.random;
		}
		return task;
	}

	/**
	 * 注册taskType到对应的module
	 * 
	 * @param moduleName
	 *            module名
	 * @param taskType
	 *            任务类型
	 * */
	public static void registerTaskType(String moduleName, String taskType) {
		if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(taskType)) {
			taskTypes.put(taskType, moduleName);
		}
	}

	/**
	 * 是否可以自动启动
	 */
	public boolean canAutoStart(Context context) {
		// Any task that has never run or is paused may start; the context is not used here.
		return state == TaskState.INIT || state == TaskState.PAUSE;
	}

	/** 是否可以强制启动 */
	public boolean canForceStart() {
		return state == TaskState.INIT || state == TaskState.PAUSE;
	}

	/** 是否可以暂停 */
	public boolean canPause() {
		// Returning false means onNetworkChanged never pauses a task unless a subclass overrides
		// this.
		return false;
	}

	public boolean containsKey(String key) {
		if (taskObject.values != null) {
			return taskObject.values.containsKey(key);
		}
		return false;
	}

	public void copyValues(RequestParams params, String key) {
		if (taskObject.values != null && taskObject.values.containsKey(key)) {
			params.put(key, taskObject.values.get(key));
		}
	}

	public void destory() {
		// Only a sleeping task has a pending rerun to cancel; DESTORY then stops start from ever
		// running it again.
		if (state == TaskState.SLEEP) {
			handler.removeCallbacks(this);
		}
		state = TaskState.DESTORY;
	}

	/** 是否任务ID一样 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof BackgroundTask) {
			BackgroundTask task = (BackgroundTask) o;
			// Two tasks are equal when their task ids are equal, which is what tasks.remove relies
			// on in the manager.
			return getTaskId() == task.getTaskId();
		}
		return false;
	}

	protected abstract void execute(int count);

	public Intent getBroadcastIntent() {
		return broadcastIntent;
	}

	public int getCount() {
		return taskObject.count;
	}

	public TaskState getState() {
		return state;
	}

	public long getTaskId() {
		return taskObject.id;
	}

	public TaskObject getTaskObject() {
		return taskObject;
	}

	public String getTimeStamp() {
		// Joins id and random as text; for example, id 1700 and random 42 give "170042".
		return "" + taskObject.id + taskObject.random;
	}

	public String getType() {
		return taskObject.type;
	}

	public String getValue(String key) {
		if (taskObject.values != null) {
			return taskObject.values.get(key);
		}
		return null;
	}

	public boolean isStartOnlyWifi() {
		// True only when the stored value is exactly "1"; a missing key counts as false.
		return TextUtils.equals("1", getValue("onlyWifi"));
	}

	protected void notifyEnd() {
		notifyEnd(null);
	}

	protected void notifyEnd(Serializable data) {
		// Only a running task can end, so repeated calls, or calls after destory, do nothing; the
		// task leaves the manager before the broadcast is sent.
		if (state == TaskState.RUN) {
			LogManager.warn("BackgroundTask setEnd " + hashCode() + "  " + taskObject.type + "  " + taskObject.count);
			state = TaskState.END;
			handler.removeCallbacks(this);
			BackgroundTaskManager.removeTask(this);
			if (broadcastIntent != null) {
				if (data != null) {
					broadcastIntent.putExtra("serializable", data);
				}
				context.sendBroadcast(broadcastIntent);
			}
		}
	}

	protected void notifyFail() {
		// Uses the default retry delay of one minute (60 * 1000 ms).
		notifyFail(60 * 1000, null);
	}

	protected void notifyFail(long delayMillis, String info) {
		if (state == TaskState.RUN) {
			LogManager.warn("BackgroundTask setFail " + hashCode() + "  " + taskObject.type + "  " + taskObject.count + "  " + info);
			// Removing callbacks before posting keeps at most one rerun pending; saving persists
			// the count that run just raised.
			state = TaskState.SLEEP;
			handler.removeCallbacks(this);
			handler.postDelayed(this, delayMillis);
			BackgroundTaskManager.saveTasks();
		}
	}

	protected void notifyFail(String info) {
		notifyFail(60 * 1000, info);
	}

	protected boolean notifyPause() {
		if (state == TaskState.RUN) {
			LogManager.warn("BackgroundTask setPause " + hashCode() + "  " + taskObject.type + "  " + taskObject.count);
			// Only the state changes and nothing is posted, so the task resumes only when start is
			// called again, for example from onNetworkChanged.
			state = TaskState.PAUSE;
			return true;
		}
		return false;
	}

	public void pause() {
	}

	public void putValue(String key, String value) {
		if (taskObject.values != null) {
			taskObject.values.put(key, value);
			BackgroundTaskManager.saveTasks();
		}
	}

	@Override
	public final void run() {
		// Cancels a pending rerun so that a posted run and a direct start cannot both execute.
		handler.removeCallbacks(this);
		if (SystemUtil.isNetworkAvailable(context)) {
			state = TaskState.RUN;
			// The count is raised and saved before execute, so an attempt is recorded even if
			// execute never reports back; execute receives the raised value.
			taskObject.addCount();
			BackgroundTaskManager.saveTasks();
			execute(taskObject.count);
		} else {
			// Without network the task waits in PAUSE, where canAutoStart lets onNetworkChanged
			// restart it.
			state = TaskState.PAUSE;
		}
	}

	public void start(Context context) {
		this.context = context;
		// END and DESTORY are final; every other state, including RUN and SLEEP, runs again at
		// once on the caller's thread.
		if (state != TaskState.DESTORY && state != TaskState.END) {
			run();
		}
	}

}

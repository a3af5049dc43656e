/*
 * Runs a repeatable job with retry and repeat scheduling on a main-looper handler. request and
 * requestWithParam raise requestVersion and store a param, and startExecute then runs the job when
 * network, canExecute and the idle state allow it. startExecute snapshots the version and the
 * param, then calls the subclass's execute inline or through HttpUtil.execute. The subclass must
 * call onFinished, because until then the state stays EXECUTING and new requests cannot start the
 * job. onFinished reruns at once for a newer request, or posts a repeat or retry; with
 * needNetwork, a listener restarts the job when connectivity returns, and cancel removes both
 * posts and listener.
 */
package com.tormerex.cloud.execute;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.login.callback.NetworkStateListener;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.service.AppService;
import com.tormerex.cloud.util.LogManager;

/*
 * 可重复执行的任务：失败后按间隔重试，成功后按间隔再次执行，
 * 需要网络时在网络恢复后自动执行。
 *
 * @param <T>
 */
public abstract class ExecuteTask<T> {
	public enum ExecuteState {
		/** 初始化 */
		INIT,
		/** 执行中 */
		EXECUTING,
		/** 已执行 */
		EXECUTED
	}

	public enum ExecuteResult {
		/** 成功 */
		SUCCESSFUL,
		/** 失败 */
		FAILED,
		/** 取消 */
		CANCELED
	}

	private ExecuteState state = ExecuteState.INIT;
	private ExecuteResult lastResult = null;
	private boolean runAsync;
	private boolean stopOnSuccess;
	/** 需要网络连接 */
	private boolean needNetwork;
	/** 失败，重试等待时间，小于等于0不重试，单位：毫秒*/
	private long retryDelay;
	/** 成功，重新请求时间间隔，小于等于0不重新请求，单位：毫秒*/
	private long successInterval;
	/** 连续失败的个数 */
	private int failCount;

	/**
	 * requestVersion counts requests and executedVersion is the request the current or last run
	 * took; when executedVersion is lower, a request arrived during that run.
	 */
	private long requestVersion;
	private long executedVersion;
	private long lastFinishTime;

	private T pendingParam;
	private T currentParam;

	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable executeRunnable = new Runnable() {

		@Override
		public void run() {
			// Reads the fields at run time; startExecute sets them before it calls or posts this.
			execute(executedVersion, currentParam);
		}
	};

	private Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {
			startExecute();
		}
	};

	private NetworkStateListener networkListener = new NetworkStateListener() {

		@Override
		public void onNetworkChanged(NetworkState oldState, NetworkState newState) {
			LogManager.debug("ExecuteTask " + ExecuteTask.this.getClass().getSimpleName() + " onConnectChanged " + newState);
			if (newState != NetworkState.NONE) {
				// On reconnect, a job that never ran starts; a finished job starts only once its
				// interval has passed since lastFinishTime, measured on elapsedRealtime.
				if (state == ExecuteState.INIT) {
					startExecute();
				} else if (state == ExecuteState.EXECUTED) {
					// 成功，超过时间间隔启动
					if (lastResult == ExecuteResult.SUCCESSFUL && successInterval > 0 && (SystemClock.elapsedRealtime() - lastFinishTime) > successInterval) {
						startExecute();
					}
					// 失败，超过设置时间间隔启动
					else if (lastResult == ExecuteResult.FAILED && retryDelay > 0 && (SystemClock.elapsedRealtime() - lastFinishTime) > retryDelay) {
						startExecute();
					}
				}
			}
		}
	};

	/**
	 * @param runAsync
	 *            是否异步执行
	 * @param needNetwork
	 *            是否需要网络
	 * @param retryDelay
	 *            失败重试延迟启动，0或负数不重试
	 * @param successInterval
	 *            成功后再次请求时间间隔，负数或0成功后不请求
	 */
	public ExecuteTask(boolean runAsync, boolean needNetwork, long retryDelay, long successInterval) {
		this.needNetwork = needNetwork;
		this.runAsync = runAsync;
		this.retryDelay = retryDelay;
		this.successInterval = successInterval;
		LogManager.debug("ExecuteTask " + getClass().getSimpleName());
		if (needNetwork) {
			// Registered at construction and removed only by cancel.
			AppService.updateListener(networkListener, true);
		}
	}

	private final boolean startExecute() {
		LogManager.debug("ExecuteTask " + getClass().getSimpleName() + " execute " + state);
		// 需要网络连接，但是当前网络断开
		if ((needNetwork && AppService.getNetworkState() == NetworkState.NONE) || !canExecute() || isExecuting()) {
			return false;
		}
		// The snapshot lets onFinished detect requests that arrive during this run.
		executedVersion = requestVersion;
		currentParam = pendingParam;
		state = ExecuteState.EXECUTING;
		LogManager.debug("ExecuteTask " + getClass().getSimpleName() + " EXECUTING");
		if (runAsync) {
			HttpUtil.execute(executeRunnable);
		} else {
			executeRunnable.run();
		}
		return true;
	}

	/***
	 * 请求执行任务
	 * 
	 * @param stopOnSuccess
	 *            正在执行时，是否在本次执行结束后再执行一次
	 * @return 请求的版本号
	 */
	public long request(boolean stopOnSuccess) {
		requestWithParam(stopOnSuccess, null);
		return requestVersion;
	}

	/***
	 * 请求执行任务
	 * 
	 * @param stopOnSuccess
	 *            正在执行时，是否在本次执行结束后再执行一次
	 * @return 请求的版本号
	 */
	public long requestWithParam(boolean stopOnSuccess, T param) {
		// While running, a request with stopOnSuccess false is dropped, and a true one replaces
		// the pending param; two such requests give one more run, with the second param.
		if (isExecuting()) {
			if (stopOnSuccess) {
				requestVersion++;
				this.pendingParam = param;
			}
		} else {
			requestVersion++;
			this.pendingParam = param;
			startExecute();
		}
		return requestVersion;
	}

	protected abstract void execute(long version, T param);

	/**
	 * 执行完请求后调用
	 */
	public final void onFinished(ExecuteResult result) {
		if (result == null) {
			return;
		}
		lastResult = result;
		state = ExecuteState.EXECUTED;
		failCount = (result == ExecuteResult.FAILED ? failCount + 1 : 0);
		lastFinishTime = SystemClock.elapsedRealtime();
		handler.removeCallbacks(retryRunnable);
		LogManager.debug("ExecuteTask " + getClass().getSimpleName() + " " + state);
		if (result != ExecuteResult.FAILED && stopOnSuccess) {
			cancel();
		} else {
			// 有最新的请求，立马执行
			if (executedVersion < requestVersion) {
				startExecute();
			}
			// 成功，超过时间间隔启动
			else if (result == ExecuteResult.SUCCESSFUL) {
				if (successInterval > 0) {
					handler.postDelayed(retryRunnable, successInterval);
				}
			}
			// 失败，重试启动
			else if (result == ExecuteResult.FAILED) {
				if (retryDelay > 0) {
					// The wait grows with consecutive failures; for example, retryDelay 3000 on a
					// third failure waits 9000 ms.
					handler.postDelayed(retryRunnable, retryDelay * failCount);
				}
			}
		}
	}

	protected boolean canExecute() {
		return true;
	}

	/***
	 * 正在执行请求
	 */
	public boolean isExecuting() {
		return state == ExecuteState.EXECUTING;
	}

	/**
	 * 取消任务，销毁
	 */
	public void cancel() {
		// Clears every posted runnable but leaves the state unchanged.
		handler.removeCallbacksAndMessages(null);
		if (needNetwork) {
			AppService.updateListener(networkListener, false);
		}
	}

}

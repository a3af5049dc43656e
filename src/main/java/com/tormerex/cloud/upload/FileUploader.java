/*
 * Uploads a batch of paths to an OSS bucket and reports progress and results on the main thread.
 * An http URL becomes a server-side copy of an existing object, an existing local file becomes a
 * put, and any other path fails at once. Each target key comes from an ObjectKeyFactory and is
 * checked for existence first. Each outcome is recorded in results or failed, increments completed
 * and reposts notifyRunnable. That runnable notifies the listeners and, once completed reaches the
 * number of sources, delivers the final result and drops the uploader from the static per-module
 * registry.
 */
package com.tormerex.cloud.upload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploader {

	private UploadModule config;
	private List<String> sources;
	/**
	 * Written from pool and SDK callback threads, hence the synchronized wrapper; it is read on
	 * the main thread when reporting.
	 */
	private List<String> failed = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Maps each source path to the last segment of its object key. A path listed twice keeps one
	 * entry, although both of its outcomes count toward completed.
	 */
	private Map<String, String> results = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Counts successes and failures together; the batch is finished when this equals
	 * sources.size().
	 */
	private final AtomicInteger completed = new AtomicInteger();
	private ObjectKeyFactory keyFactory;
	private List<UploadListener> listeners = new ArrayList<>();
	private long startTime;
	private boolean finished;
	/**
	 * Each uploader created is kept here under its module until it finishes.
	 */
	private static Map<UploadModule, List<FileUploader>> uploaders = new HashMap<UploadModule, List<FileUploader>>();
	/**
	 * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
	 * finished a file.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted after each outcome and on addListener. Calling removeCallbacks before each post keeps
	 * at most one run pending, so a burst of completions yields a single report.
	 */
	private Runnable notifyRunnable = new Runnable() {

		@Override
		public void run() {
			// Recomputed on each run. With an empty source list it is true at once, so the first
			// run reports 0 of 0 and an empty result.
			finished = sources.size() == completed.get();
			if (listeners.size() > 0) {
				for (UploadListener listener : listeners) {
					listener.onProgress(sources.size(), completed.get());
					if (finished) {
						// Successes are listed in source order by looking up each path in results;
						// failures stay in completion order.
						List<String> sp = new ArrayList<>();
						for (String k : sources) {
							String sv = results.get(k);
							if (sv != null) {
								sp.add(sv);
							}
						}
						listener.onResult(results, sp, failed);
					}
				}
			}
			if (finished) {
				LogManager.debug("OSSFileUploader execute end total " + sources.size() + " success " + results.size()
						+ " fail " + failed.size());
				// Uses the class lock, the same one held by the static upload methods, so removal
				// cannot interleave with registration in createTask.
				synchronized (FileUploader.class) {
					List<FileUploader> modUploaders = uploaders.get(config);
					if (modUploaders != null) {
						modUploaders.remove(FileUploader.this);
						if (modUploaders.isEmpty()) {
							uploaders.remove(config);
						}
					}
				}
			}
		}
	};

	private FileUploader(UploadModule config, long startTime, List<String> sources, ObjectKeyFactory keyFactory) {
		this.startTime = startTime;
		this.config = config;
		this.sources = sources;
		// A null factory falls back to the shared default instance.
		this.keyFactory = keyFactory == null ? ObjectKeyFactory.defaultInstance() : keyFactory;
	}

	/**
	 * Called while upload holds the class lock. It only schedules tasks on the shared AsyncTask
	 * pool, except for invalid paths, which are failed immediately on the caller's thread.
	 */
	private void startUploads() {
		for (String p : sources) {
			LogManager.debug("OSSFileUploader execute start ");
			if (!TextUtils.isEmpty(p)) {
                // Any path starting with "http", https included, is taken as an existing object to
                // copy rather than a local file.
                if (p.startsWith("http")) {
                    final FileCopyTask task = new FileCopyTask(p, keyFactory.createServerPath(config, FileUtils.getExtension(p)));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            task.start();
                        }
                    });
                } else {
                    File file = new File(p);
                    if (file.exists()) {
                        final FileUploadTask task = new FileUploadTask(p,
                                keyFactory.createServerPath(config, FileUtils.getExtension(p)));
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                task.start();
                            }
                        });
                    } else {
                        onFileFailed(p);
                    }
                }
			} else {
				onFileFailed(p);
			}
		}
	}

	/**
	 * Uploads one local file. start runs on a pool thread because objectExists blocks on the
	 * network; the SDK then calls back onSuccess or onFailure.
	 */
	public class FileUploadTask implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
		String localPath;
		String serverPath;

		public FileUploadTask(String localPath, String serverPath) {
			this.localPath = localPath;
			this.serverPath = serverPath;
			LogManager.debug("FileUploadTask -------" + localPath + "  " + serverPath);
		}

		/**
		 * Runs on a pool thread, including the blocking existence check in objectExists.
		 */
		protected void start() {
            // 判断上传到云存储的路径在服务器上是否已存在
            boolean exist = objectExists(serverPath);
            if (exist) {
                LogManager.warn("DEV:服务器已存在：" + serverPath);
                // The key already exists, so it is reported as uploaded under its last path
                // segment without sending the file.
                onFileUploaded(localPath, serverPath.substring(serverPath.lastIndexOf("/")+1,serverPath.length()));
                return;
            }
			// 构造上传请求
			PutObjectRequest put = new PutObjectRequest("dudufile", serverPath, localPath);

			// The task itself is the completion callback for the asynchronous put.
			App.getInstance().getOssClient().asyncPutObject(put, this);
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {
			LogManager.debug("FileUploadTask onSuccess " + serverPath + "   " + Thread.currentThread());
			onFileUploaded(localPath, serverPath.substring(serverPath.lastIndexOf("/") + 1, serverPath.length()));
		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
			if (clientExcepion != null) {
				LogManager.debug("FileUploadTask onFailure " + clientExcepion.getMessage());
			}
			if (serviceException != null) {
				LogManager.debug("FileUploadTask onFailure " + serviceException.getMessage());
			}
			LogManager.debug("FileUploadTask fail by upload fail  path = " + localPath);
			onFileFailed(localPath);
		}
	};

	/**
	 * Copies an object already in the bucket to a fresh key, without downloading it and uploading
	 * it again. sourceUrl is the full URL and targetPath is the new key.
	 */
	public class FileCopyTask implements OSSCompletedCallback<CopyObjectRequest, CopyObjectResult> {
		String sourceUrl;		//copy的oss路径，全路径
		String targetPath;		//复制到的地址，最终路径
		public FileCopyTask(String sourceUrl, String targetPath) {
			this.sourceUrl = sourceUrl;
			this.targetPath = targetPath;
			LogManager.debug("FileCopyTask -------" + sourceUrl + "  " + targetPath);
		}

		protected void start() {

			//查询服务器是否存在对应的文件对象，如果存在，则拿到对应的URL地址，不存在则，重新copy
			boolean exist = objectExists(targetPath);
			if (exist){
				onFileUploaded(sourceUrl,targetPath.substring(targetPath.lastIndexOf("/") + 1, targetPath.length()));
			}else{
				// 构造拷贝请求
				String[] parts = sourceUrl.split("dudufile.oss-cn-shenzhen.aliyuncs.com/");
				// The URL must contain the bucket host exactly once, with something after it. For
				// example, a URL ending in that host, a slash and a/b.jpg gives the source key
				// a/b.jpg. With no match split returns one part, and the file fails.
				if (parts.length == 2) {
					CopyObjectRequest copyObjectRequest = new CopyObjectRequest(
							"dudufile",
							parts[1],
							"dudufile",
							targetPath);
					App.getInstance().getOssClient().asyncCopyObject(copyObjectRequest, this);
				} else {
					onFileFailed(sourceUrl);
				}
			}

		}

		@Override
		public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
			LogManager.debug("FileCopyTask onSuccess " + sourceUrl+ "  " + targetPath + " " + Thread.currentThread());
			onFileUploaded(sourceUrl, targetPath.substring(targetPath.lastIndexOf("/") + 1, targetPath.length()));
		}

		@Override
		public void onFailure(CopyObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
			if (clientExcepion != null) {
                LogManager.debug("FileCopyTask onFailure " + clientExcepion.getMessage());
            }
            if (serviceException != null) {
                LogManager.debug("FileCopyTask onFailure " + serviceException.getMessage());
            }
			LogManager.debug("FileCopyTask fail by upload fail  path = " + sourceUrl);
			onFileFailed(sourceUrl);
		}
	};

	/**
	 * Both outcome paths record their entry before incrementing completed, so a notify run that
	 * sees the final count also sees every entry.
	 */
	private void onFileUploaded(String sourcePath, String serverName) {
		results.put(sourcePath, serverName);
		completed.incrementAndGet();
		handler.removeCallbacks(notifyRunnable);
		handler.post(notifyRunnable);
	}

	private void onFileFailed(String sourcePath) {
		failed.add(sourcePath);
		completed.incrementAndGet();
		LogManager.debug("OSSFileUploader onFail " + sourcePath + " " + Thread.currentThread());
		handler.removeCallbacks(notifyRunnable);
		handler.post(notifyRunnable);
	}

	public static interface UploadListener {
		public void onResult(Map<String, String> map, List<String> successes, List<String> failures);

		public void onProgress(int total, int worked);
	}

	/**
	 * The single-path overloads wrap the path in a one-element list. All upload methods are static
	 * synchronized, so batches are registered and scheduled one at a time.
	 */
	public static synchronized void upload(UploadModule module, String localpath, UploadListener listener) {
		List<String> sources = new ArrayList<String>();
		sources.add(localpath);
		upload(module, sources, listener);
	}

	public static synchronized void upload(UploadModule module, String localpath, final UploadListener l, ObjectKeyFactory keyFactory) {
		List<String> sources = new ArrayList<String>();
		sources.add(localpath);
		upload(module, sources, l, keyFactory);
	}

	public static synchronized void upload(UploadModule module, List<String> sources, UploadListener listener) {
            FileUploader uploader = createTask(module, sources, listener, null);
            uploader.startUploads();
	}

	public static synchronized void upload(UploadModule module, List<String> sources, UploadListener listener, ObjectKeyFactory keyFactory) {
            FileUploader uploader = createTask(module, sources, listener, keyFactory);
            uploader.startUploads();
	}

	/**
	 * Registers the new uploader under its module, creating the module's list on first use. Adding
	 * the listener here posts an initial notify run.
	 */
	private static synchronized FileUploader createTask(UploadModule module, List<String> sources, UploadListener listener,
                ObjectKeyFactory keyFactory) {
		FileUploader uploader = new FileUploader(module, System.currentTimeMillis(), sources, keyFactory);
		if (uploaders.containsKey(module)) {
			uploaders.get(module).add(uploader);
		} else {
			List<FileUploader> modUploaders = new ArrayList<FileUploader>();
			modUploaders.add(uploader);
			uploaders.put(module, modUploaders);
		}
		if (listener != null) {
			uploader.addListener(listener);
		}
		return uploader;
	}

	/**
	 * A null listener is ignored, but the repost still happens. A listener added late therefore
	 * gets the current progress and, if all files are done, the result.
	 */
	public void addListener(UploadListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
		handler.removeCallbacks(notifyRunnable);
		handler.post(notifyRunnable);
	}

    public static class ObjectKeyFactory {

        public static ObjectKeyFactory defaultInstance;

        /**
         * The pattern builds year/month/day folders followed by a millisecond timestamp.
         * SimpleDateFormat keeps mutable state, and it is reached from startUploads while upload
         * holds the class lock.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("/yyyy/MM/dd/yyyyMMddHHmmssSSS");

        /**
         * Lazily creates one shared instance on the first call.
         */
        public static ObjectKeyFactory defaultInstance() {
            if (defaultInstance == null) {
                defaultInstance = new ObjectKeyFactory();
            }
            return defaultInstance;
        }

        /**
         * The key is the module code, the date path and timestamp, a random number and the
         * extension. nextInt(900000000) + 100000000 spans 100000000 to 999999999, so the random
         * part always has nine digits.
         */
        public String createServerPath(UploadModule module, String ext) {
            return module.getCode() + dateFormat.format(new Date(TimeManager.getInstance().getBestTime()))
                    + (new Random().nextInt(900000000) + 100000000) + ext;
        }

    }

    /**
     * 判断文件在服务器是否存在
     */
    private static boolean objectExists(String key){
        // Blocking SDK call. Client or service errors are printed and reported as absent, so the
        // caller goes on to upload or copy.
        try {
            return App.getInstance().getOssClient().doesObjectExist("dudufile", key);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }
}

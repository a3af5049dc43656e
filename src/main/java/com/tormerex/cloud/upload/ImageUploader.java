/*
 * Uploads a batch of images to an OSS bucket and reports progress and results to listeners on the
 * main thread. startUploading sends each distinct path down one of three routes. A blank path is
 * recorded as missing, an "http" path is copied server-side by an ImageCopyTask on the shared
 * AsyncTask pool, and an existing local file is compressed and put by an ImageUploadTask. Each
 * outcome lands in one of three collections under the instance lock and reposts notifyRunnable,
 * which compares their combined size with the number of dispatched paths. Once the two match,
 * notifyRunnable delivers onResult and drops the uploader from the static per-module registry.
 */
package com.tormerex.cloud.upload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.UploadImage;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ImageUploader {

	/**
	 * Paths whose put or copy was attempted and failed while the local file, if there was one,
	 * still existed.
	 */
	private List<String> failedPaths = new ArrayList<String>();
	/**
	 * Paths that were blank, or whose local file was absent either at dispatch or when a put
	 * failed.
	 */
	private List<String> unexistPaths= new ArrayList<String>();
	/**
	 * Keyed by the caller's path; each Image holds only the last segment of the server path.
	 */
	private Map<String, Image> uploadedImages = new HashMap<String, Image>();

	private List<UploadListener> listeners = new ArrayList<UploadListener>();
	private Handler handler = new Handler(Looper.getMainLooper()); // UI线程的handler
	/**
	 * Distinct paths dispatched so far; a path listed twice counts once, so completion is judged
	 * per path rather than per list entry.
	 */
	private HashSet<String> pendingPaths;
	/**
	 * Written only inside notifyRunnable, which reads it again after leaving the lock to decide on
	 * deregistration.
	 */
	private boolean allDone;
	private long startTime;
	private List<UploadImage> uploadImages;

	private ImageUploader(long time, List<UploadImage> uploadImages) {
		startTime = time;
		this.uploadImages = uploadImages;
		pendingPaths = new HashSet<String>();
	}

	/**
	 * Every uploader created is appended to the list for its module, and removed once it is done.
	 */
	private static Map<UploadModule, List<ImageUploader>> uploaders = new HashMap<UploadModule, List<ImageUploader>>();
	/**
	 * Called once, from upload; a second call would skip every path already in pendingPaths.
	 */
	private void startUploading() {
		LogManager.debug("OSSImageUploader execute start ");
		for (UploadImage iu : uploadImages) {
			// Duplicate paths are skipped, so two entries that share a path yield one outcome and
			// one Image.
			if (!pendingPaths.contains(iu.path)) {
				if (TextUtils.isEmpty(iu.path)) {
					markUnexist(iu.path);
				} else if (iu.path.startsWith("http")) { // 网络图片在OSS服务端复制
					final ImageCopyTask copyTask = new ImageCopyTask(iu);
					// The copy task's start blocks on the remote existence check, so it is moved
					// off the calling thread.
					AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							copyTask.start();
						}
					});
				} else {
					if (new File(iu.path).exists()) {
						// Existence is tested here on the caller's thread; a file deleted later is
						// caught again in onUploadFailed.
						new ImageUploadTask(iu).execute();
					} else {
						markUnexist(iu.path);
					}
				}
				// Outcome handlers never read this set; they post notifyRunnable, which reads it
				// under this same lock.
				synchronized (this) { pendingPaths.add(iu.path); }
			}
		}
	}

	public synchronized static void upload(UploadModule module, SelectImage image, boolean scale, Bitmap.CompressFormat compressFormat, UploadListener listener) {
		List<UploadImage> list = new ArrayList<UploadImage>();
		// A single image keeps its own selectTime with no offset.
		list.add(new UploadImage(module, image, scale, image.selectTime, compressFormat));
		upload(module, list, listener);
	}

	public synchronized static void upload(UploadModule module, List<UploadImage> images, UploadListener listener) {
		// Registration and listener attachment both happen before any task starts.
		ImageUploader uploader = createUploader(module, images, listener);
		uploader.startUploading();
	}

	/**
	 * 上传图片
	 * 
	 * @param images
	 *            要上传的图片路径列表：本地路径、网络路径均可传
	 */
	public synchronized static void upload(UploadModule module,
                                           List<SelectImage> images, boolean scale, Bitmap.CompressFormat compressFormat,
                                           UploadListener listener) {
		List<UploadImage> list = new ArrayList<UploadImage>();
		for (int i = 0; i < images.size(); i++) {
			// Each image's time argument is offset by its index times 1000; three images sharing
			// selectTime T get T, T+1000 and T+2000.
			UploadImage uploadImage = new UploadImage(module, images.get(i),scale, images.get(i).selectTime + i * 1000, compressFormat);
			list.add(uploadImage);
		}
		upload(module, list, listener);
	}

	/**
	 *
	 * @param module 上传业务模块
	 * @return ImageUploader
	 */

	private synchronized static ImageUploader createUploader(UploadModule module, List<UploadImage> images, UploadListener listener) {
		// The start time comes from the device clock at creation.
		ImageUploader uploader = new ImageUploader(System.currentTimeMillis(), images);

		//按照业务模块，保存图片上传的进度和结果
		if (uploaders.containsKey(module)) {
			uploaders.get(module).add(uploader);
		} else {
			List<ImageUploader> uploaderList = new ArrayList<ImageUploader>();
			uploaderList.add(uploader);
			uploaders.put(module, uploaderList);
		}
		if (listener != null) {
			uploader.addListener(listener);
		}
		return uploader;
	}

	private static boolean existsRemotely(String path) {
		try {
			// Blocks on a network call, so callers run it off the main thread.
			return App.getInstance().getOssClient().doesObjectExist("example-bucket", path);
		} catch (ClientException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		// Either exception is treated as not existing, so a failed check leads to a fresh put or
		// copy rather than a recorded failure.
		return false;
	}

	private synchronized void markFailed(String path) {
		failedPaths.add(path);
		LogManager.debug("OSSImageUploader onFail " + path + " " + Thread.currentThread());
		// Removing before posting collapses several outcomes that arrive before the main thread
		// runs into a single notification.
		handler.removeCallbacks(notifyRunnable);
		handler.post(notifyRunnable);
	}
	
	private synchronized void markUnexist(String path) {
		unexistPaths.add(path);
		LogManager.debug("OSSImageUploader onUnExist " + path + " " + Thread.currentThread());
		handler.removeCallbacks(notifyRunnable);
		handler.post(notifyRunnable);
	}

	private synchronized void onImageUploaded(String path, String serverPath) {
		uploadedImages.put(path, new Image(serverPath, null));
		handler.removeCallbacks(notifyRunnable);
		handler.post(notifyRunnable);
	}

	public synchronized void addListener(UploadListener listener) {
		if (listener != null)
			listeners.add(listener);
		// Posting even when no listener was added lets a listener that joins late receive current
		// progress, and the result if everything is already done.
		handler.removeCallbacks(notifyRunnable);
		handler.post(notifyRunnable);
	}

	private Runnable notifyRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized (ImageUploader.this) {
				// For example, five pending paths with three uploaded, one failed and one missing
				// gives 5 == 5, so the batch is done.
				allDone = pendingPaths.size() == uploadedImages.size() + failedPaths.size()+unexistPaths.size();
				if (listeners.size() > 0) {
					for (UploadListener listener : listeners) {
						listener.onProgress(pendingPaths.size(), uploadedImages.size() + failedPaths.size()+unexistPaths.size());
						// Images follow the order of uploadImages and skip entries that did not
						// upload; entries sharing a path repeat its Image.
						List<Image> images = new ArrayList<Image>();
						for (UploadImage iu : uploadImages) {
							Image image = uploadedImages.get(iu.path);
							if (image != null)
								images.add(image);
						}
						// Any notification run after completion, such as one posted by a later
						// addListener, calls onResult again.
						if (allDone) {
							listener.onResult(uploadedImages, images, failedPaths,unexistPaths);
						}
					}
				}
				if (allDone) {
					LogManager.debug("OSSImageUploader execute end" + " total " + pendingPaths.size() + " success " + uploadedImages.size() + " fail "
							+ failedPaths.size());
				}
			}
			// Deregistration takes the class lock, the same monitor the static synchronized
			// methods use, and only after the instance lock is released.
			if (allDone) {
				synchronized (ImageUploader.class) {
					// The uploader is removed from every module's list because it does not record
					// which module created it.
					for (List<ImageUploader> list : uploaders.values()) {
						list.remove(ImageUploader.this);
					}
				}
			}
		}
	};

	public class ImageUploadTask extends AsyncTask<String, Integer, PutObjectRequest> implements OSSCompletedCallback {
		UploadImage image;

		public ImageUploadTask(UploadImage image) {
			this.image = image;
			LogManager.debug("ImageUploadTask path = " + image.path + "  " + image.serverPath);
		}

		@Override
		protected PutObjectRequest doInBackground(String... params) {
			// A null return means nothing is put: either the object already exists remotely or
			// decoding failed, and that outcome has already been recorded.
			PutObjectRequest request = null;
			if (existsRemotely(image.serverPath)) {
				// Only the text after the last '/' is kept, so "a/b/c.jpg" gives "c.jpg"; a key
				// with no '/' is kept whole because lastIndexOf returns -1.
				onImageUploaded(image.path, image.serverPath.substring(image.serverPath.lastIndexOf("/") + 1, image.serverPath.length()));
			} else {
				if (image.scale) {
					Bitmap bmp = null;
					// A watermarked image uses the two-line variant only when attachInfo2 is
					// non-empty.
					if (TextUtils.isEmpty(image.watermark)) {
						bmp = BitmapUtils.decodeSampledBitmap(image.path);
					} else {
						LogManager.warn("OSSImageUploader 水印");
						if (!TextUtils.isEmpty(image.attachInfo2)) {
							bmp = BitmapUtils.compressWithTwoLineWatermark(image.path, image.watermark, image.attachInfo2);
						} else {
							bmp = BitmapUtils.compressWithWatermark(image.path, image.watermark);
						}
					}
					if (bmp != null) {
						// The bitmap is re-encoded at quality 75 in the image's format and
						// recycled once its bytes are taken.
						request = new PutObjectRequest("example-bucket", image.serverPath, BitmapUtils.bitmapToBytes(bmp, image.compressFormat, 75, false));
						bmp.recycle();
					} else {
						markFailed(image.path);
					}
				} else {
					// An unscaled image is still recompressed from the file at quality 75.
					byte[] datas = BitmapUtils.compressFileToBytes(image.path, image.compressFormat, 75);
					request = new PutObjectRequest("example-bucket", image.serverPath, datas);
				}
			}
			return request;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(PutObjectRequest request) {
			// onPostExecute runs on the main thread, so the put is queued asynchronously from
			// there.
			super.onPostExecute(request);
			if (request != null) {
				App.getInstance().getOssClient().asyncPutObject(request, this);
			}
		}

		@Override
		public void onSuccess(OSSRequest request, OSSResult result) {
			onUploadSucceeded((PutObjectRequest) request, (PutObjectResult) result);
		}

		@Override
		public void onFailure(OSSRequest request, ClientException exception, ServiceException serviceException) {
			onUploadFailed((PutObjectRequest) request, exception, serviceException);
		}

		public void onUploadFailed(PutObjectRequest request, ClientException exception, ServiceException serviceException) {
			if (exception != null) {
				LogManager.debug("ImageUploadTask onFailure " + exception.getMessage());
			}
			if (serviceException != null) {
				LogManager.debug("ImageUploadTask onFailure " + serviceException.getMessage());

			}
			LogManager.debug("ImageUploadTask fail by upload fail  path = " + image.path);
			// The file is checked again so that one removed during the upload is reported as
			// missing rather than failed.
			if(new File(image.path).exists()){
				markFailed(image.path);
			}else {
				markUnexist(image.path);
			}
		}

		public void onUploadSucceeded(PutObjectRequest request, PutObjectResult result) {
			LogManager.debug("ImageUploadTask onSuccess " + image.serverPath + " " + Thread.currentThread());
			onImageUploaded(image.path, image.serverPath.substring(image.serverPath.lastIndexOf("/") + 1, image.serverPath.length()));
		}
	}

	public class ImageCopyTask implements OSSCompletedCallback {
		UploadImage image;

		public ImageCopyTask(UploadImage image) {
			this.image = image;
			LogManager.debug("ImageCopyTask path = " + image.path + "  " + image.serverPath);
		}

		/**
		 * Runs on a pool thread, including the blocking existence check.
		 */
		protected void start(){
			// An object already present at the target key counts as success without a copy.
			if (existsRemotely(image.serverPath)) {
				onImageUploaded(image.path, image.serverPath.substring(image.serverPath.lastIndexOf("/") + 1, image.serverPath.length()));
			} else {
				// The source key is whatever follows the fixed host text; exactly two pieces are
				// required, so a URL without that text, or with it twice, is marked failed.
				String[] str = image.path.split("example-bucket.oss.example/");
				if (str.length == 2) {
					CopyObjectRequest request = new CopyObjectRequest("example-bucket", str[1], "example-bucket", image.serverPath);
					App.getInstance().getOssClient().asyncCopyObject(request, this);
				} else {
					markFailed(image.path);
				}
			}
		}

		@Override
		public void onSuccess(OSSRequest request, OSSResult result) {
			onCopySucceeded((CopyObjectRequest) request, (CopyObjectResult) result);
		}

		@Override
		public void onFailure(OSSRequest request, ClientException exception, ServiceException serviceException) {
			onCopyFailed((CopyObjectRequest) request, exception, serviceException);
		}

		public void onCopyFailed(CopyObjectRequest request, ClientException exception, ServiceException serviceException) {
			if (exception != null) {
				LogManager.debug("ImageCopyTask onFailure " + exception.getMessage());
			}
			if (serviceException != null) {
				LogManager.debug("ImageCopyTask onFailure " + serviceException.getMessage());
			}
			LogManager.debug("ImageCopyTask fail by upload fail  path = " + image.path);
			// Copy failures are always recorded as failed, never as missing.
			markFailed(image.path);
		}
		public void onCopySucceeded(CopyObjectRequest request, CopyObjectResult result) {
			LogManager.debug("ImageCopyTask onSuccess " + image.serverPath + " " + Thread.currentThread());
			onImageUploaded(image.path, image.serverPath.substring(image.serverPath.lastIndexOf("/") + 1, image.serverPath.length()));
		}
	}

	/**
	 * Both callbacks run on the main thread from notifyRunnable while the uploader's lock is held.
	 */
	public interface UploadListener {
		/**
		 * @param uploads 图片上传成功的路径-保存路径的映射
		 * @param images 按图片列表的顺序，构建图片保存后的数据集合
		 * @param fails 上传失败的路径
		 * @param unexists 文件不存在的路径
		 */
		void onResult(Map<String, Image> uploads, List<Image> images, List<String> fails, List<String> unexists);
		/**
		 * total is the count of distinct dispatched paths and finish is the count of recorded
		 * outcomes.
		 */
		void onProgress(int total, int finish);
	}

}

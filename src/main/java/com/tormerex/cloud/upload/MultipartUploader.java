/*
 * Uploads one file to OSS in parts under resumable upload IDs, then puts a second file whole under
 * a sibling key. startUpload loads the cached upload-ID map once and reuses a registered uploader
 * unless it is paused, failed or cancelled. Otherwise it builds a new uploader that checks both
 * files, picks keys and hands the part upload to HttpUtil.execute. That work looks up or creates
 * an upload ID under a derived MD5 key and persists the map; on completion it removes the ID and
 * calls back. The handler then turns each callback into a state change and a listener update in
 * the order the messages were sent.
 */
package com.tormerex.cloud.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.AbortMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.AbortMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.CacheStore.CacheKey;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.oss.MultipartUpload;
import com.tormerex.cloud.oss.MultipartUploadRequest;
import com.tormerex.cloud.oss.UploadResultCopy;
import com.tormerex.cloud.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MultipartUploader implements
        OSSCompletedCallback<MultipartUploadRequest, UploadResultCopy>,
        OSSProgressCallback<MultipartUploadRequest> {

    /**
     * Maps the derived MD5 key to an upload ID, shared by all uploaders and mirrored into
     * CacheStore after each change so an interrupted upload resumes with the same ID; it is null
     * until the first startUpload.
     */
    private static Map<String, String> uploadIds;

    private MultipartUpload multipartUpload;

    /**
     * Set from the progress callback and read on the main thread by the handler and the getters.
     */
    private long currentSize, totalSize;

    /**
     * localFilePath is put whole under fileObjectKey once the parts finish.
     */
    private String localFilePath, fileObjectKey;

    /**
     * companionPath is the file sent in parts under objectKey.
     */
    private String companionPath,objectKey;

    /** Key the parts are uploaded to; kept when objectKey is cleared for listeners. */
    private String uploadKey;

    private UploadModule module;

    private List<UploadStateListener> listeners = new ArrayList<UploadStateListener>();

    /**
     * Filled in prepareAndUpload under the final objectKey so that getUploader can find a running
     * upload by its key.
     */
    private static Map<String, MultipartUploader> uploadersByKey = new HashMap<String, MultipartUploader>();

    private UploadState state;

    /**
     * Message codes are 0 STARTED, 1 UPLOADING, 2 SUCCESS, 3 FAILURE, 4 PAUSED and 5 CANCELLED. Worker-thread
     * callbacks only send messages, so state and listeners are touched on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // STARTED, UPLOADING and SUCCESS change state only when it differs, yet listeners
                // are still notified on every message.
                if (state != UploadState.STARTED) {
                    state = UploadState.STARTED;
                }
            } else if (msg.what == 1) {
                if (state != UploadState.UPLOADING) {
                    state = UploadState.UPLOADING;
                }
            } else if (msg.what == 2) {
                if (state != UploadState.SUCCESS) {
                    state = UploadState.SUCCESS;
                }
            } else if (msg.what == 3) {
                if (state != UploadState.FAILURE) {
                    state = UploadState.FAILURE;
                    // From here on, listeners are handed a null objectKey and getObjectKey returns
                    // null.
                    objectKey = null;
                }
            } else if (msg.what == 4) {
                state = UploadState.PAUSED;
            } else if (msg.what == 5) {
                state = UploadState.CANCELLED;
            }
            // Every listener receives the same snapshot of sizes, paths and keys, read at this
            // moment.
            if (listeners.size() > 0) {
                for (UploadStateListener listener : listeners) {
                    listener.onUpdate(state, totalSize, currentSize,
                            localFilePath, fileObjectKey,companionPath,objectKey);
                }
            }
        }

    };

    private MultipartUploader(UploadModule module, String localFilePath, String fileObjectKey, String companionPath,String objectKey) {
        this.module = module;
        this.companionPath = companionPath;
        this.localFilePath = localFilePath;
        this.objectKey=objectKey;
        this.fileObjectKey=fileObjectKey;
        state = UploadState.UNSTART;
    }

    /**
     * Looks up by the objectKey registered in prepareAndUpload; a generated key is known only
     * after that method runs.
     */
    public static MultipartUploader getUploader(String workLogId) {
        return uploadersByKey.get(workLogId);
    }

    public interface UploadStateListener {
        void onUpdate(UploadState state, long totalSize, long uploadSize,
                      String localPath,String fileObjectKey, String companionPath, String objectKey);
    }

    /**
     *
     * @param module 上传业务模块
     */
    public synchronized static void startUpload(UploadModule module, String localFilePath, String fileObjectKey, String companionPath,String objectKey,UploadStateListener listener) {
        // The cached map is loaded once per process into a concurrent map because both upload and
        // abort callbacks update it.
        if (uploadIds == null) {
            Map<String, String> map = CacheStore.get(CacheKey.UPLOADSTATET,
                    new JsonType<Map<String, String>>() {
                    });
            if (map == null)
                uploadIds = new ConcurrentHashMap<>();
            else {
                uploadIds = new ConcurrentHashMap<>(map);
            }
        }
        MultipartUploader uploader = MultipartUploader.getUploader(objectKey);
        // An uploader that is unstarted, started, uploading or finished is left alone, and in that
        // case the listener passed in is not attached.
        if (uploader == null || uploader.getState() == UploadState.PAUSED
                || uploader.getState() == UploadState.FAILURE
                || uploader.getState() == UploadState.CANCELLED) {
            // The new uploader replaces the old one in the registry once it reaches
            // prepareAndUpload, and its part upload picks up the old upload ID through uploadIds
            // when the key and part size match.
            createUploader(module, localFilePath, fileObjectKey,companionPath,objectKey,listener).validateAndStart();
        }
    }

    /**
     *
     * @param module 上传业务模块
     * @param listener 上传结果监听
     * @return MultipartUploader
     */

    private synchronized static MultipartUploader createUploader(
            UploadModule module, String localFilePath,String fileObjectKey, String companionPath, String objectKey,UploadStateListener listener) {
        MultipartUploader uploader = new MultipartUploader(module, localFilePath, fileObjectKey,companionPath,objectKey);

        if (listener != null) {
            // Attached before any progress, when currentSize and totalSize are both 0, so
            // addListener fires an immediate UNSTART update on the caller's thread.
            uploader.addListener(listener);
        }
        return uploader;
    }

    private void validateAndStart() {
        // A blank companion path, or either file missing, is reported as failure through the
        // handler and the uploader is never registered.
        if (TextUtils.isEmpty(companionPath)) {
            handler.sendEmptyMessage(3);
        } else {
            File original = new File(localFilePath);
            File compressed = new File(companionPath);

            if (!original.exists() || !compressed.exists()) {
                handler.sendEmptyMessage(3);
            } else {
                prepareAndUpload();
            }
        }
    }

    private void prepareAndUpload() {
        File dir = new File(StoragePaths.ossDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Keys are generated only when the caller supplied none; both keys share one prefix and
        // differ only by the extension FileUtils takes from each file.
        if(TextUtils.isEmpty(objectKey)){
            Date now = new Date(TimeManager.getInstance().getServerTime());
            SimpleDateFormat format = new SimpleDateFormat(
                    "/yyyy/MM/dd/yyyyMMddHHmmssSSS");
            // The prefix is the module code, then a date path and millisecond timestamp from
            // server time, then a random number from 100000000 to 999999999, so it always ends in
            // nine digits.
            String pre = module.getCode() + format.format(now) + (new Random().nextInt(900000000) + 100000000);
            fileObjectKey = pre + FileUtils.getExtension(localFilePath);
            objectKey = pre + FileUtils.getExtension(companionPath);
        }
        // Registering under the final key lets getUploader and startUpload find this run.
        uploadersByKey.put(objectKey, this);
        uploadKey = objectKey;

        // STARTED is sent before the work is queued, so it reaches listeners before any progress
        // message.
        handler.sendEmptyMessage(0);
        multipartUpload = uploadMultipart(objectKey,
                companionPath, this, this);
    }

    public long getCurrentSize() {
        return currentSize;
    }

    /**
     * @param objectKey
     *            文件在oss服务器上的存储路径
     * @param localFileName
     *            文件本地路径
     * @param callback
     *            上传结果回调
     * @param progressCallback
     *            上传进度回调，可为空
     * @return 分片上传任务
     */
    public MultipartUpload uploadMultipart(final String objectKey,
                                           final String localFileName,
                                           @NonNull final OSSCompletedCallback<MultipartUploadRequest, UploadResultCopy>  callback,
                                           final OSSProgressCallback<MultipartUploadRequest> progressCallback) {
        final String object = new String(objectKey);
        final String path = new String(localFileName);

        // Parts are 1024*256 = 262144 bytes.
        MultipartUploadRequest request = new MultipartUploadRequest("example-bucket", object, path, 1024*256);

        if (progressCallback != null) {
            request.setProgressCallback(progressCallback);
        }

        final MultipartUploadRequest uploadRequest = request;
        final MultipartUpload multipartUpload = new MultipartUpload(App.getInstance()
                .getOssClient(), request);

        Log.d("AsyncMultiPartUpload", "Begin");
        Log.d("Object", objectKey);
        Log.d("LocalFile", localFileName);

        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MultipartUpload upload = multipartUpload;
                    UploadResultCopy result = null;
                    // The lookup key hashes BinaryUtil's MD5 for the local path together with
                    // bucket, key and part size, so changing the key or the part size starts a new
                    // upload ID.
                    String md5 = BinaryUtil.calculateMd5Str((BinaryUtil.calculateMd5Str(path) + "example-bucket" + object + 1024 *256)
                            .getBytes());
                    Log.d("MultipartUploadMd5", md5);
                    String uploadId = uploadIds.get(md5);
                    if (uploadId == null) {
                        // A new ID is persisted before any part is sent, so a pause or a process
                        // restart resumes under the same ID.
                        uploadId = upload.initUploadId();
                        Log.d("InitUploadId", uploadId);
                        // 设置上传中唯一的uploadId
                        uploadIds.put(md5, uploadId);
                        CacheStore.put(CacheKey.UPLOADSTATET, uploadIds);
                    } else
                        Log.d("GetPausedUploadId", uploadId);

                    // 按uploadId上传
                    if ((result = upload.upload(uploadId)) != null && upload.isCompleted()) {
                        // Reached only when upload returns a result and reports completion; a
                        // paused or partial run makes no callback and leaves state as pause() set
                        // it. The whole local file is then put synchronously unless fileObjectKey
                        // already exists.
                        if (!App.getInstance().getOssClient().doesObjectExist("example-bucket", fileObjectKey))
                            App
                                    .getInstance()
                                    .getOssClient()
                                    .putObject(
                                            new PutObjectRequest("example-bucket",
                                                    fileObjectKey, localFilePath));
                        // The ID is dropped only after both uploads succeed; an exception from the
                        // whole-file put keeps it for the next attempt.
                        uploadIds.remove(md5);
                        CacheStore.put(CacheKey.UPLOADSTATET, uploadIds);
                        callback.onSuccess(uploadRequest, result);
                    }
                } catch (IOException e) {
                    // An IOException is wrapped as a ClientException so the failure path handles a
                    // single shape.
                    callback.onFailure(uploadRequest, new ClientException(e),
                            null);
                } catch (ClientException e) {
                    callback.onFailure(uploadRequest, e, null);
                } catch (ServiceException e) {
                    callback.onFailure(uploadRequest, null, e);
                }
            }
        });

        return multipartUpload;
    }

    public void updateProgress(MultipartUploadRequest request, long total,
                               long current) {
        this.totalSize = total;
        this.currentSize = current;
        // Only the sizes are stored here; the handler reads them when message 1 arrives.
        handler.sendEmptyMessage(1);

    }

    public void onUploadFailed(MultipartUploadRequest request,
                               ClientException clientExcepion, ServiceException serviceException) {
        // 请求异常
        if (clientExcepion != null) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
            // 服务异常
            serviceException.printStackTrace();
        }
        handler.sendEmptyMessage(3);
    }

    public void onUploadSucceeded(MultipartUploadRequest request,
                                  UploadResultCopy result) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onFailure(MultipartUploadRequest request,
                          ClientException exception, ServiceException serviceException) {
        onUploadFailed(request, exception, serviceException);

    }

    @Override
    public void onProgress(MultipartUploadRequest request, long currentSize,
                           long totalSize) {
        // The callback's argument order (current, total) is swapped to match updateProgress(total,
        // current).
        updateProgress(request, totalSize, currentSize);

    }

    @Override
    public void onSuccess(MultipartUploadRequest request, UploadResultCopy result) {
        onUploadSucceeded(request, result);

    }

    public void addListener(UploadStateListener listener) {
        if (listener != null)
            listeners.add(listener);
        // Fires at once when both sizes match, which covers a fresh uploader (0 and 0) and one
        // whose progress has reached the total.
        if (listener != null && currentSize == totalSize) {
            listener.onUpdate(state, totalSize, currentSize, localFilePath,
                    fileObjectKey,companionPath,objectKey);
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public UploadState getState() {
        return state;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void pause() {
        // Does nothing before the task exists or after it completes; PAUSED is sent from here
        // rather than from the upload work.
        if (multipartUpload != null && !multipartUpload.isCompleted()) {
            multipartUpload.pause();
            handler.sendEmptyMessage(4);
        }
    }

    public void cancel() {
        if (multipartUpload != null && !multipartUpload.isCompleted()) {
            AbortMultipartUploadRequest abortMultipartUpload = new AbortMultipartUploadRequest(
                    "example-bucket", uploadKey, multipartUpload.getUploadId());
            App.getInstance()
                    .getOssClient()
                    .asyncAbortMultipartUpload(abortMultipartUpload,
                            new OSSCompletedCallback<AbortMultipartUploadRequest, AbortMultipartUploadResult>() {
                                @Override
                                public void onFailure(
                                        AbortMultipartUploadRequest request,
                                        ClientException clientException,
                                        ServiceException serviceException) {
                                    handler.sendEmptyMessage(3);
                                }

                                @Override
                                public void onSuccess(
                                        AbortMultipartUploadRequest request,
                                        AbortMultipartUploadResult result) {
                                    // Removes the first map entry whose value is this upload ID,
                                    // so a later start gets a fresh ID, and rewrites the cache to
                                    // match.
                                    uploadIds.values().remove(request.getUploadId());
                                    CacheStore.put(CacheKey.UPLOADSTATET, uploadIds);
                                    multipartUpload = null;

                                    handler.sendEmptyMessage(5);
                                }
                            });
        }
    }

    public enum UploadState {
        UNSTART, STARTED, UPLOADING, PAUSED, CANCELLED, FAILURE, SUCCESS;

        /**
         * CANCELLED is not resumable here, although startUpload also builds a new uploader for a
         * cancelled key.
         */
        public boolean isResumable() {
            return this == PAUSED || this == FAILURE;
        }

        public boolean isActive() {
            return this == STARTED || this == UPLOADING || this == PAUSED;
        }
    }
}

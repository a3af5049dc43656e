/*
 * Manages HTTP file downloads as a list of tasks held in memory, each mirrored in a local database
 * through xUtils DbUtils. The constructor registers a converter that stores HttpHandler.State as
 * an integer, then loads every saved task. Each started download gets a DownloadCallBack that
 * copies the handler's state (and, while loading, the size and progress) into its DownloadInfo,
 * saves it, and then forwards the event to the caller's callback. URLs are encoded on the way in,
 * and lookups and deletes compare against the stored encoded form.
 */
package com.tormerex.cloud.net;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.util.LogManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {

    /**
     * The single shared instance, created lazily by getInstance, although the constructor is
     * public as well.
     */
    private static DownloadManager instance;
    private Context context;
    private DbUtils dbUtils;
    /**
     * Passed to each new HttpUtils before a download starts.
     */
    private int threadPoolSize = 5;// 最大并行线程数
    /**
     * Never null after construction: a failed or empty load falls back to a new empty list.
     */
    private List<DownloadInfo> downloadInfos;

    public DownloadManager(Context context) {
        // Registered before the first query so that stored state columns can be converted while
        // loading.
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new StateColumnConverter());
        this.context = context;
        dbUtils = DbUtils.create(context);
        try {
            downloadInfos = dbUtils.findAll(Selector.from(DownloadInfo.class));
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        if (downloadInfos == null) {
            downloadInfos = new ArrayList<DownloadInfo>();
        }
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * 编码URL
     */
    private String encodeUrl(String url) {
        try {
            url = URLEncoder.encode(url, "utf-8");
            url = url.replaceAll("\\+", "%20");
            url = url.replaceAll("%3A", ":");
            url = url.replaceAll("%2F", "/");
        } catch (Exception e) {
            // If encoding throws, the URL comes back as it was before the failing step.
            LogManager.debug("URL encodeUrl 编码异常：" + url);
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 通过URL再DownloadManager中查找DownloadInfo
     */
    public DownloadInfo findByUrl(String downloadUrl, boolean needEncode) {
        // Returns the first task whose stored URL matches, or null when none match or the list is
        // empty. Pass needEncode false only when the URL is already in encoded form.
        if (downloadInfos != null && !downloadInfos.isEmpty()) {
            DownloadInfo downloadInfo = null;
            if (needEncode) {
                downloadUrl = encodeUrl(downloadUrl);
            }
            Iterator<DownloadInfo> iterator = downloadInfos.iterator();
            while (iterator.hasNext()) {
                downloadInfo = iterator.next();
                if (TextUtils.equals(downloadInfo.getDownloadUrl(), downloadUrl)) {
                    return downloadInfo;
                }
            }
        }
        return null;
    }

    /**
     * 暂停所有下载任务
     *
     * @throws com.lidroid.xutils.exception.DbException
     */
    public void pauseAll() throws DbException {
        // Only handlers that are live and not finished are cancelled, so completed tasks keep
        // SUCCESS.
        if (downloadInfos != null && !downloadInfos.isEmpty()) {
            Iterator<DownloadInfo> iterator = downloadInfos.iterator();
            String downloadUrl;
            while (iterator.hasNext()) {
                DownloadInfo downloadInfo = iterator.next();
                HttpHandler<File> handler = downloadInfo.getHandler();
                downloadUrl = downloadInfo.getDownloadUrl();
                LogManager.debug("downloadUrl----------------->" + downloadUrl + downloadInfo.getState());
                if (handler != null && !handler.isCancelled() && handler.getState() != HttpHandler.State.SUCCESS) {
                    LogManager.debug("downloadUrl-----cancel------------>" + downloadUrl);
                    handler.cancel();
                }
            }
            // Every task in the list is saved, not only the ones just cancelled.
            dbUtils.saveOrUpdateAll(downloadInfos);
        }
    }

    /**
     * 通过DownloadInfo删除下载任务，并在数据库中删除记录
     *
     * @throws DbException
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        // The transfer is cancelled before the task leaves the list and its row is deleted.
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadInfos.remove(downloadInfo);
        dbUtils.delete(downloadInfo);
    }

    /**
     * 重新启动停止的下载任务
     *
     * @throws DbException
     */
    public void startDownload(DownloadInfo downloadInfo, RequestCallBack<File> callBack) throws DbException {
        // A fresh HttpUtils reuses the task's stored, already encoded URL, its save path and its
        // resume/rename flags.
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(threadPoolSize);
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(), new DownloadCallBack(downloadInfo, callBack));
        downloadInfo.setHandler(handler);
        // This records the state reported at creation. Later changes arrive through
        // DownloadCallBack.
        downloadInfo.setState(handler.getState());
        dbUtils.saveOrUpdate(downloadInfo);
    }

    /**
     * 通過Url在数据库中删除下载任务
     */
    public void removeDownloadByUrl(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // Encoding the same way as addDownload lets a raw URL match the stored one.
        removeByEncodedUrl(encodeUrl(downloadUrl));
    }

    /**
     * 通过已编码的Url删除内存和数据库中的下载任务
     */
    private void removeByEncodedUrl(String downloadUrl) {
        // Removes every in-memory task with that URL, not just the first one, and then every
        // matching row.
        Iterator<DownloadInfo> iterator = downloadInfos.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(downloadUrl, iterator.next().getDownloadUrl())) {
                iterator.remove();
            }
        }
        // A database failure is only printed, and the in-memory removal above is kept.
        try {
            dbUtils.delete(DownloadInfo.class, WhereBuilder.b("downloadUrl", "=", downloadUrl));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新建下载任务 autoResume 是否断点续传 autoRename 是否自动命名
     *
     * @param removeExist 是否移除已存在的下载
     * @throws DbException
     */
    public void addDownload(String downloadUrl, String fileName, String fileSavePath, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack, String tag, boolean removeExist) throws DbException {
        // Encodes the URL by default.
        addDownload(downloadUrl, fileName, fileSavePath, autoResume, autoRename, callBack, tag, removeExist, true);
    }

    /**
     * A new download starts only when the database has no record for the URL, or the record is
     * FAILURE, or it is SUCCESS but the file is gone. Otherwise nothing starts, and the given
     * callback is never attached. For example, a SUCCESS record whose file exists is skipped,
     * while one whose file was deleted is replaced and downloaded again.
     */
    public void addDownload(String downloadUrl, String fileName, String fileSavePath, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack, String tag, boolean removeExist, boolean encodeUrl) throws DbException {
        if (encodeUrl) {
            downloadUrl = encodeUrl(downloadUrl);
        }
        LogManager.debug("addNewDownload " + downloadUrl);
        // Clearing earlier tasks first makes findFirst find nothing, so a fresh download always
        // starts.
        if (removeExist) {
            if (!TextUtils.isEmpty(downloadUrl)) {
                this.removeByEncodedUrl(downloadUrl);
            }
        }
        DownloadInfo downloadInfo = (DownloadInfo) dbUtils.findFirst(Selector.from(DownloadInfo.class).where("downloadUrl", "=", downloadUrl));
        // The file's existence matters only for a SUCCESS record.
        File file = new File(fileSavePath);
        if (downloadInfo == null || downloadInfo.getState() == HttpHandler.State.FAILURE
                || (downloadInfo.getState() == HttpHandler.State.SUCCESS && !file.exists())) {
            if (downloadInfo != null) {
                // The stale record is removed from memory and the database so that only one record
                // per URL remains.
                removeByEncodedUrl(downloadUrl);
            }
            downloadInfo = new DownloadInfo();
            downloadInfo.setDownloadUrl(downloadUrl);
            downloadInfo.setTag(tag);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setAutoResume(autoResume);
            downloadInfo.setFileName(fileName);
            downloadInfo.setFileSavePath(fileSavePath);
            HttpUtils http = new HttpUtils();
            http.configRequestThreadPoolSize(threadPoolSize);
            // The handler is set on the info only after download returns, which is why each
            // DownloadCallBack hook checks for a null handler.
            HttpHandler<File> handler = http.download(downloadUrl, fileSavePath, autoResume, autoRename, new DownloadCallBack(downloadInfo, callBack));
            downloadInfo.setHandler(handler);
            downloadInfo.setState(handler.getState());
            downloadInfos.add(downloadInfo);
            // saveBindingId stores the new row and binds its generated id to the object, so later
            // saveOrUpdate calls update that same row.
            dbUtils.saveBindingId(downloadInfo);
            LogManager.debug("下载新的");
        } else {
            LogManager.debug("不下载");
        }
    }

    /**
     * 通过URL查找DownloadInfo，自动转化URL为encodeUrl
     */
    public DownloadInfo findByUrl(String downloadUrl) {
        return findByUrl(downloadUrl, true);
    }

    public void stopDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        // A live handler is cancelled and reports its own state through the callback. Otherwise
        // the task is marked CANCELLED directly. The task is saved in both cases.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        } else {
            downloadInfo.setState(HttpHandler.State.CANCELLED);
        }
        dbUtils.saveOrUpdate(downloadInfo);
    }

    /**
     * Stores HttpHandler.State as an INTEGER column using value(), and reads it back with valueOf
     * from a cursor int or from a string.
     */
    private class StateColumnConverter implements ColumnConverter {

        public HttpHandler.State readState(Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        public HttpHandler.State parseState(String value) {
            // A null string yields a null state.
            return value == null ? null : HttpHandler.State.valueOf(value);
        }

        public Object toColumnValue(HttpHandler.State state) {
            return state.value();
        }

        @Override
        public Object fieldValue2ColumnValue(Object state) {
            return toColumnValue((HttpHandler.State) state);
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }

        @Override
        public Object getFieldValue(Cursor cursor, int index) {
            return readState(cursor, index);
        }

        @Override
        public Object getFieldValue(String value) {
            return parseState(value);
        }
    }

    /**
     * Wraps the caller's callback so that each event first updates and saves the task.
     */
    public class DownloadCallBack extends RequestCallBack<File> {

        private RequestCallBack<File> delegate;
        private DownloadInfo downloadInfo;

        /**
         * The delegate may be null. Every hook and both tag accessors check it before forwarding.
         */
        private DownloadCallBack(DownloadInfo downloadInfo, RequestCallBack<File> delegate) {
            this.delegate = delegate;
            this.downloadInfo = downloadInfo;
        }

        @Override
        public Object getUserTag() {
            // The user tag lives on the delegate, so there is none without one.
            if (delegate == null) {
                return null;
            }
            return delegate.getUserTag();
        }

        @Override
        public void onCancelled() {
            // Each event follows the same order: copy the handler's state, save, then forward. A
            // save failure is logged and does not stop forwarding.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                DownloadManager.this.dbUtils.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (delegate != null) {
                delegate.onCancelled();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                DownloadManager.this.dbUtils.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (delegate != null) {
                delegate.onFailure(error, msg);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            // For example, total 1,048,576 and current 524,288 are saved as a half-finished
            // download before onLoading is forwarded.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            try {
                DownloadManager.this.dbUtils.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (delegate != null) {
                delegate.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onStart() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                DownloadManager.this.dbUtils.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (delegate != null) {
                delegate.onStart();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                DownloadManager.this.dbUtils.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (delegate != null) {
                delegate.onSuccess(responseInfo);
            }
        }

        @Override
        public void setUserTag(Object userTag) {
            if (delegate == null) {
                return;
            }
            delegate.setUserTag(userTag);
        }
    }
}

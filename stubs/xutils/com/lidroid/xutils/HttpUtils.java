// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), not served by any registry: downloads a URL to a file
// for real, on a shared thread pool.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    private static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public HttpUtils() {
    }

    /** Sets how many transfers run at once (for every HttpUtils). */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0 && threadPoolSize != EXECUTOR.getMaximumPoolSize()) {
            if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
                EXECUTOR.setCorePoolSize(threadPoolSize);
            } else {
                EXECUTOR.setCorePoolSize(threadPoolSize);
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
            }
        }
        return this;
    }

    /**
     * Saves url to target. autoResume continues a partial file with a Range request; autoRename saves under
     * the name the server gives in Content-Disposition, in target's folder.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<>(url, target, autoResume, autoRename, callback);
        handler.setFuture(EXECUTOR.submit(handler));
        return handler;
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: one download running on a background
// thread (HttpURLConnection); its events are posted to the callback on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }
    }

    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private Future<?> future;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Stops the transfer; onCancelled follows unless it already ended. */
    public void cancel() {
        if (cancelled || finished) {
            return;
        }
        cancelled = true;
        if (future != null && future.cancel(false)) {
            // It never started: no worker will report the cancellation.
            post(State.CANCELLED, () -> callBack.onCancelled(), true);
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            post(State.CANCELLED, () -> callBack.onCancelled(), true);
            return;
        }
        post(State.STARTED, () -> callBack.onStart(), false);
        HttpURLConnection http = null;
        try {
            File file = new File(target);
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long existing = autoResume && file.exists() ? file.length() : 0;
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection instanceof HttpURLConnection) {
                http = (HttpURLConnection) connection;
                if (existing > 0) {
                    http.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int code = http.getResponseCode();
                if (code == 416 && existing > 0) {
                    // The file is already complete.
                    finish(file, code);
                    return;
                }
                if (code >= 300) {
                    fail(new HttpException(code, http.getResponseMessage()), http.getResponseMessage());
                    return;
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    existing = 0;
                }
                if (autoRename) {
                    Matcher m = FILENAME.matcher(String.valueOf(http.getHeaderField("Content-Disposition")));
                    if (m.find() && !TextUtils.isEmpty(m.group(1).trim())) {
                        file = new File(dir, new File(m.group(1).trim()).getName());
                    }
                }
            } else {
                existing = 0;
            }
            long length = connection.getContentLengthLong();
            final long total = length < 0 ? -1 : length + existing;
            long current = existing;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, existing > 0)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        post(State.CANCELLED, () -> callBack.onCancelled(), true);
                        return;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        final long done = current;
                        post(State.LOADING, () -> callBack.onLoading(total, done, false), false);
                    }
                }
            }
            final long done = current;
            post(State.LOADING, () -> callBack.onLoading(total < 0 ? done : total, done, false), false);
            finish(file, http != null ? http.getResponseCode() : HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            if (cancelled) {
                post(State.CANCELLED, () -> callBack.onCancelled(), true);
            } else {
                fail(new HttpException(e), e.getMessage());
            }
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(File file, int code) {
        final ResponseInfo<T> info = new ResponseInfo<>((T) file, code);
        post(State.SUCCESS, () -> callBack.onSuccess(info), true);
    }

    private void fail(final HttpException error, final String msg) {
        post(State.FAILURE, () -> callBack.onFailure(error, msg), true);
    }

    /**
     * Runs the event on the main thread with the state set just before it. After a cancel only the
     * cancellation itself is delivered; after the last event nothing is.
     */
    private void post(final State newState, final Runnable event, final boolean last) {
        mainHandler.post(() -> {
            if (finished || (cancelled && newState != State.CANCELLED)) {
                return;
            }
            state = newState;
            if (last) {
                finished = true;
            }
            if (callBack != null) {
                event.run();
            }
        });
    }
}

package com.tormerex.cloud.net;

import android.content.Context;

import java.util.Map;

public class HttpRequest extends com.android.a.a.i {
    private HttpCallback listener;
    private Context context;
    private Map<String, String> params, headers;
    
    /**
     * listener must not be null. It is handed to the superclass, and onStart() runs here, when the
     * request is built and before HttpUtil queues it.
     */
    public HttpRequest(Context context, int method, String url, Map<String, String> headers, Map<String, String> params, HttpCallback listener) {
        super(method, url, listener, listener);
        this.params = params;
        this.headers = headers;
        this.context = context;
        this.listener = listener;
        this.listener.onStart();
    }
    
    @Override
    protected void d() {
        super.d();
        listener.onFinish();
    }
    
    @Override
    public void i() {
        super.i();
        listener.onCancel();
    }
    
    @Override
    public Map<String, String> k() throws com.android.a.a_2 {
        // With null headers the superclass result is used. HttpUtil always passes its shared map.
        if (this.headers == null) {
            return super.k();
        }
        return headers;
    }

    @Override
    protected Map<String, String> p() {
        return this.params;
    }
    
    public Context getContext() {
        return context;
    }
}

/*
 * Volley string request that carries this app's form parameters and headers and reports lifecycle
 * events to one HttpCallback. The callback serves as both the success and the error listener. It
 * gets onStart as soon as the request object is built, onFinish when the request finishes and
 * onCancel when it is cancelled. The stored Context lets HttpUtil cancel requests per screen.
 */
package com.tormerex.cloud.net;

import android.content.Context;

import java.util.Map;

public class HttpRequest extends com.android.volley.toolbox.StringRequest {
    private HttpCallback listener;
    private Context context;
    private Map<String, String> params, headers;
    
    public HttpRequest(Context context, int method, String url, Map<String, String> headers, Map<String, String> params, HttpCallback listener) {
        super(method, url, listener, listener);
        this.params = params;
        this.headers = headers;
        this.context = context;
        this.listener = listener;
        this.listener.onStart();
    }
    
    @Override
    protected void onFinish() {
        super.onFinish();
        listener.onFinish();
    }
    
    @Override
    public void cancel() {
        super.cancel();
        listener.onCancel();
    }
    
    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // A null headers map falls back to Volley's defaults; HttpUtil passes its shared version
        // map here.
        if (this.headers == null) {
            return super.getHeaders();
        }
        return headers;
    }

    /**
     * Volley encodes this map as the form body of a POST request.
     */
    @Override
    protected Map<String, String> getParams() {
        return this.params;
    }
    
    public Context getContext() {
        return context;
    }
}

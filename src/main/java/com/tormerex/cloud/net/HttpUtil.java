/*
 * Central point for sending API calls through one Volley queue and for running background tasks on
 * a small thread pool. init must run before any request, cancel or execute call, since it creates
 * both the queue and the pool. Each request passes through requestWithName, which fills in null
 * values and adds fixed client fields, an interface version and the login token. It then posts to
 * the base URL chosen by getBaseUrl, with a shared version header. The remaining helpers derive
 * related host URLs from the base URL or cancel queued requests by tag, by context or all at once.
 */
package com.tormerex.cloud.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtil {
    
    public HttpUtil() {}

    /**
     * Per-interface version overrides set by putInterfaceVersion; an interface without an entry
     * sends "1" as iv.
     */
    private final static Map<String, String> interfaceVersions = new java.util.HashMap<String, String>();
    
    private static String headVersion;
    
    /**
     * Shared header map sent with every request. It holds only the "version" entry, set once when
     * the class loads.
     */
    private final static Map<String, String> headers = new HashMap<String, String>();
    
    static {
        headVersion = App.getInstance().getVersionName();
        String[] content = headVersion.split("[.]");
        if ((content != null) && (content.length == 4)) {
            headVersion = headVersion.substring(0, headVersion.lastIndexOf("."));
        }
        headers.put("version", headVersion);
        Log.e("HttpUtil", "headVersion = " + headVersion);
    }
    
    public static HttpRequest request(Context context, String interfaceName, RequestParams params, HttpCallback listener) {
    	return request(context, interfaceName, params, listener, true);
    }
        
    /**
     * 发送请求
     * @param context 上下文，如果是在Activity使用，请传入Activity对象，用于cancelByContext取消网络请求，如果是工具类，请传null
     * @param interfaceName 接口名
     * @param params 参数
     * @param listener 回调
     * @param useToken 参数是否需要添加token
     */
    public static HttpRequest request(Context context, String interfaceName, RequestParams params, HttpCallback listener, boolean useToken) {
        return requestWithName(context, getBaseUrl(), interfaceName, params, listener, useToken);
    }
    
    /**
     * baseUrlName is the full base URL: it is concatenated directly with interfaceName to form the
     * request URL.
     */
    public static HttpRequest requestWithName(Context context, String baseUrlName, String interfaceName, RequestParams params, HttpCallback listener, boolean useToken) {
        LogManager.debug("HTTP:interfaceName=" + interfaceName + " params=" + JsonUtils.toJson(params));
        // A null params becomes an empty map; otherwise every null value is replaced with an empty
        // string before sending.
        if (params == null) {
            params = new RequestParams();
        } else {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (params.get(key) == null) {
                    params.put(key, "");
                }
            }
        }
        params.put("osType", "1");
        params.putValue("processId", android.os.Process.myPid());
        params.putValue("versionCode", App.getInstance().getVersionCode());
        params.put("customize", "dudu");
        // An iv the caller already set takes precedence over the registered interface version.
        if (!params.hasKey("iv")) {
        	params.put("iv", getInterfaceVersion(interfaceName));
        }
        // The token is only added when the caller asks for it and a login record exists.
        if (useToken && App.getInstance().getLoginInfo() != null) {
        	params.put("token", App.getInstance().getLoginInfo().token);
        }
        if (baseUrlName != null && listener != null) {
            listener.setInterfaceName(baseUrlName, interfaceName, params);
        }
        // Method 1 is Volley's POST, so the params travel in the form body.
        HttpRequest request = new HttpRequest(context, 1, baseUrlName + interfaceName, headers, params, listener);
        // A 30-second timeout with zero retries means a slow call fails once instead of being
        // resent, so the 1.0 backoff multiplier never comes into play.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1.0F));
        // 将请求加入队列
        requestQueue.add(request);
        return request;
    }

	public static HttpRequest request(String interfaceName, HttpCallback listener) {
		return request(null, interfaceName, null, listener, true);
	}
	
	public static HttpRequest request(String interfaceName, RequestParams params, HttpCallback listener) {
		return request(null, interfaceName, params, listener, true);
	}

	public static HttpRequest request(String interfaceName, RequestParams params, HttpCallback listener, boolean useToken) {
		return request(null, interfaceName, params, listener, useToken);
	}
	
	/**
	 * 带上t和l参数发送请求，l为空时取"1"
	 */
	public static HttpRequest requestWithTypeAndLevel(String interfaceName, RequestParams params, String t, String l, HttpCallback listener) {
	    // params must not be null here, because it is written to before request() could replace a
	    // null map.
	    params.put("t", t);
        params.put("l", TextUtils.isEmpty(l) ? "1" : l);
        return request(null, interfaceName, params, listener, true);
    }

	private static RequestQueue requestQueue;
	private static ThreadPoolExecutor executor;
	
	/**
	 * 获取接口的统一上级baseUrl
	 */
    public static String getBaseUrl() {
        boolean isDebug = App.getInstance().isDebugEnabled();
        // Debug builds use the beta host whenever it differs from the production base URL; release
        // builds always use the production base URL.
        if (isDebug && !App.getInstance().getBetaHost().equals(StoragePaths.apiBaseUrl)) {
            return App.getInstance().getBetaHost();
        }
        return StoragePaths.apiBaseUrl;
    }
    
    /**
     * 获取与当前baseUrl对应的控制台地址
     */
    public static String getStaticBaseUrl() {
        String baseUrl = getBaseUrl();
        if (TextUtils.equals(baseUrl, StoragePaths.apiBaseUrl)) {
            return StoragePaths.consoleUrl;
        } else if (TextUtils.equals(baseUrl, "https://newtestapp.vendor.example/")) { 
            return "https://newtest.vendor.example/";
        } else {
            int index = baseUrl.indexOf(":", 6);
            if (index > 0) {
                return baseUrl.substring(0, index) + "/";
            }
            return baseUrl;
        }
    }
    
    public static String getSecondaryBaseUrl() {
        String baseUrl = getBaseUrl();
        if (TextUtils.equals(baseUrl, StoragePaths.apiBaseUrl)) {
            return StoragePaths.webConsoleUrl;
        } else if (TextUtils.equals(baseUrl, "https://newtest.vendor.example/")) {
            return "https://newtest.vendor.example/";
        } else {
            // Uses the same port-stripping rule as getStaticBaseUrl, but the production base URL
            // maps to the web console URL instead.
            int index = baseUrl.indexOf(":", 6);
            if (index > 0) {
                return baseUrl.substring(0, index) + "/";
            }
            return baseUrl;
        }
    }
	
	private static final String PROXY_URL_FORMAT = "https://dcsapi.com/?k=YOUR_DCS_KEY&url=";

    public static String wrapWithProxyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } 
        String uri = url.replace("http://", "https://");
        try {
            uri = URLEncoder.encode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return PROXY_URL_FORMAT + uri;
    }
    
    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void init(Context context) {
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext());
        // Three fixed threads with an unbounded queue: extra tasks wait in line rather than being
        // rejected.
        executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
    
    public static void cancelByTag(Object tag) {
    	requestQueue.cancelAll(tag);
    }
    
    public static void execute(Runnable runnable) {
        getExecutor().submit(runnable);
    }
    
    /**
     * 增加接口版本
     * @param interfaceName
     * @param interfaceVersion
     */
    public static void putInterfaceVersion(String interfaceName, String interfaceVersion) {
    	interfaceVersions.put(interfaceName, interfaceVersion);
    }
    
    private static String getInterfaceVersion(String interfaceName) {
    	if (interfaceVersions.containsKey(interfaceName)) {
    		return interfaceVersions.get(interfaceName);
    	}
    	return "1";
    }
    
    /**
     * 取消所有请求
     */
    public static void cancelAll() {
    	// The filter accepts every request, so everything queued or in flight is cancelled.
    	requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				return true;
			}
		});
    }

    /**
     * 取消某个上下文下的所有未完成的请求
     * @param context
     */
    public static void cancelByContext(final Context context) {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                // Matches by identity against the Context stored in HttpRequest, so calling with
                // null cancels the requests that were sent without a context.
                return request instanceof HttpRequest && ((HttpRequest)request).getContext() == context;
            }
        });
    }

}

/*
 * Base activity whose screen is built by a proxy object: onCreate asks the subclass for the proxy,
 * inflates the layout id it supplies, hands the resulting content view to it, then caches its
 * refresh layout. The loading and refreshing methods forward to that proxy.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;

import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshView;

/**
 * refresh架构下的最基础BaseActivity
 *
 * 注意：V必须继承和RefreshView,C必须继承自RefreshConfig
 */
public abstract class RefreshActivity<V extends RefreshView,C extends RefreshConfig, P extends RefreshProxy<V, C>>
        extends BaseActivity {


    //=====成员变量===========
    protected V refreshLayout;
    /**
     * Null until onCreate runs, which is why the start methods check it before forwarding.
     */
    private P refreshProxy;

    protected abstract P createRefreshProxy();

    public final P getRefreshProxy(){
        return refreshProxy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the layout id is read from the proxy.
        refreshProxy = createRefreshProxy();
        setContentView(refreshProxy.getLayoutId());
        getRefreshProxy().onCreateView(getContentView());

        //初始化view
        refreshLayout = refreshProxy.getRefreshLayout();
    }

    public void startLoading(){
        if (refreshProxy != null)
            refreshProxy.startLoading();
    }

    public void startLoadingDelay(long mills){
        if (refreshProxy != null)
            refreshProxy.startLoadingDelay(mills);
    }

    public void startRefreshing(){
        if (refreshProxy != null)
            refreshProxy.startRefreshing();
    }

    public void startRefreshingDelay(long mills){
        if (refreshProxy != null)
            refreshProxy.startRefreshingDelay(mills);
    }
}

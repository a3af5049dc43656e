/*
 * Generic fragment that gets its layout and refresh behaviour from a presenter built by the
 * subclass. Each onCreateView call creates a new presenter, inflates the layout it names, lets it
 * bind the view, and keeps its refresh layout. refreshData and delayRefresh do nothing until a
 * presenter exists.
 */
package com.tormerex.cloud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshView;

public abstract class BasePresenterFragment<V extends RefreshView, C extends RefreshConfig, P extends RefreshProxy<V, C>> extends BaseFragment {

    protected View view;
    public V refreshLayout;
    private P presenter;

    public void delayRefresh(long delay) {
        if (presenter != null) {
            presenter.startRefreshingDelay(delay);
        }
    }

    public void refreshData() {
        if (presenter != null) {
            presenter.startRefreshing();
        }
    }

    /**
     * 创建当前UI的presenter
     */
    protected abstract P createPresenter();

    /**
     * 创建View后实例化控件等操作
     */
    protected void initView(View rootView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter must exist first because it supplies the layout id; initView runs last so
        // subclasses see both view and refreshLayout already assigned.
        presenter = createPresenter();
        view = inflater.inflate(presenter.getLayoutId(), container, false);
        presenter.onCreateView(view);
        refreshLayout = presenter.getRefreshLayout();
        initView(view);
        return view;
    }

    public final P getPresenter() {
        return presenter;
    }
}

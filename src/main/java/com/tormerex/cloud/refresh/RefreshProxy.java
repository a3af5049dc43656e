package com.tormerex.cloud.refresh;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.view.refresh.RefreshController;
import com.tormerex.cloud.view.refresh.RefreshView;

/**
 * Joins a screen to its refresh view: the config names the layout, the refresh view in it and the
 * refresh mode; a pull calls doRefresh and a load-more calls doLoad.
 */
public abstract class RefreshProxy<V extends RefreshView, C extends RefreshConfig> {
	protected final BaseActivity context;
	protected final C refreshConfig;
	protected View refreshContentView;
	protected V refreshLayout;

	public RefreshProxy(BaseActivity context) {
		this.context = context;
		this.refreshConfig = (C) initRefreshConfig();
	}

	protected abstract RefreshConfig initRefreshConfig();

	public int getLayoutId() {
		return refreshConfig.layoutId;
	}

	public V getRefreshLayout() {
		return refreshLayout;
	}

	public void onCreateView(View contentView) {
		refreshContentView = contentView;
		refreshLayout = (V) contentView.findViewById(refreshConfig.refreshLayoutId);
		refreshLayout.setMode(refreshConfig.refreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRefresh();
			}
		});
		refreshLayout.setOnLoadListener(new RefreshView.OnLoadListener() {
			@Override
			public void onLoad() {
				doLoad();
			}
		});
	}

	public void doRefresh() {
	}

	public void doLoad() {
	}

	public void setRefreshController(RefreshController controller) {
		refreshLayout.setRefreshController(controller);
	}

	public void startRefreshing() {
		refreshLayout.startRefresh(true);
	}

	public void startRefreshingDelay(long mills) {
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, mills);
	}

	public void startLoading() {
		refreshLayout.loadMore();
	}

	public void startLoadingDelay(long mills) {
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				startLoading();
			}
		}, mills);
	}
}

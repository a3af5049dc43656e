/*
 * Drives a paged, pull-to-refresh list. It keeps the shown items in dataList and moves a
 * RefreshPage cursor forward or back on doLoad and doRefresh. It then asks a PageRequest2 to fetch
 * that page and merges the reply through the callbacks onRequestStart, onRequestFail,
 * onRequestFinish and onResultSuccess, so page, lastPage and dataList are shared between both
 * sides. An optional cache type seeds the list from CacheStore in onCreateView, and each fresh
 * start page may be stored back. The empty view is resolved lazily and shown whenever dataList is
 * empty after an update.
 */
package com.tormerex.cloud.refresh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRefreshPage<D, V extends RefreshView> extends RefreshProxy<V, RefreshListConfig> {
	private View emptyView;
	private ViewStub emptyStub;
	private RefreshPage refreshPage;
	private PageRequest2<D> refreshRequest;
	private ArrayList<D> dataList = new ArrayList<D>();
	private EmptyViewController emptyViewController;
	private int totalCount;
	private boolean isOrder;
	/**
	 * Page value before the latest doLoad or doRefresh, restored by onRequestFail.
	 */
	private int lastPage;
	
	public BaseRefreshPage(BaseActivity context) {
		// initPageParams, initRefreshRequest and isResultOrder run during construction, so
		// overrides must not depend on subclass fields, which are not yet assigned.
		super(context);
		refreshPage = initPageParams();
		refreshRequest = initRefreshRequest();
		isOrder = isResultOrder();
	}

	private String getCacheTypeInner() {
		String type = getCacheType();
		if(!TextUtils.isEmpty(type)){
			return type;
		}
		else return refreshConfig.cacheType;
	}
	
	private void initEmptyView() {
		if(emptyView == null){
			if(emptyStub == null && refreshConfig.emptyStubId != 0){
				emptyStub = (ViewStub) refreshContentView.findViewById(refreshConfig.emptyStubId);
				if(refreshConfig.emptyLayoutId != 0){
					emptyStub.setLayoutResource(refreshConfig.emptyLayoutId);
				}
				
				refreshConfig.emptyStubId = 0;
			}
			if(emptyStub != null && emptyStub.getLayoutResource() != 0){
				try {
					emptyView = emptyStub.inflate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A ViewStub can only be inflated once, so the stub is dropped even if inflation
				// threw, and emptyView then stays null.
				emptyStub = null;
			}
		}
	}

	private boolean loadData() {
		boolean isConnected = SystemUtil.isNetworkAvailable(context);
		// Returning true from the hook aborts the load with false, and the caller may then undo
		// its page step.
		boolean isInterrrupt = onDoLoadData(isConnected, refreshPage.page);   
		if(isInterrrupt) {
			return false;
		}
		if(emptyView != null) emptyView.setVisibility(View.GONE);
		// Without a cache, page 1 clears the list before fetching; with a cache, the old items
		// stay visible until the start-page result replaces them.
		if (refreshPage.page == 1 && TextUtils.isEmpty(getCacheTypeInner())) {
			dataList.clear();
			refreshAdapter();
		}
		boolean isRequest = refreshRequest.checkRequest(isConnected);
		if (isRequest) {
			// The last shown item, or null for an empty list, is handed to the request as its
			// reference point.
			refreshRequest.doRequest(context, refreshPage.page, refreshPage.rowCount, dataList.size() > 0 ? dataList.get(dataList.size() - 1) : null);
			return true;
		} else {
			refreshRequest.cancelRequest();
			// When offline, completion is posted one second later and the empty view shows a
			// network error. The toast appears only when items are already shown or a later page
			// was asked for.
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.refreshComplete();
					updateEmptyView(new ErrorInfo(ErrorType.NETWORK_ERROR, null));
					if(dataList.size() > 0 || refreshPage.page != 1){
						ToastUtil.showToast("网络未连接 请检查网络设置");
					}
				}
			}, 1000L);
			return false;
		}
	}

	public void addItem(D d) {
		dataList.add(d);
		notifyDataSetChanged();
	}

	/**
	 * 是否需要将加载的数据缓存起来 <br>
	 * 首页数据加载成功后保存一份, 下次进入页面时, 直接加载到列表中进行展示
	 */
	public boolean canCache() {
		return true;
	}

	@Override
	public void doLoad() {
		// Ordered results grow by page: from page 2, doLoad asks for page 3, and if loadData
		// returns false it steps back to 2. Unordered results restart at startPage instead, and
		// nothing is undone.
		lastPage = refreshPage.page;
		refreshPage.page = isOrder ? refreshPage.page + 1 : refreshPage.startPage;
		if (!loadData() && isOrder) {
			refreshPage.page--;
		}
	}

	@Override
	public void doRefresh() {
		lastPage = refreshPage.page;
		// The mirror of doLoad: ordered data restarts at startPage, while unordered data moves to
		// the next page, whose items onLoadResult prepends.
		refreshPage.page = isOrder ? refreshPage.startPage : refreshPage.page + 1;
		if (!loadData() && !isOrder) {
			refreshPage.page--;
		}
	}
	
	/**
	 * 若当前页面允许本地缓存, 可以在子类中重写该方法<br>
	 * 子类返回的值优先于{RefreshListConfig}中的cacheType
	 */
	protected String getCacheType() {
		return null;
	}

	public View getEmptyView() {
		if(emptyView == null){
			initEmptyView();
		}
		return emptyView;
	}

	/**
	 * Returns the live list that subclasses hand to their adapters; after changing it, call
	 * notifyDataSetChanged.
	 */
	public final ArrayList<D> getList() {
		return dataList;
	}
	
	public final int getPage() {
		return refreshPage.page;
	}
	
	public final int getRowCounts() {
		return refreshPage.rowCount;
	}

	/**
	 * 初始化分页信息, 可以重写该方法以配置不同的起始页和每页行数
	 */
	protected RefreshPage initPageParams() {
		return new RefreshPage(1, 10);
	}

	protected abstract PageRequest2<D> initRefreshRequest();

	public final boolean isEmpty() {
		return dataList.isEmpty();
	}

	/**
	 * 返回的数据是否为升序, 默认为true
	 */
	protected boolean isResultOrder() {
		return true;
	}
	
	public void notifyDataSetChanged(){
		refreshAdapter();
		updateEmptyView(null);
	}

	@Override
	public void onCreateView(View contentView) {
		super.onCreateView(contentView);
		String cacheType = getCacheTypeInner();
		if (!TextUtils.isEmpty(cacheType)) {
			// Cached items are read as refreshConfig.clazz. Fewer than rowCount of them, such as 4
			// of 10, means no further page is offered.
			ArrayList<D> tempList = CacheStore.getList(cacheType, refreshConfig.clazz);
			if (tempList != null) dataList.addAll(tempList);
			if (dataList.size() < refreshPage.rowCount) refreshLayout.setHasMore(false);
			onLoadLocalCache(dataList);
		}
		if(refreshConfig.emptyViewId != 0){
			View view = contentView.findViewById(refreshConfig.emptyViewId);
			if(view instanceof ViewStub){
				emptyStub = (ViewStub) view;
			}
			else{
				emptyView = view;
			}
		}
		if(emptyView != null) emptyView.setVisibility(View.GONE);
	}

	/**
	 * 加载数据声明: <br>
	 * 若本地已处理好数据, 不再需要界面的刷新, 可以重写该方法, 使页面不再请求数据
	 * @param isConnected 互联网连接状态
	 * @param page 请求的页数
	 * @return true打断事务执行, 返回该方法后不再刷新数据; false 继续执行刷新数据事务
	 */
	protected boolean onDoLoadData(boolean isConnected, int page) {
		return false;
	}

	/**
	 * 从本地读取出数据之后的处理
	 * @param dataList 本地缓存的数据集
	 */
	protected void onLoadLocalCache(List<D> dataList) {
		
	}

	/**
	 * 若在中间插入了数据，重写该方法, 调用super方法后编写自己的数据处理逻辑
	 */
	protected boolean onLoadResult(int page, ArrayList<D> dataList, ArrayList<D> list) {
		// Ordered pages are appended; otherwise the page is reversed in place and prepended.
		if(isOrder){
			dataList.addAll(list);
		}
		else{
			int size = list.size();
			//反转顺序
			if(size > 0){
				// Each step moves element i to the front: [a,b,c] becomes [b,a,c] and then
				// [c,b,a].
				for(int i = 1; i < size; i++){
					list.add(0, list.remove(i));
				}
			}
			dataList.addAll(0, list);
		}
		boolean hasMore = true;
		// A short page ends paging: 7 items with rowCount 10 gives false.
		if (list.size() < refreshPage.getRowCount()) hasMore = false;
		return hasMore;
	}

	protected void onRequestCancel(){

	}
	
	protected void onRequestFail(){
		// Undoes the page step made by doLoad or doRefresh, so the next attempt asks for the same
		// page again.
		refreshPage.page = lastPage;
	}

	protected void onRequestFinish(ErrorInfo errorInfo, int page){
		refreshLayout.refreshComplete();
		updateEmptyView(errorInfo);
	}

	protected void onRequestStart(){

	}

	/**
	 * 加载分页成功之后的处理
	 */
	protected final void onResultSuccess(int totalCount, ArrayList<D> list) {
		if (list == null) {
			list = new ArrayList<D>();
		}
		this.totalCount = totalCount;
		if(totalCount >= 0){
			onTotalCountUpdate(totalCount);
		}
		// The start page replaces all items, and only that page's raw result is written to the
		// cache.
		if (refreshPage.page == refreshPage.startPage) {
			dataList.clear();
			String cacheType = getCacheTypeInner();
			if (cacheType != null && canCache()) {
				CacheStore.put(cacheType, list);
			}
		}
		boolean hasMore = onLoadResult(refreshPage.page, dataList, list);
		// A known total also stops paging: with totalCount 25 and 25 items held, hasMore becomes
		// false even after a full page.
		if (totalCount != -1 && dataList.size() >= totalCount) hasMore = false;
		notifyDataSetChanged();
		if (refreshPage.page > 1 && list.size() == 0) {
			ToastUtil.showToast("没有更多啦");
		}
		refreshLayout.setHasMore(hasMore);
		// Scrolling happens only on page 1: to the top for ordered data and to the bottom for
		// reversed data.
		if (refreshPage.page == 1) {
			if (isOrder) scrollToTop();
			else scrollToBottom();
		}
	}

	public void onTotalCountUpdate(int totalCount) {

	}

	protected abstract void refreshAdapter();

	public abstract void scrollToBottom();

	public abstract void scrollToTop();
	
	public void setEmptyViewController(EmptyViewController controller) {
		emptyViewController = controller;
	}

	/**
	 * With no items, the empty view is inflated if needed, shown, and passed to the controller
	 * with the error, which is null after a success. A plain EmptyView with no controller gets a
	 * default handler whose click starts a refresh. Otherwise the view is hidden and resetEmpty is
	 * called, possibly with null.
	 */
	protected void updateEmptyView(ErrorInfo errorInfo) {
		if(dataList.isEmpty()){
			initEmptyView();
			if(emptyView != null){
				emptyView.setVisibility(View.VISIBLE);
				if(emptyViewController == null && emptyView instanceof EmptyView){
					emptyViewController = new EmptyView.EmptyViewStateHandler(true, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							refreshLayout.startRefresh(true);
						}
						
					});
				}
				if(emptyViewController != null){
					emptyViewController.showEmpty(emptyView, errorInfo);
				}
			}
		}
		else{
			if(emptyView != null){
				emptyView.setVisibility(View.GONE);
			}
			if(emptyViewController != null){
				emptyViewController.resetEmpty(emptyView);
			}
		}
	}
	
}

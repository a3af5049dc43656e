/*
 * Runs a page load on a background thread with an AsyncTask and feeds the result back to the
 * refresh page. Subclasses supply loadData.
 */
package com.tormerex.cloud.refresh;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Extends the raw PageRequest2 type, so doRequest receives an Object for its last argument, and
 * this class never reads it.
 */
public abstract class AsyncPageRequest<D> extends PageRequest2 {

	public AsyncPageRequest(BaseRefreshPage refreshPageProxy) {
		super(refreshPageProxy);
	}

	@Override
	protected boolean checkRequest(boolean fromCache) {
		// Never blocks a request, whether or not it comes from cache.
		return true;
	}

	/** 异步線程 */
	protected abstract ArrayList<D> loadData(Context context, int pageIndex, int pageSize);

	@Override
	protected void doRequest(final Context context, final int pageIndex, final int pageSize, Object index) {
		// onRequestStart runs on the main thread before loadData. The result is delivered on the
		// main thread afterwards.
		new AsyncTask<Void, Void, ArrayList<D>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				refreshPageProxy.onRequestStart();
			}

			/** 后台線程 */
			@Override
			protected ArrayList<D> doInBackground(Void... params) {
				return loadData(context, pageIndex, pageSize);
			}

			@Override
			protected void onPostExecute(ArrayList<D> result) {
				super.onPostExecute(result);
				// Passes -1 and the loaded list to onResultSuccess, then calls onRequestFinish
				// with null and the requested page index.
				refreshPageProxy.onResultSuccess(-1, result);
				refreshPageProxy.onRequestFinish(null, pageIndex);
			}

		}.execute();
	}
}

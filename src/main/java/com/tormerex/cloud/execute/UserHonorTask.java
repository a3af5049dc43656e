/*
 * Fetches the tenant's honor users from "Honor/GetTenantHonorUsers" and caches them. On failure it
 * retries after 3000 ms times the failure count, and it does not repeat after success.
 */
package com.tormerex.cloud.execute;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;

import java.util.List;

public class UserHonorTask extends ExecuteTask<String>{

	public UserHonorTask() {
		super(false, true, 3000, -1);
	}
	
	@Override
	protected void execute(long version, String param) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("UpdateUserId", "");
		HttpUtil.request(App.getInstance(), "Honor/GetTenantHonorUsers", params, new ListResponseHandler<UserHonor>(UserHonor.class, false, false) {
			
			@Override
			public void onCancel() {
				super.onCancel();
				onFinished(ExecuteResult.CANCELED);
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				onFinished(ExecuteResult.FAILED);
			}
			
			@Override
			public void onSuccess(List<UserHonor> honors) {
				// A null or empty reply leaves the cache unchanged but still counts as success.
				if (honors != null && honors.size() > 0) {
					UserHonorCache.saveHonors(honors);
				}
				onFinished(ExecuteResult.SUCCESSFUL);
			}
		}).setTag(this);
	}
	
	@Override
	public void cancel() {
		HttpUtil.cancelByTag(this);
		super.cancel();
	}
}

/*
 * Checks which users have resigned. It gathers ids from the worklog copy users, the receivers, the
 * "recent" set and the caller's param into one set, with no duplicates. It sends them to
 * "User/ResignValidate" and removes the returned ids from each source, saving a source only if it
 * changed. The default constructor retries after failure and re-checks daily; the listener
 * constructor runs once and reports the result.
 */
package com.tormerex.cloud.execute;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.worklog.user.WorklogUsers;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.app.BaseApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResignValidateTask extends ExecuteTask<List<String>> {
	
	/**
	 * The listener given at construction, which receives only the results of this instance.
	 */
	private ResignListener listener;
	
	/** 失败3秒后重试，成功后每天检查一次 */
	public ResignValidateTask() {
		// 1000 * 60 * 60 * 24 ms is one day; each failure retry waits 3000 ms times the failure
		// count.
		super(false, true, 3000, 1000 * 60 * 60 * 24);
	}
	
	/** 失败不重试，成功后不再定时检查，结果通过listener回调
	 * @param listener 检查结果回调
	 */
	public ResignValidateTask(ResignListener listener) {
		// Zero turns off both retry and repeat, so each request runs once.
		super(false, true, 0, 0);
		this.listener = listener;
	}
	
	/** 离职检查结果回调
	 */
	public interface ResignListener {
		void onResult(long version, List<String> deleteds);
	}
	
	@Override
	protected void execute(final long version, List<String> param) {
		final List<String> copys = WorklogUsers.getCopyUserIds();
		final List<String> receivers = WorklogUsers.getReceiveUserIds();
		final Set<String> recentIds = BaseApplication.getInstance().getStringSet3(true, "recent", null);
		Set<String> userIds = new HashSet<String>();
		if (copys != null) {
			userIds.addAll(copys);
		}
		if (receivers != null) {
			userIds.addAll(receivers);
		}
		if (recentIds != null) {
			userIds.addAll(recentIds);
		}
		if (param != null) {
			userIds.addAll(param);
		}
		// With no ids, no request is sent, and the run counts as a success so the daily schedule
		// continues.
		if (userIds.size() > 0) {
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("userIds", JsonUtils.toJson(userIds));
			HttpUtil.request(App.getInstance(), "User/ResignValidate", params, new ListResponseHandler<String>(String.class, false, false) {
				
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
				public void onSuccess(List<String> deleteds) {
					// removeAll returns true only when something was removed, so only changed
					// sources are written back.
					if (copys != null && copys.removeAll(deleteds)) {
						WorklogUsers.setCopyUsers(copys);
					}
					if (receivers != null && receivers.removeAll(deleteds)) {
						WorklogUsers.setReceiveUsers(receivers);
					}
					if (recentIds != null && recentIds.removeAll(deleteds)) {
						BaseApplication.getInstance().putStringSet(true, "recent", recentIds);
						// The remaining recent users are touched in the database only when some
						// remain.
						if (recentIds.size() > 0) {
							UserDBHelper.getInstance().touchUsers(recentIds);
						}
					}
					if (listener != null) {
						// The version is the one startExecute took, so a listener can match it
						// with the value request returned.
						listener.onResult(version, deleteds);
					}
					onFinished(ExecuteResult.SUCCESSFUL);
				}
				
			}).setTag(this);
		} else {
			onFinished(ExecuteResult.SUCCESSFUL);
		}
	}
	
	@Override
	public void cancel() {
		HttpUtil.cancelByTag(this);
		super.cancel();
	}
	
}

/*
 * Shows one post's details by hosting a DynamicFragment that receives the systemPublishId from the
 * launching intent, and closes with a toast when no id was given.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.fragment.DynamicFragment;
import com.tormerex.core.toast.ToastUtil;

/** 动态详情 */
public class InstantReplyDetailActivity extends BaseActivity {

	private DynamicFragment replyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instant_reply_detail);
		getHeadBar().setTitleText("动态详情");
		Intent intent = getIntent();
		String systemPublishId = intent.getStringExtra("systemPublishId");
		// A missing or empty id shows a toast and closes the screen, and the return keeps the
		// fragment from being added.
		if (TextUtils.isEmpty(systemPublishId)) {
			ToastUtil.show("该动态已经不存在啦");
			destroyCurrentActivity();
			return;
		}
		if (replyFragment == null) {
			replyFragment = new DynamicFragment();
			Bundle bundle = new Bundle();
			// The fragment reads the id from its arguments under the same key.
			bundle.putString("systemPublishId", systemPublishId);
			replyFragment.setArguments(bundle);
		}
		addFragment(R.id.ll_container, replyFragment);
	}

}

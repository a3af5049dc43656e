/*
 * Dialog-style screen without a head bar that closes when the full-size ll_all container around
 * the dialog content is tapped.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tormerex.cloud.R;

public class DuDuStoreActivity extends BaseActivity {

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dudu_store);

		// The cast requires ll_all in activity_dudu_store to be a LinearLayout.
		LinearLayout ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_all.setOnClickListener(new View.OnClickListener() { // ll_all 对话框以外的部分   触发点击监听，此时界面消失
			@Override
			public void onClick(View view) {
				destroyCurrentActivity();
			}
		});
	}
	
}

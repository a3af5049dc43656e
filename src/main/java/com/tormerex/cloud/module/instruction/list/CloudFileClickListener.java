/*
 * Opens the cloud file viewer for one file shown in the instruction list: a click builds an action
 * intent carrying the file and the INSTRUCTION file type, and starts it through the list
 * fragment's hosting activity.
 */
package com.tormerex.cloud.module.instruction.list;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.util.AppIntents;

class CloudFileClickListener implements View.OnClickListener {

	final InstructionRefreshHandler handler;
	final CloudFile file;

	CloudFileClickListener(InstructionRefreshHandler handler, CloudFile file) {
		this.handler = handler;
		this.file = file;
	}

	@Override
	public void onClick(View v) {
		Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
		// The cast selects the Parcelable overload of putExtra, so at runtime the file must
		// implement Parcelable or the click throws ClassCastException; the hosting activity must
		// likewise be a BaseActivity.
		intent.putExtra("cloudFile", (Parcelable) file);
		intent.putExtra("cloudFileType", CloudFileType.INSTRUCTION);
		((BaseActivity) handler.fragment.getActivity()).jumpToActivity(intent);
	}
}

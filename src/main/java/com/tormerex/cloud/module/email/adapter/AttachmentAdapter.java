/*
 * Binds attachment rows, showing the file name with its extension, the formatted size and an icon
 * chosen from the full name. In editable mode each row's delete icon removes that file from the
 * adapter's list and redraws it.
 */
package com.tormerex.cloud.module.email.adapter;

import android.content.Context;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.util.FileIcons;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.List;

public class AttachmentAdapter extends BaseListAdapter {
	
	private boolean editable;
	
	public AttachmentAdapter(Context context, List<CloudFile> list, boolean editable) {
		super(context, list, R.layout.email_item_emial_file_layout);
		this.editable = editable;
	}
	
	public void bindItem(ViewHolder holder, final CloudFile file, int position) {
		holder.setText2(R.id.tv_file_name, file.name + file.extension);
		// size is treated as kilobytes and multiplied by 1024 before formatting; for example, 2048
		// becomes 2097152 bytes.
		holder.setText2(R.id.tv_file_size, "" + FileUtil.formatFileSize(file.size * 1024L));
		int drawableId = FileIcons.getIcon(file.name + file.extension);
		holder.findView(R.id.iv_file_pic).setBackgroundResource(drawableId);
		if (editable) {
			holder.findView(R.id.iv_delete).setVisibility(View.VISIBLE);
			holder.findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured file is removed by equality from the adapter's list, and the
					// list is then redrawn.
					getList().remove(file);
					notifyDataSetChanged();
				}
			});
		} else {
			holder.findView(R.id.iv_delete).setVisibility(View.GONE);
		}
	}

	@Override
	public void bindData(ViewHolder holder, Object item, int position) {
		// Every item must be a CloudFile.
		bindItem(holder, (CloudFile) item, position);
	}

}

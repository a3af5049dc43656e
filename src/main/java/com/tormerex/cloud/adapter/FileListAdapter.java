/*
 * Shows CloudFile rows with name, formatted size and an icon chosen from the file name, plus,
 * while editable, a delete button. Pressing it removes the row from the adapter's list, redraws,
 * and reports the remaining count to an OnFileDeleteListener. setEditable switches that mode and
 * redraws every row.
 */
package com.tormerex.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;

import java.util.List;

/**
 * 文件列表
 */
public class FileListAdapter extends BaseListAdapter {
    private boolean editable;

    public FileListAdapter(Context context, List<CloudFile> list, boolean editable) {
        super(context, list, R.layout.item_file_layout);
        this.editable = editable;
    }

    private OnFileDeleteListener listener;

    public void setListener(OnFileDeleteListener listener) {
        this.listener = listener;
    }

    public void bindFile(ViewHolder holder, final CloudFile file, int location) {
        holder.setText2(R.id.tv_file_name, file.name + file.extension);
        // size is multiplied by 1024 before formatting.
        holder.setText2(R.id.tv_file_size, FileUtils.formatFileSize(file.size * 1024L));

        // The icon is picked from the name joined with its extension.
        int directID = FileIcons.getIcon(file.name + file.extension);
        View find = holder.findView(R.id.iv_file_pic);
        find.setBackgroundResource(directID);
        if (editable) {
            holder.findView(R.id.iv_delete).setVisibility(View.VISIBLE);
            holder.findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is removed and the list redrawn before the listener is told, so the
                    // size it receives already excludes the deleted file.
                    getList().remove(file);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onDelete(getList().size(), file);
                    }
                }
            });
        } else {
            // Hidden rather than removed, so the row layout keeps the same shape in both modes.
            holder.findView(R.id.iv_delete).setVisibility(View.GONE);
        }

    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public void bindData(ViewHolder holder, Object data, int location) {
        bindFile(holder, (CloudFile) data, location);
    }

    public interface OnFileDeleteListener {
        public void onDelete(int size, CloudFile deletedFile);
    }

}

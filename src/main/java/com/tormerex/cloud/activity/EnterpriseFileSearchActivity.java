/*
 * Searches a tree of CloudFile entries, passed in as "allFiles", for names containing the typed
 * key and lists the matches. Each search runs through asyOperation: onPrepare clears
 * searchResults, doInBackground walks the tree recursively, and onFinish copies the matches into
 * displayFiles, the list the adapter shows. Tapping a folder opens EnterpriseFileMainActivity with
 * request 169, and the childFiles it returns are attached to that result so its item count
 * updates. Tapping a file opens CloudFileShowActivity.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.LogUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseFileSearchActivity extends SearchBaseActivity {

	/**
	 * Filled by searchFiles off the UI thread; the adapter only ever reads displayFiles.
	 */
	private List<CloudFile> searchResults = new ArrayList<CloudFile>();
	/**
	 * This same list object is given to the adapter, so it is cleared and refilled, never
	 * replaced.
	 */
	private List<CloudFile> displayFiles = new ArrayList<CloudFile>();//界面显示的列表
	private List<CloudFile> allFiles;//所有的文件
	private FileAdapter adapter;

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra becomes an empty list, so every search then finds nothing.
		allFiles = getIntent().getParcelableArrayListExtra("allFiles");
		if(allFiles == null){
			allFiles = new ArrayList<>();
		}
		LogUtil.log(""+allFiles.size());
		searchEdit.setHint("搜索文件名");
	}

	@Override
	protected void onSearchCancel() {
		cancelSearchQuery();
		setResult(RESULT_OK);
		destroyActivity(false);
	}

	@Override
	protected void doSearchQuery(String key) {
		LogUtil.log("doSearchQuery         " + key);
		startSearch(key);
	}

	@Override
	protected void cancelSearchQuery() {
		LogUtil.log("cancelSearchQuery");
	}

	@Override
	protected void onClearClick() {
		LogUtil.log("clearButtonClick");
		// Empties the list, makes the background transparent and then hides the empty view that
		// refreshList has just shown.
		showResults(null);
		recyclerView.setBackgroundColor(Color.parseColor("#00000000"));
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * 打开文件
	 */
	private void openFile(CloudFile file, int position) {
		// ModelType 1 is a folder; the position sent is the index in displayFiles and comes back
		// unchanged in the result.
		if (file.ModelType == 1) {// 打开文件夹
			Intent intent = new Intent(EnterpriseFileSearchActivity.this, EnterpriseFileMainActivity.class);
			intent.putExtra("ComeId", file.Id);
			intent.putExtra("position", position);
			intent.putExtra("ComeTitle", file.name);
			jumpToActivityForResult(intent, 169);
		} else {// 打开文件
			CloudFileShowActivity.startForResult(EnterpriseFileSearchActivity.this, 170, file, CloudFileType.MYFILE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 169) {
			if (data != null) {
				ArrayList<CloudFile> resultCloudFiles = data.getParcelableArrayListExtra("childFiles");
				if (resultCloudFiles != null) {
					// position 是搜索结果列表中的位置
					int position = data.getIntExtra("position", -1);
					// The bounds check drops a stale position. The element is the same object held
					// in allFiles, so later searches also see the new children.
					if (position >= 0 && position < displayFiles.size()) {
						displayFiles.get(position).childFiles = resultCloudFiles;
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * 开始搜索
	 */
	private void startSearch(final String key) {
		asyOperation(new BaseActivity.AsyncOperation() {
			@Override
			public void onPrepare() {// 准备开始搜索
				searchResults.clear();
			}

			@Override
			public void doInBackground() {// 执行搜索操作
				searchFiles(key, allFiles);
			}

			@Override
			public void onFinish() {// 显示搜索结果
				LogUtil.log("tobeShowFile          " + searchResults.size());
				recyclerView.setBackgroundColor(Color.parseColor("#ffffffff"));
				showResults(searchResults);
			}
		});
	}

	/**
	 * 文件搜索
	 */
	private void searchFiles(String key, List<CloudFile> files) {
		if (files != null) {
			for (CloudFile cloudFile : files) {
				LogUtil.log("cloudFile.name        " + cloudFile.name);
				// Case-sensitive match: the key "doc" matches "mydoc.txt" but not "Doc.txt". An
				// empty key matches every entry.
				if(cloudFile.name.contains(key)){
					searchResults.add(cloudFile);
				}
				// Recurses whether or not the parent matched, so a matching folder and its
				// matching children are both listed; null childFiles ends a branch.
				searchFiles(key, cloudFile.childFiles);
			}
		}
	}

	/**
	 * 显示搜索结果
	 */
	private void showResults(List<CloudFile> results) {
		displayFiles.clear();
		if(results != null){
			displayFiles.addAll(results);
		}
		refreshList();
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshList(){
		// The adapter is created once and bound to displayFiles; later calls only notify it of
		// changes.
		if(adapter == null){
			adapter = new FileAdapter(EnterpriseFileSearchActivity.this, displayFiles);
			recyclerView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		emptyView.showEmpty(displayFiles.isEmpty(), 0, "暂无搜索结果", null);
	}

	private class FileAdapter extends RecyclerView.Adapter<FileViewHolder> {
		private Context context;
		private List<CloudFile> items;

		public FileAdapter(Context context, List<CloudFile> items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_activity_enterprise_file_item, parent,
					false);
			return new FileViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(FileViewHolder holder, int position) {
			final CloudFile file = items.get(position);
			final int pos = position;
			holder.fileName.setText(file.name);
			if (file.ModelType == 1) {// 文件夹
				holder.fileIcon.setImageResource(R.drawable.file_ic_folder);
				if (file.childFiles != null) {
					holder.fileSize.setText(file.childFiles.size() + "项");
				} else {
					holder.fileSize.setText("");
				}
				holder.fileOpt.setImageResource(R.drawable.arrow_right);
				// fileOpt is hidden in both branches, so in practice the row click on ll_file is
				// the one that opens entries.
				holder.fileOpt.setVisibility(View.GONE);
			} else {// 文件
				int res = FileIconUtil.getIconRes(file.name + file.extension);
				holder.fileIcon.setImageResource(res);
				// Size is scaled by 1024 before formatting, so a size of 2048 becomes 2,097,152
				// bytes.
				holder.fileSize.setText("" + FileUtil.formatFileSize(file.size * 1024L));
				holder.fileOpt.setVisibility(View.GONE);
			}

			holder.fileOpt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.log(" holder.fileOpt.setOnClickListener");
					openFile(file, pos);
				}
			});

			holder.ll_file.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.log(" holder.ll_file.setOnClickListener");
					openFile(file, pos);
				}
			});
		}

	}

	private class FileViewHolder extends RecyclerView.ViewHolder {
		private final TextView fileSize;
		private final TextView fileName;
		private final ImageView fileIcon;
		private final ImageView fileOpt;
		private final LinearLayout ll_file;

		public FileViewHolder(View itemView) {
			super(itemView);
			this.fileSize = (TextView) itemView.findViewById(R.id.file_size);
			this.fileName = (TextView) itemView.findViewById(R.id.file_name);
			this.fileIcon = (ImageView) itemView.findViewById(R.id.file_icon);
			this.fileOpt = (ImageView) itemView.findViewById(R.id.file_opt);
			this.ll_file = (LinearLayout) itemView.findViewById(R.id.ll_file);
		}

	}

}
